/*
 * One device group of the getDevices answer: its title and its devices.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

public class GetDevicesItem {
    public String title;
    public ArrayList<Device> items;
}
