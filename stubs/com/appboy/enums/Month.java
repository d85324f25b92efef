package com.appboy.enums;

/**
 * Stand-in for Braze's month enum; the value is the zero-based Calendar month.
 */
public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    public int getValue() {
        return ordinal();
    }

    /** Month for a zero-based Calendar month, null when out of range. */
    public static Month getMonth(int value) {
        return value >= 0 && value < 12 ? values()[value] : null;
    }
}
