/*
 * Calls ShopInfoAPI for a stub shop and checks that the primary shop data (address, raw time zone,
 * raw self-delivery flag and pickup points) is parsed into ShopInfo.
 */
package ru.bridenia.apps.store.flowersshop.api.shop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import ru.bridenia.apps.store.flowersshop.ShopTestBase;

public class ShopInfoAPITest extends ShopTestBase {

    @Test
    public void shopPrimaryDataIsParsedIntoShopInfo() {
        app().getCurrentShop().currentShop = shop(3, 66, "Екатеринбург", "x");
        // The reference holds either the ShopInfo or the error message, so the wait ends on either
        // outcome. If an error arrived, the cast to ShopInfo would throw.
        AtomicReference<Object> answer = new AtomicReference<>();
        new ShopInfoAPI(new ShopInfoListener() {
            @Override
            public void onDataReceived(ShopInfo info) {
                answer.set(info);
            }

            @Override
            public void onError(String message) {
                answer.set(message);
            }
        }, app()).getShopInfo();
        waitUntil(() -> answer.get() != null);

        ShopPrimaryInfo info = ((ShopInfo) answer.get()).getInfo();
        assertEquals("Екатеринбург, ул. Малышева, 5", info.getOfficeAddress());
        assertEquals("Asia/Yekaterinburg", info.getTimeZoneRaw());
        // The self-delivery flag is kept as the raw integer 1, not as a boolean.
        assertEquals(Integer.valueOf(1), info.getSelfDeliveryEnabledRaw());
        assertEquals("Малышева, 5", info.getSelfDeliveryPoints().get(0).getName());
    }
}
