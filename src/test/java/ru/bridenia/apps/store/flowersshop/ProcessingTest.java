/*
 * Robolectric tests drive the order form activity against the stub server and check its alerts,
 * toasts, dialogs and started activities. Each test first calls form or open: these create an
 * order with one bouquet, set its delivery method, save the manager state and build a new
 * ProcessingActivity into the field a. Every other helper reads the field a, so a test must call
 * form or open before using them, because a starts as null. text sets or reads a field, visibility
 * joins visibility codes, alert returns the latest alert message, and picker and cells find the
 * date dialog and its calendar cells.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.dialogs.ConfirmDialog;

public class ProcessingTest extends ShopTestBase {
    /**
     * The form under test. Each call to open replaces it, so views read after reopening belong to
     * the newer screen.
     */
    ProcessingActivity a;

    @Test
    public void orderFormFilledAndConfirmedOpensPayment() throws Exception {
        // Index 0 is the first delivery method the shop lists; on this form it shows the address
        // field and the region spinner.
        ShopManager shop = form(moscow(), 0);
        text(R.id.processingNameField, "Анна");
        text(R.id.processingPhoneField, "+79991234567");
        text(R.id.processingRecipientNameField, "Ольга");
        text(R.id.processingRecipientPhoneField, "+79997654321");
        text(R.id.processingAddressField, "ул. Ленина, 5");
        ((Spinner) a.findViewById(R.id.deliveryRegionSpinner)).setSelection(1);

        a.findViewById(R.id.processingDateField).performClick();
        // The calendar fills its grid only after the dialog is up, so the wait needs both the
        // fragment and at least one cell.
        waitUntil(() -> picker() != null && !cells(picker().getDialog().getWindow().getDecorView()).isEmpty());
        // Today is taken in the shop's zone from the server date, so the expected dot follows
        // Moscow and not the device.
        Calendar today = new GregorianCalendar(shop.getTimeZone());
        today.setTime(shop.getServerDate());
        String dots = "";
        CalendarCellView pick = null;
        for (CalendarCellView cell : cells(picker().getDialog().getWindow().getDecorView())) {
            // Only cells of the month on display count, so dots ends up holding one marked day
            // number or nothing. The first selectable cell is kept for the click below.
            if (cell.findViewById(R.id.today_dot).getVisibility() == View.VISIBLE && cell.isCurrentMonth()) dots += cell.getDayOfMonthTextView().getText();
            if (pick == null && cell.isSelectable()) pick = cell;
        }
        // The picker starts on the 1st of this device month, so a Moscow day still in the month before has no cell.
        Calendar here = new GregorianCalendar();
        here.setTime(shop.getServerDate());
        // shown is false only when the device is on the 1st while Moscow is still in the month
        // before, for example device on 1 June and Moscow on 31 May. In that case the dot string
        // must be empty.
        boolean shown = today.get(Calendar.MONTH) == here.get(Calendar.MONTH) || here.get(Calendar.DAY_OF_MONTH) != 1;
        assertEquals(shown ? String.valueOf(today.get(Calendar.DAY_OF_MONTH)) : "", dots);
        pick.performClick();
        waitUntil(() -> picker() == null);
        // After a pick the field reads dd.MM.yyyy; parsing it gives the date the confirmation has
        // to print.
        Date date = new SimpleDateFormat("dd.MM.yyyy").parse(text(R.id.processingDateField, null));
        Spinner intervals = a.findViewById(R.id.deliveryIntervalSpinner);
        intervals.setSelection(1);
        // Labels look like "07:00 - 08:00", so splitting on " - " gives ["07:00", "08:00"] for the
        // "с … до …" part.
        String[] time = intervals.getItemAtPosition(1).toString().split(" - ");

        a.findViewById(R.id.processingFinishProcessing).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        SimpleDateFormat month = new SimpleDateFormat("dd MMMM");
        // City, address and description of the confirm dialog, joined with spaces, must read as
        // one sentence. The date in it uses the day and the month name.
        assertEquals("Москва ул. Ленина, 5 Получатель Ольга, телефон +79997654321. Доставим " + month.format(date) + " с " + time[0] + " до " + time[1] + ".",
                ((TextView) confirm.findViewById(R.id.tvCityName)).getText() + " " + ((TextView) confirm.findViewById(R.id.tvAddress)).getText()
                        + " " + ((TextView) confirm.findViewById(R.id.tvDescription)).getText());
        // Position 1 of the region spinner must have reached the current order as region id 2.
        assertEquals(2, (int) shop.currentOrder.deliveryRegion.getRegionId());
        View confirmButton = confirm.findViewById(R.id.confirmButton);
        // The confirm button starts disabled and turns on later, so the test waits for it instead
        // of clicking at once.
        assertFalse(confirmButton.isEnabled());
        waitUntil(confirmButton::isEnabled);
        confirmButton.performClick();
        // Confirming starts the payment method choice for a result.
        assertEquals(PaymentMethodChooseActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The next order form starts with the stored name and phone.
        a = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
        assertEquals("Анна +79991234567", text(R.id.processingNameField, null) + " " + text(R.id.processingPhoneField, null));
    }

    @Test
    public void pickupPointsLoadTheirSchedules() {
        // Method 1 hides the address block and offers two pickup points.
        ShopManager shop = form(moscow(), 1);
        assertEquals(View.GONE, a.findViewById(R.id.processingAddressLayout).getVisibility());
        Spinner points = a.findViewById(R.id.pickupPointSpinner);
        assertEquals(2, points.getCount());
        // Dates are taken in next year so that every checked day lies ahead of the server date.
        int year = new GregorianCalendar().get(Calendar.YEAR) + 1;
        Calendar moscow = new GregorianCalendar(shop.getTimeZone());
        moscow.clear();
        moscow.set(year, Calendar.JANUARY, 1);
        // The later of the two midnights is 1 January both here and in Moscow.
        Date newYear = new Date(Math.max(moscow.getTimeInMillis(), new GregorianCalendar(year, Calendar.JANUARY, 1).getTimeInMillis()));
        // Steps forward from 1 June one day at a time to the first Sunday.
        Calendar sunday = new GregorianCalendar(year, Calendar.JUNE, 1);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) sunday.add(Calendar.DATE, 1);
        // Point 1: 1 January is an exception day without slots, 8 March opens at 07:00, Sunday works.
        assertFalse(a.isDateSelectable(newYear));
        a.onInvalidDateSelect(newYear);
        assertEquals("1 января магазин не работает", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isDateSelectable(sunday.getTime()));
        a.onDateSelected(new GregorianCalendar(year, Calendar.MARCH, 8).getTime());
        Spinner intervals = a.findViewById(R.id.deliveryIntervalSpinner);
        // Of the 16 entries, position 1 begins at the 07:00 opening of 8 March.
        assertEquals(16, intervals.getCount());
        assertEquals("07:00 - 08:00", intervals.getItemAtPosition(1));
        // The phone is filled so that the check gets past it and stops at the missing pickup time.
        text(R.id.processingPhoneField, "+79991234567");
        a.findViewById(R.id.processingFinishProcessing).performClick();
        assertEquals("Вы не указали время самовывоза. Выберите интервал самовывоза из списка справа от даты.", alert());

        // Point 2: Sunday opens and closes at 11:00.
        Dialog first = ShadowDialog.getLatestDialog();
        // Picking point 2 reloads the schedule behind a fresh progress dialog. The wait ends once
        // a dialog other than the earlier one is the latest and has closed.
        points.setSelection(1);
        waitUntil(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isDateSelectable(sunday.getTime()));
        a.onInvalidDateSelect(sunday.getTime());
        // A day closed by the regular schedule gets the generic toast, unlike the named exception
        // day.
        assertEquals("Данная дата недоступна для выбора", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formChecksAlertTheFirstMissingField() {
        form(moscow(), 0);
        // Each pair holds part of the expected alert and the value that answers it. The alerts
        // come in order: own phone, recipient phone, recipient name, address, date. The date step
        // has no field, so its value is null.
        String[][] steps = {{"своего телефона", "+79991234567"}, {"телефона получателя", "+79997654321"},
                {"имя получателя", "Ольга"}, {"адрес доставки", "ул. Ленина, 5"}, {"дату доставки", null}};
        int[] fields = {R.id.processingPhoneField, R.id.processingRecipientPhoneField, R.id.processingRecipientNameField, R.id.processingAddressField};
        for (int i = 0; i < steps.length; i++) {
            a.findViewById(R.id.processingFinishProcessing).performClick();
            assertTrue(alert().contains(steps[i][0]));
            // Filling the field clears this alert so that the next click reaches the next missing
            // item. At i = 4, i equals fields.length, so nothing is set.
            if (i < fields.length) text(fields[i], steps[i][1]);
        }
        // Calling the date callback directly with 8 March of next year leaves only the interval
        // missing.
        a.onDateSelected(new GregorianCalendar(new GregorianCalendar().get(Calendar.YEAR) + 1, Calendar.MARCH, 8).getTime());
        a.findViewById(R.id.processingFinishProcessing).performClick();
        assertEquals("Вы не указали время доставки. Выберите интервал доставки из списка справа от даты.", alert());
    }

    @Test
    public void anonymousSwitchAndPhotoReportOption() {
        form(moscow(), 0);
        View anonymous = a.findViewById(R.id.processingAnonSwitch);
        anonymous.performClick();
        // Android codes VISIBLE as 0 and GONE as 8. So "880" means the name field and its
        // subheader are hidden and the anonymous phone hint is shown.
        assertEquals("880", visibility(R.id.processingNameField, R.id.processingInfoNameSubHeader, R.id.processingAnonimousPhoneHint));
        anonymous.performClick();
        assertEquals("008", visibility(R.id.processingNameField, R.id.processingInfoNameSubHeader, R.id.processingAnonimousPhoneHint));

        assertEquals("Прислать фото букета перед доставкой +150\u20BD", text(R.id.processingPhotoReportCheckbox, null));
        a.findViewById(R.id.processingPhotoReportHelpButton).performClick();
        // The help is a dialog fragment, so it can be found only after the looper has run the
        // transaction.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("PhotoReportHelpDialog") != null);
        Dialog help = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PhotoReportHelpDialog")).getDialog();
        assertTrue(((TextView) help.findViewById(android.R.id.message)).getText().toString().startsWith("Перед доставкой мы сфотографируем"));
    }

    @Test
    public void confirmationShowsThePickedDayOfTheDateField() {
        // Kept so that the finally block restores the zone for later tests in the same VM.
        TimeZone here = TimeZone.getDefault();
        // A device zone ahead of the shop's: its midnight is still the day before in Moscow.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Vladivostok"));
        try {
            form(moscow(), 1);
            // Midnight of 8 March in Vladivostok is 17:00 on 7 March in Moscow. The confirmation
            // must still name 8 March, the day the field shows.
            Date day = new GregorianCalendar(new GregorianCalendar().get(Calendar.YEAR) + 1, Calendar.MARCH, 8).getTime();
            a.onDateSelected(day);
            ((Spinner) a.findViewById(R.id.deliveryIntervalSpinner)).setSelection(1);
            text(R.id.processingPhoneField, "+79991234567");
            a.findViewById(R.id.processingFinishProcessing).performClick();
            String description = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription)).getText().toString();
            // The description is passed as the failure message so that a mismatch shows the full
            // text.
            assertTrue(description, description.contains(" " + new SimpleDateFormat("dd MMMM").format(day) + " "));
        } finally {
            TimeZone.setDefault(here);
        }
    }

    @Test
    public void shopWithoutPickupPointsConfirmsWithoutADate() {
        ShopManager shop = app().getCurrentShop();
        shop.setCurrentShop(shop(4, 23, "Сочи", "Цветули у моря"));
        // A non-null pickup point list means the shop's configuration has arrived.
        waitUntil(() -> shop.getPickupPoints() != null);
        open(shop, shop.getDeliveryMethods().get(0));
        text(R.id.processingPhoneField, "+79991234567");
        text(R.id.processingRecipientNameField, "Ольга");
        text(R.id.processingRecipientPhoneField, "+79997654321");
        text(R.id.processingAddressField, "Курортный пр., 50");
        a.findViewById(R.id.processingFinishProcessing).performClick();
        // For delivery, the confirmation shows the typed address unchanged.
        assertEquals("Курортный пр., 50", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAddress)).getText().toString());
        // Pickup without pickup points is at the shop's address.
        open(shop, new FSDeliveryMethod("Самовывоз", "", 9, "selfdelivery", true));
        text(R.id.processingPhoneField, "+79991234567");
        a.findViewById(R.id.processingFinishProcessing).performClick();
        // For pickup, the address reads as the city, a comma, then the shop's own address.
        assertEquals("Сочи, Курортный пр., 1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAddress)).getText().toString());
    }

    /** Creates the order as DetailActivity does, picks the delivery method, opens the form and waits for its schedule. */
    ShopManager form(ShopManager shop, int method) {
        open(shop, shop.getDeliveryMethods().get(method));
        // Loading the schedule shows a ProgressDialog. Once it is the latest dialog and no longer
        // showing, the schedule has been applied.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        return shop;
    }

    void open(ShopManager shop, FSDeliveryMethod method) {
        ArrayList<FSOrderItem> items = new ArrayList<>();
        items.add(new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Красные розы, 15 шт.", 101, "", "", 3500d, 4200d));
        shop.createNewOrder(items);
        shop.currentOrder.deliveryMethod = method;
        shop.saveState();
        a = Robolectric.buildActivity(ProcessingActivity.class).setup().get();
    }

    /**
     * With a null value it only reads; otherwise it returns the text after setting it.
     */
    String text(int id, String value) {
        TextView view = a.findViewById(id);
        if (value != null) view.setText(value);
        return view.getText().toString();
    }

    /**
     * Visibility codes are joined in argument order, for example VISIBLE, VISIBLE, GONE gives
     * "008".
     */
    String visibility(int... ids) {
        String s = "";
        for (int id : ids) s += a.findViewById(id).getVisibility();
        return s;
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns null while the picker is closed; the test waits for that after a day is clicked.
     */
    DialogFragment picker() {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DIALOG_PICKER");
    }

    /**
     * A depth-first walk that also searches inside cells, adding each CalendarCellView it meets.
     */
    static List<CalendarCellView> cells(View view) {
        List<CalendarCellView> found = new ArrayList<>();
        if (view instanceof CalendarCellView) found.add((CalendarCellView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found.addAll(cells(((ViewGroup) view).getChildAt(i)));
        return found;
    }
}
