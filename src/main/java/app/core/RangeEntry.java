/*
 * A named numeric range with an optional detail, convertible to and from a semicolon-separated
 * record of name, detail, lower and upper bound. Equality, hashing and toString rest only on the
 * label, the name plus ", detail" when detail is non-empty, so the bounds play no part.
 */
package app.core;

import java.io.Serializable;
import java.util.Locale;

public class RangeEntry implements Serializable {
    private String name;
    private String detail;
    private String label;

    private Double lowerBound;
    private Double upperBound;

    public RangeEntry(String name, String detail) {
        this.name = name;
        this.detail = detail;

        // Unlike the four-argument constructor, this one keeps a null name as is and needs a
        // non-null detail.
        this.label = name + (!detail.isEmpty() ? ", " + detail : "");
    }

    public RangeEntry(String name, String detail, Double lowerBound, Double upperBound) {
        this.name = name == null ? "" : name;
        this.detail = detail;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;

        this.label = this.name + (detail != null && !detail.isEmpty() ? ", " + detail : "");
    }

    public static RangeEntry parse(String string) {
        if (string != null) {
            // Fields past the fourth are ignored. E.g. "Zone A;north;1.5;3" gives bounds 1.5 and
            // 3.0; a bound that is not a number makes the result null.
            String[] parts = string.split(";");

            if (parts.length >= 4) {
                try {
                    Double lowerBound = Double.parseDouble(parts[2]);
                    Double upperBound = Double.parseDouble(parts[3]);

                    return new RangeEntry(parts[0], parts[1], lowerBound, upperBound);
                } catch (NumberFormatException ignored) {
                } catch (NullPointerException ignored) {
                }
            }
        }

        return null;
    }

    public Double getLowerBound() {
        return lowerBound;
    }

    public Double getUpperBound() {
        return upperBound;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        RangeEntry that = (RangeEntry) o;

        return this.label.equals(that.label);
    }

    public String toRecordString() {
        // %s writes bounds as Double.toString text, e.g. 1.5, which parse reads back; a null
        // detail or bound becomes the text null.
        return String.format(Locale.getDefault(), "%s;%s;%s;%s", name, detail, lowerBound, upperBound);
    }

    @Override
    public int hashCode() {
        return this.label.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
