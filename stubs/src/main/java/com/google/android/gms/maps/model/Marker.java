// Stand-in for the maps library's Marker: a marker added to a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final BitmapDescriptor icon;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
