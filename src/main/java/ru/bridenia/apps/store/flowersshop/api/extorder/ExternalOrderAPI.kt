/*
 * Posts a create request for an external order to the payment gateway and reports the result
 * through the listener. The call runs asynchronously through Fuel, and its callback passes on
 * either the new order id or an error message.
 */
package ru.bridenia.apps.store.flowersshop.api.extorder

import android.content.Context

import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.jackson.responseObject
import com.google.gson.Gson

import ru.bridenia.apps.store.flowersshop.R
import ru.bridenia.apps.store.flowersshop.api.APIEnvelope

class ExternalOrderAPI(_listener: ExternalOrderGetterListener, _context: Context) {

    private val listener = _listener

    val context: Context = _context

    fun makeOrder(internalOrderId: Int, shopId: Int, provider: String) {
        // The gateway base URL comes from string resources, not from the shop URL that APIHelper
        // builds.
        val paymentGateway = context.resources.getString(R.string.payment_gateway)
        val url = "$paymentGateway/inter-shop-order.php"
        val capabilities = arrayListOf("PARTNERS_NETWORK_V2")
        val map = hashMapOf(
                "method" to "create",
                "internal_order_id" to internalOrderId,
                "shop_id" to shopId,
                "provider" to provider,
                "capabilities" to capabilities
        )
        // Gson serializes the map, so capabilities is sent as a JSON array.
        val json = Gson().toJson(map)
        url.httpPost().jsonBody(json).responseObject<APIEnvelope<ExternalOrder>> { _, _, result ->
                    val (envelope, error) = result
                    // Transport or parse failures take the outer else branch, while a parsed body
                    // with a non-null error string takes the inner one.
                    when (error) {
                        null -> when (envelope!!.error) {
                            // When error is null, the code expects data to be present.
                            null -> listener.onOrderCreated(envelope.data!!.id)
                            else -> listener.onError(envelope.error!!)
                        }
                        else -> listener.onError(error.exception.message ?: "")
                    }
                }
    }
}
