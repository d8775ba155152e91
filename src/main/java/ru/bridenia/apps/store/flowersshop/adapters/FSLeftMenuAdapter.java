package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;

/**
 * Drawer rows: icon and name of each category, the current category's row marked.
 */
public class FSLeftMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSCategory> items;
    private String currentCategoryId = "";

    public FSLeftMenuAdapter(Context context, ArrayList<FSCategory> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<FSCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * An empty id marks no row.
     */
    public void setCurrentCategoryId(String categoryId) {
        this.currentCategoryId = categoryId;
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
            view = LayoutInflater.from(context).inflate(R.layout.row_left_menu, parent, false);
        }
        FSCategory category = items.get(position);
        boolean current = category.getId().equals(currentCategoryId);

        AQuery aq = new AQuery(view);
        aq.id(R.id.rowLeftMenuIcon).image(category.getIconURL());
        aq.id(R.id.rowLeftMenuName).text(category.getName())
                .textColor(current ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.parseColor("#212121"));
        view.setBackgroundColor(current ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
        return view;
    }
}
