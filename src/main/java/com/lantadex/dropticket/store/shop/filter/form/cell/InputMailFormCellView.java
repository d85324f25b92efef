/*
 * Shows an email text field in a form cell and copies each edit into the bound DTInputDataView.
 * setData or setValue fills the field. The text watcher writes every change into both the value
 * and the value details of data, then tells the cell listener with the cell's group and position
 * index. clearValue empties the field and both data fields. Only the one-argument constructor
 * inflates the layout and finds the field, so the other methods need a cell built that way.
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

public class InputMailFormCellView extends InputFormCellView {

    /**
     * Set in the one-argument constructor; the two- and three-argument constructors leave it null.
     */
    private MaterialEditText input = null;

    public InputMailFormCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.input_mail_form_cell_layout, this);
        input = findViewById(ViewIds.input_form_mail);
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on typing and on every setText call, including those in setData, setValue
                // and clearValue, so programmatic fills also write into data and reach the
                // listener.
                data.setValueDetails(input.getText().toString());
                data.setValue(getValue());
                if(listener != null) {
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

    public InputMailFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMailFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearValue() {
        // set input value to default
        input.setText("");

        // setText("") has already run the watcher; these two lines set both data fields to the now
        // empty text returned by getValue.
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
        // A disabled field still shows its text, hint and floating label.
        input.setEnabled(data.isEditable());
    }

    @Override
    public void setValue(DTInputDataView data) {
        // Replaces the bound data object but keeps the current hint, label and enabled state;
        // these change only through setData.
        this.data = data;
        // Init the input value
        if(data.getValue() != null && !data.getValue().equals("")) {
            this.input.setText(data.getValue());
        }
    }
}
