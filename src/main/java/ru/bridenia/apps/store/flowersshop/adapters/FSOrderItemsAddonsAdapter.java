package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * The picked add-ons with their prices. Works over the caller's list, so items the caller adds
 * show after notifyDataSetChanged.
 */
public class FSOrderItemsAddonsAdapter extends FSRowsAdapter<FSOrderItem> {
    public FSOrderItemsAddonsAdapter(Context context, ArrayList<FSOrderItem> items) {
        super(context, items, R.layout.row_addon_item);
    }

    @Override
    protected void bindRow(AQuery aq, FSOrderItem item, int position) {
        aq.id(R.id.rowAddonItemName).text(item.getItemName());
        aq.id(R.id.rowAddonItemPrice).text(String.format(context.getString(R.string.price_accurate_format),
                item.getPrice().intValue(), RoubleHelper.Companion.getSign()));
    }
}
