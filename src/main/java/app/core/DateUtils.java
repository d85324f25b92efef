/*
 * Converts between date strings and millisecond timestamps, with parsing delegated to the shared
 * DateParser and -1 returned whenever it throws.
 */
package app.core;

import dates.DateParser;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils {
    public static long parseTimestamp(String str) {
        long timestamp = -1;

        try {
            timestamp = DateParser.getInstance().parse(str);
        } catch (Exception ignored) {
        }

        return timestamp;
    }

    public static String formatDate(long timestamp) {
        // The time part is quoted literal text, so every output shows midnight whatever the
        // timestamp's clock time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(timestamp);
    }
}
