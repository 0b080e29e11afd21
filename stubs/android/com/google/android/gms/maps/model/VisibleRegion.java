// Stand-in for the Google Maps Android API v2 (not served by any registry): keeps state, draws no map.
// Only the two corners the app reads: farLeft is the top-left screen corner, nearRight the
// bottom-right one.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng nearRight;

    /** Used by Projection (another package); app code does not call it. */
    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
