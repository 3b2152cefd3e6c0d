/*
 * A KotlinModule builder hook that leaves every setting at its default.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.module.kotlin.KotlinModule

object JacksonDefaults : Function1<KotlinModule.Builder, Unit> {
    override fun invoke(builder: KotlinModule.Builder) {}
}
