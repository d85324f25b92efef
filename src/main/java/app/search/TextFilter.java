package app.search;

public abstract class TextFilter {
    protected String label;

    public TextFilter(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Case handling is passed in on each call through ignoreCase; the filter keeps none.
     */
    public abstract boolean matches(CharSequence query, boolean ignoreCase);
}
