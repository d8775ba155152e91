/*
 * Shows a single-choice challenge by placing a ChallengeSelectFragment built from the intent's
 * label and option list. On submit it sends the key of the checked radio button to the challenge
 * presenter. The label goes through customizeText only when uiCustomization is set. The radio
 * group belongs to the fragment's views, so the click handler looks it up at click time, and if it
 * is not found the challenge is cancelled instead of sent.
 */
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

public class SingleSelectChallengeActivity extends BaseChallengeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        final CharSequence labelText;
        if (uiCustomization != null) {
            SdkTextCustomization textCustomization = uiCustomization.getLabelCustomization();
            labelText = customizeText(intent.getStringExtra("challengeInfoLabel"), textCustomization, 0);
        } else {
            labelText = intent.getStringExtra("challengeInfoLabel");
        }

        Fragment f = new ChallengeSelectFragment();
        Bundle params = new Bundle();
        params.putCharSequence("challengeInfoLabel", labelText);
        // The option list is passed from the intent to the fragment unchanged, under the same key.
        params.putParcelableArrayList("challengeSelectInfo", intent.getParcelableArrayListExtra("challengeSelectInfo"));

        f.setArguments(params);

        // replace, unlike add, swaps out a fragment restored after recreation instead of stacking
        // a second one over it.
        getSupportFragmentManager().beginTransaction().replace(R.id.challengeFragmentContainer, f).commit();

        submitButton.setOnClickListener(v -> {
            RadioGroup rg = findViewById(R.id.challengeSelectInfoRadioGroup);
            if (rg != null) {
                int checkedId = rg.getCheckedRadioButtonId();
                String selectedKey = null;
                // getCheckedRadioButtonId returns -1 when nothing is checked; selectedKey then stays
                // null and is still sent.
                if (checkedId >= 0) {
                    RadioButton rb = findViewById(checkedId);
                    if (rb != null) {
                        // Each option's key is stored as the radio button's tag and must be a
                        // String for this cast.
                        selectedKey = (String) rb.getTag();
                    }
                }

                // onSubmitStart runs before the send, on the submit path only; the cancel path
                // skips it.
                onSubmitStart();
                challengePresenter.sendChallenge(this, selectedKey, YesNoOption.NO, false);
            } else {
                challengePresenter.cancelChallenge();
            }
        });
    }
}
