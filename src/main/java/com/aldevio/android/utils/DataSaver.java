/*
 * Keeps the values every screen shares (api_key, server, server_base) in one private
 * SharedPreferences file. Saving null removes a key; loading a missing key gives "".
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import hugo.weaving.DebugLog;

public class DataSaver {

    private static final String TAG = DataSaver.class.getSimpleName();

    private static final String STORAGE = "DATA_SAVER";

    private static DataSaver sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private DataSaver(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (a new process or test) gets a new one.
     */
    public static synchronized DataSaver getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DataSaver(appContext);
        }
        return sInstance;
    }

    @DebugLog
    public void save(String key, Object value) {
        if (value == null) {
            Log.d(TAG, "save: removing " + key);
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, String.valueOf(value)).apply();
        }
    }

    /**
     * Returns the stored String, or "" when nothing is stored under the key.
     */
    @DebugLog
    public Object load(String key) {
        return mPrefs.getString(key, "");
    }
}
