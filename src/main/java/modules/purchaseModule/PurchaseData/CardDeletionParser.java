/*
 * Accepts a card deletion response without reading any field. parseBody logs the body and returns
 * 0, and it returns 2 with a ParserException only if that logging throws.
 */
package modules.purchaseModule.PurchaseData;

import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONObject;

public class CardDeletionParser extends DownloadUtils.Parser {

	@Override
	public int parseBody(Context context, JSONObject jsonObject, Bundle bundle) {

		try {
			VmtLog.debug(jsonObject.toString());

			return 0;
		} catch (Exception e) {

			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
