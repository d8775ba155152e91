/*
 * Fills the catalog grid with each item's image, name and price. It formats the price, and the old
 * price when shown, with price_accurate_format and the rouble sign.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * Catalog cells: image, name and price; the old price is shown crossed out when it is above the
 * price.
 */
public class FSOrderItemsGridAdapter extends FSRowsAdapter<FSOrderItem> {
    public FSOrderItemsGridAdapter(Activity context, ArrayList<FSOrderItem> items) {
        super(context, items, R.layout.cell_order_item);
    }

    @Override
    protected void bindRow(AQuery aq, FSOrderItem item, int position) {
        String priceFormat = context.getString(R.string.price_accurate_format);
        aq.id(R.id.cellOrderItemImage).image(item.getImageURL());
        aq.id(R.id.cellOrderItemName).text(item.getItemName());
        // intValue drops the fraction, so a price of 1499.9 shows as 1499.
        aq.id(R.id.cellOrderItemPrice).text(String.format(priceFormat, item.getPrice().intValue(), RoubleHelper.Companion.getSign()));
        // With a price of 1500 and an old price of 2000, both are shown and the old one is struck
        // through. An old price of 1500, or a null one, hides it.
        if (item.getOldPrice() != null && item.getOldPrice() > item.getPrice()) {
            TextView oldPrice = aq.id(R.id.cellOrderItemOldPrice).visible().text(String.format(priceFormat, item.getOldPrice().intValue(), RoubleHelper.Companion.getSign())).getTextView();
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The old price is hidden here because a recycled cell may still show a previous
            // item's old price.
            aq.id(R.id.cellOrderItemOldPrice).gone();
        }
    }
}
