/*
 * Gives the language code sent with every server call.
 */
package com.aldevio.android.utils;

import java.util.Locale;

public class Lang {

    /**
     * The default locale's language, e.g. "en"; LanguageHelper sets the default locale.
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
