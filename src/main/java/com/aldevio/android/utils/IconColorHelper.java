/*
 * Turns the colour names the server sends (icon_color, icon_colors) into colour values from
 * colors.xml. Remembers the last device's status -> colour-name map so a status can be coloured.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.aldevio.android.R;

import hugo.weaving.DebugLog;

import java.util.HashMap;

public class IconColorHelper {

    private static final String TAG = IconColorHelper.class.getSimpleName();

    /**
     * Device status (the "online" value, e.g. "online", "offline", "ack", "engine") -> colour name.
     */
    private static HashMap<String, String> sIconColors = new HashMap<>();

    /**
     * The colour for a name such as "green" or "red", or -1 for a name it doesn't know.
     */
    @DebugLog
    public static int getColorCode(Context context, String name) {
        if (name == null) {
            return -1;
        }
        int resId;
        switch (name) {
            case "green":
                resId = R.color.green;
                break;
            case "red":
                resId = R.color.red;
                break;
            case "yellow":
                resId = R.color.yellow;
                break;
            case "orange":
                resId = R.color.orange;
                break;
            case "blue":
                resId = R.color.blue;
                break;
            case "black":
                resId = R.color.black;
                break;
            default:
                Log.d(TAG, "getColorCode: unknown colour name=" + name);
                return -1;
        }
        return ContextCompat.getColor(context, resId);
    }

    @DebugLog
    public static void mapIconColorByActiveState(Context context, HashMap<String, String> iconColors) {
        sIconColors = iconColors != null ? new HashMap<>(iconColors) : new HashMap<>();
    }

    /**
     * The colour mapped to the given status, or -1 when the status has no colour.
     */
    @DebugLog
    public static int getColorCodeByOnlineStatus(Context context, String online) {
        if (online == null || !sIconColors.containsKey(online)) {
            Log.d(TAG, "getColorCodeByOnlineStatus: no colour for status=" + online);
            return -1;
        }
        return getColorCode(context, sIconColors.get(online));
    }
}
