/*
 * Unchecked SerializableException whose message is supplied by the caller unchanged.
 */
package exceptions;

public class ParserException extends SerializableException {

    public ParserException(String message) {
        super(message);
    }
}
