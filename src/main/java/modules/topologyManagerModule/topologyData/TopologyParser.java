/*
 * Replaces the device's topology tables with the contents of one server JSON response. parseBody
 * opens one transaction on the shared TicketDatabase and calls one private parser per top-level
 * array, in this order: Categories, TicketTypes, Zones, Routes, Concessions. Each parser creates
 * its table when hasRows reports no rows, deletes all rows, and inserts one row per array element
 * through the shared ContentValues field. Any exception stops the sequence and ends the
 * transaction without marking it successful.
 */
package modules.topologyManagerModule.topologyData;

import app.support.TicketDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import support.JsonDateUtils;
import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Handles parsing of the server response for topology update request. Currently updates the following tables on the
 * device: <br />
 * Categories <br />
 * Tickets <br />
 * TicketsCategories <br />
 * Ticket_Concession_Price <br />
 * Concessions <br />
 * Routes <br />
 * Zones <br />
 *
 *
 */
public class TopologyParser extends DownloadUtils.Parser {
	/**
	 * Assigned on every parseBody call, so the private parse methods must only run after parseBody
	 * has set it.
	 */
	private TicketDatabase database;
	/**
	 * Single row buffer reused by every parse method; each row clears it first so keys from the
	 * previous row or table never reach the next insert.
	 */
	ContentValues values;

	/**
	 *
	 * @return 0 if no error, 2 otherwise
	 */
	@Override
	public int parseBody(Context context, JSONObject input, Bundle bundle) {
		// A missing top-level array makes getJSONArray throw JSONException, which lands in the
		// catch before any later array is touched.
		try {
	        database = TicketDatabase.getInstance(context);
	        values = new ContentValues();

	        // All five parsers share this transaction, so their deletes and inserts are marked
	        // successful only together; a failure in parseRoutes leaves the Categories, Tickets
	        // and Zones work unmarked too.
	        database.beginTransaction();
	        parseCategories(input.getJSONArray("Categories"));
	        parseTickets(input.getJSONArray("TicketTypes"));
	        parseZones(input.getJSONArray("Zones"));
	        parseRoutes(input.getJSONArray("Routes"));
	        parseConcessions(input.getJSONArray("Concessions"));
	        database.markTransactionSuccessful();
	        database.endTransaction();
			return 0;
		}catch (Exception e) {
			// Ends the transaction without the successful mark, then reports the error to the
			// caller through the bundle.
			database.endTransaction();
			e.printStackTrace();
			VmtLog.log(e.getMessage());
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}

	private void parseCategories(JSONArray currencies) throws JSONException{
		// The CREATE TABLE runs only when hasRows reports no rows, and the full delete follows
		// either way; every parse method here uses this pattern.
		if (!database.hasRows("Categories")) {
			database.execSql("CREATE TABLE Categories (" +
			          "Categories_Id INTEGER PRIMARY KEY, " +
			          "Categories_Name TEXT, " +
			          "Categories_Code INTEGER, " +
			          "Categories_Description TEXT " +
			          ");");
	    }

		database.deleteAll("Categories");
		for (int i = 0; i < currencies.length(); i++) {
			JSONObject currency = currencies.getJSONObject(i);

			values.clear();
			// Id and Code use getInt here, so a missing or non-numeric value throws and aborts the
			// whole update, whereas the optInt calls in the other parsers store 0.
			values.put("Categories_Id", Integer.valueOf(currency.getInt("Id")));
			values.put("Categories_Name", currency.getString("Name"));
			values.put("Categories_Code", currency.getInt("Code"));
			values.put("Categories_Description", currency.getString("Description"));
			database.insertRow("Categories", values);
		}
	}

	private void parseConcessions(JSONArray concessions) throws JSONException{
		if (!database.hasRows("Concessions")) {
			database.execSql( "CREATE TABLE Concessions (" +
					  "Concessions_Id INTEGER PRIMARY KEY, " +
					  "Concessions_Name TEXT, " +
					  "Concessions_Description TEXT, " +
					  "Concessions_Code INTEGER " +
					  ");");

	    }
		database.deleteAll("Concessions");

		for (int i = 0; i < concessions.length(); i++) {
			JSONObject concession = concessions.getJSONObject(i);

			values.clear();
			// optInt yields 0 when Id or Code is absent or non-numeric; Name and Description use
			// getString and throw when missing.
			values.put("Concessions_Id", concession.optInt("Id"));
			values.put("Concessions_Name", concession.getString("Name"));
			values.put("Concessions_Code", concession.optInt("Code"));
			values.put("Concessions_Description", concession.getString("Description"));
			database.insertRow("Concessions", values);

		}
	}

	private void parseRoutes(JSONArray routes) throws JSONException{
		if (!database.hasRows("Routes")) {
			database.execSql( "CREATE TABLE Routes (" +
					  "Routes_Id INTEGER PRIMARY KEY, " +
					  "Routes_Name TEXT, " +
					  "Routes_Description TEXT, " +
					  "Routes_Code INTEGER " +
					  ");");
	    }
		database.deleteAll("Routes");

		for (int i = 0; i < routes.length(); i++) {
			JSONObject route = routes.getJSONObject(i);

			values.clear();
			values.put("Routes_Id", route.optInt("Id"));
			values.put("Routes_Name", route.getString("Name"));
			values.put("Routes_Code", route.optInt("Code"));
			values.put("Routes_Description", route.getString("Description"));
			database.insertRow("Routes", values);

		}
	}


	/**
	 * Fills Tickets and the two child tables keyed by the ticket's Id; the child tables are
	 * created along with Tickets, only when Tickets reports no rows.
	 */
	private void parseTickets(JSONArray tickets) throws JSONException{
		if (!database.hasRows("Tickets")) {
			database.execSql("CREATE TABLE Tickets (" +
			          "Tickets_Id INTEGER PRIMARY KEY, " +
			          "Tickets_Name TEXT, " +
			          "Tickets_Code INTEGER, " +
			          "Tickets_Currency TEXT, " +
			          "Tickets_Description TEXT, " +
			          "Tickets_IsActivatedOnPurchase INTEGER, " +//boolean
			          "Tickets_PeriodOfValidity INTEGER, " +
			          "Tickets_StartDateTime INTEGER, " +
			          "Tickets_EndDateTime INTEGER, " +
			          "Tickets_ZoneId INTEGER, " +
			          "Tickets_RouteId INTEGER, " +
			          "Tickets_TimeOfValidity INTEGER," +
			          "Tickets_ExpirationDays INTEGER" +
			          ");");

			database.execSql("CREATE TABLE TicketsCategories (" +
			          "TicketsCategories_Id INTEGER PRIMARY KEY, " +
			          "TicketsCategories_CategoryId INTEGER " +
			          ");");

			database.execSql("CREATE TABLE Ticket_Concession_Price (" +
			          "Ticket_Concession_Price_Id INTEGER, " +
			          "Ticket_Concession_Price_Concessions INTEGER, " +
			          "Ticket_Concession_Price_Value TEXT " +
			          ");");
	    }
		database.deleteAll("Tickets");
		database.deleteAll("TicketsCategories");
		database.deleteAll("Ticket_Concession_Price");

		for (int i = 0; i < tickets.length(); i++) {
			JSONObject ticket = tickets.getJSONObject(i);
			// Both arrays are read before any insert, so a ticket lacking Prices or
			// TicketCategories throws before its row is written.
			JSONArray concessionPrices = ticket.getJSONArray("Prices");
			JSONArray ticketCategories = ticket.getJSONArray("TicketCategories");
			VmtLog.debug("===== Ticket");
			VmtLog.debug(ticket.toString());
			values.clear();
			values.put("Tickets_Id", ticket.optInt("Id"));
			values.put("Tickets_Name", ticket.getString("Name"));
			values.put("Tickets_Code",  ticket.getString("Code"));
			values.put("Tickets_Currency", ticket.getString("Currency"));
			values.put("Tickets_Description", ticket.getString("Description"));
			// Dates arrive as strings and are converted by JsonDateUtils.parseJsonDate before
			// storage.
			values.put("Tickets_StartDateTime", JsonDateUtils.parseJsonDate(ticket.getString("StartDateTime")));
			values.put("Tickets_EndDateTime", JsonDateUtils.parseJsonDate(ticket.getString("EndDateTime")));
			// A missing flag reads as false and is stored as 0.
			values.put("Tickets_IsActivatedOnPurchase",  ticket.optBoolean("IsActivatedOnPurchase") ? 1 : 0);
			values.put("Tickets_PeriodOfValidity", ticket.optInt("PeriodOfValidity"));
			values.put("Tickets_ExpirationDays",ticket.optInt("ExpirationDays"));
			values.put("Tickets_TimeOfValidity", ticket.optInt("TimeOfValidity"));
			values.put("Tickets_RouteId", ticket.optInt("RouteId"));
			values.put("Tickets_ZoneId", ticket.optInt("ZoneId"));
			values.put("Tickets_ExpirationDays", ticket.optInt("ExpirationDays"));
			database.insertRow("Tickets", values);

			// One price row per element, tagged with the parent ticket's Id; ticket 7 with Prices
			// [{ConcessionId:2,Value:150},{ConcessionId:3,Value:100}] yields rows (7,2,150) and
			// (7,3,100).
			for (int j=0; j<concessionPrices.length(); j++){
				JSONObject concessionPrice = concessionPrices.getJSONObject(j);
				values.clear();
				values.put("Ticket_Concession_Price_Id", ticket.optInt("Id"));
				values.put("Ticket_Concession_Price_Concessions", concessionPrice.optInt("ConcessionId"));
				values.put("Ticket_Concession_Price_Value", concessionPrice.optInt("Value"));
				database.insertRow("Ticket_Concession_Price", values);
			}

			// One link row per category element, with the ticket's Id as the first column; ticket
			// 7 with [{CategoryId:4}] yields (7,4).
			for (int j=0; j<ticketCategories.length(); j++){
				JSONObject ticketCategory = ticketCategories.getJSONObject(j);
				values.clear();
				values.put("TicketsCategories_Id", ticket.optInt("Id"));
				values.put("TicketsCategories_CategoryId", ticketCategory.optInt("CategoryId"));
				database.insertRow("TicketsCategories", values);
			}
		}
	}

	private void parseZones(JSONArray zones) throws JSONException{
		if (!database.hasRows("Zones")) {
			database.execSql( "CREATE TABLE Zones (" +
					  "Zones_Id INTEGER PRIMARY KEY, " +
					  "Zones_Name TEXT, " +
					  "Zones_Description TEXT, " +
					  "Zones_Code INTEGER " +
					  ");");
	    }
		database.deleteAll("Zones");

		for (int i = 0; i < zones.length(); i++) {
			JSONObject zone = zones.getJSONObject(i);

			values.clear();
			values.put("Zones_Id", zone.optInt("Id"));
			// optString stores an empty string for a zone without a name instead of failing;
			// Description is still required.
			values.put("Zones_Name", zone.optString("Name"));
			values.put("Zones_Code", zone.optInt("Code"));
			values.put("Zones_Description", zone.getString("Description"));
			database.insertRow("Zones", values);

		}
	}
}
