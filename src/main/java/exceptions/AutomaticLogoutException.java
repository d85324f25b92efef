/*
 * Unchecked SerializableException carrying only a fixed automatic-logout message, no cause.
 */
package exceptions;

public class AutomaticLogoutException extends SerializableException {

    public AutomaticLogoutException() {
        super("The user has been logged out automatically");
    }
}
