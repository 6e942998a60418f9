/*
 * Carries one history response as public fields with no logic: a status code, summary figures kept
 * as strings, the device, fuel consumption, and lists of sensors, items, item classes and images.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistoryItemClass;
import com.aldevio.android.models.HistoryItemImage;
import com.aldevio.android.models.HistorySensor;

import java.util.ArrayList;

public class GetHistoryResult {
    public int status;
    /**
     * All four summary values are strings, so a caller that needs numbers must parse them itself.
     */
    public String distance_sum,
            top_speed, //max speed
            move_duration,
            stop_duration;

    public Device device;
    public String fuel_consumption;

    public ArrayList<HistorySensor> sensors;
    public ArrayList<HistoryItem> items;

    public ArrayList<HistoryItemClass> item_class;
    public ArrayList<HistoryItemImage> images;

}
