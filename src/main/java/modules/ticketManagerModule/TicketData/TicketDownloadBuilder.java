/*
 * Builds the ticket download body: a JSON object whose single key, ClientId, holds the given
 * client id as a long.
 */
package modules.ticketManagerModule.TicketData;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketDownloadBuilder {

	/**
	 * Resulting shape: {"ClientId": clientId}, as the upload's.
	 */
	public static JSONObject buildDownloadPayload(long clientId) throws JSONException {
		JSONObject payload = new JSONObject();
		payload.put("ClientId", clientId);
		return payload;
	}
}
