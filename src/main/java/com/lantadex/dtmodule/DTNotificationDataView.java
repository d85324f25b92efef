/*
 * Carries one notification: text, a type code, creation and expiration times, a string identifier
 * and a remove flag.
 */
package com.lantadex.dtmodule;

public class DTNotificationDataView extends DTDataView {

	/**
	 * Each type code is a distinct power of two, so codes can be OR-ed into one int and tested
	 * separately, e.g. SIMPLE|PERMANENT = 5.
	 */
	public static final int DT_NOTIFICATION_SIMPLE = 1;
	public static final int DT_NOTIFICATION_REMINDER = 2;
	public static final int DT_NOTIFICATION_PERMANENT = 4;
	public static final int DT_NOTIFICATION_LOCATION = 8;
	public static final int DT_NOTIFICATION_AUTOMOTIVE = 16;
	public static final int DT_NOTIFICATION_IN_APP = 32;
	private String info;
	private int type;
	private long creationTime;
	private long expirationTime;
	private String identifier;
	private boolean remove;

	public DTNotificationDataView() {
		super("notification");
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public Integer getIdentifier() {
		// Exposes the identifier as its String hash rather than the text, e.g. "a" gives 97; a
		// null identifier gives 0.
		return identifier != null? identifier.hashCode() : 0;
	}

	public String getInfo() {
		return info;
	}

	public int getType() {
		return type;
	}

	/**
	 * Reads the remove field written by setRemove.
	 */
	public boolean isRemoveNotification() {
		return remove;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setInfo(String info) { this.info = info; }

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public void setType(int type) {
		this.type = type;
	}
}
