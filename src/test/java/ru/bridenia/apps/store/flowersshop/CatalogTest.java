/*
 * Checks that RootActivity's catalog grid fills with the chosen category's items from the stub
 * server, switches category through the navigation drawer, shows a retry button when the server is
 * down and keeps the newest category when an older reply arrives late. Each test starts from
 * openMoscow, which calls the base's moscow() before building the activity and waits for the first
 * category's three items. The helpers showsItems and firstItemId are also used by
 * CitySelectionTest.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import stub.StubServer;

public class CatalogTest extends ShopTestBase {

    @Test
    public void categoryItemsFillTheGridAndTheDrawerSwitchesCategory() {
        // The first category holds three items, the first with id 101. Drawer position 1 holds
        // two, starting with 111.
        RootActivity activity = openMoscow();
        assertEquals(101, firstItemId(activity));
        pickCategory(activity, 1);
        assertEquals("Букеты", activity.getSupportActionBar().getTitle());
        waitUntil(() -> showsItems(activity, 2));
        assertEquals(111, firstItemId(activity));
    }

    @Test
    public void failedLoadShowsErrorAndRetryReloads() {
        RootActivity activity = openMoscow();
        // Stopping the server makes the next category request fail to connect, which brings up the
        // retry button.
        StubServer.start().stop();
        pickCategory(activity, 2);
        waitUntil(() -> activity.findViewById(R.id.networkLoadingRetryButton).isShown());
        // The error view replaces the grid, so the grid is hidden while the retry button shows.
        assertFalse(activity.findViewById(R.id.showcaseGridView).isShown());
        // Restarting before the click lets the retry succeed; category 2 has one item, id 121.
        StubServer.start();
        activity.findViewById(R.id.networkLoadingRetryButton).performClick();
        waitUntil(() -> showsItems(activity, 1));
        assertEquals(121, firstItemId(activity));
    }

    /**
     * Positions 1 and 2 are clicked back to back. The grid must end up showing category 2 (one
     * item, id 121), so category 1's reply must not overwrite it, whichever reply arrives first.
     */
    @Test
    public void answerForAStaleCategoryIsIgnored() throws InterruptedException {
        RootActivity activity = openMoscow();
        openDrawer(activity);
        ListView drawer = activity.findViewById(R.id.drawerList);
        shadowOf(drawer).performItemClick(1);
        shadowOf(drawer).performItemClick(2);
        // One main-looper task at a time, so the earlier category's answer is handled on its own.
        long end = System.currentTimeMillis() + 15_000;
        while (!activity.findViewById(R.id.showcaseGridView).isShown()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // runOneTask instead of idle stops the loop right after the task that first shows the
            // grid, so the assertions see that state. The short sleep lets the request threads
            // progress, and the 15 s deadline turns a hang into a failure.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        assertTrue(showsItems(activity, 1));
        assertEquals(121, firstItemId(activity));
    }

    static RootActivity openMoscow() {
        moscow();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        waitUntil(() -> showsItems(activity, 3));
        return activity;
    }

    static void openDrawer(RootActivity activity) {
        // false opens the drawer without animation; idling runs the posted layout work so the
        // drawer list can take item clicks.
        activity.<DrawerLayout>findViewById(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickCategory(RootActivity activity, int position) {
        openDrawer(activity);
        // The shadow's performItemClick calls the list's item-click listener for that position.
        shadowOf(activity.<ListView>findViewById(R.id.drawerList)).performItemClick(position);
    }

    static boolean showsItems(RootActivity activity, int count) {
        GridView grid = activity.findViewById(R.id.showcaseGridView);
        // isShown also requires every ancestor to be visible. The count comes from the adapter,
        // not from laid-out child views.
        return grid != null && grid.isShown() && grid.getAdapter().getCount() == count;
    }

    static int firstItemId(RootActivity activity) {
        // Assumes the grid has an adapter with at least one item, whose items are FSOrderItem
        // objects.
        return ((FSOrderItem) activity.<GridView>findViewById(R.id.showcaseGridView).getAdapter().getItem(0)).getItemId();
    }
}
