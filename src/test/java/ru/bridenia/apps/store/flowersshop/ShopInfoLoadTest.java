/*
 * Tests how RootActivity loads a shop's configuration from the stub server. It checks that the
 * saved Moscow shop fills the menu, phone and title, and that a shop without categories shows a
 * maintenance fragment whose Refresh replaces it, also after recreation. It checks that a stopped
 * server leads to an error with a working Retry, and that a fresh manager restores what was saved.
 * The network failures come from calling StubServer.start().stop() and later StubServer.start()
 * again.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import stub.StubServer;

public class ShopInfoLoadTest extends ShopTestBase {

    @Test
    public void savedShopLoadsItsConfigFillsTheMenuAndOpensTheFirstCategory() {
        RootActivity activity = CatalogTest.openMoscow();
        ListView drawer = activity.findViewById(R.id.drawerList);
        // Three categories plus whatever footer views the drawer list adds.
        assertEquals(3 + drawer.getFooterViewsCount(), drawer.getCount());
        assertEquals("+7 (495) 123-45-67", activity.<TextView>findViewById(R.id.citySelectPhoneTextView).getText().toString());
        // The first category opens, so its name becomes the action bar title.
        assertEquals("Розы", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void shopWithoutCategoriesShowsMaintenanceAndRefreshReloads() {
        app().getCurrentShop().setCurrentShop(shop(4, 23, "Сочи", "Цветули у моря"));
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        // Refresh lives in the fragment's view, so the wait needs the view as well as the
        // fragment.
        waitUntil(() -> maintenance(controller.get()) != null && maintenance(controller.get()).getView() != null);
        Fragment first = maintenance(controller.get());
        first.requireView().findViewById(R.id.buttonRefresh).performClick();
        // A different fragment instance under the same tag shows that the reload went through.
        waitUntil(() -> maintenance(controller.get()) != null && maintenance(controller.get()) != first);
        // Rotation: the screen is rebuilt with its fragments, and Refresh still reloads.
        controller.recreate();
        waitUntil(() -> maintenance(controller.get()) != null && maintenance(controller.get()).getView() != null);
        Fragment again = maintenance(controller.get());
        again.requireView().findViewById(R.id.buttonRefresh).performClick();
        waitUntil(() -> maintenance(controller.get()) != null && maintenance(controller.get()) != again);
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() {
        moscow();
        // The server is stopped before the screen starts, so its first load fails.
        StubServer.start().stop();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.networkLoadingRetryButton) != null && activity.findViewById(R.id.networkLoadingRetryButton).isShown());
        assertEquals("Не удалось загрузить данные магазина", activity.<TextView>findViewById(R.id.networkLoadingPlaceholderTextView).getText().toString());
        StubServer.start();
        activity.findViewById(R.id.networkLoadingRetryButton).performClick();
        // With the server back, Retry loads the catalog, which then shows three items.
        waitUntil(() -> CatalogTest.showsItems(activity, 3));

        // The screen is left after a failed load: the next load still reaches the loader, which has no view.
        StubServer.start().stop();
        ActivityController<RootActivity> left = Robolectric.buildActivity(RootActivity.class).setup();
        waitUntil(() -> left.get().findViewById(R.id.networkLoadingRetryButton) != null && left.get().findViewById(R.id.networkLoadingRetryButton).isShown());
        left.pause().stop().destroy();
        // This load runs after the screen is destroyed and must not fail for lack of a view.
        app().getCurrentShop().loadShopInfo();
        // Restarted so that later tests in the class have a server.
        StubServer.start();
    }

    @Test
    public void freshManagerRestoresTheSavedState() {
        ShopManager saved = moscow();
        // A new manager on the same application reads the state that moscow() saved.
        ShopManager restored = new ShopManager(app());
        restored.restoreState();
        assertTrue(restored.getInited());
        assertEquals("Композиции", restored.getCategories().get(2).getName());
        assertEquals(saved.getPrimaryPhone(), restored.getPrimaryPhone());
        assertEquals(2, restored.getDeliveryMethods().size());
        assertEquals(2, restored.getPickupPoints().size());
        assertEquals("Europe/Moscow", restored.getTimeZone().getID());
        // Server dates agree within 2 s, leaving room for the time between the two readings.
        assertTrue(Math.abs(saved.getServerDate().getTime() - restored.getServerDate().getTime()) < 2000);
    }

    /**
     * Returns null until the maintenance fragment has been added.
     */
    private static Fragment maintenance(RootActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("MaintenanceFragment");
    }
}
