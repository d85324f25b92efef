/*
 * Groups input views under an "inputGroup" type tag, with optional header and footer text around
 * the list.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTGroupInputDataView extends DTDataView {

	private List<DTInputDataView> inputs = new ArrayList<>();
	private String footerDetails;
	private String headerDetails;

	public DTGroupInputDataView() {
		super("inputGroup");
	}

	public String getFooterDetails() {
		return footerDetails;
	}

	public String getHeaderDetails() {
		return headerDetails;
	}

	public List<DTInputDataView> getInputs() {
		return inputs;
	}

	public void setFooterDetails(String footerDetails) {
		this.footerDetails = footerDetails;
	}

	public void setHeaderDetails(String headerDetails) {
		this.headerDetails = headerDetails;
	}

	public void setInputs(List<DTInputDataView> inputs) {
		// Stores the caller's list as is, unlike the array overload, so later changes to that list
		// show here and null entries are kept.
		this.inputs = inputs;
	}

	public void setInputs(DTInputDataView[] inputs) {
		// Builds a fresh list and removes nulls, e.g. {a, null, b} gives [a, b].
		this.inputs = new ArrayList<>(Arrays.asList(inputs));
		this.inputs.removeAll(Collections.singleton(null));
	}

}
