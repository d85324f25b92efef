/*
 * Unchecked SerializableException with a fixed message about no stored animations.
 */
package exceptions;

public class NoValroZoAnimationsException extends SerializableException {

    public NoValroZoAnimationsException() {
        super("No animations stored");
    }
}
