/*
 * Checks that DateParser reads ISO timestamps as epoch milliseconds and that DateUtils round-trips
 * a day.
 */
package dates;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

import app.core.DateUtils;

public class DateParserTest {
    @Test
    public void parsesIsoTimestampsWithAndWithoutZone() throws Exception {
        // 2024-03-01T10:15:30Z is midnight, 1,709,251,200 s, plus 36,930 s, times 1000. The +01:00
        // form is the same instant plus 250 ms.
        assertEquals(1709288130000L, DateParser.getInstance().parse("2024-03-01T10:15:30Z"));
        assertEquals(1709288130250L, DateParser.getInstance().parse("2024-03-01T11:15:30.250+01:00"));
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(2024, Calendar.MARCH, 1);
        // A date alone is read as local midnight, the same value that Calendar's default zone
        // gives.
        assertEquals(midnight.getTimeInMillis(), DateParser.getInstance().parse("2024-03-01"));
        // DateUtils writes the day at midnight and reads it back; anything else reads as -1.
        assertEquals(midnight.getTimeInMillis(), DateUtils.parseTimestamp(DateUtils.formatDate(midnight.getTimeInMillis() + 3600_000)));
        assertEquals(-1, DateUtils.parseTimestamp("1 March 2024"));
    }
}
