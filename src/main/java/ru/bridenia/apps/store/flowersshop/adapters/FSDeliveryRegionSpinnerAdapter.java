package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * Delivery regions, each with its delivery price for the given order price.
 */
public class FSDeliveryRegionSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSDeliveryRegion> items;
    private Double orderPrice;

    public FSDeliveryRegionSpinnerAdapter(Context context, ArrayList<FSDeliveryRegion> items, Double orderPrice) {
        this.context = context;
        this.items = items;
        this.orderPrice = orderPrice;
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
            view = LayoutInflater.from(context).inflate(R.layout.row_spinner_region, parent, false);
        }
        FSDeliveryRegion region = items.get(position);
        Integer price = region.getPriceForOrderPrice(orderPrice);
        String priceText = price == 0
                ? context.getString(R.string.free_text)
                : String.format(context.getString(R.string.price_accurate_format), price, RoubleHelper.Companion.getSign());

        AQuery aq = new AQuery(view);
        aq.id(R.id.rowRegionName).text(region.getName());
        aq.id(R.id.rowRegionPrice).text(priceText);
        return view;
    }
}
