/*
 * Converts values to and from UTF-8 text: strings, booleans, chars and the numeric types map to
 * their plain text form, and any other type goes through the JsonConverter's toJson and fromJson.
 * decode picks the parser from the requested Type and yields null when the text does not parse to
 * it; encode picks by the runtime type of the value and returns null for a null value.
 */
package app.support

import java.lang.reflect.Type

abstract class TextCodec : Codec, JsonConverter {
    override fun <T> decode(bytes: ByteArray, type: Type): T? {
        val encoded = runCatching { String(bytes, Charsets.UTF_8) }.getOrNull()
            ?: return null

        @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
        return when (type) {
            String::class.java -> encoded
            // Only boxed classes match these branches, so a primitive class falls through to
            // fromJson; the boolean parse accepts only lower-case true or false.
            Boolean::class.javaObjectType -> encoded.toBooleanStrictOrNull()
            // A char decodes only from text of exactly one character; empty or longer text gives
            // null.
            Char::class.javaObjectType -> encoded.toCharArray().singleOrNull()
            Byte::class.javaObjectType -> encoded.toByteOrNull()
            Short::class.javaObjectType -> encoded.toShortOrNull()
            Int::class.javaObjectType -> encoded.toIntOrNull()
            Long::class.javaObjectType -> encoded.toLongOrNull()
            UByte::class.javaObjectType -> encoded.toUByteOrNull()
            UShort::class.javaObjectType -> encoded.toUShortOrNull()
            UInt::class.javaObjectType -> encoded.toUIntOrNull()
            ULong::class.javaObjectType -> encoded.toULongOrNull()
            Float::class.javaObjectType -> encoded.toFloatOrNull()
            Double::class.javaObjectType -> encoded.toDoubleOrNull()
            else -> fromJson<Any>(encoded, type)
        } as T?
    }

    override fun <T> encode(value: T?): ByteArray? {
        if (value == null) {
            return null
        }

        return when (value) {
            is String -> value
            is Boolean -> value.toString()
            is Char -> value.toString()
            is Byte -> value.toString()
            is Short -> value.toString()
            is Int -> value.toString()
            is Long -> value.toString()
            is UByte -> value.toString()
            is UShort -> value.toString()
            is UInt -> value.toString()
            is ULong -> value.toString()
            is Float -> value.toString()
            is Double -> value.toString()
            else -> toJson(value)
        }?.toByteArray(Charsets.UTF_8)
    }
}
