package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Last heartbeat times, kept in preferences: a heartbeat is due at most once per UTC day for each
 * SDK and once per UTC day globally. Asking records the heartbeat when it is due.
 */
class HeartbeatStorage {

    private static final String PREFERENCES = "HeartbeatStorage";
    private static final String GLOBAL = "fire-global";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static HeartbeatStorage instance;

    private final SharedPreferences preferences;

    private HeartbeatStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static synchronized HeartbeatStorage getInstance(Context context) {
        if (instance == null) {
            instance = new HeartbeatStorage(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
        }
        return instance;
    }

    synchronized boolean shouldSendSdkHeartBeat(String sdkId, long millis) {
        return due(sdkId, millis);
    }

    synchronized boolean shouldSendGlobalHeartBeat(long millis) {
        return due(GLOBAL, millis);
    }

    private boolean due(String key, long millis) {
        if (preferences.contains(key) && preferences.getLong(key, 0) / DAY_MILLIS == millis / DAY_MILLIS) {
            return false;
        }
        preferences.edit().putLong(key, millis).apply();
        return true;
    }
}
