/*
 * Unchecked SerializableException with a fixed message and no ticket identifier.
 */
package exceptions;

public class TicketNotFoundException extends SerializableException {

    public TicketNotFoundException() {
        super("Ticket not found");
    }
}
