/*
 * Reads the whole reply into a new User, wraps it in a BaseResponse marked successful under
 * response, and returns 0; fields the reply lacks keep their zero, false or null defaults. A read
 * failure yields a ParserException under exception and a return of 2.
 */
package modules.userAccountManagerModule.UserData;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import exceptions.ParserException;

import org.json.JSONObject;
import core.communication.BaseResponse;

/** The reply to a registration: the new account. */
public class UserRegistrationParser extends DownloadUtils.Parser {

	@Override
	public int parseBody(Context context, JSONObject jsonRoot, Bundle bundle) {
		try {
			BaseResponse response = new BaseResponse();
			response.setSuccess(true);
			response.setResponseBody(new UserBuilder().fromJson(jsonRoot).build());
			bundle.putSerializable("response", response);
			return 0;
		} catch (Exception e) {
			bundle.putSerializable("exception", new ParserException(e.getMessage()));
			return 2;
		}
	}
}
