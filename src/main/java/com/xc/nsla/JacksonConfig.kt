/*
 * A JsonMapper builder extension that Startup applies to Jackson.Default. It drops null properties
 * and sorts both map keys and bean properties alphabetically, so the same object always serializes
 * to the same JSON.
 */
package com.xc.nsla

import com.fasterxml.jackson.defaults
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.json.JsonMapper

val JacksonConfig = fun JsonMapper.Builder.(){
    serializationInclusion(JsonInclude.Include.NON_NULL)

    defaults()
    configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true)
    configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
}
