/*
 * The menu's tools screen: one row opens the geofences screen, the other the new GPRS template
 * screen.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldevio.android.base.BaseActivity;

/**
 * There are no fields: the views are looked up with findViewById in onCreate and wired there.
 */
public class ToolsActivity extends BaseActivity {

    private static final String TAG = ToolsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        // Each id must exist in activity_tools; otherwise findViewById returns null and setting
        // the listener throws.
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.geofencing_row).setOnClickListener(v -> {
            Log.d(TAG, "onClick: geofencing");
            // Starts the next screen without finishing this one, so back from it returns here.
            startActivity(new Intent(ToolsActivity.this, GeofencingActivity.class));
        });

        findViewById(R.id.gprs_template_row).setOnClickListener(v -> {
            Log.d(TAG, "onClick: gprs template");
            startActivity(new Intent(ToolsActivity.this, InputGprsTemplateActivity.class));
        });
    }
}
