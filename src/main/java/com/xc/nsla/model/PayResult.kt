/*
 * Immutable pair of code and message that Jackson binds; code defaults to -1 and message to null.
 */
package com.xc.nsla.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class PayResult(

    @JsonProperty("payResultStatus")
    val code: Int = -1,

    @JsonProperty("errMsg")
    val message: String? = null

)
