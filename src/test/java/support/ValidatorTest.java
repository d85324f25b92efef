/*
 * Checks under Robolectric that Validator.isValidEmail accepts an address containing an at sign
 * and rejects the same address with the at sign replaced by a dot.
 */
package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {
    @Test
    public void emailNeedsAnAtAndADomain() {
        assertTrue(Validator.isValidEmail("anna.rossi@example.com"));
        assertFalse(Validator.isValidEmail("anna.rossi.example.com"));
    }
}
