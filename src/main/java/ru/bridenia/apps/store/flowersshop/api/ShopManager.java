/*
 * Keeps the state of the currently selected shop: its config from FSAPI (address, phone, time
 * zone, server time, pickup points, card-to-card details, photo report options), categories,
 * delivery data, and the current order and promo code. The constructor sets up an anonymous FSAPI
 * whose result callbacks write straight into this object's fields, and it reloads the last chosen
 * shop from SharedPreferences. setCurrentShop, loadShopInfo and restoreState all start loading
 * through updateAllInfo; shopConfigResult then marks the manager inited and saves everything with
 * saveState. An optional FSShopEventListener is told about shop changes and about loading start,
 * success and failure.
 */
package ru.bridenia.apps.store.flowersshop.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ru.bridenia.apps.store.flowersshop.FlowersShop;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;
import ru.bridenia.apps.store.flowersshop.api.partners.Shop;
import ru.bridenia.apps.store.flowersshop.utils.SubscriptionManager;

public class ShopManager {
    private static final String PREF_NAME = "FSShop-Prefs";
    private static final String PREF_SHOP_KEY = "Prefs-Shop";
    private static final String PREF_STATE_KEY = "Prefs-Shop-Key";
    private static final String PREF_ADV_PUSH_KEY = "Prefs-Push-Adv";
    /**
     * 48 hours in seconds (60*60*48 = 172800), compared against Unix seconds in
     * getIsInAdvPushInterval.
     */
    private static final Long PREF_ADV_PUSH_PERIOD = 60*60*48L;

    private FlowersShop context;

    /**
     * Set together in shopConfigResult or restoreState; getServerDate throws NullPointerException
     * if neither has run.
     */
    private Date _requestDate, _requestServerDate;

    @Expose(serialize = false)
    private FSShopEventListener mEventListener;

    private FSAPI api;

    private ArrayList<FSCategory> categories = new ArrayList<>();
    private ArrayList<FSDeliveryMethod> deliveryMethods;
    private ArrayList<FSDeliveryRegion> deliveryRegions;
    private ArrayList<FSPickupPoint> pickupPoints;

    private Boolean selfdeliveryEnabled;

    private String c2cRecipient;
    private String c2cPAN;

    private String mainOfficeAddress = "";
    private String primaryPhone = "";

    public FSOrder currentOrder;
    public FSPromoCode promoCode;

    public Shop currentShop;

    private TimeZone timeZone;
    /**
     * Set to true only after restoring saved state or after a config load succeeds; no method
     * shown sets it back to false.
     */
    private Boolean isInited = false;

    private Boolean photoReportActive = false;
    private Integer photoReportPrice = 0;

    public Boolean getPhotoReportActive() {
        return photoReportActive;
    }

    public Integer getPhotoReportPrice() {
        return photoReportPrice;
    }

    public FlowersShop getContext() {
        return context;
    }

    public ArrayList<FSCategory> getCategories() {
        return categories;
    }

    public String getC2cPAN() {
        return c2cPAN;
    }

    public String getC2cRecipient() {
        return c2cRecipient;
    }

    /**
     * Clears promo code, categories, address and phone from the previous shop, but delivery
     * methods, regions, pickup points and the current order keep their old values until new
     * results replace them. The config request runs before the shop is saved, so the listener gets
     * onShopStartLoading before onShopChange.
     */
    public void setCurrentShop(Shop shop) {
        currentShop = shop;
        promoCode = null;
        categories = new ArrayList<FSCategory>();
        mainOfficeAddress = "";
        primaryPhone = "";

        updateSubscriptions();
        updateAllInfo();
        saveCurrentShop();

        if (mEventListener != null) {
            mEventListener.onShopChange(shop);
        }
    }

    public void resetOrder() {
        currentOrder = null;
    }

    public void createNewOrder(ArrayList<FSOrderItem> items) {
        currentOrder = new FSOrder();
        currentOrder.setItems(items);
        // Marks whether this order started within 48 hours of the user last opening an advertising
        // push.
        currentOrder.afterPushAdv = getIsInAdvPushInterval();
    }

    public void loadShopInfo() {
        // With no shop selected nothing is requested.
        if (currentShop == null) return;
        updateAllInfo();
    }

    private void updateAllInfo() {
        if (mEventListener != null) {
            mEventListener.onShopStartLoading();
        }
        // The response arrives in shopConfigResult, defined in the constructor.
        api.getShopConfig();
    }

    public String getCurrentOrderPaymentId() {
        // Joins base URL, order id and a random 0–999 with "="; for example base URL "shop", order
        // 42 and random 0.5 give "shop=42=500". Both currentShop and currentOrder must be
        // non-null, and repeated calls for one order usually differ.
        return String.format("%s=%d=%d",currentShop.getBaseURL(),currentOrder.getOrderId(), (int)( Math.random() * 1000 ));
    }

    public ArrayList<FSDeliveryMethod> getDeliveryMethods() {
        return deliveryMethods;
    }

    public ArrayList<FSDeliveryRegion> getDeliveryRegions() {
        return deliveryRegions;
    }

    public ArrayList<FSPickupPoint> getPickupPoints() {
        return pickupPoints;
    }

    public Shop getCurrentShop() {
        return currentShop;
    }

    public String getMainOfficeAddress() {
        return mainOfficeAddress;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public Boolean getSelfdeliveryEnabled() {
        return selfdeliveryEnabled;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public FSOrder getCurrentOrder() {
        return currentOrder;
    }

    /**
     * Estimates server time as the server time at the last load plus device time elapsed since
     * then; for example, loaded at device 12:00:00 with server 15:00:00, at device 12:10:00 this
     * returns 15:10:00.
     */
    public Date getServerDate() {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - _requestDate.getTime();

        Date resultDate = new Date();
        resultDate.setTime(_requestServerDate.getTime() + diff);

        return resultDate;
    }

    public void setAdvPushOpenFlag() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Seconds, not milliseconds, to match PREF_ADV_PUSH_PERIOD.
        Long timestamp = System.currentTimeMillis()/1000;
        editor.putLong(PREF_ADV_PUSH_KEY, timestamp);
        editor.apply();
    }

    private Boolean getIsInAdvPushInterval() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default of 0 when no push was ever opened makes the difference far exceed 48 hours,
        // so the check gives false.
        Long lastPushed = sharedPreferences.getLong(PREF_ADV_PUSH_KEY, 0);
        Long timestamp = System.currentTimeMillis()/1000;

        // For example, a push opened 1000 seconds ago gives 1000 < 172800, which is true.
        return timestamp - lastPushed < PREF_ADV_PUSH_PERIOD;
    }

    private void saveCurrentShop() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // currentShop must be non-null here; loadCurrentShop reads this same key back.
        editor.putString(PREF_SHOP_KEY, currentShop.toJSON());
        editor.apply();
        editor.commit();
    }

    private Shop loadCurrentShop() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String shopJSON = sharedPreferences.getString(PREF_SHOP_KEY, "");
        // An empty string means no shop has been saved, so there is nothing to rebuild.
        if (!shopJSON.equals("")) {
            return Shop.Companion.fromJSON(shopJSON);
        }
        return null;
    }

    public void saveState() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The current order and promo code are saved with the shop data, so a restored session
        // picks up the order in progress.
        FSShopSettings settings = new FSShopSettings();
        settings.c2cPAN = c2cPAN;
        settings.c2cRecipient = c2cRecipient;
        settings.deliveryMethods = deliveryMethods;
        settings.deliveryRegions = deliveryRegions;
        settings.pickupPoints = pickupPoints;
        settings.currentOrder = currentOrder;
        settings.promoCode = promoCode;
        settings.selfdeliveryEnabled = selfdeliveryEnabled;
        settings.categories = categories;
        settings.mainOfficeAddress = mainOfficeAddress;
        settings.primaryPhone = primaryPhone;
        // timeZone is set only by a config load or a restore, so calling saveState before either
        // throws NullPointerException.
        settings.timeZone = timeZone.getID();
        settings.photoReportActive = photoReportActive;
        settings.photoReportPrice = photoReportPrice;
        settings._requestDate = _requestDate;
        settings._requestServerDate = _requestServerDate;

        Gson gson = new GsonBuilder().create();
        String val = gson.toJson(settings);
        editor.putString(PREF_STATE_KEY, val);
        editor.apply();
    }

    public void restoreState() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String val = sharedPreferences.getString(PREF_STATE_KEY, "");
        // With no saved state this returns early, leaving isInited unchanged and starting no load.
        if (val.equals("")) return;

        FSShopSettings settings = gson.fromJson(val, FSShopSettings.class);
        c2cPAN = settings.c2cPAN;
        c2cRecipient = settings.c2cRecipient;
        deliveryMethods = settings.deliveryMethods;
        deliveryRegions = settings.deliveryRegions;
        pickupPoints = settings.pickupPoints;
        currentOrder = settings.currentOrder;
        promoCode = settings.promoCode;
        selfdeliveryEnabled = settings.selfdeliveryEnabled;
        categories = settings.categories;
        primaryPhone = settings.primaryPhone;
        mainOfficeAddress = settings.mainOfficeAddress;
        photoReportActive = settings.photoReportActive;
        photoReportPrice = settings.photoReportPrice;
        _requestDate = settings._requestDate;
        _requestServerDate = settings._requestServerDate;
        // If the saved JSON has no time zone, the current value is kept.
        if (settings.timeZone != null) {
            timeZone = TimeZone.getTimeZone(settings.timeZone);
        }
        // Set before the refresh so callers can use the cached data while the new config loads.
        isInited = true;

        // Refreshes from the server when a shop was loaded in the constructor; otherwise only the
        // cached values stay.
        loadShopInfo();
    }

    public void updateSubscriptions() {
        // A new SubscriptionManager is built on every call and given this manager to read the
        // current shop from.
        SubscriptionManager subscriptionManager = new SubscriptionManager(this);
        subscriptionManager.manageTopics();
    }

    public void setEventListener(FSShopEventListener listener) {
        mEventListener = listener;
    }

    public Boolean getInited() {
        return isInited;
    }

    //region Constructor
    public ShopManager (FlowersShop context){
        super();

        this.context = context;

        // Each override writes its result into the enclosing manager; ShopManager.this is needed
        // where a parameter has the same name as a field.
        this.api = new FSAPI(context) {
            @Override
            public void deliveryMethodsResult(ArrayList<FSDeliveryMethod> methods) {
                deliveryMethods = methods;
            }

            @Override
            public void deliveryRegionsResult(ArrayList<FSDeliveryRegion> regions) {
                deliveryRegions = regions;
            }

            @Override
            public void categoriesResult(ArrayList<FSCategory> categories) {
                ShopManager.this.categories = categories;
            }

            @Override
            public void shopConfigResult(String address, String phone, String tzId, String serverDateTime, Boolean selfdeliveryEnabled, ArrayList<FSPickupPoint> points, String c2cPAN, String c2cRecipient, Boolean photoReportActive, Integer photoReportPrice) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a bad ID
                // shifts server time parsing instead of failing.
                timeZone = TimeZone.getTimeZone(tzId);

                ShopManager.this.selfdeliveryEnabled = selfdeliveryEnabled;
                mainOfficeAddress = address;
                primaryPhone = phone;

                pickupPoints = points;
                ShopManager.this.c2cPAN = c2cPAN;
                ShopManager.this.c2cRecipient = c2cRecipient;
                ShopManager.this.photoReportActive = photoReportActive;
                ShopManager.this.photoReportPrice = photoReportPrice;

                _requestDate = new Date();
                // The server's "yyyy-MM-dd HH:mm:ss" string has no zone, so it is read in the
                // shop's time zone that was set just above.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(timeZone);
                try {
                    _requestServerDate = sdf.parse(serverDateTime);
                } catch (Exception ex) {
                    // If parsing fails, server time is taken to equal device time, so
                    // getServerDate then simply returns the device clock.
                    _requestServerDate = new Date();
                }

                // The listener runs before isInited is set, so on a first load with no restored
                // state getInited() still returns false inside onShopLoadSuccess.
                if (mEventListener != null) {
                    mEventListener.onShopLoadSuccess();
                }

                isInited = true;
                // Saves the new config together with the current order and promo code.
                saveState();
            }

            @Override
            public void errorReceived(Integer error) {
                if (mEventListener != null) {
                    mEventListener.onShopLoadFail();
                }

                // After the listener has been told, FSAPI's own error handling still runs.
                super.errorReceived(error);
            }
        };

        // Only the shop is reloaded here; the rest of the cached state comes back only when
        // restoreState is called.
        currentShop = loadCurrentShop();
    }
    //endregion

    public interface FSShopEventListener {
        /**
         * Called at the end of setCurrentShop, after the new shop has been saved.
         */
        void onShopChange(Shop shop);
        /**
         * Called before each config request, including the refreshes started by restoreState and
         * loadShopInfo.
         */
        void onShopStartLoading();
        void onShopLoadSuccess();
        void onShopLoadFail();
    }
}
