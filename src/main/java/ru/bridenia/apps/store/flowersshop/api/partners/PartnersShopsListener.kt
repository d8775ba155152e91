/*
 * Callbacks through which PartnersShopsAPI delivers either the shop list or an error message.
 */
package ru.bridenia.apps.store.flowersshop.api.partners

interface PartnersShopsListener {
    fun onShopsReceived(shops: ArrayList<Shop>)
    fun onError(message: String)
}
