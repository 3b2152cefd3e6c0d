package app.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import numberformat.DateFormatter;

public abstract class CalendarsKt {
    public static String format$default(Calendar calendar, String pattern, Locale locale, int mask, Object marker) {
        // Bit 2 means locale was omitted, so the default locale is used.
        if ((mask & 2) != 0) {
            locale = DefaultLocale.get();
        }
        return format(calendar, pattern, locale);
    }

    /**
     * Returns null instead of throwing, for example on an invalid pattern; the error is only
     * printed.
     */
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
