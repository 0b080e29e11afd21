// Stand-in for the Google Maps Android API v2 (not served by any registry): keeps state, draws no map.
// A Marker is created by GoogleMap.addMarker; it compares by identity, so it can key a Hashtable.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    /** Used by GoogleMap.addMarker (another package); app code does not call it. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }
}
