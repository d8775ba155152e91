package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.partners.Shop;

/**
 * One row per partner shop: its city and the shop's name.
 */
public class FSCityAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Shop> items;

    public FSCityAdapter(Context context, ArrayList<Shop> items) {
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
            view = LayoutInflater.from(context).inflate(R.layout.row_city, parent, false);
        }
        Shop shop = items.get(position);

        AQuery aq = new AQuery(view);
        aq.id(R.id.rowCityName).text(shop.getCityName());
        aq.id(R.id.rowCityShopName).text(shop.getShopName());
        return view;
    }
}
