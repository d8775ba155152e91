/*
 * Success screen for card-to-card payment. It keeps SuccessActivity's behaviour but uses its own
 * layout and adds the recipient card number, cardholder name and order total. Two buttons copy the
 * card number's digits or the displayed order-number text to the clipboard, each followed by a
 * short toast.
 */
package ru.bridenia.apps.store.flowersshop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.utils.RoubleHelper;

public class SuccessCard2CardActivity extends SuccessActivity {


    @Override
    protected void setContentViewCustom() {
        setContentView(R.layout.activity_success_card2card);
    }

    @Override
    protected void SetupView() {
        // Runs the parent setup first, so the order-number text this screen copies is already
        // filled in.
        super.SetupView();

        ShopManager shop = ((FlowersShop)getApplication()).getCurrentShop();

        aq.id(R.id.successPANTextView).text(shop.getC2cPAN());
        aq.id(R.id.successCardholderTextView).text(shop.getC2cRecipient());
        // Total is formatted as a float with the rouble sign through short_price_format.
        aq.id(R.id.successOrderPriceTextView).text(String.format(getString(R.string.short_price_format), shop.getCurrentOrder().getTotalPrice().floatValue(), RoubleHelper.Companion.getSign()));

        aq.id(R.id.successCopyPAN).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps only digits, so "1234 5678" is copied as "12345678".
                String pan = shop.getC2cPAN().replaceAll("[^0-9]+", "");
                copyToClipBoard(pan);
                showToast(getString(R.string.success_pan_was_copy));
            }
        });

        aq.id(R.id.successCopyDescription).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies exactly what the parent wrote into the order-number view, formatted text
                // included.
                String description = aq.id(R.id.successOrderNumberTextView).getText().toString();
                copyToClipBoard(description);
                showToast(getString(R.string.success_description_was_copy));
            }
        });
    }

    /**
     * If the clipboard service is null nothing is copied, but the caller still shows its toast.
     */
    private void copyToClipBoard(String text){
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        if (cmb != null) {
            cmb.setPrimaryClip(clip);
        }
    }

    private void showToast(String message){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
