/*
 * Backs a form cell that picks a date and a time of day and stores them in the bound data as
 * seconds since the epoch, with the value details holding the text shown in the field. The picked
 * day is kept in selectedDate and the hour and minute in their own fields; selectedTimeInMillis
 * combines the three whenever a timestamp is needed. startDate, set through setStartDateTime, sets
 * what the picker preselects, and a new start later than the current choice clears that choice. A
 * tap on the field opens the picker, whose listener updates the cell, the data and the cell
 * listener; the cancel button clears them.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.DateUtils;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InputDateTimeFormCellView extends InputFormCellView {

    private SelectedDate selectedDate = null;
    /**
     * Lower bound used for preselection, taken as now until setStartDateTime changes it.
     */
    private Date startDate = new Date();
    /**
     * Hour and minute of the pick, kept apart from selectedDate because the picker returns the
     * time as separate numbers.
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;

    public InputDateTimeFormCellView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutRes.input_data_form_cell_layout, this);

        dateField = findViewById(ViewIds.input_form_date);
        dateField.setOnClickListener(view -> InputDateTimeFormCellView.this.showDatePicker(context, view));

        cancelButton = findViewById(ViewIds.input_form_cancel);
        cancelButton.setOnClickListener(InputDateTimeFormCellView.this::onCancelClick);
    }

    public InputDateTimeFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public InputDateTimeFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private MaterialEditText dateField = null;
    private ImageView cancelButton;

    private void updateCancelButton() {
        if (!data.isEditable())
            return;

        int visibility = dateField.getText().toString().isEmpty() ? GONE : VISIBLE;
        cancelButton.setVisibility(visibility);
    }

    private void showDatePicker(Context context, View view) {

        // The context must be an AppCompatActivity, or this cast throws.
        FragmentTransaction ft =
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();

        TimePickerDialogFragment pickerFrag = new TimePickerDialogFragment();
        SublimeOptions options = new SublimeOptions();

        options.setCanPickDateRange(false);
        options.setDisplayOptions(3);
        Calendar today = Calendar.getInstance();
        Calendar maximumDate = Calendar.getInstance();
        maximumDate.add(Calendar.YEAR, 90);

        // By default the picker opens on the start date at 6:00.
        Calendar t = Calendar.getInstance();
        t.setTime(startDate);
        options.setDateParams(t);
        options.setTimeParams(6, 0, true);

        // Preselect the previous choice only while it is still after the start date
        if (selectedDate != null && selectedDate.getStartDate().getTimeInMillis() > startDate.getTime()) {
            options.setDateParams(selectedDate);
            options.setTimeParams(selectedHour, selectedMinute, true);
        }

        // The selectable range runs from now to 90 years ahead.
        options.setDateRange(today.getTimeInMillis(), maximumDate.getTimeInMillis());

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);
        pickerFrag.setListener(new DateTimeSelectionListener(InputDateTimeFormCellView.this));
        pickerFrag.show(ft, "DATE");
    }

    private void onCancelClick(View view) {

        // Clears the view and the data first, so the listener receives the emptied data.
        clearSelection();

        if (listener != null)
            listener.onCellUpdated(dateField, data, getGroupIndex(), getPositionIndex());
    }

    private void clearSelection() {
        dateField.setText("");
        // Unlike clearValue, this also resets the hour and minute and writes details and value
        // through getValue, which returns "" once selectedDate is null.
        selectedMinute = 0;
        selectedHour = 0;
        selectedDate = null;
        updateCancelButton();

        data.setValueDetails(dateField.getText().toString());
        data.setValue(getValue());
    }

    @Override
    public void clearValue() {
        selectedDate = null;
        dateField.setText("");

        data.setValueDetails("");
        data.setValue("");
        updateCancelButton();
    }

    private long selectedTimeInMillis() {
        // Cloning keeps selectedDate's own calendar unchanged. For example, a picked day with hour
        // 14 and minute 30 yields 14:30:00.000 of that day in the calendar's time zone.
        // selectedDate must not be null.
        Calendar calendar = (Calendar) selectedDate.getStartDate().clone();
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public String getValue() {

        // Milliseconds are divided down to whole seconds; 90,061,000 ms gives "90061". With
        // nothing selected the result is "".
        return selectedDate != null ? String.format(Locale.getDefault(), "%d", selectedTimeInMillis() / 1000) : "";
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);
        dateField.setHint(data.getExample());

        if (data.getValueDetails() != null && !data.getValueDetails().equals("")) {

            // An unformatted value is a timestamp in seconds, or else a date string
            if (data.getValueDetails().equals(data.getValue())) {

                Format formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault());
                long date;

                try {
                    date = 1000 * Long.parseLong(data.getValueDetails());
                } catch (Exception e) {
                    date = DateUtils.parseTimestamp(data.getValueDetails());
                }

                data.setValueDetails(formatter.format(date));

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                selectedDate = new SelectedDate(calendar);
                // The hour and minute are recovered from the timestamp, so reopening the picker
                // preselects the stored time.
                selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
                selectedMinute = calendar.get(Calendar.MINUTE);
            }

            // Only non-empty details replace the field text.
            dateField.setText(data.getValueDetails());
        }

        dateField.setFloatingLabelText(data.getDetails());
        dateField.setEnabled(data.isEditable());
        updateCancelButton();
    }

    public void setStartDateTime(String dateTimeField) {

        // Input is in seconds, so 3600 becomes 3,600,000 ms. Non-numeric text makes parseLong
        // throw NumberFormatException, and an empty string resets the start to now.
        if (!dateTimeField.isEmpty()) {
            long dd = Long.parseLong(dateTimeField) * 1000;
            startDate = new Date(dd);

            // A selection earlier than the new start is cleared in the view and the data, but the
            // listener is not notified.
            if (selectedDate != null && selectedTimeInMillis() < startDate.getTime())
                clearSelection();

        } else {
            startDate = new Date();
        }
    }

    @Override
    public void setValue(DTInputDataView value) {
        // Unlike setData, this does not change the hint, the label or the enabled state.
        this.data = value;

        if (value.getValueDetails() != null && !value.getValueDetails().equals("")) {

            if (value.getValueDetails().equals(value.getValue())) {

                Format formatter = new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault());
                long date;

                try {
                    date = 1000 * Long.parseLong(value.getValueDetails());
                } catch (Exception e) {
                    date = DateUtils.parseTimestamp(value.getValueDetails());
                }

                // Formatted details now differ from the value, so they are not converted again
                // later.
                value.setValueDetails(formatter.format(date));

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                selectedDate = new SelectedDate(calendar);
                selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
                selectedMinute = calendar.get(Calendar.MINUTE);
            }

            dateField.setText(value.getValueDetails());
        }

    }

    static class DateTimeSelectionListener implements TimePickerDialogFragment.TimePickerListener {

        final InputDateTimeFormCellView cell;

        DateTimeSelectionListener(InputDateTimeFormCellView cell) {
            this.cell = cell;
        }

        @Override
        public void onCancelled() {
            // Nothing to do when the picker is dismissed
        }

        @Override
        public void onTimeSet(SelectedDate pickedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            cell.selectedDate = pickedDate;
            cell.selectedHour = hourOfDay;
            cell.selectedMinute = minute;

            SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

            // The hour is written without padding and the minute with two digits, for example hour
            // 9 and minute 5 give ", 9:05".
            cell.dateField.setText(String.format(Locale.getDefault(), "%s, %d:%02d", formatter.format(pickedDate.getStartDate().getTime()), hourOfDay, minute));

            long date;
            try {
                // The shown text is parsed back with a pattern that includes hours and minutes, so
                // the stored instant is the picked minute in the default time zone; if parsing
                // fails it falls back to 0.
                date = new SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault()).parse(cell.dateField.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                date = 0;
            }

            cell.updateCancelButton();

            // Both fields get the same seconds string, which setData will later treat as an
            // unformatted timestamp.
            cell.data.setValueDetails(String.format(Locale.getDefault(), "%d", date / 1000));
            cell.data.setValue(String.format(Locale.getDefault(), "%d", date / 1000));

            if (cell.listener != null)
                cell.listener.onCellUpdated(cell.dateField, cell.data, cell.getGroupIndex(), cell.getPositionIndex());
        }

    }
}
