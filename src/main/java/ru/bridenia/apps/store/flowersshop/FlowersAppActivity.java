/*
 * Base screen that registers itself with the application on resume and unregisters on pause and
 * destroy, with a two-step timer call around each transition that lets the application notice a
 * return from background. A serializable state object travels through the saved-instance bundle,
 * and showCitySelect opens the city dialog.
 */
package ru.bridenia.apps.store.flowersshop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import ru.bridenia.apps.store.flowersshop.dialogs.CitySelectionDialogFragment;
import ru.bridenia.apps.store.flowersshop.persistence.FSActivityState;

public class FlowersAppActivity extends AppCompatActivity {
    /**
     * This is null on a first launch. After recreation it holds whatever subclasses stored before
     * saving.
     */
    protected FSActivityState _savedState;
    private final String ACTIVITY_STATE_KEY="ACTIVITY_STATE_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            _savedState= (FSActivityState) savedInstanceState.getSerializable(ACTIVITY_STATE_KEY);
        }
    }

    @Override
    public void onResume() {
        // Stopping the timer here means a quick switch between screens never counts as going to
        // background.
        super.onResume();
        ((FlowersShop) getApplication()).stopActivityTransitionTimer();
        ((FlowersShop) this.getApplication()).setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        ((FlowersShop) getApplication()).startActivityTransitionTimer();
        ((FlowersShop) this.getApplication()).clearActivityReference(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((FlowersShop) this.getApplication()).clearActivityReference(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // It is written even when null, so onCreate restores null in that case.
        outState.putSerializable(ACTIVITY_STATE_KEY,_savedState);
    }

    /* City Chooser Logic */

    public void showCitySelect(){
        DialogFragment dialogFragment = new CitySelectionDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), CitySelectionDialogFragment.Companion.getTag());
    }

}
