/*
 * Holds picker settings through setters that return this, so calls can be chained. A dateMillis of
 * -1 means no date, so getDate gives now; the picker reads a negative hour or minute as unset;
 * Long.MIN_VALUE leaves a date bound open. writeToParcel and CREATOR must keep the same field
 * order.
 */
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

import java.util.Calendar;

/**
 * Stand-in for the date/time picker library's options: which pickers to show, the starting date
 * and time and the allowed date range. Travels as a Parcelable in the dialog's arguments.
 */
public class SublimeOptions implements Parcelable {

    public enum Picker { DATE_PICKER, TIME_PICKER, REPEAT_OPTION_PICKER, INVALID }

    /** Display flags, OR-ed: 1 date picker, 2 time picker, 4 recurrence picker. */
    public static final int ACTIVATE_DATE_PICKER = 1;
    public static final int ACTIVATE_TIME_PICKER = 2;

    private Picker pickerToShow = Picker.DATE_PICKER;
    private int displayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private boolean canPickDateRange;
    private long dateMillis = -1;
    private int hour = -1;
    private int minute = -1;
    private boolean is24Hour = true;
    private long minDate = Long.MIN_VALUE;
    private long maxDate = Long.MIN_VALUE;

    public SublimeOptions() {
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        pickerToShow = picker;
        return this;
    }

    public Picker getPickerToShow() {
        return pickerToShow;
    }

    public SublimeOptions setDisplayOptions(int options) {
        displayOptions = options;
        return this;
    }

    public boolean isDisplayed(int flag) {
        return (displayOptions & flag) != 0;
    }

    /**
     * This stub stores and parcels the flag but nothing here reads it, unlike the library, where
     * it lets the user pick a range of days.
     */
    public SublimeOptions setCanPickDateRange(boolean canPick) {
        canPickDateRange = canPick;
        return this;
    }

    public SublimeOptions setDateParams(SelectedDate date) {
        return setDateParams(date.getStartDate());
    }

    public SublimeOptions setDateParams(Calendar date) {
        dateMillis = date.getTimeInMillis();
        return this;
    }

    /** The starting date, today when none was set. */
    public Calendar getDate() {
        Calendar c = Calendar.getInstance();
        if (dateMillis != -1) c.setTimeInMillis(dateMillis);
        return c;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        hour = hourOfDay;
        this.minute = minute;
        is24Hour = is24HourView;
        return this;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean is24HourView() {
        return is24Hour;
    }

    /** A bound of Long.MIN_VALUE, or a maximum before the minimum, leaves that side open. */
    public SublimeOptions setDateRange(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        return this;
    }

    public long getMinDate() {
        return minDate;
    }

    public long getMaxDate() {
        return maxDate >= minDate ? maxDate : Long.MIN_VALUE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pickerToShow.name());
        out.writeInt(displayOptions);
        out.writeInt(canPickDateRange ? 1 : 0);
        out.writeLong(dateMillis);
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeInt(is24Hour ? 1 : 0);
        out.writeLong(minDate);
        out.writeLong(maxDate);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            SublimeOptions o = new SublimeOptions();
            o.pickerToShow = Picker.valueOf(in.readString());
            o.displayOptions = in.readInt();
            o.canPickDateRange = in.readInt() == 1;
            o.dateMillis = in.readLong();
            o.hour = in.readInt();
            o.minute = in.readInt();
            o.is24Hour = in.readInt() == 1;
            o.minDate = in.readLong();
            o.maxDate = in.readLong();
            return o;
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
