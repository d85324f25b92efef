/*
 * Shows a discrete slider for a whole number in a form cell, with a label reading "details:value".
 * setData works out the bounds from the required flag and the "min" and "max" entries in params,
 * then sets the starting position. The progress listener writes each step into data and the label.
 * The form listener hears about a change only when the user lets go of the thumb. setData detaches
 * the progress listener during setup and attaches it again afterwards, which is why the listener
 * is kept in a field.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lantadex.dtmodule.DTInputDataView;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.HashMap;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class InputNumberSelectorFormCellView extends InputFormCellView {

    private DiscreteSeekBar seekBar = null;
    /**
     * Held in a field so setData can remove and restore the same instance around its setup.
     */
    private DiscreteSeekBar.OnProgressChangeListener progressListener;
    private TextView label;

    public InputNumberSelectorFormCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.input_number_selector_form_cell_layout, this);
        seekBar = findViewById(ViewIds.input_form_slider);
        progressListener = new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar bar, int value, boolean fromUser) {
                // Runs on every progress step and updates data and label. The form listener is
                // told only from onStopTrackingTouch.
                data.setValueDetails(getValue());
                data.setValue(getValue());
                // Example: details "Guests" and progress 3 give the label "Guests:3".
                label.setText(String.format("%s:%s", data.getDetails(), getValue()));
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar bar) {
                if(listener != null) {
                    listener.onCellUpdated(seekBar, data, getGroupIndex(), getPositionIndex());
                }
            }
        };
        this.label = findViewById(ViewIds.input_form_slider_label);
        // Move the cursor to the end of the text when the view gains focus
        seekBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && v instanceof EditText) {
                    EditText editText = (EditText) v;
                    CharSequence text = editText.getText();
                    if (text != null) {
                        editText.setSelection(text.length());
                    }
                }
            }
        });
    }

    public InputNumberSelectorFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputNumberSelectorFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearValue() {
        // set the seek bar value to the default min value
        seekBar.setProgress(seekBar.getMin());

        this.data.setValueDetails(getValue());
        this.data.setValue(getValue());
        // Writes the same "details:value" label text that the progress listener would write.
        this.label.setText(this.data.getDetails() + ":" + getValue());
    }

    @Override
    public String getValue() {
        // Progress rendered with %d in the default locale; this text is stored in data and later
        // read back with Integer.parseInt.
        return String.format(Locale.getDefault(), "%d", seekBar.getProgress());
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);
        // The lower bound starts at 1 for a required field and 0 otherwise, and the upper bound
        // starts at 10.
        int min = data.isRequired() ? 1 : 0;
        int max = 10;
        // A non-numeric "max" jumps straight to the catch, so "min" is never read and both bounds
        // keep their values at that point.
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
                        // The minimum from params can only raise the required floor and never
                        // exceeds max; for example, not required with max "5" and min "7" gives
                        // min 7, then 5.
                        min = Math.max(min, Integer.parseInt(params.get("min")));
                        min = Math.min(min, max);
                    }
                }
            }
        }
        catch (NumberFormatException nfe) {
            // nothing to do
        }

        // With the listener detached, setting the bounds and progress below does not run
        // onProgressChanged, so data is not rewritten part way through setup.
        seekBar.setOnProgressChangeListener(null);
        seekBar.setEnabled(data.isEditable());
        // Sets min & max
        seekBar.setMin(min);
        seekBar.setMax(max);
        // Inits the input value
        String input = data.getValue();
        if(input != null && !input.isEmpty()) {
            // A stored value is parsed as an int, as written by getValue; without a value the
            // thumb starts at the lower bound.
            seekBar.setProgress(Integer.parseInt(input));
        }
        else {
            seekBar.setProgress(min);
        }
        seekBar.setOnProgressChangeListener(progressListener);
        seekBar.setIndicatorFormatter("%d");
        // Set the input label
        label.setText(String.format("%s:%s", data.getDetails(), getValue()));
    }

    @Override
    public void setValue(DTInputDataView data) {
        // Unlike setData, this keeps the progress listener attached, so a change of progress runs
        // onProgressChanged and rewrites data and the label.
        this.data = data;
        // Init the input value
        if(data.getValue() != null && !data.getValue().isEmpty()) {
            seekBar.setProgress(Integer.parseInt(data.getValue()));
        }
    }
}
