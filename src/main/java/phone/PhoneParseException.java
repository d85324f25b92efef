package phone;

/**
 * The text given is no phone number.
 */
public class PhoneParseException extends Exception {

    public PhoneParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
