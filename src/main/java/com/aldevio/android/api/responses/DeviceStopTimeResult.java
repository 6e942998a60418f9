/*
 * The deviceStopTime answer: how long the device has stood still, as text (e.g. "1h 5min").
 */
package com.aldevio.android.api.responses;

public class DeviceStopTimeResult {
    public String time;
}
