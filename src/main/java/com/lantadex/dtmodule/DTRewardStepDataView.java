/*
 * One step of a reward mission: title, description, info, a nested action view, and a status and
 * kind held as enums.
 */
package com.lantadex.dtmodule;

public class DTRewardStepDataView extends DTDataView {

	/**
	 * Holds the action view object itself, not a copy.
	 */
	protected DTRewardActionDataView action;
	protected String description;
	protected String info;
	protected DTRewardStepStatus status;
	protected String title;
	protected DTRewardStepType type;

	public DTRewardStepDataView() {
		super("rewardstep");
	}

	public DTRewardActionDataView getAction() {
		return action;
	}

	public String getDescription() {
		return description;
	}

	public String getInfo() {
		return info;
	}

	public DTRewardStepStatus getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public DTRewardStepType getType() {
		return type;
	}

	public void setAction(DTRewardActionDataView action) {
		this.action = action;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setStatus(String status) {
		// Exact upper-case match; any other string leaves status null, unlike the mission's
		// status, which falls back to READY.
		switch(status) {
			case "READY":
				this.status = DTRewardStepStatus.READY; break;
			case "DONE":
				this.status = DTRewardStepStatus.DONE; break;
			default:
				this.status = null;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Overload that takes the enum directly, skipping string parsing; with setType(String),
	 * whichever runs last decides the value.
	 */
	public void setType(DTRewardStepType type) {
		this.type = type;
	}

	public void setType(String type) {
		// Maps the five upper-case names, e.g. "CARD" to CARD; anything else gives null, and a
		// null string throws NullPointerException.
		switch(type) {
			case "LOGIN":
				this.type = DTRewardStepType.LOGIN; break;
			case "ACCOUNT":
				this.type = DTRewardStepType.ACCOUNT; break;
			case "CARD":
				this.type = DTRewardStepType.CARD; break;
			case "REWARD":
				this.type = DTRewardStepType.REWARD; break;
			case "STEP":
				this.type = DTRewardStepType.STEP; break;
			default:
				this.type = null;
		}
	}

	public enum DTRewardStepType {
		LOGIN, ACCOUNT, CARD, REWARD, STEP
	}

	public enum DTRewardStepStatus {
		READY, DONE
	}

}
