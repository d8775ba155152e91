/*
 * Base class for the shop's list adapters. It holds the list, the context and the row layout, and
 * answers count and item queries, using the position as the id. getView inflates a row only when
 * no recycled view is offered, then hands the row to the subclass's bindRow.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

/**
 * Shows each item of the list it is given through its own row layout; subclasses fill the row.
 */
abstract class FSRowsAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * This field is not final because setItems replaces the list and tells the view to rebind.
     */
    protected ArrayList<T> items;
    private final int rowLayout;

    FSRowsAdapter(Context context, ArrayList<T> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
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
            // attachToRoot is false because the AdapterView adds the returned row itself; the
            // parent only supplies the layout params.
            view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        }
        // A recycled view keeps whatever the last bind set, so each bindRow has to set every view
        // it can change.
        bindRow(new AQuery(view), items.get(position), position);
        return view;
    }

    protected abstract void bindRow(AQuery aq, T item, int position);
}
