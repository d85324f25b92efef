package com.lantadex.dtmodule;

/**
 * A car plate typed "plate": a name given by the user, the plate number and the favourite flag.
 */
public class DTPlateDataView extends DTDataView {

	protected String identifier;
	protected String name;
	protected String number;
	protected boolean favorite;

	public DTPlateDataView() {
		super("plate");
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

}
