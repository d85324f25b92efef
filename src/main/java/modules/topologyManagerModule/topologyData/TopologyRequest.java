package modules.topologyManagerModule.topologyData;

import org.json.JSONObject;

public class TopologyRequest {

	/**
	 * The request carries only the common header.
	 */
	public static JSONObject buildRequest() {
		return new JSONObject();
	}
}
