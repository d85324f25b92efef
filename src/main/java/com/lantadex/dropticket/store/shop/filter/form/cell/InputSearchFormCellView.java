/*
 * A form cell whose search field cannot be typed into directly. Tapping it hands the listener an
 * Intent carrying the input data and the cell's position. The chosen text later arrives through
 * setActivityResult or setData. Every text change goes through the TextWatcher, which maps the
 * shown text back to a stored value by its position in the details list and reports the update.
 * Whether the clear icon appears depends on the progress bar (shown by onCellRefresh, hidden by
 * onCellReset), the text and editability. Text writes that must not report an update detach the
 * watcher first.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import app.res.LayoutRes;
import app.res.ViewIds;

import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

public class InputSearchFormCellView extends InputFormCellView implements TextWatcher {
	private MaterialEditText searchInput = null;

	private View clearIcon;
	private ProgressBar progressBar;
	
	public InputSearchFormCellView(Context context) {
		super(context);
		initView(context);
	}

	public InputSearchFormCellView(Context context, AttributeSet params) {
		super(context, params);
		initView(context);
	}

	public InputSearchFormCellView(Context context, AttributeSet params, int styleId) {
		super(context, params, styleId);
		initView(context);
	}
	
	private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.input_search_form_cell_layout, this);
       
        progressBar = (ProgressBar) findViewById(ViewIds.input_form_progress);
        clearIcon = (View) findViewById(ViewIds.input_form_clear_icon);
        
        clearIcon.setOnClickListener(this::onClearClick);
        
        searchInput = (MaterialEditText) findViewById(ViewIds.input_form_search);
        // Not focusable, so a tap reaches onSearchClick rather than starting text entry.
        searchInput.setFocusable(false);
        searchInput.setOnClickListener(this::onSearchClick);
    
        searchInput.addTextChangedListener(this);
	}
	
	private void updateClearIcon() {
		// The icon shows only while the cell is editable, no progress bar is visible and there is
		// text. For a non-editable cell the icon keeps whatever visibility it already had.
		if (!data.isEditable()) return;
		
		int show = View.GONE;
		
		if (progressBar.getVisibility() != View.VISIBLE && !searchInput.getText().toString().isEmpty()) {
			show = View.VISIBLE;
		}
		
		clearIcon.setVisibility(show);
	}
	
	private void onClearClick(View v) {
		// The watcher is attached here, so the stored value is re-derived from the empty text and
		// the listener is notified, unlike in clearValue.
		searchInput.setText("");
		
		updateClearIcon();
	}
	
	private void onSearchClick(View view) {
		if (listener == null || !data.isEditable()) return;

		Intent intent = new Intent();
        intent.putExtra("input", data);
        intent.putExtra("hint", data.getExample());
        intent.putExtra("groupIndex", getGroupIndex());
        intent.putExtra("inputIndex", getPositionIndex());
        
        listener.startIntent(intent);
	}
	
	@Override
	public void onCellReset() {
		super.onCellReset();
		
		progressBar.setVisibility(View.GONE);
		updateClearIcon();
	}
	
	/**
	* Clear value
	*/
	@Override
	public void clearValue() {
    	// The watcher is detached so clearing the text leaves data untouched and sends no update.
    	searchInput.removeTextChangedListener(InputSearchFormCellView.this);
		searchInput.setText("");
		searchInput.addTextChangedListener(InputSearchFormCellView.this);
		
    	updateClearIcon();
	}
	
	@Override
	public void onCellRefresh() {
		super.onCellRefresh();

		// A visible progress bar keeps the clear icon hidden in updateClearIcon.
		progressBar.setVisibility(View.VISIBLE);
		updateClearIcon();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
        
    }
    
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// The shown text picks the value by position. For example, details ["Rome", "Paris"] with
    	// values ["1", "2"] and text "Paris" gives index 1, value "2" and details "Paris". Text
    	// not in the list gives empty strings.
    	int index = details.indexOf(s.toString());
    	data.setValue(index == -1 ? "" : values.get(index));
    	data.setValueDetails(index != -1 ? details.get(index) : "");
    	
    	if (listener != null) listener.onCellUpdated(searchInput, data, getGroupIndex(), getPositionIndex());
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public String getValue() {
		return searchInput.getText().toString();
	}
	
	@Override
	public void setActivityResult(DTInputDataView data) {
		super.setActivityResult(data);

        // onCellReset calls updateClearIcon, which reads data, so data must already be set when
        // this runs.
        onCellReset();

        searchInput.setHint(data.getExample());
        
		if (data.getValueDetails() != null) {
			// This is written with the watcher attached, so onTextChanged re-derives the stored
			// value from this text.
			searchInput.setText(data.getValueDetails());
			searchInput.setSelection(data.getValueDetails().length());
		}

		// An empty details list disables the field and clears its text. Non-editable data disables
		// it regardless.
		searchInput.setEnabled(details.size() != 0);
		
		if (details.size() == 0) {
			searchInput.setText("");
		}
		
		if (!data.isEditable()) searchInput.setEnabled(false);
		
		searchInput.setFloatingLabelText(data.getDetails());
		updateClearIcon();
	}

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);

        onCellReset();

        searchInput.setHint(data.getExample());
        
        if (data.getValue() != null) {
        	// The watcher is detached so restoring the text does not rewrite the value being
        	// loaded. Since there is no break, the last option whose value matches supplies the
        	// text.
        	searchInput.removeTextChangedListener(this);
        	for (DTOptionDataView option : data.getOptions()) {
        		if (option.getValue() != null && option.getValue().equals(data.getValue())) {
		            searchInput.setText(option.getDetails());
		            searchInput.setSelection(option.getDetails().length());
        		}
        	}
        	searchInput.addTextChangedListener(this);
        }
		
		// The watcher is attached again here, so this clear passes through onTextChanged.
		if (details.size() == 0) {
			searchInput.setText("");
		}
		
		
		searchInput.setEnabled(data.isEditable() && details.size() != 0);
        searchInput.setFloatingLabelText(data.getDetails());
		updateClearIcon();
    }
    
    @Override
    public void setPositionIndex(int positionIndex) {
    	super.setPositionIndex(positionIndex);
    	
    	// The field carries the cell's position as its tag, kept in step with the index.
    	searchInput.setTag(positionIndex);
    }
    
	@Override
	public void setValue(DTInputDataView data) {
		// super.setData, the hint and the enabled state are skipped; only the text and the clear
		// icon follow the new data. The text stays as it was when the value is null or matches no
		// option.
		this.data = data;

        if (data.getValue() != null) {
        	searchInput.removeTextChangedListener(this);
        	for (DTOptionDataView option : data.getOptions()) {
        		if (option.getValue() != null && option.getValue().equals(data.getValue())) {
		            searchInput.setText(option.getDetails());
		            searchInput.setSelection(option.getDetails().length());
        		}
        	}
        	searchInput.addTextChangedListener(this);
        }
        
        updateClearIcon();
	}
}
