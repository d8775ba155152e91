/*
 * One self-delivery point parsed by Jackson, with JSON keys mapped onto renamed Kotlin properties.
 */
package ru.bridenia.apps.store.flowersshop.api.shop

import com.fasterxml.jackson.annotation.JsonProperty

data class SelfdeliveryPoint(@JsonProperty("deliveryPrice")val price: Int,@JsonProperty("freeDeliveryTreshold")val freeDeliveryThreshold: Int,@JsonProperty("id")val id: Int,@JsonProperty("name") val name: String)
