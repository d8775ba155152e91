/*
 * Exposes the order details a confirmation dialog needs (time, date, customer, phone, optional
 * address and city, a delivery flag), a Context, and an onConfirm callback.
 */
package ru.bridenia.apps.store.flowersshop.dialogs

import android.content.Context

interface ConfirmDialogDelegate {
    fun onConfirm()

    val time: String
    val date: String
    val customerName: String
    val phone: String
    val address: String?
    val city: String?
    fun getIsDelivery(): Boolean

    val context: Context
}
