/*
 * Checks that TaxCode accepts valid codes, upper-casing them. It refuses, with
 * IllegalArgumentException, a wrong check character, the month letter Z, the day 35 and a code one
 * character short.
 */
package app.taxcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TaxCodeTest {
    @Test
    public void acceptsCodesWithTheirCheckCharacter() {
        assertEquals("RSSMRA85T10A562S", new TaxCode("rssmra85t10a562s").toString());
        // Omocodia: the last place digit 2 written as N changes the check character.
        assertEquals("RSSMRA85T10A56NH", new TaxCode("RSSMRA85T10A56NH").toString());
    }

    @Test
    public void refusesAWrongCheckCharacterMonthOrDay() {
        assertThrows(IllegalArgumentException.class, () -> new TaxCode("RSSMRA85T10A562T"));
        assertThrows(IllegalArgumentException.class, () -> new TaxCode("RSSMRA85Z10A562S"));
        assertThrows(IllegalArgumentException.class, () -> new TaxCode("RSSMRA85T35A562S"));
        assertThrows(IllegalArgumentException.class, () -> new TaxCode("RSSMRA85T10A562"));
    }
}
