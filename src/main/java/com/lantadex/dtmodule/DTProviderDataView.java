/*
 * Extends the info view with what a provider offers: an action and shortcut, info text, a
 * quantity, price, pay channel actions, input views and type strings. The constructor starts all
 * three lists empty, and the array setters replace them.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTProviderDataView extends DTInfoDataView {

	protected String action;
	protected String actionShortcut;
	protected boolean hasInfo;
	protected String info;
	protected String price;
	/**
	 * Boxed so the field can hold a default; starts at 1, and setQuantity takes an int, so the
	 * setter never makes it null.
	 */
	protected Integer quantity = 1;
	protected List<DTActionDataView> payChannels;
	protected List<DTInputDataView> inputs;
	protected List<String> types;

	public DTProviderDataView() {
		super("provider");
		payChannels = new ArrayList<>();
		inputs = new ArrayList<>();
		types = new ArrayList<>();
	}

	public String getAction() {
		return action;
	}

	public String getActionShortcut() {
		return actionShortcut;
	}

	public String getInfo() {
		return info;
	}

	public List<DTInputDataView> getInputs() {
		return inputs;
	}

	public List<DTActionDataView> getPayChannels() {
		return payChannels;
	}

	public int getQuantity() {
		return quantity;
	}

	public List<String> getTypes() {
		return types;
	}

	public boolean isHasInfo() {
		return hasInfo;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionShortcut(String actionShortcut) {
		this.actionShortcut = actionShortcut;
	}

	public void setHasInfo(boolean hasInfo) {
		this.hasInfo = hasInfo;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setInputs(DTInputDataView[] inputs) {
		this.inputs = new ArrayList<>(Arrays.asList(inputs));
		this.inputs.removeAll(Collections.singleton(null));
	}

	public void setPayChannels(DTActionDataView[] payChannels) {
		this.payChannels = new ArrayList<>(Arrays.asList(payChannels));
		this.payChannels.removeAll(Collections.singleton(null));
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setTypes(String[] types) {
		// Wraps the array in a fixed-size list backed by it: nulls are kept, add or remove on
		// getTypes() throws UnsupportedOperationException, and writes to the array show through.
		this.types = Arrays.asList(types);
	}
}
