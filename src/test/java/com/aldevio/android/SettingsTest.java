/*
 * Checks that MainApplication.onConfigurationChanged saves a new locale's language and country
 * through LanguageHelper and applies them as the default locale and as the resources' locale. A
 * locale with an empty country keeps the stored country.
 */
package com.aldevio.android;

import android.content.res.Configuration;

import com.aldevio.android.utils.LanguageHelper;
import com.aldevio.android.utils.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The language store on a configuration change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Copies the current configuration so that only the locale differs from what the app already
     * has.
     */
    private static void change(MainApplication app, Locale locale) {
        Configuration cfg = new Configuration(app.getResources().getConfiguration());
        cfg.locale = locale;
        app.onConfigurationChanged(cfg);
    }

    /** Language: a new locale is stored and applied; an empty country keeps the stored one. */
    @Test
    public void localeChangeIsStoredAndApplied() {
        MainApplication app = MainApplication.get();
        change(app, new Locale("fr", "CA"));
        assertEquals("fr", LanguageHelper.getUserLanguage(app));
        assertEquals("CA", LanguageHelper.getUserCountry(app));
        assertEquals(new Locale("fr", "CA"), Locale.getDefault());

        // Locale("de") has an empty country, so the stored CA is kept and the applied locale
        // becomes de_CA.
        change(app, new Locale("de"));
        assertEquals("de", LanguageHelper.getUserLanguage(app));
        assertEquals("CA", LanguageHelper.getUserCountry(app));
        assertEquals(new Locale("de", "CA"), Locale.getDefault());
        assertEquals(new Locale("de", "CA"), app.getResources().getConfiguration().locale);
    }
}
