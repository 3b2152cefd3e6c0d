package numberformat

import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {
    /**
     * SimpleDateFormat is not thread-safe, so each caller passes its own instance.
     */
    @JvmStatic
    fun format(format: SimpleDateFormat, date: Date): String = format.format(date)
}
