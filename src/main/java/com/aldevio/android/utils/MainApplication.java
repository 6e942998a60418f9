/*
 * Process-wide application object holding a static reference to itself, a lazily built preference
 * manager, and static flags for API regeneration and map visibility. Language setup runs three
 * times: attachBaseContext applies the stored locale with defaults en and GB before the context is
 * used, onCreate reapplies it, and onConfigurationChanged first saves any new nonempty language or
 * country from the system and then reapplies.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.activeandroid.app.Application;

import hugo.weaving.DebugLog;

public class MainApplication extends Application {

    private static final String TAG = MainApplication.class.getSimpleName();

    /**
     * Public as well as exposed through the setter below, so it can be changed either way.
     */
    public static boolean sApiRegenerationNeeded = false;
    private static boolean sMapActivityVisible;
    /**
     * Assigned in onCreate, so get() returns null before then.
     */
    private static MainApplication mInstance;

    private MyPreferenceManager pref;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for the one LanguageHelper returns before the framework
        // uses it, with "en" and "GB" passed in.
        super.attachBaseContext(LanguageHelper.onAttach(base, "en", "GB"));
    }

    @DebugLog
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initLanguage();
    }

    /**
     * Built on first call and then reused for the life of the process.
     */
    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }

    public static synchronized MainApplication get() {
        return mInstance;
    }

    public static boolean isApiRegenerationNeeded() {
        return sApiRegenerationNeeded;
    }

    public static void setApiRegenerationNeeded(boolean apiRegenerationNeeded) {
        MainApplication.sApiRegenerationNeeded = apiRegenerationNeeded;
    }

    public static boolean isMapActivityVisible() {
        return sMapActivityVisible;
    }

    /**
     * Called when a MapActivity is resumed.
     */
    public static void MapActivityResumed() {
        // Only these two methods change the flag, so callers have to pair resumed and paused calls
        // for isMapActivityVisible to be accurate.
        sMapActivityVisible = true;
    }

    /**
     * Called when a MapActivity is paused.
     */
    public static void MapActivityPaused() {
        sMapActivityVisible = false;
    }

    @DebugLog
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String language = newConfig.locale.getLanguage();
        String country = newConfig.locale.getCountry();

        Log.d(TAG, "onConfigurationChanged: language=" + language + ", country=" + country);
        // An empty language is skipped so a configuration without one does not overwrite the
        // stored value, and an equal value is not rewritten.
        if (!language.equals("") && !language.equals(LanguageHelper.getUserLanguage(this))) {
            LanguageHelper.storeUserLanguage(this, language);
        }
        if (!country.equals("") && !country.equals(LanguageHelper.getUserCountry(this))) {
            LanguageHelper.storeUserCountry(this, country);
        }

        // Applies the stored values again, including any just saved above.
        initLanguage();
    }

    @DebugLog
    private void initLanguage() {
        // setting locale from last stored configuration
        String lang = LanguageHelper.getUserLanguage(this);
        String country = LanguageHelper.getUserCountry(this);
        // Runs only when at least one value was stored. Example: language "fr" stored and no
        // country gives country "-", replaced by "", hence Locale("fr"). Unlike attachBaseContext,
        // the default country here is empty, not "GB".
        if (!lang.equals("-") || !country.equals("-")) {
            LanguageHelper.onAttach(this, "en", "");
        }
    }
}
