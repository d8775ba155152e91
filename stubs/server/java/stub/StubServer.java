// Stand-in for the shop network's server: partner list, each shop's handler.php, its web payment page and the inter-shop order gateway.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a local HTTP stub on a fixed port, loading shop records from the shops.json resource into a
 * map keyed by shop_id; start() hands back one shared instance until stop() clears it. Requests
 * other than /acs go through the synchronized route method, so the shops and orders maps are
 * touched by one request at a time. /partners lists the shops with their base URLs, and the
 * gateway path gives a new external_order_id to an order only when that order's shop_id matches
 * the request's. Paths under /shop/{id} go to ShopApi for handler.php or return simple HTML pages,
 * and the pay page links straight to the success URL, which marks the order paid only when OutSum
 * equals its stored sum.
 */
public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8765;

    private static final Pattern SHOP_PATH = Pattern.compile("/shop/(\\d+)(/.*)");
    private static final Pattern IMAGE_PATH = Pattern.compile("/img/[\\w-]+\\.png");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static StubServer running;

    public final String root;
    final Map<Integer, JsonObject> shops = new LinkedHashMap<>();
    final Map<Integer, JsonObject> orders = new HashMap<>();
    private final HttpServer server;
    private final ShopApi api = new ShopApi(this);
    private int lastExternalOrderId = 7000;

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stub server on " + start().root);
        Thread.currentThread().join();
    }

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/shops.json")) {
            for (JsonElement shop : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                shops.put(shop.getAsJsonObject().get("shop_id").getAsInt(), shop.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        root = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        server.createContext("/", this::route);
        server.createContext("/acs", new AcsHandler());
        server.start();
    }

    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            if (running == this) running = null;
        }
    }

    String shopBaseUrl(int shopId) {
        return root + "/shop/" + shopId;
    }

    private synchronized void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/partners")) {
            sendJson(exchange, envelope(partners(), null));
            return;
        }
        if (path.equals("/gateway/inter-shop-order.php")) {
            sendJson(exchange, gateway(body));
            return;
        }
        Matcher m = SHOP_PATH.matcher(path);
        JsonObject shop = m.matches() ? shops.get(Integer.valueOf(m.group(1))) : null;
        String page = shop == null ? "" : m.group(2);
        if (page.equals("/api/handler.php")) {
            sendJson(exchange, api.handle(shop, exchange.getRequestMethod(), query, body));
        } else if (IMAGE_PATH.matcher(page).matches() && StubServer.class.getResource(page) != null) {
            try (InputStream in = StubServer.class.getResourceAsStream(page)) {
                send(exchange, 200, "image/png", in.readAllBytes());
            }
        } else if (page.equals("/pay/") && order(shop, query.get("order")) != null) {
            JsonObject order = order(shop, query.get("order"));
            String successUrl = shopBaseUrl(shopId(shop)) + "/success/online/?OutSum=" + order.get("sum").getAsString()
                    + "&InvId=" + order.get("id").getAsInt();
            sendHtml(exchange, "Оплата заказа №" + order.get("number").getAsInt(),
                    "<p>Сумма к оплате: " + order.get("sum").getAsString() + " руб.</p><p><a id=\"pay\" href=\"" + successUrl + "\">Оплатить</a></p>");
        } else if (page.equals("/success/online/") && order(shop, query.get("InvId")) != null) {
            JsonObject order = order(shop, query.get("InvId"));
            boolean sumMatches = order.get("sum").getAsString().equals(query.get("OutSum"));
            if (sumMatches) order.addProperty("paid", true);
            sendHtml(exchange, sumMatches ? "Заказ №" + order.get("number").getAsInt() + " оплачен" : "Сумма оплаты не совпадает",
                    sumMatches ? "<p><a href=\"cvetuliapp://app/order_pay/" + order.get("id").getAsInt() + "\">Вернуться в приложение</a></p>" : "");
        } else if (page.equals("/delivery/")) {
            StringBuilder html = new StringBuilder("<ul>");
            for (JsonElement region : shop.getAsJsonArray("regions")) {
                JsonObject r = region.getAsJsonObject();
                html.append("<li>").append(r.get("name").getAsString()).append(": ").append(r.get("deliveryPrice").getAsInt())
                        .append(" руб., бесплатно от ").append(r.get("freeDeliveryTreshold").getAsInt()).append(" руб.</li>");
            }
            sendHtml(exchange, "Доставка", html.append("</ul>").toString());
        } else if (page.equals("/payment/")) {
            StringBuilder html = new StringBuilder("<ul>");
            for (JsonElement payment : shop.getAsJsonArray("payments")) {
                html.append("<li>").append(payment.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            sendHtml(exchange, "Оплата", html.append("</ul>").toString());
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "Не найдено".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray partners() {
        JsonArray list = new JsonArray();
        for (JsonObject shop : shops.values()) {
            JsonObject partner = ShopApi.pick(shop, "city_id", "shop_id", "name", "shop");
            partner.addProperty("base_url", shopBaseUrl(shopId(shop)));
            list.add(partner);
        }
        return list;
    }

    private JsonObject gateway(String body) {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!"create".equals(ShopApi.text(request, "method"))) return envelope(null, "Неизвестный метод");
            JsonObject order = orders.get(ShopApi.number(request, "internal_order_id"));
            if (order == null || order.get("shop_id").getAsInt() != ShopApi.number(request, "shop_id")) {
                return envelope(null, "Заказ не найден");
            }
            JsonObject external = new JsonObject();
            external.addProperty("external_order_id", ++lastExternalOrderId);
            order.addProperty("external_order_id", lastExternalOrderId);
            order.addProperty("provider", ShopApi.text(request, "provider"));
            return envelope(external, null);
        } catch (RuntimeException e) {
            return envelope(null, "Неверный запрос: " + e.getMessage());
        }
    }

    private JsonObject order(JsonObject shop, String id) {
        JsonObject order = id == null || !id.matches("\\d+") ? null : orders.get(Integer.valueOf(id));
        return order != null && order.get("shop_id").getAsInt() == shopId(shop) ? order : null;
    }

    static int shopId(JsonObject shop) {
        return shop.get("shop_id").getAsInt();
    }

    static JsonObject envelope(JsonElement data, String error) {
        JsonObject answer = new JsonObject();
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        answer.addProperty("error", error);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
