/*
 * Each call to initializePicker clears the view and rebuilds it as platform DatePicker and
 * TimePicker views in a scrolling column above Cancel and OK buttons. The date picker shows when
 * its flag is set and TIME_PICKER is not the chosen picker, or when the time flag is clear. OK
 * copies the starting date, applies the picked day, hour and minute, and reports DOES_NOT_REPEAT
 * with a null rule.
 */
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

import picker.PickerCallback;

/**
 * Stand-in for the date/time picker library's view (not served by a public registry), built on
 * the platform DatePicker and TimePicker: the options choose which of them show, the starting
 * values and the date range; OK reports the picked date and time, Cancel reports a cancel.
 */
public class SublimePicker extends FrameLayout {

    private DatePicker datePicker;
    private TimePicker timePicker;

    public SublimePicker(Context context) {
        super(context);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initializePicker(SublimeOptions options, PickerCallback callback) {
        if (options == null) options = new SublimeOptions();
        removeAllViews();
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        Calendar date = options.getDate();
        boolean showDate = options.isDisplayed(SublimeOptions.ACTIVATE_DATE_PICKER) && options.getPickerToShow() != SublimeOptions.Picker.TIME_PICKER
                || !options.isDisplayed(SublimeOptions.ACTIVATE_TIME_PICKER);
        boolean showTime = options.isDisplayed(SublimeOptions.ACTIVATE_TIME_PICKER) && (options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER
                || options.isDisplayed(SublimeOptions.ACTIVATE_DATE_PICKER));
        datePicker = null;
        timePicker = null;
        if (showDate) {
            datePicker = new DatePicker(getContext());
            if (options.getMinDate() != Long.MIN_VALUE) datePicker.setMinDate(options.getMinDate());
            if (options.getMaxDate() != Long.MIN_VALUE) datePicker.setMaxDate(options.getMaxDate());
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            column.addView(datePicker);
        }
        if (showTime) {
            timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(options.is24HourView());
            timePicker.setHour(options.getHour() >= 0 ? options.getHour() : date.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(options.getMinute() >= 0 ? options.getMinute() : date.get(Calendar.MINUTE));
            column.addView(timePicker);
        }

        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> callback.onCancel());
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Calendar picked = (Calendar) date.clone();
            if (datePicker != null) {
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
            int hour = timePicker != null ? timePicker.getHour() : picked.get(Calendar.HOUR_OF_DAY);
            int minute = timePicker != null ? timePicker.getMinute() : picked.get(Calendar.MINUTE);
            callback.onDateSet(this, new SelectedDate(picked), hour, minute, SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        // on a small screen the pickers scroll above their buttons
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(column);
        LinearLayout dialog = new LinearLayout(getContext());
        dialog.setOrientation(LinearLayout.VERTICAL);
        dialog.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.addView(buttons);
        addView(dialog);
    }
}
