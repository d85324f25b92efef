/*
 * Static helpers that forward app events and user profile data to the Braze SDK, each one getting
 * the Braze singleton from the application context. The methods that touch the profile fetch the
 * current Braze user and do nothing when there is none. syncUser switches Braze to the given user
 * first, then sets that user's email, aliases and custom arrays. logVendorEvent records the vendor
 * in two places: as an event property and in the "vendors" custom array.
 */
package app.braze;

import android.content.Context;

import com.appboy.enums.Month;
import com.lantadex.dropticket.shared.DTApplication;
import com.lantadex.dtmodule.DTDevice;
import com.lantadex.dtmodule.DTUserDataView;
import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.models.outgoing.BrazeProperties;

import java.util.Calendar;

/**
 * Declared abstract and holds only static methods, so it is used without ever creating an
 * instance.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BrazeHelper {

    public static void logEvent(String event) {
        Context context = DTApplication.getAppContext();
        Braze.getInstance(context).logCustomEvent(event);
    }

    public static void logVendorEvent(String event, String vendor, String vendorOverride, String requestChannel) {
        BrazeProperties properties = new BrazeProperties();
        // A non-null override wins even when it is empty, so an empty override means no vendor is
        // recorded, even if vendor is set.
        String resolvedVendor = vendorOverride != null ? vendorOverride : vendor;
        if (resolvedVendor != null && resolvedVendor.length() > 0) {
            properties.addProperty("vendor", resolvedVendor);
            addToCustomArray("vendors", resolvedVendor);
        }
        // The request channel is attached only to DT_IMPORT_TICKET_EVENT. event must not be null
        // when requestChannel is non-empty, because equals is called on it.
        if (requestChannel != null && !requestChannel.isEmpty() && event.equals("DT_IMPORT_TICKET_EVENT")) {
            properties.addProperty("requestChannel", requestChannel);
        }

        Context context = DTApplication.getAppContext();
        // Logs a plain event when no property was added, rather than an event with an empty
        // property set.
        if (properties.getSize() > 0) {
            Braze.getInstance(context).logCustomEvent(event, properties);
        } else {
            Braze.getInstance(context).logCustomEvent(event);
        }
    }

    public static void setLastKnownLocation(Double latitude, Double longitude) {
        Context context = DTApplication.getAppContext();
        BrazeUser user = Braze.getInstance(context).getCurrentUser();
        if (user != null && latitude != null && longitude != null) {
            // Altitude and accuracy are passed as null, so only latitude and longitude are set.
            user.setLastKnownLocation(latitude, longitude, null, null);
        }
    }

    public static void addAlias(String id, String type) {
        Context context = DTApplication.getAppContext();
        BrazeUser user = Braze.getInstance(context).getCurrentUser();
        if (user != null) {
            // The arguments are passed in swapped order. syncUser calls addAlias("device",
            // deviceId), which ends up as user.addAlias(deviceId, "device").
            user.addAlias(type, id);
        }
    }

    public static void setDateOfBirth(long birthday) {
        // birthday is in seconds since the epoch. Zero or negative values are skipped, so dates
        // before 1970 are never set.
        if (birthday > 0) {
            Context context = DTApplication.getAppContext();
            BrazeUser user = Braze.getInstance(context).getCurrentUser();
            if (user != null) {
                Calendar cal = Calendar.getInstance();
                // The value is converted to milliseconds and read in the default time zone. For
                // example, 946684800 becomes 946684800000 ms, which is 1 Jan 2000 UTC but may fall
                // on 31 Dec in zones west of UTC.
                cal.setTimeInMillis(birthday * 1000);
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based (0 = January), and that index is what
                // Month.getMonth receives.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                user.setDateOfBirth(year, Month.getMonth(month), day);
            }
        }

    }

    public static void setEmail(String email) {
        if (email != null && !email.isEmpty()) {
            Context context = DTApplication.getAppContext();
            BrazeUser user = Braze.getInstance(context).getCurrentUser();
            if (user != null) {
                user.setEmail(email);
            }
        }
    }

    /**
     * The campaign goes into the "campaigns" array and also onto a DT_CAMPAIGN_ENTRY event. Both
     * are skipped when there is no current user.
     */
    public static void logCampaignEntry(String campaignId) {
        Context context = DTApplication.getAppContext();
        BrazeUser user = Braze.getInstance(context).getCurrentUser();
        if (user != null) {
            user.addToCustomAttributeArray("campaigns", campaignId);
            BrazeProperties properties = new BrazeProperties();
            properties.addProperty("campaign", campaignId);
            Braze.getInstance(context).logCustomEvent("DT_CAMPAIGN_ENTRY", properties);
        }
    }

    public static void addToCustomArray(String identifier, String value) {
        Context context = DTApplication.getAppContext();
        BrazeUser user = Braze.getInstance(context).getCurrentUser();
        if (user != null) {
            user.addToCustomAttributeArray(identifier, value);
        }
    }

    public static void syncUser(DTUserDataView userDataView) {
        if (userDataView != null && userDataView.getIdentifier() != null) {
            Context context = DTApplication.getAppContext();
            // changeUser must run first so that the email, aliases and arrays below are applied to
            // this identifier's profile.
            Braze.getInstance(context).changeUser(userDataView.getIdentifier());
            BrazeHelper.setEmail(userDataView.getEmail());
            BrazeHelper.addAlias("device", DTDevice.getIdentifier());
            // druid and code are each stored twice: as an alias and in a custom array of the same
            // name. Empty values are skipped.
            if (userDataView.getDruid() != null && !userDataView.getDruid().isEmpty()) {
                BrazeHelper.addAlias("druid", userDataView.getDruid());
                BrazeHelper.addToCustomArray("druid", userDataView.getDruid());
            }
            if (userDataView.getCode() != null && !userDataView.getCode().isEmpty()) {
                BrazeHelper.addAlias("code", userDataView.getCode());
                BrazeHelper.addToCustomArray("code", userDataView.getCode());
            }
        }
    }
}
