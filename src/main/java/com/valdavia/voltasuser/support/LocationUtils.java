package com.valdavia.voltasuser.support;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device can give a location at all.
 */
public class LocationUtils {

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
