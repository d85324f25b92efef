/*
 * Checks PhoneNumberHelper with Italy as the default region. A local mobile number and a number
 * with its own +44 prefix are valid, a two-digit number parses but is invalid, and plain text
 * throws PhoneParseException.
 */
package phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneNumberHelperTest {
    @Test
    public void validatesNumbersReadAsItalian() throws Exception {
        PhoneNumberHelper helper = PhoneNumberHelper.getInstance();
        assertTrue(helper.isValidNumber(helper.parse("347 123 4567", "IT")));
        assertTrue(helper.isValidNumber(helper.parse("+44 20 7946 0018", "IT")));
        assertFalse(helper.isValidNumber(helper.parse("12", "IT")));
        assertThrows(PhoneParseException.class, () -> helper.parse("not a number", "IT"));
    }
}
