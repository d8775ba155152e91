/*
 * Wraps the shop's JSON HTTP API. Each request method builds a JSONObject with a "request" name
 * and its parameters, POSTs it through AQuery to the current shop's handler URL, and in the
 * asynchronous callback parses the response's "data" member into entity objects handed to a result
 * hook. The result hooks do nothing and errorReceived only logs, so callers subclass FSAPI and
 * override the hooks they need. Failures reach errorReceived as a code whose last digit gives the
 * stage: 0 building the request, 1 no response object, 2 unparseable data, 3 or 4 a refusal
 * reported by the server. The leading digits name the request, though
 * getAvailablePaymentMethodsForDelivery and getItems share 200–202.
 */
package ru.bridenia.apps.store.flowersshop.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.bridenia.apps.store.flowersshop.FlowersShop;
import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDiscount;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethod;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPaymentMethodGPay;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPromoCode;
import ru.bridenia.apps.store.flowersshop.api.entity.FSReceiptItem;
import ru.bridenia.apps.store.flowersshop.messaging.FSNotificationManager;
import ru.bridenia.apps.store.flowersshop.schedule.FSDaySchedule;
import ru.bridenia.apps.store.flowersshop.schedule.FSExceptionDay;
import ru.bridenia.apps.store.flowersshop.schedule.FSPickupPointScheduleManager;

/**
 * Requests are fire-and-forget: nothing records calls in flight, so issuing the same request twice
 * produces two result callbacks, in whatever order the responses arrive.
 */
public class FSAPI {

    /**
     * Set only by the Activity constructor; the FlowersShop constructor leaves it null, so methods
     * that read resources through it (getAvailablePaymentMethodsForDelivery, getTotalPrice,
     * submitOrder) need an instance built from an Activity.
     */
    private Context context;
    /**
     * Source of the current shop for getBaseURL; both constructors set it.
     */
    private FlowersShop application;
    /**
     * Performs every POST in this class; built from the activity or from the application depending
     * on the constructor used.
     */
    private AQuery aq;

    /**
     * Discount ids compared against the server's discountId in getTotalPrice to pick the receipt's
     * discount name; any other id gets the generic name.
     */
    private static final int FS_DISCOUNT_PROMO_ID = 892;
    private static final int FS_DISCOUNT_PICKUP_ID = 653;

    /**
     * Protected so subclasses can be created from an Activity; only this form also supplies the
     * context needed for resource lookups.
     */
    protected FSAPI(Activity activity) {
        this.context = activity;
        this.application = (FlowersShop) activity.getApplication();
        this.aq = new AQuery(context);
    }

    /**
     * Package-private application-only form; with no context, only requests that read no resources
     * (getShopConfig, getItems, checkPromoCode, getPickupPointSchedule, getAddonsCategories) can
     * be used.
     */
    FSAPI(FlowersShop application) {
        this.application = application;
        this.aq = new AQuery(this.application);
    }

    /**
     * Single sink for every failure code; it receives only the code, so an override tells which
     * call failed solely by the code's value.
     */
    public void errorReceived(Integer error) {
        Log.d("API_ERROR", "Code is " + error);
    }

    /**
     * Receives the fields read from the response's shop object, with selfdeliveryEnabled,
     * pickupPoints, photoReport and photoPrice defaulted when their keys are absent; like the
     * other hooks below it is a no-op until overridden.
     */
    public void shopConfigResult(String shopAddress, String shopPhone, String shopTimezone, String shopServerTime,
                                 Boolean selfdeliveryEnabled, ArrayList<FSPickupPoint> pickupPoints,
                                 String sberbankCardNumber, String sberbankRecipient, Boolean photoReport, Integer photoPrice) {}

    /**
     * Receives only the categories that passed the icon and id filter in getShopConfig, in
     * response order.
     */
    public void categoriesResult(ArrayList<FSCategory> categories) {};

    public void deliveryMethodsResult(ArrayList<FSDeliveryMethod> deliveryMethods) {}

    public void deliveryRegionsResult(ArrayList<FSDeliveryRegion> deliveryRegions) {}

    public void promoCodeResult(FSPromoCode promoCode) {}

    /**
     * discount is null when the server reports no positive discount value; receiptItems is the
     * five-row receipt built in getTotalPrice.
     */
    public void totalPriceResult(Double totalPrice, FSDiscount discount, ArrayList<FSReceiptItem> receiptItems) {};

    /**
     * Called only when the server reports the order as created; totalPrice is the server's
     * order_sum and paymentUrl its redirect value.
     */
    public void submitOrderResult(Integer orderId, Integer orderNumber, Double totalPrice, String paymentUrl) {};

    public void pickupPointScheduleResult(FSPickupPointScheduleManager scheduleManager) {};

    public void availablePaymentMethodsResult(ArrayList<FSPaymentMethod> paymentMethods) {}

    /**
     * itemsId echoes the categoryId passed to getItems, so an override can tell which category a
     * list belongs to when requests overlap.
     */
    public void itemsResult(ArrayList<FSOrderItem> items, String itemsId) {};

    public void addonsCategoriesResult(ArrayList<FSCategory> categories) {}

    //-----------------------------------------------------------------------------------------------------------
    // shopConfigResult, categoriesResult, deliveryRegionsResult, deliveryMethodsResult
    // Дополнительные данные: нет
    //-----------------------------------------------------------------------------------------------------------
    void getShopConfig() {
        // Sends getShopPrimaryData and, from one response, fires categoriesResult,
        // deliveryRegionsResult, deliveryMethodsResult and then shopConfigResult in that order. A
        // parse error partway through still leaves the earlier hooks called before
        // errorReceived(502), so overrides should not assume all four arrive together.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "getShopPrimaryData");

            // The callback runs once the response arrives; getShopConfig itself returns as soon as
            // the request is queued.
            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    // A null object means AQuery produced no JSON for this call, reported as 501.
                    if (object != null) {
                        try {
                            JSONObject data = object.getJSONObject("data");
                            //Категории
                            ArrayList<FSCategory> categoriesArrayList = new ArrayList<>();
                            JSONArray categories = data.getJSONArray("categories");
                            for (int i = 0; i < categories.length(); i++) {
                                JSONObject category = categories.getJSONObject(i);
                                // Only entries with an icon and an id of exactly three
                                // slash-separated segments become categories, the third segment
                                // being the id: "/catalog/roses" splits into "", "catalog",
                                // "roses" and yields "roses", while "catalog/roses" has two
                                // segments and is skipped. String.split drops trailing empty
                                // strings, so "a/b/" also counts as two.
                                if (category.has("icon")) {
                                    String categoryTitle = category.getString("id");
                                    if (categoryTitle.contains("/")) {
                                        String[] categorySegments = categoryTitle.split("/");
                                        if (categorySegments.length == 3) {
                                            String categoryId = categorySegments[2];
                                            String categoryName = category.getString("name");
                                            // Base URL and icon path are joined with no separator,
                                            // the same way getHadlerUrl appends
                                            // "/api/handler.php".
                                            String iconURL = FSAPI.this.getBaseURL() + category.getString("icon");
                                            FSCategory result = new FSCategory(categoryId, categoryName, iconURL);
                                            categoriesArrayList.add(result);
                                        }
                                    }
                                }
                            }
                            FSAPI.this.categoriesResult(categoriesArrayList);
                            //Регионы доставки
                            ArrayList<FSDeliveryRegion> regionsArrayList = new ArrayList<>();
                            JSONArray regions = data.getJSONArray("regions");
                            for (int i = 0; i < regions.length(); i++) {
                                JSONObject region = regions.getJSONObject(i);
                                // All four region fields are required; a missing or non-numeric
                                // one aborts the rest of the parse with 502, after
                                // categoriesResult has already fired.
                                Integer deliveryPrice = region.getInt("deliveryPrice");
                                Integer freeDeliveryTreshold = region.getInt("freeDeliveryTreshold");
                                Integer regionId = region.getInt("id");
                                String regionName = region.getString("name");
                                FSDeliveryRegion result = new FSDeliveryRegion(deliveryPrice, freeDeliveryTreshold, regionId, regionName);
                                regionsArrayList.add(result);
                            }
                            FSAPI.this.deliveryRegionsResult(regionsArrayList);
                            //Способы доставки
                            ArrayList<FSDeliveryMethod> methodsArrayList = new ArrayList<>();
                            JSONArray methods = data.getJSONArray("delivery");
                            for (int i = 0; i < methods.length(); i++) {
                                JSONObject method = methods.getJSONObject(i);
                                // deliveryType is derived from the flag rather than read from the
                                // response: true gives "selfdelivery", false gives "delivery".
                                Boolean isSelfdelivery = method.getBoolean("selfdelivery");
                                String deliveryType = isSelfdelivery ? "selfdelivery" : "delivery";
                                String deliveryDescription = method.getString("description");
                                String deliveryName = method.getString("name");
                                Integer deliveryId = method.getInt("id");
                                FSDeliveryMethod result = new FSDeliveryMethod(deliveryName, deliveryDescription, deliveryId, deliveryType, isSelfdelivery);
                                methodsArrayList.add(result);
                            }
                            FSAPI.this.deliveryMethodsResult(methodsArrayList);
                            //Данные магазина
                            JSONObject shop = data.getJSONObject("shop");
                            String shopAddress = shop.getString("header_address");
                            String shopPhone = shop.getString("header_phone_1");
                            String shopTimezone = shop.getString("timezone");
                            String shopServerTime = shop.getString("server_time");
                            // True only when the key exists and its value was parsed as an
                            // Integer: any integer, 0 included, gives true, while a string "1", a
                            // boolean true or 1.5 gives false.
                            Boolean selfdeliveryEnabled = shop.has("selfdelivery_status") && shop.get("selfdelivery_status") instanceof Integer;
                            ArrayList<FSPickupPoint> pickupPointsArrayList = new ArrayList<>();
                            // Pickup points are optional; without the key an empty list is still
                            // passed to shopConfigResult.
                            if (shop.has("selfdelivery_points")) {
                                JSONArray pickupPoints = shop.getJSONArray("selfdelivery_points");
                                for (int i = 0; i < pickupPoints.length(); i++) {
                                    JSONObject pickupPoint = pickupPoints.getJSONObject(i);
                                    Integer pickupPointId = pickupPoint.getInt("id");
                                    String pickupPointName = pickupPoint.getString("name");
                                    FSPickupPoint result = new FSPickupPoint(pickupPointId, pickupPointName);
                                    pickupPointsArrayList.add(result);
                                }
                            }
                            // Both card fields are required; if either is absent the config fails
                            // with 502 after the three earlier hooks have run.
                            String sberbankCardNumber = shop.getString("sberbank_card_number");
                            String sberbankRecipient = shop.getString("sberbank_recipient");
                            Boolean photoReport = false;
                            Integer photoPrice = 0;
                            // photo_price is read only when photo_report exists, and is then
                            // required; otherwise the defaults false and 0 are passed.
                            if (shop.has("photo_report")) {
                                photoReport = shop.getBoolean("photo_report");
                                photoPrice = shop.getInt("photo_price");
                            }
                            FSAPI.this.shopConfigResult(shopAddress, shopPhone, shopTimezone, shopServerTime,
                                    selfdeliveryEnabled, pickupPointsArrayList, sberbankCardNumber, sberbankRecipient, photoReport, photoPrice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FSAPI.this.errorReceived(502);
                        }
                    } else {
                        FSAPI.this.errorReceived(501);
                    }
                }
            });
        } catch (JSONException e) {
            // Building the params failed, so no request was sent.
            errorReceived(500);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // availablePaymentMethodsResult
    // Тип возвращаемого значения: ArrayList<FSPaymentMethod>
    // Дополнительные данные: deliveryId (Integer), capabilities*
    //-----------------------------------------------------------------------------------------------------------
    public void getAvailablePaymentMethodsForDelivery(FSDeliveryMethod deliveryMethod) {
        // Builds the capability list sent with the request: TKS and GOOGLE_PAY are added only when
        // their boolean resources are true, and RBS always, in that order. With both flags on the
        // array is ["TKS","GOOGLE_PAY","RBS"]; with both off it is just ["RBS"]. Reads resources
        // through context.
        try {
            JSONArray capabilities = new JSONArray();
            if (this.context.getResources().getBoolean(R.bool.tks_enabled)) {
                capabilities.put("TKS");
            }
            if (this.context.getResources().getBoolean(R.bool.google_pay_enabled)) {
                capabilities.put("GOOGLE_PAY");
            }
            capabilities.put("RBS");

            JSONObject params = new JSONObject();
            params.put("request", "getAvailablePaymentMethodsForDelivery");
            // deliveryMethod must be non-null; only its id is sent.
            params.put("deliveryId", deliveryMethod.getDeliveryId());
            params.put("capabilities", capabilities);

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        ArrayList<FSPaymentMethod> paymentMethodsArrayList = new ArrayList<>();
                        try {
                            JSONArray paymentMethods = object.getJSONArray("data");
                            for (int i = 0; i < paymentMethods.length(); i++) {
                                JSONObject paymentMethod = paymentMethods.getJSONObject(i);
                                // The factory turns id, title and alias into a payment method; a
                                // null return drops that entry, so the list can be shorter than
                                // the server's array, or empty.
                                FSPaymentMethod result = FSPaymentMethodFactory.getPaymentMethod(paymentMethod.getInt("id"), paymentMethod.getString("title"), paymentMethod.getString("alias"));
                                if (result != null) {
                                    paymentMethodsArrayList.add(result);
                                }
                            }
                            // An empty list is still delivered when no entry survives the factory.
                            FSAPI.this.availablePaymentMethodsResult(paymentMethodsArrayList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Codes 200–202 are shared with getItems, so errorReceived cannot tell
                            // these two requests apart by code.
                            FSAPI.this.errorReceived(202);
                        }
                    } else {
                        FSAPI.this.errorReceived(201);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(200);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // itemsResult
    // Тип возвращаемого значения: ArrayList<FSOrderItem>
    // Дополнительные данные: categoryId (String)
    //-----------------------------------------------------------------------------------------------------------
    public void getItems(final String categoryId) {
        // Requests one category's catalog and reports it through itemsResult with the same
        // categoryId, which is final so the callback can pass it back.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "getCatalogItemsById");
            params.put("categoryId", categoryId);

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        ArrayList<FSOrderItem> itemsArrayList = new ArrayList<>();
                        try {
                            JSONObject result = object.getJSONObject("data");
                            JSONArray items = result.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                FSOrderItem.ItemType type;
                                // "bouquet" and "card" map to their types; any other value,
                                // including a different capitalisation such as "Bouquet", becomes
                                // OTHER.
                                switch (item.getString("type")) {
                                    case "bouquet": {
                                        type = FSOrderItem.ItemType.BOUQUET;
                                        break;
                                    }
                                    case "card": {
                                        type = FSOrderItem.ItemType.CARD;
                                        break;
                                    }
                                    default: {
                                        type = FSOrderItem.ItemType.OTHER;
                                    }
                                }
                                // Every item needs name, id, description, image, price and
                                // old_price; one bad item fails the whole response with 202, and
                                // no partial list is delivered. The image path is prefixed with
                                // the base URL the same way as category icons.
                                FSOrderItem orderItem = new FSOrderItem(type, item.getString("name"), item.getInt("id"), item.getString("description"), FSAPI.this.getBaseURL() + item.getString("image"), item.getDouble("price"), item.getDouble("old_price"));
                                itemsArrayList.add(orderItem);
                            }
                            FSAPI.this.itemsResult(itemsArrayList, categoryId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FSAPI.this.errorReceived(202);
                        }
                    } else {
                        FSAPI.this.errorReceived(201);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(200);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // totalPriceResult
    // Тип возвращаемого значения: Double, FSDiscount, ArrayList<FSReceiptItem>
    // Дополнительные данные: items*, deliveryId (Integer), deliveryRegion (FSDeliveryRegion), promoCode (String),
    //                        needPhoto
    //-----------------------------------------------------------------------------------------------------------
    public void getTotalPrice(FSOrder order) {
        // Asks the server to price the order; the client computes no amounts, and every receipt
        // figure comes from the response. Needs context for the receipt strings.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "getOrderPrice");
            // Items go out as ids only, built by getJSONArrayOfItems.
            params.put("items", getJSONArrayOfItems(order));
            params.put("deliveryId", order.deliveryMethod.getDeliveryId());
            // The region is sent as a nested object holding only its id, and left out entirely
            // when the order has none.
            if (order.deliveryRegion != null) {
                JSONObject deliveryRegion = new JSONObject();
                deliveryRegion.put("id", order.deliveryRegion.getRegionId());
                params.put("deliveryRegion", deliveryRegion);
            }
            // org.json's put with a null value removes the key, so an order without a promo code
            // simply omits it.
            params.put("promoCode", order.promoCode);
            params.put("needPhoto", order.needPhotoReport);

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        try {
                            JSONObject data = object.getJSONObject("data");
                            //Формируем чек заказа
                            ArrayList<FSReceiptItem> receiptItems = new ArrayList<>();
                            Resources resources = FSAPI.this.context.getResources();
                            //Товары
                            receiptItems.add(new FSReceiptItem(resources.getString(R.string.receipt_item_goods), data.getDouble("withoutDiscount")));
                            //Скидка
                            Double discountValue = data.getDouble("discountValue");
                            FSDiscount discount = null;
                            // A discount object is built only for a positive discountValue;
                            // otherwise discount stays null and discountId is never read, so the
                            // server may omit it.
                            if (discountValue > 0) {
                                Integer discountId = data.getInt("discountId");
                                String discountName;
                                switch (discountId) {
                                    case FS_DISCOUNT_PICKUP_ID: {
                                        discountName = resources.getString(R.string.discount_pickup_name);
                                        break;
                                    }
                                    case FS_DISCOUNT_PROMO_ID: {
                                        discountName = resources.getString(R.string.discount_promo_name);
                                        break;
                                    }
                                    default: {
                                        discountName = resources.getString(R.string.discount_other_name);
                                    }
                                }
                                discount = new FSDiscount(discountId, discountValue, discountName);
                            }
                            Double totalWithDiscount = data.getDouble("withDiscount");
                            // The discount row is always added, negated for display. With
                            // withoutDiscount 3000, discountValue 300, deliveryPrice 400 and
                            // withDiscount 3100, the rows are 3000, -300, 400, a gap row with a
                            // null amount, and 3100, and totalPriceResult receives 3100.
                            receiptItems.add(new FSReceiptItem(resources.getString(R.string.receipt_item_discount), discountValue * -1));
                            //Доставка
                            receiptItems.add(new FSReceiptItem(resources.getString(R.string.receipt_item_delivery), data.getDouble("deliveryPrice")));
                            //Пустая строка
                            receiptItems.add(new FSReceiptItem(resources.getString(R.string.receipt_item_gap), null));
                            //Итог
                            receiptItems.add(new FSReceiptItem(resources.getString(R.string.receipt_item_subtotal), totalWithDiscount));
                            FSAPI.this.totalPriceResult(totalWithDiscount, discount, receiptItems);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FSAPI.this.errorReceived(802);
                        }
                    } else {
                        FSAPI.this.errorReceived(801);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(800);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // submitOrderResult
    // Тип возвращаемого значения: Integer, Integer, Double, String
    // Дополнительные данные: items*, deliveryDate (String), deliveryTimeInterval (String), customerName (String),
    //                        customerPhone (String), anonimousDelivery, recipientName (String), recipientPhone (String),
    //                        deliveryMethod (FSDeliveryMethod), deliveryAddress (String), pickupPoint (FSPickupPoint)
    //                        deliveryRegion (FSDeliveryRegion), comment (String), promoCode (String), cardText (String)
    //                        paymentMethod (FSPaymentMethod)
    //-----------------------------------------------------------------------------------------------------------
    public void submitOrder(FSOrder order) {
        // Sends formOrder with the item ids at top level and every order field in a nested data
        // object, whose server keys differ from the FSOrder field names as the inline notes show.
        // deliveryMethod and paymentMethod must be set, and context is read for the network id.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "formOrder");
            params.put("items", getJSONArrayOfItems(order));
            JSONObject data = new JSONObject();
            data.put("date_formatted_from_app", order.deliveryDate);          //Дата доставки
            data.put("time", order.deliveryTimeInterval);                     //Время доставки
            data.put("delivery_customer_name", order.customerName);           //Имя заказчика
            data.put("phone_number", order.customerPhone);                    //Номер заказчика
            data.put("is_anonymous", order.anonimousDelivery);                //Анонимная доставка
            data.put("delivery_client_name", order.recipientName);            //Имя получателя
            data.put("customer_phone_number", order.recipientPhone);          //Номер получателя
            data.put("delivery_id", order.deliveryMethod.getDeliveryId());        //Индекс метода доставки
            data.put("delivery_address", order.deliveryAddress);              //Адрес доставки
            // Pickup point and region are added only when present; other null values are removed
            // by put, so the server sees those keys as absent.
            if (order.pickupPoint != null) {
                data.put("selfdelivery_point", order.pickupPoint.getPointId());      //Точка самовывоза
            }
            if (order.deliveryRegion != null) {
                JSONObject deliveryRegion = new JSONObject();
                deliveryRegion.put("id", order.deliveryRegion.getRegionId());
                data.put("delivery_region", deliveryRegion);                     //Регион доставки
            }
            // The token is read from the notification manager singleton at the moment of
            // submission.
            data.put("push_token", FSNotificationManager.getInstance().getPushToken()); //Push-токен устройства
            data.put("after_push_ad", order.afterPushAdv);                    //Заказ после push-рекламы
            data.put("order_comment", order.comment);                         //Комментарий к заказу
            data.put("promo_code", order.promoCode);                          //Промо-код
            data.put("cardText", order.cardText);                             //Текст открытки
            data.put("payment_id", order.paymentMethod.getMethodId());
            // True only when the payment method's runtime class is exactly FSPaymentMethodGPay;
            // Class.equals is used rather than instanceof, so a subclass of it sends false.
            data.put("google_pay", FSPaymentMethodGPay.class.equals(order.paymentMethod.getClass()));
            data.put("network", this.context.getResources().getString(R.string.network_id));
            data.put("needPhoto", order.needPhotoReport);
            params.put("data", data);

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        try {
                            JSONObject result = object.getJSONObject("data");
                            // A result of false is reported as 903, and only true leads to
                            // submitOrderResult. The four fields are then required, so a missing
                            // one gives 902 even though result was true.
                            Boolean orderCreated = result.getBoolean("result");
                            if (orderCreated) {
                                Integer orderId = result.getInt("order_id");
                                Integer orderNumber = result.getInt("order_number");
                                Double orderSum = result.getDouble("order_sum");
                                String paymentUrl = result.getString("redirect");
                                FSAPI.this.submitOrderResult(orderId, orderNumber, orderSum, paymentUrl);
                            } else {
                                FSAPI.this.errorReceived(903);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FSAPI.this.errorReceived(902);
                        }
                    } else {
                        FSAPI.this.errorReceived(901);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(900);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // promoCodeResult
    // Тип возвращаемого значения: FSPromoCode
    // Дополнительные данные: promoCode (String)
    //-----------------------------------------------------------------------------------------------------------
    public void checkPromoCode(final String promoCode) {
        // Checks a promo code; the code string in the result comes from the argument, not the
        // response, paired with the server's type and sum.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "checkPromo");
            params.put("code", promoCode);

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        try {
                            JSONObject data = object.getJSONObject("data");
                            // A code the server flags with error true becomes 1104, kept apart
                            // from 1102 for malformed data.
                            Boolean error = data.getBoolean("error");
                            if (!error) {
                                FSPromoCode result = new FSPromoCode(promoCode,
                                        data.getInt("type"), data.getInt("sum"));
                                FSAPI.this.promoCodeResult(result);
                            } else {
                                FSAPI.this.errorReceived(1104);
                            }
                        } catch (JSONException e) {
                            FSAPI.this.errorReceived(1102);
                        }
                    } else {
                        FSAPI.this.errorReceived(1101);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(1100);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // pickupPointScheduleResult
    // Тип возвращаемого значения: FSPickupPointScheduleManager
    // Дополнительные данные: pickupPointId (Integer)
    //-----------------------------------------------------------------------------------------------------------
    public void getPickupPointSchedule(Integer pickupPointId) {
        // Fetches working hours for one pickup point; the schedule arrives as a
        // semicolon-separated string rather than as JSON fields.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "getWorkhours");
            params.put("selfdeliveryPoint", pickupPointId);

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        try {
                            JSONObject data = object.getJSONObject("data");
                            String schedule = data.getString("schedule");
                            // Field layout by index: element 0 is used by all three day schedules,
                            // 1–3 hold the standard start, end and count, 4–6 the short ones and
                            // 7–9 the extended ones. At least ten fields are needed, and fields 0,
                            // 3, 6 and 9 must parse as integers. Example:
                            // "1;09:00;21:00;12;10:00;18:00;8;08:00;22:00;14" gives 09:00–21:00
                            // with count 12, 10:00–18:00 with 8 and 08:00–22:00 with 14, all with
                            // first value 1.
                            String[] scheduleElements = schedule.split(";");
                            //Задаем стандартное расписание
                            Integer standardHoursEveryDay = Integer.valueOf(scheduleElements[0]);
                            String standardHoursStart = scheduleElements[1];
                            String standardHoursEnd = scheduleElements[2];
                            Integer standartHoursCount = Integer.valueOf(scheduleElements[3]);
                            FSDaySchedule standardDaySchedule = new FSDaySchedule(standardHoursEveryDay, standardHoursStart, standardHoursEnd, standartHoursCount);
                            //Задаем сокращенное расписание
                            String shortHoursStart = scheduleElements[4];
                            String shortHoursEnd = scheduleElements[5];
                            Integer shortHoursCount = Integer.valueOf(scheduleElements[6]);
                            FSDaySchedule shortDaySchedule = new FSDaySchedule(standardHoursEveryDay, shortHoursStart, shortHoursEnd, shortHoursCount);
                            //Задаем расширенное расписание
                            String extendedHoursStart = scheduleElements[7];
                            String extendedHoursEnd = scheduleElements[8];
                            Integer extendedHoursCount = Integer.valueOf(scheduleElements[9]);
                            FSDaySchedule extendedDaySchedule = new FSDaySchedule(standardHoursEveryDay, extendedHoursStart, extendedHoursEnd, extendedHoursCount);
                            //Задаем исключения
                            ArrayList<FSExceptionDay> exceptions = new ArrayList<>();
                            // get needs the key to exist, else 602, but its value may be of any
                            // type; only a JSONArray is read, and anything else, such as an object
                            // or false, leaves the exception list empty.
                            Object excData = data.get("exceptions");
                            if (excData instanceof JSONArray) {
                                JSONArray exceptionsArray = (JSONArray) excData;
                                for (int i = 0; i < exceptionsArray.length(); i++) {
                                    JSONObject exceptionDay = exceptionsArray.getJSONObject(i);
                                    String exceptionSchedule = exceptionDay.getString("exc_schedule");
                                    // Each exc_schedule uses the four-field layout of the standard
                                    // part: integer, start, end, integer count.
                                    String[] exceptionScheduleElements = exceptionSchedule.split(";");
                                    FSDaySchedule exceptionDaySchedule = new FSDaySchedule(
                                            Integer.valueOf(exceptionScheduleElements[0]),
                                            exceptionScheduleElements[1],
                                            exceptionScheduleElements[2],
                                            Integer.valueOf(exceptionScheduleElements[3]));
                                    // date and reason are passed on as unparsed strings.
                                    FSExceptionDay exceptionDate = new FSExceptionDay(exceptionDay.getString("date"), exceptionDaySchedule, exceptionDay.getString("reason"));
                                    exceptions.add(exceptionDate);
                                }
                            }
                            //Создаем результат
                            FSPickupPointScheduleManager result = new FSPickupPointScheduleManager(standardDaySchedule, shortDaySchedule, extendedDaySchedule, exceptions);
                            FSAPI.this.pickupPointScheduleResult(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FSAPI.this.errorReceived(602);
                        }
                    } else {
                        FSAPI.this.errorReceived(601);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(600);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // addonsCategoriesResult
    // Тип возвращаемого значения: ArrayList<FSCategory>
    // Дополнительные данные: currentItemId (Integer)
    //-----------------------------------------------------------------------------------------------------------
    public void getAddonsCategories(Integer currentItemId) {
        // Fetches categories of extra items for currentItemId, with version 2.0 sent on every
        // call. Its response data is a flat array, not an object holding one.
        try {
            JSONObject params = new JSONObject();
            params.put("request", "getMiscItems");
            params.put("currentItemId", currentItemId);
            params.put("version", "2.0");

            aq.post(getHadlerUrl(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (object != null) {
                        ArrayList<FSCategory> categoriesArrayList = new ArrayList<>();
                        try {
                            JSONArray items = object.getJSONArray("data");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                // Items without an icon, or without an id of exactly three
                                // slash-separated segments, are skipped. The third segment becomes
                                // the category id, as in getShopConfig.
                                if (item.has("icon")) {
                                    String categoryTitle = item.getString("id");
                                    if (categoryTitle.contains("/")) {
                                        String[] categorySegments = categoryTitle.split("/");
                                        if (categorySegments.length == 3) {
                                            String categoryId = categorySegments[2];
                                            String categoryName = item.getString("name");
                                            String iconURL = FSAPI.this.getBaseURL() + item.getString("icon");
                                            FSCategory result = new FSCategory(categoryId, categoryName, iconURL);
                                            categoriesArrayList.add(result);
                                        }
                                    }
                                }
                            }
                            FSAPI.this.addonsCategoriesResult(categoriesArrayList);
                        } catch (JSONException e) {
                            FSAPI.this.errorReceived(702);
                        }
                    } else {
                        FSAPI.this.errorReceived(701);
                    }
                }
            });
        } catch (JSONException e) {
            errorReceived(700);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // Сервисные методы
    //-----------------------------------------------------------------------------------------------------------
    private JSONArray getJSONArrayOfItems(FSOrder order) {
        // Serialises each order item, in order, as an object holding its id and collecting set to
        // false, so an item listed twice appears twice. On a JSONException the method returns null
        // instead of a partial array.
        JSONArray result = new JSONArray();
        try {
            ArrayList<FSOrderItem> items = order.getItems();
            for (FSOrderItem item : items) {
                JSONObject element = new JSONObject();
                element.put("id", item.getItemId());
                element.put("collecting", false);
                result.put(element);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Every request posts to this one endpoint; the "request" value in params selects the
     * operation.
     */
    private String getHadlerUrl() {
        return getBaseURL() + "/api/handler.php";
    }

    /**
     * Resolves the base URL at call time from the application's current shop, falling back to the
     * activity's application when the field is null. With no current shop it returns an empty
     * string, so the handler URL becomes just "/api/handler.php" and image URLs keep only the
     * server's relative path.
     */
    private String getBaseURL() {
        FlowersShop application = this.application;
        if (application == null) {
            application = (FlowersShop) ((Activity) this.context).getApplication();
        }
        if (application.getCurrentShop().currentShop != null) {
            return application.getCurrentShop().currentShop.getBaseURL();
        } else {
            return "";
        }
    }
}
