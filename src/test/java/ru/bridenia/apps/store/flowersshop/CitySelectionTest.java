/*
 * Drives the city dialog that RootActivity opens when no shop is chosen. It covers picking a city,
 * which loads that shop's catalog, and the search field's visibility and prefix filter. It also
 * covers retry after a failed list request and a reopened dialog after one was closed before its
 * answer arrived. Dialog and list are found through AppStartTest's helpers on each call, because
 * closing and reopening the dialog replaces the fragment. One test changes the stub server's city
 * map by reflection and restores it in a finally block.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.bridenia.apps.store.flowersshop.AppStartTest.cityDialog;
import static ru.bridenia.apps.store.flowersshop.AppStartTest.cityList;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.partners.Shop;
import stub.StubServer;

public class CitySelectionTest extends ShopTestBase {

    @Test
    public void pickingACityMakesItTheCurrentShop() {
        RootActivity activity = showCities();
        // Row 1 is Санкт-Петербург. Picking it closes the dialog, makes it the current shop and
        // loads its first category, "Розы", with two items, the first with id 301.
        shadowOf(cityList(activity)).performItemClick(1);
        waitUntil(() -> CatalogTest.showsItems(activity, 2));
        // cityDialog only returns fragments whose dialog exists, so null means the dialog was
        // dismissed.
        assertNull(cityDialog(activity));
        assertEquals("Санкт-Петербург", new ShopManager(app()).getCurrentShop().getCityName());
        assertEquals("Розы", activity.getSupportActionBar().getTitle());
        assertEquals(301, CatalogTest.firstItemId(activity));
    }

    @Test
    public void searchShowsOverTenCitiesOrWithTextAndFiltersByPrefix() throws Exception {
        RootActivity activity = showCities();
        View search = cityDialog(activity).getDialog().findViewById(R.id.citySearchLayout);
        assertEquals(View.GONE, search.getVisibility());
        EditText field = search.findViewById(R.id.citySearchTextField);
        // setText fires the field's text watcher at once. With four cities the search stays hidden
        // until text is typed, and "са" keeps only the city of shop 2.
        field.setText("са");
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(1, cityList(activity).getCount());
        assertEquals(2, ((Shop) cityList(activity).getItemAtPosition(0)).getShopId());
        field.setText("");
        assertEquals(View.GONE, search.getVisibility());

        // The server now lists 11 cities.
        Field shopsField = StubServer.class.getDeclaredField("shops");
        shopsField.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, JsonObject> shops = (Map<Integer, JsonObject>) shopsField.get(StubServer.start());
        // Ids 5 to 11 add seven entries that reuse shop 3's JSON, giving 4 + 7 = 11 cities, over
        // ten, so the search shows even with empty text.
        for (int id = 5; id <= 11; id++) shops.put(id, shops.get(3));
        try {
            cityDialog(activity).dismiss();
            // Reopening the dialog requests the list again, so the eleven cities are loaded.
            activity.showCitySelect();
            waitUntil(() -> cityList(activity) != null && cityList(activity).getCount() == 11);
            assertEquals(View.VISIBLE, cityDialog(activity).getDialog().findViewById(R.id.citySearchLayout).getVisibility());
        } finally {
            shops.keySet().removeIf(id -> id > 4);
        }
    }

    @Test
    public void failedListShowsErrorAndRetryLoadsIt() {
        // The server is stopped before the activity is built, so the first list request already
        // fails.
        StubServer.start().stop();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        waitUntil(() -> cityDialog(activity) != null && cityDialog(activity).getDialog().findViewById(R.id.networkLoadingRetryButton).isShown());
        // While the error shows, the city list is GONE.
        assertEquals(View.GONE, cityList(activity).getVisibility());
        StubServer.start();
        cityDialog(activity).getDialog().findViewById(R.id.networkLoadingRetryButton).performClick();
        waitUntil(() -> cityList(activity).isShown() && cityList(activity).getCount() == 4);
    }

    @Test
    public void listClosedWhileLoadingDropsItsAnswer() {
        RootActivity activity = showCities();
        cityDialog(activity).dismiss();
        activity.showCitySelect();
        // Runs the pending add at once, so the new dialog exists and can be dismissed before the
        // looper hands it the list.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Closed before the main thread could take the answer; the stub answers requests in turn.
        cityDialog(activity).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.showCitySelect();
        // The last dialog must still fill with four cities even though the closed dialog's answer
        // was dropped.
        waitUntil(() -> cityList(activity) != null && cityList(activity).getCount() == 4);
    }

    private static RootActivity showCities() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        waitUntil(() -> cityList(activity) != null && cityList(activity).getCount() == 4);
        return activity;
    }
}
