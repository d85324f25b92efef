/*
 * The only field read is UriPathPurchase. Any failure, including a missing key, ends in return
 * value 2 with a ParserException under "exception".
 */
package modules.purchaseModule.PurchaseData;

import app.support.TicketDatabase;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;
import exceptions.SDKNotInitializedException;

import org.json.JSONObject;

/**
 * Parses the card registration response and passes on the payment URI.
 */
public class CardRegistrationParser extends DownloadUtils.Parser {

	/**
	 * Kept across calls. It is fetched only on the first failure and reused afterwards.
	 */
	private TicketDatabase db;

	@Override
	public int parseBody(Context context, JSONObject jsonObject, Bundle bundle) {

		try {
			VmtLog.debug(jsonObject.toString());

			String paymentURI = jsonObject.getString("UriPathPurchase");
			bundle.putString("response", paymentURI);

			return 0;
		} catch (Exception e) {
			// On failure this ends a transaction on the TicketDatabase instance. If the SDK is not
			// initialised, it returns at once with the exception. A RuntimeException from
			// endTransaction is only logged before the normal error path continues.
			try {
				if (db == null) {
					db = TicketDatabase.getInstance(context);
				}
				db.endTransaction();
			} catch (SDKNotInitializedException sdkEx) {
				bundle.putSerializable("exception", new ParserException(e.getMessage()));
				return 2;
			} catch (RuntimeException txEx) {
				VmtLog.log(txEx.getMessage());
			}
			e.printStackTrace();
			VmtLog.log(e.getMessage());
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
