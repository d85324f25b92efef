/*
 * Models a reward mission: title, description, info URL and identifier, a list of step views as
 * checkpoints, and a code and status parsed from strings into nested enums. The checkpoint list
 * starts empty; the array setter copies it and drops nulls, while the list setter keeps the
 * caller's list.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTRewardMissionDataView extends DTDataView {

	protected List<DTRewardStepDataView> checkpoints;
	protected DTRewardMissionCode code;
	protected String description;
	protected String identifier;
	protected String infoUrl;
	protected DTRewardMissionStatus status;
	protected String title;

	public DTRewardMissionDataView() {
		super("rewardmission");
		checkpoints  = new ArrayList<>();
	}

	public List<DTRewardStepDataView> getCheckpoints() {
		return checkpoints;
	}

	public DTRewardMissionCode getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public DTRewardMissionStatus getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public void setCheckpoints(List<DTRewardStepDataView> checkpoints) {
		// Keeps the given list itself, so the caller and this view share it.
		this.checkpoints = checkpoints;
	}

	public void setCode(String code) {
		// Only "DROPPAY_CARDS" is recognised; any other string sets code to null.
		switch(code) {
			case "DROPPAY_CARDS":
				this.code = DTRewardMissionCode.DROPPAY_CARDS; break;
			default:
				this.code = null;
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}

	public void setStatus(String status) {
		// Unlike code, an unknown status falls back to READY rather than null, e.g. "PENDING"
		// gives READY; a null string still throws NullPointerException.
		switch(status) {
			case "READY":
				this.status = DTRewardMissionStatus.READY; break;
			case "DONE":
				this.status = DTRewardMissionStatus.DONE; break;
			default:
				this.status = DTRewardMissionStatus.READY;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCheckpoints(DTRewardStepDataView[] checkpoints) {
		this.checkpoints = new ArrayList<>(Arrays.asList(checkpoints));
		this.checkpoints.removeAll(Collections.singleton(null));
	}

	public enum DTRewardMissionCode {
		DROPPAY_CARDS
	}

	public enum DTRewardMissionStatus {
		READY, DONE
	}

}
