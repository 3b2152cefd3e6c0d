/*
 * Formats a double with a per-thread DecimalFormat built from formatFunction, the locale and the
 * grouping size. The StandardFormatter companion uses the locale's plain number format.
 */
package numberformat

import app.support.DefaultLocale
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

open class DecimalFormatter(
    formatFunction: (Locale) -> DecimalFormat,
    locale: Locale = DefaultLocale.current(),
    groupingSize: Int = 0
) {

    companion object StandardFormatter : DecimalFormatter(
        { NumberFormat.getNumberInstance(it) as DecimalFormat })

    /**
     * Created lazily on the first format call; a groupingSize of 0 turns grouping off.
     */
    private val localFormat by lazy { LocalDecimalFormat(formatFunction, locale, groupingSize) }

    private val currencyFormat by lazy {
        DecimalFormatter({ NumberFormat.getCurrencyInstance(it) as DecimalFormat })
    }

    private val percentFormat by lazy {
        DecimalFormatter({ NumberFormat.getPercentInstance(it) as DecimalFormat })
    }

    private val integerFormat by lazy {
        DecimalFormatter({ NumberFormat.getIntegerInstance(it) as DecimalFormat })
    }

    fun format(num: Double): String {
        // Each thread gets its own DecimalFormat instance from localFormat.
        return NumberFormatUtil.format(localFormat.currentFormat(), num)
    }
}
