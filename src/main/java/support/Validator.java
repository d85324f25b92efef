/*
 * Checks email text against Android's built-in address pattern, and checks names against a rule of
 * 1 to 24 ASCII letters, digits or spaces.
 */
package support;

import android.util.Patterns;

import java.util.regex.Pattern;

public abstract class Validator {

    public static boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidName(String name) {
        String validName = "^[a-zA-Z0-9 ]{1,24}$";
        Pattern pattern = Pattern.compile(validName);
        return pattern.matcher(name).matches();
    }

}
