/*
 * Lets the user pick how to pay for the current order, submits that order to the server and then
 * routes to either an online payment flow or a success screen. On creation it starts two requests
 * through anonymous FSAPI subclasses, one for the payment methods allowed for the order's delivery
 * method and one for the priced receipt; results come back through their overridden callbacks.
 * Tapping a method stores it on the shop's current order, submits the order, and uses the server's
 * reply to branch by the method's exact class. Card and Google Pay payments go through a
 * TKSPaymentHelper built in onStart, which reports back through the listener methods at the
 * bottom. Screens started with request code 0 that return RESULT_OK close this one with RESULT_OK
 * too.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.UUID;

import ru.bridenia.apps.store.flowersshop.adapters.FSPaymentMethodsAdapter;
import ru.bridenia.apps.store.flowersshop.adapters.FSReceiptAdapter;
import ru.bridenia.apps.store.flowersshop.api.FSAPI;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDiscount;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodC2C;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodCash;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodGPay;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodSber;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodTKS;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodTerminal;
import ru.bridenia.apps.store.flowersshop.api.entity.FSReceiptItem;
import ru.bridenia.apps.store.flowersshop.api.extorder.ExternalOrderAPI;
import ru.bridenia.apps.store.flowersshop.api.extorder.ExternalOrderGetterListener;
import ru.bridenia.apps.store.flowersshop.messaging.FSNotificationManager;
import ru.bridenia.apps.store.flowersshop.utils.TKSPaymentHelper;
import ru.bridenia.apps.store.flowersshop.utils.TKSPaymentHelperEventListener;

public class PaymentMethodChooseActivity extends FlowersAppActivity implements TKSPaymentHelperEventListener {

    /**
     * Bundle keys under which onSaveInstanceState stores the method list and the separately held
     * Google Pay method.
     */
    private static final String STATE_LIST_KEY = "STATE_LIST_KEY";
    private static final String STATE_G_PAY_KEY = "STATE_G_PAY_KEY";

    /**
     * Request code for the in-app web payment screen; onActivityResult tells it apart from code 0,
     * which the success screens use.
     */
    private static final int REQUEST_WEB_PAYMENT = 777;

    private ArrayList<FSPaymentMethod> paymentMethods;
    /**
     * Google Pay entry taken out of the server list, so it never appears as a list row.
     */
    private FSPaymentMethodGPay googlePayMethod;
    /**
     * Payment URL from the last order submission; only the Sber branch reads it.
     */
    private String pendingPaymentURLString;
    /**
     * Stays null while card payments are disabled in resources, and every card path checks it
     * first.
     */
    private TKSPaymentHelper tksPaymentHelper;

    /**
     * Shared by LoadTotalPrice and the helper's showProgress and hideProgress callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_method_choose);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.choose_payment);
        }

        // Both requests start at once and each shows its own blocking progress dialog.
        LoadInfo();
        LoadTotalPrice();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Built only once per instance, since onStart runs again each time the screen comes back
        // into view.
        if (tksPaymentHelper == null) {
            LoadTKSHelper();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_LIST_KEY, paymentMethods);

        if (googlePayMethod != null) {
            outState.putSerializable(STATE_G_PAY_KEY, googlePayMethod);
        }
    }

    private void LoadTKSHelper() {
        // The resource flag switches card payments off completely: the early return leaves the
        // helper null.
        boolean isTKSOn = getResources().getBoolean(R.bool.tks_enabled);

        if (!isTKSOn) {
            return;
        }

        String terminal = getString(R.string.tks_terminal);
        String publicKey = getString(R.string.tks_public_key);
        String password = getString(R.string.tks_password);

        this.tksPaymentHelper = new TKSPaymentHelper(terminal, publicKey, this);
    }

    /**
     * A failed request ends the screen with a toast, because there is nothing to choose from
     * without the list.
     */
    private void LoadInfo() {
        FlowersShop application = (FlowersShop)getApplication();
        ShopManager shopManager = application.getCurrentShop();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Загрузка доступных способов оплаты");
        dialog.setCancelable(false);
        dialog.show();

        new FSAPI(this) {
            @Override
            public void availablePaymentMethodsResult(ArrayList<FSPaymentMethod> availablePaymentMethods) {
                SetupListView(availablePaymentMethods);

                dialog.dismiss();
            }

            @Override
            public void errorReceived(Integer errorCode) {
                super.errorReceived(errorCode);

                dialog.dismiss();
                Toast.makeText(PaymentMethodChooseActivity.this, R.string.unable_to_receive_payment_methods, Toast.LENGTH_LONG).show();
                finish();
            }
        }.getAvailablePaymentMethodsForDelivery(shopManager.currentOrder.deliveryMethod);
    }

    private void SetupListView(ArrayList<FSPaymentMethod> availablePaymentMethods) {
        final FlowersShop shop = (FlowersShop) getApplication();
        final ListView listView = findViewById(R.id.paymentMethodsListView);

        // Exact class comparison, so subclasses are not caught; if several entries match, the last
        // one is kept.
        FSPaymentMethodGPay gPay = null;
        for (FSPaymentMethod paymentMethod : availablePaymentMethods) {
            if (paymentMethod.getClass().equals(FSPaymentMethodGPay.class)) {
                gPay = (FSPaymentMethodGPay)paymentMethod;
            }
        }

        // Google Pay is removed from the list before the adapter is built and instead triggers
        // helper setup.
        if (gPay != null) {
            availablePaymentMethods.remove(gPay);
            googlePayMethod = gPay;
            checkGooglePayAvailability();
        }

        paymentMethods = availablePaymentMethods;

        updateList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FSPaymentMethodsAdapter adapter = (FSPaymentMethodsAdapter) listView.getAdapter();

                // The choice is written to the order and persisted before submission, because
                // showNextActivity reads it back from the shop manager.
                shop.getCurrentShop().currentOrder.paymentMethod = adapter.getItem(position);
                shop.getCurrentShop().saveState();

                SubmitOrder();
            }
        });

        // The receipt list gets its header and footer here, after the payment methods arrive, so a
        // missing inflater service just leaves them out.
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View topLayout = layoutInflater.inflate(R.layout.receipt_top_layout, null, false);
            View bottomLayout = layoutInflater.inflate(R.layout.receipt_bottom_layout, null, false);

            ListView receiptListView = findViewById(R.id.paymentReceiptListView);
            receiptListView.addHeaderView(topLayout);
            receiptListView.addFooterView(bottomLayout);
        }
    }

    private void checkGooglePayAvailability() {
        // Google Pay goes through the card helper, which is off when card payments are.
        if (tksPaymentHelper != null) tksPaymentHelper.initGooglePay();
    }

    /**
     * The helper calls this listener method, but no Google Pay button is shown or hidden.
     */
    @Override
    public void setGPayButtonVisible(boolean visible) {
    }

    private void updateList() {
        ListView listView = findViewById(R.id.paymentMethodsListView);
        FSPaymentMethodsAdapter adapter = new FSPaymentMethodsAdapter(this, paymentMethods);

        listView.setAdapter(adapter);
    }

    /**
     * On failure an alert is shown and the screen stays open, so the user can tap a method again
     * to resubmit.
     */
    private void SubmitOrder() {
        FlowersShop application = (FlowersShop)getApplication();
        final ShopManager shopManager = application.getCurrentShop();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        new FSAPI(this) {
            @Override
            public void errorReceived(Integer errorCode) {
                dialog.dismiss();
                showAlertDialog(getString(R.string.unableToCreateOrder));
            }

            @Override
            public void submitOrderResult(Integer serverOrderId, Integer serverOrderNumber, Double serverPrice, String paymentURLString) {
                dialog.dismiss();

                // The server's id, number and price replace the local values; processTKSPayment
                // later prefers serverPrice over the locally computed total.
                FSOrder currentOrder = shopManager.getCurrentOrder();
                currentOrder.setOrderId(serverOrderId);
                currentOrder.orderNumber = serverOrderNumber;
                currentOrder.serverPrice = serverPrice;

                // The promo code is cleared once the order exists, so a later order doesn't reuse
                // it.
                shopManager.promoCode = null;

                shopManager.saveState();
                // Stored before navigating because makeSberPayment reads this field rather than
                // taking a parameter.
                pendingPaymentURLString = paymentURLString;

                showNextActivity();
            }
        }.submitOrder(shopManager.getCurrentOrder());
    }

    private void showNextActivity() {
        FlowersShop application = (FlowersShop)getApplication();
        final ShopManager shopManager = application.getCurrentShop();
        FSPaymentMethod paymentMethod = shopManager.getCurrentOrder().paymentMethod;

        // Matching is by exact class, so subclasses of these methods fall through to the
        // unknown-method warning. Sber, TKS and Google Pay start online payment and return early;
        // TKS and Google Pay only while card payments are on in resources, else they get the warning.
        if (FSPaymentMethodSber.class == paymentMethod.getClass()) {
            makeSberPayment();
            return;
        }

        if (FSPaymentMethodTKS.class == paymentMethod.getClass() && tksPaymentHelper != null) {
            makeTKSPayment(false);
            return;
        }

        if (FSPaymentMethodGPay.class == paymentMethod.getClass() && tksPaymentHelper != null) {
            makeTKSPayment(true);
            return;
        }

        // Offline methods only reach here: card-to-card gets its own success screen, while cash
        // and terminal share the generic one.
        Intent successIntent = null;

        if (FSPaymentMethodC2C.class == paymentMethod.getClass()) {
            successIntent = new Intent(this, SuccessCard2CardActivity.class);
        } else if ((FSPaymentMethodCash.class == paymentMethod.getClass()) || (FSPaymentMethodTerminal.class == paymentMethod.getClass())) {
            successIntent = new Intent(this, SuccessActivity.class);
        } else {
            Toast.makeText(this, R.string.unknown_payment_method_warning, Toast.LENGTH_LONG).show();
            return;
        }

        // Request code 0 makes a RESULT_OK from the success screen also finish this activity.
        startActivityForResult(successIntent, 0);
    }

    private void makeSberPayment() {
        // Without a URL from the server nothing happens, and the user stays on this screen without
        // any message.
        if (pendingPaymentURLString == null) {
            return;
        }

        Intent paymentIntent = new Intent(this, InfoViewActivity.class);
        paymentIntent.putExtra("url", pendingPaymentURLString);
        paymentIntent.putExtra("CUSTOM_TITLE", "Оплата");
        // The web screen also receives a stop URL fragment; its result code 6001 is handled as a
        // paid order in onActivityResult.
        paymentIntent.putExtra("STOP_URL", "success/online/?OutSum");

        startActivityForResult(paymentIntent, REQUEST_WEB_PAYMENT);
    }

    /**
     * Two steps: first an external order is registered for the server order and shop, and only its
     * returned id is used for the bank transaction. A failure shows a toast and stops here.
     */
    private void makeTKSPayment(final Boolean forceGPay) {
        FlowersShop application = (FlowersShop)this.getApplication();
        final ShopManager manager = application.getCurrentShop();

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        ExternalOrderAPI externalOrderAPI = new ExternalOrderAPI(new ExternalOrderGetterListener() {
            @Override
            public void onOrderCreated(int externalOrderId) {
                dialog.dismiss();

                // The numeric external id is turned into a string, for example 4521 becomes
                // "4521".
                processTKSPayment(externalOrderId + "", forceGPay);
            }

            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                Toast.makeText(PaymentMethodChooseActivity.this, R.string.saving_external_order_issue, Toast.LENGTH_LONG).show();
            }
        }, this);

        // Tags the external order with the payment route, so the server side can tell Google Pay
        // from card orders.
        String internalOrderType = forceGPay ? "google_pay" : "tks";
        externalOrderAPI.makeOrder(manager.currentOrder.getOrderId(), manager.currentShop.getShopId(), internalOrderType);
    }

    private void processTKSPayment(String externalOrderId, Boolean forceGPay) {
        String terminal = getString(R.string.tks_terminal);
        String publicKey = getString(R.string.tks_public_key);
        String password = getString(R.string.tks_password);

        FlowersShop application = (FlowersShop)getApplication();
        FSOrder currentOrder = application.getCurrentShop().getCurrentOrder();

        String orderName = String.format(getString(R.string.transaction_names_format), currentOrder.orderNumber);
        Double sum = currentOrder.serverPrice;
        // A missing server price or one below 1 falls back to the locally computed total, for
        // example null or 0.0 becomes getTotalPrice().
        if ((sum == null) || (sum.doubleValue() < 1)) {
            sum = currentOrder.getTotalPrice();
        }

        String pushToken = FSNotificationManager.getInstance().getPushToken();
        String transactionId = null;
        // For a token longer than 35 characters the id is its characters at indexes 1 to 34, so 34
        // characters. A shorter or missing token gives a random UUID instead.
        if ((pushToken != null) && (pushToken.length() > 35)) {
            transactionId = pushToken.substring(1, 35);
        } else {
            transactionId = UUID.randomUUID().toString();
        }

        // The transaction has to be created before either payment call. longValue drops the
        // fraction, so 1499.90 is sent as 1499.
        tksPaymentHelper.createPendingTransaction(externalOrderId, sum.longValue(), orderName, transactionId);

        if (forceGPay) {
            tksPaymentHelper.payWithGooglePay();
        } else {
            tksPaymentHelper.makeCardPayment();
        }
    }

    private void LoadTotalPrice() {
        FlowersShop application = (FlowersShop)getApplication();
        final ShopManager shopManager = application.getCurrentShop();
        final ListView listView = findViewById(R.id.paymentReceiptListView);


        showProgressDialog();

        new FSAPI(this) {
            @Override
            public void totalPriceResult(Double totalPrice, FSDiscount orderDiscount, ArrayList<FSReceiptItem> receipt) {
                hideProgressDialog();
                // The server's discount is stored on the order; on error the receipt list keeps no
                // adapter.
                shopManager.getCurrentOrder().discount = orderDiscount;

                listView.setAdapter(new FSReceiptAdapter(PaymentMethodChooseActivity.this, receipt));
            }

            @Override
            public void errorReceived(Integer errorCode) {
                hideProgressDialog();
                super.errorReceived(errorCode);
            }
        }.getTotalPrice(shopManager.getCurrentOrder());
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
     * Each call creates a new dialog and overwrites the field, and hideProgressDialog dismisses
     * only the most recent one.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        // Clearing the field makes repeated hide calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The helper gets the result first; if it handles it, the checks below are skipped.
        if (tksPaymentHelper != null) {
            Boolean result = tksPaymentHelper.handleActivityResult(requestCode, resultCode, intent);
            if (result) {
                return;
            }
        }

        // A success screen started with code 0 reported completion, so this screen returns
        // RESULT_OK to its caller.
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }

        // A successful web payment opens the generic success screen with code 0, whose OK result
        // then finishes this activity through the check above.
        if ((requestCode == REQUEST_WEB_PAYMENT) && (resultCode == 6001)) {
            onSuccessPayment();
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSuccessPayment() {
        // Also called by the helper after a card or Google Pay payment, so every online route ends
        // on the same success screen.
        startActivityForResult(new Intent(this, SuccessActivity.class), 0);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }

    @Override
    public void onError(Throwable error) {
        // Only the helper calls this, so the helper exists here; its error is turned into message
        // text and shown as an alert.
        showAlertDialog(tksPaymentHelper.getErrorMessage(error));
    }

}
