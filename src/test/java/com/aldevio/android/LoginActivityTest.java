/*
 * Drives LoginActivity and the application start under Robolectric, with a server rule applied
 * around each test. Three tests run the login screen: a correct e-mail and password log in, an
 * empty field is refused before anything is sent, and a stored key skips the form. Each of these
 * checks the same outcome: whether the activity finishes into MapActivity and whether DataSaver
 * holds a non-empty "api_key". The fourth test re-runs the application's onCreate after storing a
 * language and country, and checks the process default locale and the resources' configuration.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the stored language is applied; the launcher logs in and opens the map; an empty field is refused. */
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

        // The login answer arrives asynchronously, so the test polls until the activity finishes
        // rather than asserting right after the click.
        TestSupport.waitFor("the map to open", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        // DataSaver.load gives "" for an unset key, as the refusal test asserts, so a non-empty
        // value shows the login stored a key.
        assertNotEquals("", DataSaver.getInstance(activity).load("api_key"));
    }

    /** Login: a missing field gets fill_all_fields and no login is sent (a sent one would get wrong_credentials). */
    @Test
    public void emptyFieldIsRefused() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = c.get();
        EditText email = activity.findViewById(R.id.email);
        EditText password = activity.findViewById(R.id.password);
        // Each case leaves exactly one field empty, so both the e-mail check and the password
        // check are exercised.
        String[][] cases = {{"", TestSupport.PASSWORD}, {TestSupport.EMAIL, ""}};
        for (String[] k : cases) {
            email.setText(k[0]);
            password.setText(k[1]);
            activity.findViewById(R.id.login_button).performClick();
            assertEquals(activity.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
            // Clearing the toast record keeps the second case from passing on the first case's
            // toast.
            ShadowToast.reset();
        }
        // Ten rounds of 100 ms looper time plus 50 ms real sleep give a login request, had one
        // been sent, time to come back and toast wrong_credentials before the checks below.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertNotEquals(activity.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Nothing was stored, so the key still reads as the empty string.
        assertEquals("", DataSaver.getInstance(activity).load("api_key"));
        c.pause().stop().destroy();
    }

    /** Login: with a key stored the launcher opens the map at once. */
    @Test
    public void storedKeyOpensTheMapAtOnce() {
        // The key is saved before the activity is built so that its creation already sees it.
        DataSaver.getInstance(RuntimeEnvironment.getApplication()).save("api_key", "stored");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(c.get().isFinishing());
        assertEquals(MapActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop().destroy();
    }

    /** Language at start: attachBaseContext applies the en/GB defaults when nothing is stored; onCreate applies the stored language and country. */
    @Test
    public void startAppliesTheStoredLanguage() {
        MainApplication app = MainApplication.get();
        // With nothing stored yet, the defaults applied at attach time give en_GB.
        assertEquals(new Locale("en", "GB"), Locale.getDefault());
        LanguageHelper.storeUserLanguage(app, "de");
        LanguageHelper.storeUserCountry(app, "AT");
        // onCreate is called again by hand so it reads the language and country just stored.
        app.onCreate();
        assertEquals(new Locale("de", "AT"), Locale.getDefault());
        // The resources' configuration must change too, not only the JVM default, or strings would
        // still resolve in the old locale.
        assertEquals(new Locale("de", "AT"), app.getResources().getConfiguration().locale);
    }
}
