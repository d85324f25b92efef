/*
 * Backs a form cell made of a checkbox and a text field that shows the item's details, and stores
 * the choice as the string "true" or "false". A tap on the text field or on the row toggles the
 * checkbox. Each change of check state writes that string into the bound data and notifies the
 * cell listener with the group and position indexes. setData and setValue load a stored value
 * back, and setData also disables both controls when the data is not editable.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lantadex.dtmodule.DTInputDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.res.LayoutRes;
import app.res.ViewIds;

public class InputCheckFormCellView extends InputFormCellView {

    private MaterialEditText editText = null;
    private CheckBox checkBox = null;

    public InputCheckFormCellView(Context context) {
        super(context);

        // Inflating with this cell as the root attaches the layout to it, so the findViewById
        // lookups below search inside that layout.
        View mainView = LayoutInflater.from(context).inflate(LayoutRes.input_check_form_cell_layout, this);
        editText = findViewById(ViewIds.input_form_check_edit);
        editText.setOnClickListener(this::onEditClick);
        checkBox = findViewById(ViewIds.input_form_check);
        checkBox.setOnCheckedChangeListener(this::onCheckChanged);
        mainView.setOnClickListener(this::onRowClick);
    }

    public InputCheckFormCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputCheckFormCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onEditClick(View view) {

        if (data != null && !data.isEditable())
            return;

        // Toggling fires onCheckChanged, which stores the new value and notifies the listener;
        // read-only data makes the tap do nothing.
        checkBox.toggle();
    }

    private void onCheckChanged(CompoundButton compoundButton, boolean b) {

        // getValue reads the checkbox after it has changed, so details and value both get the new
        // "true" or "false".
        data.setValueDetails(getValue());
        data.setValue(getValue());

        if (listener != null)
            listener.onCellUpdated(checkBox, data, getGroupIndex(), getPositionIndex());
    }

    private void onRowClick(View v) {

        if (data != null && !data.isEditable())
            return;

        checkBox.toggle();
        data.setValueDetails(getValue());
    }

    @Override
    public void clearValue() {
        // If the box was checked, unchecking it fires onCheckChanged, so the cleared "false" also
        // reaches the data and the listener.
        checkBox.setChecked(false);
    }

    @Override
    public String getValue() {
        return checkBox.isChecked() ? "true" : "false";
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);

        editText.setText(data.getDetails());
        // A null or empty stored value leaves the checkbox as it was, and any text other than
        // "true" (case ignored) unchecks it, as Boolean.parseBoolean does.
        if (data.getValue() != null && !data.getValue().isEmpty())
            checkBox.setChecked(Boolean.parseBoolean(data.getValue()));
        editText.setEnabled(data.isEditable());
        checkBox.setEnabled(data.isEditable());
    }

    @Override
    public void setValue(DTInputDataView value) {
        this.data = value;

        if (value.getValue() != null && !value.getValue().isEmpty())
            checkBox.setChecked(Boolean.parseBoolean(value.getValue()));
    }
}
