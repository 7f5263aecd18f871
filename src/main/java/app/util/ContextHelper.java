package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Small flags and pending values (links, pushes) in SomeDay_Prefs. */
public class ContextHelper {
    private final SharedPreferences prefs;

    public ContextHelper(Context context) {
        prefs = AppPrefs.prefs(context);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Drops the key, so that reads fall back to their default (the second argument). */
    public void remove(String key, String def) {
        prefs.edit().remove(key).apply();
    }

    public void sendEvent(String name, int value) {
        Logger.debug(name + " : " + value);
    }
}
