/*
 * Geocodes a place name on the IntentService worker thread and returns up to five matching Address
 * objects through the ResultReceiver the caller put in the intent. Matches come back with code 0
 * in a list under RESULT_DATA_KEY. Code 1 with an empty bundle means there is no geocoder, no
 * match or an I/O failure.
 */
package com.lantadex.dropticket.checkin;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Corners of the box that limits geocoding results: lower-left latitude and longitude, then
     * upper-right.
     */
    private final double southLat = 35.288963;
    private final double westLng = 6.627266;
    private final double northLat = 47.092148;
    private final double eastLng = 18.784475;

    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("");
    }

    private void deliverResult(int resultCode, List addressList) {
        Bundle bundle = new Bundle();
        if (addressList != null)
            bundle.putParcelableArrayList("com.lantadex.dropticket.locationaddress.RESULT_DATA_KEY", new ArrayList<>(addressList));
        if (resultReceiver != null)
            resultReceiver.send(resultCode, bundle);
        // Cleared after sending so each request gets one reply.
        resultReceiver = null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null)
            return;

        String locationName = intent.getStringExtra("com.lantadex.dropticket.locationaddress.LOCATION_DATA_EXTRA");
        resultReceiver = intent.getParcelableExtra("com.lantadex.dropticket.locationaddress.RECEIVER");

        if (!Geocoder.isPresent()) {
            deliverResult(1, null);
            return;
        }

        // Address text comes back formatted for the Italian locale.
        Geocoder geocoder = new Geocoder(this, Locale.ITALY);
        try {
            List<Address> addressList = geocoder.getFromLocationName(locationName, 5, southLat, westLng, northLat, eastLng);
            if (addressList == null || addressList.size() <= 0) {
                deliverResult(1, null);
            } else {
                deliverResult(0, addressList);
                for (Address address : addressList) {
                    String addressLine = address.getAddressLine(0);
                }
            }

        } catch (IOException e) {
            deliverResult(1, null);
        }
    }
}
