/*
 * A "promotype" view holding an identifier, name and detail text, all stored and returned as
 * given; the protected fields let subclasses read them directly.
 */
package com.lantadex.dtmodule;

public class DTPromotypeDataView extends DTDataView {

	protected String identifier;
	protected String detail;
	protected String name;

	public DTPromotypeDataView() {
		super("promotype");
	}

	public String getDetail() {
		return detail;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setName(String name) {
		this.name = name;
	}

}
