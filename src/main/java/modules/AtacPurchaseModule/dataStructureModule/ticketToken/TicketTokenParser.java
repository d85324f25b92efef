/*
 * Turns a ticket-token JSON response into bundle entries. parseBody reads the token and price,
 * then passes the same root object to parseOrderedTicket, which builds an OrderedTicket from
 * further fields of that object. A JSONException from either step is wrapped in a ParserException
 * under "exception" and the method returns 2. Success returns 0.
 */
package modules.AtacPurchaseModule.dataStructureModule.ticketToken;

import android.content.Context;
import android.os.Bundle;

import support.JsonDateUtils;
import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketTokenParser extends DownloadUtils.Parser {
	/**
	 * Parse the ticket Token response
	 */
	@Override
	public int parseBody(Context context,JSONObject jsonRoot, Bundle bundle) {
		VmtLog.debug(jsonRoot.toString());
		try {
			// TicketToken and Price are required, because getString and getInt throw JSONException
			// when a key is missing. Price is read again later inside parseOrderedTicket.
			String ticketToken = jsonRoot.getString("TicketToken");
			int price = jsonRoot.getInt("Price");
			bundle.putString("ticketToken", ticketToken);
			bundle.putInt("purchasedTicketPrice", price);
			OrderedTicket orderedTicket = parseOrderedTicket(jsonRoot);
			bundle.putSerializable("orderedTicket", orderedTicket);
			return 0;
		} catch (JSONException e) {
			// Entries already put before the failure, such as ticketToken, stay in the bundle
			// beside the exception.
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
	
	private OrderedTicket parseOrderedTicket(JSONObject jsonTicket) throws JSONException {
		OrderedTicket orderedTicket = new OrderedTicket();
		// These four names and Price have no default, so a missing one throws JSONException and
		// fails the whole parse.
		String ticketTypeName = jsonTicket.getString("TicketTypeName");
		String ticketTypeDesc = jsonTicket.getString("TicketTypeDescription");
		String categoryName = jsonTicket.getString("CategoryName");
		String zoneName = jsonTicket.getString("ZoneName");
		int price = jsonTicket.getInt("Price");
		
		// isNull is true both for an absent key and for a JSON null, so either case gives 0
		// instead of throwing. Otherwise the string is converted by JsonDateUtils.parseJsonDate.
		long startDatetime = jsonTicket.isNull("StartDateTime")?0:JsonDateUtils.parseJsonDate(jsonTicket.getString("StartDateTime"));
		long endDatetime = jsonTicket.isNull("EndDateTime")?0:JsonDateUtils.parseJsonDate(jsonTicket.getString("EndDateTime"));
		
		// Validity counts follow the same pattern: an absent or null value becomes 0.
		int periodOfValidity= jsonTicket.isNull("PeriodOfValidity")?0:jsonTicket.getInt("PeriodOfValidity");
		int timeOfValidity = jsonTicket.isNull("TimeOfValidity")?0:jsonTicket.getInt("TimeOfValidity");
		
		int expirationDays= jsonTicket.isNull("ExpirationDays")?0:jsonTicket.getInt("ExpirationDays");
		
		// An absent or null IsPersonalized is treated as not personalized.
		boolean isPersonalized= jsonTicket.isNull("IsPersonalized")?false:jsonTicket.getBoolean("IsPersonalized");
		
		orderedTicket.setTicketTypeName(ticketTypeName);
		orderedTicket.setTicketTypeDesc(ticketTypeDesc);
		orderedTicket.setCategoryName(categoryName);
		orderedTicket.setZoneName(zoneName);
		orderedTicket.setPrice(price);
		orderedTicket.setStartDateTime(startDatetime);
		orderedTicket.setEndDateTime(endDatetime);
		orderedTicket.setPeriodOfValidity(periodOfValidity);
		orderedTicket.setTimeOfValidity(timeOfValidity);
		orderedTicket.setExpirationDays(expirationDays);
		orderedTicket.setPersonalized(isPersonalized);
		
		return orderedTicket;
	}
}
