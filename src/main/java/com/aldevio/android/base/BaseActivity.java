/*
 * Abstract base activity whose getContext hands back the activity itself as a Context.
 */
package com.aldevio.android.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public Context getContext() {
        return this;
    }

}
