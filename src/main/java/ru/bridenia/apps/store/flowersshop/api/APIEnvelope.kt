/*
 * Generic JSON wrapper that carries either a data payload or an error string.
 */
package ru.bridenia.apps.store.flowersshop.api

import com.fasterxml.jackson.annotation.JsonProperty

data class APIEnvelope<T>(@JsonProperty("data") val data: T?, @JsonProperty("error") val error: String?)
