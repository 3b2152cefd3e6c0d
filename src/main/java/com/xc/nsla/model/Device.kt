/*
 * Holds one device record that Jackson binds through the annotated JSON keys, and timestamp stays
 * null when its key is absent.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Device {
    @JsonProperty("deviceName")
    var name: String = ""

    @JsonProperty("deviceCode")
    var code: String = ""

    @JsonProperty("deviceModel")
    var model: String = ""

    @JsonProperty("loginTime")
    var timestamp: Long? = null

    @JsonProperty("systemVersion")
    var os: String = ""

    @JsonProperty("local")
    var myself: Boolean = false

    /**
     * With no annotation, mobile binds to the JSON key mobile.
     */
    var mobile: String = ""

}
