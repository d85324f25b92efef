/*
 * Unchecked SerializableException; it holds only its fixed message, nothing else.
 */
package exceptions;

public class NoStoredTicketsException extends SerializableException {

    public NoStoredTicketsException() {
        super("No stored tickets");
    }
}
