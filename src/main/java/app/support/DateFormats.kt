package app.support

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun currentCalendar(): Calendar = Calendar.getInstance()

/** This calendar's time as text in [pattern]. */
fun Calendar.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(time)

/** This epoch-millisecond time as text in [pattern]; null when the pattern is not valid. */
fun Long.format(pattern: String): String? =
    runCatching { SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this)) }.getOrNull()
