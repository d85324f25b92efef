/*
 * A one-entry map whose trackCode is element 0 of the options-dialog selection list; that list
 * must not be empty.
 */
package app.inputhistory;

import java.util.ArrayList;
import java.util.HashMap;

class TrackCodeListParams extends HashMap {

    final TicketInputHistory history;
    final ArrayList list;

    TrackCodeListParams(TicketInputHistory history, ArrayList list) {
        this.history = history;
        this.list = list;
        put("trackCode", (String) list.get(0));
    }
}
