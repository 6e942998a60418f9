/*
 * Loads typefaces from assets once and keeps them, so list rows don't read the font file on
 * every bind.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import hugo.weaving.DebugLog;

import java.util.HashMap;

public class FontManager {

    private static final String TAG = FontManager.class.getSimpleName();

    private static final HashMap<String, Typeface> sCache = new HashMap<>();

    @DebugLog
    public static synchronized Typeface getTypeface(Context context, String assetName) {
        Typeface typeface = sCache.get(assetName);
        if (typeface == null) {
            Log.d(TAG, "getTypeface: loading " + assetName);
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            sCache.put(assetName, typeface);
        }
        return typeface;
    }
}
