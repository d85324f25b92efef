package com.lantadex.dropticket.checkin;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoder for these tests (the platform's geocoding service can't be had): finds the
 * places of a small list whose name holds the text asked for, inside the box asked for.
 */
@Implements(Geocoder.class)
public class PlacesGeocoder {

    private static final Object[][] PLACES = {
            {"Via Roma 1, Milano", 45.465, 9.19},
            {"Piazza Duca d'Aosta, Milano", 45.484, 9.2},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            double lat = (Double) place[1], lon = (Double) place[2];
            if (found.size() < max && ((String) place[0]).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))
                    && lat >= south && lat <= north && lon >= west && lon <= east) {
                Address address = new Address(Locale.ITALY);
                address.setAddressLine(0, (String) place[0]);
                address.setLatitude(lat);
                address.setLongitude(lon);
                found.add(address);
            }
        }
        return found;
    }
}
