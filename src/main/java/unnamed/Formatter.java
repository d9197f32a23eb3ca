/*
 * format parses the value as a whole number of seconds and builds the text from Calendar fields in
 * the default time zone, padding each to two digits; text that does not parse comes back
 * unchanged.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats a value for #{key}: seconds since 1970 become "yyyy-mm-dd hh:mm"; other text is kept.
 */
final class Formatter {
    static String format(String value) {
        long seconds;
        try {
            seconds = Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(seconds * 1000L));
        // MONTH counts from 0, hence the +1.
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
                + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }
}
