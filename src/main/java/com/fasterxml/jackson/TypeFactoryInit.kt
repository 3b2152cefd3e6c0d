/*
 * Supplies Jackson's shared default TypeFactory instead of building a new one.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.databind.type.TypeFactory

object TypeFactoryInit : Function0<TypeFactory> {
    override fun invoke(): TypeFactory = TypeFactory.defaultInstance()
}
