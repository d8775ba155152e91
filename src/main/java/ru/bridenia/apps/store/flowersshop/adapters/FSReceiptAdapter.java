/*
 * Shows the lines of an order receipt. A line whose value is null becomes a blank spacer row;
 * every other line shows its name and its sum, formatted with short_price_format and the rouble
 * sign.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSReceiptItem;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * Receipt rows: name and sum. A row without a value is an empty spacer.
 */
public class FSReceiptAdapter extends FSRowsAdapter<FSReceiptItem> {
    public FSReceiptAdapter(Context context, ArrayList<FSReceiptItem> items) {
        super(context, items, R.layout.row_receipt);
    }

    @Override
    protected void bindRow(AQuery aq, FSReceiptItem item, int position) {
        // Both texts are cleared so that a recycled row keeps nothing of the line it showed
        // before.
        if (item.getValue() == null) {
            aq.id(R.id.rowReceiptName).text("");
            aq.id(R.id.rowReceiptValue).text("");
        } else {
            aq.id(R.id.rowReceiptName).text(item.getName());
            // The sum is passed to the format as a float, so its fraction is kept.
            aq.id(R.id.rowReceiptValue).text(String.format(context.getString(R.string.short_price_format),
                    item.getValue().floatValue(), RoubleHelper.Companion.getSign()));
        }
    }
}
