/*
 * Parses a downloaded purchased-tickets JSON response and stores each ticket as a row of the
 * Purchased_Tickets table, all inside one database transaction. parseBody drives the work. It
 * creates the table when hasRows reports none; otherwise it loads a cache of the stored tickets'
 * ids and activation dates. It then hands each JSON ticket to insertTicket, which fills the shared
 * contentValues field. insertTicket asks datesMatch whether the download would drop an activation
 * date already stored, and if so skips the row and sets conflictFound. The caller gets the outcome
 * through the bundle and the returned status.
 */
package modules.ticketManagerModule.TicketData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import app.support.TicketDatabase;
import app.security.DeviceIdManager;
import app.tickets.TicketDao;
import app.tickets.TicketStates;

import support.JsonDateUtils;
import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.IncorrectDeviceIDException;
import exceptions.ParserException;
import exceptions.SDKNotInitializedException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedTicketsDownloadParser extends DownloadUtils.Parser {

	protected ContentValues contentValues;
	protected TicketDatabase database;
	// Ids of the entries in "Fields" holding the ticket type and the concession
	protected int ticketTypeIndex = 4;
	protected int concessionIndex = 7;
	/**
	 * Set by insertTicket when a ticket is skipped because it would lose a stored activation date,
	 * and reported to the caller under "response".
	 */
	boolean conflictFound;

	@Override
	public int parseBody(Context context, JSONObject json, Bundle bundle) {
		// Reset so that a conflict from an earlier call on this instance is not reported again.
		conflictFound = false;
		int status = 0;
		
		try {
			VmtLog.debug(json.toString());
			database = TicketDatabase.getInstance(context);
			
			TicketDao.countByState(database, PurchasedTicket.TicketStateEnum.ACTIVE);
			TicketDao.countByState(database, PurchasedTicket.TicketStateEnum.INACTIVE);
				
			contentValues = new ContentValues();

			// All inserts below share this transaction; markTransactionSuccessful is reached only
			// after every ticket was handled without throwing.
			database.beginTransaction();
			
			// Stays null when the table is created here, which makes datesMatch accept every
			// ticket.
			ArrayList<CachedTicket> cache = null;
			if (!database.hasRows("Purchased_Tickets")) {
				// Make table

				database.execSql(
							"CREATE TABLE Purchased_Tickets (" 
							+ "Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, "
							+ "Purchased_Tickets_TicketState INTEGER NOT NULL,"
							+ "Purchased_Tickets_TicketTypeId INTEGER, "
							+ "Purchased_Tickets_ConcessionId INTEGER, "
							+ "Purchased_Tickets_ActivatedDate INTEGER, "
							+ "Purchased_Tickets_ConcessionName TEXT, "
							+ "Purchased_Tickets_Fields TEXT, "
							+ "Purchased_Tickets_ServerData TEXT, "
							+ "Purchased_Tickets_IsActive BOOLEAN, "
							+ "Purchased_Tickets_Price INTEGER, "
							+ "Purchased_Tickets_PurchasedDate INTEGER, "
							+ "Purchased_Tickets_RouteName TEXT, "
							+ "Purchased_Tickets_TicketTypeDescription TEXT, "
							+ "Purchased_Tickets_TicketTypeName TEXT, "
							+ "Purchased_Tickets_ZoneName TEXT, "
							+ "Purchased_Tickets_StartDateTime INTEGER, "
							+ "Purchased_Tickets_EndDateTime INTEGER, "
							+ "Purchased_Tickets_PeriodOfValidity INTEGER, "
							+ "Purchased_Tickets_TimeOfValidity INTEGER, "
							+ "Purchased_Tickets_ExpiredDate INTEGER, "
							+ "Purchased_Tickets_Currency TEXT, "
							+ "Purchased_Tickets_TicketToken TEXT, "
							+ "Purchased_Tickets_ExpirationDays INTEGER,"
							+ "Purchased_Tickets_IsPersonalized INTEGER,"
							+ "Purchased_Tickets_IsSingleRide INTEGER,"
							+ "Purchased_Tickets_SingleRideActivationDate INTEGER,"
							+ "Purchased_Tickets_IsTrainSingleRide INTEGER,"
							+ "Purchased_Tickets_TrainSingleRideActivationDate INTEGER,"
							+ "Purchased_Tickets_SaleId INTEGER,"
							+ "Purchased_Tickets_TransferStatus INTEGER"
							+ ");"
						); 
			} else {
				cache = loadExistingTickets();
			}

			JSONArray tickets = json.getJSONArray("PurchasedTickets");

			for (int i = 0; i < tickets.length(); i++) {
				insertTicket(context, tickets.getJSONObject(i), cache);
			}

			
			// True tells the caller that at least one downloaded ticket was not stored because it
			// would clear a local activation date.
			bundle.putBoolean("response", conflictFound);
			
			database.markTransactionSuccessful();
		} 
		catch (Exception e) {
			// Status 2 signals failure, and the caller finds the cause as a ParserException under
			// "exception". Any required JSON key that is missing or malformed ends the whole
			// download here, since markTransactionSuccessful is never reached.
			status = 2;
			e.printStackTrace();
			VmtLog.logAndStore(e.toString(), true, context);
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			database.endTransaction();
			return status;
		} 
		finally {
			database.endTransaction();	
		}

		return status;
	}


	/**
	 * Linear search of the Fields array for the entry whose "Id" equals id, returning its integer
	 * "Value", or -1 when none matches. Example: [{"Id":4,"Value":12},{"Id":9,"Value":3}] gives 12
	 * for id 4 and -1 for id 7.
	 */
	private int findValueById(JSONArray fields, int id) throws JSONException {
		for (int i = 0; i < fields.length(); i++) {
			JSONObject obj = fields.getJSONObject(i);
			if (obj.getInt("Id") == id)
				return obj.getInt("Value");
		}
		return -1;
	}


	/**
	 * Builds one row for ticket and inserts it unless datesMatch rejects it. Returns the
	 * PurchasedTicketId, or 0 when the ticket belongs to another device and nothing is stored.
	 * Most keys are required: getString, getInt and the like throw JSONException when a key is
	 * absent, which aborts parseBody.
	 */
	protected long insertTicket(Context context, JSONObject ticket,  ArrayList<CachedTicket> cache) throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {
		if (ticket.has("DeviceNumber")) {
			String deviceId = ticket.getString("DeviceNumber");
			String localDeviceId = DeviceIdManager.getDeviceId(context);
			// A ticket without a DeviceNumber is accepted on any device.
			if (!deviceId.equals(localDeviceId)) return 0;
		}
		
		// contentValues is shared across calls, so the previous ticket's values must not carry
		// over, above all the optional columns that are put only when their key exists.
		contentValues.clear();

		// Type and concession come either from the Fields entries with ids ticketTypeIndex and
		// concessionIndex, or, when Fields is absent, from TicketTypeCode and ConcessionCode, in
		// which case ServerData is also required.
		if (ticket.has("Fields")) {
			JSONArray fields = ticket.getJSONArray("Fields");
			contentValues.put("Purchased_Tickets_Fields", fields.toString());
			contentValues.put("Purchased_Tickets_TicketTypeId", findValueById(fields, ticketTypeIndex));
			contentValues.put("Purchased_Tickets_ConcessionId", findValueById(fields, concessionIndex));
		}
		else {
			contentValues.put("Purchased_Tickets_ServerData", ticket.getString("ServerData"));
			contentValues.put("Purchased_Tickets_TicketTypeId", ticket.getInt("TicketTypeCode"));
			contentValues.put("Purchased_Tickets_ConcessionId", ticket.getInt("ConcessionCode"));
		}
		contentValues.put("Purchased_Tickets_TicketToken", ticket.has("TicketToken")? ticket.getString("TicketToken") : null);
		contentValues.put("Purchased_Tickets_ConcessionName", ticket.getString("ConcessionName"));
		boolean isActive = ticket.getBoolean("IsActive");
		contentValues.put("Purchased_Tickets_IsActive", isActive);
		contentValues.put("Purchased_Tickets_Price", ticket.getInt("Price"));
		long ticketId = ticket.getLong("PurchasedTicketId");
		contentValues.put("Purchased_Tickets_PurchasedTicketId", ticketId);
		contentValues.put("Purchased_Tickets_RouteName", ticket.getString("RouteName"));
		if(ticket.has("IsPersonalized"))
			contentValues.put("Purchased_Tickets_IsPersonalized", ticket.isNull("IsPersonalized") ? false : ticket.getBoolean("IsPersonalized"));
		contentValues.put("Purchased_Tickets_TicketTypeDescription", ticket.getString("TicketTypeDescription"));
		contentValues.put("Purchased_Tickets_TicketTypeName", ticket.getString("TicketTypeName"));
		contentValues.put("Purchased_Tickets_ZoneName", ticket.getString("ZoneName"));
		contentValues.put("Purchased_Tickets_Currency", ticket.getString("Currency"));

		long purchasedDate = JsonDateUtils.parseJsonDate(ticket.getString("PurchasedDate"));
		contentValues.put("Purchased_Tickets_PurchasedDate", purchasedDate);
		
		contentValues.put("Purchased_Tickets_StartDateTime", JsonDateUtils.parseJsonDate(ticket.getString("StartDateTime")));
		contentValues.put("Purchased_Tickets_EndDateTime", JsonDateUtils.parseJsonDate(ticket.getString("EndDateTime")));

		Long activatedDate = JsonDateUtils.parseJsonDate(ticket.getString("ActivatedDate"));
		contentValues.put("Purchased_Tickets_ActivatedDate", activatedDate); 

		// Stays 0 when ExpiredDate is null while the column itself gets null, so the state logic
		// below uses 0.
		long expiredDate = 0;
		contentValues.put("Purchased_Tickets_ExpiredDate", ticket.isNull("ExpiredDate") ? null : 
			(expiredDate = JsonDateUtils.parseJsonDate(ticket.getString("ExpiredDate"))));
		
		contentValues.put("Purchased_Tickets_PeriodOfValidity", ticket.isNull("PeriodOfValidity") ? null : ticket.getInt("PeriodOfValidity"));
		contentValues.put("Purchased_Tickets_TimeOfValidity", ticket.isNull("TimeOfValidity") ? null : ticket.getInt("TimeOfValidity"));
		// Likewise stays 0 when ExpirationDays is null.
		int expirationDays = 0;
		contentValues.put("Purchased_Tickets_ExpirationDays", ticket.isNull("ExpirationDays") ? null : (expirationDays = ticket.getInt("ExpirationDays")));
		
		// Determine Ticket state
		PurchasedTicket.TicketStateEnum state;
		// An active ticket takes its state from its expiry time; an inactive one takes it from its
		// purchase time and expirationDays.
		if (isActive) {
			state = TicketStates.stateForDate(expiredDate);
		} else {
			state = TicketStates.stateAfterValidity(purchasedDate, expirationDays);
		}
		
		contentValues.put("Purchased_Tickets_TicketState", state.getStateId());
		
		if(ticket.has("IsSingleRide"))
			contentValues.put("Purchased_Tickets_IsSingleRide", ticket.isNull("IsSingleRide") ? false : ticket.getBoolean("IsSingleRide"));
		
		// Left null when the key is absent or its value is null, so datesMatch treats both cases
		// as no activation.
		Long SingleRideActDateTime = null;
		if(ticket.has("SingleRideActivationDate"))
		{
			SingleRideActDateTime = ticket.isNull("SingleRideActivationDate") ? null : JsonDateUtils.parseJsonDate(ticket.getString("SingleRideActivationDate"));			
			contentValues.put("Purchased_Tickets_SingleRideActivationDate",  SingleRideActDateTime);
		}	
		
		if(ticket.has("IsTrainSingleRide"))
			contentValues.put("Purchased_Tickets_IsTrainSingleRide",  ticket.isNull("IsTrainSingleRide") ? false : ticket.getBoolean("IsTrainSingleRide") );
		
		Long TrainActDateTime = null;
		if(ticket.has("TrainSingleRideActivationDate"))
		{
			TrainActDateTime =  ticket.isNull("TrainSingleRideActivationDate") ? null : JsonDateUtils.parseJsonDate(ticket.getString("TrainSingleRideActivationDate"));
			contentValues.put("Purchased_Tickets_TrainSingleRideActivationDate", TrainActDateTime);
		}
		if(ticket.has("SalesId"))
		{
			contentValues.put("Purchased_Tickets_SaleId", ticket.isNull("SalesId") ? 0 : ticket.getLong("SalesId"));
		}
		
		if(ticket.has("TransferStatus"))
		{
			contentValues.put("Purchased_Tickets_TransferStatus", ticket.isNull("TransferStatus") ? 0 : ticket.getLong("TransferStatus"));
		}
		
		// Example: a stored row with a SingleRideActivationDate, downloaded again with
		// SingleRideActivationDate null, makes datesMatch false, so the local row is kept and
		// conflictFound becomes true.
		if (datesMatch(ticketId, activatedDate, SingleRideActDateTime, TrainActDateTime, cache))
		{
			database.insertRow("Purchased_Tickets", contentValues);
		}
		else
			conflictFound = true;			
		return ticketId;
	}

	/**
	 * Reads every stored row's id and its three activation columns into a list for datesMatch, and
	 * returns null when the query yields no rows. The dates are kept as strings because only
	 * whether they are present is compared.
	 */
	private ArrayList<CachedTicket> loadExistingTickets() {
		
		Cursor c = database.queryTable("Purchased_Tickets");
		ArrayList<CachedTicket> cache = null;
		if (c != null && c.moveToFirst()) {
			cache = new ArrayList<CachedTicket>();
			do {
				CachedTicket rec = new CachedTicket();
				rec.purchasedTicketId = c.getLong(c.getColumnIndex("Purchased_Tickets_PurchasedTicketId"));
				rec.activatedDate = c.getString(c.getColumnIndex("Purchased_Tickets_ActivatedDate"));
				rec.singleRideActivationDate = c.getString(c.getColumnIndex("Purchased_Tickets_SingleRideActivationDate"));
				rec.trainSingleRideActivationDate = c.getString(c.getColumnIndex("Purchased_Tickets_TrainSingleRideActivationDate"));
				cache.add(rec);
			} while (c.moveToNext());
		}
		c.close();
		return cache;
	}

	 /**
	 * Compares the activation dates of a ticket to be inserted
	 * to the locally stored ones.
	 * If the local ticket has an activation date set that the
	 * new ticket lacks, the new ticket is not stored.
	 * 
	 * @return True if the ticket may be inserted
	 */
	private boolean datesMatch(long ticketId, Long activatedDate, Long singleRideDate, Long trainRideDate, ArrayList<CachedTicket> cache) {
		// With no cache there is nothing to conflict with.
		if (cache == null) return true;
		for (CachedTicket t : cache) {
			// Only the first cached entry with this id decides the result; a ticket whose id is
			// not yet stored is always accepted.
			if (t.purchasedTicketId == ticketId) {
				if ((t.activatedDate != null && activatedDate == null) ||
					(t.singleRideActivationDate != null && singleRideDate == null) ||
					(t.trainSingleRideActivationDate != null && trainRideDate == null))
					return false;
				else return true;
			}
		}
		return true;
	}

	/**
	 * Snapshot of one stored row, taken before any insert of this download, so that comparisons
	 * see the local state as it was before the download.
	 */
	private class CachedTicket {
		long purchasedTicketId;
		String activatedDate;
		String singleRideActivationDate; 
		String trainSingleRideActivationDate;
	}

}
