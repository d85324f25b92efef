package exceptions;

/**
 * Base of the SDK's exceptions; they travel in Bundles and APIResponses, so they are Serializable.
 */
public class SerializableException extends RuntimeException {

    public SerializableException(String message) {
        super(message);
    }
}
