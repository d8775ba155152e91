/*
 * Fills the delivery region spinner. Each row asks its region for the delivery price at the order
 * price fixed at construction, then shows the region's name beside that price or beside a free
 * label.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * Delivery regions, each with its delivery price for the given order price.
 */
public class FSDeliveryRegionSpinnerAdapter extends FSRowsAdapter<FSDeliveryRegion> {
    /**
     * This field is final, so a new order price needs a new adapter; setItems only swaps the
     * regions.
     */
    private final Double orderPrice;

    public FSDeliveryRegionSpinnerAdapter(Context context, ArrayList<FSDeliveryRegion> items, Double orderPrice) {
        super(context, items, R.layout.row_spinner_region);
        this.orderPrice = orderPrice;
    }

    @Override
    protected void bindRow(AQuery aq, FSDeliveryRegion item, int position) {
        Integer price = item.getPriceForOrderPrice(orderPrice);
        // A price of 0 shows the free text. Any other price, such as 300, is passed with the
        // rouble sign to price_accurate_format.
        String priceText = price == 0
                ? context.getString(R.string.free_text)
                : String.format(context.getString(R.string.price_accurate_format), price, RoubleHelper.Companion.getSign());
        aq.id(R.id.rowRegionName).text(item.getName());
        aq.id(R.id.rowRegionPrice).text(priceText);
    }
}
