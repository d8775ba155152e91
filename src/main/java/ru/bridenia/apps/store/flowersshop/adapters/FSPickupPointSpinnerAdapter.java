package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;

/**
 * Pickup points by name. The item id is the point id.
 */
public class FSPickupPointSpinnerAdapter extends FSRowsAdapter<FSPickupPoint> {
    public FSPickupPointSpinnerAdapter(Context context, ArrayList<FSPickupPoint> items) {
        super(context, items, R.layout.row_spinner_pickup_point);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getPointId();
    }

    @Override
    protected void bindRow(AQuery aq, FSPickupPoint item, int position) {
        aq.id(R.id.rowPickupPointName).text(item.getName());
    }
}
