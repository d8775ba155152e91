/*
 * Checks two ShopManager time rules: the server date and time zone come from the loaded shop, and
 * a stored advertising-push time marks new orders for 48 hours.
 */
package ru.bridenia.apps.store.flowersshop.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.ShopTestBase;

public class ShopManagerTimeTest extends ShopTestBase {

    @Test
    public void serverDateIsTheShopClockReadInTheShopZone() {
        ShopManager manager = app().getCurrentShop();
        manager.setCurrentShop(shop(3, 66, "Екатеринбург", "x"));
        // Both conditions are awaited, because the zone is only set once the shop's config has
        // been applied.
        waitUntil(() -> manager.getInited() && manager.getTimeZone() != null);
        assertEquals("Asia/Yekaterinburg", manager.getTimeZone().getID());
        // The server date is expected within 5000 ms of the local clock.
        assertEquals(System.currentTimeMillis(), manager.getServerDate().getTime(), 5000);
    }

    @Test
    public void advertisingPushMarksOrdersFor48Hours() {
        ShopManager manager = app().getCurrentShop();
        SharedPreferences prefs = app().getSharedPreferences("FSShop-Prefs", 0);
        // The stored push time is in seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // A push 47 hours old is inside the 48-hour window and one 49 hours old is outside it.
        // commit writes synchronously, so createNewOrder sees the new value.
        prefs.edit().putLong("Prefs-Push-Adv", now - 47 * 3600).commit();
        manager.createNewOrder(new ArrayList<>());
        assertTrue(manager.currentOrder.afterPushAdv);
        prefs.edit().putLong("Prefs-Push-Adv", now - 49 * 3600).commit();
        manager.createNewOrder(new ArrayList<>());
        assertFalse(manager.currentOrder.afterPushAdv);
    }
}
