/*
 * Traces the order price rules with worked numbers: item sum, discount, region delivery price with
 * its free-from threshold, free pickup, promo code kinds, and a serialization round trip of a full
 * order.
 */
package ru.bridenia.apps.store.flowersshop.api.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PriceRulesTest {

    @Test
    public void orderTotalsApplyDiscountFreeDeliveryThresholdAndFreePickup() {
        // The arguments are delivery price 300, free-from threshold 5000 and region id 1.
        FSDeliveryRegion region = new FSDeliveryRegion(300, 5000, 1, "В пределах МКАД");
        FSDeliveryMethod courier = new FSDeliveryMethod("Доставка курьером", "", 1, null, false);
        // 3500 + 1000 gives 4500 before any delivery or discount.
        FSOrder order = order(3500, 1000);
        assertEquals(4500d, order.getTotalPrice(), 0);
        order.deliveryRegion = region;
        // A region alone adds nothing; the delivery price counts only once a delivery method is
        // set.
        assertEquals(4500d, order.getTotalPrice(), 0);
        order.deliveryMethod = courier;
        // A courier method at a 4500 subtotal, below the 5000 threshold, adds 300: 4800.
        assertEquals(4800d, order.getTotalPrice(), 0);
        order.discount = new FSDiscount(892, 450d, "Промокод");
        assertEquals(4050d, order.getActualPrice(), 0);
        // The actual price is 4500 - 450 = 4050, and the total adds the 300 delivery: 4350.
        assertEquals(4350d, order.getTotalPrice(), 0);
        // The threshold counts the price before the discount, inclusive.
        order.setItems(order(4000, 1000).getItems());
        // 4000 + 1000 = 5000 reaches the threshold before the discount, so delivery is free and
        // the total is 5000 - 450 = 4550.
        assertEquals(4550d, order.getTotalPrice(), 0);
        order.deliveryMethod = new FSDeliveryMethod("Самовывоз", "", 2, null, true);
        order.setItems(order(3500).getItems());
        // For pickup, 3500 - 450 = 3050, with no delivery charge.
        assertEquals(3050d, order.getTotalPrice(), 0);
    }

    @Test
    public void promoDiscountIsAbsoluteOrPercentOfThePrice() {
        assertEquals(300d, new FSPromoCode("MINUS300", FSPromoCode.ABSOLUTE, 300).getDiscount(3500d), 0);
        // 10 percent of 3500 is 350. A small tolerance covers floating-point rounding of the
        // percentage.
        assertEquals(350d, new FSPromoCode("ROSES10", FSPromoCode.PERCETAGE, 10).getDiscount(3500d), 1e-9);
    }

    @Test
    public void regionDeliveryIsFreeFromTheThresholdOn() {
        FSDeliveryRegion region = new FSDeliveryRegion(300, 5000, 1, "В пределах МКАД");
        assertEquals(300, (int) region.getPriceForOrderPrice(4999.5));
        // 4999.5 is still below 5000 and pays 300; 5000 itself is free.
        assertEquals(0, (int) region.getPriceForOrderPrice(5000));
    }

    @Test
    public void orderWithItsDeliveryChoicesAndDiscountSerializes() throws Exception {
        FSOrder order = order(3500);
        order.deliveryMethod = new FSDeliveryMethod("Доставка курьером", "", 1, null, false);
        order.deliveryRegion = new FSDeliveryRegion(300, 5000, 1, "В пределах МКАД");
        order.pickupPoint = new FSPickupPoint(1, "Тверская, 12");
        order.discount = new FSDiscount(892, 450d, "Промокод");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(order);
        // Java serialization needs every object the order reaches to be Serializable. The copy's
        // total is 3500 - 450 + 300 = 3350.
        FSOrder copy = (FSOrder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(3350d, copy.getTotalPrice(), 0);
        assertEquals("Тверская, 12", copy.pickupPoint.getName());
    }

    private static FSOrder order(double... prices) {
        ArrayList<FSOrderItem> items = new ArrayList<>();
        // Each price becomes one bouquet with id 1 and an old price of 0.
        for (double price : prices) items.add(new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Букет", 1, "", "", price, 0d));
        FSOrder order = new FSOrder();
        order.setItems(items);
        return order;
    }
}
