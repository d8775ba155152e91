/*
 * Order-confirmation screen that shows the order number, a tappable shop phone number and a finish
 * button. onCreate calls setContentViewCustom and then SetupView, the two hooks a subclass
 * overrides. Tapping the phone normalises the number into phoneNumber and asks for confirmation.
 * It then calls at once or first requests CALL_PHONE, and onRequestPermissionsResult completes the
 * call. Back does nothing, so the screen is left only through the finish button, which resets the
 * order and restarts the task at RootActivity.
 */
package ru.bridenia.apps.store.flowersshop;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.androidquery.AQuery;

import java.net.URLEncoder;

import ru.bridenia.apps.store.flowersshop.analytics.FSAnalytics;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;

public class SuccessActivity extends FlowersAppActivity {

    protected AQuery aq;
    private String phoneNumber;
    /**
     * True when onCreate got saved state, as after rotation; SetupView then skips resending order
     * analytics.
     */
    private boolean recreated;
    private static final int REQUEST_PHONE_CALL = 224;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewCustom();
        aq = new AQuery(this);
        recreated = savedInstanceState != null;
        SetupView();
    }

    /**
     * Empty override, so the finish button is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing here.
    }

    protected void SetupView(){
        ShopManager shop = ((FlowersShop)getApplication()).getCurrentShop();
        // Shows 0 when there is no current order.
        Integer orderNumber = 0;
        if(shop.currentOrder != null)
            orderNumber = shop.currentOrder.orderNumber;
        AQuery orderNum = aq.id(R.id.successOrderNumberTextView);
        orderNum.text(String.format(getString(R.string.order_number_format), orderNumber));

        // Example: "8 (495) 123-45-67" becomes "84951234567", then "+74951234567". The "^7" step
        // no longer matches, because the string now starts with '+'. Encoding turns the '+' into
        // "%2B". Any failure here shows a "dial manually" alert.
        View.OnClickListener callListener = view -> {
            try {
                phoneNumber = ((TextView) view).getText().toString();
                phoneNumber = phoneNumber.replaceAll("[^0-9]+", "");
                phoneNumber = phoneNumber.replaceAll("^8", "+7");
                phoneNumber = phoneNumber.replaceAll("^7", "+7");
                phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
                requestPhoneCall();
            }
            catch (Exception e){
                showAlertDialog("Не удалось позвонить на выбранный номер. Попробуйте набрать вручную...");
            }
        };

        // The listener reads the number back from this label's own text.
        aq.id(R.id.successPhoneLabel).text(shop.getPrimaryPhone()).clicked(callListener);

        aq.id(R.id.successFinishButton).clicked(view -> {
            ((FlowersShop)getApplication()).getCurrentShop().resetOrder();
            Intent intent = new Intent(this, RootActivity.class);
            // CLEAR_TASK with NEW_TASK drops the whole back stack, so RootActivity starts alone
            // with the order already reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });

        // Analytics is sent only when the shop, the order and its number are all present, and once
        // per order: not again when the screen is recreated.
        if(!recreated && shop.getCurrentShop() != null && shop.currentOrder != null && shop.currentOrder.orderNumber != null) {
            FSAnalytics.Companion.getInstance().sendOrder(shop.currentOrder, shop.getCurrentShop());
        }
    }

    /**
     * Called before aq is created, so an override should only set the layout and not use aq.
     */
    protected void setContentViewCustom() {
        setContentView(R.layout.activity_success);
    }

    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .create()
                .show();
    }

    /**
     * Warns that this is a regular carrier-billed call. Cancel does nothing and confirm goes on to
     * makeCall.
     */
    private void requestPhoneCall(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Звонок на городской номер")
                .setMessage("Вы собираетесь покинуть приложение и позвонить на номер телефона. Это не интернет-звонок, тарификация звонка пройдет согласно вашему тарифному плану.")
                .setNegativeButton("Отмена", (dialog, which) -> {})
                .setPositiveButton("Позвонить", (dialog, which) -> makeCall());
        alertBuilder.create().show();
    }

    /**
     * Without the permission the request is asynchronous, and the call resumes in
     * onRequestPermissionsResult.
     */
    private void makeCall() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
        }
        else{
            startCall();
        }
    }

    /**
     * Dials the phoneNumber stored by the last tap. Analytics is sent first, with the activity's
     * class name, so a subclass reports its own name.
     */
    private void startCall(){

        FSAnalytics.Companion.getInstance().sendPhoneCall(getLocalClassName());

        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls only when exactly one result came back and it is a grant. A denial or an empty
        // result, as from a cancelled request, shows the manual-dial alert.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCall();
        }
        else {
            showAlertDialog("Вы не предоставили прав приложению для совершения звонка. Наберите номер вручную.");
        }
    }
}
