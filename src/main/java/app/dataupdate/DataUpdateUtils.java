/*
 * Checks and writes data versions kept in SDK preferences, optionally combined with a
 * ticket-database row check.
 */
package app.dataupdate;

import android.content.Context;

import exceptions.SDKNotInitializedException;

import app.support.SdkPreferences;
import app.support.TicketDatabase;

public abstract class DataUpdateUtils {

    public static boolean isUpdateNeeded(Context context, int versionFromServer, String versionKey, String tableName) throws SDKNotInitializedException {
        // Also true when the table is empty, even if the versions match.
        return isStoredVersionOlder(context, versionFromServer, versionKey) || !TicketDatabase.getInstance(context).hasRows(tableName);
    }

    public static boolean isOutdated(Context context, int versionFromServer, String versionKey) {
        return isStoredVersionOlder(context, versionFromServer, versionKey);
    }

    public static void storeVersion(Context context, int version, String key) {

        SdkPreferences.getInstance(context).writeInt(key, version);

    }

    private static boolean isStoredVersionOlder(Context context, int version, String key) {

        // A missing key counts as version -1, so any server version of 0 or more is newer. Stored
        // 5 against server 5 is not older.
        int currentVersion = SdkPreferences.getInstance(context).contains(key) ? SdkPreferences.getInstance(context).readInt(key, -1) : -1;

        return currentVersion < version;

    }

}
