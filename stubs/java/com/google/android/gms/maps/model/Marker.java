package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Google Maps SDK's Marker, which needs Google Play services to draw: keeps its
 * state in memory. Made by GoogleMap.addMarker; ids are "m0", "m1", ... unique in the process;
 * equal markers have the same id. remove() takes it off its map.
 */
public final class Marker {

    private static final AtomicInteger sNextId = new AtomicInteger();

    private final String id;
    private final Collection<Marker> liveMarkers;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible;

    /**
     * @param liveMarkers the owning map's markers; remove() takes this marker out of it
     */
    public Marker(MarkerOptions options, Collection<Marker> liveMarkers) {
        this.id = "m" + sNextId.getAndIncrement();
        this.liveMarkers = liveMarkers;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        liveMarkers.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    /**
     * Not in the real API: the icon it was made with, for tests.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && id.equals(((Marker) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
