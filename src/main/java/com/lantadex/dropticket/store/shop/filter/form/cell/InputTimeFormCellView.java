/*
 * Shows an hour-and-minute value in a form cell, lets the user pick it in a time picker dialog,
 * and lets the user clear it. Tapping the field opens a TimePickerDialogFragment, whose listener
 * writes the choice into hour, minute, the field text and the shared data object, then reports it
 * to the cell listener. The clear button returns all of these to the nothing-chosen state. Data
 * values are whole seconds of a calendar whose year, month and day fields are zero, so only hour
 * and minute vary between them. setData and setValue read such a seconds string back, turning it
 * into HH:mm text and restoring hour and minute.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class InputTimeFormCellView extends InputFormCellView {

    private MaterialEditText timeField = null;
    private ImageView clearButton;
    /**
     * hour and minute are shared by the picker listener, the clear button, getValue, setData and
     * setValue, and both being zero means no time is held.
     */
    private int hour = 0;
    private int minute = 0;

    public InputTimeFormCellView(Context context) {
        super(context);
        inflateTimeCell(context);
    }

    /**
     * Every constructor calls this after super, so timeField and clearButton are found before any
     * setter can run. The click handler casts context to AppCompatActivity, so the cell must be
     * created from such an activity, or the first tap throws ClassCastException.
     */
    private void inflateTimeCell(final Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.input_data_form_cell_layout, this);

        timeField = findViewById(ViewIds.input_form_date);
        timeField.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final FragmentManager fm =
                        ((AppCompatActivity) context).getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();

                final TimePickerDialogFragment timePickerDialog = new TimePickerDialogFragment();

                final SublimeOptions options = new SublimeOptions();

                options.setCanPickDateRange(false);

                options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);

                options.setDisplayOptions(2);

                Calendar cal = Calendar.getInstance();
                // This preselects the current time, and the branch below replaces it with the held
                // hour and minute when one exists.
                options.setTimeParams(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                // an hour and minute of 0 mean no time has been chosen yet
                if (hour != 0 || minute != 0) {
                    options.setTimeParams(hour, minute, true);
                } else {
                    options.setDateRange(new Date().getTime(), Long.MIN_VALUE);
                }

                // pass options to dialog using arguments
                final Bundle arguments = new Bundle();
                arguments.putParcelable("SUBLIME_OPTIONS", options);
                timePickerDialog.setArguments(arguments);

                timePickerDialog.setListener(new TimePickerDialogFragment.TimePickerListener() {
                    @Override
                    public void onTimeSet(SelectedDate selectedDate,
                                          int hour,
                                          int minute,
                                          SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                          String recurrenceRule) {

                        // clearButton is assigned further down this method, but this callback only
                        // runs after a click, by which time the field is set.
                        clearButton.setVisibility(VISIBLE);

                        InputTimeFormCellView.this.hour = hour;
                        InputTimeFormCellView.this.minute = minute;
                        Format hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        // The zero year, month and day fields leave hour and minute, read in the
                        // default time zone, as the only inputs that change the resulting millis.
                        Calendar date = new GregorianCalendar(0, 0, 0, hour, minute);

                        timeField.setText(hourFormat.format(date.getTime().getTime()));

                        // value and valueDetails get the same seconds string, and setData and
                        // setValue use that equality to recognise a raw value that still needs
                        // formatting.
                        data.setValue(String.format(Locale.getDefault(), "%d", date.getTimeInMillis()/1000));
                        data.setValueDetails(String.format(Locale.getDefault(), "%d", date.getTimeInMillis()/1000));
                        if (listener != null) {
                            listener.onCellUpdated(timeField, data, getGroupIndex(), getPositionIndex());
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling shows the kept time again, or an empty field if none was
                        // chosen. Hour, minute and data keep their previous values.
                        if (hour != 0 || minute != 0) {
                            Format hourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            timeField.setText(hourFormat.format(new GregorianCalendar(0, 0, 0, hour, minute).getTime()));
                        } else {
                            timeField.setText("");
                        }
                    }
                });

                // The dialog reads its options back from the arguments under the same key that was
                // set above.
                timePickerDialog.show(ft, "DATE");
            }
        });

        clearButton = findViewById(ViewIds.input_form_cancel);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This resets to the nothing-chosen state, hides the button and reports the
                // emptied data to the listener, the same way a picked time is reported.
                timeField.setText("");
                minute = 0;
                hour = 0;

                clearButton.setVisibility(GONE);

                data.setValueDetails("");
                data.setValue("");
                if (listener != null) {
                    listener.onCellUpdated(timeField, data, getGroupIndex(), getPositionIndex());
                }
            }
        });

    }

    public InputTimeFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTimeCell(context);
    }

    public InputTimeFormCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateTimeCell(context);
    }

    @Override
    public void clearValue() {
        hour = 0;
        minute = 0;
        timeField.setText("");
        data.setValueDetails("");
        data.setValue("");
    }

    @Override
    public String getValue() {
        // This returns "" only when hour and minute are both zero, the "nothing chosen" state.
        if (hour != 0 || minute != 0) {
            Calendar date = new GregorianCalendar(0, 0, 0, hour, minute);
            return String.format(Locale.getDefault(), "%d", date.getTimeInMillis()/1000);
        }
        return "";
    }

    @Override
    public void setData(DTInputDataView d) {
        super.setData(d);

        timeField.setHint(d.getExample());

        // Only a non-empty valueDetails is shown, and otherwise the field shows just the hint.
        if (d.getValueDetails() != null && !d.getValueDetails().equals("")) {

            // Equal strings mean valueDetails is still raw seconds. For example, "3600" becomes
            // 3600000 ms, is formatted as HH:mm in the default time zone and is written back into
            // valueDetails. The two strings then differ, so a second call does not parse again. A
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            if (d.getValueDetails().equals(d.getValue())) {
                Format dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                long millis = Long.parseLong(d.getValueDetails()) * 1000;
                d.setValueDetails(dateFormat.format(millis));

                // hour and minute are restored from the same millis, so the picker reopens at the
                // time now shown.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millis);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
            }

            timeField.setText(d.getValueDetails());
        }

        timeField.setEnabled(d.isEditable());

        timeField.setFloatingLabelText(d.getDetails());
    }

    /**
     * This uses the same parsing as setData but only replaces data and the text, leaving the hint,
     * the enabled state and the floating label untouched.
     */
    @Override
    public void setValue(DTInputDataView d) {
        data = d;

        if (d.getValueDetails() != null && !d.getValueDetails().equals("")) {

            if (d.getValueDetails().equals(d.getValue())) {
                Format dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                long millis = Long.parseLong(d.getValueDetails()) * 1000;
                d.setValueDetails(dateFormat.format(millis));

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(millis);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
            }

            timeField.setText(d.getValueDetails());
        }
    }
}
