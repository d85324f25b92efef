package com.braze;

import com.appboy.enums.Month;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Braze user profile: holds the attributes set on the device.
 */
public class BrazeUser {

    private final String userId;
    private final Map<String, String> aliases = new HashMap<>();
    private final Map<String, List<String>> customArrays = new HashMap<>();
    private String email;
    private Calendar dateOfBirth;
    private double[] lastKnownLocation;

    BrazeUser(String userId) {
        this.userId = userId;
    }

    String getUserId() {
        return userId;
    }

    /** Adds alias under its label, e.g. addAlias("device", deviceId). */
    public boolean addAlias(String alias, String label) {
        if (alias == null || label == null) return false;
        aliases.put(label, alias);
        return true;
    }

    public boolean setEmail(String email) {
        // This stub keeps any string, while Braze's SDK rejects an address it finds invalid and
        // returns false.
        this.email = email;
        return true;
    }

    public boolean setDateOfBirth(int year, Month month, int day) {
        if (month == null) return false;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month.getValue(), day);
        dateOfBirth = c;
        return true;
    }

    public boolean addToCustomAttributeArray(String key, String value) {
        if (key == null || value == null) return false;
        List<String> list = customArrays.get(key);
        if (list == null) {
            list = new ArrayList<>();
            customArrays.put(key, list);
        }
        list.add(value);
        return true;
    }

    public void setLastKnownLocation(double latitude, double longitude, Double altitude, Double accuracy) {
        // Altitude and accuracy are ignored in this stub, while Braze's SDK records them with the
        // location.
        lastKnownLocation = new double[]{latitude, longitude};
    }

}
