// Stand-in for the Google Maps Android API v2 (not served by any registry): keeps state, draws no map.
// Web-Mercator projection: 256 px tiles, scale 2^zoom, the camera target at the screen centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double TILE_SIZE = 256.0;
    /** Keeps the Mercator formula finite at the poles. */
    private static final double MAX_SIN = 0.9999999999;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    /**
     * The camera's tilt and bearing are ignored here, unlike the library, whose projection follows
     * a tilted or rotated camera.
     */
    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = TILE_SIZE * Math.pow(2.0, camera.zoom);
        LatLng target = camera.target != null ? camera.target : new LatLng(0, 0);
        this.centreX = worldX(target.longitude);
        this.centreY = worldY(target.latitude);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) - centreX + width / 2.0;
        double y = worldY(location.latitude) - centreY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(fromScreen(0, 0), fromScreen(width, height));
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-MAX_SIN, Math.min(MAX_SIN, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private LatLng fromScreen(double screenX, double screenY) {
        double wx = screenX - width / 2.0 + centreX;
        double wy = screenY - height / 2.0 + centreY;
        double longitude = wx / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new LatLng(latitude, longitude);
    }
}
