package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the maps library's camera move: computes the new position from the current one
 * and the map's size in pixels.
 */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
