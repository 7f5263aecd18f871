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

    /**
     * The last store purchase, kept until the server has taken its receipt (setLastPurchaseTime
     * with its time or a later one), or null.
     */
    public Purchase getPendingPurchase() {
        String json = prefs.getString("pending_purchase", "");
        if (json.isEmpty()) return null;
        try {
            Purchase purchase = new Purchase(json, prefs.getString("pending_purchase_signature", ""));
            return purchase.getPurchaseTime() > prefs.getLong("last_purchase_time", 0) ? purchase : null;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public void setPendingPurchase(Purchase purchase) {
        prefs.edit().putString("pending_purchase", purchase.getOriginalJson())
                .putString("pending_purchase_signature", purchase.getSignature()).apply();
    }
}
