/*
 * Shows a phone text field in a form cell that reformats what is typed into the international
 * format of libphonenumber, with region "IT" used for numbers given without a country code. The
 * cell is its own text watcher. After each edit it parses the text, replaces it with the formatted
 * number and stores the E.164 form in data. If parsing fails, it stores the raw text. setData
 * formats the incoming value before showing it. setValue shows the value as given and lets the
 * watcher reformat it.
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

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class InputPhoneFormCellView extends InputFormCellView implements TextWatcher {

    private MaterialEditText input = null;

    public InputPhoneFormCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes.input_phone_form_cell_layout, this);
        input = findViewById(ViewIds.input_form_phone);
        // The cell itself is the watcher, so afterTextChanged can remove and add this same
        // instance by reference.
        input.addTextChangedListener(this);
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

    public InputPhoneFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputPhoneFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearValue() {
        // set input value to default
        input.setText("");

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
            try {
                // The value is parsed and shown in international format; an unparseable value
                // throws, nothing is set, and the old text stays.
                PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(data.getValue(), "IT");
                this.input.setText(PhoneNumberUtil.getInstance().format(phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (NumberParseException e) {
                // nothing to do
            }
        }
        // Set the input label
        input.setFloatingLabelText(data.getDetails());
        input.setEnabled(data.isEditable());
    }

    @Override
    public void setValue(DTInputDataView data) {
        this.data = data;
        // Init the input value
        if(data.getValue() != null && !data.getValue().equals("")) {
            // The raw value goes in as it is, and afterTextChanged then reformats it and stores
            // the E.164 form.
            this.input.setText(data.getValue());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removed first because setText below would otherwise call afterTextChanged again and keep
        // reformatting without end.
        input.removeTextChangedListener(this);
        try {
            PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(s.toString(), "IT");
            input.setText(PhoneNumberUtil.getInstance().format(phoneNumber,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            // setText replaces the whole text, so the cursor is moved to the end to let typing go
            // on after the last digit.
            input.setSelection(input.getText().toString().length());
            // Display and storage differ: the field shows the spaced international form, while
            // data gets E.164, a plus sign and digits with no spaces.
            String value = PhoneNumberUtil.getInstance().format(phoneNumber,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
            data.setValueDetails(value);
            data.setValue(value);
        } catch (NumberParseException e) {
            // Text that cannot be parsed, such as a partial number, is stored unchanged in both
            // fields.
            data.setValueDetails(input.getText().toString());
            data.setValue(getValue());
        }
        if(listener != null) {
            listener.onCellUpdated(input, data, getGroupIndex(), getPositionIndex());
        }
        // Added again after the listener call, so later user edits are reformatted too.
        input.addTextChangedListener(this);
    }
}
