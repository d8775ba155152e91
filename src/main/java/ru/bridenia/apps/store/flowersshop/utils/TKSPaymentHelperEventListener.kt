/*
 * Callbacks the activity implements to receive payment progress, results and Google Pay
 * availability.
 */
package ru.bridenia.apps.store.flowersshop.utils

interface TKSPaymentHelperEventListener {
    fun showProgress()
    fun hideProgress()
    fun onSuccessPayment()
    fun onError(error: Throwable?)
    fun setGPayButtonVisible(show: Boolean)
}
