/*
 * Receives the result of makeOrder as either an external order id or an error message.
 */
package ru.bridenia.apps.store.flowersshop.api.extorder

interface ExternalOrderGetterListener {
    fun onOrderCreated(externalOrderId: Int)
    fun onError(message: String)
}
