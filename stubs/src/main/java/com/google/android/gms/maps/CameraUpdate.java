// Stand-in for the maps library's CameraUpdate: where a camera move ends.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final boolean keepTiltAndBearing;

    CameraUpdate(CameraPosition position, boolean keepTiltAndBearing) {
        this.position = position;
        this.keepTiltAndBearing = keepTiltAndBearing;
    }

    CameraPosition applyTo(CameraPosition from) {
        return keepTiltAndBearing ? new CameraPosition(position.target, position.zoom, from.tilt, from.bearing) : position;
    }
}
