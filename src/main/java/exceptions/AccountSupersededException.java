/*
 * Unchecked SerializableException with a fixed message and no cause or extra data.
 */
package exceptions;

public class AccountSupersededException extends SerializableException {

    public AccountSupersededException() {
        super("The account is used on another device");
    }
}
