package ru.bridenia.apps.store.flowersshop.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class FSOrderItemsGridAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<FSOrderItem> items;

    public FSOrderItemsGridAdapter(Activity activity, ArrayList<FSOrderItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(ArrayList<FSOrderItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
            view = LayoutInflater.from(activity).inflate(R.layout.cell_order_item, parent, false);
            TextView oldPrice = view.findViewById(R.id.cellOrderItemOldPrice);
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        FSOrderItem item = items.get(position);
        String priceFormat = activity.getString(R.string.price_accurate_format);

        AQuery aq = new AQuery(view);
        aq.id(R.id.cellOrderItemImage).image(item.getImageURL());
        aq.id(R.id.cellOrderItemName).text(item.getItemName());
        aq.id(R.id.cellOrderItemPrice).text(String.format(priceFormat, item.getPrice().intValue(), RoubleHelper.Companion.getSign()));

        if (item.getOldPrice() != null && item.getOldPrice() > item.getPrice()) {
            aq.id(R.id.cellOrderItemOldPrice).visible().text(String.format(priceFormat, item.getOldPrice().intValue(), RoubleHelper.Companion.getSign()));
        } else {
            aq.id(R.id.cellOrderItemOldPrice).gone();
        }
        return view;
    }
}
