/*
 * Reports whether the device has network access and fans connectivity broadcasts out to registered
 * listeners. All state is static: one lazily created BroadcastReceiver and one listener list
 * shared by every caller. Registering creates the receiver if needed, registers it with the given
 * context and adds the listener; unregistering removes the listener and unregisters the receiver
 * once the list is empty. On each broadcast, every listener receives the result of
 * hasInternetConnection for the context captured when the receiver was created.
 */
package com.lantadex.dtmodule.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ConnectionHelper
{
    public interface ConnectionChangeListener
    {
        void onConnectionChange(boolean connected);
    }

    private static BroadcastReceiver networkReceiver;
    private final static ArrayList<ConnectionChangeListener> listeners = new ArrayList<>();

    static public Boolean hasInternetConnection(Context context)
    {
        // Answers true when the context is null or any exception is thrown, so unknown state
        // counts as connected; otherwise true only if an active network exists and is connected or
        // connecting.
        try {
            if (context == null) {
                return true;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e)
        {
            return true;
        }
    }

    @SuppressWarnings("SameParameterValue")
    static public void registerConnectionChangeListener(final Context appContext, final ConnectionChangeListener listener)
    {
        if (networkReceiver == null)
        {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (listeners.size() > 0)
                    {
                        // Iterates over a copy so that a listener which registers or unregisters
                        // during its callback does not cause a ConcurrentModificationException.
                        for (ConnectionChangeListener listener : new ArrayList<>(listeners)) {
                            // Uses the appContext captured when this receiver was created rather
                            // than the broadcast's context, since the receiver is built only once
                            // until the field is cleared.
                            listener.onConnectionChange(hasInternetConnection(appContext));
                        }
                    }

                }
            };
        }

        if (appContext != null)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            appContext.registerReceiver(networkReceiver, intentFilter);

            // The contains check keeps a listener from being added twice, so it is notified once
            // per broadcast.
            if (listener != null && !listeners.contains(listener))
                listeners.add(listener);
        }
        else
        {
            networkReceiver = null;
        }
    }

    static public void unregisterConnectionChangeListener(final Context appContext, final ConnectionChangeListener listener)
    {
        if (appContext != null)
        {
            // The single receiver shared by all listeners is removed only once the last
            // listener is unregistered.
            if (listeners.contains(listener)) listeners.remove(listener);

            if (networkReceiver != null && listeners.isEmpty()) {
                try {
                    appContext.unregisterReceiver(networkReceiver);
                } catch (IllegalArgumentException ida)
                {
                    // Receiver was not registered
                }
            }
            // Clearing the field lets the next registration build a fresh receiver bound to its
            // own context.
            if (listeners.isEmpty()) networkReceiver = null;
        }
    }
}
