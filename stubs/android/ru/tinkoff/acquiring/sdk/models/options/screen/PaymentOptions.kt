// Stand-in for the Tinkoff acquiring SDK's payment options and their builder.
package ru.tinkoff.acquiring.sdk.models.options.screen

import ru.tinkoff.acquiring.sdk.utils.Money

class PaymentOptions {
    lateinit var order: OrderOptions
    lateinit var customer: CustomerOptions
    lateinit var features: FeaturesOptions

    fun setOptions(block: PaymentOptions.() -> Unit): PaymentOptions = apply(block)

    fun orderOptions(block: OrderOptions.() -> Unit) {
        order = OrderOptions().apply(block)
    }

    fun customerOptions(block: CustomerOptions.() -> Unit) {
        customer = CustomerOptions().apply(block)
    }

    fun featuresOptions(block: FeaturesOptions.() -> Unit) {
        features = FeaturesOptions().apply(block)
    }
}

class OrderOptions {
    lateinit var orderId: String
    lateinit var amount: Money
    var title: String? = null
    var description: String? = null
    var isRecurrentPayment = false
}

class CustomerOptions {
    var checkType: String? = null
    var customerKey: String? = null
}

class FeaturesOptions {
    var useSecureKeyboard = false
}
