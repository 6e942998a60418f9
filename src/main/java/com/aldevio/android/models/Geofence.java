/*
 * One geofence as the server sends it. coordinates is a JSON text of {"lat","lng"} points;
 * MapActivity parses it into coordinatesList.
 */
package com.aldevio.android.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Geofence {
    public int id;
    public String name;
    /**
     * 1 active, 0 not.
     */
    public int active;
    public String polygon_color;
    public String coordinates;
    /**
     * Filled on the device, never sent or read as JSON.
     */
    public transient List<LatLng> coordinatesList;
}
