package picker;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * Stand-in for the date/time picker library's result listener.
 */
public abstract class PickerCallback {

    public abstract void onCancel();

    public abstract void onDateSet(SublimePicker sublimePicker, SelectedDate selectedDate, int hourOfDay, int minute,
                                   SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
}
