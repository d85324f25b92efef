package support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.support.SdkConfig;

/**
 * The activation settings the server's configuration gives.
 */
public abstract class ConfigChecker {

    public static boolean isOnlineActivationEnabled(Context context) {
        return !SdkConfig.isOnlineActivationDisabled(context);
    }

    /**
     * An activation made with a connection is uploaded at once; one made without is offline, which
     * online activation does not allow.
     */
    public static boolean isOfflineActivationEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
