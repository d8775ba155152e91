package ru.bridenia.apps.store.flowersshop.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethod;

/**
 * Payment methods with their descriptions.
 */
public class FSPaymentMethodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FSPaymentMethod> items;

    public FSPaymentMethodsAdapter(Context context, ArrayList<FSPaymentMethod> items) {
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
            view = LayoutInflater.from(context).inflate(R.layout.row_payment_method, parent, false);
        }
        FSPaymentMethod method = items.get(position);

        AQuery aq = new AQuery(view);
        aq.id(R.id.rowPaymentMethodName).text(method.getName());
        aq.id(R.id.rowPaymentMethodDescription).text(method.getDescription());
        return view;
    }
}
