package numberformat

import java.text.NumberFormat

object NumberFormatUtil {
    @JvmStatic
    fun format(format: NumberFormat, number: Double): String = format.format(number)
}

object NumberFormatChecks {
    /** True for non-empty text made only of the digits 0-9. */
    @JvmStatic
    fun isDigits(text: CharSequence?): Boolean = !text.isNullOrEmpty() && text.all { it in '0'..'9' }
}
