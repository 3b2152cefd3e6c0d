/*
 * Holds one record bound by Jackson; address and node read the keys nodeIp and noteName, and delay
 * stays null when absent.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Metric {

    @JsonProperty("nodeIp")
    var address: String = ""

    @JsonProperty("noteName")
    var node: String = ""

    @JsonProperty("effect")
    var effect: String = ""

    @JsonProperty("delay")
    var delay: Long? = null

}
