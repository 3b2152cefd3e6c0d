/*
 * A Retrofit converter factory that claims every type. RequestBody and ResponseBody pass through
 * unchanged, String and ByteArray become text or binary bodies, and everything else is JSON
 * written or read with the mapper. Because it never returns null, Retrofit consults no factory
 * registered after it, so any more specific factory, such as ArrayNodeConverterFactory, must be
 * added before it.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.json.JsonMapper
import com.fasterxml.jackson.module.kotlin.jacksonMapperBuilder
import http.MediaTypes
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

open class JacksonConverterFactory(
    protected val mapper: ObjectMapper = Jackson.Default.mapper
) : Converter.Factory() {

    companion object : JacksonConverterFactory()

    /**
     * Builds a fresh mapper with the Kotlin module builder and lets the caller adjust the builder
     * first, keeping those settings apart from the shared default mapper.
     */
    constructor(init: JsonMapper.Builder.() -> Unit) : this(
        mapper = jacksonMapperBuilder()
            .apply { init() }
            .build()
    )

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<Any, RequestBody> {
        return Converter<Any, RequestBody> { src ->
            when (type) {
                RequestBody::class.java -> {
                    src as RequestBody
                }

                String::class.java -> {
                    (src as String).toRequestBody(MediaTypes.textMediaType())
                }

                ByteArray::class.java -> {
                    // The cast stands on its own line to smart-cast src to ByteArray for the size
                    // used below.
                    src as ByteArray
                    src.toRequestBody(
                        contentType = MediaTypes.binaryMediaType(),
                        offset = 0,
                        byteCount = src.size
                    )
                }

                else -> {
                    runCatching {
                        // Encoded explicitly as UTF-8 so the byte count matches the bytes sent;
                        // any failure is printed and fails the call.
                        val bytes = mapper.toJson(src)!!.toByteArray(Charsets.UTF_8)
                        bytes.toRequestBody(
                            contentType = MediaTypes.jsonMediaType(),
                            offset = 0,
                            byteCount = bytes.size
                        )
                    }.onFailure { error -> error.printStackTrace() }
                        .getOrThrow()
                }
            }
        }
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, Any> {
        return Converter<ResponseBody, Any> {
            when (type) {
                ResponseBody::class.java -> {
                    // The raw body is returned unclosed, so the caller owns it and must close it.
                    it
                }

                String::class.java -> {
                    // string() reads the whole body and closes it.
                    it.string()
                }

                ByteArray::class.java -> {
                    it.bytes()
                }

                else -> {
                    // use closes the body even when parsing fails; a failure fails the call.
                    it.use {
                        runCatching {
                            val json = it.string()
                            // readValue rather than fromJson, which gives null for a parse error.
                            mapper.readValue<Any>(json, mapper.constructType(type))
                        }.onFailure { error -> error.printStackTrace() }
                            .getOrThrow()
                    }
                }
            }
        }
    }

    override fun stringConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<Any, String> {
        return Converter<Any, String> {
            when (type) {
                String::class.java -> {
                    it as String
                }

                else -> {
                    // Other types become their JSON text, so a data class passed as a query or
                    // path value is sent as JSON.
                    mapper.toJson(it)
                }
            }
        }
    }
}
