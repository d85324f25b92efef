/*
 * Unchecked SerializableException with a fixed message and no further data.
 */
package exceptions;

public class OfflineActivationDisabledException extends SerializableException {

    public OfflineActivationDisabledException() {
        super("Offline activation is disabled");
    }
}
