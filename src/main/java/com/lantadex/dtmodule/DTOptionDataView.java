/*
 * One selectable choice under an "option" type tag, holding a value together with info and details
 * text, all stored as given.
 */
package com.lantadex.dtmodule;

public class DTOptionDataView extends DTDataView {

	private String value;
	private String info;
	private String details;

	public DTOptionDataView() {
		super("option");
	}

	public String getDetails() {
		return details;
	}

	public String getInfo() {
		return info;
	}

	public String getValue() {
		return value;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
