/*
 * Reads the SystemTimeUtc string from a server response and converts it with
 * JsonDateUtils.parseJsonDate. On success it stores the resulting long under "response" in extras
 * and returns 0. If the field is missing or not readable as a string, it stores a ParserException
 * under "exception" and returns 2.
 */
package modules.serverTimeCorrectionModule.ServerTimeCorrectionData;

import android.content.Context;
import android.os.Bundle;

import support.JsonDateUtils;
import support.VmtLog;

import core.communication.DownloadUtils;

import exceptions.ParserException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServTimeParser extends DownloadUtils.Parser {

	@Override
	public int parseBody(Context context, JSONObject obj, Bundle extras) {
		int ret = 0;

		VmtLog.debug("sys time parser" + obj.toString());

		try {
			long systemTime = JsonDateUtils.parseJsonDate(obj.getString("SystemTimeUtc")).longValue();
			extras.putSerializable("response", systemTime);
		} catch (JSONException e) {
			extras.putSerializable("exception", new ParserException(e.getMessage()));
			ret = 2;
		}

		return ret;
	}
}
