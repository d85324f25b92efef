/*
 * Holds a place's city, region, street address and coordinates plus an accuracy flag, and derives
 * a display name that alone decides equality, hashing and string form. LocationHelper builds
 * coordinate-only instances from location fixes and named instances from reverse-geocoded
 * addresses.
 */
package com.lantadex.dropticket.shared.location;

import android.location.Location;

import java.io.Serializable;

/**
 * A simple container to represent a Place.
 */

public class PlaceLocation implements Serializable
{
    private String displayName;
    private String city;
    private String region;
    private String address;
    private Double latitude;
    private Double longitude;
    private boolean accurate;

    PlaceLocation(String city, String region, String address, Double latitude, Double longitude)
    {
        this.city = city == null ? "" : city;
        this.region = region;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        // Region must be non-null because isEmpty is called on it; city "Paris" with region ""
        // gives "Paris", with region "IDF" gives "Paris, IDF".
        this.displayName = this.city + (!region.isEmpty() ? ", " + region : "");
    }

    public String getAddress()
    {
        return this.address;
    }

    public Double getLatitude()
    {
        return this.latitude;
    }

    public Double getLongitude()
    {
        return this.longitude;
    }

    public String getCity()
    {
        return city;
    }

    public String getRegion()
    {
        return region;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaceLocation that = (PlaceLocation) o;

        // Only displayName is compared, so coordinates, address and accuracy are ignored; two
        // coordinate-only instances, whose displayName is null, count as equal.
        return displayName == null ? that.displayName == null : displayName.equals(that.displayName);
    }

    public boolean isAccurate()
    {
        return this.accurate;
    }

    public void setAccurate(boolean accurate)
    {
        this.accurate = accurate;
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with equals: uses displayName alone, giving 0 when it is null.
        return displayName == null ? 0 : displayName.hashCode();
    }

    @Override
    public String toString()
    {
        // Returns null for instances built from a Location.
        return displayName;
    }

    /**
     * Instantiate a Place with mostly empty values except its location
     * coordinates.
     * 
     * @param location Location object from which to pull coordinates
     */
    PlaceLocation(Location location)
    {
        // A null location leaves both coordinates null; this constructor sets no name, city,
        // region or address.
        if (location != null)
        {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }
}
