/*
 * Reacts to a new Firebase token by saving it to preferences and, when an API key is stored,
 * sending it to the backend with an asynchronous Retrofit call. Without a key it only marks the
 * token as refreshed in preferences. A successful response with a body is only logged, while an
 * error status, an empty body or a network failure each show a toast.
 */
package com.aldevio.android.utils;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.aldevio.android.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Set when the service object is built, which relies on MainApplication.onCreate having
     * already stored the shared instance.
     */
    MyPreferenceManager prefs = MainApplication.get().getPrefManager();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is saved in both branches, and the request below reads it back from prefs
        // rather than using this local.
        prefs.setFCMToken(refreshedToken);
        Log.d(TAG, "Refreshed token received");
        // Get api key from shared preferences.
        String api_key = prefs.getAPIKey();
        if(api_key != null) {
            // Call API to refresh FCM token
            // Define a call for refreshing FCM token.
            Call<RefreshFCMTokenResult> call = API.get(getBaseContext()).refreshFCMToken(api_key,
                    Lang.getCurrentLanguage(),
                    prefs.getFCMToken());
            // Enqueue the call.
            call.enqueue(new Callback<RefreshFCMTokenResult>() {
                @Override
                public void onResponse(Call<RefreshFCMTokenResult> call, Response<RefreshFCMTokenResult> response) {
                    Log.d(TAG, "onResponse: ");
                    // isSuccessful covers only HTTP 2xx codes; a 2xx reply with no parsable body
                    // still falls into the error toast below.
                    if(response.isSuccessful()) {
                        RefreshFCMTokenResult result = response.body();
                        if(result != null) {
                            Log.d(TAG, "Refresh token success:" + result);
                        } else {
                            Log.d(TAG, "onResponse: result=null");
                            Toast.makeText(FirebaseInstanceIDService.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e(TAG, "Refresh token fail: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                        Toast.makeText(FirebaseInstanceIDService.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<RefreshFCMTokenResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: ");
                    // Reached when no HTTP response arrived at all, so it shows a network message
                    // rather than the generic error.
                    Toast.makeText(FirebaseInstanceIDService.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // User is not logged in yet, so set the token refreshed status to true.
            prefs.setIsFCMTokenRefreshed(true);
        }
    }
}
