// Stand-in for the services library's FusedLocationProviderApi: forwards LocationManager updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

    FusedLocationProviderApi() {}

    // High accuracy listens to GPS and network, other priorities to network only.
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        LocationManager manager = manager(client);
        // Only the interval and priority are read here and fastestInterval is ignored; both calls
        // return nothing, where the library returns a PendingResult of Status.
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.interval, 0, forward, Looper.getMainLooper());
        forwards.put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = forwards.remove(listener);
        if (forward != null)
            manager(client).removeUpdates(forward);
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
