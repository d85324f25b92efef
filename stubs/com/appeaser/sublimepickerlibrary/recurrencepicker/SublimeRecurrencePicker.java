package com.appeaser.sublimepickerlibrary.recurrencepicker;

/**
 * Stand-in for the picker's recurrence part; only the option a picked date reports is used.
 */
public class SublimeRecurrencePicker {

    public enum RecurrenceOption { DOES_NOT_REPEAT, DAILY, WEEKLY, MONTHLY, YEARLY, CUSTOM }
}
