/*
 * Builds the view for a select-type challenge from the fragment's arguments. The info label goes
 * into a text view, and each option becomes a radio button in the group, in list order, tagged
 * with its key.
 */
package ru.lorvimex.tds.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.lorvimex.tds.sdk.R;
import ru.lorvimex.tds.sdk.message.ChallengeSelectOption;

/**
 * Shows the challengeInfoLabel argument and one radio button per challengeSelectInfo option; each
 * button's tag is its option's key.
 */
public class ChallengeSelectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.tds_fragment_challenge_select, container, false);
        // These argument keys are the same strings as BaseChallengeActivity's
        // EXTRA_CHALLENGE_INFO_LABEL and EXTRA_CHALLENGE_SELECT_INFO.
        Bundle args = requireArguments();

        TextView label = view.findViewById(R.id.challengeInfoLabel);
        label.setText(args.getCharSequence("challengeInfoLabel"));

        RadioGroup group = view.findViewById(R.id.challengeSelectInfoRadioGroup);
        ArrayList<ChallengeSelectOption> options = args.getParcelableArrayList("challengeSelectInfo");
        for (ChallengeSelectOption option : options) {
            RadioButton rb = new RadioButton(requireContext());
            rb.setText(option.text);
            // The tag lets the caller turn the checked button back into the option key that will
            // be sent.
            rb.setTag(option.key);
            // RadioGroup gives the button a generated id, which getCheckedRadioButtonId reports.
            group.addView(rb);
        }
        return view;
    }
}
