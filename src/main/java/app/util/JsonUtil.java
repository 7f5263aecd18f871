/*
 * Null-tolerant readers for org.json values. Each getter returns null, or the caller's default,
 * when the object or array itself is null, and otherwise defers to the matching opt method. Most
 * methods are aliases that forward to getArray, getObject, getBoolean, optDouble, getInt,
 * getLongDefault or getString, so changing one of those changes every alias behind it.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

/** org.json reads that give the default for a null object or a missing key. */
public class JsonUtil {

    public static JSONArray getArray(JSONObject o, String key) {
        // optJSONArray also gives null when the key is absent or holds something other than an
        // array.
        return o == null ? null : o.optJSONArray(key);
    }

    public static JSONArray getJSONArray(JSONObject o, String key) {
        return getArray(o, key);
    }

    public static JSONObject getObject(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject o, String key) {
        return getObject(o, key);
    }

    public static JSONObject getObject(JSONArray a, int index) {
        // An index out of range, or an element that is not an object, gives null rather than an
        // exception.
        return a == null ? null : a.optJSONObject(index);
    }

    public static JSONObject getObjectAt(JSONArray a, int index) {
        return getObject(a, index);
    }

    public static JSONObject getArrayItem(JSONArray a, int index) {
        return getObject(a, index);
    }

    public static JSONObject getJSONObject(JSONArray a, int index) {
        return getObject(a, index);
    }

    public static boolean getBoolean(JSONObject o, String key, boolean def) {
        return o == null ? def : o.optBoolean(key, def);
    }

    public static boolean getBooleanDefault(JSONObject o, String key, boolean def) {
        return getBoolean(o, key, def);
    }

    public static boolean getBooleanOrDefault(JSONObject o, String key, boolean def) {
        return getBoolean(o, key, def);
    }

    public static double optDouble(JSONObject o, String key, double def) {
        // The default comes back when the value cannot be read as a number, while a numeric string
        // such as "2.5" is converted.
        return o == null ? def : o.optDouble(key, def);
    }

    public static double getDouble(JSONObject o, String key) {
        // Without a caller default, the fallback is 0.0.
        return optDouble(o, key, 0);
    }

    public static int getInt(JSONObject o, String key, int def) {
        return o == null ? def : o.optInt(key, def);
    }

    public static int getInt(JSONObject o, String key) {
        return getInt(o, key, 0);
    }

    public static int optInt(JSONObject o, String key) {
        return getInt(o, key, 0);
    }

    public static int getIntDefault(JSONObject o, String key, int def) {
        return getInt(o, key, def);
    }

    public static int getIntOrDefault(JSONObject o, String key, int def) {
        return getInt(o, key, def);
    }

    public static long getLongDefault(JSONObject o, String key, long def) {
        return o == null ? def : o.optLong(key, def);
    }

    public static String getString(JSONObject o, String key, String def) {
        // isNull is true both for a missing key and for an explicit JSON null, so both return def.
        // A number is returned as its text, so 3 comes back as "3".
        return o == null || o.isNull(key) ? def : o.optString(key, def);
    }

    public static String getString(JSONObject o, String key) {
        // Here a missing key or a null reads as the empty string.
        return getString(o, key, "");
    }

    public static String optString(JSONObject o, String key, String def) {
        return getString(o, key, def);
    }

    public static String getStringDefault(JSONObject o, String key, String def) {
        return getString(o, key, def);
    }

    public static String getStringOr(JSONObject o, String key, String def) {
        return getString(o, key, def);
    }

    public static String getStringOrDefault(JSONObject o, String key, String def) {
        return getString(o, key, def);
    }
}
