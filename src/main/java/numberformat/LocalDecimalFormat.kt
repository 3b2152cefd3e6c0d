/*
 * Gives each thread its own DecimalFormat, because one DecimalFormat instance must not be shared
 * across threads. Each instance is built by formatFactory for the locale and has grouping set from
 * groupingSize. The DefaultLocalFormat companion supplies the locale's plain number format.
 */
package numberformat

import app.support.DefaultLocale
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

open class LocalDecimalFormat(
    private val formatFactory: (Locale) -> DecimalFormat,
    private val locale: Locale = DefaultLocale.current(),
    private val groupingSize: Int = 0
) : ThreadLocal<DecimalFormat>() {

    /**
     * The first get on a thread calls initialValue, and later calls on that thread return the same
     * instance.
     */
    fun currentFormat() = get()

    override fun initialValue(): DecimalFormat {
        return formatFactory(locale).apply {
            // Grouping is on only when the size is positive; for example, 3 gives 1,234,567 in an
            // English locale, while 0 gives 1234567.
            isGroupingUsed = this@LocalDecimalFormat.groupingSize > 0
            this.groupingSize = this@LocalDecimalFormat.groupingSize

        }
    }

    companion object DefaultLocalFormat :
        LocalDecimalFormat({ NumberFormat.getNumberInstance(it) as DecimalFormat })

    private val currencyFormat by lazy {
        LocalDecimalFormat({ NumberFormat.getCurrencyInstance(it) as DecimalFormat })
    }

    private val percentFormat by lazy {
        LocalDecimalFormat({ NumberFormat.getPercentInstance(it) as DecimalFormat })
    }

    private val integerFormat by lazy {
        LocalDecimalFormat({ NumberFormat.getIntegerInstance(it) as DecimalFormat })
    }

}
