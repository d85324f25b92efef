package listener;

import com.lantadex.dropticket.shared.location.PlaceLocation;

/**
 * Result of a location or reverse geocoding request: success and the place, null on failure.
 */
public interface LocationCallback2 {
    void onLocation(boolean success, PlaceLocation location);
}
