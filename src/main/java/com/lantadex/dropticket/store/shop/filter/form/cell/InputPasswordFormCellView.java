/*
 * Binds a password text field in a form cell to a DTInputDataView. The text watcher copies the
 * typed text into both the value and the value details of data and notifies the cell listener with
 * the group and position index. setData sets the hint, floating label, text and enabled state.
 * setValue swaps the data object and its text. clearValue empties the field and data. Only the
 * one-argument constructor inflates the layout.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.res.LayoutRes;
import app.res.ViewIds;

public class InputPasswordFormCellView extends InputFormCellView {

    private MaterialEditText input = null;

    public InputPasswordFormCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.input_password_form_cell_layout, this);
        this.input = (MaterialEditText) findViewById(ViewIds.input_form_password);
        this.input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both data fields receive the plain text from the field, the same string getValue
                // returns.
                data.setValueDetails(input.getText().toString());
                data.setValue(input.getText().toString());
                if(listener != null) {
                    // Called on every change, including those made by setText in setData, setValue
                    // and clearValue.
                    listener.onCellUpdated(input, data, getGroupIndex(), getPositionIndex());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Move the cursor to the end of the text when the view gains focus
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText editText = (EditText) v;
                    CharSequence text = editText.getText();
                    if (text != null) {
                        editText.setSelection(text.length());
                    }
                }
            }
        });
    }

    public InputPasswordFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPasswordFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearValue() {
        // set input value to default
        input.setText("");

        // The field is empty at this point, so both data fields become the empty string after the
        // watcher has already reported the change.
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
        if(data.getValue() != null && !data.getValue().isEmpty()) {
            this.input.setText(data.getValue());
        }
        // Set the input label
        input.setFloatingLabelText(data.getDetails());
        // Disabling keeps the text in the field, so a disabled cell still holds its value.
        input.setEnabled(data.isEditable());
    }

    @Override
    public void setValue(DTInputDataView data) {
        // Assigned before setText so the watcher writes the new text into this data object.
        this.data = data;
        // Init the input value
        if(data.getValue() != null && !data.getValue().isEmpty()) {
            this.input.setText(data.getValue());
        }
    }
}
