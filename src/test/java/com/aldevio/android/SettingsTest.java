package com.aldevio.android;

import android.content.res.Configuration;

import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** J17 and DataSaver: the language store on a configuration change; "" for a missing key. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void change(MainApplication app, Locale locale) {
        Configuration cfg = new Configuration(app.getResources().getConfiguration());
        cfg.locale = locale;
        app.onConfigurationChanged(cfg);
    }

    /** J17: a new locale is stored and applied; an empty country keeps the stored one. */
    @Test
    public void localeChangeIsStoredAndApplied() {
        MainApplication app = MainApplication.get();
        change(app, new Locale("fr", "CA"));
        assertEquals("fr", LanguageHelper.getUserLanguage(app));
        assertEquals("CA", LanguageHelper.getUserCountry(app));
        assertEquals(new Locale("fr", "CA"), Locale.getDefault());

        change(app, new Locale("de"));
        assertEquals("de", LanguageHelper.getUserLanguage(app));
        assertEquals("CA", LanguageHelper.getUserCountry(app));
        assertEquals(new Locale("de", "CA"), Locale.getDefault());
        assertEquals(new Locale("de", "CA"), app.getResources().getConfiguration().locale);
    }

    /** DataSaver: a missing key and a key saved as null (logout) both load as "". */
    @Test
    public void missingOrNullKeyLoadsEmpty() {
        DataSaver saver = DataSaver.getInstance(MainApplication.get());
        assertEquals("", saver.load("api_key"));
        saver.save("api_key", "k");
        assertEquals("k", saver.load("api_key"));
        saver.save("api_key", null);
        assertEquals("", saver.load("api_key"));
    }
}
