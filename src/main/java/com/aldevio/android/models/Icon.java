/*
 * A device's map icon: its path on the server (relative to server_base) and its size in dp.
 */
package com.aldevio.android.models;

public class Icon {
    public String path;
    public int width, height;
}
