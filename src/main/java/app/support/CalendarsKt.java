/*
 * Formats a calendar's time with a pattern and locale through DateFormatter. If the pattern is
 * invalid or formatting fails, the stack trace is printed and null is returned.
 */
package app.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import numberformat.DateFormatter;

public abstract class CalendarsKt {
    public static final String format(Calendar calendar, String pattern, Locale locale) {
        try {
            return DateFormatter.format(new SimpleDateFormat(pattern, locale), calendar.getTime());
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static final Calendar currentCalendar() {
        return Calendar.getInstance();
    }
}
