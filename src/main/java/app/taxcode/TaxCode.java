package app.taxcode;

import java.util.Locale;

/**
 * An Italian tax code (codice fiscale) of a person: 16 characters, surname and name letters, year,
 * month letter, day (plus 40 for women), place code and a check character. Digits of the date and
 * place may be replaced by the letters LMNPQRSTUV (omocodia). The constructor throws
 * IllegalArgumentException for any other text.
 */
public class TaxCode {

    private static final String MONTHS = "ABCDEHLMPRST";
    private static final String OMOCODE_LETTERS = "LMNPQRSTUV";
    /** Odd-position values of 0-9 and A-Z; digits count as the letters in the same place. */
    private static final int[] ODD_VALUES = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};
    /** Positions that hold digits, or their omocode letters. */
    private static final int[] DIGIT_POSITIONS = {6, 7, 9, 10, 12, 13, 14};

    private final String code;

    public TaxCode(String text) {
        if (text == null) throw new IllegalArgumentException("No tax code");
        String value = text.trim().toUpperCase(Locale.ROOT);
        if (!value.matches("[A-Z]{6}[0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]")) {
            throw new IllegalArgumentException("Malformed tax code: " + text);
        }
        if (MONTHS.indexOf(value.charAt(8)) < 0) {
            throw new IllegalArgumentException("No such month: " + value.charAt(8));
        }
        char[] plain = value.toCharArray();
        for (int position : DIGIT_POSITIONS) {
            int letter = OMOCODE_LETTERS.indexOf(plain[position]);
            if (letter >= 0) plain[position] = (char) ('0' + letter);
        }
        int day = (plain[9] - '0') * 10 + (plain[10] - '0');
        if (day > 40) day -= 40;
        if (day < 1 || day > 31) {
            throw new IllegalArgumentException("No such day: " + day);
        }
        if (value.charAt(15) != checkCharacter(value)) {
            throw new IllegalArgumentException("Wrong check character: " + value.charAt(15));
        }
        code = value;
    }

    /** The check character of the first 15 characters. */
    static char checkCharacter(String code) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            char c = code.charAt(i);
            int index = Character.isDigit(c) ? c - '0' : c - 'A';
            // Positions count from 1, so index 0 is an odd position.
            sum += (i % 2 == 0) ? ODD_VALUES[index] : index;
        }
        return (char) ('A' + sum % 26);
    }

    @Override
    public String toString() {
        return code;
    }
}
