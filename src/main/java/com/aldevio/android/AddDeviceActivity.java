/*
 * The menu's "Add object" screen: a plain screen with its title and a back button.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.widget.TextView;

import com.aldevio.android.base.BaseActivity;

public class AddDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);

        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.addObject);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
    }
}
