/*
 * Converts between millisecond Long values and "/Date(ms±offset)/" JSON date text, and parsing
 * discards any time-zone offset.
 */
package support;

public abstract class JsonDateUtils {

    public static Long parseJsonDate(String dateSt) {
        if (dateSt == null || "NULL".equalsIgnoreCase(dateSt)) {
            return null;
        }
        // For example, with /Date(-500-0100)/ the last '-' is the offset sign, the text is cut
        // there, and the result is -500. A '-' directly after '(' is kept as the value's sign.
        int minus = dateSt.lastIndexOf('-');
        dateSt = dateSt.substring(0, dateSt.contains("+") ? dateSt.indexOf("+")
                : minus > dateSt.indexOf('(') + 1 ? minus : dateSt.indexOf(")"));
        dateSt = dateSt.replace("/Date(", "");
        return Long.valueOf(dateSt);
    }

    public static String formatJsonDate(String dateSt) {
        dateSt = "/Date(" + dateSt + ")/";
        return dateSt;
    }
}
