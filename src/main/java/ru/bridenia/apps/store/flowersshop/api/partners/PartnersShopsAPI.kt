/*
 * Fetches the list of partner shops over HTTP and reports the outcome to a listener. getShops
 * sends a GET request to the URL held in the app's string resources. Jackson turns the response
 * body into an APIEnvelope wrapping a list of Shop. The callback then routes a transport or
 * parsing failure, or an envelope error, to onError, and otherwise hands the data to
 * onShopsReceived, since getShops itself returns nothing.
 */
package ru.bridenia.apps.store.flowersshop.api.partners

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.jackson.defaultMapper as mapper
import ru.bridenia.apps.store.flowersshop.R
import ru.bridenia.apps.store.flowersshop.api.APIEnvelope
import ru.bridenia.apps.store.flowersshop.api.APIHelper
import java.io.InputStream
import java.io.Reader

class PartnersShopsAPI(private val listener: PartnersShopsListener, val context: Context) {

    private val helper = APIHelper(context)

    fun getShops() {
        context.resources.getString(R.string.partners_url).httpGet()
            .header(mapOf("User-Agent" to "Cvetuli/Android"))
            .response(object : ResponseDeserializable<APIEnvelope<ArrayList<Shop>>> {
                override fun deserialize(reader: Reader): APIEnvelope<ArrayList<Shop>> {
                    // Each overload passes a TypeReference so that Jackson keeps the generic
                    // element type Shop, which a plain class argument would lose to type erasure.
                    return mapper.readValue(reader, object : TypeReference<APIEnvelope<ArrayList<Shop>>>() {})
                }

                override fun deserialize(content: String): APIEnvelope<ArrayList<Shop>> {
                    return mapper.readValue(content, object : TypeReference<APIEnvelope<ArrayList<Shop>>>() {})
                }

                override fun deserialize(bytes: ByteArray): APIEnvelope<ArrayList<Shop>> {
                    return mapper.readValue(bytes, object : TypeReference<APIEnvelope<ArrayList<Shop>>>() {})
                }

                override fun deserialize(inputStream: InputStream): APIEnvelope<ArrayList<Shop>> {
                    return mapper.readValue(inputStream, object : TypeReference<APIEnvelope<ArrayList<Shop>>>() {})
                }
            }) { _, _, (envelope, error) ->
                error?.let {
                    // An exception without a message is reported as an empty string.
                    listener.onError(it.exception.message ?: "")
                } ?: run {
                    // An envelope whose error field is null counts as success, and its data is
                    // passed on as is.
                    if (envelope!!.error == null) {
                        listener.onShopsReceived(envelope.data!!)
                    } else {
                        listener.onError(envelope.error!!)
                    }
                }
            }
    }
}
