/*
 * Unchecked SerializableException; every instance carries the same fixed message text.
 */
package exceptions;

public class IncorrectPasswordException extends SerializableException {

    public IncorrectPasswordException() {
        super("Incorrect password");
    }
}
