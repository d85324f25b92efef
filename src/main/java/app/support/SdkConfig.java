package app.support;

import android.content.Context;

import exceptions.SDKNotInitializedException;

import app.resources.BoolResources;
import app.resources.IntegerResources;
import app.resources.StringResources;

import app.security.SecurityHelper;

public abstract class SdkConfig {

    /**
     * Stored keys are digests of these names, so reads and writes must go through these constants
     * rather than the plain names.
     */
    private static final String resellerIdKey = SecurityHelper.sha1Hex("reseller_id"),
            resellerKeyKey = SecurityHelper.sha1Hex("reseller_key"),
            onlineActivationKey = SecurityHelper.sha1Hex("online_activation"),
            instanceValidityTimeKey = SecurityHelper.sha1Hex("instance_validity_time"),
            automaticDailyLogoutKey = SecurityHelper.sha1Hex("automatic_client_daily_logout"),
            automaticDailyLogoutTimeKey = SecurityHelper.sha1Hex("automatic_client_daily_logout_time");

    /**
     * Configures whether the user should be logged out automatically each day.
     *
     * @param enabled {@code true} if the user should be logged out automatically each day,
     *                {@code false} otherwise.
     */
    public static void setAutomaticDailyLogout(SdkPreferences prefs, boolean enabled) {
        prefs.writeBoolean(automaticDailyLogoutKey, enabled);
    }

    /**
     * Saves the specified reseller ID and key pair.
     *
     * @param resellerId        The id of the reseller to set.
     * @param resellerKey       The key of the reseller to set.
     * @param context           The context of the current Application.
     */
    public static void saveResellerCredentials(Context context, String resellerId, String resellerKey) {
        // Each write commits on its own, so the ID and the key are not stored as one atomic
        // change.
        SdkPreferences prefs = SdkPreferences.getInstance(context);
        prefs.writeString(SdkConfig.resellerIdKey, resellerId);
        prefs.writeString(SdkConfig.resellerKeyKey, resellerKey);
    }

    /**
     * Checks whether the online ticket activation  is disabled.
     *
     * @param context The context.
     * @return {@code true}  the online activation is disabled, {@code false} if the online activation is enabled.
     */
    public static boolean isOnlineActivationDisabled(Context context) {
        // The stored flag means "enabled", so it is negated here. The resource default applies
        // when neither preferences file overrides it.
        return !SdkPreferences.getInstance(context).readBoolean(onlineActivationKey, context.getResources().getBoolean(BoolResources.default_online_ticket_activation));
    }

    /**
     * Returns the stored time of the automatic daily logout, or the resource default.
     *
     * @param context The context.
     * @return the automatic daily logout time
     */
    public static int getAutomaticDailyLogoutTime(Context context) {
        // If the primary value equals the resource default, the secondary file's value is returned
        // instead.
        return SdkPreferences.getInstance(context).readInt(automaticDailyLogoutTimeKey, context.getResources().getInteger(IntegerResources.default_automatic_client_daily_logout_time));
    }

    /**
     * Stores the instance validity time.
     *
     * @param time The validity time.
     */
    public static void setInstanceValidityTime(SdkPreferences prefs, int time) {
        prefs.writeInt(instanceValidityTimeKey, time);
    }

    /**
     * Sets whether the online ticket activation is enabled. The default value is defined by the
     * {@link BoolResources#default_online_ticket_activation} resource.
     *
     * @param enabled {@code true} if the ticket activation is enabled, {@code false} if the ticket activation is disabled.
     */
    public static void setOnlineActivation(SdkPreferences prefs, boolean enabled) {
        prefs.writeBoolean(onlineActivationKey, enabled);
    }

    public static String getMtsServiceUrl(Context ctx) throws SDKNotInitializedException {
        // The service name is appended directly, so base_url must end with a separator: "<base>/"
        // gives "<base>/MtsService.svc".
        return getBaseUrl(ctx) + "MtsService.svc";
    }

    public static String getBaseUrl(Context ctx) throws SDKNotInitializedException {
        // A null context raises the declared checked exception here. SdkPreferences.getInstance
        // raises the same exception undeclared.
        if (ctx == null) throw new SDKNotInitializedException();
        return ctx.getResources().getString(StringResources.base_url);
    }

    public static String getResellerId(Context ctx) {
        // Returns null when neither preferences file holds the key.
        return SdkPreferences.getInstance(ctx).readStringOrNull(resellerIdKey);
    }

    public static String getResellerKey(Context ctx) {
        return SdkPreferences.getInstance(ctx).readStringOrNull(resellerKeyKey);
    }

    public static String getResellerKeyChecked(Context ctx) throws SDKNotInitializedException {
        if (ctx == null) throw new SDKNotInitializedException();
        // The explicit check gives callers the declared exception before the preferences are
        // touched.
        return getResellerKey(ctx);
    }

    /**
     * Returns the stored instance validity time, or the resource default.
     *
     * @param context The context.
     * @return the instance validity time
     */
    public static int getInstanceValidityTime(Context context) {
        return SdkPreferences.getInstance(context).readInt(instanceValidityTimeKey, context.getResources().getInteger(IntegerResources.default_instance_validity_time));
    }

    /**
     * Whether the user is logged out automatically each day.
     *
     * @param context The context.
     * @return {@code true} if the user is logged out automatically each day,
     * {@code false} otherwise.
     */
    public static boolean isAutomaticDailyLogout(Context context) {
        return SdkPreferences.getInstance(context).readBoolean(automaticDailyLogoutKey, context.getResources().getBoolean(BoolResources.default_automatic_client_daily_logout));
    }

    public static void setAutomaticDailyLogoutTime(SdkPreferences prefs, int time) {
        prefs.writeInt(automaticDailyLogoutTimeKey, time);
    }
}
