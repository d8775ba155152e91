/*
 * Wraps the "shop" JSON object so Jackson yields ShopPrimaryInfo.
 */
package ru.bridenia.apps.store.flowersshop.api.shop

import com.fasterxml.jackson.annotation.JsonProperty

data class ShopInfo(@JsonProperty("shop") val info: ShopPrimaryInfo)
