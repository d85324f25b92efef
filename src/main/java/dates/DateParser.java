package dates;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
        String value = text.trim();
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
}
