/*
 * Fetches the partners' shop list and reconciles the stored current shop with it. checkAndMigrate
 * only starts the request; the work runs when the listener receives shops: first a legacy city
 * saved in preferences is read and cleared, its legacy push topics are dropped and a shop with the
 * same city name becomes current; then the current shop is matched against the list by city name.
 * Request errors are ignored.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.content.Context

import androidx.core.content.edit

import ru.bridenia.apps.store.flowersshop.api.ShopManager
import ru.bridenia.apps.store.flowersshop.api.partners.PartnersShopsAPI
import ru.bridenia.apps.store.flowersshop.api.partners.PartnersShopsListener
import ru.bridenia.apps.store.flowersshop.api.partners.Shop

class ShopMigrateHelper(shopManager: ShopManager) {

    val _manager: ShopManager
    private val api: PartnersShopsAPI

    init {
        _manager = shopManager
        val listener = object : PartnersShopsListener {
            override fun onShopsReceived(shops: ArrayList<Shop>) {
                migrateIfNeeded(shops)
            }

            override fun onError(message: String) {}
        }
        api = PartnersShopsAPI(listener, shopManager.context)
    }

    fun checkAndMigrate() {
        api.getShops()
    }

    private fun migrateIfNeeded(shops: ArrayList<Shop>) {
        // Legacy migration runs first so that the shop it may set is the one migrateIfChanged then
        // checks.
        migrateFromLegacy(shops)
        migrateIfChanged(shops)
    }

    private fun migrateFromLegacy(shops: ArrayList<Shop>) {
        getLegacyShopAndClear()?.let { legacyShop ->
            SubscriptionManager(_manager).unsubscribeFromLegacy(legacyShop.cityId)
            shops.firstOrNull { it.cityName == legacyShop.cityName }
                ?.also { _manager.setCurrentShop(it) }
        }
    }

    // Resets the app when the current shop's city is no longer in the partners list
    private fun migrateIfChanged(shops: ArrayList<Shop>) {
        _manager.currentShop?.let { currentShop ->
            shops.firstOrNull { it.cityName == currentShop.cityName }
                ?.also { ActualShopMaybeDeleted ->
                    if (ActualShopMaybeDeleted.shopId != currentShop.shopId)
                        _manager.setCurrentShop(ActualShopMaybeDeleted)
                }
                ?: _manager.context.resetApplication(true)
        }
    }

    private fun getLegacyShopAndClear(): LegacyShop? {
        val prefs = _manager.context.getSharedPreferences("FSShop-Prefs", Context.MODE_PRIVATE)
        return try {
            // The key is removed only after fromJSON returns; if it throws, null is returned and
            // the saved city stays for the next attempt.
            LegacyShop.fromJSON(prefs.getString("Prefs-City", "") ?: "")
                .also { prefs.edit { remove("Prefs-City") } }
        } catch (e: Exception) {
            null
        }
    }
}
