/*
 * Collects a title and a message for a new user GPRS template, sends them to the server and hands
 * the created template back to the activity that started this one. Both fields must be non-empty
 * before any request goes out. On success the server's item is turned into JSON with Gson, put in
 * the result Intent's "item" extra, and the screen closes with RESULT_OK. Any failure keeps the
 * screen open with a toast, so the user can edit and retry.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.AddUserGprsTemplateResult;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.Lang;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InputGprsTemplateActivity extends AppCompatActivity {

    private static final String TAG = InputGprsTemplateActivity.class.getSimpleName();

    @BindView(R.id.back)    View back;
    @BindView(R.id.addNew)  View addNew;

    @BindView(R.id.title)   EditText title;
    @BindView(R.id.message) EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_gprs_template);
        ButterKnife.bind(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                // Read once at tap time and captured for the request; edits made while it is
                // pending are not sent.
                final String titleText =   title.getText().toString();
                final String messageText =   message.getText().toString();

                // Title is checked first, so with both fields empty only the title message shows;
                // text made only of spaces is not empty and passes.
                if(titleText.equals("")) {
                    Toast.makeText(InputGprsTemplateActivity.this, R.string.titleFieldRequired, Toast.LENGTH_SHORT).show();
                } else if(messageText.equals("")) {
                    Toast.makeText(InputGprsTemplateActivity.this, R.string.messageFieldRequired, Toast.LENGTH_SHORT).show();
                } else {
                    // Reads the saved api_key on every tap and sends it with the current language
                    // and the two texts.
                    Call<AddUserGprsTemplateResult> call = API.get(InputGprsTemplateActivity.this).addUserGprsTemplate((String) DataSaver.getInstance(InputGprsTemplateActivity.this).load("api_key"), Lang.getCurrentLanguage(), titleText, messageText);
                    call.enqueue(new Callback<AddUserGprsTemplateResult>() {
                        @Override
                        public void onResponse(Call<AddUserGprsTemplateResult> call, Response<AddUserGprsTemplateResult> response) {
                            Log.d(TAG, "onResponse: ");
                            if(response.isSuccessful()) {
                                AddUserGprsTemplateResult result = response.body();
                                if(result!=null) {
                                    Intent intent = new Intent();
                                    // The caller receives JSON text and must parse it with a
                                    // matching Gson model; if result.item is null, Gson writes the
                                    // string null.
                                    intent.putExtra("item", new Gson().toJson(result.item));
                                    // The result reaches only a caller that used
                                    // startActivityForResult; finish then closes the screen.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    Log.d(TAG, "onResponse: result=null");
                                    Toast.makeText(InputGprsTemplateActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Error statuses are not told apart here, so 403 gets the same
                                // generic message.
                                Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                Toast.makeText(InputGprsTemplateActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<AddUserGprsTemplateResult> call, Throwable t) {
                            Log.e(TAG, "onFailure: ");
                            Toast.makeText(InputGprsTemplateActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
