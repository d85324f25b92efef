/*
 * Reacts to a broadcast by asking the DropTicket singleton to run syncActive when ConnectionHelper
 * reports a connection, which includes a null context; otherwise it does nothing.
 */
package com.lantadex.dtmodule.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantadex.dtmodule.DropTicket;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ConnectionHelper.hasInternetConnection(context))
        {
            DropTicket.getInstance().syncActive();
        }
    }
}
