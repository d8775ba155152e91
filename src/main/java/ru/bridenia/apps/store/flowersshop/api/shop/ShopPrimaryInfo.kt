/*
 * Holds shop header contacts, time zone and self-delivery settings parsed from the "shop" JSON
 * object.
 */
package ru.bridenia.apps.store.flowersshop.api.shop

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

data class ShopPrimaryInfo(
        @JsonProperty("header_address")val officeAddress: String,
        @JsonProperty("header_phone_1")val officePhone: String,
        @JsonProperty("timezone")val timeZoneRaw: String,
        @JsonProperty("server_time")val serverTimeRaw: String,
        @JsonProperty("selfdelivery_status", required = false)val selfDeliveryEnabledRaw: Int?,
        @JsonProperty("selfdelivery_points", required = false)val selfDeliveryPoints: ArrayList<SelfdeliveryPoint>?
)
