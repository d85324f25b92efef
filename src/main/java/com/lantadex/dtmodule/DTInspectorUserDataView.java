/*
 * Holds an inspector account's identifier, username and company as plain settable fields, under
 * the fixed key "inspector" that its constructor passes to DTDataView.
 */
package com.lantadex.dtmodule;

/**
 * The inspector's account typed "inspector".
 */
public class DTInspectorUserDataView extends DTDataView {

	protected String identifier;
	protected String username;
	protected String company;

	public DTInspectorUserDataView() {
		// The key is fixed here, so every instance reports the inspector kind whatever fields are
		// later set.
		super("inspector");
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

}
