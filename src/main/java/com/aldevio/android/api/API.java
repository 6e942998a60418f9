/*
 * Builds the Retrofit service for the tracking server on the stored "server" URL. Callbacks are
 * posted to the main thread. The service is kept and built again when the stored URL changes.
 */
package com.aldevio.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aldevio.android.utils.DataSaver;

import hugo.weaving.DebugLog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class API {

    private static final String TAG = API.class.getSimpleName();

    private static ApiInterface sApiInterface;
    private static String sServer;

    @DebugLog
    public static synchronized ApiInterface get(Context context) {
        String server = (String) DataSaver.getInstance(context).load("server");
        if (sApiInterface == null || !server.equals(sServer)) {
            Log.d(TAG, "get: building service for " + server);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(server)
                    .addConverterFactory(GsonConverterFactory.create())
                    // The main looper is looked up on each post, so a kept service never holds a
                    // stale one.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            sApiInterface = retrofit.create(ApiInterface.class);
            sServer = server;
        }
        return sApiInterface;
    }
}
