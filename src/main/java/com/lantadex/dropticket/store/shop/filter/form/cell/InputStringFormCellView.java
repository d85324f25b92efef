/*
 * A free-text form cell that copies every edit straight into the input data, as both value and
 * details, and reports it to the listener. setData and setValue load a non-empty stored value into
 * the field, which runs the same watcher. validate checks the text against the TextFilter
 * validators added through setValidator.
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
import app.search.TextFilter;

public class InputStringFormCellView extends InputFormCellView {
	private MaterialEditText editText = null;
	
	public InputStringFormCellView(Context context) {
		super(context);
		initView(context);
	}

	public InputStringFormCellView(Context context, AttributeSet params) {
		super(context, params);
		initView(context);
	}

	public InputStringFormCellView(Context context, AttributeSet params, int styleId) {
		super(context, params, styleId);
		initView(context);
	}
	
	private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.input_string_form_cell_layout, this);
        
        editText = (MaterialEditText) findViewById(ViewIds.input_form_edit);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The listener is called even while data is still null, and then receives null as
				// the data.
				if (data != null) {
					data.setValue(editText.getText().toString());
					data.setValueDetails(editText.getText().toString());
				}

				if (listener != null) listener.onCellUpdated(editText, data, getGroupIndex(), getPositionIndex());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		View.OnFocusChangeListener onFocusListener = new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	// On gaining focus the cursor moves to the end of the text; for example, with
		    	// "abc" it lands at position 3.
		    	if (hasFocus) {
			        EditText edt = (EditText)v;
			        CharSequence x = edt.getText();
			        if (x != null) edt.setSelection(x.length());
		    	}
      		}
		};
		editText.setOnFocusChangeListener(onFocusListener);
	}
	
	/**
	* Clear value
	*/
	@Override
	public void clearValue() {
		// This goes through the watcher, so an attached data's value and details become empty and
		// the listener is notified.
		editText.setText("");
	}
	
	@Override
	public String getValue() {
		return editText.getText().toString();
	}

    public boolean validate() {
        if (editText.getValidators() != null && editText.getValidators().size() > 0) {
            if (editText.validate()) {
                return true;
            } else {
                // The first validator's label becomes the error text, whichever validator failed.
                editText.setError(((TextFilter) editText.getValidators().get(0)).getLabel());
                return false;
            }
        }

        editText.setError(null);

        return true;
    }
	
	@Override
	public void setData(DTInputDataView data) {
		super.setData(data);
    
		editText.setHint(data.getExample());
   
        // A null or empty value leaves the current text in place. A non-empty value is set through
        // the watcher, which writes it back as value and details.
        if (data.getValue() != null && !data.getValue().isEmpty()) {
			editText.setText(data.getValue());
        }
		
        editText.setFloatingLabelText(data.getDetails());
		editText.setEnabled(data.isEditable());
	}
	
	public void setValidator(TextFilter validator) {
		this.editText.addValidator(validator);
	}
   
	@Override
	public void setValue(DTInputDataView data) {
		// Unlike setData, this leaves the hint, floating label and enabled state as they were.
		this.data = data;
    		
        if (data.getValue() != null && !data.getValue().isEmpty()) {
			editText.setText(data.getValue());
        }
	}
}
