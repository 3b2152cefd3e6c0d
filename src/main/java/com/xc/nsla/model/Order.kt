/*
 * Holds one order record that Jackson binds from the annotated keys.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
class Order {

    @JsonProperty("tradeOrder")
    var code: String = ""

    @JsonProperty("packageName")
    var subscription: String = ""

    @JsonProperty("cost")
    var cost: Double = 0.0

    /**
     * status and usage start at -1 and keep that value when their keys are absent.
     */
    @JsonProperty("orderState")
    var status: Int = -1

    @JsonProperty("useStatus")
    var usage: Int = -1

    /**
     * The three Long? times stay null until their keys are read.
     */
    @JsonProperty("createTime")
    var timestamp: Long? = null

    @JsonProperty("paymentTime")
    var paytime: Long? = null

    @JsonProperty("expirationTime")
    var endtime: Long? = null

}
