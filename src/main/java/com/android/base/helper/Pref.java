/*
 * Opens one SharedPreferences file lazily, named after the package plus "_preferences" in private
 * mode, which is the same file PreferenceManager's default preferences use. The first call needs
 * BaseApp to be attached already.
 */
package com.android.base.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.base.application.BaseApp;

/**
 * The app's default SharedPreferences, reached without a Context.
 */
public class Pref {

    private static SharedPreferences prefs;

    /**
     * Synchronized so threads racing on the first call open the file only once. If
     * BaseApp.instance() is still null, this throws NullPointerException.
     */
    private static synchronized SharedPreferences prefs() {
        if (prefs == null) {
            Context context = BaseApp.instance();
            prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /** A missing key reads as "". */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    /**
     * Changes take effect only when the caller calls apply() or commit() on the editor.
     */
    public static SharedPreferences.Editor edit() {
        return prefs().edit();
    }
}
