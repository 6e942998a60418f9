/*
 * The app's own settings in a private SharedPreferences file: the selected device, the push
 * token and whether it still has to be sent, the API key and the notifications count.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import hugo.weaving.DebugLog;

public class MyPreferenceManager {

    private final String TAG = getClass().getSimpleName();

    private static final String PREF_NAME = "MY_PREFERENCES";

    private static final String KEY_SELECTED_DEVICE_ID = "selected_device_id";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_IS_FCM_TOKEN_REFRESHED = "is_fcm_token_refreshed";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_NOTIFICATIONS_COUNT = "notifications_count";

    private final SharedPreferences pref;

    public MyPreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setSelectedDeviceID(int id) {
        pref.edit().putInt(KEY_SELECTED_DEVICE_ID, id).apply();
    }

    /**
     * -1 when no device is selected.
     */
    public int getSelectedDeviceID() {
        return pref.getInt(KEY_SELECTED_DEVICE_ID, -1);
    }

    public void setFCMToken(String token) {
        pref.edit().putString(KEY_FCM_TOKEN, token).apply();
    }

    public String getFCMToken() {
        return pref.getString(KEY_FCM_TOKEN, null);
    }

    /**
     * true means a refreshed token is waiting to be sent to the server.
     */
    public void setIsFCMTokenRefreshed(boolean refreshed) {
        pref.edit().putBoolean(KEY_IS_FCM_TOKEN_REFRESHED, refreshed).apply();
    }

    public boolean getIsFCMTokenRefreshed() {
        return pref.getBoolean(KEY_IS_FCM_TOKEN_REFRESHED, false);
    }

    public void setAPIKey(String apiKey) {
        pref.edit().putString(KEY_API_KEY, apiKey).apply();
    }

    /**
     * null when logged out.
     */
    public String getAPIKey() {
        return pref.getString(KEY_API_KEY, null);
    }

    public void setKeyNotificationsCount(int count) {
        pref.edit().putInt(KEY_NOTIFICATIONS_COUNT, count).apply();
    }

    public int getKeyNotificationsCount() {
        return pref.getInt(KEY_NOTIFICATIONS_COUNT, 0);
    }

    @DebugLog
    public void clear() {
        Log.d(TAG, "clear: removing all preferences");
        pref.edit().clear().apply();
    }
}
