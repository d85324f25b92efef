/*
 * Formats and parses dates with a new SimpleDateFormat on each call, so callers never share a
 * formatter instance.
 */
package support;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {

    public static String format2(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static Date parse2(String dateSt, String format) {
        try {
            // A null input and unparseable text both give null, so callers cannot tell the two
            // apart.
            if ( dateSt == null ) { return null; }
            Date result = new SimpleDateFormat(format).parse(dateSt);
            return result;
        } catch (ParseException e) {
            return null;
        }
    }
}
