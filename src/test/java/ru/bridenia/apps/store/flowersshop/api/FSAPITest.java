/*
 * Tests how FSAPI parses answers and which error code it reports, using two servers. One is the
 * shop stub reached through the ShopTestBase helpers. The other is a local HttpServer, started
 * once for the class, that returns whatever the test last stored in answer. Recorder subclasses
 * FSAPI the way screens do and stores what its hooks receive; run clears the reported flag, starts
 * one request and waits until a hook sets the flag again. The tests cover config parsing into
 * ShopManager, item and add-on parsing, and the error code each kind of failure yields.
 */
package ru.bridenia.apps.store.flowersshop.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ru.bridenia.apps.store.flowersshop.ShopTestBase;
import ru.bridenia.apps.store.flowersshop.api.entity.FSCategory;
import ru.bridenia.apps.store.flowersshop.api.entity.FSDeliveryRegion;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder;
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem;
import ru.bridenia.apps.store.flowersshop.api.entity.FSPickupPoint;
import ru.bridenia.apps.store.flowersshop.api.partners.Shop;

public class FSAPITest extends ShopTestBase {

    /** A one-off shop server answering whatever the test puts in {@link #answer}, for answers the stub never gives. */
    private static HttpServer crafted;
    /**
     * Volatile because the server's handler thread reads it while the test thread writes it. Each
     * test must set it before a request that reaches the crafted server.
     */
    private static volatile String answer;

    @BeforeClass
    public static void startCrafted() throws IOException {
        // Port 0 lets the system choose a free port, which craftedUrl reads back from the bound
        // address. Backlog 0 asks for the system default.
        crafted = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        crafted.createContext("/", exchange -> {
            // The answer is read on every exchange, so a new value takes effect on the next
            // request.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The content type follows the first character: "{" is served as JSON and anything
            // else as HTML, which lets the non-JSON page case be tested.
            exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/html");
            // The length is the UTF-8 byte count, not the character count. Cyrillic letters take
            // two bytes each, so the two differ for most answers here.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        crafted.start();
    }

    @AfterClass
    public static void stopCrafted() {
        // A delay of 0 stops the server without waiting for open exchanges.
        crafted.stop(0);
    }

    /** Hooks overridden as the app's screens do, recording what FSAPI reports. */
    static class Recorder extends FSAPI {
        /**
         * Codes pile up in arrival order across runs until cleared. The tests compare the whole
         * list, so they either clear it between steps or expect the accumulated codes.
         */
        final List<Integer> errors = new ArrayList<>();
        ArrayList<FSOrderItem> items;
        String itemsId;
        ArrayList<FSCategory> categories, addons;
        boolean reported;

        Recorder() {
            // The no-argument form uses the application as context; the Activity form is used
            // where submitOrder is exercised.
            super(app());
        }

        Recorder(Activity activity) {
            super(activity);
        }

        /** Runs one request and waits until a result hook or errorReceived has fired. */
        Recorder run(Runnable request) {
            // The flag is reset first so a flag left over from the previous run cannot end the
            // wait before this request answers.
            reported = false;
            request.run();
            waitUntil(() -> reported);
            return this;
        }

        @Override public void errorReceived(Integer error) { errors.add(error); reported = true; }
        /**
         * This hook records the list but does not set reported, so running getShopConfig returns
         * only once errorReceived fires. The config runs below rely on that.
         */
        @Override public void categoriesResult(ArrayList<FSCategory> c) { categories = c; }
        @Override public void itemsResult(ArrayList<FSOrderItem> i, String id) { items = i; itemsId = id; reported = true; }
        @Override public void addonsCategoriesResult(ArrayList<FSCategory> c) { addons = c; reported = true; }
    }

    static String craftedUrl() {
        // The port is read from the bound address because the system chose it when the server
        // started.
        return "http://127.0.0.1:" + crafted.getAddress().getPort();
    }

    static Shop craftedShop() {
        // The base URL points at the crafted server, so any request made for this shop gets the
        // current answer.
        return new Shop(55, 9, "Омск", "Цветули Омск", craftedUrl());
    }

    static List<String> ids(List<FSCategory> categories) {
        return categories.stream().map(FSCategory::getId).collect(Collectors.toList());
    }

    /**
     * A format string: the %s inside the single region takes either the free-delivery field or an
     * empty string, giving a valid and a failing config. The category entries differ by id form: a
     * leading "/catalog/", no leading slash, an extra segment, no icon, and a bare name. Only the
     * first is expected to survive.
     */
    static final String CONFIG = "{\"data\":{\"categories\":["
            + "{\"id\":\"/catalog/lilies\",\"name\":\"Лилии\",\"icon\":\"/img/lilies.png\"},"
            + "{\"id\":\"catalog/peonies\",\"name\":\"Пионы\",\"icon\":\"/img/p.png\"},"
            + "{\"id\":\"/catalog/sale/old\",\"name\":\"Архив\",\"icon\":\"/img/a.png\"},"
            + "{\"id\":\"/catalog/gifts\",\"name\":\"Подарки\"},"
            + "{\"id\":\"tulips\",\"name\":\"Тюльпаны\",\"icon\":\"/img/t.png\"}],"
            + "\"regions\":[{\"id\":9,\"name\":\"Центр\",\"deliveryPrice\":200%s}],"
            + "\"delivery\":[{\"id\":7,\"name\":\"Самовывоз\",\"description\":\"Из магазина\",\"selfdelivery\":true}],"
            + "\"shop\":{\"header_address\":\"Омск, ул. Ленина, 1\",\"header_phone_1\":\"+7 (3812) 00-00-00\",\"timezone\":\"Asia/Omsk\","
            + "\"server_time\":\"2024-03-08 10:00:00\",\"selfdelivery_status\":true,\"sberbank_card_number\":\"\",\"sberbank_recipient\":\"\"}}}";

    @Test
    public void shopConfigFillsEverySectionAndKeepsOnlyCatalogPathCategories() {
        // These first checks read the config the stub gives for the shop moscow() sets up.
        ShopManager shop = moscow();
        String base = shop.currentShop.getBaseURL();
        assertEquals(List.of("roses", "bouquets", "compositions"), ids(shop.getCategories()));
        // Icon paths are relative and are joined to the shop's base URL.
        assertEquals(base + "/img/cat_roses.png", shop.getCategories().get(0).getIconURL());
        FSDeliveryRegion region = shop.getDeliveryRegions().get(1);
        assertEquals(3, shop.getDeliveryRegions().size());
        // The region at index 1 gives its id, delivery price and free-delivery threshold in that
        // order.
        assertEquals(List.of(2, 600, 8000), List.of(region.getRegionId(), region.getPrice(), region.getFreeDeliveryThreshold()));
        assertEquals("До 10 км за МКАД", region.getName());
        assertEquals(List.of("delivery", "selfdelivery"),
                shop.getDeliveryMethods().stream().map(m -> m.getIcon()).collect(Collectors.toList()));
        assertTrue(shop.getDeliveryMethods().get(1).getKindOfSelfdelivery());
        assertEquals(List.of(1, 2), shop.getPickupPoints().stream().map(FSPickupPoint::getPointId).collect(Collectors.toList()));
        assertTrue(shop.getSelfdeliveryEnabled());
        assertTrue(shop.getPhotoReportActive());
        assertEquals(150, (int) shop.getPhotoReportPrice());
        assertEquals("4276 3800 1234 5678", shop.getC2cPAN());
        assertEquals("Мария Петровна И.", shop.getC2cRecipient());
        assertEquals("+7 (495) 123-45-67", shop.getPrimaryPhone());
        assertEquals("Москва, ул. Тверская, 12", shop.getMainOfficeAddress());
        assertEquals("Europe/Moscow", shop.getTimeZone().getID());

        // Only "/catalog/<id>" with an icon is kept; a boolean selfdelivery_status, no photo_report
        // and no pickup points give the defaults.
        answer = String.format(CONFIG, ",\"freeDeliveryTreshold\":3000");
        // Switching the shop loads its config. The test takes a non-empty category list as the
        // sign the new config has landed, then checks that it is the crafted one.
        shop.setCurrentShop(craftedShop());
        waitUntil(() -> !shop.getCategories().isEmpty());
        assertEquals(List.of("lilies"), ids(shop.getCategories()));
        assertEquals(craftedUrl() + "/img/lilies.png", shop.getCategories().get(0).getIconURL());
        // The crafted config sends selfdelivery_status as the boolean true, yet the expected
        // result is false.
        assertFalse(shop.getSelfdeliveryEnabled());
        assertFalse(shop.getPhotoReportActive());
        // With no photo_report section, the price falls back to 0.
        assertEquals(0, (int) shop.getPhotoReportPrice());
        assertTrue(shop.getPickupPoints().isEmpty());
        assertEquals("Asia/Omsk", shop.getTimeZone().getID());
    }

    @Test
    public void itemsAndAddonCategoriesParse() {
        ShopManager shop = moscow();
        String base = shop.currentShop.getBaseURL();
        Recorder api = new Recorder();
        // itemsResult echoes the requested category id back, which lets a caller match an answer
        // to its request.
        api.run(() -> api.getItems("roses"));
        assertEquals("roses", api.itemsId);
        assertEquals(List.of(101, 102, 103), api.items.stream().map(FSOrderItem::getItemId).collect(Collectors.toList()));
        FSOrderItem red = api.items.get(0);
        assertEquals(FSOrderItem.ItemType.BOUQUET, red.getItemType());
        assertEquals("Красные розы, 15 шт.", red.getItemName());
        // Item image paths are joined to the base URL in the same way as category icons.
        assertEquals(base + "/img/rose_red.png", red.getImageURL());
        assertEquals(List.of(3500.0, 4200.0), List.of(red.getPrice(), red.getOldPrice()));
        // The description keeps the server's HTML markup as it was sent.
        assertTrue(red.getItemDescription().contains("<b>60 см</b>"));
        // "card" has its own type; any other type string ("composition") becomes OTHER.
        api.run(() -> api.getItems("cards"));
        assertEquals(FSOrderItem.ItemType.CARD, api.items.get(0).getItemType());
        api.run(() -> api.getItems("compositions"));
        assertEquals(FSOrderItem.ItemType.OTHER, api.items.get(0).getItemType());

        // Add-on categories are asked for by item id, here 101.
        api.run(() -> api.getAddonsCategories(101));
        assertEquals(List.of("cards", "toys", "sweets"), ids(api.addons));
        assertEquals(base + "/img/cat_toys.png", api.addons.get(1).getIconURL());

        // Add-on entries without an icon or without a three-segment id are skipped.
        shop.currentShop = craftedShop();
        answer = "{\"data\":[{\"id\":\"/misc/balloons\",\"name\":\"Шары\",\"icon\":\"/img/b.png\"},"
                + "{\"id\":\"/misc/vases\",\"name\":\"Вазы\"},{\"id\":\"candles\",\"name\":\"Свечи\",\"icon\":\"/img/c.png\"},"
                + "{\"id\":\"misc/cups\",\"name\":\"Кружки\",\"icon\":\"/img/k.png\"}]}";
        api.run(() -> api.getAddonsCategories(101));
        // Splitting by "/", "/misc/balloons" gives three parts ("", "misc", "balloons") and keeps
        // the last one as the id. "misc/cups" gives two parts and "candles" gives one, and the
        // vases entry has no icon, so only balloons remains.
        assertEquals(List.of("balloons"), ids(api.addons));
    }

    /**
     * The codes seen here share a leading part per request type: 2xx for items, 5xx for config,
     * 7xx for add-ons, 9xx for orders and 11xx for promo codes.
     */
    @Test
    public void errorCodesTellWhereARequestFailed() throws IOException {
        ShopManager shop = moscow();
        // A refused promo code is 1104, not a parse error.
        Recorder api = new Recorder();
        // The stub refuses this promo code, and the refusal is reported through errorReceived.
        api.run(() -> api.checkPromoCode("USED100"));
        assertEquals(List.of(1104), api.errors);
        // An unknown item: the stub answers "data": null, so no add-on array -> 702.
        api.errors.clear();
        api.run(() -> api.getAddonsCategories(999));
        assertEquals(List.of(702), api.errors);
        // An order the server refuses (no customer phone) -> 903.
        Recorder order = new Recorder(Robolectric.buildActivity(Activity.class).setup().get());
        FSOrder o = new FSOrder();
        o.setItems(new ArrayList<>(List.of(new FSOrderItem(FSOrderItem.ItemType.BOUQUET, "Красные розы, 15 шт.", 101, "", "", 3500.0, 4200.0))));
        o.deliveryMethod = shop.getDeliveryMethods().get(0);
        o.deliveryAddress = "Москва, ул. Арбат, 1";
        // Payment method id 1 with the "cash" type from the factory.
        o.paymentMethod = FSPaymentMethodFactory.getPaymentMethod(1, "Наличными", "cash");
        order.run(() -> order.submitOrder(o));
        assertEquals(List.of(903), order.errors);

        // A region without freeDeliveryTreshold fails the config with 502, after the categories were already handed over.
        shop.currentShop = craftedShop();
        Recorder config = new Recorder();
        answer = String.format(CONFIG, "");
        // run returns here on the 502, because categoriesResult never sets reported.
        config.run(config::getShopConfig);
        assertEquals(List.of(502), config.errors);
        // The categories were parsed and handed over before the region failed: only lilies was
        // kept.
        assertEquals(List.of("lilies"), ids(config.categories));
        // A page that is not JSON -> 501.
        answer = "<html><body>Сайт на обслуживании</body></html>";
        config.run(config::getShopConfig);
        // The earlier 502 stays in the list and the 501 is appended after it.
        assertEquals(List.of(502, 501), config.errors);
        // One item missing old_price fails the whole list with 202.
        api.errors.clear();
        // The first item has old_price 0 and the second has none. A zero is accepted, but a
        // missing field fails the whole list.
        answer = "{\"data\":{\"items\":[{\"id\":1,\"type\":\"bouquet\",\"name\":\"А\",\"description\":\"\",\"image\":\"/a.png\",\"price\":1,\"old_price\":0},"
                + "{\"id\":2,\"type\":\"bouquet\",\"name\":\"Б\",\"description\":\"\",\"image\":\"/b.png\",\"price\":2}]}}";
        // Items are reset so the later assertNull proves the failed list was never delivered,
        // rather than seeing a list left from an earlier run.
        api.items = null;
        api.run(() -> api.getItems("lilies"));
        assertEquals(List.of(202), api.errors);
        assertNull(api.items);
        // HTTP failures -> x01: a shop path the server does not know (404), and a server that is gone.
        shop.currentShop = shop(99, 99, "Нигде", "Нет такого");
        api.run(() -> api.getItems("roses"));
        // The socket is bound to get a free port and closed before use, so nothing listens there
        // and the add-on request fails to connect, giving 701.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        shop.currentShop = new Shop(1, 1, "Нигде", "Закрыт", "http://127.0.0.1:" + gone.getLocalPort());
        gone.close();
        api.run(() -> api.getAddonsCategories(101));
        // 202 is from the bad item list, 201 from the unknown shop and 701 from the closed port.
        assertEquals(List.of(202, 201, 701), api.errors);
    }
}
