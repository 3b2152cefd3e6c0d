/*
 * Reads a Boolean leniently from any JSON token, with JSON null and a missing value both giving
 * false.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import java.io.IOException

open class BooleanDeserializer : JsonDeserializer<Boolean>() {

    companion object Default : BooleanDeserializer()

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Boolean {
        /**
         * Strings and other tokens fall to the last branch, where only the text "true" in any
         * letter case is true, so "1" or "yes" gives false.
         */
        return when (p.currentToken) {
            JsonToken.VALUE_TRUE -> {
                true
            }

            JsonToken.VALUE_FALSE,
            JsonToken.VALUE_NULL -> {
                false
            }

            JsonToken.VALUE_NUMBER_INT -> {
                // Any nonzero integer is true, so 2 and -1 both give true while 0 gives false.
                p.intValue != 0
            }

            else -> {
                "true".equals(p.text, ignoreCase = true)
            }
        }
    }

    override fun getNullValue(ctxt: DeserializationContext): Boolean {
        return false
    }

    @Deprecated("Deprecated in Java")
    override fun getNullValue(): Boolean {
        return false
    }
}
