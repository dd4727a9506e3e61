/*
 * Wraps one named SharedPreferences file opened with mode 0, which is MODE_PRIVATE. Missing keys
 * read as false, 0 or "". Each put opens a fresh editor and commits synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;

    public PrefsStore(String name, Context context) {
        try {
            // If this throws, prefs stays null and every later get or put throws
            // NullPointerException.
            this.prefs = context.getSharedPreferences(name, 0);
        } catch (Exception e) {
            ;
        }

    }

    public boolean getBoolean(String key) {
        return this.prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return this.prefs.getInt(key, 0);
    }

    public String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        this.editor = this.prefs.edit();
        // The boolean returned by commit is not checked.
        this.editor.putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        this.editor = this.prefs.edit();
        this.editor.putInt(key, value).commit();
    }

    public void putString(String key, String value) {
        this.editor = this.prefs.edit();
        SharedPreferences.Editor editor = this.editor;
        if (value == null) {
            // A null value is stored as "", so getString cannot tell null, empty and absent apart.
            value = "";
        }

        editor.putString(key, value).commit();
    }
}
