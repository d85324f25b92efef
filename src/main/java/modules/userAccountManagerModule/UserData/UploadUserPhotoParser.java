/*
 * Reports only the upload outcome: Success goes into the bundle under response with 0 returned,
 * while any failure, such as a missing Success key, becomes a ParserException under exception with
 * 2.
 */
package modules.userAccountManagerModule.UserData;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import exceptions.ParserException;

import org.json.JSONObject;

/** The reply to a photo upload: only the outcome. */
public class UploadUserPhotoParser extends DownloadUtils.Parser {

	@Override
	public int parseBody(Context context, JSONObject jsonRoot, Bundle bundle) {
		try {
			bundle.putBoolean("response", jsonRoot.getBoolean("Success"));
			return 0;
		} catch (Exception e) {
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
