/*
 * A geofence drawn on the map: its polygon, the paint and marker of its name label, and the
 * geofence itself.
 */
package com.aldevio.android.models;

import android.graphics.Paint;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

public class PolygonWithName {
    private final Polygon mPolygon;
    private final Paint mPaint;
    private final MarkerOptions mMarkerOptions;
    private final Marker mMarker;
    private final Geofence mGeofence;

    public PolygonWithName(Polygon polygon, Paint paint, MarkerOptions markerOptions, Marker marker, Geofence geofence) {
        mPolygon = polygon;
        mPaint = paint;
        mMarkerOptions = markerOptions;
        mMarker = marker;
        mGeofence = geofence;
    }

    public Marker getMarker() {
        return mMarker;
    }

    public Polygon getPolygon() {
        return mPolygon;
    }
}
