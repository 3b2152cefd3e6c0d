/*
 * Turns a JSON string token into an Android Bitmap by decoding the text as Base64 or hex, or by
 * reading the parser's binary value, according to the configured Encoding. The Default companion
 * uses Base64, and createContextual switches format per property through the BitmapFormat
 * annotation. A non-string token, an empty string or a decoding failure gives null, and a
 * failure's exception is printed.
 */
package com.fasterxml.jackson

import android.graphics.Bitmap
import android.util.decodeBase64
import app.graphics.BitmapFormat
import app.graphics.decodeByteArray
import app.support.Encoding
import app.support.parseHex
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.BeanProperty
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.deser.ContextualDeserializer

open class BitmapDeserializer(

    private val format: Encoding = Encoding.Base64

) : JsonDeserializer<Bitmap?>(), ContextualDeserializer {

    companion object Default : BitmapDeserializer()

    override fun createContextual(ctxt: DeserializationContext, property: BeanProperty): JsonDeserializer<Bitmap?> {
        /**
         * An annotation with another format gives a new instance for that property; this shared
         * instance keeps its own format.
         */
        return property.getAnnotation(BitmapFormat::class.java)?.format
            ?.takeIf { value -> value !== format }
            ?.let { value -> BitmapDeserializer(value) } ?: this
    }

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Bitmap? {
        // Only VALUE_STRING passes this check, so a JSON null, number or object returns null
        // without the parser being read further.
        return p.takeIf { parser -> parser.currentToken === JsonToken.VALUE_STRING }

            ?.runCatching {
                when (format) {
                    Encoding.Base64 -> p.text.takeIf { s -> s.isNotEmpty() }
                        ?.let { s -> s.decodeBase64() }
                        ?.let { bytes -> bytes.decodeByteArray() }

                    Encoding.Hex -> p.text.takeIf { s -> s.isNotEmpty() }
                        ?.let { s -> parseHex(s) }
                        ?.decodeByteArray()

                    Encoding.Binary -> p.binaryValue?.decodeByteArray()
                }
            }?.onFailure { any -> any.printStackTrace() }
            ?.getOrNull()
    }

}
