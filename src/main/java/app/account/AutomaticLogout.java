package app.account;

import android.content.Context;

import support.VmtLog;

import exceptions.SDKNotInitializedException;

import app.security.SecurityHelper;
import app.support.SdkConfig;
import app.support.SdkPreferences;
import app.support.TicketDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * AutomaticLogout
 * Manages the automatic logout of the user on set intervals of the day
 */
public abstract class AutomaticLogout {

    //daily check
    private static final String lastLoggedOutDayKey = SecurityHelper.sha1Hex("last_logged_out_day");

    /**
     * Stores in the user-space preferences that the user logged out on this day
     *
     * @param preferences SdkPreferences for user-space
     */
    private static void storeTodayDate(SdkPreferences preferences) {
        String currentDay = todayDateString();
        preferences.writeString(lastLoggedOutDayKey, currentDay);
    }

    /**
     * Performs a check for automatic daily logout.
     * If the user is logged in and is past the daily logout time and the current day is different
     * than the last logged out day then perform the logout.
     *
     * @param context Application context
     * @return true in case of automatic logout, false otherwise
     * @throws SDKNotInitializedException thrown in case the SDK was not initialized
     */
    public static boolean checkAndLogout(Context context) throws SDKNotInitializedException {
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        if (SdkConfig.isAutomaticDailyLogout(context) && UserAccountStore.isUserLoggedIn(preferences) && isPastLogoutTime(context)) {
            String tag = "Automatic Logout";
            VmtLog.debugChunks(tag, "Automatic logout required");
            //perform logout
            UserAccountStore.clearSession(preferences, TicketDatabase.getInstance(context));
            //save today's date
            storeTodayDate(preferences);
            return true;
        }
        return false;
    }

    /**
     * Checks if the current time is past the automatic logout time
     *
     * @param context Application context
     * @return true if the current time is past the set time and the user did not yet logout today, false otherwise
     */
    private static boolean isPastLogoutTime(Context context) {
        String tag = "Automatic Logout";
        Date currentTime = new Date();


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int currentHours = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);
        int totalCurrentMinutes = currentHours * 60 + currentMinutes;
        VmtLog.debugChunks(tag, "Current total minutes are " + totalCurrentMinutes);
        return totalCurrentMinutes > SdkConfig.getAutomaticDailyLogoutTime(context) && !alreadyLoggedOutToday(context);

    }

    /**
     * Checks if the current day has already performed an automatic logout
     *
     * @param context Application context
     * @return true if an automatic goout already happened today
     */
    private static boolean alreadyLoggedOutToday(Context context) {
        String tag = "Automatic Logout";
        boolean result = false;
        SdkPreferences preferences = SdkPreferences.getInstance(context);
        String day = preferences.readString(lastLoggedOutDayKey, null);
        VmtLog.debugChunks(tag, "Last logged out day " + day);
        if (day == null) {
            VmtLog.debugChunks(tag, "First run of the app with this device id, skipping automatic logout for current day");
            //no day stored yet:
            //don't trigger any automatic logout and store today's date
            result = true;
            storeTodayDate(preferences);
        } else {
            String currentDay = todayDateString();
            if (currentDay.equals(day)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Gets the current date in string representation
     *
     * @return A string in the format yyyy-MM-dd (year-month-day)
     */
    private static String todayDateString() {
        String tag = "Automatic Logout";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String result = sdf.format(currentDate);
        VmtLog.debugChunks(tag, "Current date string " + result);
        return result;
    }


}
