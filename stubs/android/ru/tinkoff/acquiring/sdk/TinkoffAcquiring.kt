// Stand-in for the Tinkoff acquiring SDK entry points: there is no bank behind it, every payment ends unpaid.
package ru.tinkoff.acquiring.sdk

import android.app.Activity
import android.content.Context
import ru.tinkoff.acquiring.sdk.models.AsdkState
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions
import ru.tinkoff.acquiring.sdk.payment.PaymentProcess
import ru.tinkoff.acquiring.sdk.ui.PaymentActivity
import ru.tinkoff.acquiring.sdk.utils.SampleAcquiringTokenGenerator

class TinkoffAcquiring(val context: Context, val terminalKey: String, val publicKey: String) {

    /**
     * state is ignored, and the screen started never takes a payment, unlike the real SDK's
     * payment form.
     */
    fun openPaymentScreen(activity: Activity, options: PaymentOptions, requestCode: Int, state: AsdkState? = null) {
        PaymentActivity.start(activity, requestCode, options.order.orderId, options.order.amount)
    }

    fun initPayment(token: String, options: PaymentOptions): PaymentProcess = PaymentProcess(options)

    companion object {
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER
        const val EXTRA_ERROR = "extra_error"
    }
}

object AcquiringSdk {
    var tokenGenerator: SampleAcquiringTokenGenerator? = null
}
