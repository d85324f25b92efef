/*
 * A value holder that ConfigurationParser fills with three version ids and an address flag. Every
 * field stays 0 or false until its setter runs.
 */
package modules.dataUpdateModule.VersionData;

import core.communication.ResponseBody;

/**
 * Holds the version ids of the configuration response and whether a ticket selection address was missing.
 */
public class ConfigurationVersionHolder extends ResponseBody {
	private int topologyVersionId;
	private int valroZoAnimationId;
	private int rsaKeyId;
	/**
	 * Set from the negated result of applyTicketSelectionAddress, so it is true when the response
	 * had no TicketSelectionAddress or held null there.
	 */
	private boolean ticketSelectionAddressAbsent;
	
	public int getTopologyVersionId() {
		return topologyVersionId;
	}

	public int getValroZoAnimationId() {
		return valroZoAnimationId;
	}

	public int getRsaKeyId() {
		return rsaKeyId;
	}

	public void setTopologyVersionId(int topologyVersionId) {
		this.topologyVersionId = topologyVersionId;
	}

	public void setValroZoAnimationId(int valroZoAnimationId) {
		this.valroZoAnimationId = valroZoAnimationId;
	}

	public void setRsaKeyId(int rsaKeyId) {
		this.rsaKeyId = rsaKeyId;
	}

	public void setTicketSelectionAddressAbsent(boolean ticketSelectionAddressAbsent) {
		this.ticketSelectionAddressAbsent = ticketSelectionAddressAbsent;
	}

	public boolean isTicketSelectionAddressAbsent() {
		return ticketSelectionAddressAbsent;
	}
}
