/*
 * Holds one user record that Jackson binds, including a nested list of Device records read from
 * terminalVos.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class User {
    @JsonProperty("userCode")
    var code: String = ""

    @JsonProperty("adsl")
    var adsl: String = ""

    @JsonProperty("tokenName")
    var header: String = ""

    @JsonProperty("tokenValue")
    var token: String = ""

    @JsonProperty("tyState")
    var trialed: Int = 0

    @JsonProperty("expirationTime")
    var expiration: Long? = null

    /**
     * devices stays null, not empty, when terminalVos is absent.
     */
    @JsonProperty("terminalVos")
    var devices: List<Device>? = null

}
