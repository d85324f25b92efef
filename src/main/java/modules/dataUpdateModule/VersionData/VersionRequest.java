/*
 * Builds the body of the version request: one JSON object whose only key, DeviceNumber, holds the
 * given device id.
 */
package modules.dataUpdateModule.VersionData;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionRequest {

	/**
	 * Resulting shape: {"DeviceNumber": deviceId}.
	 */
	public static JSONObject buildRequest(String deviceId) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("DeviceNumber", deviceId);
		return request;
	}
}
