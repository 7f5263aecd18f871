// Stand-in for Firebase Crashlytics: keeps the settings and writes them to the log; no report is
// sent.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled = true;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String identifier) {
        if (collectionEnabled)
            Log.i(TAG, "user id " + identifier);
    }

    public void setCustomKey(String key, String value) {
        if (collectionEnabled)
            Log.i(TAG, key + "=" + value);
    }
}
