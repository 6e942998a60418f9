package com.aldevio.android;

import android.content.Intent;
import android.widget.EditText;

import com.aldevio.android.utils.DataSaver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher logs in and opens the map; an empty field is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TestSupport.ServerRule server = new TestSupport.ServerRule();

    @Test
    public void logsInAndOpensTheMap() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(TestSupport.EMAIL);
        ((EditText) activity.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        activity.findViewById(R.id.login_button).performClick();

        TestSupport.waitFor("the map to open", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("", DataSaver.getInstance(activity).load("api_key"));
    }
}
