/*
 * Lists partner shops so the user can pick a city. FSRowsAdapter inflates row_city, and bindRow
 * writes each shop's city name and shop name into the row.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.partners.Shop;

/**
 * One row per partner shop: its city and the shop's name.
 */
public class FSCityAdapter extends FSRowsAdapter<Shop> {
    public FSCityAdapter(Context context, ArrayList<Shop> items) {
        super(context, items, R.layout.row_city);
    }

    @Override
    protected void bindRow(AQuery aq, Shop item, int position) {
        // Both texts are set on every bind, so a recycled row never keeps another shop's values.
        aq.id(R.id.rowCityName).text(item.getCityName());
        aq.id(R.id.rowCityShopName).text(item.getShopName());
    }
}
