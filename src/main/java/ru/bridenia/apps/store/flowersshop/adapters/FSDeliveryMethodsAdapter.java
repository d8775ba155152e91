/*
 * Lists delivery methods with their names and descriptions through FSRowsAdapter. One price
 * string, given at construction, is shown on every row whose method is not self-delivery.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryMethod;

/**
 * Delivery methods with their descriptions. Methods that are not self-delivery also show the
 * delivery price label.
 */
public class FSDeliveryMethodsAdapter extends FSRowsAdapter<FSDeliveryMethod> {
    /**
     * This is one preformatted text shared by all paid rows; the adapter computes no price per
     * method.
     */
    private final String formattedDeliveryPrice;

    public FSDeliveryMethodsAdapter(Context context, ArrayList<FSDeliveryMethod> items, String formattedDeliveryPrice) {
        super(context, items, R.layout.row_delivery_method);
        this.formattedDeliveryPrice = formattedDeliveryPrice;
    }

    @Override
    protected void bindRow(AQuery aq, FSDeliveryMethod item, int position) {
        aq.id(R.id.rowDeliveryMethodName).text(item.getName());
        aq.id(R.id.rowDeliveryMethodDescription).text(item.getDescription());
        if (item.getKindOfSelfdelivery()) {
            aq.id(R.id.rowDeliveryMethodPrice).gone();
        } else {
            // visible() is needed because a recycled row may come from a self-delivery method
            // whose price view was hidden.
            aq.id(R.id.rowDeliveryMethodPrice).visible().text(formattedDeliveryPrice);
        }
    }
}
