/*
 * Checks a promo code the user typed against the server. Pressing the check button shows a
 * progress dialog and sends the text to FSAPI. On success the returned code is stored on the
 * current ShopManager and the activity closes with RESULT_OK for its caller. On error it stays
 * open with a warning, so the user can retry.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.bridenia.apps.store.flowersshop.api.FSAPI;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;

public class PromoCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        Button checkBtn = findViewById(R.id.promoCodeCheckButton);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckPromo();
            }
        });
    }

    private void CheckPromo()
    {
        EditText promoCtrl = findViewById(R.id.promoCodeEditText);
        final ShopManager shop = ((FlowersShop)getApplication()).getCurrentShop();
        // The dialog cannot be cancelled, so it stays up until one of the two callbacks below
        // dismisses it.
        final ProgressDialog mDialog = new ProgressDialog(PromoCodeActivity.this);
        mDialog.setMessage("Проверка промо-кода");
        mDialog.setCancelable(false);
        mDialog.show();
        new FSAPI(this) {
            @Override
            public void promoCodeResult(FSPromoCode promoCode) {
                // The shop's promo code is set before finish(), so the caller sees it once it gets
                // RESULT_OK.
                shop.promoCode = promoCode;
                mDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void errorReceived(Integer status) {
                mDialog.dismiss();
                // Every error status gets the same message, no result is set and the screen stays
                // open for another try.
                showAlertDialog("Промо код не найден, был использован или его срок действия окончен. Проверьте правильность ввода и попробуйте снова.");
            }
        }.checkPromoCode(promoCtrl.getEditableText().toString());
    }

    private void showAlertDialog(String message) {
        new AlertDialog.Builder(PromoCodeActivity.this)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .create()
                .show();
    }
}
