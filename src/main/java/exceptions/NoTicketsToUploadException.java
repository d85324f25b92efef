/*
 * Unchecked SerializableException with a fixed message and no ticket data.
 */
package exceptions;

public class NoTicketsToUploadException extends SerializableException {

    public NoTicketsToUploadException() {
        super("No tickets to upload");
    }
}
