/*
 * Unchecked SerializableException; each instance carries the same fixed message.
 */
package exceptions;

public class NoUserLoggedException extends SerializableException {

    public NoUserLoggedException() {
        super("No user logged");
    }
}
