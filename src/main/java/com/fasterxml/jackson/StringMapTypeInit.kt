/*
 * Each call makes a new TypeReference that keeps the HashMap<String, String> type past erasure.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.core.type.TypeReference
import java.util.HashMap

object StringMapTypeInit : Function0<TypeReference<HashMap<String, String>>> {
    override fun invoke(): TypeReference<HashMap<String, String>> =
        object : TypeReference<HashMap<String, String>>(){}
}
