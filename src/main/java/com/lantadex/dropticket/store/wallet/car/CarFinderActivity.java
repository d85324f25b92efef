package com.lantadex.dropticket.store.wallet.car;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.List;
import java.util.Locale;

/**
 * Shows where the car was left, from the "latitude" and "longitude" extras (strings): the map
 * centred on it, its address, and a button that opens directions to it.
 */
public class CarFinderActivity extends DTActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_car_finder);
        setSupportActionBar(findViewById(ViewIds.car_finder_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
            longitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            // Without a position there is nothing to show.
            finish();
            return;
        }
        final String point = String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        final LatLng car = new LatLng(latitude, longitude);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.car_finder_map))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(car, 17)));

        TextView addressView = findViewById(ViewIds.car_finder_address);
        addressView.setText(point);
        // The lookup may wait on the network, so it runs off the main thread.
        new Thread(() -> {
            try {
                List<Address> addresses = new Geocoder(this).getFromLocation(car.latitude, car.longitude, 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                    String line = addresses.get(0).getAddressLine(0);
                    runOnUiThread(() -> addressView.setText(line));
                }
            } catch (Exception e) {
                // No geocoder: the point itself stays as the address.
            }
        }).start();

        findViewById(ViewIds.car_finder_navigate).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point))));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
