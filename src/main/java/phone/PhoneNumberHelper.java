package phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone number parsing and validation, by libphonenumber.
 */
public class PhoneNumberHelper {

    private static PhoneNumberHelper instance;

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    public static synchronized PhoneNumberHelper getInstance() {
        if (instance == null) {
            instance = new PhoneNumberHelper();
        }
        return instance;
    }

    /** Parses number, read as a number of defaultRegion (e.g. "IT") unless it starts with +. */
    public Phonenumber.PhoneNumber parse(String number, String defaultRegion) throws PhoneParseException {
        try {
            return util.parse(number, defaultRegion);
        } catch (NumberParseException e) {
            throw new PhoneParseException(e.getMessage(), e);
        }
    }

    public boolean isValidNumber(Phonenumber.PhoneNumber number) {
        return util.isValidNumber(number);
    }
}
