// Stand-in for the maps library's UiSettings: holds the map's control and gesture flags.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Unlike the library, there are no isCompassEnabled-style getters, so nothing reads these
     * flags.
     */
    private boolean compass = true, scrollGestures = true, rotateGestures = true, mapToolbar = true, zoomGestures = true;

    UiSettings() {}

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
