package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK's CameraUpdate: a camera move made by CameraUpdateFactory,
 * worked out against the camera and viewport of the map it is applied to.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /**
     * @param target new target, or null to keep the camera's
     * @param zoom   new zoom, or null to keep the camera's
     * @param bounds area to fit (target and zoom then come from it), or null
     */
    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition current, int widthPx, int heightPx) {
        if (bounds != null) {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0d;
            }
            double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
            int usableWidth = Math.max(1, widthPx - 2 * padding);
            int usableHeight = Math.max(1, heightPx - 2 * padding);
            double degreesPerPx = Math.max(lngSpan / usableWidth, latSpan / usableHeight);
            float fitZoom = degreesPerPx == 0
                    ? GoogleMap.MAX_ZOOM
                    : (float) (Math.log(360.0d / (widthPx * degreesPerPx)) / Math.log(2.0d));
            return new CameraPosition(bounds.getCenter(), GoogleMap.clampZoom(fitZoom));
        }
        return new CameraPosition(target != null ? target : current.target,
                zoom != null ? GoogleMap.clampZoom(zoom) : current.zoom);
    }
}
