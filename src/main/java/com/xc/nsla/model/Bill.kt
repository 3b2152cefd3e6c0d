/*
 * Holds one record read by Jackson, with each property filled from the JSON key in its annotation
 * rather than from its own name.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Bill {

    @JsonProperty("expirationTime")
    var to: Long = 0

    @JsonProperty("activateTime")
    var from: Long = 0

    @JsonProperty("packageName")
    var name: String = ""

    @JsonProperty("num")
    var year: Int = 0

    @JsonProperty("adsl")
    var adsl: String = ""

    @JsonProperty("desc")
    var description: String = ""

}
