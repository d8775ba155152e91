/*
 * Checks that the app moves legacy city settings and push topics into its shop scheme. It drives
 * RootActivity, ShopManager and ShopMigrateHelper and polls with the test base's waitUntil. Each
 * test first plants legacy preferences and subscriptions, then judges the exact topic set, the
 * chosen shop and what stays in the preferences.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

import ru.bridenia.apps.store.flowersshop.RootActivity;
import ru.bridenia.apps.store.flowersshop.ShopTestBase;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;

public class TopicsAndMigrationTest extends ShopTestBase {

    private final FirebaseMessaging fm = FirebaseMessaging.getInstance();
    private SharedPreferences prefs;

    @Before
    public void clearTopics() {
        // getSubscribedTopics returns a copy in the test messaging client, so unsubscribing while
        // iterating does not change the set being walked.
        fm.getSubscribedTopics().forEach(fm::unsubscribeFromTopic);
        prefs = app().getSharedPreferences("FSShop-Prefs", 0);
    }

    @Test
    public void startMovesTheLegacyCityToItsShopAndTopics() {
        // These legacy subscriptions lack the flowers- prefix, and the set assertion below only
        // passes if every one of them is removed.
        fm.subscribeToTopic("cvetuli-city-all");
        fm.subscribeToTopic("cvetuli-city-5");
        // Saved topics of an older version for another city.
        HashSet<String> old = new HashSet<>(Arrays.asList("flowers-cvetuli-city-77", "flowers-cvetuli-1.7.3"));
        old.forEach(fm::subscribeToTopic);
        new Prefs(app()).setFirebaseTopics(old);
        prefs.edit().putString("Prefs-City", "{\"cityName\":\"Санкт-Петербург\",\"cityId\":5}").commit();
        new StartupAnimationManager(app()).setShown();

        Robolectric.buildActivity(RootActivity.class).setup();
        ShopManager manager = app().getCurrentShop();
        waitUntil(() -> manager.currentShop != null && !manager.getCategories().isEmpty());
        assertEquals(2, manager.currentShop.getShopId());
        // Set equality means the four current topics are present and nothing older survives: not
        // city 77, not version 1.7.3 and not the unprefixed topics.
        assertEquals(topics("flowers-cvetuli-city-78"), fm.getSubscribedTopics());
        assertEquals(topics("flowers-cvetuli-city-78"), new Prefs(app()).getFirebaseTopics());
    }

    @Test
    public void migrationReplacesChangedShopResetsVanishedCityAndDropsUnservedLegacyCity() {
        prefs.edit().putString("Prefs-Shop", shop(9, 77, "Москва", "x").toJSON()).commit();
        ShopManager manager = app().getCurrentShop();
        // The stored shop 9 in city 77 must be swapped for shop 1 before the categories count as
        // loaded.
        waitUntil(() -> manager.currentShop.getShopId() == 1 && !manager.getCategories().isEmpty());

        // Moving shop 1 to city 99 is expected to make the background check drop the shop and
        // restart RootActivity.
        manager.currentShop = shop(1, 99, "Тверь", "x");
        app().startActivityTransitionTimer();
        waitUntil(() -> app().wasInBackground);
        app().stopActivityTransitionTimer();
        waitUntil(() -> manager.currentShop == null);
        Intent restart = shadowOf(app()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), restart.getComponent().getClassName());
        // The mask checks only that CLEAR_TASK is set, so other flags on the restart intent are
        // allowed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        fm.subscribeToTopic("cvetuli-city-7");
        prefs.edit().putString("Prefs-City", "{\"cityName\":\"Тверь\",\"cityId\":7}").commit();
        new ShopMigrateHelper(manager).checkAndMigrate();
        waitUntil(() -> !fm.getSubscribedTopics().contains("cvetuli-city-7"));
        assertFalse(prefs.contains("Prefs-City"));
        assertNull(manager.currentShop);
    }

    private static HashSet<String> topics(String cityTopic) {
        return new HashSet<>(Arrays.asList("flowers-app", "flowers-android", "flowers-cvetuli-1.7.4", cityTopic));
    }
}
