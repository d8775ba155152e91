/*
 * A Jackson-mapped record of a city name and numeric id, built from a JSON string.
 */
package ru.bridenia.apps.store.flowersshop.utils

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.github.kittinunf.fuel.jackson.defaultMapper as mapper

data class LegacyShop(
    @JsonProperty("cityName")
    val cityName: String,
    @JsonProperty("cityId")
    val cityId: Int
) {
    companion object {
        /**
         * Parses with Fuel's shared default Jackson mapper; malformed JSON surfaces to the caller
         * as JsonProcessingException.
         */
        @Throws(JsonProcessingException::class)
        fun fromJSON(json: String): LegacyShop {
            return mapper.readValue<LegacyShop>(
                json,
                object : TypeReference<LegacyShop>() {
                }
            )
        }
    }
}
