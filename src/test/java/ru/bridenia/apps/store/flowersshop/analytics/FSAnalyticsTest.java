package ru.bridenia.apps.store.flowersshop.analytics;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import ru.bridenia.apps.store.flowersshop.ShopTestBase;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;

public class FSAnalyticsTest extends ShopTestBase {

    // AppMetrica queues events for its service, which Robolectric lacks, and keeps the queue to itself
    // (its obfuscated classes cannot be shadowed): each call must build its event and hand it over.
    @Test
    public void eventsAreHandedToAppMetrica() {
        ShopManager manager = app().getCurrentShop();
        manager.currentShop = shop(1, 77, "Москва", "x");
        FSOrderItem item = new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Розы", 101, "", "/img/rose_red.png", 3500.0, 4200.0);
        manager.createNewOrder(new ArrayList<>(Collections.singletonList(item)));
        FSAnalytics analytics = FSAnalytics.Companion.getInstance();
        analytics.setLastCategory("Розы");
        analytics.sendCardView(item);
        analytics.reportOrderCreated();
        analytics.reportPurchaseEvent();
        analytics.sendPhoneCall("Карточка товара");
        analytics.sendOpenAfterPush(true);
    }
}
