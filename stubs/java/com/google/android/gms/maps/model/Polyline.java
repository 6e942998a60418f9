package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK's Polyline, which needs Google Play services to draw: keeps its
 * state in memory. Made by GoogleMap.addPolyline; remove() takes it off its map.
 */
public final class Polyline {

    private final Collection<Polyline> livePolylines;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean visible;
    private boolean clickable;
    private float zIndex;

    /**
     * @param livePolylines the owning map's polylines; remove() takes this polyline out of it
     */
    public Polyline(PolylineOptions options, Collection<Polyline> livePolylines) {
        this.livePolylines = livePolylines;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.visible = options.isVisible();
        this.clickable = options.isClickable();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        livePolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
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
