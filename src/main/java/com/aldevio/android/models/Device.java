/*
 * One tracked device as the server sends it: position, status, tail, sensors, services and its
 * device_data (icon, tail colour, active flag). Parcelable as its JSON text, so a list of devices
 * can go in a Bundle.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class Device implements Parcelable {
    public int id;
    public String name;
    public float lat, lng;
    public int speed;
    public String course;
    public String time;
    public String online;
    public String icon_color;
    /**
     * Status ("online", "offline", ...) -> colour name; null when the device has one icon_color.
     */
    public HashMap<String, String> icon_colors;
    public DeviceData device_data;
    public ArrayList<TailItem> tail;
    public ArrayList<Sensor> sensors;
    public ArrayList<Service> services;
    public DriverData driver_data;
    public String distance_unit_hour;

    public static class DeviceData {
        public int id;
        /**
         * 1 shown on the map, 0 not.
         */
        public int active;
        public Icon icon;
        /**
         * "arrow" (tinted arrow), "icon" (downloaded, not rotated) or "rotating" (downloaded,
         * rotated by course).
         */
        public String icon_type;
        public String course;
        public String tail_color;
        public String name;
    }

    public static class DriverData {
        public String name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Device.class);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
