/*
 * Reads string preferences from the private SharedPreferences file named by PREFS_NAME; getPref
 * gives null for a key never stored.
 */
package com.brividex.kgf.kgfchapter2.stickers.utils;

import android.content.Context;

/**
 * The user's stored preferences.
 */
public class UserPrefs {
    public static final String PREFS_NAME = "UserPrefs";

    /**
     * The stored value under key, or null when none is stored.
     */
    public static String getPref(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
