/*
 * Handles an incoming link intent and always ends by calling finish(), so the activity never stays
 * on screen. It accepts only the "cvetuliapp" scheme with at least two path segments, taken as an
 * action and an order number. For "order_pay" it opens SuccessActivity only when that number
 * equals the id of the current shop's current order.
 */
package ru.bridenia.apps.store.flowersshop

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import ru.bridenia.apps.store.flowersshop.api.ShopManager

class DeeplinkHandlerActivity : AppCompatActivity() {
    private val shopManager: ShopManager
        get() = (application as FlowersShop).getCurrentShop()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleDeeplink()
    }

    private fun handleDeeplink() {
        if (intent.data == null) return finish()

        val data = intent.data
        if (data!!.scheme != "cvetuliapp") return finish()

        if (data.getPathSegments().size < 2) return finish()
        val action = data.getPathSegments()[0]
        val orderIdString = data.getPathSegments()[1]
        // A non-numeric segment gives null, which never matches a non-null currentOrderId, so no
        // success screen opens.
        val orderId = orderIdString.toIntOrNull()

        val currentOrder = (application as FlowersShop).getCurrentShop().currentOrder
        val currentOrderId = if ((currentOrder == null)) null else currentOrder.orderId

        when (action) {
            "order_pay" -> if ((currentOrderId != null) && currentOrderId == orderId) {
                startActivity(Intent(this, SuccessActivity::class.java))
            }
        }
        finish()
    }
}
