/*
 * Starts GET and POST requests by handing a method number, URL, body, parser class and callback to
 * RequestBuilder, which sends them as an Intent to this IntentService; the request then runs on
 * the service's worker thread and the result comes back through the callback.
 */
package core.communication;

import android.content.Context;

import support.VmtLog;

import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;

import app.security.SecurityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends DownloadUtils.BaseDownloadService {

	/**
	 * A null context is treated as an uninitialised SDK; GET is method 0 and carries no body.
	 */
	public void get(Context context, String address, Class<? extends DownloadUtils.Parser> parser, DownloadUtils.DownloadCallback callback)
			throws SDKNotInitializedException, JSONException {
		
		if (context == null)
			throw new SDKNotInitializedException();
		
		new DownloadUtils.RequestBuilder()
			.setMethod(0)
			.setParams((String)null)
			.setCallback(callback)
			.setParser(parser)
			.setUrl(address)
			.send(context, DownloadService.class);
		
	}
	
	/**
	 * POST is method 1; the body string is taken after SecurityHelper.putHeader has run, so
	 * whatever it adds to the JSON is part of the body that gets signed and sent.
	 */
	public void post(Context context, JSONObject json, String address, Class<? extends DownloadUtils.Parser> parser, DownloadUtils.DownloadCallback callback)
			throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {
		SecurityHelper.putHeader(context, json);
		String string = json.toString();

		new DownloadUtils.RequestBuilder()
			.setMethod(1)
			.setParams(string)
			.setCallback(callback)
			.setParser(parser)
			.setUrl(address)
			.send(context, DownloadService.class);
		// Logging happens after the Intent is sent, while the request itself runs later on the
		// service thread.
		VmtLog.debugChunks("REQUEST URL", address);
		VmtLog.debugChunks("REQUEST BODY", string);
	}

	public DownloadService() {
		// Used to name the worker thread, important only for debugging.
		super(DownloadService.class.toString());
	}

}
