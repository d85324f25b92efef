/*
 * Carries one action: an action type string, a string-to-string parameter map, an optional input
 * container describing a form, plus details text, an identifier and a preview flag, and passes
 * "action" to the DTDataView constructor. Callers build it with one of two constructors and fill
 * it through setters. The constants below only name values; nothing here checks that action holds
 * one of them.
 */
package com.lantadex.dtmodule;

import java.util.HashMap;
import java.util.Map;

public class DTActionDataView extends DTDataView {

    // action types
    public static final String START_STOP = "startAndStop";
    public static final String DROPPAY = "dpbank";
    public static final String DPCONNECT = "dpconnect";
    public static final String KEYBOARD = "keyboard";
    public static final String SELECT = "select";
    public static final String SMS = "droppaySms";
    public static final String QR = "qr";
    public static final String BEACON = "beacon";
    public static final String DEEPLINK = "deeplink";
    /**
     * CREDIT_CARD and WEB hold the same string, so an action value equal to one always also equals
     * the other.
     */
    public static final String CREDIT_CARD = "web";
    public static final String WEB = "web";

    public static final String NFC = "nfc";
    public static final String MANUAL = "manual";
    public static final String STOP = "stop";

    public static final String INPUTS = "inputs";
	
	// nome operazione
	public static final String OPERATION_FORM = "form";
	
	public static final String OPERATION_SUBSCRIPTION = "renew";
    public static final String OPERATION_TRANSFER = "transfer";
	
    public static final String OPERATION_BUY_BACK = "buyBack";
	
	public static final String OPERATION_SHOW_CAR_LOCATION = "showCarLocation";
	public static final String OPERATION_SHOW_PARKINGS = "showParkings";
	
		// recharge start&stop
	public static final String OPERATION_RECHARGE_START_AND_STOP = "rechargeStartAndStop";
	public static final String OPERATION_MERGE_START_AND_STOP = "mergeStartAndStop";

	// FORM azioni
	public static final String FORM_ACTION_BUY = "BUY";
	public static final String FORM_ACTION_IMPORT = "IMPORT";
	
	protected String details;
	protected String action;
	protected Map<String, String> params;
	protected DTContainerInputDataView container;
	protected String identifier;
	protected boolean hasPreview;

	public boolean hasPreview() {
		return hasPreview;
	}

	public void setHasPreview(boolean hasPreview) {
		this.hasPreview = hasPreview;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Stores the caller's map itself, so changes the caller makes to it later show through
	 * getParams.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public DTContainerInputDataView getContainer() {
		return container;
	}

	public void setContainer(DTContainerInputDataView container) {
		this.container = container;
	}

	public DTActionDataView() {
		super("action");
		params = new HashMap<>();
	}

	/**
	 * Unlike the no-arg constructor this one does not allocate params, so getParams returns null
	 * until setParams is called.
	 */
	public DTActionDataView(String action) {
		super("action");
		this.action = action;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Prints only action and params; details, identifier, container and the preview flag are left
	 * out.
	 */
	@Override
	public String toString() {
		return "DTActionDataView{" +
				"action='" + action + '\'' +
				", params=" + params +
				'}';
	}

	}
