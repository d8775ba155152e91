/*
 * Resolves the payment return link to DeeplinkHandlerActivity. It checks that only the custom
 * scheme, the order_pay path and the current order's server id open SuccessActivity and finish the
 * handler, and that other links start nothing. The link helper first makes sure a current order
 * with id 1001 exists.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class DeeplinkTest extends ShopTestBase {

    @Test
    public void orderPayLinkOpensTheSuccessScreenForTheCurrentOrder() {
        // Scheme, path and id 1001 all match the current order.
        Intent link = link("cvetuliapp://app/order_pay/", 1001);
        assertEquals(DeeplinkHandlerActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DeeplinkHandlerActivity activity = Robolectric.buildActivity(DeeplinkHandlerActivity.class, link).setup().get();
        assertEquals(SuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksForAnotherOrderOrSchemeOpenNothing() {
        // Each link breaks one part: the order id (1002), the scheme (https) or the path
        // (order_info).
        for (Intent link : new Intent[]{link("cvetuliapp://app/order_pay/", 1002), link("https://app/order_pay/", 1001),
                link("cvetuliapp://app/order_info/", 1001)}) {
            DeeplinkHandlerActivity activity = Robolectric.buildActivity(DeeplinkHandlerActivity.class, link).setup().get();
            // The link string is the assertion message, so a failure names the link that started
            // something.
            assertNull(link.getDataString(), shadowOf(activity).getNextStartedActivity());
        }
    }

    /** A link as the web payment page gives back to the app; the current order has server id 1001. */
    static Intent link(String prefix, int orderId) {
        // An order is created only when none exists, so repeated calls keep the same order and id
        // 1001.
        if (app().getCurrentShop().getCurrentOrder() == null) {
            app().getCurrentShop().createNewOrder(new ArrayList<>());
            app().getCurrentShop().getCurrentOrder().setOrderId(1001);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + orderId));
    }
}
