/*
 * Wraps one private preferences file named CallerPreference. Every value is written and read as a
 * string through that same file. contains tells whether a key was ever written, so a caller can
 * tell an unset setting from a stored one.
 */
package com.tordetix.dialer.icaller.pstr.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app, all kept in one preferences file.
 */
public class PrefsHelper {

    public static final String KEY_FIRST_RUN = "first_run";
    public static final String KEY_INCOMING_ENABLED = "incoming_enabled";
    public static final String KEY_OUTGOING_ENABLED = "outgoing_enabled";
    public static final String KEY_BACKGROUND_INDEX = "background_index";

    /**
     * Fetched on each call; the name is fixed, so all methods here share one file's state.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("CallerPreference", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value can be read back as soon as this returns, as
        // the background test does right after a tap.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static boolean contains(Context context, String key) {
        return getPrefs(context).contains(key);
    }
}
