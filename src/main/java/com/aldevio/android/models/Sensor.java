/*
 * One sensor reading of a device. type picks the glyph shown; scale_value (0-5) is the level of
 * battery and gsm sensors.
 */
package com.aldevio.android.models;

public class Sensor {
    public int id;
    public String type;
    public String name;
    public String value;
    public Integer scale_value;

    public Sensor(int id, String type, String name, String value, Integer scale_value) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.scale_value = scale_value;
    }
}
