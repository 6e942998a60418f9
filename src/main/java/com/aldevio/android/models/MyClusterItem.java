/*
 * One marker of the cluster manager: a device (id = device id) or an event (id -1, eventId set),
 * with its position and its ready-made icon.
 */
package com.aldevio.android.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyClusterItem implements ClusterItem {
    private final int mId;
    private LatLng mPosition;
    private Bitmap mIcon;
    private int mEventId = -1;

    public MyClusterItem(int id, double lat, double lng, Bitmap icon, float course) {
        mId = id;
        mPosition = new LatLng(lat, lng);
        // course is not kept: the icon is already rotated for it.
        mIcon = icon;
    }

    public int getId() {
        return mId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    /**
     * null: markers show the map's own info window adapter, not a title.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * -1 for device markers.
     */
    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }
}
