/*
 * A form cell that shows a read-only field and, on tap, a popup list of the input's options.
 * setData copies each option into three parallel lists that share one index, and selectedIndex
 * points into them. Picking an item writes its value and title into data, notifies the listener
 * and shows the title. setData and setValue look up the stored value among the options; when it is
 * missing they blank it and report the change. validate checks the field against the TextFilter
 * validators added through setValidator.
 */
package com.lantadex.dropticket.store.shop.filter.form.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.lantadex.dtmodule.DTInputDataView;
import com.lantadex.dtmodule.DTOptionDataView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.UiUtils;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.search.TextFilter;

import java.util.ArrayList;

public class InputSelectFormCellView extends InputFormCellView {
	private final MaterialEditText selectField;
	private final BaseAdapter adapter;
	/**
	 * These parallel lists are filled by setData, so entry i of each describes option i. infos
	 * holds "" for options without info.
	 */
	private final ArrayList<String> titles = new ArrayList<>();
	private final ArrayList<String> values2 = new ArrayList<>();
	private final ArrayList<String> infos = new ArrayList<>();
	/**
	 * Index of the chosen option in the lists, or -1 for none. getValue and the dropdown highlight
	 * both read it.
	 */
	private int selectedIndex = -1;
	
	public InputSelectFormCellView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(LayoutRes.input_select_form_cell_layout, this);

		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return titles.size();
			}

			@Override
			public String getItem(int position) {
				return titles.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
	 		}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final RelativeLayout view;

				// A recycled row is reused when one is given; every row comes from the same
				// layout.
				if (convertView == null) {
					view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(LayoutRes.spinner_dropdown_item, parent, false);
				} else {
					view = (RelativeLayout) convertView;
				}

				TextView titleView = (TextView) view.findViewById(ViewIds.spinner_dropdown_title);

				// The chosen row is drawn black and the others in the secondary colour.
				if (position == selectedIndex) {
					titleView.setTextColor(Color.BLACK);
				} else {
					titleView.setTextColor(getResources().getColor(ColorRes.dark_secondary));
				}

				titleView.setText(getItem(position));

				TextView infoView = (TextView) view.findViewById(ViewIds.spinner_dropdown_subtitle);

				// The subtitle is hidden for options whose info was null or empty.
				if (infos.get(position).isEmpty()) {
					infoView.setVisibility(View.GONE);
				} else {
					infoView.setVisibility(View.VISIBLE);
					infoView.setText(infos.get(position));
				}

				return view;
			}

			@Override
			public int getItemViewType(int position) {
			   return 1;
			}

			@Override
			public int getViewTypeCount() {
			   return 1;
			}

			@Override
			public boolean isEmpty() {
			   return titles.size() == 0;
			}
		};

		selectField = (MaterialEditText) findViewById(ViewIds.input_form_select);
		selectField.setFocusable(false);
		selectField.setOnClickListener(this::onSelectClick);
	}

	private void onSelectClick(View view) {
		// Opening the popup needs data set, a listener and an editable input.
		if (listener == null || data == null || !data.isEditable() ) {
			return;
		}

		// The popup allows 50 dp per row for up to three rows. For example, 2 options give 100 dp,
		// while 5 or more give 150 dp and the list scrolls.
		int totalHeight = adapter.getCount() < 3 ? adapter.getCount() * 50 : 150;

		ListPopupWindow window = new ListPopupWindow(getContext());
		window.setAnchorView(selectField);
		window.setHeight((int) UiUtils.dpToPx(getContext(), totalHeight));
		window.setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;

				// Value and title are written into data before the listener is told, so it sees
				// the new selection.
				data.setValue(values2.get(selectedIndex));
				data.setValueDetails(titles.get(selectedIndex));

				if (listener != null) listener.onCellUpdated(selectField, data, getGroupIndex(), getPositionIndex());

				selectField.setText(titles.get(position));

				window.dismiss();
			}
		});

		window.setAdapter(adapter);
		window.show();
	}

	/**
	* Clear value
	*/
	@Override
	public void clearValue() {
		// With selectedIndex at -1, getValue returns "", so both value and details are blanked. No
		// listener call is made.
		selectField.setText("");
		selectedIndex = -1;
		data.setValue(getValue());
		data.setValueDetails(getValue());
	}
	
	@Override
	public String getValue() {
		return selectedIndex >= 0 ? values2.get(selectedIndex) : "";
	}
	
	public boolean validate() {
        if (selectField.getValidators() != null && selectField.getValidators().size() > 0) {
            if (selectField.validate()) {
                return true;
            } else {
                // The first validator's label becomes the error text, whichever validator failed.
                selectField.setError(((TextFilter) selectField.getValidators().get(0)).getLabel());
                return false;
            }
        }

        // Having no validators counts as valid, and any earlier error is cleared.
        selectField.setError(null);

        return true;
    }

    @Override
    public void setData(DTInputDataView data) {
        super.setData(data);

        for (DTOptionDataView option : data.getOptions()) {
    		// Entry i of each list is filled from option i, keeping the three lists aligned.
    		titles.add(option.getDetails());
    		values2.add(option.getValue());
    		infos.add(option.getInfo() != null ? option.getInfo() : "");
		}

        selectField.setHint(data.getExample());
        
        if (data.getValue() != null) {
        	boolean found = false;
        	int index = 0;
        	// index counts the options passed over, so at the first match it equals that option's
        	// list position. For example, value "b" among options a, b, c gives selectedIndex 1.
        	for (DTOptionDataView option : data.getOptions()) {
        		if (option.getValue() != null && option.getValue().equals(data.getValue())) {
        			found = true;
        			selectedIndex = index;
		            selectField.setText(option.getDetails());
		            selectField.setSelection(option.getDetails().length());
		            break;
        		} else {
        			index++;
        		}
        	}
        	
        	// A stored value that matches no option is blanked in data, and the listener is told
        	// of the change.
        	if (!found) {
				data.setValue("");
				data.setValueDetails("");
				
				if (listener != null) listener.onCellUpdated(selectField, data, getGroupIndex(), getPositionIndex());
			}
        }
		
		if (values2.size() == 0) {
			selectField.setText("");
		}
		
		
		// The field is usable only when the input is editable and at least one option exists.
		selectField.setEnabled(data.isEditable() && values2.size() != 0);
        selectField.setFloatingLabelText(data.getDetails());
    }
    
    public void setValidator(TextFilter validator) {
        selectField.addValidator(validator);
    }
    
	@Override
	public void setValue(DTInputDataView data) {
        this.data = data;
    
    	// selectedIndex is reset first, so a value that isn't found leaves no earlier choice
    	// highlighted or returned by getValue. The field text is not cleared here.
    	selectedIndex = -1;

        if (data.getValue() != null) {
        	boolean found = false;
			int index = 0;
        	// The position found here is used against the lists built by setData, so the options
        	// must be in the same order.
        	for (DTOptionDataView option : data.getOptions()) {
        		if (option.getValue() != null && option.getValue().equals(data.getValue())) {
		            selectedIndex = index;
		            selectField.setText(option.getDetails());
		            selectField.setSelection(option.getDetails().length());
					found = true;
		            break;
        		} else {
					index++;
        		}
        	}

			if (!found) {
				data.setValue("");
				data.setValueDetails("");
				
				if (listener != null) listener.onCellUpdated(selectField, data, getGroupIndex(), getPositionIndex());
			}
        }
	}
}
