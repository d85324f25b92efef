/*
 * Fetches the cities through the TicketRules singleton and checks the first one, Roma, and its two
 * bounds. It then saves Roma as the chosen city and clears it again.
 */
package app.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.RangeEntry;

@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {
    @Test
    public void citiesComeFromTheCitiesArrayAndTheChosenOneIsKept() {
        Object[] result = new Object[1];
        // The list is read right after fetch, so fetch must call its callback before it returns;
        // the callback's second argument is the city list.
        TicketRules.getInstance().fetch(RuntimeEnvironment.getApplication(), (ok, cities) -> result[0] = cities);
        List<RangeEntry> cities = (List<RangeEntry>) result[0];
        RangeEntry rome = cities.get(0);
        assertEquals("Roma", rome.getName());
        assertEquals(41.9028, rome.getLowerBound(), 1e-9);

        // The test starts from an empty saved city and uses resetLocation to clear the one it
        // saved.
        assertNull(TicketRules.getSavedCity());
        TicketRules.saveCity(rome);
        assertEquals(rome, TicketRules.getSavedCity());
        assertEquals(12.4964, TicketRules.getSavedCity().getUpperBound(), 1e-9);
        TicketRules.getInstance().resetLocation();
        assertNull(TicketRules.getSavedCity());
    }
}
