package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ru.bridenia.apps.store.flowersshop.utils.StartupAnimationManager;

public class AppStartTest extends ShopTestBase {

    @Test
    public void launcherStartsAndAsksForTheCityWhenNoShopIsChosen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(RootActivity.class.getName(), info.activityInfo.name);
        // The application's start ran the TLS update; without Play services its catch branch shows a toast.
        assertEquals("", ShadowToast.getTextOfLatestToast());

        RootActivity activity = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        assertNotNull(activity.getSupportActionBar());
        // The startup animation plays first, then the city choice opens and lists the partner shops.
        waitUntil(() -> cityDialog(activity) != null && cityList(activity) != null && cityList(activity).getCount() > 0);
        assertEquals(4, cityList(activity).getCount());
        // The animation was shown, so the next start within three hours skips it.
        assertFalse(new StartupAnimationManager(activity).getNeedShowStartupAnimation());
    }

    static DialogFragment cityDialog(RootActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return (DialogFragment) f;
        }
        return null;
    }

    static ListView cityList(RootActivity activity) {
        DialogFragment dialog = cityDialog(activity);
        return dialog == null ? null : dialog.getDialog().findViewById(R.id.citySelectListView);
    }
}
