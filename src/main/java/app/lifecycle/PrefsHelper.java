/*
 * Wraps one named, private SharedPreferences file and tolerates a null context. In that case reads
 * return fixed fallbacks and writes do nothing. Each put is applied at once through a single
 * editor created in the constructor.
 */
package app.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsHelper(Context context, String PrefsName) {
        try {
            if (context != null) {
                // prefs stays null when context is null, and every getter and setter checks for
                // that.
                prefs = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
            }
            if (prefs != null) {
                editor = prefs.edit();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        if (prefs == null) {
            // When prefs is null this returns false rather than defValue; getInt likewise returns
            // 0, and both string getters return an empty string.
            return false;
        }
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt(key, defValue);
    }

    public String getString(String key) {
        if (prefs == null) {
            return "";
        }
        // Returns null for a missing key, unlike the empty string returned when prefs is null.
        return prefs.getString(key, null);
    }

    public String getStringOrDefault(String key, String defValue) {
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        if (editor != null) {
            editor.putBoolean(key, value);
            // apply writes asynchronously, and the same editor is reused for every put.
            editor.apply();
        }
    }

    public void putInt(String key, int value) {
        if (editor != null) {
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public void putString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            editor.apply();
        }
    }
}
