/*
 * Fills the navigation drawer with categories, each showing an icon and a name.
 * setCurrentCategoryId stores the chosen id and rebinds the rows, and bindRow colours and shades
 * the row whose id equals that stored id.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;

/**
 * Drawer rows: icon and name of each category, the current category's row marked.
 */
public class FSLeftMenuAdapter extends FSRowsAdapter<FSCategory> {
    private String currentCategoryId = "";

    public FSLeftMenuAdapter(Context context, ArrayList<FSCategory> items) {
        super(context, items, R.layout.row_left_menu);
    }

    /**
     * An empty id marks no row.
     */
    public void setCurrentCategoryId(String categoryId) {
        this.currentCategoryId = categoryId;
        // Rebinding the visible rows moves the highlight to the new category.
        notifyDataSetChanged();
    }

    @Override
    protected void bindRow(AQuery aq, FSCategory item, int position) {
        boolean current = item.getId().equals(currentCategoryId);
        aq.id(R.id.rowLeftMenuIcon).image(item.getIconURL());
        aq.id(R.id.rowLeftMenuName).text(item.getName())
                .textColor(current ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.parseColor("#212121"));
        aq.getView().setBackgroundColor(current ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
    }
}
