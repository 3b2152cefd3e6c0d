/*
 * Immutable record that Jackson builds through the annotated constructor, passing each JSON key to
 * its matching parameter.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * addresses and ports are the only non-null String parameters and default to empty; local, routes,
 * carrier, dns, index and notes default to null.
 */
@Keep
data class Servers @JsonCreator constructor(

    @JsonProperty("serverIp")
    val addresses: String = "",

    @JsonProperty("intranetIp")
    val local: String? = null,

    @JsonProperty("outIp")
    val routes: String? = null,

    @JsonProperty("operator")
    val carrier: String? = null,

    @JsonProperty("serverPort")
    val ports: String = "",

    @JsonProperty("serverDns")
    val dns: String? = null,

    @JsonProperty("addressHead")
    val index: Int? = null,

    @JsonProperty("ps")
    val notes: String? = null

) {

}
