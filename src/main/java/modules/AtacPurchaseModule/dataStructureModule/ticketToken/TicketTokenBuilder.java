package modules.AtacPurchaseModule.dataStructureModule.ticketToken;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketTokenBuilder {

	/**
	 * Resulting shape: {"UserID": userId, "SessionID": userToken}, the session the purchase address was built with.
	 */
	public static JSONObject build(long userId, String userToken) throws JSONException {
		JSONObject request = new JSONObject();
		request.put("UserID", userId);
		request.put("SessionID", userToken);
		return request;
	}
}
