package mathutil

/** A percentage as a whole number within 0..100; NaN gives 0. */
fun percent(value: Float): Int = if (value.isNaN()) 0 else value.toInt().coerceIn(0, 100)
