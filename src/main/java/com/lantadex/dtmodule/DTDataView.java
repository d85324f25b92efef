package com.lantadex.dtmodule;

import java.io.Serializable;

/**
 * Base of every data view; the key names the view's kind and is sent back to native as its class
 * name. Serializable, since views travel in Intents and Bundles.
 */
public class DTDataView implements Serializable {

	protected String key;

	public DTDataView() {
	}

	public DTDataView(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

}
