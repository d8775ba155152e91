/*
 * Tests the side menu of the Moscow catalog. The city button opens the city dialog, which can now
 * be dismissed. The delivery and payment buttons push web pages on the back stack. The phone asks
 * for confirmation and then calls, once the CALL_PHONE permission is granted. checkPage and
 * confirmCall open the drawer each time, and assertCall uses up the next started activity.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.bridenia.apps.store.flowersshop.fragments.InfoViewFragment;

public class SideMenuTest extends ShopTestBase {

    @Test
    public void menuOpensCityChoiceAndShopInfoPages() {
        RootActivity activity = CatalogTest.openMoscow();
        CatalogTest.openDrawer(activity);
        activity.findViewById(R.id.citySelectButton).performClick();
        // The wait needs the city list to be loaded with all four cities.
        waitUntil(() -> AppStartTest.cityList(activity) != null && AppStartTest.cityList(activity).getCount() == 4);
        // A shop is chosen already, so the dialog may now be closed without a choice.
        assertTrue(AppStartTest.cityDialog(activity).isCancelable());
        AppStartTest.cityDialog(activity).dismiss();

        // shop builds its URL from the server root and the id alone, so empty city and name give
        // Moscow's base.
        String base = shop(1, 77, "", "").getBaseURL();
        checkPage(activity, R.id.aboutDeliveryButton, "О доставке", base + "/delivery/");
        checkPage(activity, R.id.aboutPaymentButton, "Об оплате", base + "/payment/");
    }

    @Test
    public void phoneCallIsConfirmedAndNeedsThePermission() {
        RootActivity activity = CatalogTest.openMoscow();
        confirmCall(activity);
        // Without the permission, confirming the call requests CALL_PHONE instead of calling.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The permission request is recorded as a started activity. Taking it off here leaves
        // later checks to see only what comes after.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertCall(activity);

        // With the permission already granted, confirming calls at once.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        confirmCall(activity);
        assertCall(activity);
    }

    private static void checkPage(RootActivity activity, int button, String title, String url) {
        CatalogTest.openDrawer(activity);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each page is pushed on the back stack as its single entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(title, activity.getSupportActionBar().getTitle());
        WebView web = activity.getSupportFragmentManager().findFragmentByTag(InfoViewFragment.Companion.getTAG()).requireView().findViewById(R.id.infoViewWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A link no installed app can open leaves the page as it is.
        shadowOf(app()).checkActivities(true);
        // With checkActivities on, a link that no activity handles can't be launched. A true
        // return means the WebView does not load it itself either.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=flowers"));
        // Going back pops the page, and the title returns to the first category.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Розы", activity.getSupportActionBar().getTitle());
    }

    private static void confirmCall(RootActivity activity) {
        CatalogTest.openDrawer(activity);
        activity.findViewById(R.id.citySelectPhoneTextView).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCall(RootActivity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the primary phone without its formatting, "+7 (495) 123-45-67" becoming
        // tel:+74951234567.
        assertEquals("tel:+74951234567", call.getDataString());
    }
}
