/*
 * Hosts a SublimePicker in a dialog and forwards its outcome to one TimePickerListener. Before
 * showing the dialog, the caller sets the listener and stores SublimeOptions in the arguments
 * under "SUBLIME_OPTIONS". onCreateView reads these options back and hands them to the picker
 * together with pickerCallback. A cancel and a chosen value each notify the listener, when one is
 * set, and then dismiss the dialog.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.R;
import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import picker.PickerCallback;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimePickerDialogFragment extends DialogFragment {

    public interface TimePickerListener {
        public void onCancelled();
        public void onTimeSet(SelectedDate selectedDate, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }

    /**
     * The listener is not stored in the arguments, so it exists only when setListener was called
     * on this same instance, and both callbacks check it for null.
     */
    TimePickerListener listener;

    public void setListener(TimePickerListener listener) {
        this.listener = listener;
    }

    SublimePicker picker;

    DateFormat dateFormat;

    DateFormat timeFormat;

    public TimePickerDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout with SublimePicker as the root element
        picker = (SublimePicker) getActivity()
                .getLayoutInflater()
                .inflate(R.layout.sublime_picker, container);

        // Retrieve SublimeOptions
        SublimeOptions options = null;
        Bundle args = getArguments();

        // Without arguments, options stay null and are passed to the picker as they are.
        if (args != null) {
            options = args.getParcelable("SUBLIME_OPTIONS");
        }

        // Pass parameters
        picker.initializePicker(options, pickerCallback);

        return picker;
    }

    /**
     * The chosen hourOfDay and minute are forwarded unchanged, along with the selectedDate and
     * recurrence values the picker supplies.
     */
    PickerCallback pickerCallback = new PickerCallback() {
        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancelled();
            }
            dismiss();
        }

        @Override
        public void onDateSet(SublimePicker sublimePicker,
                              SelectedDate selectedDate,
                              int hourOfDay,
                              int minute,
                              SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                              String recurrenceRule) {

            if (listener != null) {
                listener.onTimeSet(selectedDate, hourOfDay, minute, recurrenceOption, recurrenceRule);
            }
            dismiss();
        }
    };
}
