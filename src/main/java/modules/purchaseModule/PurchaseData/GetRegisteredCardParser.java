/*
 * Replaces the locally stored payment cards with the PaymentCards array from the response, inside
 * one transaction. The CreditCards table is created when hasRows is false, emptied, and then
 * refilled with one row per card. The transaction is marked successful only after every card has
 * been inserted.
 */
package modules.purchaseModule.PurchaseData;

import app.support.TicketDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRegisteredCardParser extends DownloadUtils.Parser {

	private ContentValues contentValues;
	private TicketDatabase db;

	@Override
	public int parseBody(Context context, JSONObject jsonObject, Bundle bundle) {

		try {
			VmtLog.debug(jsonObject.toString());

			db = TicketDatabase.getInstance(context);
			contentValues = new ContentValues();
			db.beginTransaction();
			// The CREATE runs inside the transaction, only when hasRows reports no rows.
			if (!db.hasRows("CreditCards"))
				db.execSql("CREATE TABLE CreditCards (CreditCards_ClientPaymentId INTEGER PRIMARY KEY, CreditCards_CardName TEXT, CreditCards_Description TEXT );");

			// deleteing previous exsisting
			db.deleteAll("CreditCards");

			String paymentId;
			String cardName;
			String description;

			JSONArray creditCardList = jsonObject.getJSONArray("PaymentCards");
			for (int i = 0; i < creditCardList.length(); i++) {
				JSONObject jObj = creditCardList.getJSONObject(i);

				// The ContentValues object is reused, so it is cleared for each card and starts
				// empty.
				contentValues.clear();

				cardName = jObj.getString("CardName");
				// ClientPaymentId is read as a string but placed in the INTEGER primary key
				// column.
				paymentId = jObj.getString("ClientPaymentId");
				description = jObj.getString("Description");
				contentValues.put("CreditCards_CardName", cardName);
				contentValues.put("CreditCards_ClientPaymentId", paymentId);
				contentValues.put("CreditCards_Description", description);

				db.insertRow("CreditCards", contentValues);

			}

			db.markTransactionSuccessful();
			db.endTransaction();
			return 0;
		} catch (Exception e) {

			// endTransaction runs only if a database instance was obtained, whether in this call
			// or kept in the field from an earlier one.
			if (db != null)
				db.endTransaction();
			e.printStackTrace();
			VmtLog.log(e.getMessage());
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
