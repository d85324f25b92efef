/*
 * Holds one parking session: plate, zone with description, charge, start and expiration times and
 * an identifier, under the "parking" type tag.
 */
package com.lantadex.dtmodule;

public class DTParkingDataView extends DTDataView {

	/**
	 * Charge and both times are plain strings, unlike the long times in the notification view, so
	 * this class neither parses nor compares them.
	 */
	private String charge;
	private String expirationTime;
	private String identifier;
	private String plate;
	private String startTime;
	private String zone;
	private String zoneDescription;

	/**
	 * No field has a default, so every getter returns null until its setter is called.
	 */
	public DTParkingDataView() {
		super("parking");
	}

	public String getCharge() {
		return charge;
	}

	public String getExpirationTime() {
		return expirationTime;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getPlate() {
		return plate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getZone() {
		return zone;
	}

	public String getZoneDescription() {
		return zoneDescription;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public void setExpirationTime(String expirationTime) {
		this.expirationTime = expirationTime;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public void setZoneDescription(String zoneDescription) {
		this.zoneDescription = zoneDescription;
	}
}
