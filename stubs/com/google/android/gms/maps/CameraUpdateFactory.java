package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the maps library's camera update factory (Web Mercator zoom levels, 256 px tiles).
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(latLng, zoom));
    }

    /**
     * Centres the bounds and picks the largest zoom at which they fit in width x height less the
     * padding on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((current, w, h) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) lngSpan += 360;
            double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double fitW = Math.max(1, width - 2 * padding);
            double fitH = Math.max(1, height - 2 * padding);
            double zoomW = lngSpan <= 0 ? 21 : log2(fitW * 360 / (256 * lngSpan));
            double zoomH = ySpan <= 0 ? 21 : log2(fitH * 2 * Math.PI / (256 * ySpan));
            float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomW, zoomH)));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
