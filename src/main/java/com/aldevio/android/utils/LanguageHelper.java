/*
 * Keeps a user language and country in a private shared-preference file and applies them as both
 * the process default locale and the resources' configuration. The value "-" marks a setting that
 * was never stored; onAttach swaps it for the caller's defaults before updateLanguage builds the
 * Locale. An empty country yields a language-only locale.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import hugo.weaving.DebugLog;

import java.util.Locale;

public class LanguageHelper {

    /**
     * Preference file name used by all four store and get methods, so they all read and write the
     * same file.
     */
    private static final String GENERAL_STORAGE = "GENERAL_STORAGE";
    private static final String KEY_USER_LANGUAGE = "KEY_USER_LANGUAGE";
    private static final String KEY_USER_COUNTRY = "KEY_USER_COUNTRY";

    /**
     * Applies the stored language and country to the given context, each falling back to the
     * given default when it was never stored, and returns that context.
     */
    @DebugLog
    public static Context onAttach(Context context, String defaultLanguage, String defaultCountry) {
        String lang = getUserLanguage(context);
        String country = getUserCountry(context);
        // Example: nothing stored and defaults "en" and "GB" give lang "en", country "GB", hence
        // locale en_GB.
        if (lang.equals("-")) {
            lang = defaultLanguage;
        }
        if (country.equals("-")) {
            country = defaultCountry;
        }
        updateLanguage(context, lang, country);
        return context;
    }

    @DebugLog
    public static void updateLanguage(Context c, String lang, String country) {
        Locale locale;
        // Example: lang "de" with country "" gives Locale("de"), with no region.
        if (!country.equals("")) {
            locale = new Locale(lang, country);
        } else {
            locale = new Locale(lang);
        }
        // Also changes the JVM default, so code that formats with Locale.getDefault follows the
        // chosen language.
        Locale.setDefault(locale);

        Resources res = c.getResources();
        // Copying the current configuration keeps every other setting and changes only the locale.
        Configuration cfg = new Configuration(res.getConfiguration());
        cfg.locale = locale;
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    @DebugLog
    public static void storeUserLanguage(Context c, String lang) {
        SharedPreferences pref = c.getSharedPreferences(
                GENERAL_STORAGE,
                Context.MODE_PRIVATE
        );
        pref.edit().putString(KEY_USER_LANGUAGE, lang).apply();
    }

    @DebugLog
    public static String getUserLanguage(Context c) {
        SharedPreferences pref = c.getSharedPreferences(
                GENERAL_STORAGE,
                Context.MODE_PRIVATE
        );
        // Returns "-" rather than null, so callers can call equals on the result without a null
        // check.
        return pref.getString(KEY_USER_LANGUAGE, "-");
    }

    @DebugLog
    public static void storeUserCountry(Context c, String country) {
        SharedPreferences pref = c.getSharedPreferences(
                GENERAL_STORAGE,
                Context.MODE_PRIVATE
        );
        pref.edit().putString(KEY_USER_COUNTRY, country).apply();
    }

    @DebugLog
    public static String getUserCountry(Context c) {
        SharedPreferences pref = c.getSharedPreferences(
                GENERAL_STORAGE,
                Context.MODE_PRIVATE
        );
        return pref.getString(KEY_USER_COUNTRY, "-");
    }
}
