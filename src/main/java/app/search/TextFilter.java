/*
 * Adapts a label-carrying query filter to MaterialEditText validation: the label goes to the
 * METValidator superclass and is also kept in a field for getLabel.
 */
package app.search;

import com.rengwuxian.materialedittext.validation.METValidator;

public abstract class TextFilter extends METValidator {
    protected String label;

    public TextFilter(String label) {
        super(label);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The edit text passes whether its text is empty through isEmpty.
     */
    public abstract boolean matches(CharSequence query, boolean isEmpty);

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return matches(text, isEmpty);
    }
}
