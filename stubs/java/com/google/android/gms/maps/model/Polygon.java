package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polygon, which needs Google Play services to draw: keeps its
 * state in memory. Made by GoogleMap.addPolygon; remove() takes it off its map.
 */
public final class Polygon {

    private final Collection<Polygon> livePolygons;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private boolean visible;
    private boolean clickable;
    private float zIndex;

    /**
     * @param livePolygons the owning map's polygons; remove() takes this polygon out of it
     */
    public Polygon(PolygonOptions options, Collection<Polygon> livePolygons) {
        this.livePolygons = livePolygons;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        livePolygons.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
