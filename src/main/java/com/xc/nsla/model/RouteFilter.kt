/*
 * Immutable record that Jackson binds from app keys; packageName is read from appId, catalog
 * defaults to 0x01 and type to 0.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class RouteFilter(

    @JsonProperty("appId")
    val packageName: String = "",

    @JsonProperty("appName")
    val name: String = "",

    @JsonProperty("appType")
    val catalog: Int = 0x01,

    @JsonProperty("ackType")
    val type: Int = 0

) {

}
