// Stand-in for the maps library's GoogleMap: draws nothing, keeps the camera, markers, lines and settings.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;

    // A newer move replaces a pending one, so the camera settles once, on the last target.
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (moveStartedListener != null)
                moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (idleListener != null)
                idleListener.onCameraIdle();
        }
    };

    GoogleMap() {}

    public void animateCamera(CameraUpdate update) {
        // The camera jumps to its end position at once, so getCameraPosition gives the target
        // before any listener runs; the library moves the camera over time.
        camera = update.applyTo(camera);
        handler.removeCallbacks(settle);
        handler.post(settle);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check here, where the library throws SecurityException without
        // location permission.
        myLocationEnabled = enabled;
    }

    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }
}
