/*
 * Builds the JSON payload that reports offline-activated tickets: buildUploadPayload wraps the
 * client id together with the array that buildPendingTicketsJson makes from
 * TicketDao.getOfflineActivatedTickets.
 */
package modules.ticketManagerModule.TicketData;

import app.support.TicketDatabase;
import app.tickets.TicketDao;

import support.JsonDateUtils;

import exceptions.NoTicketsToUploadException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketUploadBuilder {

	/**
	 * Each ticket becomes an object holding its PurchasedTicketId. Coordinates equal to 0 and null
	 * dates are left out rather than sent, so a ticket with nothing else set uploads as just its
	 * id.
	 */
	private static JSONArray buildPendingTicketsJson(TicketDatabase db) throws NoTicketsToUploadException, JSONException {
		JSONArray pendingTickets = new JSONArray();
		
		List<OfflineActivatedTicketBuilder> tickets = TicketDao.getOfflineActivatedTickets(db);
		
		for (OfflineActivatedTicketBuilder t : tickets) {
			JSONObject obj = new JSONObject();
			obj.put("PurchasedTicketId", t.getPurchasedTicketId());
			if (t.getLatitude() != 0)
				obj.put("Latitude", t.getLatitude());
			if (t.getLongitude() != 0)
				obj.put("Longitude", t.getLongitude());
			if (t.getActivatedDate() != null)
				obj.put("ActivatedDate", JsonDateUtils.formatJsonDate(t.getActivatedDate()));
			if (t.getExpiredDate() != null)
				obj.put("ExpiredDate", JsonDateUtils.formatJsonDate(t.getExpiredDate()));
			if (t.getSingleRideActivationDate() != null)
				obj.put("SingleRideActivationDate", JsonDateUtils.formatJsonDate(t.getSingleRideActivationDate()));
			if (t.getTrainSingleRideActivationDate() != null)
				obj.put("TrainSingleRideActivationDate", JsonDateUtils.formatJsonDate(t.getTrainSingleRideActivationDate()));
				
			pendingTickets.put(obj);
		}
		return pendingTickets;
	}
	
	/**
	 * Example: client 42 with one ticket 7 that has no location or dates yields
	 * {"ClientId":42,"PurchasedTickets":[{"PurchasedTicketId":7}]}.
	 */
	public static JSONObject buildUploadPayload(long clientId, TicketDatabase db) throws NoTicketsToUploadException, JSONException {
		JSONObject payload = new JSONObject();
		payload.put("ClientId", clientId);
		payload.put("PurchasedTickets", buildPendingTicketsJson(db));
		return payload;
	}
}
