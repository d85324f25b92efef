/*
 * Pairs each attribute-ID array with index constants naming its slots. An index field prefixed by
 * an array's name points into that array, so DTVerticalStepperView_exampleString, 3, selects
 * 2130969124.
 */
package app.res;

/**
 * Styleable attribute arrays and the indices into them.
 */
public abstract class StyleableResources {
    public static int DTVerticalStepperView_exampleColor = 0;
    public static int DTVerticalStepperView_exampleDimension = 1;
    public static int DTVerticalStepperView_exampleDrawable = 2;
    public static int DTVerticalStepperView_exampleString = 3;
    public static int PlaceHolderCircleImageView_ph_border_color = 0;
    public static int PlaceHolderCircleImageView_ph_border_overlay = 1;
    public static int PlaceHolderCircleImageView_ph_border_width = 2;
    public static int PlaceHolderCircleImageView_ph_fill_color = 3;
    /**
     * Indices restart at 0 for each array, so RoundedLayout_border_width, 1, reads
     * RoundedLayout[1], 2130968700, the last of its two entries.
     */
    public static int RoundedLayout_border_color = 0;
    public static int RoundedLayout_border_width = 1;
    public static int[] DTVerticalStepperView = { 2130969121, 2130969122, 2130969123, 2130969124 };
    public static int[] PlaceHolderCircleImageView = { 2130969679, 2130969680, 2130969681, 2130969682 };
    public static int[] RoundedLayout = { 2130968699, 2130968700 };
}
