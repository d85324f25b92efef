/*
 * Unchecked SerializableException built either from a ticket state or from a start date string;
 * each constructor appends its argument to a fixed message.
 */
package exceptions;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

public class TicketCanNotBeActivatedException extends SerializableException {

    public TicketCanNotBeActivatedException(PurchasedTicket.TicketStateEnum state) {
        super("The ticket can not be activated in state " + state);
    }

    public TicketCanNotBeActivatedException(String startDate) {
        super("The ticket can not be activated before " + startDate);
    }
}
