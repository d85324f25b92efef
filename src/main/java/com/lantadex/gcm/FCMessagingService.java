/*
 * Handles Firebase Cloud Messaging callbacks for the app. Each incoming message goes first to
 * Braze. A message that Braze does not claim and that has a notification payload with a non-empty
 * body is shown as a system notification that opens StoreActivity, and a deep-link target taken
 * from its body is passed to DropTicket.importTicket. A new push token is forwarded to
 * DropTicket.setDeviceToken unless it is null or empty.
 */
package com.lantadex.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dropticket.store.StoreActivity;
import com.lantadex.dtmodule.DropTicket;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.core.UiUtils;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.StringResources;

public class FCMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage.Notification remoteNotification)
    {
        String title = remoteNotification.getTitle();
        String body = remoteNotification.getBody();

        Intent intent = new Intent(this, StoreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // When the body contains the dpt scheme string, the intent's data is set to the bare
        // scheme itself, not to the full link found in the body.
        if ((body != null) && body.contains(getString(StringResources.scheme_dpt)))
        {
            intent.setData(Uri.parse(getString(StringResources.scheme_dpt)));
        }

        PendingIntent pendingIntent;
        // Android 12 (S) and later require a mutability flag on a PendingIntent, so FLAG_IMMUTABLE
        // is passed there; older versions get no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }

        NotificationCompat.Builder builder;
        // From Android 8 (O) a notification must belong to a channel; creating a channel whose id
        // already exists does not duplicate it, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(
                    "dt_base_channel", getString(StringResources.noti_channel_general), NotificationManager.IMPORTANCE_HIGH);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, "dt_base_channel");
        }
        else
        {
            builder = new NotificationCompat.Builder(this);
        }

        // Falls back to the app name when the payload carries no title.
        if (title != null)
        {
            builder.setContentTitle(title);
        }
        else
        {
            builder.setContentTitle(getResources().getText(StringResources.app_name));
        }

        if (body != null)
        {
            builder.setContentText(body);
        }

        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(ColorRes.app_color));
        builder.setSmallIcon(DrawableRes.ic_notification);
        builder.setContentIntent(pendingIntent);

        android.app.Notification notification = builder.build();
        // Assigning flags replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 0, each new notification replaces the one shown before instead of
        // stacking.
        notificationManager.notify(0, notification);

    }

    private void handleTicketMessage(RemoteMessage.Notification remoteNotification)
    {
        String message = remoteNotification.getBody();
        // A null or empty body means no notification and no import.
        if (message != null && (message.length() > 0))
        {
            showNotification(remoteNotification);
            final String tag = UiUtils.extractDeepLinkTarget(remoteNotification.getBody(), false);
            // A null tag skips the import; the notification has already been shown by this point.
            if (tag != null)
            {
                DropTicket.getInstance().importTicket(tag, DTApplication.KEY_EXTRA_SOURCE_ANYWHERE);
            }
        }
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // Only messages for which this call returns false, and that carry a notification payload,
        // reach handleTicketMessage; data-only messages are ignored.
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage))
        {
            // Already handled by Braze
        }
        else if (remoteMessage.getNotification() != null )
        {
            handleTicketMessage(remoteMessage.getNotification());
        }
    }

    @Override
    public void onNewToken(@NonNull String token)
    {
        super.onNewToken(token);

        // TextUtils.isEmpty covers both null and "", so neither is forwarded.
        if(!TextUtils.isEmpty(token))
        {
            DropTicket.getInstance().setDeviceToken(token);
        }
    }
}
