// Stand-in for the services library's FusedLocationProviderClient: the LocationManager's last fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    // The GPS fix, else the network fix, else null.
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return new Task<>(location);
    }
}
