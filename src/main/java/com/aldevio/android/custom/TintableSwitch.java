/*
 * A SwitchCompat whose thumb and track can be tinted with one colour for the checked state; the
 * unchecked state stays grey.
 */
package com.aldevio.android.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;

import hugo.weaving.DebugLog;

public class TintableSwitch extends SwitchCompat {
    private static final String TAG = TintableSwitch.class.getSimpleName();

    private static final int UNCHECKED_THUMB_COLOR = 0xFF9E9E9E;
    private static final int TRACK_ALPHA = 0x4D;

    public TintableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the thumb with {@code color} when checked and grey when not. The track gets the same
     * two colours at about 30% opacity.
     */
    @DebugLog
    public void setThumbColor(int color) {
        Log.d(TAG, "setThumbColor: color=" + Integer.toHexString(color));
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        setThumbTintList(new ColorStateList(states, new int[]{color, UNCHECKED_THUMB_COLOR}));
        setTrackTintList(new ColorStateList(states, new int[]{withTrackAlpha(color), withTrackAlpha(UNCHECKED_THUMB_COLOR)}));
    }

    private static int withTrackAlpha(int color) {
        return Color.argb(TRACK_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
    }
}
