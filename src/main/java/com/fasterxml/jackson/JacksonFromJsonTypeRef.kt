/*
 * A TypeReference capturing Any, for untyped reads.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.core.type.TypeReference

class JacksonFromJsonTypeRef : TypeReference<Any>()
