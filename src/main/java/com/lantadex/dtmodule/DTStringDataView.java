package com.lantadex.dtmodule;

/**
 * A single string result typed "string": a login URL, a preview text, a keyword or a status.
 */
public class DTStringDataView extends DTDataView {

	protected String value;

	public DTStringDataView() {
		super("string");
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
