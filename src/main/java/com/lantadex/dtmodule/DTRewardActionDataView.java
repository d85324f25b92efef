/*
 * A reward action with description, link and an enum kind parsed from an upper-case string.
 */
package com.lantadex.dtmodule;

public class DTRewardActionDataView extends DTDataView {

	protected String description;
	protected String link;
	protected DTRewardActionType type;

	public DTRewardActionDataView() {
		super("rewardaction");
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public DTRewardActionType getType() {
		return type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setType(String type) {
		// Matching is exact and case-sensitive: "WEB" maps to WEB, "web" or any unknown string
		// leaves type null, and a null argument throws NullPointerException from the switch.
		switch(type) {
			case "LOGIN":
				this.type = DTRewardActionType.LOGIN; break;
			case "WEB":
				this.type = DTRewardActionType.WEB; break;
			case "OPEN":
				this.type = DTRewardActionType.OPEN; break;
			case "COMPLETE":
				this.type = DTRewardActionType.COMPLETE; break;
			default:
				this.type = null;
		}
	}

	public enum DTRewardActionType {
		LOGIN, WEB, OPEN, COMPLETE
	}

}
