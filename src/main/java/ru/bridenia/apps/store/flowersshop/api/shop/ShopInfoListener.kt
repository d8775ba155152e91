/*
 * Receives ShopInfoAPI results: parsed shop data, or an error message.
 */
package ru.bridenia.apps.store.flowersshop.api.shop

interface ShopInfoListener {
    fun onDataReceived(info: ShopInfo)

    fun onError(message: String)
}
