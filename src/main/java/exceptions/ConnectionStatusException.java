/*
 * Unchecked SerializableException whose message text is passed in by the caller unchanged.
 */
package exceptions;

public class ConnectionStatusException extends SerializableException {

    public ConnectionStatusException(String message) {
        super(message);
    }
}
