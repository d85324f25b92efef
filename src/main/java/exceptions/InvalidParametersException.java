/*
 * Unchecked SerializableException with a fixed message naming no particular parameter.
 */
package exceptions;

public class InvalidParametersException extends SerializableException {

    public InvalidParametersException() {
        super("Invalid parameters");
    }
}
