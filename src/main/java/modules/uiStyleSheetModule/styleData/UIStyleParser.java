/*
 * Rebuilds the style_sheet table from a server style response. parseBody opens a transaction, then
 * creates the table when hasRows reports no rows, or otherwise deletes all its rows. It passes
 * each element of StyleElements to parseStyleElement, which inserts one row through the shared
 * values buffer. On any exception it ends the transaction unmarked, stores a ParserException in
 * the bundle and returns 2.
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
 * Parser to parse the server's .json response for style element requests <br />
 * Creates and updates the style_sheet table on the device
 *
 *
 */
public class UIStyleParser extends DownloadUtils.Parser {
	protected TicketDatabase database;
	protected ContentValues values;

	/*
	 * Fields that are null in the response are left out of the inserted row.
	 */
	private void parseStyleElement(JSONObject input) throws JSONException{
		values.clear();
		// Id is read as a long and is the primary key; Id, ElementType and Name are required, so a
		// missing one throws JSONException and fails the whole update.
		values.put("style_sheet_Id", input.getLong("Id"));
		values.put("style_sheet_ElementType", input.getInt("ElementType"));
		values.put("style_sheet_Name", input.getString("Name"));
		// isNull is also true for an absent key, so an optional field may be either null or
		// missing in the response.
		if(!input.isNull("FontTypeId")) {
			values.put("style_sheet_FontTypeId", input.getInt("FontTypeId"));
		}
		if(!input.isNull("FontIsBold")){
			values.put("style_sheet_FontIsBold", input.getBoolean("FontIsBold"));
		}
		if(!input.isNull("FontIsItalic")){
			values.put("style_sheet_FontIsItalic", input.getBoolean("FontIsItalic"));
		}
		if(!input.isNull("FontSize")){
			values.put("style_sheet_FontSize", input.getInt("FontSize"));
		}
		if(!input.isNull("FontColour")){
			values.put("style_sheet_FontColour", input.getString("FontColour"));
		}
		if(!input.isNull("BackgroundColour")){
			values.put("style_sheet_BackgroundColour", input.getString("BackgroundColour"));
		}
		if(!input.isNull("BackgroundAlpha")){
			values.put("style_sheet_BackgroundAlpha", input.getInt("BackgroundAlpha"));
		}
		if(!input.isNull("ImageId")){
			values.put("style_sheet_ImageId", input.getInt("ImageId"));
		}
		VmtLog.debug("inserting");
		database.insertRow("style_sheet",values);
		VmtLog.debug("inserted");
	}

	/**
	 *
	 * @return 0 if no error, 2 otherwise
	 */
	@Override
	public int parseBody(Context context, JSONObject input, Bundle bundle) {
		try {
			VmtLog.debug("style sheet response: " + input.toString());
			database = TicketDatabase.getInstance(context);
			values = new ContentValues();

			database.beginTransaction();
			if (!database.hasRows("style_sheet")) {
				database.execSql("CREATE TABLE style_sheet (" +
						"style_sheet_Id INTEGER PRIMARY KEY, " +
						"style_sheet_ElementType INTEGER NOT NULL," +
						"style_sheet_Name TEXT, "+
						"style_sheet_FontTypeId INTEGER, " +
						"style_sheet_FontIsBold BOOLEAN, " +
						"style_sheet_FontIsItalic BOOLEAN, " +
						"style_sheet_FontSize INTEGER, " +
						"style_sheet_FontColour TEXT, " +
						"style_sheet_BackgroundColour TEXT, " +
						"style_sheet_BackgroundAlpha INTEGER, " +
						"style_sheet_ImageId INTEGER " +
						");");
			}
			else{
				database.deleteAll("style_sheet");
			}
			// A response without StyleElements throws here; an empty array leaves the table empty,
			// since the delete has already run.
			JSONArray styleElements = input.getJSONArray("StyleElements");
			for(int i=0; i< styleElements.length(); i++){
				parseStyleElement(styleElements.getJSONObject(i));
			}
			database.markTransactionSuccessful();
			database.endTransaction();
			return 0;
		} catch (Exception e) {
			VmtLog.log("exception in style parser " + e.getMessage());
			bundle.putSerializable("exception", new ParserException(
					e.getMessage()));
			// Reached without the successful mark having been set, so the transaction ends
			// unmarked.
			database.endTransaction();
			return 2;
		}
	}
}
