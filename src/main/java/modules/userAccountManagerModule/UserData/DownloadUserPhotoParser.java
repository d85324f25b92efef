package modules.userAccountManagerModule.UserData;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import exceptions.ParserException;

import org.json.JSONObject;
import app.account.UserAccountStore;
import app.support.SdkPreferences;

/** The reply to a photo download: the photo (base64 JPEG) is stored with the account. */
public class DownloadUserPhotoParser extends DownloadUtils.Parser {

	@Override
	public int parseBody(Context context, JSONObject jsonRoot, Bundle bundle) {
		try {
			UserAccountStore.savePhoto(SdkPreferences.getInstance(context), jsonRoot.getString("Photo"));
			return 0;
		} catch (Exception e) {
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
