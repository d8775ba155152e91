package ru.lorvimex.tds.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import ru.lorvimex.tds.sdk.R;
import ru.lorvimex.tds.sdk.base.BaseChallengeActivity;
import ru.lorvimex.tds.sdk.fragment.ChallengeSelectFragment;
import ru.lorvimex.tds.sdk.message.YesNoOption;
import ru.lorvimex.tds.sdk.ui.customization.SdkTextCustomization;

/**
 * Shows a single-choice challenge and submits the tag of the checked radio button.
 */
public class SingleSelectChallengeActivity extends BaseChallengeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        final CharSequence labelText;
        if (uiCustomization != null) {
            SdkTextCustomization textCustomization = (SdkTextCustomization) uiCustomization.getLabelCustomization();
            // Label styling is applied only when a UI customization is present; otherwise the raw
            // extra text is used.
            labelText = customizeText(intent.getStringExtra("challengeInfoLabel"), textCustomization, 0);
        } else {
            labelText = intent.getStringExtra("challengeInfoLabel");
        }

        Fragment f = new ChallengeSelectFragment();
        Bundle params = new Bundle();
        params.putCharSequence("challengeInfoLabel", labelText);
        params.putParcelableArrayList("challengeSelectInfo", intent.getParcelableArrayListExtra("challengeSelectInfo"));

        f.setArguments(params);

        getSupportFragmentManager().beginTransaction().replace(R.id.challengeFragmentContainer, f).commit();

        submitButton.setOnClickListener(v -> {
            // The radio group lives in the fragment's layout, so it is looked up at click time,
            // after the fragment has been attached.
            RadioGroup rg = findViewById(R.id.challengeSelectInfoRadioGroup);
            if (rg != null) {
                int selectedRb = rg.getCheckedRadioButtonId();
                String selDescr = null;
                // getCheckedRadioButtonId returns -1 when nothing is checked; selDescr then stays
                // null and is still sent.
                if (selectedRb >= 0) {
                    RadioButton rb = findViewById(selectedRb);
                    if (rb != null) {
                        selDescr = (String) rb.getTag();
                    }
                }

                onSubmitStart();
                challengePresenter.sendChallenge(this, selDescr, YesNoOption.NO, false);
            } else {
                challengePresenter.cancelChallenge();
            }
        });
    }
}
