package lookup

import kotlin.reflect.KProperty1

/** The first constant of an enum whose [property] equals [value], or null. */
fun <T : Enum<T>, V> findByProperty(type: Class<T>, property: KProperty1<T, V>, value: V): T? =
    type.enumConstants?.firstOrNull { property.get(it) == value }
