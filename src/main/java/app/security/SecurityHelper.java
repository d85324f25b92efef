/*
 * Supplies the lower-case hex hashing used by the security code, fills the identity fields of
 * request bodies and derives the database passphrase. putHeader and getDbPassPhrase both call
 * DeviceIdManager.getDeviceId, so a change of device id also changes the passphrase.
 */
package app.security;

import android.content.Context;

import app.servertime.ServerTimeUtils;
import app.support.SdkConfig;
import app.support.SdkPreferences;
import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;
import support.JsonDateUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hashes (lower-case hex), the common request header and the database passphrase.
 */
public abstract class SecurityHelper {

    private static final String storedPassPhraseKey = sha1Hex("db_pass_phrase");

    public static String sha1Hex(String text) {
        return hex("SHA-1", text);
    }

    public static String sha256Hex(String text) {
        return hex("SHA-256", text);
    }

    /**
     * Each digest byte becomes two hex digits. Formatter treats a negative byte as unsigned, so -1
     * gives "ff". SHA-1 yields 40 characters and SHA-256 yields 64.
     */
    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder();
            for (byte b : digest)
                result.append(String.format("%02x", b));
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 and SHA-256 are required by the Java platform, so this branch is not expected;
            // it rethrows the exception unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the reseller, the device and the server-corrected time to a request body.
     */
    public static void putHeader(Context context, JSONObject json) throws IncorrectDeviceIDException, SDKNotInitializedException, JSONException {
        // Checked before any field is written, so a null context leaves the JSON unchanged.
        if (context == null)
            throw new SDKNotInitializedException();
        json.put("ResellerId", SdkConfig.getResellerId(context));
        json.put("DeviceNumber", DeviceIdManager.getDeviceId(context));
        json.put("Timestamp", JsonDateUtils.formatJsonDate(String.valueOf(ServerTimeUtils.getServerTimeMillis(0))));
    }

    public static boolean isPassPhraseStored(SdkPreferences prefs) {
        return prefs.contains(storedPassPhraseKey);
    }

    public static String getStoredPassPhrase(SdkPreferences prefs, Context context) {
        return prefs.readStringOrNull(storedPassPhraseKey);
    }

    /**
     * The passphrase is derived from the device id and the app, so it is never stored.
     */
    public static String getDbPassPhrase(SdkPreferences prefs, Context context) {
        // The 40-character device hash is followed by the package name and hashed again, which
        // gives a 64-character hex passphrase.
        return sha256Hex(DeviceIdManager.getDeviceId(context) + context.getPackageName());
    }
}
