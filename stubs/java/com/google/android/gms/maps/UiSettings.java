package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps SDK's UiSettings: takes the map controls the app switches, and
 * keeps none of them, as nothing here draws or reads them.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
