package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.android.billingclient.api.Purchase;

/** The stored login data ("email", "password", ...) in SomeDay_Prefs. */
public class PrefsHelper {
    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = AppPrefs.prefs(context);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** The key set by AppPrefs.setLoginKey, or null when none was stored. */
    public String getLoginToken() {
        return prefs.getString("login_key", null);
    }

    public void setLastPurchaseTime(long time) {
        prefs.edit().putLong("last_purchase_time", time).apply();
    }

    /** A purchase kept for later processing ("pending_purchase" json + its signature), or null. */
    public Purchase getPendingPurchase() {
        String json = prefs.getString("pending_purchase", "");
        if (json.isEmpty()) return null;
        try {
            return new Purchase(json, prefs.getString("pending_purchase_signature", ""));
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
