// Stand-in for the Google Maps Android API v2 (not served by any registry): keeps state, draws no map.
// It keeps markers, the camera and the listeners. Camera changes are delivered on the main looper
// (posted, so they run after the current work, e.g. the first layout). clickMarker and getMarkers
// are extra hooks that let tests drive the map, as a user tapping a marker would.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Any thread may call these methods in this stub, while the library's GoogleMap must be used from
 * the main thread and throws otherwise.
 */
public final class GoogleMap {
    private static final String TAG = "GoogleMapStandIn";
    private static final float DEFAULT_ZOOM = 2f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final SupportMapFragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM, 0, 0);
    private volatile OnCameraChangeListener cameraChangeListener;
    private volatile OnMarkerClickListener markerClickListener;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    /**
     * Only logs here; the library turns on the my-location layer and shows the device's position
     * on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Log.d(TAG, "setMyLocationEnabled " + enabled);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Moves the camera at once, then reports the change on the main looper. */
    public void animateCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        CameraPosition current = camera;
        LatLng target = update.target != null ? update.target : current.target;
        final CameraPosition moved = new CameraPosition(target, update.zoom, current.tilt, current.bearing);
        camera = moved;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                }
            }
        });
    }

    /** Projection for the current camera and the map view's size (the display's before layout). */
    public Projection getProjection() {
        int width = 0;
        int height = 0;
        View view = fragment.getView();
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = displayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(camera, width, height);
    }

    private DisplayMetrics displayMetrics() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            return activity.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Test hook: the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        synchronized (markers) {
            return Collections.unmodifiableList(new ArrayList<Marker>(markers));
        }
    }

    /**
     * Test hook: taps a marker. The stored OnMarkerClickListener gets it if the marker is on the
     * map; returns the listener's answer, or false when there is no listener or no such marker.
     */
    public boolean clickMarker(Marker marker) {
        synchronized (markers) {
            if (marker == null || !markers.contains(marker)) {
                return false;
            }
        }
        OnMarkerClickListener listener = markerClickListener;
        return listener != null && listener.onMarkerClick(marker);
    }
}
