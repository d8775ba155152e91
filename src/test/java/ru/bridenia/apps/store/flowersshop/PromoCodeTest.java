/*
 * Opens a rose card in Moscow and starts the promo screen from the intent the card launched. It
 * then checks a refused code and an accepted one against the stub server. The accepted code is
 * stored on the shop manager, and the screen finishes with RESULT_OK. Handing that result back to
 * the card shows a 10% discount: 3500 becomes 3150, and the add-promo button is hidden.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;

public class PromoCodeTest extends ShopTestBase {

    @Test
    public void refusedCodeAlertsAndAcceptedCodeIsStoredAndDiscountsTheCard() {
        ShopManager shop = moscow();
        DetailActivity card = ItemCardTest.openCard(1, 101, "Красные розы, 15 шт.", "<p>15 красных роз.</p>", "rose_red", 3500);
        card.findViewById(R.id.detailsAddPromoButton).performClick();
        Intent started = shadowOf(card).getNextStartedActivityForResult().intent;
        // The promo screen is built from the card's own intent, so it gets the same extras the
        // card sent.
        PromoCodeActivity promo = Robolectric.buildActivity(PromoCodeActivity.class, started).setup().get();
        EditText code = promo.findViewById(R.id.promoCodeEditText);

        code.setText("USED100");
        promo.findViewById(R.id.promoCodeCheckButton).performClick();
        // The check shows a progress dialog first. Once the latest alert is not that dialog, the
        // server's answer is on screen.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Промо код не найден"));
        assertNull(shop.promoCode);
        // A refused code keeps the screen open and stores nothing.
        assertFalse(promo.isFinishing());

        code.setText("ROSES10");
        promo.findViewById(R.id.promoCodeCheckButton).performClick();
        waitUntil(promo::isFinishing);
        assertEquals("ROSES10", shop.promoCode.getCode());
        assertEquals(Activity.RESULT_OK, shadowOf(promo).getResultCode());

        // The card gets the result by hand, with the same intent it started.
        shadowOf(card).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals("Скидка 10%", ItemCardTest.text(card, R.id.detailPromoDiscountTextView));
        assertEquals("3150 ₽", ItemCardTest.text(card, R.id.detailPrice));
        assertEquals(View.GONE, card.findViewById(R.id.detailsAddPromoButton).getVisibility());
    }
}
