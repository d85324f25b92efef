/*
 * Base view for named, vendor-attributed items: subclasses pass their own type tag and inherit the
 * identifier, name, vendor, rich content and reload settings, all stored as given.
 */
package com.lantadex.dtmodule;

public class DTInfoDataView extends DTDataView {

	/**
	 * Fields are protected so subclasses such as the filter and provider views can read them
	 * directly.
	 */
	protected String identifier;
	protected String name;
	/**
	 * needReload and reloadInterval are independent: setting one does not change the other, and
	 * the interval starts at 0.
	 */
	protected boolean needReload;
	protected long reloadInterval;
	protected String richContent;
	protected String vendor;
	protected String vendorCode;

	public DTInfoDataView(String type) {
		super(type);
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public long getReloadInterval() {
		return reloadInterval;
	}

	public String getRichContent() {
		return richContent;
	}

	public String getVendor() {
		return vendor;
	}

	public String getVendorCode() {
		return vendorCode;
	}

	public boolean isNeedReload() {
		return needReload;
	}

	public void setIdentifier(String identifier) { this.identifier = identifier; }

	public void setName(String name) {
		this.name = name;
	}

	public void setNeedReload(boolean needReload) {
		this.needReload = needReload;
	}

	public void setReloadInterval(long reloadInterval) {
		this.reloadInterval = reloadInterval;
	}

	public void setRichContent(String richContent) {
		this.richContent = richContent;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setVendorCode(String vendorCode) {
		this.vendorCode = vendorCode;
	}
}
