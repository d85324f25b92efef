package com.braze.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for Braze's push handler. Braze marks the pushes it sends with the data key "_ab";
 * only those are Braze's to handle, every other message is left to the app.
 */
public class BrazeFirebaseMessagingService {

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        return remoteMessage != null && "true".equals(remoteMessage.getData().get("_ab"));
    }
}
