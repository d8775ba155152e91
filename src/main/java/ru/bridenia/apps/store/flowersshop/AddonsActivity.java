/*
 * Shows one category of add-ons and returns the one the user picks to the screen that opened it.
 * The caller passes an FSCategory under EXTRA_CATEGORY_OBJECT. onCreate uses it for the action bar
 * title and loads it into the Showcase fragment from the layout. The Showcase reports a pick
 * through onSelectItem, which returns the chosen FSOrderItem as RESULT_OK and closes the screen.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;

public class AddonsActivity extends FlowersAppActivity implements Showcase.ShowcaseEventListener {

    public static final String EXTRA_CATEGORY_OBJECT = "catId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addons);

        Intent intent = getIntent();
        // The category is used below without a null check, so any launcher of this screen must put
        // an FSCategory in the intent.
        FSCategory category = (FSCategory) intent.getSerializableExtra(EXTRA_CATEGORY_OBJECT);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(category.getName());
        }

        // The fragment is declared in activity_addons, so this lookup only works after
        // setContentView.
        Showcase showcaseView = (Showcase) getSupportFragmentManager().findFragmentById(R.id.showcaseAddons);
        showcaseView.loadCategory(category);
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

    /**
     * The result key "item" must match the one the calling activity reads.
     */
    @Override
    public void onSelectItem(FSOrderItem orderItem) {
        Intent data = new Intent();
        data.putExtra("item", orderItem);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
