// Stand-in for the Tinkoff acquiring SDK's Google Pay helper, money amount and token generator.
package ru.tinkoff.acquiring.sdk.utils

import android.app.Activity
import android.content.Intent
import ru.tinkoff.acquiring.sdk.models.GooglePayParams
import ru.tinkoff.acquiring.sdk.ui.PaymentActivity

class GooglePayHelper(val params: GooglePayParams) {

    fun initGooglePay(activity: Activity, onReady: (Boolean) -> Unit) {
        // no Google Pay behind this stand-in
        onReady(false)
    }

    fun openGooglePay(activity: Activity, amount: Money, requestCode: Int) {
        PaymentActivity.start(activity, requestCode, null, amount)
    }

    companion object {
        const val EXTRA_TOKEN = "google_pay_token"

        fun getGooglePayToken(data: Intent): String? = data.getStringExtra(EXTRA_TOKEN)
    }
}

class Money private constructor(val coins: Long) {
    override fun toString(): String = "%d,%02d".format(coins / 100, coins % 100)

    companion object {
        fun ofRubles(rubles: Long) = Money(rubles * 100)
    }
}

class SampleAcquiringTokenGenerator(val password: String)
