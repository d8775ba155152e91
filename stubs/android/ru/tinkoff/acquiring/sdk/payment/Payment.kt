// Stand-in for the Tinkoff acquiring SDK's payment process: without a bank it always reports an error.
package ru.tinkoff.acquiring.sdk.payment

import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException
import ru.tinkoff.acquiring.sdk.models.AsdkState
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions

enum class PaymentState { STARTED }

interface PaymentListener {
    fun onStatusChanged(status: PaymentState)
    fun onSuccess(paymentId: Long, cardId: String?, rebillId: String?)
    fun onUiNeeded(info: AsdkState)
    fun onError(error: Throwable, paymentId: Long?)
}

abstract class PaymentListenerAdapter : PaymentListener

class PaymentProcess(private val options: PaymentOptions) {
    private val listeners = mutableListOf<PaymentListener>()

    fun subscribe(listener: PaymentListener): PaymentProcess = apply { listeners.add(listener) }

    /**
     * Each listener gets STARTED and then this error at once, with no bank request, unlike the
     * real SDK.
     */
    fun start(): PaymentProcess = apply {
        val order = options.order
        val error = AcquiringSdkException("Оплата заказа ${order.orderId} на ${order.amount} ₽ не проведена: банк недоступен")
        listeners.forEach {
            it.onStatusChanged(PaymentState.STARTED)
            it.onError(error, null)
        }
    }
}
