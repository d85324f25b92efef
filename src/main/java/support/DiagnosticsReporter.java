/*
 * Keeps a rolling, per-day diagnostics log in SDK preferences and renders it, with device details,
 * as a text report. The stored value is one JSON object. Each key is a yyyy-MM-dd day string that
 * maps to an array of timestamped lines. storeDiagnostics reads that object, appends the new line
 * under today, drops days older than the configured rotation period and writes the whole object
 * back. Storing happens only while the enabled flag is set, and the flag reads as true until set
 * otherwise. Disabling also deletes the stored log.
 */
package support;

import android.content.Context;
import android.os.Build;

import app.account.UserAccountStore;

import app.resources.IntegerResources;

import app.security.SecurityHelper;

import app.support.SdkPreferences;

import exceptions.NoUserLoggedException;
import exceptions.SDKNotInitializedException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DiagnosticsReporter {

    /**
     * Preference keys come from fixed labels passed through SecurityHelper.sha1Hex, and every read
     * and write of the log goes through these two fields.
     */
    private abstract static class Keys {
        private static final String logJsonKey = SecurityHelper.sha1Hex("DIAGNOSTICS_LOG_JSON");
        private static final String logEnabledKey = SecurityHelper.sha1Hex("DIAGNOSTICS_LOG_ENABLED");
    }

    private static String timestamp() {
        return DateUtils.format2(new Date(), "yyyy/MM/dd HH:mm:ss");
    }

    public static String getDiagnostics(Context context) {
        // The events section is the stored JSON text exactly as saved, with no reformatting, or
        // N/A when nothing has been stored yet.
        StringBuilder result = new StringBuilder(" --- DIAGNOSTICS " + DiagnosticsReporter.timestamp())
        .append("\n SDK Version: ").append(getSdkVersion())
        .append("\n System Version: ").append(getSystemVersion())
        .append("\n Device Type: ").append(getDeviceName())
        .append("\n --- EVENTS ")
        .append("\n").append(SdkPreferences.getInstance(context).readString(Keys.logJsonKey, "N/A"));
        return result.toString();
    }

    private static String formatDay(Date date) {
        return DateUtils.format2(date, "yyyy-MM-dd");
    }

    @SuppressWarnings({"unchecked"})
    public static void storeDiagnostics(String message, Context context) {
        try {
            // If the SDK is not initialised, the enabled state cannot be read and nothing is
            // stored.
            if (!DiagnosticsReporter.isEnabled(context)) {
                return;
            }
        } catch (SDKNotInitializedException e) {
            e.printStackTrace();
            VmtLog.log("SDK Not Initialized while storing diagnostics log. Can't determine diagnostics state.");
            return;
        }
        // The line reads "yyyy/MM/dd HH:mm:ss : message", and "; user id: <id>" is appended when a
        // user is logged in.
        String line = DiagnosticsReporter.timestamp() + " : " + message;
        VmtLog.debug("Creating diagnostics record " + line);
        try {
            try {
                // A missing logged-in user is not treated as an error, and the line is stored
                // without an id.
                line += "; user id: " + UserAccountStore.getLoggedUser(SdkPreferences.getInstance(context)).getId();
            } catch (NoUserLoggedException e) {
                VmtLog.debugChunks("Diagnostics logger", "No user found.");
            }
            SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
            // An absent log defaults to empty JSON object text, so the first call creates the
            // object.
            String json = sdkPreferences.readString(DiagnosticsReporter.Keys.logJsonKey, new JSONObject().toString());
            VmtLog.debug(json);
            try {
                JSONObject jso = new JSONObject(json);
                String today = DiagnosticsReporter.formatDay(new Date());
                Iterator keys = jso.keys();
                boolean containsToday = false;
                List<String> expiredKeys = new ArrayList<String>();
                // One pass both notes whether today's key exists and collects expired day keys.
                // Removal waits until after the loop instead of changing the object while its keys
                // are iterated.
                while (keys.hasNext()) {
                    String k = (String)keys.next();
                    if (k.equals(today)) {
                        containsToday = true;
                    }
                    Date cmpDate = DateUtils.parse2(k, "yyyy-MM-dd");
                    Date curDate = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(curDate);
                    cal.add(Calendar.DAY_OF_MONTH, -context.getResources().getInteger(IntegerResources.diagnostics_log_rotation_period_days));
                    // A day key parses to that day's midnight and expires when that is before now
                    // minus the period. With a 7-day period at 15:00 on the 10th, the cutoff is
                    // 15:00 on the 3rd, so the 3rd is removed and the 4th is kept.
                    if ( cmpDate.compareTo(cal.getTime()) < 0 ) {
                        expiredKeys.add(k);
                    }
                }
                // Today's existing array is reused when present, otherwise a new one is started,
                // and put then stores the grown array under today.
                JSONArray ja = containsToday ? jso.getJSONArray(today) : new JSONArray();
                ja.put(line);
                jso.put(today, ja);
                if ( expiredKeys.size() > 0 ) {
                    for ( int ii=0; ii<expiredKeys.size(); ii++ ) {
                        String k = expiredKeys.get(ii);
                        VmtLog.debug("Removing logs from day " + k);
                        jso.remove(k);
                    }
                }
                // The whole object is serialised and rewritten on every call.
                sdkPreferences.writeString(Keys.logJsonKey, jso.toString());
            } catch (JSONException e) {
                // Storing is passed as false here, so this failure is only logged and does not
                // re-enter storeDiagnostics.
                VmtLog.logAndStore("Can't store diagnostics as the JSON object cannot be parsed", false, context);
                e.printStackTrace();
            }
        } catch (SDKNotInitializedException e) {
            VmtLog.writeChunks("Diagnostics logger", "Diagnostics logger: Can't store diagnostics log as the SDK isn't initialised.");
        }
    }

    public static void setEnabled(boolean enabled, Context context) {
        SdkPreferences sdkPreferences = SdkPreferences.getInstance(context);
        if ( ! enabled ) {
            // remove all diagnostics
            sdkPreferences.remove(Keys.logJsonKey);
        }
        // The flag is written after any removal, so enabling keeps an existing log, while
        // disabling wipes it first.
        sdkPreferences.writeBoolean(Keys.logEnabledKey, enabled);
    }

    private static String getDeviceName() {
        return Build.DEVICE + ' ' + Build.PRODUCT;
    }

    public static boolean isEnabled(Context context) {
        return SdkPreferences.getInstance(context).readBoolean(Keys.logEnabledKey, true);
    }

    /**
     * Reported as the numeric Android API level, not a release name.
     */
    private static int getSystemVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }


    private static String getSdkVersion() {
        // The reported SDK version is a fixed literal.
        return "2.1.9.13";
    }
}
