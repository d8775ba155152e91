/*
 * Fills the add-on category grid. FSRowsAdapter inflates cell_addon_category for each cell that is
 * not recycled, then calls bindRow for each position.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;

/**
 * Add-on category cells: icon and name.
 */
public class FSAddonsCategoriesAdapter extends FSRowsAdapter<FSCategory> {
    public FSAddonsCategoriesAdapter(Context context, ArrayList<FSCategory> items) {
        super(context, items, R.layout.cell_addon_category);
    }

    @Override
    protected void bindRow(AQuery aq, FSCategory item, int position) {
        // AQuery loads the icon from its URL into the image view, and the name is set as plain
        // text.
        aq.id(R.id.cellAddonCategoryIcon).image(item.getIconURL());
        aq.id(R.id.cellAddonCategoryName).text(item.getName());
    }
}
