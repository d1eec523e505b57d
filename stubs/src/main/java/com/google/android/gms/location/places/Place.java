// Stand-in for the services library's Place: an address and its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Keeps no id or name, unlike the library's Place.
 */
public class Place {
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{address=" + address + ", latLng=" + latLng + "}";
    }
}
