package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Google Maps SDK's Projection: a snapshot of what the camera showed when it was
 * taken. Plain linear scale: at zoom z the viewport is 360 / 2^z degrees of longitude wide, and
 * a pixel covers as many degrees of latitude as of longitude.
 */
public final class Projection {

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx) {
        double degreesPerPx = 360.0d / (widthPx * Math.pow(2.0d, camera.zoom));
        double halfWidth = degreesPerPx * widthPx / 2.0d;
        double halfHeight = degreesPerPx * heightPx / 2.0d;
        double south = Math.max(-90.0d, camera.target.latitude - halfHeight);
        double north = Math.min(90.0d, camera.target.latitude + halfHeight);
        double west;
        double east;
        if (halfWidth >= 180.0d) {
            west = -180.0d;
            east = Math.nextDown(180.0d);
        } else {
            west = camera.target.longitude - halfWidth;
            east = camera.target.longitude + halfWidth;
        }
        visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
