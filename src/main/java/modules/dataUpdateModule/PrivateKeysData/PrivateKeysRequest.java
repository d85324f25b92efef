package modules.dataUpdateModule.PrivateKeysData;

import org.json.JSONObject;

public class PrivateKeysRequest {

	/**
	 * The request carries only the common header.
	 */
	public static JSONObject buildRequest() {
		return new JSONObject();
	}
}
