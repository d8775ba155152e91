package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.graphics.Color;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;

/**
 * Time intervals with a hint row first. The hint is inserted at index 0 of the given list itself,
 * so positions in the spinner and indexes in that list agree.
 */
public class FSTimeIntervalSpinnerAdapter extends FSRowsAdapter<String> {
    public FSTimeIntervalSpinnerAdapter(Context context, ArrayList<String> items) {
        super(context, items, R.layout.row_spinner_time_interval);
        items.add(0, context.getString(R.string.time_interval_hint));
    }

    @Override
    protected void bindRow(AQuery aq, String item, int position) {
        aq.id(R.id.rowTimeIntervalText)
                .text(item)
                .textColor(position == 0 ? Color.parseColor("#777777") : Color.parseColor("#212121"));
    }
}
