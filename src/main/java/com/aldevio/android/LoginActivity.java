/*
 * The launcher screen. With an api_key already stored it opens the map at once; otherwise it asks
 * for e-mail and password, logs in to the tracking server named by R.string.server_url, stores the
 * returned key and opens the map.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;

import hugo.weaving.DebugLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * These fields stay null when onCreate opens the map directly, because the login layout is
     * never inflated on that path.
     */
    EditText email;
    EditText password;
    View loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key and an empty string are both treated as not logged in, and both lead to
        // the form.
        String apiKey = (String) DataSaver.getInstance(this).load("api_key");
        if (apiKey != null && !apiKey.equals("")) {
            Log.d(TAG, "onCreate: api_key stored, opening the map");
            openMap();
            // Returns before setContentView, so the form is never shown; openMap also finishes
            // this activity.
            return;
        }

        setContentView(R.layout.activity_login);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        loginButton = findViewById(R.id.login_button);

        loginButton.setOnClickListener(v -> login());
    }

    @DebugLog
    private void login() {
        // The text is taken as typed, without trimming, so a field of only spaces passes the empty
        // check below.
        final String mail = email.getText().toString();
        final String pass = password.getText().toString();

        if (mail.equals("") || pass.equals("")) {
            Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        // API.get builds its Retrofit on the stored "server", so both addresses are saved before
        // the call.
        DataSaver.getInstance(this).save("server", getString(R.string.server_url));
        DataSaver.getInstance(this).save("server_base", getString(R.string.server_base_url));

        // enqueue returns at once; on Android, Retrofit runs the callbacks on the main thread,
        // which is why the Toasts and startActivity inside them can touch the UI.
        Call<LoginResult> call = API.get(this).login(mail, pass);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                Log.d(TAG, "onResponse: ");
                // isSuccessful covers 2xx codes; a 2xx reply with no body or no user_api_hash is
                // still shown as an error.
                if (response.isSuccessful()) {
                    LoginResult result = response.body();
                    if (result != null && result.user_api_hash != null) {
                        // The key is written to DataSaver, which onCreate reads on the next
                        // launch, and also to the application's PrefManager.
                        DataSaver.getInstance(LoginActivity.this).save("api_key", result.user_api_hash);
                        MainApplication.get().getPrefManager().setAPIKey(result.user_api_hash);
                        openMap();
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(LoginActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // Only 401 is read as wrong credentials; any other non-2xx code shows the
                    // generic error.
                    if (response.code() == 401) {
                        Toast.makeText(LoginActivity.this, R.string.wrong_credentials, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                // Reached on network or conversion failure; there is no retry, so the user has to
                // tap login again.
                Toast.makeText(LoginActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openMap() {
        // finish removes the login screen, so back from the map does not return to it.
        startActivity(new Intent(this, MapActivity.class));
        finish();
    }
}
