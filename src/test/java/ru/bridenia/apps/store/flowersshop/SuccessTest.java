/*
 * Drives the success screen end to end under Robolectric. A filled order from the PaymentTest
 * helpers is paid in cash, and the intent that choice starts is used to build SuccessActivity. The
 * test then checks the order number text and the call flow, first through a confirm dialog and a
 * permission request, then through a direct call. Last, it checks that the finish button starts
 * RootActivity as a fresh cleared task, drops the current order and finishes the screen.
 * confirmCall is shared by both call attempts: it clicks the phone label, presses the dialog's
 * positive button and drains the main looper.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodCash;

public class SuccessTest extends ShopTestBase {

    @Test
    public void successShowsTheOrderCallsTheShopAndFinishStartsAFreshRoot() {
        ShopManager manager = PaymentTest.filledOrder("+7 900 000-00-01");
        // The intent the cash choice started is passed unchanged to SuccessActivity, so the screen
        // sees exactly what the payment step handed on.
        Intent next = shadowOf(PaymentTest.choose(FSPaymentMethodCash.class)).getNextStartedActivity();
        // Creating the screen also sends the order analytics, which needs the whole submitted order.
        SuccessActivity activity = Robolectric.buildActivity(SuccessActivity.class, next).setup().get();
        // The expected text is built from the order the manager still holds after submission, so
        // the number on screen must match the stored order's number.
        Integer number = manager.getCurrentOrder().orderNumber;
        assertEquals("Номер вашего заказа: " + number, PaymentTest.text(activity, R.id.successOrderNumberTextView));

        // Phone call: confirm, no permission -> manual-dial alert; with it -> the call starts.
        TextView phone = activity.findViewById(R.id.successPhoneLabel);
        assertEquals("+7 (495) 123-45-67", phone.getText().toString());
        confirmCall(phone);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed straight into onRequestPermissionsResult; the test expects the
        // activity to answer with an alert explaining the missing right, not to start a call.
        activity.onRequestPermissionsResult(224, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Вы не предоставили прав"));
        // Once CALL_PHONE is granted, the second confirm must skip the request and start an
        // ACTION_CALL intent at once.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        confirmCall(phone);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number keeps only the digits of the label, and its leading plus is
        // percent-encoded as %2B.
        assertEquals("tel:%2B74951234567", call.getDataString());

        activity.findViewById(R.id.successFinishButton).performClick();
        Intent root = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        // getFlags must equal exactly this pair: the root screen starts in a new task with the old
        // back stack cleared, so back cannot return to the success screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, root.getFlags());
        // Finishing also clears the manager's current order, so the next screen sees null.
        assertNull(manager.getCurrentOrder());
        assertTrue(activity.isFinishing());
    }

    static void confirmCall(TextView phone) {
        phone.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the clicks posted, so the permission request or the
        // call intent is in place before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
