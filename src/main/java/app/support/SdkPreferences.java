package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import exceptions.SDKNotInitializedException;

import lombok.SneakyThrows;

import app.security.SecurityHelper;

/**
 * Writes go to the primary preferences; reads fall back to the secondary preferences
 * when the primary ones lack the key.
 */
public class SdkPreferences {

    /**
     * Both file names are SHA-1 hex digests, so they are fixed 40-character names on disk.
     * Changing either input string points this class at a different, empty file.
     */
    private static final String primaryPrefsName = SecurityHelper.sha1Hex("TicketingSDK" + SdkPreferences.class.getSimpleName()),
            secondaryPrefsName = SecurityHelper.sha1Hex("TicketingSDK" + "a");

    private static SdkPreferences instance = null;
    private SharedPreferences primaryPrefs, secondaryPrefs;
    /**
     * There is one shared editor for the primary file. Every write calls commit(), which returns
     * only after the change is stored.
     */
    private SharedPreferences.Editor editor;

    private SdkPreferences(Context context) {
        primaryPrefs = context.getSharedPreferences(primaryPrefsName, Context.MODE_PRIVATE);
        secondaryPrefs = context.getSharedPreferences(secondaryPrefsName, Context.MODE_PRIVATE);
        editor = primaryPrefs.edit();
    }

    @SneakyThrows
    public static SdkPreferences getInstance(Context context) {
        // A null context always throws, even once the instance exists. @SneakyThrows lets the
        // checked exception escape undeclared.
        if (context == null) throw new SDKNotInitializedException();

        // The first context passed here is kept, and later contexts are ignored.
        if (instance == null)
            instance = new SdkPreferences(context);

        return instance;
    }

    /**
     * Retrieves a long value from the preferences.
     * <p>Throws NullPointerException if the default value is null</p>
     *
     * @param key        The name of the preference to retrieve.
     * @param defaultVal Value to return if this preference does not exist.
     */
    public long readLong(String key, Long defaultVal) {
        // Only a key missing from the primary file is read from the secondary file. For example,
        // with default 0, a primary 0 and a secondary 5, the result is 0.
        long result = primaryPrefs.getLong(key, defaultVal);
        if (!primaryPrefs.contains(key))
            result = secondaryPrefs.getLong(key, defaultVal);
        return result;
    }

    /**
     * Retrieve a String value from the preferences.
     *
     * @param key        The name of the preference to retrieve.
     * @param defaultVal Value to return if this preference does not exist.
     */
    public String readString(String key, String defaultVal) {
        String result = primaryPrefs.getString(key, defaultVal);
        if (!primaryPrefs.contains(key))
            result = secondaryPrefs.getString(key, defaultVal);
        return result;
    }

    /**
     * Set a long value in the preferences.
     *
     * @param key   The name of the preference to update.
     * @param value The new value for the preference.
     */
    public void writeLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Check if key exists.
     *
     * @param key The name of the preference to check.
     */
    public boolean contains(String key) {
        boolean containsKey = primaryPrefs.contains(key);
        if (!containsKey)
            containsKey = secondaryPrefs.contains(key);
        return containsKey;
    }

    /**
     * Retrieve a boolean value from the preferences.
     *
     * @param key        The name of the preference to retrieve.
     * @param defaultVal Value to return if this preference does not exist.
     */
    public boolean readBoolean(String key, boolean defaultVal) {
        boolean result = primaryPrefs.getBoolean(key, defaultVal);
        // With default false, a primary false and a secondary true, the result is false.
        if (!primaryPrefs.contains(key))
            result = secondaryPrefs.getBoolean(key, defaultVal);
        return result;
    }

    /**
     * Retrieve a long value from the preferences, or 0 if it does not exist.
     *
     * @param key        The name of the preference to retrieve.
     */
    public long readLongOrZero(String key) {
        long result = primaryPrefs.getLong(key, 0);
        if (!primaryPrefs.contains(key))
            result = secondaryPrefs.getLong(key, 0);
        return result;
    }

    public void writeInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Set a value in the preferences editor, to be written back.
     *
     * @param key   The name of the preference to update.
     * @param value The new value for the preference.
     */
    public void writeString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Set a value in the preferences editor, to be written back.
     *
     * @param key   The name of the preference to update.
     * @param value The new value for the preference.
     */
    public void writeBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Retrieve a String value from the preferences.
     *
     * @param key The name of the preference to retrieve.
     */
    public String readStringOrNull(String key) {
        String result = primaryPrefs.getString(key, null);
        if (result == null)
            result = secondaryPrefs.getString(key, null);
        return result;
    }

    /**
     * Deletes the preference with the given key.
     *
     * @param key The key of the to be removed preference.
     */
    public void remove(String key) {
        // Both files are changed, so contains() and the read methods no longer find the key.
        editor.remove(key);
        editor.commit();
        secondaryPrefs.edit().remove(key).commit();
    }

    /**
     * Retrieve an int value from the preferences.
     *
     * @param key        The name of the preference to retrieve.
     * @param defaultVal Value to return if this preference does not exist.
     */
    public int readInt(String key, int defaultVal) {
        int result = primaryPrefs.getInt(key, defaultVal);
        if (!primaryPrefs.contains(key))
            result = secondaryPrefs.getInt(key, defaultVal);
        return result;
    }
}
