/*
 * Lists payment methods with a name and description in row_payment_method. FSRowsAdapter handles
 * inflation and recycling, and the row position serves as the item id.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethod;

/**
 * Payment methods with their descriptions.
 */
public class FSPaymentMethodsAdapter extends FSRowsAdapter<FSPaymentMethod> {
    public FSPaymentMethodsAdapter(Context context, ArrayList<FSPaymentMethod> items) {
        super(context, items, R.layout.row_payment_method);
    }

    @Override
    protected void bindRow(AQuery aq, FSPaymentMethod item, int position) {
        // Both texts are set on every bind, so a recycled row shows only this method.
        aq.id(R.id.rowPaymentMethodName).text(item.getName());
        aq.id(R.id.rowPaymentMethodDescription).text(item.getDescription());
    }
}
