/*
 * Jackson envelope for a response with status, message and content, built through the annotated
 * constructor. A missing key takes its default, and "error" is read as the message.
 */
package com.xc.nsla.net

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonAlias
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class WebResult<T> @JsonCreator constructor(
    @JsonProperty("status")
    val code: Int = -361435531,

    @JsonAlias("error")
    @JsonProperty("message")
    val message: String? = null,

    @JsonProperty("content")
    val content: T? = null
)
