/*
 * Performs one blocking HTTPS request and returns an HTTPResponse instead of throwing exceptions.
 * The URL is the base plus the path, headers come from the map, and an optional body is sent as
 * UTF-8. The response body is read from the input stream on a 2xx code and from the error stream
 * otherwise. The server's Date header is carried into the result, with the current GMT time as
 * fallback. Timeouts, I/O errors and other exceptions are mapped to fixed status codes with an
 * empty body.
 */
package com.lantadex.dtmodule;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {

    /**
     * s and s2 are joined with no separator, so the caller supplies any slash between them. The
     * map holds request headers and s3 is the optional body.
     */
    public static HTTPResponse execute(final String s, final String s2, String method, final Map<String, String> map, final String s3) {
        // RFC 1123-style date in GMT with an English locale. It is used only when the server sends
        // no Date header or the request fails.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            final URL url = new URL(s + s2);
            HttpsURLConnection connection;
            // API 24 and below get the explicit factory from trustAllHosts; newer versions keep
            // the connection's default factory.
            if (Build.VERSION.SDK_INT <= 24) {
                // Older Android versions use a TLS socket factory backed by the platform trust store
                connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory(trustAllHosts());
            } else {
                connection = (HttpsURLConnection) url.openConnection();
            }
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            // HttpURLConnection rejects PATCH in setRequestMethod, so PATCH is sent as PUT. A null
            // method means GET, and the name is upper-cased, so "post" becomes POST.
            if (method != null && method.equalsIgnoreCase("PATCH")) {
                method = "PUT";
            }
            connection.setRequestMethod((method != null ? method : "GET").toUpperCase());
            if (map != null) {
                for (String key : map.keySet()) {
                    connection.setRequestProperty(key, map.get(key));
                }
            }
            // Output is enabled only for a non-empty body. getOutputStream opens the connection,
            // so every header must already be set by this point.
            if (s3 != null && s3.length() > 0) {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                final DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.write(s3.getBytes("UTF-8"));
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            // When writing the body has already opened the connection, this call has no further
            // effect.
            connection.connect();
            final String date = connection.getHeaderField("Date");
            new StringBuilder().append("method: ").append(method);
            new StringBuilder().append("url: ").append(s).append(s2);
            if (s3 != null && s3.length() > 0) {
                new StringBuilder().append("body: ").append(s3);
            }
            final InputStream inputStream;
            // A reply outside 200 to 299, such as 404, is read from the error stream. If that
            // stream is null, the returned body is null rather than empty.
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() <= 299) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            String s4;
            if (inputStream != null) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks until read returns -1, then decodes all
                // the bytes at once as UTF-8 so multi-byte characters split across chunks stay
                // intact.
                final byte[] array = new byte[1024];
                while (true) {
                    final int read = inputStream.read(array, 0, 1024);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(array, 0, read);
                }
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
                s4 = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
                // The body is parsed for the log only; an empty or non-JSON body is returned as is.
                try {
                    final JSONObject jsonObject = new JSONObject(s4);
                    new StringBuilder().append("response-code: [").append(connection.getResponseCode()).append("]");
                    jsonObject.toString(4);
                } catch (JSONException e) {
                }
            }
            else {
                s4 = null;
            }
            // For example, a reply without a Date header gets the local clock formatted in GMT,
            // alongside the real response code and message.
            return new HTTPResponse(date == null ? simpleDateFormat.format(new Date()) : date,
                    connection.getResponseCode(), connection.getResponseMessage(), s4);
        }
        catch (SocketTimeoutException ex) {
            return new HTTPResponse(simpleDateFormat.format(new Date()), 404, "timeout", "");
        }
        catch (IOException ep) {
            return new HTTPResponse(simpleDateFormat.format(new Date()), 404, "invalid request", "");
        }
        catch (Exception ef) {
            // Any other exception, such as a runtime failure, becomes 500 "unknown error".
            return new HTTPResponse(simpleDateFormat.format(new Date()), 500, "unknown error", "");
        }
    }

    /**
     * Creates a new TLS SSLContext initialised with null key and trust managers and a fresh
     * SecureRandom, and returns only its socket factory.
     */
    private static SSLSocketFactory trustAllHosts() throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext instance = SSLContext.getInstance("TLS");
        instance.init(null, null, new SecureRandom());
        return instance.getSocketFactory();
    }
}
