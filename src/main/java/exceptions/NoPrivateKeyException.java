/*
 * Unchecked SerializableException with one fixed message and no other fields.
 */
package exceptions;

public class NoPrivateKeyException extends SerializableException {

    public NoPrivateKeyException() {
        super("No private key stored");
    }
}
