/*
 * Runs the payment screen on orders built by filledOrder and checks each payment method's path
 * through the stub server. Cash goes straight to the success screen. Card transfer opens the
 * bank-details screen with copy buttons. The web bank page must finish and close its progress
 * dialog. The acquiring SDK's result for an unpaid order shows an alert. A refused order or a
 * failed price request must leave nothing started and no dialog showing. The choose helper opens
 * the screen, waits until methods and receipt are loaded, taps the requested method and waits for
 * either the next screen or an alert.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.*;
import ru.tinkoff.acquiring.sdk.ui.PaymentActivity;

public class PaymentTest extends ShopTestBase {

    @Test
    public void cashOrderIsSubmittedAndOpensTheSuccessScreen() {
        ShopManager manager = filledOrder("+7 900 000-00-01");
        PaymentMethodChooseActivity activity = choose(FSPaymentMethodCash.class);
        ListView receipt = activity.findViewById(R.id.paymentReceiptListView);
        // Subtotal row: 3500 roses + 300 delivery inside MKAD; Google Pay is kept out of the list.
        assertEquals(3800.0, ((FSReceiptItem) receipt.getItemAtPosition(receipt.getCount() - 2)).getValue(), 0.001);
        // Five payment methods reach the list.
        assertEquals(5, ((ListView) activity.findViewById(R.id.paymentMethodsListView)).getCount());
        assertEquals(SuccessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        FSOrder order = manager.getCurrentOrder();
        // The server assigns the order id and number; the checks only require values above 1000
        // and 10000.
        assertTrue(order.getOrderId() > 1000 && order.orderNumber > 10000);
        assertEquals(3800.0, order.serverPrice, 0.001);
    }

    @Test
    public void cardTransferWebAndTinkoffPaymentsTakeTheirOwnPaths() throws Exception {
        ShopManager manager = filledOrder("+7 900 000-00-01");
        Intent c2c = shadowOf(choose(FSPaymentMethodC2C.class)).getNextStartedActivity();
        SuccessCard2CardActivity card = Robolectric.buildActivity(SuccessCard2CardActivity.class, c2c).setup().get();
        // The card number is shown in groups of four, but the copy button puts the bare digits on
        // the clipboard.
        assertEquals("4276 3800 1234 5678", text(card, R.id.successPANTextView));
        assertEquals("Мария Петровна И.", text(card, R.id.successCardholderTextView));
        assertEquals("3800 ₽", text(card, R.id.successOrderPriceTextView));
        // The clipboard is the one the screen writes to. Each copy replaces the primary clip, so
        // every check reads item 0.
        ClipboardManager clipboard = card.getSystemService(ClipboardManager.class);
        card.findViewById(R.id.successCopyPAN).performClick();
        assertEquals("4276380012345678", clipboard.getPrimaryClip().getItemAt(0).getText());
        card.findViewById(R.id.successCopyDescription).performClick();
        assertEquals("Номер вашего заказа: " + manager.getCurrentOrder().orderNumber, clipboard.getPrimaryClip().getItemAt(0).getText());

        // Web payment: the pay link of the bank page reaches the stop URL while the page is still loading,
        // the page closes with its progress dialog, success opens.
        PaymentMethodChooseActivity chooser = choose(FSPaymentMethodSber.class);
        Intent web = shadowOf(chooser).getNextStartedActivity();
        ActivityController<InfoViewActivity> infoController = Robolectric.buildActivity(InfoViewActivity.class, web).setup();
        InfoViewActivity info = infoController.get();
        WebView webView = info.findViewById(R.id.infoViewWebView);
        // The pay page URL is the one the activity asked the WebView to load.
        String payPage = shadowOf(webView).getLastLoadedUrl();
        // onPageStarted is called by hand because the shadow WebView loads nothing; this starts
        // the page's loading state, including its progress dialog.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, payPage, null);
        Matcher link;
        // The shadow WebView does not fetch pages, so the page is read over HTTP here and its
        // first href is taken as the pay link.
        try (InputStream in = new URL(payPage).openStream()) {
            link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
        }
        assertTrue(link.find());
        // The client returns false for the link, yet the activity must still finish on its own
        // once the stop URL is reached.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        waitUntil(info::isFinishing);
        // Driving the activity to destroy must leave its progress dialog closed, as the next line
        // checks.
        infoController.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The web screen's result code goes back to the chooser without data, and the chooser then
        // opens the success screen.
        shadowOf(chooser).receiveResult(web, shadowOf(info).getResultCode(), null);
        assertEquals(SuccessActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // Tinkoff card: external order at the gateway, then the payment screen answers unpaid -> alert.
        chooser = choose(FSPaymentMethodTKS.class);
        Intent pay = shadowOf(chooser).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        String externalId = pay.getStringExtra("order_id");
        assertTrue(Integer.parseInt(externalId) > 7000); // the gateway's numbering
        // Only create() runs, so the payment screen returns whatever result it sets at creation
        // without any user input.
        Activity bank = Robolectric.buildActivity(PaymentActivity.class, pay).create().get();
        shadowOf(chooser).receiveResult(pay, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        // Idling lets the chooser handle the result and show the alert.
        shadowOf(Looper.getMainLooper()).idle();
        // The amount is formatted with a comma decimal separator, 3800,00, followed by the
        // gateway's reason.
        assertEquals("Оплата заказа " + externalId + " на 3800,00 ₽ не проведена: банк недоступен", alertText());
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void refusedOrderShowsTheAlertAndOpensNothing() {
        // The server refuses an order without the customer's phone (FSAPI 903, see FSAPITest).
        ShopManager manager = filledOrder("");
        PaymentMethodChooseActivity activity = choose(FSPaymentMethodCash.class);
        assertEquals(activity.getString(R.string.unableToCreateOrder), alertText());
        // A refused order gets no order number.
        assertNull(manager.getCurrentOrder().orderNumber);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedPriceRequestFreesTheScreen() {
        ShopManager manager = filledOrder("+7 900 000-00-01");
        // A bouquet the shop no longer sells: the server refuses to price the order.
        manager.getCurrentOrder().setItems(new ArrayList<>(List.of(new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Снятый букет", 999, "", "", 3500.0, 3500.0))));
        PaymentMethodChooseActivity activity = Robolectric.buildActivity(PaymentMethodChooseActivity.class,
                new Intent(app(), PaymentMethodChooseActivity.class)).setup().get();
        ListView methods = activity.findViewById(R.id.paymentMethodsListView);
        // Passes once the methods are listed and no shown dialog is still open, meaning the
        // progress dialog was closed after the failure.
        waitUntil(() -> methods.getAdapter() != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Moscow, one bouquet by courier inside MKAD, the fields as ProcessingActivity fills them. */
    static ShopManager filledOrder(String customerPhone) {
        ShopManager manager = moscow();
        ArrayList<FSOrderItem> items = new ArrayList<>();
        items.add(new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Красные розы, 15 шт.", 101, "", "", 3500.0, 3500.0));
        manager.createNewOrder(items);
        FSOrder order = manager.getCurrentOrder();
        order.deliveryMethod = manager.getDeliveryMethods().get(0);
        order.deliveryRegion = manager.getDeliveryRegions().get(0);
        order.customerName = order.recipientName = "Анна";
        // An empty phone is what the server refuses in refusedOrderShowsTheAlertAndOpensNothing.
        order.customerPhone = customerPhone;
        order.recipientPhone = "+7 900 000-00-02";
        order.deliveryAddress = "ул. Арбат, 1";
        order.deliveryDate = "14.02.2030";
        order.deliveryTimeInterval = "10:00 - 12:00";
        order.anonimousDelivery = false;
        // The chained assignment sets both the card text and the comment to "".
        order.cardText = order.comment = "";
        return manager;
    }

    /** Opens the payment screen as ProcessingActivity does, waits for methods and receipt, taps the method. */
    static PaymentMethodChooseActivity choose(Class<?> method) {
        PaymentMethodChooseActivity activity = Robolectric.buildActivity(PaymentMethodChooseActivity.class,
                new Intent(app(), PaymentMethodChooseActivity.class)).setup().get();
        ListView methods = activity.findViewById(R.id.paymentMethodsListView);
        ListView receipt = activity.findViewById(R.id.paymentReceiptListView);
        // One header view on the receipt marks that the receipt has been built.
        waitUntil(() -> methods.getAdapter() != null && receipt.getAdapter() != null && receipt.getHeaderViewsCount() == 1);
        for (int i = 0; i < methods.getCount(); i++) {
            if (methods.getItemAtPosition(i).getClass() == method) {
                methods.performItemClick(methods.getAdapter().getView(i, null, methods), i, i);
            }
        }
        // Done when the next screen starts or an alert (not a progress dialog) shows.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message text of the latest alert dialog through the platform id
     * android.R.id.message.
     */
    static String alertText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
