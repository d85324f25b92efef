/*
 * Produces the hashed device id and pins the first id that a database sees. getDeviceId hashes the
 * platform ANDROID_ID or, when that is null, a random UUID kept in SdkPreferences. checkDeviceId
 * compares that id with the row in the DeviceID table and stores it on first use.
 */
package app.security;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import app.support.SdkPreferences;
import app.support.TicketDatabase;
import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;

import java.util.UUID;

/**
 * The device id sent to the server. The id seen first is kept in the "DeviceID" table; a database
 * that meets another id was moved from another device.
 */
public abstract class DeviceIdManager {

    /**
     * The preference key is itself a SHA-1 hex string, computed once when the class loads.
     */
    private static final String generatedIdKey = SecurityHelper.sha1Hex("generated_device_id");

    public static String getDeviceId(Context context) throws SDKNotInitializedException {
        if (context == null)
            throw new SDKNotInitializedException();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null)
            return SecurityHelper.sha1Hex(androidId);
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        // The UUID is written once and then reused, so the fallback id stays the same across calls
        // until the preferences are cleared.
        String generated = prefs.readStringOrNull(generatedIdKey);
        if (generated == null) {
            generated = UUID.randomUUID().toString();
            prefs.writeString(generatedIdKey, generated);
        }
        return SecurityHelper.sha1Hex(generated);
    }

    public static void checkDeviceId(Context context) throws IncorrectDeviceIDException, SDKNotInitializedException {
        String deviceId = getDeviceId(context);
        TicketDatabase db = TicketDatabase.getInstance(context);
        // Created here so that the first check on a fresh database finds an empty table instead of
        // failing the query.
        db.execSql("CREATE TABLE IF NOT EXISTS DeviceID (DeviceID_Id TEXT PRIMARY KEY);");
        Cursor cursor = db.queryTable("DeviceID");
        try {
            // Only the first row is compared, and an empty table falls through to the insert
            // below.
            if (cursor.moveToFirst()) {
                if (!deviceId.equals(cursor.getString(0)))
                    throw new IncorrectDeviceIDException();
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("DeviceID_Id", deviceId);
        db.insertRow("DeviceID", values);
    }
}
