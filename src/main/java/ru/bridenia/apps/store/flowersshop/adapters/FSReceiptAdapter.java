package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSReceiptItem;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

/**
 * Receipt rows: name and sum. A row without a value is an empty spacer.
 */
public class FSReceiptAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSReceiptItem> items;

    public FSReceiptAdapter(Context context, ArrayList<FSReceiptItem> items) {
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
            view = LayoutInflater.from(context).inflate(R.layout.row_receipt, parent, false);
        }
        FSReceiptItem item = items.get(position);

        AQuery aq = new AQuery(view);
        if (item.getValue() == null) {
            aq.id(R.id.rowReceiptName).text("");
            aq.id(R.id.rowReceiptValue).text("");
        } else {
            aq.id(R.id.rowReceiptName).text(item.getName());
            aq.id(R.id.rowReceiptValue).text(String.format(context.getString(R.string.short_price_format),
                    item.getValue().floatValue(), RoubleHelper.Companion.getSign()));
        }
        return view;
    }
}
