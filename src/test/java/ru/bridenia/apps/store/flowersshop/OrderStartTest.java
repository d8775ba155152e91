/*
 * Starts an order from the item card in two shops. In Moscow, with a 10% promo code and one
 * add-on, the order's items, original price and promo code are checked. The delivery choice screen
 * then lists three methods, and picking the second sets the method and opens ProcessingActivity.
 * After switching to the Saint Petersburg shop, the same button skips the choice, sets delivery
 * method 3 on its own and opens ProcessingActivity directly.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;

public class OrderStartTest extends ShopTestBase {

    @Test
    public void orderGoesThroughTheDeliveryChoiceOrStraightToTheForm() {
        ShopManager shop = moscow();
        shop.promoCode = new FSPromoCode("ROSES10", FSPromoCode.PERCETAGE, 10);
        DetailActivity card = ItemCardTest.openCard(1, 101, "Красные розы, 15 шт.", "", "rose_red", 3500);
        // Category 0, item 1 is the add-on with id 202. It costs 200, since 3700 - 3500 = 200.
        ItemCardTest.pickAddon(card, 0, 1);
        card.findViewById(R.id.processingButton).performClick();
        FSOrder order = shop.getCurrentOrder();
        assertEquals(2, order.getItems().size());
        assertEquals(202, (int) order.getItems().get(1).getItemId());
        // The original price is before the promo. The 10% code is only stored on the order, by its
        // name.
        assertEquals(3700d, order.getOriginalPrice(), 0);
        assertEquals("ROSES10", order.promoCode);

        Intent started = shadowOf(card).getNextStartedActivity();
        assertEquals(DeliveryMethodChooseActivity.class.getName(), started.getComponent().getClassName());
        DeliveryMethodChooseActivity choice = Robolectric.buildActivity(DeliveryMethodChooseActivity.class, started).setup().get();
        ListView methods = choice.findViewById(R.id.deliveryMethodsListView);
        // Waits until the three rows are laid out, because the following checks read views inside
        // them.
        waitUntil(() -> methods.getChildCount() == 3);
        // findViewById returns the first match in the tree, which is the first row's price.
        assertEquals("от 300 ₽", ItemCardTest.text(choice, R.id.rowDeliveryMethodPrice));
        assertEquals(View.GONE, methods.getChildAt(1).findViewById(R.id.rowDeliveryMethodPrice).getVisibility());
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        assertEquals(2, (int) order.deliveryMethod.getDeliveryId());
        assertEquals(ProcessingActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());

        // Switching shop loads the new shop's categories, so the wait lasts until they are there
        // before the card is opened.
        shop.setCurrentShop(shop(2, 78, "Санкт-Петербург", "Цветули на Невском"));
        waitUntil(() -> !shop.getCategories().isEmpty());
        card = ItemCardTest.openCard(2, 301, "Красные розы, 11 шт.", "", "rose_red", 2600);
        card.findViewById(R.id.processingButton).performClick();
        assertEquals(3, (int) shop.getCurrentOrder().deliveryMethod.getDeliveryId());
        assertEquals(ProcessingActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }
}
