/*
 * Caches the UTC, GMT and JVM default time zones on first access.
 */
package app.support

import java.util.TimeZone

val utcZone: TimeZone by lazy {
    TimeZone.getTimeZone("UTC")
}

private val gmtZone: TimeZone by lazy {
    TimeZone.getTimeZone("GMT")
}

val defaultZone: TimeZone by lazy {
    TimeZone.getDefault()
}
