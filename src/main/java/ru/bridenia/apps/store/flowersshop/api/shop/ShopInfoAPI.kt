/*
 * Fetches shop data with an HTTP GET and deserializes the enveloped JSON with Jackson. It then
 * hands either the data or an error message to the listener.
 */
package ru.bridenia.apps.store.flowersshop.api.shop

import android.content.Context

import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.jackson.responseObject

import ru.bridenia.apps.store.flowersshop.api.APIEnvelope
import ru.bridenia.apps.store.flowersshop.api.APIHelper

class ShopInfoAPI(private val listener: ShopInfoListener, val context: Context){

    private val helper = APIHelper(context)

    fun getShopInfo() {
        val request = helper.urlForRequest("getShopPrimaryData").httpGet()
        // Runs when the response arrives: transport or parse failures arrive in err, while
        // server-reported failures arrive in envelope.error.
        request.responseObject<APIEnvelope<ShopInfo>>(){_, _, result ->
            val (envelope, err) = result
            if(err == null) {
                if(envelope!!.error == null) {
                    listener.onDataReceived(envelope.data!!)
                } else {
                    listener.onError(envelope.error!!)
                }
            } else {
                // Falls back to an empty message when the exception carries none.
                listener.onError(err.exception.message ?: "")
            }
        }
    }
}
