package dates;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ISO 8601 timestamps as the server and DateUtils.formatDate write them: a date, optionally
 * with a time, fraction of seconds and zone ("Z" or "+01:00"). Without a zone the default time
 * zone applies.
 */
public class DateParser {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd"
    };

    private static final Pattern FRACTION = Pattern.compile("T\\d{2}:\\d{2}:\\d{2}\\.(\\d+)");

    private static DateParser instance;

    public static synchronized DateParser getInstance() {
        if (instance == null) {
            instance = new DateParser();
        }
        return instance;
    }

    /** Milliseconds since the epoch; ParseException when the text is no ISO 8601 timestamp. */
    public long parse(String text) throws ParseException {
        if (text == null) throw new ParseException("null", 0);
        String value = normalizeFraction(text.trim());
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date.getTime();
            }
        }
        throw new ParseException(text, 0);
    }

    /** Pads or truncates the fraction of seconds to exactly three digits (milliseconds). */
    private static String normalizeFraction(String value) {
        Matcher m = FRACTION.matcher(value);
        if (!m.find()) return value;
        String digits = (m.group(1) + "00").substring(0, 3);
        return value.substring(0, m.start(1)) + digits + value.substring(m.end(1));
    }
}
