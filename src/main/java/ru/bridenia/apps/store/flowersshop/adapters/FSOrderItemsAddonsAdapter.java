package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * The picked add-ons with their prices. Works over the caller's list, so items the caller adds
 * show after notifyDataSetChanged.
 */
public class FSOrderItemsAddonsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSOrderItem> items;

    public FSOrderItemsAddonsAdapter(Context context, ArrayList<FSOrderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_addon_item, parent, false);
        }
        FSOrderItem item = items.get(position);

        AQuery aq = new AQuery(view);
        aq.id(R.id.rowAddonItemName).text(item.getItemName());
        aq.id(R.id.rowAddonItemPrice).text(String.format(context.getString(R.string.price_accurate_format),
                item.getPrice().intValue(), RoubleHelper.Companion.getSign()));
        return view;
    }
}
