/*
 * Supplies a TextCodec whose fromJson and toJson both delegate to Jackson.Default; each call to
 * invoke returns a new wrapper around that same instance.
 */
package com.fasterxml.jackson

import app.support.TextCodec
import java.lang.reflect.Type

object JacksonCodecInit : Function0<TextCodec> {
    override fun invoke(): TextCodec = object : TextCodec() {
        override fun <T> fromJson(content: String, type: Type): T? {
            return Jackson.Default.fromJson(content, type)
        }

        override fun <T> toJson(value: T?): String? {
            return Jackson.Default.toJson(value)
        }
    }
}
