/*
 * One point of a device's tail (its recent track); the server sends the numbers as text.
 */
package com.aldevio.android.models;

public class TailItem {
    public String lat, lng;
}
