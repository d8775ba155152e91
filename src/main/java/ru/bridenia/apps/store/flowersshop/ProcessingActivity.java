/*
 * Collects the order details for the shop's current order (contacts, recipient, delivery address
 * or pickup point, date, time interval, card text, comment, photo report), checks them, writes
 * them into the order and then shows a confirmation bottom sheet that leads to the payment method
 * screen. Choosing a pickup point loads that point's schedule through FSAPI. The schedule,
 * together with the picked date, feeds the calendar's date filter and the time interval spinner.
 * The chosen date, pickup point position and interval text are kept in a ProcessingActivityState
 * held in the inherited _savedState, and SetupView reads them back when the screen is rebuilt.
 */
package ru.bridenia.apps.store.flowersshop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.androidquery.AQuery;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import ru.bridenia.apps.store.flowersshop.adapters.FSDeliveryRegionSpinnerAdapter;
import ru.bridenia.apps.store.flowersshop.adapters.FSPickupPointSpinnerAdapter;
import ru.bridenia.apps.store.flowersshop.adapters.FSTimeIntervalSpinnerAdapter;
import ru.bridenia.apps.store.flowersshop.api.FSAPI;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;
import ru.bridenia.apps.store.flowersshop.dialogs.CalendarPickerDialogFragment;
import ru.bridenia.apps.store.flowersshop.dialogs.ConfirmDialog;
import ru.bridenia.apps.store.flowersshop.dialogs.ConfirmDialogDelegate;
import ru.bridenia.apps.store.flowersshop.fragments.PhotoReportHelper;
import ru.bridenia.apps.store.flowersshop.persistence.ProcessingActivityState;
import ru.bridenia.apps.store.flowersshop.schedule.FSPickupPointScheduleManager;
import ru.bridenia.apps.store.flowersshop.schedule.FSTimeIntervalsBuilder;
import ru.bridenia.apps.store.flowersshop.utils.CalendarUtils;
import ru.bridenia.apps.store.flowersshop.utils.ContactsPickerService;
import ru.bridenia.apps.store.flowersshop.utils.Prefs;

/**
 * Acts as its own calendar date filter, as the listener for date picks and invalid picks, and as
 * the receiver of the contact picker's result.
 */
public class ProcessingActivity
  extends FlowersAppActivity
  implements CalendarPickerView.DateSelectableFilter, CalendarPickerDialogFragment.DateSelectListener, ContactsPickerService.ContactsPickerServiceResultListener
{
  /**
   * Taken from the order's delivery method in onCreate. It decides which sections SetupView shows,
   * which fields checkForm requires and which phone and address the confirmation shows.
   */
  private Boolean selfdelivery = true;
  private ContactsPickerService contactsPickerService;
  /**
   * Stays null until a date is picked or restored. While it is null, no interval list is built,
   * and checkForm rejects the form when pickup points exist.
   */
  private Date scheduleDate;
  /**
   * Stays null until the first schedule response arrives, so isDateSelectable rejects every date
   * until then. A later response replaces it.
   */
  private FSPickupPointScheduleManager scheduleManager;
  private TimeZone shopTimeZone;
  
  /**
   * Creates an empty state with all three values null on first use. Callers can then call its
   * getters without checking the state object itself for null.
   */
  private ProcessingActivityState getSavedState()
  {
    if (this._savedState == null) {
      this._savedState = new ProcessingActivityState(null, null, null);
    }
    return (ProcessingActivityState)this._savedState;
  }
  
  /**
   * selfdelivery, shopTimeZone and scheduleDate are set before SetupView, because SetupView and
   * the schedule callbacks it starts read them.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_processing);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.order_info_text);
    }
    ShopManager shop = ((FlowersShop)getApplication()).getCurrentShop();
    this.selfdelivery = shop.getCurrentOrder().deliveryMethod.getKindOfSelfdelivery();
    this.shopTimeZone = shop.getTimeZone();
    this.scheduleDate = getSavedState().getScheduleDate();
    this.contactsPickerService = new ContactsPickerService(this);
    SetupView();
  }
  
  /**
   * Builds the visible form from the current shop and order, wires the listeners, restores the
   * pickup point selection and pre-fills the customer's contacts.
   */
  private void SetupView() {
    ShopManager shop = ((FlowersShop) getApplication()).getCurrentShop();
    final CheckBox anonymousSwitch = findViewById(R.id.processingAnonSwitch);
    // The hint starts hidden whatever the checkbox state is. It appears only after the checkbox is
    // clicked into the checked state.
    findViewById(R.id.processingAnonimousPhoneHint).setVisibility(View.GONE);
    // A checked box hides the customer's name field and its subheader and shows the anonymous
    // phone hint. Unchecking reverses both.
    anonymousSwitch.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        int nameVisibility;
        if (anonymousSwitch.isChecked()) {
          nameVisibility = View.GONE;
        }
        else {
          nameVisibility = View.VISIBLE;
        }
        int hintVisibility;
        if (anonymousSwitch.isChecked()) {
          hintVisibility = View.VISIBLE;
        }
        else {
          hintVisibility = View.GONE;
        }
        ProcessingActivity.this.findViewById(R.id.processingNameField).setVisibility(nameVisibility);
        ProcessingActivity.this.findViewById(R.id.processingInfoNameSubHeader).setVisibility(nameVisibility);
        ProcessingActivity.this.findViewById(R.id.processingAnonimousPhoneHint).setVisibility(hintVisibility);
      }
    });
    LinearLayout addressLayout = findViewById(R.id.processingAddressLayout);
    LinearLayout pickupLayout = findViewById(R.id.processingPickupLayout);
    LinearLayout anonymousLayout = findViewById(R.id.processingAnonymousLayout);
    LinearLayout dateLayout = findViewById(R.id.processingDateLayout);
    TextView anonymousPhoneHint = findViewById(R.id.processingAnonimousPhoneHint);
    TextView timeSubheader = findViewById(R.id.processingTimeSubheader);
    // This collapses the count to 1 or 0. The date and time views below are shown
    // only with at least one pickup point, and are otherwise GONE.
    int hasPickupPoints = shop.getPickupPoints().size();
    if (hasPickupPoints > 0) {
      hasPickupPoints = 1;
    }
    else {
      hasPickupPoints = 0;
    }
    int visibility;
    if (hasPickupPoints != 0) {
      visibility = View.VISIBLE;
    }
    else {
      visibility = View.GONE;
    }
    dateLayout.setVisibility(visibility);
    if (hasPickupPoints != 0) {
      visibility = View.VISIBLE;
    }
    else {
      visibility = View.GONE;
    }
    findViewById(R.id.processingTimeHeader).setVisibility(visibility);
    if (hasPickupPoints != 0) {
      visibility = View.VISIBLE;
    }
    else {
      visibility = View.GONE;
    }
    findViewById(R.id.processingTimeSubheader).setVisibility(visibility);
    // Self-delivery hides the address and anonymous sections and shows the pickup list only when
    // points exist. Delivery shows the address and anonymous sections and always hides the pickup
    // list.
    if (this.selfdelivery)
    {
      addressLayout.setVisibility(View.GONE);
      anonymousLayout.setVisibility(View.GONE);
      anonymousPhoneHint.setVisibility(View.GONE);
      if (hasPickupPoints != 0) {
        visibility = View.VISIBLE;
      }
      else {
        visibility = View.GONE;
      }
      pickupLayout.setVisibility(visibility);
      timeSubheader.setText("Самовывоз");
    }
    else
    {
      addressLayout.setVisibility(View.VISIBLE);
      anonymousLayout.setVisibility(View.VISIBLE);
      anonymousPhoneHint.setVisibility(View.GONE);
      pickupLayout.setVisibility(View.GONE);
      timeSubheader.setText("Доставка");
    }
    findViewById(R.id.processingDateField).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) { ProcessingActivity.this.SelectDate(); }
    });
    ((Spinner) findViewById(R.id.deliveryRegionSpinner)).setAdapter(
      new FSDeliveryRegionSpinnerAdapter(this, shop.getDeliveryRegions(), shop.currentOrder.getOriginalPrice()));
    final Spinner pickupPointSpinner = findViewById(R.id.pickupPointSpinner);
    pickupPointSpinner.setAdapter(new FSPickupPointSpinnerAdapter(this, shop.getPickupPoints()));
    // The adapter's row id for the selected item is passed on as the pickup point id, so each new
    // selection starts a fresh schedule request.
    pickupPointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { ProcessingActivity.this.loadPickupPointSchedule((int) id); }
      
      // Falls back to the first pickup point when the selection is cleared.
      public void onNothingSelected(AdapterView<?> parent) { pickupPointSpinner.setSelection(0); }
    });
    Integer pickupPointPosition;
    if (getSavedState().getPickupPointPosition() != null) {
      pickupPointPosition = getSavedState().getPickupPointPosition();
    }
    else {
      pickupPointPosition = 0;
    }
    // Restores the saved position, or the first point on a fresh start. Restoring the selection
    // can in turn fire onItemSelected and load that point's schedule.
    pickupPointSpinner.setSelection(pickupPointPosition);
    // Delivery also needs a schedule, so the first pickup point's schedule is loaded. Date
    // availability and intervals for delivery therefore come from that point.
    if (!this.selfdelivery) {
      ArrayList<FSPickupPoint> pickupPoints = shop.getPickupPoints();
      if ((pickupPoints != null) && (pickupPoints.size() > 0)) {
        loadPickupPointSchedule(pickupPoints.get(0).getPointId());
      }
    }
    Button finishButton = findViewById(R.id.processingFinishProcessing);
    // The order matters. fillOrder runs only after checkForm passes, and it writes the current
    // order that askForConfirmation then reads.
    finishButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (ProcessingActivity.this.checkForm())
        {
          ProcessingActivity.this.fillOrder();
          ProcessingActivity.this.askForConfirmation();
        }
      }
    });
    finishButton.bringToFront();
    // The card text section is shown only when at least one order item is a card.
    Iterator<FSOrderItem> itemIterator = shop.currentOrder.getItems().iterator();
    boolean hasCard = false;
    while (itemIterator.hasNext())
    {
      FSOrderItem orderItem = itemIterator.next();
      if (orderItem.getItemType() == FSOrderItem.ItemType.CARD) {
        hasCard = true;
      }
    }
    View cardTextLayout = findViewById(R.id.processingCardTextLayout);
    int cardVisibility;
    if (hasCard) {
      cardVisibility = View.VISIBLE;
    }
    else {
      cardVisibility = View.GONE;
    }
    cardTextLayout.setVisibility(cardVisibility);
    ImageButton pickPhoneButton = findViewById(R.id.processingPickPhoneButton);
    pickPhoneButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) { ProcessingActivity.this.contactsPickerService.tryPickContact(); }
    });
    // Runs after the listeners are wired. It overwrites the name and phone fields with the values
    // last saved in Prefs.
    preFillStoredData();
    new PhotoReportHelper(this, shop).help();
  }
  
  private void preFillStoredData()
  {
    AQuery query = new AQuery(this);
    Prefs prefs = new Prefs(this);
    String customerName = prefs.getCustomerName();
    query.id(R.id.processingNameField).text(customerName);
    String customerPhone = prefs.getCustomerPhone();
    query.id(R.id.processingPhoneField).text(customerPhone);
  }
  
  /**
   * Remembers the customer's name and phone, so that preFillStoredData can fill them next time.
   */
  private void saveStoredData(String customerName, String customerPhone)
  {
    Prefs prefs = new Prefs(this);
    prefs.setCustomerName(customerName);
    prefs.setCustomerPhone(customerPhone);
  }
  
  /**
   * Shows a modal progress dialog that cannot be cancelled, then requests the point's schedule.
   * The anonymous FSAPI subclass receives the result, closes the dialog, stores the manager and
   * rebuilds the interval list.
   */
  private void loadPickupPointSchedule(Integer pointId)
  {
    final ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.please_wait));
    progressDialog.setCancelable(false);
    progressDialog.show();
    new FSAPI(this) {
      public void pickupPointScheduleResult(FSPickupPointScheduleManager manager) {
        progressDialog.dismiss();
        ProcessingActivity.this.scheduleManager = manager;
        ProcessingActivity.this.updateIntervalsSpinner();
      }
    }.getPickupPointSchedule(pointId);
  }
  
  /**
   * Both the schedule and a date are needed to build intervals. Without either one, the spinner
   * keeps its previous adapter.
   */
  private void updateIntervalsSpinner()
  {
    if ((this.scheduleManager == null) || (this.scheduleDate == null)) {
      return;
    }
    ((FlowersShop) getApplication()).getCurrentShop();
    ArrayList<String> intervals = getIntervals(this.scheduleDate);
    Spinner intervalSpinner = findViewById(R.id.deliveryIntervalSpinner);
    intervalSpinner.setAdapter(new FSTimeIntervalSpinnerAdapter(this, intervals));
    if (getSavedState().getSelectedTimeInterval() != null)
    {
      // Reselects the saved interval only if its exact text is in the new list. For example, a
      // saved "10:00-12:00" missing from the list gives -1, and the adapter's default row stays
      // selected.
      int index = intervals.indexOf(getSavedState().getSelectedTimeInterval());
      if (index > -1) {
        intervalSpinner.setSelection(index);
      }
    }
  }
  
  /**
   * Updates both the date field text and the interval list, since the intervals depend on the day.
   */
  public void setScheduleDate(Date date)
  {
    this.scheduleDate = date;
    updateDateField();
    updateIntervalsSpinner();
  }
  
  private void SelectDate()
  {
    ShopManager shop = ((FlowersShop) getApplication()).getCurrentShop();
    // Opens the calendar with the server's current date, the shop zone, the date picked so far and
    // the city name. The result comes back through onDateSelected or onInvalidDateSelect.
    CalendarPickerDialogFragment.newInstance(shop.getServerDate(), shop.getTimeZone(), this.scheduleDate, shop.currentShop.getCityName())
      .show(getSupportFragmentManager(), "DIALOG_PICKER");
  }
  
  private void updateDateField()
  {
    if (this.scheduleDate == null) {
      return;
    }
    // Shows a two-digit day and month and a four-digit year, in the device's time zone.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    ((EditText) findViewById(R.id.processingDateField)).setText(dateFormat.format(this.scheduleDate));
  }
  
  /**
   * Reads every form field into the current order, if there is one. The shop state and the
   * customer's contacts are saved in either case.
   */
  private void fillOrder()
  {
    AQuery query = new AQuery(this);
    ShopManager shop = ((FlowersShop) getApplication()).getCurrentShop();
    Boolean anonymous = ((CheckBox) findViewById(R.id.processingAnonSwitch)).isChecked();
    String customerName = query.id(R.id.processingNameField).getText().toString();
    String customerPhone = query.id(R.id.processingPhoneField).getText().toString();
    String recipientName = query.id(R.id.processingRecipientNameField).getText().toString();
    String recipientPhone = query.id(R.id.processingRecipientPhoneField).getText().toString();
    String cardText = query.id(R.id.processingCardTextField).getText().toString();
    Spinner regionSpinner = findViewById(R.id.deliveryRegionSpinner);
    Spinner pickupPointSpinner = findViewById(R.id.pickupPointSpinner);
    String address = query.id(R.id.processingAddressField).getText().toString();
    FSDeliveryRegion deliveryRegion = (FSDeliveryRegion)regionSpinner.getSelectedItem();
    FSPickupPoint pickupPoint = (FSPickupPoint)pickupPointSpinner.getSelectedItem();
    Spinner intervalSpinner = findViewById(R.id.deliveryIntervalSpinner);
    String deliveryDate = query.id(R.id.processingDateField).getText().toString();
    Boolean needPhotoReport = ((CheckBox) findViewById(R.id.processingPhotoReportCheckbox)).isChecked();
    String comment = query.id(R.id.processingOrderComment).getText().toString();
    String timeInterval;
    // When a pickup point is selected, points exist, so checkForm has already required an interval
    // at position 1 or later. The selected interval item is therefore present here.
    if (pickupPoint != null) {
      timeInterval = intervalSpinner.getSelectedItem().toString();
    } else {
      timeInterval = "NO PICKUP POINTS!!!";
    }
    
    if (shop.currentOrder != null)
    {
      shop.currentOrder.customerName = customerName;
      shop.currentOrder.customerPhone = customerPhone;
      shop.currentOrder.recipientName = recipientName;
      shop.currentOrder.recipientPhone = recipientPhone;
      shop.currentOrder.deliveryRegion = deliveryRegion;
      shop.currentOrder.pickupPoint = pickupPoint;
      shop.currentOrder.deliveryAddress = address;
      shop.currentOrder.anonimousDelivery = anonymous;
      shop.currentOrder.deliveryDate = deliveryDate;
      shop.currentOrder.deliveryTimeInterval = timeInterval;
      shop.currentOrder.cardText = cardText;
      shop.currentOrder.comment = comment;
      shop.currentOrder.needPhotoReport = needPhotoReport;
    }
    shop.saveState();
    saveStoredData(customerName, customerPhone);
  }
  
  private void askForConfirmation() {
    ShopManager shop = ((FlowersShop) getApplication()).getCurrentShop();
    String customerPhone = "", customerAddress = "";
    // Self-delivery confirms the customer's phone and the pickup point's name (the shop's address
    // when it has no pickup points). Delivery confirms the recipient's phone and address.
    if (this.selfdelivery) {
      customerPhone = shop.currentOrder.customerPhone;
      customerAddress = shop.currentOrder.pickupPoint != null ? shop.currentOrder.pickupPoint.getName() : shop.getMainOfficeAddress();
    } else {
      customerPhone = shop.currentOrder.recipientPhone;
      customerAddress = shop.currentOrder.deliveryAddress;
    }
    // The confirmation shows the day and the full month name, formatted like the date field in the
    // device zone and the default locale. Without pickup points no date is asked, so none is shown.
    final SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM");
    formatter.setTimeZone(TimeZone.getDefault());
    final String formattedDate = this.scheduleDate != null ? formatter.format(this.scheduleDate) : "";
    // Final copies of the values are needed because the anonymous delegate below captures them.
    final String finalPhone = customerPhone;
    final String finalAddress = customerAddress;
    final ShopManager finalShop = shop;

    // The dialog pulls its values from the delegate. The customer name it shows is the recipient's
    // name in both modes, and the time is the interval string that fillOrder stored.
    final ConfirmDialog confirmDialog =
            ConfirmDialog.Companion.init(new ConfirmDialogDelegate() {
              @Override
              public Context getContext() {
                return ProcessingActivity.this;
              }

              @Override
              public String getCity() {
                return finalShop.currentShop.getCityName();
              }

              @Override
              public String getPhone() {
                return finalPhone;
              }

              @Override
              public String getCustomerName() {
                return finalShop.currentOrder.recipientName;
              }

              @Override
              public String getAddress() {
                return finalAddress;
              }

              @Override
              public String getTime() {
                return finalShop.currentOrder.deliveryTimeInterval;
              }

              @Override
              public String getDate() {
                return formattedDate;
              }

              @Override
              public boolean getIsDelivery() {
                return !ProcessingActivity.this.selfdelivery;
              }

              @Override
              public void onConfirm() {
                Intent intent = new Intent(ProcessingActivity.this, PaymentMethodChooseActivity.class);
                ProcessingActivity.this.startActivityForResult(intent, 0);
              }
            });

    // Expands the bottom sheet once it is shown, so the whole confirmation is visible without
    // dragging.
    confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(confirmDialog.findViewById(R.id.design_bottom_sheet));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    });
    confirmDialog.show();
  }
  
  /**
   * Checks run in a fixed order and stop at the first failure, which is shown in an alert. The
   * customer's phone always needs at least 9 characters. For delivery, the recipient's phone needs
   * 9, the recipient's name 2 and the address 6. When pickup points exist, a date is required and
   * the interval position must be 1 or more, so row 0 counts as no choice.
   */
  private Boolean checkForm()
  {
    int hasPickupPoints = ((FlowersShop) getApplication()).getCurrentShop().getPickupPoints().size();
    if (hasPickupPoints > 0) {
      hasPickupPoints = 1;
    }
    else {
      hasPickupPoints = 0;
    }
    // The word for self-pickup or delivery is put into the missing-interval message.
    String kindOfDelivery;
    if (this.selfdelivery) {
      kindOfDelivery = "самовывоза";
    } else {
      kindOfDelivery = "доставки";
    }
    AQuery query = new AQuery(this);
    if (query.id(R.id.processingPhoneField).getText().toString().length() < 9)
    {
      showAlertDialog("Вы не ввели номер своего телефона");
      return false;
    }
    if ((!this.selfdelivery) && (query.id(R.id.processingRecipientPhoneField).getText().toString().length() < 9))
    {
      showAlertDialog("Вы не ввели номер телефона получателя. Это необходимо чтобы мы могли корректно доставить заказ.");
      return false;
    }
    if ((!this.selfdelivery) && (query.id(R.id.processingRecipientNameField).getText().toString().length() < 2))
    {
      showAlertDialog("Вы не ввели имя получателя. Это необходимо чтобы мы могли корректно доставить заказ.");
      return false;
    }
    if ((!this.selfdelivery) && (query.id(R.id.processingAddressField).getText().toString().length() < 6))
    {
      showAlertDialog("Вы не ввели адрес доставки");
      return false;
    }
    if ((hasPickupPoints != 0) && (this.scheduleDate == null))
    {
      showAlertDialog("Вы не указали дату доставки. Нажмите «Выбор даты» и выберите доступную дату.");
      return false;
    }
    Spinner intervalSpinner = findViewById(R.id.deliveryIntervalSpinner);
    if ((hasPickupPoints != 0) && (intervalSpinner.getSelectedItemPosition() < 1))
    {
      showAlertDialog("Вы не указали время " + kindOfDelivery + ". Выберите интервал " + kindOfDelivery + " из списка справа от даты.");
      return false;
    }
    return true;
  }
  
  /**
   * Shows a plain alert whose only button closes it.
   */
  private void showAlertDialog(String message)
  {
    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton("Ok", null).create().show();
  }
  
  /**
   * Stores the date, the pickup position and the interval text in _savedState before calling
   * super. When no interval is selected, the interval is an empty string, which
   * updateIntervalsSpinner will not find in any list.
   */
  protected void onSaveInstanceState(Bundle outState)
  {
    Integer pickupPointPosition = ((Spinner) findViewById(R.id.pickupPointSpinner)).getSelectedItemPosition();
    Object selectedInterval = ((Spinner) findViewById(R.id.deliveryIntervalSpinner)).getSelectedItem();
    if (selectedInterval != null) {
      selectedInterval = selectedInterval.toString();
    } else {
      selectedInterval = "";
    }
    this._savedState = new ProcessingActivityState(this.scheduleDate, pickupPointPosition, (String)selectedInterval);
    super.onSaveInstanceState(outState);
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The action bar's up arrow behaves like back.
    if (item.getItemId() == android.R.id.home)
    {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // The same result is passed on so that whoever started this screen also sees success.
    if ((requestCode == 0) && (resultCode == RESULT_OK)) {
      setResult(RESULT_OK);
      finish();
    }
    // Every result is also handed to the contacts picker service. A picked contact reaches this
    // screen through contactPickerResult.
    this.contactsPickerService.handleResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Rejects every date until a schedule has loaded. The date is then moved from the device zone to
   * the shop zone, and any day before the start of the server's current day in the shop zone is
   * rejected. Any remaining day is selectable only if at least one interval can be built for it.
   */
  public boolean isDateSelectable(Date date)
  {
    FSPickupPointScheduleManager manager = this.scheduleManager;
    boolean selectable = false;
    if (manager == null) {
      return false;
    }
    ShopManager shop = ((FlowersShop) getApplication()).getCurrentShop();
    if (CalendarUtils.clearedDate(date, TimeZone.getDefault(), this.shopTimeZone)
      .before(CalendarUtils.startOfDay(shop.getServerDate(), this.shopTimeZone))) {
      return false;
    }
    
    if (getIntervals(date).size() > 0) {
      selectable = true;
    }
    return selectable;
  }
  
  /**
   * For a date that is today on server time, intervals are built from the server's current moment
   * in the shop zone. Any other date is passed as picked, with the device zone.
   */
  private ArrayList<String> getIntervals(Date date)
  {
    ShopManager shop = ((FlowersShop) getApplication()).getCurrentShop();
    Boolean todayOnServerTime = CalendarUtils.isTodayOnServerTime(date, TimeZone.getDefault(), shop.getServerDate(), this.shopTimeZone);
    return FSTimeIntervalsBuilder.buildIntervals(this.scheduleManager, todayOnServerTime ? this.shopTimeZone : TimeZone.getDefault(), todayOnServerTime ? shop.getServerDate() : date);
  }
  
  public void onInvalidDateSelect(Date date)
  {
    // The schedule's reason for this date is read in the shop zone. A null or empty reason is
    // replaced with a generic message, shown as a long toast.
    String reason = this.scheduleManager.getReasonForDate(date, this.shopTimeZone);
    if ((reason == null) || (reason.isEmpty())) {
      reason = "Данная дата недоступна для выбора";
    }
    Toast.makeText(this, reason, Toast.LENGTH_LONG).show();
  }
  
  public void onDateSelected(Date date)
  {
    setScheduleDate(date);
  }
  
  /**
   * The picked phone always replaces the recipient's phone. The picked name is used only when the
   * recipient name field is still empty, so a typed name is kept.
   */
  public void contactPickerResult(String phone, String fullName)
  {
    new AQuery(this).id(R.id.processingRecipientPhoneField).text(phone);
    EditText recipientNameField = findViewById(R.id.processingRecipientNameField);
    if (recipientNameField.getText().toString().equals("")) {
      recipientNameField.setText(fullName);
    }
  }
  
  /**
   * Runs once when the class loads and turns on the compat library's vector drawables from
   * resources before any of this screen's views are inflated.
   */
  static
  {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }
}
