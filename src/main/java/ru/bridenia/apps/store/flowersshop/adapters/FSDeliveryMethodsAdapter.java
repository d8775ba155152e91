package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryMethod;

/**
 * Delivery methods with their descriptions. Methods that are not self-delivery also show the
 * delivery price label.
 */
public class FSDeliveryMethodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSDeliveryMethod> items;
    private String formattedDeliveryPrice;

    public FSDeliveryMethodsAdapter(Context context, ArrayList<FSDeliveryMethod> items, String formattedDeliveryPrice) {
        this.context = context;
        this.items = items;
        this.formattedDeliveryPrice = formattedDeliveryPrice;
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
            view = LayoutInflater.from(context).inflate(R.layout.row_delivery_method, parent, false);
        }
        FSDeliveryMethod method = items.get(position);

        AQuery aq = new AQuery(view);
        aq.id(R.id.rowDeliveryMethodName).text(method.getName());
        aq.id(R.id.rowDeliveryMethodDescription).text(method.getDescription());
        if (method.getKindOfSelfdelivery()) {
            aq.id(R.id.rowDeliveryMethodPrice).gone();
        } else {
            aq.id(R.id.rowDeliveryMethodPrice).visible().text(formattedDeliveryPrice);
        }
        return view;
    }
}
