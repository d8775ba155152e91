/*
 * Wraps Tinkoff card payment and Google Pay behind one helper tied to an activity. Call
 * createPendingTransaction first to build the shared payment options. Neither pay method does
 * anything until those options exist, and Google Pay also needs initGooglePay to report that it is
 * available. handleActivityResult routes results by request code, and a Google Pay token is
 * charged through initPayment, whose listener reports back to the activity.
 */
package ru.bridenia.apps.store.flowersshop.utils

import android.app.Activity
import android.content.Intent
import ru.tinkoff.acquiring.sdk.AcquiringSdk
import ru.tinkoff.acquiring.sdk.TinkoffAcquiring
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException
import ru.tinkoff.acquiring.sdk.models.AsdkState
import ru.tinkoff.acquiring.sdk.models.GooglePayParams
import ru.tinkoff.acquiring.sdk.models.enums.CheckType
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions
import ru.tinkoff.acquiring.sdk.payment.PaymentListener
import ru.tinkoff.acquiring.sdk.payment.PaymentListenerAdapter
import ru.tinkoff.acquiring.sdk.payment.PaymentState
import ru.tinkoff.acquiring.sdk.utils.GooglePayHelper
import ru.tinkoff.acquiring.sdk.utils.Money
import ru.tinkoff.acquiring.sdk.utils.SampleAcquiringTokenGenerator
import ru.bridenia.apps.store.flowersshop.R

/**
 * Заплатка над несколькими вариантами оплаты для упрощения использования в приложениях
 */
class TKSPaymentHelper(private val terminal: String, private val publicKey: String, private val activity: Activity) {

    private val tinkoffAcquiring = TinkoffAcquiring(activity.applicationContext, terminal, publicKey)

    private val paymentListener = createPaymentListener()

    // environment = 1: боевое окружение Google Pay
    private var googlePayHelper = GooglePayHelper(GooglePayParams(terminal, environment = 1))
    /**
     * Stays false until the initGooglePay callback reports availability, so payWithGooglePay does
     * nothing before then.
     */
    private var gPayAvailable = false

    /**
     * Shared by both payment paths and the listener; null means no order is prepared.
     */
    private var paymentOptions: PaymentOptions? = null

    fun initGooglePay() {
        // The result arrives asynchronously; it is both stored and forwarded so the activity can
        // show or hide its button.
        googlePayHelper.initGooglePay(activity) {
            gPayAvailable = it
            getListener()?.setGPayButtonVisible(it)
        }
    }

    fun createPendingTransaction(externalOrderId: String, totalAmount: Long, orderDescription: String, customerPrivateKey: String) {
        val password = activity.getString(R.string.tks_password)
        // Sets the SDK-wide token generator before any payment request is made.
        AcquiringSdk.tokenGenerator = SampleAcquiringTokenGenerator(password)

        paymentOptions = PaymentOptions().setOptions {
            orderOptions {
                orderId = externalOrderId
                amount = Money.ofRubles(totalAmount)
                title = "Оплата заказа"
                description = orderDescription
                isRecurrentPayment = false
            }
            customerOptions {
                checkType = CheckType.NO.toString()
                customerKey = customerPrivateKey
            }
            featuresOptions {
                useSecureKeyboard = true
            }
        }
    }

    fun payWithGooglePay() {
        // Local copy lets Kotlin smart-cast the mutable property for the null check.
        val paymentOptions = paymentOptions
        if (paymentOptions != null && gPayAvailable) {
            googlePayHelper.openGooglePay(activity, paymentOptions.order.amount, G_PAY_REQUEST_CODE)
        }
    }

    fun makeCardPayment() {
        // Silently does nothing when no order has been prepared.
        paymentOptions?.let {
            tinkoffAcquiring.openPaymentScreen(activity, it, PAYMENT_REQUEST_CODE)
        }
    }

    /**
     * Returns false for request codes this helper did not issue, so the caller can handle them
     * itself.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when (requestCode) {
            PAYMENT_REQUEST_CODE -> handleCardPay(resultCode, data)
            G_PAY_REQUEST_CODE -> handleGPay(resultCode, data)
            else -> false
        }
    }

    fun getErrorMessage(error: Throwable?): String {
        // Only SDK exceptions expose their message; null or any other error gets the generic text.
        return if (error is AcquiringSdkException) error.localizedMessage else "Оплата не завершена. Технические проблемы."
    }

    private fun getListener(): TKSPaymentHelperEventListener? {
        // Looked up on every event; if the activity does not implement the interface, events are
        // dropped.
        if (activity is TKSPaymentHelperEventListener) return activity
        return null
    }

    private fun handleCardPay(resultCode: Int, data: Intent?): Boolean {
        // Any other result code, such as a cancel, notifies nobody but still counts as handled.
        when (resultCode) {
            Activity.RESULT_OK -> getListener()?.onSuccessPayment()
            TinkoffAcquiring.RESULT_ERROR -> {
                val error = data?.getSerializableExtra(TinkoffAcquiring.EXTRA_ERROR) as Throwable?
                getListener()?.onError(error)
            }
        }
        return true
    }

    private fun handleGPay(resultCode: Int, data: Intent?): Boolean {
        val paymentOptions = paymentOptions
        // A cancelled or empty Google Pay result returns false, leaving it to the caller.
        if (data != null && resultCode == Activity.RESULT_OK) {
            val token = GooglePayHelper.getGooglePayToken(data)
            if (token != null && paymentOptions != null) {
                tinkoffAcquiring.initPayment(token, paymentOptions).subscribe(paymentListener).start()
            } else {
                // Passing null makes getErrorMessage fall back to the generic text.
                this.getListener()?.onError(null)
            }
            return true
        }
        return false
    }

    private fun createPaymentListener(): PaymentListener {
        return object : PaymentListenerAdapter() {
            override fun onStatusChanged(status: PaymentState) {
                if (status == PaymentState.STARTED) {
                    getListener()?.showProgress()
                }
            }

            override fun onSuccess(paymentId: Long, cardId: String?, rebillId: String?) {
                getListener()?.hideProgress()
                getListener()?.onSuccessPayment()
            }

            override fun onUiNeeded(info: AsdkState) {
                getListener()?.hideProgress()
                // Reopens the card screen under the card request code, so its result returns
                // through handleCardPay.
                paymentOptions?.let { options -> tinkoffAcquiring.openPaymentScreen(activity, options, TKSPaymentHelper.PAYMENT_REQUEST_CODE, info) }
            }

            override fun onError(error: Throwable, paymentId: Long?) {
                getListener()?.hideProgress()
                getListener()?.onError(error)
                // Clears the order, so createPendingTransaction must run again before a retry.
                paymentOptions = null
            }
        }
    }

    /**
     * These two distinct codes are how handleActivityResult tells the two flows apart.
     */
    companion object {
        val PAYMENT_REQUEST_CODE = 998
        val G_PAY_REQUEST_CODE = 1998
    }

}
