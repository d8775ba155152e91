/*
 * Shows one catalog item passed in the intent, with its image, price and HTML description, and
 * lets the user add extras and a promo code before ordering. Add-on categories load asynchronously
 * into a grid; tapping one opens a picker whose returned item is appended to the shared addons
 * list shown below. The promo screen stores its code on the shop manager, and ShowPromoCode reads
 * it back to show the discounted price. The processing button builds an order from the item plus
 * the addons, saves shop state, and opens either the delivery chooser or processing directly. An
 * OK result from those screens closes this one.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;

import ru.bridenia.apps.store.flowersshop.adapters.FSAddonsCategoriesAdapter;
import ru.bridenia.apps.store.flowersshop.adapters.FSOrderItemsAddonsAdapter;
import ru.bridenia.apps.store.flowersshop.analytics.FSAnalytics;
import ru.bridenia.apps.store.flowersshop.api.FSAPI;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;
import ru.bridenia.apps.store.flowersshop.dialogs.ImageViewerDialogFragment;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

public class DetailActivity extends AppCompatActivity {
    /**
     * Callers must put a serializable FSOrderItem under this key, because onCreate reads the
     * item's name and the other setup steps read its fields without a null check.
     */
    public static final String EXTRA_ITEM_OBJECT = "item";
    private AQuery aq;
    /**
     * These request codes let onActivityResult tell the add-on and promo results apart. The
     * ordering screens are started with request code 0 instead.
     */
    private static final int ADDONS_REQUEST = 337;
    private static final int PROMO_CODE_REQUEST = 701;
    /**
     * Extra items in the order the user picked them. The adapter is built on this same instance,
     * so it must be changed in place, never replaced.
     */
    private ArrayList<FSOrderItem> addons;
    private FSOrderItemsAddonsAdapter addonsAdapter;

    private FSOrderItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        aq = new AQuery(this);

        item = (FSOrderItem) getIntent().getSerializableExtra(EXTRA_ITEM_OBJECT);

        ActionBar actionBar = getSupportActionBar();

        // The list must exist before SetupAddonsListView hands it to the adapter.
        addons = new ArrayList<>();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(item.getItemName());
        }

        // SetupMainView writes the full price first, and ShowPromoCode then overwrites it with the
        // discounted price when a promo code is set.
        SetupMainView();
        SetupAddonsGridView();
        SetupAddonsListView();
        SetupProcessing();
        ShowPromoCode();

        FSAnalytics.Companion.getInstance().sendCardView(item);
    }

    private void SetupProcessing() {
        final FlowersShop shop=(FlowersShop) getApplication();

        Button processing = findViewById(R.id.processingButton);
        processing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main item always comes first, followed by the add-ons in the order they were
                // picked.
                ArrayList<FSOrderItem> items = new ArrayList<>();
                items.add(item);
                items.addAll(addons);

                shop.getCurrentShop().createNewOrder(items);
                // A promo code held by the shop manager is copied onto the new order as its code
                // string.
                if(shop.getCurrentShop().promoCode!=null){
                    shop.getCurrentShop().currentOrder.promoCode= shop.getCurrentShop().promoCode.getCode();
                }

                FSAnalytics.Companion.getInstance().reportOrderCreated();

                // State is saved only after the order and its promo code are set, so the persisted
                // state contains both.
                shop.getCurrentShop().saveState();

                // With exactly one delivery method, that method is assigned and the chooser is
                // skipped. Zero or several methods open the chooser. Both paths use request code
                // 0, so an OK result finishes this screen.
                if(shop.getCurrentShop().getDeliveryMethods().size()==1){
                    shop.getCurrentShop().getCurrentOrder().deliveryMethod = shop.getCurrentShop().getDeliveryMethods().get(0);

                    // only one delivery method - pick it and go straight to processing
                    Intent intent = new Intent(DetailActivity.this, ProcessingActivity.class);
                    startActivityForResult(intent, 0);
                }else {
                    Intent intent = new Intent(DetailActivity.this, DeliveryMethodChooseActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
        processing.bringToFront();
    }

    private void SetupAddonsListView() {
        addonsAdapter = new FSOrderItemsAddonsAdapter(this, addons);
        final ListView lv = findViewById(R.id.addonsListView);
        lv.setAdapter(addonsAdapter);
        toggleAddonsListView();
    }

    private void SetupAddonsGridView() {

        final GridView grid = findViewById(R.id.addonsGridView);

        final ProgressBar loadingInd = findViewById(R.id.addonsLoadingIndicator);

        // The item's own id is passed as the category key for the add-ons request.
        Integer catId = item.getItemId();

        // The spinner shows and the grid stays hidden until the request answers.
        loadingInd.setVisibility(View.VISIBLE);
        grid.setVisibility(View.GONE);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The whole FSCategory object is passed under the "catId" extra, not just a
                // number.
                FSCategory selectedCategory = (FSCategory) grid.getAdapter().getItem(position);
                Intent intent = new Intent(DetailActivity.this, AddonsActivity.class);
                intent.putExtra("catId",selectedCategory);
                startActivityForResult(intent, ADDONS_REQUEST);
            }
        });

        FSAPI cb = new FSAPI(this) {
            @Override
            public void addonsCategoriesResult(ArrayList<FSCategory> categories) {
                loadingInd.setVisibility(View.GONE);

                grid.setVisibility(View.VISIBLE);
                FSAddonsCategoriesAdapter adapter = new FSAddonsCategoriesAdapter(DetailActivity.this, categories);
                grid.setAdapter(adapter);

            }

            @Override
            public void errorReceived(Integer errorCode) {
                Log.d("DBG", "Err code is " + errorCode);
                // On error only the spinner is hidden, so the grid stays invisible and no
                // categories appear.
                loadingInd.setVisibility(View.GONE);
            }
        };

        cb.getAddonsCategories(catId);

    }

    /**
     * ArrayList keeps duplicates, so picking the same add-on twice lists it twice. The list view
     * becomes visible once the list is non-empty.
     */
    private void addMiscItem(FSOrderItem selectedItem) {
        addons.add(selectedItem);
        addonsAdapter.notifyDataSetChanged();
        toggleAddonsListView();
    }

    private void toggleAddonsListView() {
        ListView lv = findViewById(R.id.addonsListView);
        if (addons.isEmpty()) {
            lv.setVisibility(View.GONE);
        } else {
            lv.setVisibility(View.VISIBLE);
        }
    }

    private void SetupMainView() {
        aq.id(R.id.detailMainImageView).image(item.getImageURL()).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewerDialogFragment dlm =
                        ImageViewerDialogFragment.newInstance(item.getImageURL());
                dlm.show(getSupportFragmentManager(), "imageViewer");
            }
        });


        // intValue drops the fraction, so a price of 1499.9 shows as "1499" followed by the
        // currency sign.
        aq.id(R.id.detailPrice).text(String.format("%d %s",
                item.getPrice().intValue(),
                RoubleHelper.Companion.getSign()));

        String descr = item.getItemDescription();

        // Both a null description and the literal string "null" show as empty. Any other text is
        // parsed as HTML.
        if (descr == null) {
            aq.id(R.id.detailDescription).text("");
        } else {
            // displaying html formatted description from api
            final String description = descr.equals("null") ? "" : descr;
            aq.id(R.id.detailDescription).text(Html.fromHtml(description));
        }

        aq.id(R.id.detailsAddPromoButton).clicked( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(DetailActivity.this, PromoCodeActivity.class);
                        startActivityForResult(intent, PROMO_CODE_REQUEST);

                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks are independent. Result data is read only for an OK add-on result,
        // which must carry an FSOrderItem under "item".
        if ((requestCode == ADDONS_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            FSOrderItem selectedItem = (FSOrderItem) data.getSerializableExtra("item");
            addMiscItem(selectedItem);
        }

        if ((requestCode == PROMO_CODE_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            ShowPromoCode();
        }

        // Code 0 comes from the delivery chooser or the processing screen. Finishing here returns
        // the user past this item once the order is done.
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void ShowPromoCode() {
        FSPromoCode promo = ((FlowersShop) getApplication()).getCurrentShop().promoCode;


        if (promo == null) {
            aq.id(R.id.detailPromoDiscountTextView).visibility(View.GONE);
        } else {
            // Type 0 is an absolute discount, formatted with the raw value and the currency sign.
            // Any other type uses the second format with the raw value alone.
            String promoValue = promo.getType() == 0 ?
                    String.format(getString(R.string.absolute_discount_text_format),promo.getRawValue(),RoubleHelper.Companion.getSign()):
                    String.format(getString(R.string.discount_text_format),promo.getRawValue());


            aq.id(R.id.detailPromoDiscountTextView).visibility(View.VISIBLE).text(promoValue);

            // The shown price is the price minus whatever getDiscount returns for it. For example,
            // 2000 with a discount of 300 shows 1700, formatted as a float. The add-promo button
            // is then hidden because a code is already applied.
            Double newPrice = item.getPrice() - promo.getDiscount(item.getPrice());

            aq.id(R.id.detailPrice).text(String.format(
                    getString(R.string.short_price_format),
                            newPrice.floatValue(),
                            RoubleHelper.Companion.getSign()));

            aq.id(R.id.detailsAddPromoButton).visibility(View.GONE);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();
        // The Up arrow behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
