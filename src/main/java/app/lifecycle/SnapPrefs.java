/*
 * A minimal string store over a private SharedPreferences file named by the caller; the context
 * must be non-null. Each put opens a fresh editor and applies it asynchronously.
 */
package app.lifecycle;

import android.content.Context;
import android.content.SharedPreferences;

public class SnapPrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public static String defaultPrefsName = "heyper_snap";

    public SnapPrefs(Context context, String PrefsName) {
        prefs = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }


}
