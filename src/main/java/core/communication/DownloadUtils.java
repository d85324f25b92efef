/*
 * Runs JSON requests over HTTPS on an IntentService worker thread and reports each outcome to a
 * ResultReceiver callback as a result code and Bundle: 0 data, 1 success, -1 error, 2 exception.
 * RequestBuilder packs method, URL, body, callback and a serialized Parser into an Intent;
 * BaseDownloadService unpacks it and calls dispatch, which picks get or post. Request bodies are
 * signed in a header, and a watchdog thread disconnects a connection still open after 15 seconds.
 * post also opens a second TLS socket and checks the certificates and response signature before
 * the parser sees the body.
 */
package core.communication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import app.account.UserAccountStore;
import app.support.SdkConfig;
import app.support.SdkPreferences;
import app.support.TicketDatabase;
import support.JsonDateUtils;
import support.VmtLog;

import exceptions.AccountDeferredException;
import exceptions.AccountSupersededException;
import exceptions.AutomaticLogoutException;
import exceptions.ConnectionStatusException;
import exceptions.NoUserLoggedException;
import exceptions.OtherDeviceAlreadyRegisteredException;
import exceptions.SDKNotInitializedException;
import exceptions.SerializableException;

import app.resources.StringResources;

import app.security.SecurityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;

public abstract class DownloadUtils {
	
	/**
	 * Set by each dispatch; the callback, the watchdog's log calls and handleErrorCode read it, so
	 * they depend on a request having been dispatched first in this process.
	 */
	private static Context appContext;

	/**
	 * Serializable so that an instance can travel to the service as an Intent extra.
	 */
	public abstract static class Parser implements Serializable {

		/**
		 * The returned value is sent to the callback as the result code, which onReceiveResult
		 * maps as 0 to onData, 1 to onSuccess, -1 to onError and 2 to onException.
		 */
		public abstract int parseBody(Context c, JSONObject json, Bundle bundle);

		/**
		 * Writes the response's error under the same keys the callback's -1 branch reads, and
		 * returns -1 to select that branch.
		 */
		protected int fillErrors(Bundle bundle, BaseResponse response) {
			ResponseError error = response.getError();
			bundle.putInt("error_code", error.getCode());
			bundle.putString("error_message", error.getMessage());
			bundle.putString("parameter_name", error.getParameterName());
			return -1;

		}

		/**
		 * A missing Success key counts as failure, and the Errors array is read only when the call
		 * failed.
		 */
		protected BaseResponse parseResponse(JSONObject jsonBase) throws JSONException {
			VmtLog.debugChunks("RESPONSE", jsonBase.toString());
			BaseResponse response = new BaseResponse();
			if (jsonBase.has("Success")) {
				response.setSuccess(jsonBase.getBoolean("Success"));
			} else {
				response.setSuccess(false);
			}
			if (!jsonBase.has("Errors") || response.isSuccess()) {
				return response;
			}
			JSONArray errors = jsonBase.getJSONArray("Errors");
			if (errors == null) {
				return response;
			}

			JSONObject error;
			for (int i = 0; i < errors.length(); i++) {
				error = errors.getJSONObject(i);
				ResponseError re = new ResponseError();
				int errCode = error.getInt("ErrorCode");
				// Each server message passes through handleErrorCodeQuietly, which can log the
				// user out as a side effect and append a logged-out note to the text.
				String errorMessage = DownloadUtils.handleErrorCodeQuietly(errCode, error.getString("ErrorMessage"));
				re.setCode(errCode);
				re.setMessage(errorMessage);
				re.setParameterName(error.getString("ParameterName"));
				response.addError(re);
			}
			return response;
		}
	}

	/**
	 * Collects one request and sends it as an Intent; setters return this so calls chain, and
	 * nothing is checked until send.
	 */
	public static class RequestBuilder {
		private int method;
		private DownloadCallback callback;
		private String url;
		private Parser parser;
		private String params;

		public RequestBuilder setMethod(int method) {
			this.method = method;
			return this;
		}

		public RequestBuilder setCallback(DownloadCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * Creates the parser through its no-argument constructor; if that fails the error is only
		 * printed and the parser field keeps its previous value, null for a new builder.
		 */
		public RequestBuilder setParser(Class<? extends Parser> parser) {
			try {
				this.parser = parser.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
			return this;
		}

		public RequestBuilder setParams(String params) {
			this.params = params;
			return this;
		}

		public RequestBuilder setUrl(String url) {
			this.url = url;
			return this;
		}

		public void send(Context context, Class<? extends BaseDownloadService> type) {

			// Without a URL the request is dropped and the callback is never called.
			if (url == null)
				return;

			VmtLog.debugChunks("", "REQUEST TO: " + url + "  method: " + method + "  params: " + params);

			Intent intent = new Intent(context, type);
			intent.setAction("com.webservice.AbstractDownloadService");
			intent.putExtra("method", method);
			intent.putExtra("url", url);
			intent.putExtra("params", params);
			// The callback is a ResultReceiver, so it travels as a Parcelable extra and the
			// service replies through it.
			intent.putExtra("receiver", callback);
			intent.putExtra("parser", parser);
			context.startService(intent);
		}
	}

	/**
	 * Builds the bundle read by the callback's -1 branch; it has no parameter_name, so that value
	 * reads as null there.
	 */
	public static Bundle errorBundle(int code, String message) {
		Bundle bundle = new Bundle();
		bundle.putInt("error_code", code);
		bundle.putString("error_message", message);
		return bundle;
	}

	/**
	 * Builds the bundle read by the callback's 2 branch under the key exception.
	 */
	public static Bundle exceptionBundle(SerializableException exception) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("exception", exception);
		return bundle;
	}

	/**
	 * Callbacks arrive on the UI thread when the callback is created there; otherwise they arrive on the thread
	 * that sends the result.
	 */

	public static abstract class DownloadCallback extends ResultReceiver {

		public DownloadCallback() {
			super(mainThreadHandler());
		}

		/**
		 * new Handler() binds to the current thread's looper, which in this branch is the main
		 * one.
		 */
		private static Handler mainThreadHandler() {
			// isMainLooperOnCurrentThread
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				return new Handler();
			} else {
				return null;
			}
		}

		public abstract void onException(SerializableException exception);

		public abstract void onSuccess();

		public abstract void onError(int code, String message);

		public abstract void onData(Bundle bundle);

		/**
		 * Any result code other than 0, 1, -1 or 2 is ignored.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			SerializableException exception;
			switch (resultCode) {

				case 0:
					onData(resultData);
					break;

				case 1:
					onSuccess();
					break;

				// Some codes become account exceptions in checkAccountErrors instead of reaching
				// onError; code 116, for example, throws OtherDeviceAlreadyRegisteredException and
				// ends in onException.
				case -1:
					int code = resultData.getInt("error_code");
					String message = resultData.getString("error_message");
					String parameterName = resultData.getString("parameter_name");
					VmtLog.logAndStore("Error: " + message + "; Error Code: " + code, Boolean.TRUE, appContext);
					SdkPreferences prefs = null;
					TicketDatabase tickets = null;
					try {
						// Both are fetched before checkAccountErrors so that the catch blocks
						// below can use them.
						prefs = SdkPreferences.getInstance(appContext);
						tickets = TicketDatabase.getInstance(appContext);
						if (!checkAccountErrors(code, message, parameterName))
							onError(code, message);
					} catch (OtherDeviceAlreadyRegisteredException e) {

						// When the stored account is marked superseded, it is updated through
						// markSuperseded and the callback gets AccountSupersededException;
						// otherwise it gets the original exception.
						if (prefs != null && tickets != null && UserAccountStore.isSuperseded(prefs)) {
							UserAccountStore.markSuperseded(prefs, tickets);
							VmtLog.logAndStore("Request performed from superseded device.", Boolean.TRUE, appContext);
							exception = new AccountSupersededException();
							onException(exception);
						} else {
							exception = e;
							onException(exception);
						}
					} catch (SDKNotInitializedException  e) {
						exception = e;
						onException(exception);
					}
					catch (AccountDeferredException e) {
						exception = e;
						try {
							UserAccountStore.getAccount(prefs).setAccountDeferredUntil(e.getDeferUntilMillis());
							VmtLog.logAndStore("User is locked out.", Boolean.TRUE, appContext);
							onException(exception);
						} catch (SerializableException serExc) {
							onException(serExc);
						}
					}
					break;

				case 2:
					// The object comes from the exception key, which exceptionBundle, post,
					// handshake and the verifier write.
					exception = (SerializableException) resultData.getSerializable("exception");
					VmtLog.logAndStore("Serializable exception: " + exception.getMessage(), Boolean.TRUE, appContext);
					onException(exception);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Handles one request per Intent on the IntentService worker thread; subclasses only supply
	 * the thread name.
	 */
	public abstract static class BaseDownloadService extends IntentService {

		/**
		 * Receiver of the Intent being handled; it is replaced for each Intent and cleared on
		 * destroy.
		 */
		protected ResultReceiver resultReceiver;

		public BaseDownloadService(String name) {
			super(name);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			resultReceiver = null;
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			// Reads back the extras that RequestBuilder.send wrote; a missing method defaults to
			// 0, that is GET.
			this.resultReceiver = intent.getParcelableExtra("receiver");
			int method = intent.getIntExtra("method", 0);
			String url = intent.getStringExtra("url");
			String params = intent.getStringExtra("params");
			Parser parser = (Parser) intent.getSerializableExtra("parser");
			SerializableException exception;

			try {
				Bundle bundle = new Bundle();
				int resultCode = dispatch(this, method, url, bundle, params, parser, resultReceiver);
				// get and post report to the receiver themselves and post returns only 0 or 2, so
				// this forwards only dispatch's -1 for an unknown method, with an empty bundle.
				if (resultCode != -1 || method == 0)
					return;
				if (resultReceiver != null) {
					resultReceiver.send(resultCode, bundle);
				}

			} catch (ConnectException e) {
				// Connect failures become error code -2 and other I/O failures -3, both through
				// the callback's -1 branch; ConnectException must be caught first because it is an
				// IOException.
				if (resultReceiver != null) {
					resultReceiver.send(-1, errorBundle(-2, e.getMessage()));
				}
			} catch (IOException e) {
				if (resultReceiver != null) {
					resultReceiver.send(-1, errorBundle(-3, e.getMessage()));
				}
			} catch (ConnectionStatusException e) {
				if (resultReceiver == null) {
					return;
				} else {
					exception = new ConnectionStatusException(e.getMessage());
				}
				resultReceiver.send(2, exceptionBundle(exception));
			} catch (Exception e) {
				if (resultReceiver == null) {
					return;
				} else {
					// Any other failure, such as a JSONException thrown by get, is wrapped in a
					// SerializableException so that it can go into the bundle.
					exception = new SerializableException(e.getMessage());
				}
				resultReceiver.send(2, exceptionBundle(exception));
			}
		}

	}

	/**
	 * 0 selects GET and 1 POST; any other value returns -1 without opening a connection.
	 */
	public static int dispatch(Context context, int method, String address, Bundle bundle, String params, Parser parser,
			ResultReceiver receiver) throws IOException, JSONException, ConnectionStatusException {

		appContext = context;
		switch (method) {
			case 0:
				return get(context, address, params, bundle, parser, receiver);

			case 1:
				return post(context, address, params, bundle, parser, receiver);

			default:
				break;
		}
		return -1;
	}

	/**
	 * Returns 0 once a 200 response is handed to handshake, which sends the result itself, or 2
	 * after a non-200 status. Failures after the URL is parsed go to the receiver with code 2
	 * rather than being thrown; a malformed URL throws IllegalArgumentException, which
	 * onHandleIntent reports with code 2.
	 */
	public static int post(Context context, String address, String data, Bundle bundle, Parser parser, ResultReceiver receiver) {
		URL url;
		HttpsURLConnection connection = null;
		ConnectionWatchdog connectionWatchdog = null; 
		int resultCode = 0;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid url: " + address);
		}

		try {
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("charset", "utf-8");

			// Timeouts, the signature header and the watchdog are set up only when there is a
			// body.
			if (data != null) {
				connection.setDoOutput(true);
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				
				
				VmtLog.debug("request hash: " + computeSign(context, data));
				// The header must be computed from the same string that is written below, or the
				// signature will not match the body.
				connection.setRequestProperty("ShaSign", computeSign(context, data));
				// The watchdog disconnects this connection if it is still open 15 seconds later
				// unless it has been marked finished; the finally block marks it on every exit.
				connectionWatchdog = new ConnectionWatchdog(Thread.currentThread(), connection);
				new Thread(connectionWatchdog).start();
				OutputStream output = connection.getOutputStream();
				output.write(data.getBytes("UTF-8"));
				output.close();
			}

			int status = connection.getResponseCode();
			if (status == HttpsURLConnection.HTTP_OK) {
				if (connectionWatchdog != null) {
					connectionWatchdog.setFinished(true);
				}
				// Port -1 means the URL named none, so 443, the HTTPS default, is used for the
				// separate TLS socket.
				handshake(context, connection, connection.getURL().getHost(),
						connection.getURL().getPort() == -1 ? 443 : connection.getURL().getPort(), parser, receiver,
						bundle);
			} else {
				VmtLog.debug("throwing exception !!!!");
				// Set before the throw so that the method still returns 2 after the catch below
				// reports the exception.
				resultCode = 2;
				ConnectionStatusException exception = new ConnectionStatusException("Post failed with error code " + status);
				bundle.putSerializable("exception", exception);
				throw exception;
			}

		} catch (Exception e) {
			// Every failure, including the non-200 case above, goes to the receiver as a
			// ConnectionStatusException with code 2.
			bundle.putSerializable("exception", new ConnectionStatusException(e.getMessage()));
			if (receiver != null) {
				receiver.send(2, bundle);
			}
			VmtLog.log("SSL handshake exception: " + e.getMessage());
		} finally {
			// Marking the watchdog finished keeps it from acting on this connection once it wakes.
			if (connection != null) {
				connection.disconnect();
				if (connectionWatchdog != null) {
					connectionWatchdog.setFinished(true);
				}
			}
		}
		return resultCode;
	}

	/**
	 * Unlike post, this parses a 200 response here, sends the parser's result code to the receiver
	 * and returns it; a non-200 status and parse errors are thrown for onHandleIntent to report.
	 */
	public static int get(Context context, String address, String data, Bundle bundle, Parser parser, ResultReceiver receiver)
			throws IOException, JSONException, ConnectionStatusException {
		URL url;
		HttpsURLConnection connection = null;

		ConnectionWatchdog connectionWatchdog = null;
		try {
			url = new URL(address);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Invalid url: " + address);
		}

		try {
			connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("charset", "utf-8");
			
			// The watchdog starts before any body is written, so it also covers requests without a
			// body.
			connectionWatchdog = new ConnectionWatchdog(Thread.currentThread(), connection);
			new Thread(connectionWatchdog).start();
			if (data != null) {
				connection.setDoOutput(true);
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				
				connection.setRequestProperty("ShaSign", computeSign(context, data));
				OutputStream output = connection.getOutputStream();
				output.write(data.getBytes("UTF-8"));
				output.close();
			}

			int status = connection.getResponseCode();
			if (status == HttpsURLConnection.HTTP_OK) {
				// Marked finished before the body is read, so the watchdog will not disconnect
				// while the response is being read.
				connectionWatchdog.setFinished(true);
				String tmp = readStream(connection.getInputStream());
				JSONObject json = new JSONObject(tmp);
				BaseResponse response = parser.parseResponse(json);
				int resultCode;
				// A failed envelope yields -1 through fillErrors; a successful one yields whatever
				// parseBody returns.
				if (!response.isSuccess()) {
					resultCode = parser.fillErrors(bundle, response);
				} else {
					resultCode = parser.parseBody(context, json, bundle);
				}
				receiver.send(resultCode, bundle);
				return resultCode;
			} else {
				VmtLog.debug("throwing exception !!!!");
				ConnectionStatusException exception = new ConnectionStatusException("Post failed with error code " + status);
				bundle.putSerializable("exception", exception);
				throw exception;
			}

		} finally {
			if (connection != null) {
				connection.disconnect();
				if(connectionWatchdog != null) {
					connectionWatchdog.setFinished(true);
				}
			}
		}
	}
		

/**
 * Joins lines with the line breaks dropped: a body of {, "a":1 and } on three lines becomes
 * {"a":1}, which still parses as JSON.
 */
public static String readStream(InputStream in) throws IOException {
	BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	StringBuilder builder = new StringBuilder();
	String line = null;
	try {
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
	} catch (IOException e) {
		throw e;
	}
	in.close();
	return builder.toString();
}

/**
 * Hex SHA-256 of the reseller key followed by the JSON text; it signs request bodies and is
 * compared with the ShaSign header of POST responses.
 */
private static String computeSign(Context context, String jsonStrings) {
	return SecurityHelper.sha256Hex(SdkConfig.getResellerKey(context) + jsonStrings);
}

/**
 * Opens a second TLS socket to the same host and port, completes a handshake on it, then runs
 * HandshakeVerifier directly on the original connection; I/O failures go to the receiver with code
 * 2.
 */
private static void handshake(Context context, HttpsURLConnection connection, String host, int port, Parser parser,
		ResultReceiver receiver, Bundle bundle) {

	SocketFactory factory = SSLSocketFactory.getDefault();
	SSLSocket s = null;
	try {
		s = (SSLSocket) factory.createSocket(host, port);
		s.startHandshake();
		// verified here, before post() disconnects the connection whose body the verifier reads
		new HandshakeVerifier(context, connection, parser, receiver).handshakeCompleted(new HandshakeCompletedEvent(s, s.getSession()));

	} catch (IOException e) {
		e.printStackTrace();
		bundle.putSerializable("exception", new ConnectionStatusException(e.getMessage()));
		if (receiver != null) {
			receiver.send(2, bundle);
		}
		VmtLog.log("SSL handshake exception: " + e.getMessage());
	} finally {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}

/**
 * Runs on its own thread; once setFinished(true) has been called, the disconnect step is skipped.
 */
public static class ConnectionWatchdog implements Runnable {

	URLConnection connection;
	boolean finished;

	public ConnectionWatchdog(Thread thread, URLConnection connection) {
		this.connection = connection;
		finished = false;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public void run() {
		try {
			// An interrupt only ends the sleep early; the finished check still runs.
			Thread.sleep(15000L);
		} catch (InterruptedException e) {
		}
		if (finished) {
			return;
		}
		VmtLog.logAndStore("Timer thread forcing parent to quit connection", Boolean.TRUE, appContext);
		((HttpURLConnection) connection).disconnect();
		VmtLog.logAndStore("Timer thread closed connection held by parent, exiting", Boolean.TRUE, appContext);
	}
}

/**
 * Decides whether the server's certificates are accepted and, if so, parses and checks the POST
 * response, then sends one result to the receiver when there is one.
 */
static class HandshakeVerifier implements HandshakeCompletedListener {

	private HttpsURLConnection connection;
	private Parser parser;
	private ResultReceiver receiver;
	private Context context;

	public HandshakeVerifier(Context context, HttpsURLConnection connection, Parser parser,
			ResultReceiver receiver) {
		this.connection = connection;
		this.parser = parser;
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void handshakeCompleted(HandshakeCompletedEvent event) {

		try {
			// The certificates come from the original HTTPS connection, not from the socket in the
			// event, and each is cast to X509Certificate.
			Certificate[] serverCertificates = connection.getServerCertificates();
			X509Certificate[] x509Certificate = new X509Certificate[serverCertificates.length];

			for (int i = 0; i < serverCertificates.length; i++) {
				x509Certificate[i] = (X509Certificate) serverCertificates[i];
			}

			// The body is read before the checks and is used only if some certificate matches.
			String tmp = readStream(connection.getInputStream());
			boolean trustedCertificateFound = false;
			// A certificate is accepted when it is within its validity dates and either its
			// issued-to common name contains the certificate_issued_to string or its first subject
			// alternative name matches the host's domain; the first accepted one ends the loop.
			for (X509Certificate certificate : x509Certificate) {
				boolean result = true;
				try {
					certificate.checkValidity();
				}

				catch (CertificateExpiredException e) {
					VmtLog.logAndStore(e.getMessage(), Boolean.TRUE, context);
					result = false;
				} catch (CertificateNotYetValidException e) {
					VmtLog.logAndStore(e.getMessage(), Boolean.TRUE, context);
					result = false;
				}
				if (result) {
					boolean issuedToExpectedName = false;
					SslCertificate sslCertificate = new SslCertificate(certificate);
					SslCertificate.DName name = sslCertificate.getIssuedTo();
					issuedToExpectedName = name.getCName().contains(
							context.getResources().getString(StringResources.certificate_issued_to));
					boolean certificateForHost = false;
					if (certificate.getSubjectAlternativeNames() != null
							&& ((List<?>) certificate.getSubjectAlternativeNames().toArray()[0]).get(1) != null) {
						String subjectString = (String) (((List<?>) certificate.getSubjectAlternativeNames()
								.toArray()[0]).get(1));
						if (subjectString.contains(".")) {
							certificateForHost = subjectString.substring(subjectString.indexOf(".")).equals(
									connection.getURL().getHost()
											.substring(connection.getURL().getHost().indexOf(".")));
						}
					}
					if (issuedToExpectedName || certificateForHost) {
						trustedCertificateFound = true;
						break;
					}
				}
			}
			Bundle bundle = new Bundle();
			// Starts at -1 so that a set of certificates with no match goes out as an error with
			// code 998.
			int resultCode = -1;
			if (trustedCertificateFound) {

				try {

					JSONObject json = new JSONObject(tmp);
					BaseResponse response = parser.parseResponse(json);
					// Server-reported failures skip the signature check and go out through
					// fillErrors; a successful envelope must carry a ShaSign header equal to
					// computeSign of the raw body, or error 997 is sent instead of the data.
					if (!response.isSuccess()) {
						resultCode = parser.fillErrors(bundle, response);
					} else {
						VmtLog.debug("server hash " + connection.getHeaderField("ShaSign"));
						VmtLog.debug("response hash " + computeSign(context, tmp));
						if (connection.getHeaderField("ShaSign") == null
								|| !connection.getHeaderField("ShaSign").equals(computeSign(context, tmp))) {
							resultCode = -1;
							bundle.putInt("error_code", 997);
							bundle.putString("error_message", "Incorrect response");
						} else {
							resultCode = parser.parseBody(context, json, bundle);
						}
					}
				} catch (Exception e) {
					VmtLog.logAndStore("Couldn't parse response.", Boolean.TRUE, context);
					// Parse or parser failures become result 2, with the message wrapped for the
					// callback.
					resultCode = 2;
					bundle.putSerializable("exception", new SerializableException(e.getMessage()));
				}
			} else {
				bundle.putInt("error_code", 998);
				bundle.putString("error_message", "Incorrect certificate");
			}

			receiver.send(resultCode, bundle);
		} catch (Exception e) {
			VmtLog.logAndStore("exception " + e.getMessage(), Boolean.TRUE, context);
			if (receiver != null) {
				receiver.send(2, exceptionBundle(new SerializableException(e.getMessage())));
			}
		}

	}

}

/**
 * Never throws the listed exceptions; if one occurs, the server message is returned unchanged.
 */
public static String handleErrorCodeQuietly(int errorCode, String errorMessage) {
	
	try {
		 return handleErrorCode(errorCode, errorMessage);
	} catch (SDKNotInitializedException | NoUserLoggedException | AutomaticLogoutException e) {
		e.printStackTrace();
	}
	return errorMessage;
}

/**
 * For example, code 10 while logged in logs the user out and returns the server text plus a space
 * and the user_logged_out string; while logged out the text is returned as is.
 */
public static String handleErrorCode(int errorCode, String errorMessage) throws NoUserLoggedException, SDKNotInitializedException {

	// Fetched for every code, so SDKNotInitializedException can be thrown whatever the code.
	SdkPreferences prefs = SdkPreferences.getInstance(appContext);
	switch (errorCode) {
	case 1:
	case 2:
	case 164:
	case 169:
	case 10:
	case 9:
	case 11:
	case 998:
	case 999:
	case 997:
		if (APIProvider.isLoggedIn()) {
			APIProvider.logOut();
			errorMessage += " " + appContext.getString(StringResources.user_logged_out);
		}
		break;
	case 5: // Log out only when this device has been superseded
	if (UserAccountStore.isSuperseded(prefs)) {
			if (APIProvider.isLoggedIn()) {
				APIProvider.logOut();
				errorMessage += " " + appContext.getString(StringResources.user_logged_out);
			}
	}
	default:
		break;					
			}
	return errorMessage;
	}

	/**
	 * Ordinary codes return false so the caller reports onError; 116 and 165 throw instead, 165
	 * with the date parsed from parameterName, and the caller turns both into onException calls.
	 */
	public static boolean checkAccountErrors(int code, String error, String parameterName) throws AccountDeferredException, OtherDeviceAlreadyRegisteredException {
		switch (code) {
		case 116:
			throw new OtherDeviceAlreadyRegisteredException();
		case 165:
			throw new AccountDeferredException(JsonDateUtils.parseJsonDate(parameterName));
		}
		return false;
	}
}
