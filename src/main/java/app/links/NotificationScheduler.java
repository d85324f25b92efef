/*
 * Turns ticket notifications into either a dialog or a system notification. scheduleNotification
 * shows a dialog for an in-app notification while the fragment is resumed. Otherwise it packs the
 * title, text, ongoing flag and expiration into a broadcast intent, then posts it now or sets an
 * alarm for the creation time. The alarm fires Receiver, which calls post, so every value post
 * needs travels in the intent extras. cancelNotification rebuilds the same intent to cancel the
 * alarm and removes any posted notification by ticket tag and notification id.
 */
package app.links;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTNotificationDataView;
import com.lantadex.dtmodule.DTTicketDataView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.StringResources;

/**
 * Local notifications the ticketing SDK asks for about a ticket. An in-app notification is shown
 * as a dialog over the screen that received it while that screen is up; the others are posted at
 * their creation time (seconds since the epoch; now when past) and removed at their expiration
 * time. Each is keyed by ticket and notification identifier, so a cancel finds it.
 */
public class NotificationScheduler {

    static final String CHANNEL = "dt_base_channel";
    static final String EXTRA_ID = "notification_id";
    static final String EXTRA_TAG = "notification_tag";
    static final String EXTRA_TEXT = "notification_text";
    static final String EXTRA_TITLE = "notification_title";
    static final String EXTRA_ONGOING = "notification_ongoing";
    static final String EXTRA_EXPIRATION = "notification_expiration";

    private static NotificationScheduler instance;

    public static synchronized NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }
        return instance;
    }

    public void scheduleNotification(Fragment fragment, DTNotificationDataView notification, DTTicketDataView ticket) {
        // The in-app bit alone is not enough: without a resumed fragment that has an activity, the
        // notification falls through to the system path below.
        if ((notification.getType() & DTNotificationDataView.DT_NOTIFICATION_IN_APP) != 0
                && fragment != null && fragment.isResumed() && fragment.getActivity() != null) {
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(StringResources.dt_notification_in_app_title)
                    .setMessage(notification.getInfo())
                    .setPositiveButton(StringResources.dt_notification_in_app_silent_button, null)
                    .show();
            return;
        }
        Context context = DTApplication.getAppContext();
        Intent intent = alarmIntent(context, notification, ticket)
                .putExtra(EXTRA_TITLE, ticket.getName())
                .putExtra(EXTRA_TEXT, notification.getInfo())
                .putExtra(EXTRA_ONGOING, (notification.getType() & DTNotificationDataView.DT_NOTIFICATION_PERMANENT) != 0)
                .putExtra(EXTRA_EXPIRATION, notification.getExpirationTime() * 1000);
        long at = notification.getCreationTime() * 1000;
        // A creation time at or before now posts at once. For example, a creation time of 90
        // seconds becomes 90,000 ms, long past, so no alarm is set.
        if (at <= System.currentTimeMillis()) {
            post(context, intent);
        } else {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes a wall-clock time in milliseconds and can wake the device to
            // deliver the broadcast.
            alarms.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, intent));
        }
    }

    public void cancelNotification(DTNotificationDataView notification, DTTicketDataView ticket) {
        Context context = DTApplication.getAppContext();
        // The rebuilt intent lacks the title and text extras, but PendingIntent matching ignores
        // extras, so the data URI alone finds the alarm set earlier.
        Intent intent = alarmIntent(context, notification, ticket);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pendingIntent(context, intent));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes a notification already posted, using the same tag and id that post gave it.
        manager.cancel(ticket.getIdentifier(), notification.getIdentifier());
    }

    private static Intent alarmIntent(Context context, DTNotificationDataView notification, DTTicketDataView ticket) {
        // The data makes intents of different notifications distinct for PendingIntent matching.
        return new Intent(context, Receiver.class)
                .setData(android.net.Uri.parse("notification://" + ticket.getIdentifier() + "/" + notification.getIdentifier()))
                .putExtra(EXTRA_TAG, ticket.getIdentifier())
                .putExtra(EXTRA_ID, (int) notification.getIdentifier());
    }

    private static PendingIntent pendingIntent(Context context, Intent intent) {
        // FLAG_UPDATE_CURRENT makes a later schedule of the same ticket and notification replace
        // the pending alarm's extras instead of adding a second alarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void post(Context context, Intent intent) {
        long expiration = intent.getLongExtra(EXTRA_EXPIRATION, 0);
        // An alarm delivered after the expiration time posts nothing; with an expiration of 0 this
        // check never returns.
        if (expiration > 0 && expiration <= System.currentTimeMillis()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs an existing channel, so the channel is created
            // before each post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(StringResources.noti_channel_general), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(DrawableRes.ic_notification)
                .setColor(context.getResources().getColor(ColorRes.app_color))
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setOngoing(intent.getBooleanExtra(EXTRA_ONGOING, false))
                .setAutoCancel(true);
        // Without a launch intent for the package, the notification is posted with no tap action.
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        if (expiration > 0) {
            // The system removes the notification once the remaining time passes; an expiration
            // 5,000 ms from now gives a timeout of 5,000 ms.
            builder.setTimeoutAfter(expiration - System.currentTimeMillis());
        }
        manager.notify(intent.getStringExtra(EXTRA_TAG), intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }

    /** Posts a notification when its alarm goes off. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alarm intent already holds every extra that post reads.
            post(context, intent);
        }
    }
}
