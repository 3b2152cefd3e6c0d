/*
 * Writes a Bitmap as PNG data in JSON: as a Base64 string, a hex string or a binary value,
 * depending on the Encoding; a null bitmap is written as JSON null. The Default companion uses
 * Base64, and createContextual picks another format per property from the BitmapFormat annotation,
 * in the same way as BitmapDeserializer.
 */
package com.fasterxml.jackson

import android.graphics.Bitmap
import app.graphics.BitmapFormat
import app.graphics.encodeToBase64 as bitmapToBase64
import app.graphics.compressToBytes as bitmapToBytes
import app.support.Encoding
import app.support.toHex
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.BeanProperty
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.ContextualSerializer
import java.io.IOException

open class BitmapSerializer(

    private val format: Encoding = Encoding.Base64

) : JsonSerializer<Bitmap?>(), ContextualSerializer {

    companion object Default : BitmapSerializer()

    override fun createContextual(prov: SerializerProvider, property: BeanProperty): JsonSerializer<Bitmap?> {
        /**
         * An annotation with another format gives a new instance for that property; this shared
         * instance keeps its own format.
         */
        return property.getAnnotation(BitmapFormat::class.java)?.format
            ?.takeIf { value -> value !== format }
            ?.let { value -> BitmapSerializer(value) } ?: this
    }

    @Throws(IOException::class)
    override fun serialize(value: Bitmap?, g: JsonGenerator, provider: SerializerProvider) {
        when (value) {
            // Null is written directly, so the format branches below can assume a bitmap is
            // present.
            null -> g.writeNull()
            else -> when (format) {
                // Every branch compresses to PNG, a lossless format, whatever format the bitmap
                // came from.
                Encoding.Base64 -> g.writeStringSafely(value.bitmapToBase64(Bitmap.CompressFormat.PNG))

                // The compressed bytes are hex-encoded; a null from compression is passed on to
                // writeStringSafely as null.
                Encoding.Hex -> g.writeStringSafely(
                    value.bitmapToBytes(Bitmap.CompressFormat.PNG)
                        ?.toHex()
                        ?.toString()
                )

                Encoding.Binary -> g.writeBinarySafely(value.bitmapToBytes(Bitmap.CompressFormat.PNG))

            }
        }
    }

}
