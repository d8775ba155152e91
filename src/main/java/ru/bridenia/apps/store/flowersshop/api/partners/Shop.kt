/*
 * Describes a partner shop as read from JSON, and converts a single shop to and from JSON text
 * with Jackson.
 */
package ru.bridenia.apps.store.flowersshop.api.partners

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.github.kittinunf.fuel.jackson.defaultMapper as mapper

@Suppress("unused")
data class Shop(
    @JsonProperty("city_id") val cityId: Int,
    @JsonProperty("shop_id") val shopId: Int,
    @JsonProperty("name") val cityName: String,
    @JsonProperty("shop") val shopName: String,
    @JsonProperty("base_url") val baseURL: String
) {

    // Shops are identified by shopId alone
    override fun equals(other: Any?): Boolean {
        return shopId == (other as? Shop)?.shopId
    }

    /**
     * Returns shopId, matching equals, so two Shops with shopId 5 but different names count as one
     * element in a HashSet.
     */
    override fun hashCode(): Int {
        return shopId
    }

    fun toJSON(): String {
        return mapper.writeValueAsString(this)
    }

    companion object {
        fun fromJSON(json: String): Shop {
            return mapper.readValue(json, object : TypeReference<Shop>() {})
        }
    }
}
