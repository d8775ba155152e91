package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;

/**
 * Pickup points by name. The item id is the point id.
 */
public class FSPickupPointSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSPickupPoint> items;

    public FSPickupPointSpinnerAdapter(Context context, ArrayList<FSPickupPoint> items) {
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
        return items.get(position).getPointId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_spinner_pickup_point, parent, false);
        }
        new AQuery(view).id(R.id.rowPickupPointName).text(items.get(position).getName());
        return view;
    }
}
