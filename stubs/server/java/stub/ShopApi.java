// Stand-in for a shop's api/handler.php: answers each request from the shop's data and keeps the orders it forms.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

class ShopApi {
    static final int DISCOUNT_PROMO_ID = 892;
    static final int DISCOUNT_PICKUP_ID = 653;

    private final StubServer server;
    private final Map<Integer, Integer> lastOrderNumbers = new HashMap<>();
    private int lastOrderId = 1000;

    ShopApi(StubServer server) {
        this.server = server;
    }

    JsonObject handle(JsonObject shop, String method, Map<String, String> query, String body) {
        try {
            if (method.equals("GET")) {
                if (!"getShopPrimaryData".equals(query.get("request"))) throw new IllegalArgumentException("Неизвестный запрос");
                JsonObject data = new JsonObject();
                data.add("shop", shopInfo(shop));
                return StubServer.envelope(data, null);
            }
            return StubServer.envelope(answer(shop, JsonParser.parseString(body).getAsJsonObject()), null);
        } catch (RuntimeException e) {
            return StubServer.envelope(null, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private JsonElement answer(JsonObject shop, JsonObject request) {
        switch (text(request, "request")) {
            case "getShopPrimaryData": {
                JsonObject data = new JsonObject();
                data.add("categories", categories(shop.getAsJsonArray("categories")));
                data.add("regions", shop.get("regions"));
                JsonArray delivery = new JsonArray();
                for (JsonElement method : shop.getAsJsonArray("delivery")) {
                    delivery.add(pick(method.getAsJsonObject(), "id", "name", "description", "selfdelivery"));
                }
                data.add("delivery", delivery);
                data.add("shop", shopInfo(shop));
                return data;
            }
            case "getCatalogItemsById": {
                JsonObject data = new JsonObject();
                data.add("items", category(shop, text(request, "categoryId")).get("items"));
                return data;
            }
            case "getMiscItems":
                item(shop, number(request, "currentItemId"));
                return categories(shop.getAsJsonArray("addon_categories"));
            case "getAvailablePaymentMethodsForDelivery": {
                JsonObject delivery = find(shop.getAsJsonArray("delivery"), number(request, "deliveryId"), "Способ доставки не найден");
                JsonArray capabilities = request.has("capabilities") ? request.getAsJsonArray("capabilities") : new JsonArray();
                JsonArray methods = new JsonArray();
                for (JsonElement payment : shop.getAsJsonArray("payments")) {
                    JsonObject p = payment.getAsJsonObject();
                    if (delivery.getAsJsonArray("payments").contains(p.get("id"))
                            && (!p.has("capability") || capabilities.contains(p.get("capability")))) {
                        methods.add(pick(p, "id", "title", "alias"));
                    }
                }
                return methods;
            }
            case "getOrderPrice":
                return price(shop, request.get("items"), number(request, "deliveryId"), request.get("deliveryRegion"),
                        request.has("promoCode") ? text(request, "promoCode") : null, flag(request, "needPhoto"));
            case "formOrder":
                return formOrder(shop, request);
            case "checkPromo": {
                JsonObject data = new JsonObject();
                String refusal = promoRefusal(shop, text(request, "code"));
                data.addProperty("error", refusal != null);
                if (refusal == null) {
                    JsonObject promo = promo(shop, text(request, "code"));
                    data.add("type", promo.get("type"));
                    data.add("sum", promo.get("sum"));
                } else {
                    data.addProperty("message", refusal);
                }
                return data;
            }
            case "getWorkhours": {
                JsonObject point = find(shop.getAsJsonArray("pickup_points"), number(request, "selfdeliveryPoint"), "Точка самовывоза не найдена");
                JsonObject hours = point.getAsJsonObject("hours");
                JsonObject data = new JsonObject();
                data.addProperty("schedule", hours.get("slots").getAsInt() + ";" + join(hours.getAsJsonArray("workdays")) + ";"
                        + join(hours.getAsJsonArray("saturday")) + ";" + join(hours.getAsJsonArray("sunday")));
                JsonArray exceptions = new JsonArray();
                for (JsonElement day : point.getAsJsonArray("exceptions")) {
                    JsonObject d = day.getAsJsonObject();
                    JsonObject exception = pick(d, "date", "reason");
                    exception.addProperty("exc_schedule", d.get("slots").getAsInt() + ";" + join(d.getAsJsonArray("hours")));
                    exceptions.add(exception);
                }
                // Like the real handler, a point without exception days answers false instead of an empty list.
                if (exceptions.isEmpty()) data.addProperty("exceptions", false);
                else data.add("exceptions", exceptions);
                return data;
            }
            default:
                throw new IllegalArgumentException("Неизвестный запрос");
        }
    }

    private JsonObject shopInfo(JsonObject shop) {
        JsonObject info = shop.getAsJsonObject("info").deepCopy();
        ZoneId zone = ZoneId.of(info.get("timezone").getAsString());
        info.addProperty("server_time", ZonedDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JsonArray points = new JsonArray();
        for (JsonElement point : shop.getAsJsonArray("pickup_points")) {
            JsonObject p = pick(point.getAsJsonObject(), "id", "name");
            p.addProperty("deliveryPrice", 0);
            p.addProperty("freeDeliveryTreshold", 0);
            points.add(p);
        }
        if (!points.isEmpty()) info.add("selfdelivery_points", points);
        return info;
    }

    private JsonObject price(JsonObject shop, JsonElement items, int deliveryId, JsonElement region, String promoCode, boolean needPhoto) {
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().isEmpty()) throw new IllegalArgumentException("Нет товаров");
        double goods = 0;
        for (JsonElement item : items.getAsJsonArray()) {
            goods += item(shop, number(item.getAsJsonObject(), "id")).get("price").getAsDouble();
        }
        JsonObject delivery = find(shop.getAsJsonArray("delivery"), deliveryId, "Способ доставки не найден");
        boolean selfdelivery = delivery.get("selfdelivery").getAsBoolean();
        double deliveryPrice = 0;
        if (region != null && region.isJsonObject()) {
            JsonObject r = find(shop.getAsJsonArray("regions"), number(region.getAsJsonObject(), "id"), "Регион доставки не найден");
            // As in the app's FSOrder: pickup is free, and the threshold is checked against the goods before any discount.
            if (!selfdelivery && goods < r.get("freeDeliveryTreshold").getAsDouble()) deliveryPrice = r.get("deliveryPrice").getAsDouble();
        }
        JsonObject info = shop.getAsJsonObject("info");
        double photo = needPhoto && info.has("photo_report") && info.get("photo_report").getAsBoolean() ? info.get("photo_price").getAsDouble() : 0;
        double discount = 0;
        int discountId = 0;
        if (promoCode != null && promoRefusal(shop, promoCode) == null) {
            JsonObject promo = promo(shop, promoCode);
            discount = promo.get("type").getAsInt() == 0 ? promo.get("sum").getAsDouble() : goods * promo.get("sum").getAsDouble() / 100;
            discountId = DISCOUNT_PROMO_ID;
        } else if (selfdelivery && delivery.has("discount")) {
            discount = goods * delivery.get("discount").getAsDouble() / 100;
            discountId = DISCOUNT_PICKUP_ID;
        }
        discount = Math.min(Math.round(discount * 100) / 100.0, goods);
        JsonObject data = new JsonObject();
        data.addProperty("withoutDiscount", goods + photo);
        data.addProperty("discountValue", discount);
        if (discount > 0) data.addProperty("discountId", discountId);
        data.addProperty("deliveryPrice", deliveryPrice);
        data.addProperty("withDiscount", goods + photo - discount + deliveryPrice);
        return data;
    }

    private JsonObject formOrder(JsonObject shop, JsonObject request) {
        JsonObject result = new JsonObject();
        try {
            JsonObject data = request.getAsJsonObject("data");
            if (data == null) throw new IllegalArgumentException("Нет данных заказа");
            int deliveryId = number(data, "delivery_id");
            String promoCode = data.has("promo_code") ? text(data, "promo_code") : null;
            JsonObject price = price(shop, request.get("items"), deliveryId, data.get("delivery_region"), promoCode, flag(data, "needPhoto"));
            JsonObject delivery = find(shop.getAsJsonArray("delivery"), deliveryId, "Способ доставки не найден");
            JsonObject payment = find(shop.getAsJsonArray("payments"), number(data, "payment_id"), "Способ оплаты не найден");
            if (!delivery.getAsJsonArray("payments").contains(payment.get("id"))) throw new IllegalArgumentException("Способ оплаты недоступен");
            if (text(data, "phone_number").isEmpty()) throw new IllegalArgumentException("Нет телефона заказчика");
            if (!delivery.get("selfdelivery").getAsBoolean() && text(data, "delivery_address").isEmpty()) {
                throw new IllegalArgumentException("Нет адреса доставки");
            }
            if (promoCode != null && promoRefusal(shop, promoCode) == null && promo(shop, promoCode).has("single_use")) {
                promo(shop, promoCode).addProperty("used", true);
            }
            int shopId = StubServer.shopId(shop);
            int orderNumber = lastOrderNumbers.merge(shopId, 1, Integer::sum) + shopId * 10000;
            JsonObject order = new JsonObject();
            order.addProperty("id", ++lastOrderId);
            order.addProperty("number", orderNumber);
            order.addProperty("shop_id", shopId);
            order.add("sum", price.get("withDiscount"));
            order.add("payment", payment.get("alias"));
            order.addProperty("paid", false);
            order.add("items", request.get("items"));
            order.add("data", data);
            server.orders.put(lastOrderId, order);
            result.addProperty("result", true);
            result.addProperty("order_id", lastOrderId);
            result.addProperty("order_number", orderNumber);
            result.add("order_sum", price.get("withDiscount"));
            result.addProperty("redirect", payment.get("alias").getAsString().equals("rbs")
                    ? server.shopBaseUrl(shopId) + "/pay/?order=" + lastOrderId : "");
        } catch (RuntimeException e) {
            result.addProperty("result", false);
            result.addProperty("message", e.getMessage());
        }
        return result;
    }

    private String promoRefusal(JsonObject shop, String code) {
        JsonObject promo = promo(shop, code);
        if (promo == null) return "Промокод не найден";
        return promo.has("used") && promo.get("used").getAsBoolean() ? "Промокод уже использован" : null;
    }

    private static JsonObject promo(JsonObject shop, String code) {
        for (JsonElement promo : shop.getAsJsonArray("promo_codes")) {
            if (promo.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) return promo.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject category(JsonObject shop, String id) {
        for (String list : new String[]{"categories", "addon_categories"}) {
            for (JsonElement category : shop.getAsJsonArray(list)) {
                String[] segments = category.getAsJsonObject().get("id").getAsString().split("/");
                if (segments.length == 3 && segments[2].equals(id)) {
                    return category.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("Категория не найдена: " + id);
    }

    private static JsonObject item(JsonObject shop, int id) {
        for (String list : new String[]{"categories", "addon_categories"}) {
            for (JsonElement category : shop.getAsJsonArray(list)) {
                for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                    if (item.getAsJsonObject().get("id").getAsInt() == id) return item.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("Товар не найден: " + id);
    }

    private static JsonArray categories(JsonArray categories) {
        JsonArray result = new JsonArray();
        for (JsonElement category : categories) result.add(pick(category.getAsJsonObject(), "id", "name", "icon"));
        return result;
    }

    private static JsonObject find(JsonArray list, int id, String missing) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) return element.getAsJsonObject();
        }
        throw new IllegalArgumentException(missing);
    }

    private static String join(JsonArray values) {
        StringBuilder result = new StringBuilder();
        for (JsonElement value : values) result.append(result.length() == 0 ? "" : ";").append(value.getAsString());
        return result.toString();
    }

    static JsonObject pick(JsonObject source, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) result.add(key, source.get(key));
        return result;
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) throw new IllegalArgumentException("Нет поля " + key);
        return value.getAsString();
    }

    static int number(JsonObject object, String key) {
        return Integer.parseInt(text(object, key));
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }
}
