/*
 * Unchecked SerializableException built from a ticket state or a free-text reason, appended after
 * a colon to a fixed message.
 */
package exceptions;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

public class TicketCanNotBeSignedException extends SerializableException {

    public TicketCanNotBeSignedException(PurchasedTicket.TicketStateEnum state) {
        super("The ticket can not be signed in state " + state);
    }

    public TicketCanNotBeSignedException(String reason) {
        super("The ticket can not be signed: " + reason);
    }
}
