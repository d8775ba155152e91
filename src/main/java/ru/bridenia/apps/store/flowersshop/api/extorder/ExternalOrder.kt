/*
 * Response payload that holds the numeric id of the created external order.
 */
package ru.bridenia.apps.store.flowersshop.api.extorder

import com.fasterxml.jackson.annotation.JsonProperty

data class ExternalOrder(@JsonProperty("external_order_id") val id: Int)
