/*
 * Checks the delivery price label DeliveryCalculationHelper builds for a one-bouquet order: "from"
 * the lowest price, free, or a single fixed price.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import ru.bridenia.apps.store.flowersshop.ShopTestBase;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;

public class DeliveryCalculationHelperTest extends ShopTestBase {

    @Test
    public void labelIsFromTheLowestPriceFreeOrTheOnePrice() {
        ShopManager shop = moscow();
        // Regions: 300 below 5000, 600 below 8000, 900 below 10000.
        assertEquals("от 300 ₽", label(shop, 3500));
        // At 10000 even the highest threshold is met, so delivery is free.
        assertEquals("бесплатно", label(shop, 10000));
        shop.setCurrentShop(shop(3, 66, "Екатеринбург", "Цветули на Малышева"));
        // The new shop's config must land before the label is read; the test takes a non-empty
        // category list as that signal.
        waitUntil(() -> !shop.getCategories().isEmpty());
        // This shop yields a single price, so no "from" prefix is shown.
        assertEquals("350 ₽", label(shop, 2500));
    }

    private static String label(ShopManager shop, double price) {
        // Each call replaces the current order with one bouquet at the given price before building
        // a new helper.
        shop.createNewOrder(new ArrayList<>(Collections.singletonList(
                new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Букет", 1, "", "", price, 0d))));
        return new DeliveryCalculationHelper(app(), shop).getDeliveryPrice();
    }
}
