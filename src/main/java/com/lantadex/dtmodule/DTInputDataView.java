/*
 * Holds one input field: its kind, label, current value, validation hints and, for choice kinds, a
 * list of option views. Kind strings are exposed as constants, but setType stores any string
 * without checking it against them. The option list and param map start empty, and their setters
 * replace them with fresh copies, so getOptions and getParams never return null.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DTInputDataView extends DTDataView {

	/**
	 * Wire values for the type field; compare them with getType() using equals, since setType
	 * keeps whatever string it receives.
	 */
	public static final String TYPE_CHECK =			"check";
	public static final String TYPE_COUNT =			"count";
	public static final String TYPE_DATE =			"date";
	public static final String TYPE_DATE_TIME =		"datetime";
	public static final String TYPE_DISCOUNT =		"discount";
	public static final String TYPE_EMAIL =			"email";
	public static final String TYPE_LOCATION_SELECT="locationSelect";
	public static final String TYPE_NUMBER =		"number";
	public static final String TYPE_PASSWORD =		"password";
	public static final String TYPE_PHONE =			"phone";
	public static final String TYPE_RANGE =			"range";
	public static final String TYPE_SEARCH =		"search";
	public static final String TYPE_SELECT =		"select";
	public static final String TYPE_SLIDER =		"slider";
	public static final String TYPE_TEXT =			"text";
	public static final String TYPE_TIME =			"time";
	private String icon;
	private String name;
	private boolean required;
	private boolean syncable;
	private boolean cacheable;
	private String type;
	private String details;
	private String value;
	private String valueDetails;
	private ArrayList<DTOptionDataView> options = new ArrayList<>();
	private HashMap<String,String> params = new HashMap<>();
	private String example;
	private String regex;
	/**
	 * The only field with a non-default start value: an input stays editable until
	 * setEditable(false) is called.
	 */
	private boolean editable = true;

	public DTInputDataView() {
		super("input");
	}

	public String getDetails() {
		return details;
	}

	public String getExample() {
		return example;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the live list, so changes made through it alter this view's options.
	 */
	public ArrayList<DTOptionDataView> getOptions() {
		return options;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public String getRegex() {
		return regex;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getValueDetails() {
		return valueDetails;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isRequired() {
		return required;
	}

	/**
	 * Returns the syncable flag written by setSyncable.
	 */
	public boolean isSynchable() {
		return syncable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOptions(DTOptionDataView[] options) {
		// Copies into a resizable list and drops nulls, e.g. {a, null} becomes [a]; the caller's
		// array is not kept.
		this.options = new ArrayList<>(Arrays.asList(options));
		this.options.removeAll(Collections.singleton(null));
	}

	public void setParams(Map<String,String> params) {
		// Copies the map, so later edits to the caller's map do not reach this view; a null map
		// throws NullPointerException.
		this.params = new HashMap<>(params);
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setSyncable(boolean syncable) {
		this.syncable = syncable;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValueDetails(String valueDetails) {
		this.valueDetails = valueDetails;
	}

}
