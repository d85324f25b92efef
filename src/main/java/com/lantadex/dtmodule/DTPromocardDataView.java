/*
 * Carries one promo card as a mutable bean keyed "promocard" through DTDataView: identifier, promo
 * type id, name, detail, code, an expiration time and an active flag. Fields start at null, 0 and
 * false until the setters fill them, and the getters return them unchanged.
 */
package com.lantadex.dtmodule;

/**
 * A promo card typed "promocard": the card's code under a promo type; expirationDate is in epoch
 * seconds (0 = none).
 */
public class DTPromocardDataView extends DTDataView {

	protected String identifier;
	protected String typeId;
	protected String name;
	protected String detail;
	protected String code;
	/**
	 * Stays 0 until setExpirationDate is called, so an unfilled card reads as having no expiry.
	 */
	protected long expirationDate;
	/**
	 * False by default, so a card counts as inactive until the setter marks it.
	 */
	protected boolean active;

	public DTPromocardDataView() {
		super("promocard");
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
