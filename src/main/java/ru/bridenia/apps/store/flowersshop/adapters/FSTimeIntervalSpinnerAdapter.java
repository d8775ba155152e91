package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;

/**
 * Time intervals with a hint row first. The hint is inserted at index 0 of the given list itself,
 * so positions in the spinner and indexes in that list agree.
 */
public class FSTimeIntervalSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> items;

    public FSTimeIntervalSpinnerAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        this.items.add(0, context.getString(R.string.time_interval_hint));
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
            view = LayoutInflater.from(context).inflate(R.layout.row_spinner_time_interval, parent, false);
        }
        new AQuery(view).id(R.id.rowTimeIntervalText)
                .text(items.get(position))
                .textColor(position == 0 ? Color.parseColor("#777777") : Color.parseColor("#212121"));
        return view;
    }
}
