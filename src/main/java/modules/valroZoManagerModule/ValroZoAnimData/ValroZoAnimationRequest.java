package modules.valroZoManagerModule.ValroZoAnimData;

import org.json.JSONObject;

public class ValroZoAnimationRequest {

	/**
	 * The request carries only the common header.
	 */
	public static JSONObject buildRequest() {
		return new JSONObject();
	}
}
