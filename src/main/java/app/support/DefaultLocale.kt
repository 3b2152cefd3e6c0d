package app.support

import java.util.Locale

/**
 * The JVM default locale, read on each access so a later change of the default is seen.
 */
object DefaultLocale {
    val locale: Locale
        get() = Locale.getDefault()

    @JvmStatic
    fun get(): Locale = locale

    fun current(): Locale = locale
}
