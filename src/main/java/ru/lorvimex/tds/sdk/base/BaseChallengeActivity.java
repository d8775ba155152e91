package ru.lorvimex.tds.sdk.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import ru.lorvimex.tds.sdk.R;
import ru.lorvimex.tds.sdk.presenter.ChallengePresenter;
import ru.lorvimex.tds.sdk.ui.customization.SdkTextCustomization;
import ru.lorvimex.tds.sdk.ui.customization.UiCustomization;

/**
 * Challenge screen frame: the subclass puts its fragment into challengeFragmentContainer above the
 * submit button. The transaction comes in the starting intent's extras; the screen ends with
 * RESULT_OK and the ACS's transStatus, RESULT_ERROR with the error, RESULT_TIMEOUT or
 * RESULT_CANCELED.
 */
public abstract class BaseChallengeActivity extends AppCompatActivity {

    public static final String EXTRA_ACS_URL = "acsURL";
    public static final String EXTRA_MESSAGE_VERSION = "messageVersion";
    public static final String EXTRA_SDK_TRANS_ID = "sdkTransID";
    public static final String EXTRA_ACS_TRANS_ID = "acsTransID";
    public static final String EXTRA_THREE_DS_SERVER_TRANS_ID = "threeDSServerTransID";
    /** Challenge timeout in milliseconds (int). */
    public static final String EXTRA_TIMEOUT = "timeout";
    public static final String EXTRA_CHALLENGE_INFO_LABEL = "challengeInfoLabel";
    /** ArrayList of ChallengeSelectOption. */
    public static final String EXTRA_CHALLENGE_SELECT_INFO = "challengeSelectInfo";
    /** Optional UiCustomization. */
    public static final String EXTRA_UI_CUSTOMIZATION = "uiCustomization";

    public static final int RESULT_ERROR = RESULT_FIRST_USER;
    public static final int RESULT_TIMEOUT = RESULT_FIRST_USER + 1;
    public static final String EXTRA_TRANS_STATUS = "transStatus";
    /** The ErrorCode's number, when the answer failed a check. */
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_ERROR_DETAIL = "errorDetail";

    protected UiCustomization uiCustomization;
    protected Button submitButton;
    protected ChallengePresenter challengePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tds_activity_challenge);
        submitButton = findViewById(R.id.submitButton);
        uiCustomization = (UiCustomization) getIntent().getSerializableExtra(EXTRA_UI_CUSTOMIZATION);
        challengePresenter = new ChallengePresenter(this);
    }

    /**
     * Colours and sizes the text from index start to its end as the customization says.
     */
    protected CharSequence customizeText(CharSequence text, SdkTextCustomization customization, int start) {
        if (text == null || customization == null) {
            return text;
        }
        SpannableString styled = new SpannableString(text);
        if (customization.getTextColor() != null) {
            styled.setSpan(new ForegroundColorSpan(Color.parseColor(customization.getTextColor())),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (customization.getTextFontSize() > 0) {
            styled.setSpan(new AbsoluteSizeSpan(customization.getTextFontSize(), true),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    /**
     * The answer is awaited: no second submit meanwhile.
     */
    protected void onSubmitStart() {
        submitButton.setEnabled(false);
    }
}
