/*
 * Lists the current shop's delivery methods, with a footer row below them. Tapping a method stores
 * it in the current order, saves the shop state and opens ProcessingActivity with request code 0.
 * If that screen returns RESULT_OK, this screen also returns RESULT_OK and finishes, so the result
 * travels back through the whole chain. Any other result leaves the user here to pick again.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import ru.bridenia.apps.store.flowersshop.adapters.FSDeliveryMethodsAdapter;
import ru.bridenia.apps.store.flowersshop.utils.DeliveryCalculationHelper;

public class DeliveryMethodChooseActivity extends FlowersAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_method_choose);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.choose_delivery_text);
        }

        SetupListView();
    }

    private void SetupListView() {
        final ListView listView = findViewById(R.id.deliveryMethodsListView);
        final FlowersShop shop = (FlowersShop) getApplication();
        // The footer is inflated with no parent, because ListView gives it layout params when it
        // is added.
        View footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delivery_method_choose_footer, null, false);
        listView.setFooterDividersEnabled(false);
        // Adding a footer makes ListView wrap the adapter in a HeaderViewListAdapter, which the
        // click handler unwraps. It is added before setAdapter, which older ListView versions
        // require.
        listView.addFooterView(footer);
        // The formatted delivery price is computed once here and given to the adapter for display.
        String formattedDeliveryPrice = new DeliveryCalculationHelper(this, shop.getCurrentShop()).getDeliveryPrice();
        listView.setAdapter(new FSDeliveryMethodsAdapter(this, shop.getCurrentShop().getDeliveryMethods(), formattedDeliveryPrice));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FSDeliveryMethodsAdapter adapter = (FSDeliveryMethodsAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                // Positions at or past the method count belong to the footer. For example, with 3
                // methods, positions 0 to 2 are methods and position 3 is the footer, so a tap
                // there does nothing.
                if (position < shop.getCurrentShop().getDeliveryMethods().size()) {
                    shop.getCurrentShop().currentOrder.deliveryMethod = adapter.getItem(position);
                    // The choice is saved before leaving, so ProcessingActivity reads an order
                    // that already has the delivery method.
                    shop.getCurrentShop().saveState();

                    Intent intent = new Intent(DeliveryMethodChooseActivity.this, ProcessingActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the only one this screen starts, from the item click.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int key = item.getItemId();
        if (key == android.R.id.home) {
            onBackPressed();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
