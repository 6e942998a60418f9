/*
 * Callbacks from the device lists (drawer list, bulk list) to the map screen: a device tapped, or
 * one or more devices ticked to show or hide their markers.
 */
package com.aldevio.android.interfaces;

import java.util.ArrayList;

public interface IDeviceListener {

    void onDeviceSelected(int id, boolean closeLastFragment);

    void onDeviceChangeActive(int id, boolean shouldShowMarker);

    void onDeviceChangeActive(ArrayList<Integer> ids, boolean shouldShowMarker);
}
