/*
 * Unchecked SerializableException with a fixed message and no cause attached.
 */
package exceptions;

public class SDKNotInitializedException extends SerializableException {

    public SDKNotInitializedException() {
        super("SDK not initialized");
    }
}
