/*
 * Merges the reply into the logged-in account: the stored user is copied, overwritten only by the
 * fields the reply carries, and saved back, returning 0. Any failure goes into the bundle as a
 * ParserException under exception, and 2 is returned.
 */
package modules.userAccountManagerModule.UserData;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import exceptions.ParserException;

import org.json.JSONObject;
import app.account.UserAccountStore;
import app.support.SdkPreferences;

/** The reply to a fiscal data download: the data is stored with the account. */
public class DownloadFiscalDataParser extends DownloadUtils.Parser {

	@Override
	public int parseBody(Context context, JSONObject jsonRoot, Bundle bundle) {
		try {
			SdkPreferences prefs = SdkPreferences.getInstance(context);
			UserAccountStore.updateUser(prefs, new UserBuilder().from(UserAccountStore.getLoggedUser(prefs)).fromJson(jsonRoot).build());
			return 0;
		} catch (Exception e) {
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
