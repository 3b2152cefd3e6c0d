/*
 * Formats epoch milliseconds with a pattern and locale through DateFormatter; formatNow applies
 * this to the current time in the default locale.
 */
package app.support;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import numberformat.DateFormatter;

public abstract class DateFormatsKt {
    /**
     * ISO 8601 with milliseconds and a zone offset written as XXX, such as +02:00, or Z for UTC.
     */
    private static final String isoPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static final String format(long millis, String pattern, Locale locale) {
        return DateFormatter.format(new SimpleDateFormat(pattern, locale), new Date(millis));
    }

    public static final String getIsoPattern() {
        return isoPattern;
    }

    /**
     * In the default locale.
     */
    public static final String formatNow(String pattern) {
        return format(System.currentTimeMillis(), pattern, DefaultLocale.get());
    }
}
