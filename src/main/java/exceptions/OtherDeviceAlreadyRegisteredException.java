/*
 * Unchecked SerializableException with one fixed message and no account or device data.
 */
package exceptions;

public class OtherDeviceAlreadyRegisteredException extends SerializableException {

    public OtherDeviceAlreadyRegisteredException() {
        super("Another device is already registered for this account");
    }
}
