/*
 * Unchecked SerializableException; every instance carries the same fixed message.
 */
package exceptions;

public class PasswordChangedException extends SerializableException {

    public PasswordChangedException() {
        super("The password has been changed");
    }
}
