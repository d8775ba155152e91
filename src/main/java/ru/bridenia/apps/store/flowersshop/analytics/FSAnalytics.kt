/*
 * Reports shop events to the Yandex AppMetrica analytics library: plain named events with
 * attribute maps for push opens, new orders and phone calls, and e-commerce events for product
 * card views, checkout start and purchase. One shared instance is reached through getInstance. It
 * keeps the app context and the last viewed category, and every report reads them. The city, shop,
 * promo code and current order are read from the app context when each report is built.
 * setAppContext must be called first: until then, screen-based reports are skipped, and order
 * reports fail.
 */
package ru.bridenia.apps.store.flowersshop.analytics

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.ecommerce.ECommerceAmount
import com.yandex.metrica.ecommerce.ECommerceCartItem
import com.yandex.metrica.ecommerce.ECommerceEvent
import com.yandex.metrica.ecommerce.ECommerceOrder
import com.yandex.metrica.ecommerce.ECommercePrice
import com.yandex.metrica.ecommerce.ECommerceProduct
import com.yandex.metrica.ecommerce.ECommerceReferrer
import com.yandex.metrica.ecommerce.ECommerceScreen

import ru.bridenia.apps.store.flowersshop.FlowersShop
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrder
import ru.bridenia.apps.store.flowersshop.api.entity.FSOrderItem
import ru.bridenia.apps.store.flowersshop.api.partners.Shop

class FSAnalytics {

    private var appContext: FlowersShop? = null
    /**
     * Set by setLastCategory and added as is, possibly null, to category paths and screen
     * payloads.
     */
    private var lastCategoryViewed: String? = null

    fun setAppContext(context: FlowersShop?) {
        appContext = context
    }

    fun setLastCategory(category: String) {
        lastCategoryViewed = category
    }

    fun sendOpenAfterPush(isAdvertisement: Boolean) {
        val eventAttributes = mutableMapOf<String, Any>()
        eventAttributes["Рекламный пуш"] = if (isAdvertisement) "Да" else "Нет"
        YandexMetrica.reportEvent("Открытие пуша", eventAttributes)
    }

    /**
     * The attribute values come from the passed order and shop. The purchase event sent afterwards
     * is rebuilt from the app context's current order instead.
     */
    fun sendOrder(order: FSOrder, shop: Shop) {
        val eventAttributes = mutableMapOf<String, Any>()
        val totalPrice = order.totalPrice
        eventAttributes["Стоимость заказа"] = totalPrice
        val originalPrice = order.originalPrice
        eventAttributes["Стоимость заказа без скидки"] = originalPrice
        eventAttributes["Кол-во товаров"] = order.items.size
        eventAttributes["Город"] = shop.cityName
        eventAttributes["После пуша"] = if (order.afterPushAdv) "Да" else "Нет"
        // A missing delivery method is reported as an empty string, so the attribute key is always
        // present.
        eventAttributes["Метод доставки"] = order.deliveryMethod?.name ?: ""
        eventAttributes["Метод оплаты"] = order.paymentMethod.name

        YandexMetrica.reportEvent("Новый заказ", eventAttributes)
        reportPurchaseEvent()
    }


    fun sendPhoneCall(screen: String) {
        // A null context or missing shop falls through to the fallback city below rather than
        // skipping the event.
        val shop = appContext?.getCurrentShop()?.getCurrentShop()
        val eventAttributes = mutableMapOf<String, Any>()
        val currentCity = shop?.cityName ?: "Неизвестно"
        eventAttributes["Город"] = currentCity
        eventAttributes["Экран"] = screen
        YandexMetrica.reportEvent("Звонок", eventAttributes)
    }

    fun sendCardView(item: FSOrderItem) {
        val eCommScreen = getCardScreen()
        val eCommProduct = getECommProduct(item)
        // With no screen, meaning no city or shop is known, no card-view event is sent at all.
        eCommScreen?.let {
            YandexMetrica.reportECommerce(
                ECommerceEvent.showProductCardEvent(
                    eCommProduct,
                    it
                )
            )
        }
    }

    fun reportOrderCreated() {
        val order = makeOrder()
        YandexMetrica.reportECommerce(ECommerceEvent.beginCheckoutEvent(order))
    }

    fun reportPurchaseEvent() {
        val order = makeOrder()
        YandexMetrica.reportECommerce(ECommerceEvent.purchaseEvent(order))
    }

    /**
     * Each order item becomes one cart line with quantity 1, priced at its product's actual price.
     * The city and shop fall back to a dash when unknown.
     */
    private fun makeOrder(): ECommerceOrder {
        val city: String = appContext?.getCurrentShop()?.currentShop?.cityName ?: "-"
        val shop: String = appContext?.getCurrentShop()?.currentShop?.shopName ?: "-"
        val referrer = ECommerceReferrer().apply {
            type = "Кнопка"
            identifier = "Отправить подарок"
            screen = getCardScreen()
        }

        // Throws NullPointerException when the context is unset or has no current order, so both
        // order reports need one.
        val currentOrder = appContext?.getCurrentShop()?.currentOrder!!

        return ECommerceOrder(
            currentOrder.orderId?.toString() ?: "Неизвестно",
            currentOrder.items.map { getECommProduct(it) }
                .map { product -> product to (product.actualPrice ?: ECommercePrice(ECommerceAmount(0, "RUB"))) }
                .map { (product, productPrice) -> ECommerceCartItem(product, productPrice, 1).apply { this.referrer = referrer } }
        ).apply {
            payload = mapOf(
                "город" to city,
                "магазин" to shop
            )
        }
    }

    private fun getCardScreen(): ECommerceScreen? {
        val city: String? = appContext?.getCurrentShop()?.currentShop?.cityName
        val shop: String? = appContext?.getCurrentShop()?.currentShop?.shopName
        // Returns null unless both the city and the shop are known; callers use this null to skip
        // or omit the screen.
        if (city == null || shop == null)
            return null
        return ECommerceScreen().apply {
            categoriesPath = listOf(city, shop, lastCategoryViewed)
            name = "Карточка товара"
            payload = mapOf(
                "город" to city,
                "магазин" to shop,
                "категория" to lastCategoryViewed
            )
        }
    }

    private fun getECommProduct(item: FSOrderItem): ECommerceProduct {
        val promoCode = appContext?.getCurrentShop()?.promoCode?.code
        return ECommerceProduct(item.itemId.toString()).apply {
            // amounts are reported in micro-units
            actualPrice = ECommercePrice(ECommerceAmount(item.price.toLong() * 1000000, "RUB"))
            // An old price of zero or less means no original price is reported.
            originalPrice = if (item.oldPrice > 0)
                ECommercePrice(ECommerceAmount(item.oldPrice.toLong() * 1000000, "RUB")) else null
            promocodes = if (promoCode != null) arrayListOf( promoCode ) else arrayListOf()
            name = item.itemName
            categoriesPath = listOf(lastCategoryViewed)
        }
    }

    companion object {
        /**
         * Created eagerly and shared by every caller of getInstance, so the context and last
         * category are global.
         */
        private var instance = FSAnalytics()

        fun getInstance(): FSAnalytics {
            return instance
        }
    }
}
