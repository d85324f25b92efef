package modules.dataUpdateModule.PrivateKeysData;

import app.support.TicketDatabase;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONObject;

/**
 * Replaces the stored client private key with the one in the response. Returns 0 on success, or 2
 * with a ParserException under "exception".
 */
public class PrivateKeyParser extends DownloadUtils.Parser {

	private ContentValues contentValues;
	private TicketDatabase db;
	
	/**
	 * Handles the parsing of the private key response
	 */
	@Override
	public int parseBody(Context context,JSONObject jsonRoot, Bundle bundle) {

		try {
			// the response holds the client private key, so it is not logged
			VmtLog.debug("PrivateKey Response received");
			

			db = TicketDatabase.getInstance(context);
			
			if (!db.hasRows("PrivateKey"))
				db.execSql("CREATE TABLE PrivateKey (PrivateKey_ClientPrivateKey TEXT PRIMARY KEY, PrivateKey_KeyId INTEGER );");
			
			
			// Old rows are deleted before the response fields are read. A response without
			// ClientPrivateKey or KeyId therefore leaves the table empty.
			contentValues = new ContentValues(); 
			

			//deleteing previous exsisting
			db.deleteAll("PrivateKey");
			
			//put key and its id
            contentValues.put("PrivateKey_ClientPrivateKey", jsonRoot.getString("ClientPrivateKey"));

            contentValues.put("PrivateKey_KeyId", jsonRoot.getInt("KeyId"));

            // Only the key id is logged, never the key itself.
            VmtLog.debugChunks("PARSED KEY IDPrivateKey_KeyId", "" + jsonRoot.getInt("KeyId"));

            //insert row
			db.insertRow("PrivateKey", contentValues);
			
			return 0;
		} catch (Exception e) {

			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}

}
