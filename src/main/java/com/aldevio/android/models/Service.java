/*
 * One service entry of a device (e.g. next inspection): a name and a value, both as text.
 */
package com.aldevio.android.models;

public class Service {
    public String name, value;
}
