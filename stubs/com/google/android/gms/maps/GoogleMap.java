package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google's map: no tiles are drawn, but the camera target can be set and moved, and
 * every move is reported to the camera move listener.
 */
public final class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    private final View view;
    private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return position;
    }

    public void moveCamera(CameraUpdate update) {
        position = update.move.apply(position, view.getWidth(), view.getHeight());
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    /** A drag of dx, dy pixels moves the target the other way, at the current zoom's scale. */
    void panBy(float dx, float dy) {
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, position.zoom));
        LatLng t = position.target;
        LatLng target = new LatLng(t.latitude + dy * degreesPerPixel, t.longitude - dx * degreesPerPixel);
        moveCamera(new CameraUpdate((current, w, h) -> new CameraPosition(target, current.zoom)));
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }
}
