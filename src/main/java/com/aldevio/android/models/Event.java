/*
 * One event (alert) of a device as the server sends it; any field but id may be missing.
 */
package com.aldevio.android.models;

public class Event {
    public int id;
    public String device_name;
    public String message;
    public String address;
    public Double latitude, longitude, altitude;
    public Integer speed;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    public String time;
}
