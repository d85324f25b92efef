/*
 * Unchecked SerializableException with a fixed message and no further data.
 */
package exceptions;

public class IncorrectDeviceIDException extends SerializableException {

    public IncorrectDeviceIDException() {
        super("Incorrect device id");
    }
}
