/*
 * A filter-typed DTInfoDataView carrying a details string and a list of input views.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class DTFilterDataView extends DTInfoDataView {

	private String details;
	private ArrayList<DTInputDataView> inputs = new ArrayList<>();

	public DTFilterDataView() {
		super("filter");
	}

	public String getDetails() {
		return details;
	}

	public ArrayList<DTInputDataView> getInputs() {
		return inputs;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setInputs(DTInputDataView[] inputs) {
		// Copies into a resizable list and drops null entries; a null array throws
		// NullPointerException.
		this.inputs = new ArrayList<>(Arrays.asList(inputs));
		this.inputs.removeAll(Collections.singleton(null));
	}

}
