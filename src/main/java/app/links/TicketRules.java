package app.links;

import android.content.Context;

import com.lantadex.dropticket.shared.DTApplication;

import java.util.ArrayList;
import java.util.List;

import app.core.RangeEntry;
import app.core.ResultCallback;
import app.core.UiUtils;
import app.res.ArrayRes;

/**
 * Where the shop looks for tickets: the location in use now (a city or the device's place) and
 * the city the user chose, which is kept across launches and serves when location is refused.
 * Cities are the "cities" array, one "name;detail;latitude;longitude" entry each.
 */
public class TicketRules {

    private static final String KEY_SAVED_CITY = "DTSavedCity";

    private static TicketRules instance;

    private RangeEntry location;

    public static synchronized TicketRules getInstance() {
        if (instance == null) {
            instance = new TicketRules();
        }
        return instance;
    }

    /** The saved city, or null when none was chosen. */
    public static RangeEntry getSavedCity() {
        return RangeEntry.parse((String) UiUtils.getAppPreference(KEY_SAVED_CITY));
    }

    public static void saveCity(RangeEntry city) {
        if (city == null || city.getLowerBound() == null || city.getUpperBound() == null) return;
        UiUtils.putStringPreference(KEY_SAVED_CITY, city.getName() + ";" + (city.getDetail() == null ? "" : city.getDetail())
                + ";" + city.getLowerBound() + ";" + city.getUpperBound());
    }

    public RangeEntry getLocation() {
        return location;
    }

    public void setLocation(RangeEntry location) {
        this.location = location;
    }

    /** Forgets the saved city, so the device's location is used again. */
    public void resetLocation() {
        UiUtils.removePreference(KEY_SAVED_CITY);
    }

    /** Drops the location in use; the next user starts from the saved city. */
    public void release() {
        location = null;
    }

    /** Reports the list of cities (a List of RangeEntry) to callback. */
    public void fetch(Context context, ResultCallback callback) {
        Context c = context != null ? context : DTApplication.getAppContext();
        List<RangeEntry> cities = new ArrayList<>();
        for (String entry : c.getResources().getStringArray(ArrayRes.cities)) {
            RangeEntry city = RangeEntry.parse(entry);
            if (city != null) cities.add(city);
        }
        callback.onResult(true, cities);
    }
}
