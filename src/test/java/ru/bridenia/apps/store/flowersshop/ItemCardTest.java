/*
 * Opens DetailActivity as the catalog does and checks the promo-discounted price, the rendered
 * HTML description, picking an add-on through AddonsActivity and the full-size image viewer.
 * AddonsActivity is not started by the card under Robolectric. The helpers read its intent from
 * the card's shadow, build it by hand and feed its result back, so the card sees a full round
 * trip. OrderStartTest reuses openCard, pickAddon and text.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;
import stub.StubServer;

public class ItemCardTest extends ShopTestBase {

    @Test
    public void itemCardShowsTheItemAndListsThePickedAddon() {
        // An absolute 300 discount on 3500 gives the "3200 ₽" price and the "Скидка 300 ₽" line.
        moscow().promoCode = new FSPromoCode("MINUS300", FSPromoCode.ABSOLUTE, 300);
        DetailActivity card = openCard(1, 101, "Красные розы, 15 шт.", "<p>15 красных роз <b>60 см</b> в крафтовой бумаге.</p>", "rose_red", 3500);
        ImageView image = card.findViewById(R.id.detailMainImageView);
        waitUntil(() -> image.getDrawable() != null);
        assertEquals("3200 ₽", text(card, R.id.detailPrice));
        assertEquals("Скидка 300 ₽", text(card, R.id.detailPromoDiscountTextView));
        // Tags are stripped by rendering the HTML. trim drops the whitespace the rendered
        // paragraph adds around the text.
        assertEquals("15 красных роз 60 см в крафтовой бумаге.", text(card, R.id.detailDescription).trim());

        // Category 1, item 0 is "Плюшевый мишка"; after the result comes back, the picked list
        // becomes visible with that one item.
        pickAddon(card, 1, 0);
        ListView picked = card.findViewById(R.id.addonsListView);
        assertEquals(View.VISIBLE, picked.getVisibility());
        assertEquals(1, picked.getCount());
        assertEquals("Плюшевый мишка", ((FSOrderItem) picked.getItemAtPosition(0)).getItemName());

        // Clicking the main image opens the viewer dialog under the tag "imageViewer"; the wait
        // lasts until its image has loaded from the stub.
        image.performClick();
        waitUntil(() -> viewerImage(card) != null && viewerImage(card).getDrawable() != null);
    }

    /**
     * Null until the viewer fragment is added; once it is found, its dialog is assumed to exist.
     */
    static ImageView viewerImage(DetailActivity card) {
        DialogFragment viewer = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("imageViewer");
        return viewer == null ? null : viewer.getDialog().findViewById(R.id.imageViewerImage);
    }

    /** Opens the card the way the catalog does: the item, as the shop's server lists it, under the "item" extra. */
    static DetailActivity openCard(int shopId, int id, String name, String description, String image, double price) {
        // The image URL points at the stub server's /shop/{shopId}/img/{image}.png.
        FSOrderItem item = new FSOrderItem(FSOrderItem.ItemType.BOUQUET, name, id, description,
                StubServer.start().root + "/shop/" + shopId + "/img/" + image + ".png", price, 0d);
        Intent intent = new Intent(app(), DetailActivity.class).putExtra("item", item);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** Taps an add-on category of the card, picks an item in AddonsActivity and hands the result back. */
    static void pickAddon(DetailActivity card, int category, int position) {
        GridView categories = card.findViewById(R.id.addonsGridView);
        // getChildAt only sees laid-out tiles, so the wait lasts until all three category tiles
        // exist.
        waitUntil(() -> categories.getChildCount() == 3);
        categories.performItemClick(categories.getChildAt(category), category, category);
        // The card's request is only recorded by its shadow, so AddonsActivity is built here from
        // that same intent.
        Intent started = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(AddonsActivity.class.getName(), started.getComponent().getClassName());
        AddonsActivity addons = Robolectric.buildActivity(AddonsActivity.class, started).setup().get();
        GridView items = addons.findViewById(R.id.showcaseGridView);
        // Waits until the grid is visible with more rows than position, so getChildAt(position)
        // returns a row.
        waitUntil(() -> items.getVisibility() == View.VISIBLE && items.getChildCount() > position);
        items.performItemClick(items.getChildAt(position), position, position);
        assertEquals(Activity.RESULT_OK, shadowOf(addons).getResultCode());
        // Passes AddonsActivity's result into the card's onActivityResult under the original
        // request.
        shadowOf(card).receiveResult(started, Activity.RESULT_OK, shadowOf(addons).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
