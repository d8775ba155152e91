package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.widget.AdapterView;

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
        // The spinner asks for position 0 even when a shop has no pickup points.
        return position < items.size() ? items.get(position).getPointId() : AdapterView.INVALID_ROW_ID;
    }

    @Override
    protected void bindRow(AQuery aq, FSPickupPoint item, int position) {
        aq.id(R.id.rowPickupPointName).text(item.getName());
    }
}
