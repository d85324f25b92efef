/*
 * Binds a numeric text field in a form cell to a DTInputDataView. The value is kept as the exact
 * typed text, because nothing here parses or checks it as a number. The text watcher copies each
 * change into data and notifies the listener. setData fills the hint, floating label, text and
 * enabled state. setValue only swaps the data object and its text. The layout is inflated only by
 * the one-argument constructor.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.res.LayoutRes;
import app.res.ViewIds;

public class InputNumberFormCellView extends InputFormCellView {

    private MaterialEditText input = null;

    public InputNumberFormCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.input_number_form_cell_layout, this);
        this.input = (MaterialEditText) findViewById(ViewIds.input_form_number);
        this.input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Value and value details both get the raw text, for example "0042" is stored as
                // "0042" and not as 42.
                data.setValueDetails(input.getText().toString());
                data.setValue(getValue());
                if(listener != null) {
                    // The listener is told on every character change, not only when editing ends.
                    listener.onCellUpdated(input, data, getGroupIndex(), getPositionIndex());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Move the cursor to the end of the text when the view gains focus
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                EditText editText = (EditText) v;
                CharSequence text = editText.getText();
                if (text != null) {
                    editText.setSelection(text.length());
                }
            }
        });
    }

    public InputNumberFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputNumberFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearValue() {
        // set input value to default
        input.setText("");

        // The watcher has already run for the emptied text; both fields of data end up as the
        // empty string.
        this.data.setValueDetails(getValue());
        this.data.setValue(getValue());
    }

    @Override
    public String getValue() {
        return this.input.getText().toString();
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);
        // Set the input hint
        input.setHint(data.getExample());
        // Inits the input
        if(data.getValue() != null && !data.getValue().equals("")) {
            this.input.setText(data.getValue());
        }
        // Set the input label
        input.setFloatingLabelText(data.getDetails());
        input.setEnabled(data.isEditable());
    }

    @Override
    public void setValue(DTInputDataView data) {
        // Works before the watcher sees the new text, so setText below updates this new object and
        // not the previous one.
        this.data = data;
        // Init the input value
        if(data.getValue() != null && !data.getValue().equals("")) {
            this.input.setText(data.getValue());
        }
    }
}
