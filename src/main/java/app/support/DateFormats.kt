@file:JvmName("DateFormatExtensions")

package app.support

import java.util.Calendar

// Extension forms of DateFormatsKt.java (its facade name is taken by that class).

fun currentCalendar(): Calendar = Calendar.getInstance()

/** This calendar's time as text in [pattern]; null when the pattern is not valid. */
fun Calendar.format(pattern: String): String? =
    runCatching { DateFormatsKt.format(timeInMillis, pattern, DefaultLocale.get()) }.getOrNull()

/** This epoch-millisecond time as text in [pattern]; an invalid pattern throws. */
fun Long.format(pattern: String): String = DateFormatsKt.format(this, pattern, DefaultLocale.get())
