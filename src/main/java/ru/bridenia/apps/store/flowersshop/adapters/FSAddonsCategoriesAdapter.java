package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;

/**
 * Add-on category cells: icon and name.
 */
public class FSAddonsCategoriesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSCategory> items;

    public FSAddonsCategoriesAdapter(Context context, ArrayList<FSCategory> items) {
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
            view = LayoutInflater.from(context).inflate(R.layout.cell_addon_category, parent, false);
        }
        FSCategory category = items.get(position);

        AQuery aq = new AQuery(view);
        aq.id(R.id.cellAddonCategoryIcon).image(category.getIconURL());
        aq.id(R.id.cellAddonCategoryName).text(category.getName());
        return view;
    }
}
