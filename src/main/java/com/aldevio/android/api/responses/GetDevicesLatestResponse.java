/*
 * The getDevicesLatest answer: the server time to ask from next, and the devices changed since
 * the time asked for.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

public class GetDevicesLatestResponse {
    public long time;
    public ArrayList<Device> items;
}
