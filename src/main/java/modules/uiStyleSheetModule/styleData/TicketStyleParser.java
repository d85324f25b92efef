/*
 * Rebuilds the ticket_assignments and ticket_style_sheet tables from a server style-sheet
 * response. parseBody runs everything in one transaction: each table is created when hasRows
 * reports no rows, or otherwise emptied. Then every element of Assignments is inserted, followed
 * by every element of TicketStyleSheets. Both row builders use the database and values fields that
 * parseBody assigns, so they must not run before it. On any exception the transaction ends without
 * the successful mark and 2 is returned.
 */
package modules.uiStyleSheetModule.styleData;

import app.support.TicketDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Parser to parse the server's .json response for style sheet requests <br />
 * Creates and updates the ticket_assignments and ticket_style_sheet tables
 *
 *
 */
public class TicketStyleParser extends DownloadUtils.Parser {
	protected TicketDatabase database;
	protected ContentValues values;

	private void parseTicketAssignment(JSONObject input) throws JSONException {
		// Cleared first because the buffer still holds the previous row's columns.
		values.clear();
		// isNull is true both for JSON null and for a missing key, so either case stores type code
		// 0 in this primary-key column.
		if(input.isNull("TicketTypeCode")){
			values.put("ticket_assignments_TicketTypeCode", 0);
		}
		else {
			values.put("ticket_assignments_TicketTypeCode", input.getInt("TicketTypeCode"));
		}
		// Required: getInt throws when the value is absent or null, which aborts the whole update.
		values.put("ticket_assignments_TicketStyleSheetId", input.getInt("TicketStyleSheetId"));
		VmtLog.debug("inserting ticket style assignment");
		database.insertRow("ticket_assignments", values);
		VmtLog.debug("inserted");
	}

	/*
	 * Fields that are null in the response are left out of the inserted row.
	 */
	private void parseTicketStyleSheet(JSONObject input) throws JSONException{
		int stylesheetId;

		// Read once per sheet and copied into every element row, so a sheet with StyleSheetId 5
		// and three StyleElements produces three rows that each carry 5.
		stylesheetId = input.getInt("StyleSheetId");
		JSONArray styleElements = input.getJSONArray("StyleElements");
		for (int i = 0; i < styleElements.length(); i++) {
			JSONObject styleElement = styleElements.getJSONObject(i);

			values.clear();
			values.put("ticket_style_sheet_StyleSheetId", stylesheetId);
			// Id, ElementType and Name are required; getInt and getString throw when any of them
			// is missing.
			values.put("ticket_style_sheet_Id", styleElement.getInt("Id"));
			values.put("ticket_style_sheet_ElementType", styleElement.getInt("ElementType"));
			values.put("ticket_style_sheet_Name", styleElement.getString("Name"));
			if(!styleElement.isNull("FontTypeId")) {
				values.put("ticket_style_sheet_FontTypeId", styleElement.getInt("FontTypeId"));
			}
			if(!styleElement.isNull("FontIsBold")){
				values.put("ticket_style_sheet_FontIsBold", styleElement.getBoolean("FontIsBold"));
			}
			if(!styleElement.isNull("FontIsItalic")){
				values.put("ticket_style_sheet_FontIsItalic", styleElement.getBoolean("FontIsItalic"));
			}
			if(!styleElement.isNull("FontSize")){
				values.put("ticket_style_sheet_FontSize", styleElement.getInt("FontSize"));
			}
			if(!styleElement.isNull("FontColour")){
				values.put("ticket_style_sheet_FontColour", styleElement.getString("FontColour"));
			}
			if(!styleElement.isNull("BackgroundColour")){
				values.put("ticket_style_sheet_BackgroundColour", styleElement.getString("BackgroundColour"));
			}
			if(!styleElement.isNull("BackgroundAlpha")){
				values.put("ticket_style_sheet_BackgroundAlpha", styleElement.getInt("BackgroundAlpha"));
			}
			if(!styleElement.isNull("ImageId")){
				values.put("ticket_style_sheet_ImageId", styleElement.getInt("ImageId"));
			}
			VmtLog.debug("inserting ticket stylesheet with id " +stylesheetId);
			database.insertRow("ticket_style_sheet",values);
			VmtLog.debug("inserted");
		}
	}

	/**
	 *
	 * @return 0 if no error, 2 otherwise
	 */
	@Override
	public int parseBody(Context context, JSONObject input, Bundle bundle) {
		try {
			VmtLog.debug("ticket style sheet response: " + input.toString());
			database = TicketDatabase.getInstance(context);
			values = new ContentValues();

			database.beginTransaction();
			if (!database.hasRows("ticket_assignments")) {
				database.execSql("CREATE TABLE ticket_assignments (" +
						"ticket_assignments_TicketTypeCode INTEGER PRIMARY KEY, " +
						"ticket_assignments_TicketStyleSheetId INTEGER NOT NULL " +
						");");
			}
			else{
				database.deleteAll("ticket_assignments");
			}

			if (!database.hasRows("ticket_style_sheet")) {
				database.execSql("CREATE TABLE ticket_style_sheet (" +
						"ticket_style_sheet_StyleSheetId INTEGER NOT NULL, " +
						"ticket_style_sheet_Id INTEGER NOT NULL, " +
						"ticket_style_sheet_ElementType INTEGER NOT NULL, " +
						"ticket_style_sheet_Name TEXT, " +
						"ticket_style_sheet_FontTypeId INTEGER, " +
						"ticket_style_sheet_FontIsBold BOOLEAN, " +
						"ticket_style_sheet_FontIsItalic BOOLEAN, " +
						"ticket_style_sheet_FontSize INTEGER, " +
						"ticket_style_sheet_FontColour TEXT, " +
						"ticket_style_sheet_BackgroundColour TEXT, " +
						"ticket_style_sheet_BackgroundAlpha INTEGER, " +
						"ticket_style_sheet_ImageId INTEGER " +
						");");
			}
			else{
				database.deleteAll("ticket_style_sheet");
			}

			// Assignments go in before style sheets; a missing array makes getJSONArray throw and
			// sends control to the catch.
			JSONArray assignments = input.getJSONArray("Assignments");
			for(int i=0; i< assignments.length(); i++){
				parseTicketAssignment(assignments.getJSONObject(i));
			}
			JSONArray styleSheets = input.getJSONArray("TicketStyleSheets");
			for(int i=0; i< styleSheets.length(); i++){
				parseTicketStyleSheet(styleSheets.getJSONObject(i));
			}

			database.markTransactionSuccessful();
			database.endTransaction();

			return 0;
		} catch (Exception e) {
			VmtLog.log("exception in ticket style parser " + e.getMessage());
			bundle.putSerializable("exception", new ParserException(
					e.getMessage()));
			// Runs after the error is logged and placed in the bundle under "exception"; the
			// transaction ends without the successful mark.
			database.endTransaction();
			return 2;
		}
	}
}
