// Stand-in for the Tinkoff acquiring SDK's payment screen: it shows nothing and returns the payment unpaid.
package ru.tinkoff.acquiring.sdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ru.tinkoff.acquiring.sdk.TinkoffAcquiring
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException
import ru.tinkoff.acquiring.sdk.utils.Money

class PaymentActivity : Activity() {

    /**
     * Shows no form: it finishes at once with RESULT_ERROR and an AcquiringSdkException, where the
     * real screen takes card details.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val order = intent.getStringExtra(EXTRA_ORDER_ID)?.let { " заказа $it" } ?: ""
        val error = AcquiringSdkException("Оплата$order на ${intent.getStringExtra(EXTRA_AMOUNT)} ₽ не проведена: банк недоступен")
        setResult(TinkoffAcquiring.RESULT_ERROR, Intent().putExtra(TinkoffAcquiring.EXTRA_ERROR, error))
        finish()
    }

    companion object {
        private const val EXTRA_ORDER_ID = "order_id"
        private const val EXTRA_AMOUNT = "amount"

        fun start(activity: Activity, requestCode: Int, orderId: String?, amount: Money) {
            val intent = Intent(activity, PaymentActivity::class.java)
                .putExtra(EXTRA_ORDER_ID, orderId)
                .putExtra(EXTRA_AMOUNT, amount.toString())
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
