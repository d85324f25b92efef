/*
 * Shows a two-pin range slider in a form cell with a label reading "details: left - right".
 * setData derives the tick range from the required flag and the "min" and "max" entries in params.
 * It places the pins from a stored "left,right" value, or at the ends, and labels only the first
 * and last tick. The pin listener keeps data and the label current on each move. The form listener
 * is told when a touch ends. data.setValue holds "left,right", while the value details and label
 * use getValue's "left - right".
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.lantadex.dtmodule.DTInputDataView;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class InputRangeSelectorFormCellView extends InputFormCellView {

    private RangeBar slider = null;
    private TextView label;

    public InputRangeSelectorFormCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.input_range_selector_form_cell_layout, this);
        slider = findViewById(ViewIds.input_form_range_slider);
        slider.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                data.setValueDetails(getValue());
                // The stored value joins the pin values with a comma, for example pins at 2 and 7
                // give "2,7", which setData and setValue later split on the comma.
                String value = String.format("%s,%s", leftPinValue, rightPinValue);
                data.setValue(value);
                // The label uses the display form from getValue, for example "Price: 2 - 7" when
                // details is "Price".
                label.setText(String.format("%s: %s", data.getDetails(), getValue()));
            }

            @Override
            public void onTouchStarted(RangeBar rangeBar) {

            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {
                // The form listener is notified only from onTouchEnded, not on every pin move.
                if(listener != null) {
                    listener.onCellUpdated(slider, data, getGroupIndex(), getPositionIndex());
                }
            }
        });
        this.label = findViewById(ViewIds.input_form_range_label);
        // Move the cursor to the end of the text when the view gains focus
        slider.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                EditText editText = (EditText) v;
                CharSequence text = editText.getText();
                if (text != null) {
                    editText.setSelection(text.length());
                }
            }
        });
    }

    public InputRangeSelectorFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputRangeSelectorFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearValue() {
        // set the range bar values to the default ones
        int max = (int) (float) slider.getTickEnd();
        int min = (int) (float) slider.getTickStart();
        slider.setRangePinsByValue(min, max);

        this.data.setValueDetails(getValue());
        // Built from the tick bounds, so after clearing, data holds for example "0,10".
        String value = String.format("%s,%s", String.valueOf(min), String.valueOf(max));
        this.data.setValue(value);
        this.label.setText(String.format("%s: %s", data.getDetails(), getValue()));
    }

    @Override
    public String getValue() {
        // Display form with a dash; the comma form in data.setValue is built separately.
        return String.format(Locale.getDefault(), "%s - %s", slider.getLeftPinValue(), slider.getRightPinValue());
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);
        String input = data.getValue();
        // The lower bound starts at 1 for a required field and 0 otherwise, and the upper bound
        // starts at 10.
        int min = data.isRequired() ? 1 : 0;
        int max = 10;
        // A non-numeric "max" jumps to the catch before "min" is read, so only the default bounds
        // apply.
        try {
            HashMap<String, String> params = data.getParams();
            if(params != null) {
                if(params.containsKey("max")) {
                    if(params.get("max")!=null) {
                        max = Integer.parseInt(params.get("max"));
                    }
                }
                if(params.containsKey("min")) {
                    if(params.get("min")!=null) {
                        // The "min" entry can raise the floor but is capped at max; for example,
                        // required with min "3" and max "8" gives 3.
                        min = Math.max(min, Integer.parseInt(params.get("min")));
                        min = Math.min(min, max);
                    }
                }
            }
        }
        catch (NumberFormatException nfe) {
            // nothing to do
        }
        // This also covers a low "max" with no "min": required with max "0" leaves min at 1, and
        // this line lowers it to 0.
        min = Math.min(min, max);
        slider.setEnabled(data.isEditable());
        // Sets min & max
        slider.setTickEnd((max));
        slider.setTickStart(min);
        if(input != null && !input.isEmpty()) {
            // The stored value must hold two comma-separated numbers; each is parsed as a float to
            // place a pin.
            String[] values = input.split(",");
            slider.setRangePinsByValue(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        }
        else {
            // Without a stored value the range covers the whole slider.
            slider.setRangePinsByValue(min, max);
        }
        // Only the first and last tick labels show the bounds
        int diff = max - min;
        // One label for each tick from min to max; with min 2 and max 5, diff is 3 and the labels
        // are "2", "", "", "5". If min equals max there is a single label showing that value.
        CharSequence[] arr = new CharSequence[diff + 1];
        Arrays.fill(arr, "");
        arr[0] = String.valueOf(min);
        arr[diff] = String.valueOf(max);
        slider.setTickTopLabels(arr);
        label.setText(String.format("%s: %s", data.getDetails(), getValue()));
    }

    @Override
    public void setValue(DTInputDataView data) {
        // Assigned first so pin listener calls caused by moving the pins update this data object.
        this.data = data;
        // Init the input value
        String input = data.getValue();
        // An empty value leaves the pins where they are; tick bounds and labels change only
        // through setData.
        if(input != null && !input.isEmpty()) {
            String[] values = input.split(",");
            slider.setRangePinsByValue(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        }
    }
}
