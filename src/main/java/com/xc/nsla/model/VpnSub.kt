/*
 * Immutable subscription record that Jackson binds from the annotated keys; every property except
 * discount has a non-null default.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * discount is the only nullable property and defaults to null, while price and cost come from the
 * separate keys price and paymentPrice.
 */
@Keep
data class VpnSub(

    @JsonProperty("code")
    val code: String = "",

    @JsonProperty("packageName")
    val name: String = "",

    @JsonProperty("price")
    val price: Double = 0.0,

    @JsonProperty("paymentPrice")
    val cost: Double = 0.0,

    @JsonProperty("norms")
    val unit: Int = 0,

    @JsonProperty("num")
    val days: Int = 0,

    @JsonProperty("packageType")
    val type: Int = 0,

    @JsonProperty("description")
    val description: String = "",

    @JsonProperty("discountValue")
    val discount: Double? = null

) {

}
