/*
 * Plugs into Retrofit as a converter factory that answers only for types declared exactly as
 * ArrayNode and returns null for every other type, so Retrofit moves on to the next registered
 * factory. Request bodies and string parameters are the node's toString text, and responses are
 * parsed with the mapper. The companion object is a ready instance that uses
 * Jackson.Default.mapper.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import http.MediaTypes
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * The mapper is used only to read responses; writing relies on the node's own toString.
 */
open class ArrayNodeConverterFactory(
    protected val mapper: ObjectMapper = Jackson.Default.mapper
) : Converter.Factory() {
    companion object : ArrayNodeConverterFactory()
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ArrayNode, RequestBody>? {
        /**
         * This is an identity check against the class object, so subtypes and parameterized types
         * such as List<ArrayNode> fall through to other factories.
         */
        if (type !== ArrayNode::class.java) {
            return null
        }
        return Converter<ArrayNode, RequestBody> { dst ->
            try {
                val content = dst.toString()
                content.toRequestBody(MediaTypes.jsonMediaType())
            } catch (any: Throwable) {
                // A failure is printed and the converter yields null instead of throwing.
                any.printStackTrace()
                null
            }
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, ArrayNode>? {
        if (type !== ArrayNode::class.java) {
            return null
        }
        return Converter<ResponseBody, ArrayNode> {
            it.use {
                try {
                    // An empty body yields null; malformed JSON fails the call (readTree rather
                    // than fromJson, which gives null for a parse error).
                    it.string().takeIf { str -> str.isNotEmpty() }
                        ?.let { str -> mapper.readTree(str) }
                        ?.let { dst -> dst.toArrayNode() }
                } catch (any: Throwable) {
                    any.printStackTrace()
                    // The exception is rethrown after printing, so Retrofit reports the error to
                    // the caller instead of handing back a null result.
                    throw any
                }
            }
        }
    }

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ArrayNode, String>? {
        if (type !== ArrayNode::class.java) {
            return null
        }
        return Converter<ArrayNode, String> {
            try {
                it.toString()
            } catch (any: Throwable) {
                any.printStackTrace()
                null
            }
        }
    }
}
