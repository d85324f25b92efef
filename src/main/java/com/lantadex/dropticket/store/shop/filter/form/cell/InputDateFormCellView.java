/*
 * Backs a form cell that lets the user pick a single date and keeps two strings in the bound data:
 * the value, as seconds since the epoch, and the value details, as the text shown in the field. A
 * tap on the field opens a date picker fragment, and its listener writes the chosen date back into
 * this cell, the data and the cell listener. setData and setValue turn a stored value into display
 * text and a selected date. The cancel button empties the field and the data, and it is shown only
 * while the field has text.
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

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class InputDateFormCellView extends InputFormCellView {

    private SelectedDate selectedDate = null;
    /**
     * Pattern for the displayed date, with full weekday and month names in the default locale;
     * setData, setValue and the picker listener read it each time they format.
     */
    private String dateFormat = "EEEE d MMMM yyyy";
    private ImageView cancelButton;

    public InputDateFormCellView(Context context) {
        super(context);
        initViews(context);
    }

    public InputDateFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InputDateFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private MaterialEditText dateField = null;

    private void updateCancelButton() {
        // Read-only cells return early, so their cancel button keeps whatever visibility it
        // already had.
        if (!data.isEditable())
            return;

        int visibility = dateField.getText().toString().isEmpty() ? GONE : VISIBLE;
        cancelButton.setVisibility(visibility);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.input_data_form_cell_layout, this);

        dateField = findViewById(ViewIds.input_form_date);
        dateField.setOnClickListener(view -> InputDateFormCellView.this.showDatePicker(context, view));

        cancelButton = findViewById(ViewIds.input_form_cancel);
        cancelButton.setOnClickListener(InputDateFormCellView.this::onCancelClick);
    }

    private void showDatePicker(Context context, View view) {

        // The context must be an AppCompatActivity, because the picker is shown through its
        // support fragment manager; any other context makes this cast throw.
        FragmentTransaction ft =
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();

        TimePickerDialogFragment pickerFrag = new TimePickerDialogFragment();
        SublimeOptions options = new SublimeOptions();

        options.setCanPickDateRange(false);
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        options.setDisplayOptions(1);
        Calendar today = Calendar.getInstance();
        Calendar maximumDate = Calendar.getInstance();
        // This calendar is the lower bound of the range, 90 years back from now, and maximumDate
        // is 90 years ahead.
        today.add(Calendar.YEAR, -90);
        maximumDate.add(Calendar.YEAR, 90);

        // A previous pick is preselected, and with no pick the picker keeps its own default date.
        if (selectedDate != null)
            options.setDateParams(selectedDate);

        options.setDateRange(today.getTimeInMillis(), maximumDate.getTimeInMillis());

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", options);
        pickerFrag.setArguments(bundle);
        // The listener keeps a reference to this cell, so a confirmed pick is written straight
        // into its fields.
        pickerFrag.setListener(new DateSelectionListener(InputDateFormCellView.this));
        pickerFrag.show(ft, "DATE");
    }

    private void onCancelClick(View view) {
        dateField.setText("");
        // selectedDate must be null before getValue is called below, so that the stored value
        // becomes "" and not the old timestamp.
        selectedDate = null;
        updateCancelButton();

        data.setValueDetails(dateField.getText().toString());
        data.setValue(getValue());

        if (listener != null)
            listener.onCellUpdated(dateField, data, getGroupIndex(), getPositionIndex());
    }

    @Override
    public void clearValue() {
        selectedDate = null;
        dateField.setText("");

        data.setValueDetails("");
        data.setValue("");
        updateCancelButton();
    }

    @Override
    public String getValue() {
        // The value is kept in the data, not in selectedDate, which only marks whether a date is
        // chosen; with no choice the result is "" even when the data still holds text.
        return selectedDate != null ? data.getValue() : "";
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);

        dateField.setHint(data.getExample());

        // Only non-empty details are processed, so empty details leave the field's current text in
        // place.
        if (data.getValueDetails() != null && !data.getValueDetails().equals("")) {

            // An unformatted value is a timestamp in seconds, or else a date string
            if (data.getValueDetails().equals(data.getValue())) {

                Format formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                long date;

                try {
                    // For example, details "86400" become 86,400,000 ms. Text that does not parse
                    // as a long falls to DateUtils.parseTimestamp, whose result is used as
                    // milliseconds.
                    date = 1000 * Long.parseLong(data.getValueDetails());
                } catch (Exception e) {
                   date = DateUtils.parseTimestamp(data.getValueDetails());
                }

                // Replacing the details with formatted text makes them differ from the value, so a
                // later call shows them as they are and does not convert them again.
                data.setValueDetails(formatter.format(date));

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                selectedDate = new SelectedDate(calendar);
            }

            dateField.setText(data.getValueDetails());
        }

        dateField.setFloatingLabelText(data.getDetails());
        dateField.setEnabled(data.isEditable());
        updateCancelButton();
    }

    public void setDateFormat(String dateFormat) {
        // Takes effect at the next formatting, so it must be set before setData or setValue for a
        // loaded value to use it.
        this.dateFormat = dateFormat;
    }

    @Override
    public void setValue(DTInputDataView value) {

        // Unlike setData, this swaps the data only and leaves the field's enabled state unchanged.
        data = value;
        if (value.getValueDetails() != null && !value.getValueDetails().equals("")) {

            if (value.getValueDetails().equals(value.getValue())) {

                Format formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
                long date;

                try {
                    date = 1000 * Long.parseLong(value.getValueDetails());
                } catch (Exception e) {
                    date = DateUtils.parseTimestamp(value.getValueDetails());
                }

                value.setValueDetails(formatter.format(date));

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                selectedDate = new SelectedDate(calendar);
            }

            dateField.setText(value.getValueDetails());
        }

    }

    static class DateSelectionListener implements TimePickerDialogFragment.TimePickerListener {

        final InputDateFormCellView cell;

        DateSelectionListener(InputDateFormCellView cell) {
            this.cell = cell;
        }

        @Override
        public void onCancelled() {
            // Nothing to do when the picker is dismissed
        }

        @Override
        public void onTimeSet(SelectedDate pickedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {

            // selectedDate is set before updateCancelButton and getValue depend on it.
            cell.selectedDate = pickedDate;

            DateFormat formatter = new SimpleDateFormat(cell.dateFormat, Locale.getDefault());

            cell.dateField.setText(formatter.format(pickedDate.getStartDate().getTime()));

            cell.updateCancelButton();

            long date;
            try {
                // Parsing the formatted text back drops the time of day, since the pattern has no
                // time fields, so the stored instant is midnight of the picked day in the default
                // time zone. If parsing fails, 0 is stored.
                date = formatter.parse(cell.dateField.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                date = 0;
            }

            // Seconds go into both details and value, so they are equal, and a later setData
            // reformats them as a raw timestamp.
            cell.data.setValueDetails(String.format(Locale.getDefault(), "%d", date / 1000));
            cell.data.setValue(String.format(Locale.getDefault(), "%d", date / 1000));

            if (cell.listener != null)
                cell.listener.onCellUpdated(cell.dateField, cell.data, cell.getGroupIndex(), cell.getPositionIndex());
        }

    }
}
