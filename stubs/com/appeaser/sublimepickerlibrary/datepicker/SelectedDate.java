package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/**
 * Stand-in for the picker's chosen date (a single day here: no ranges).
 */
public class SelectedDate {

    private final Calendar startDate;

    public SelectedDate(Calendar date) {
        startDate = (Calendar) date.clone();
    }

    public Calendar getStartDate() {
        return startDate;
    }
}
