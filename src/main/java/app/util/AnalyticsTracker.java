package app.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user activity log (sent along with an inquiry) and the analytics events. One instance for
 * the app, reached as Companion.getInstance(context) or Holder.get(context).
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;

    public final FirebaseAnalytics eventHub;
    private final StringBuilder lines = new StringBuilder();

    private AnalyticsTracker(Context context) {
        eventHub = FirebaseAnalytics.getInstance(context);
    }

    public static class Companion {
        public static synchronized AnalyticsTracker getInstance(Context context) {
            if (instance == null) instance = new AnalyticsTracker(context.getApplicationContext());
            return instance;
        }
    }

    public static class Holder {
        public static AnalyticsTracker get(Context context) {
            return Companion.getInstance(context);
        }
    }

    /** Adds a line to the activity log. */
    public synchronized void log(String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
        lines.append(time).append(' ').append(tag).append(" : ").append(message).append('\n');
    }

    public void track(String tag, String message) {
        log(tag, message);
    }

    /** A text value goes to the activity log, a Bundle (or none) to analytics as an event. */
    public void logEvent(String name, Object value) {
        if (value instanceof String) log(name, (String) value);
        else eventHub.logEvent(name, (Bundle) value);
    }

    public void trackScreen(String name, Object value) {
        logEvent(name, value);
    }

    public void setScreen(String name) {
        log("screen", name);
    }

    public synchronized String getLog() {
        return lines.toString();
    }

    public String getUserId() {
        return String.valueOf(AppConstants.userNo);
    }

    /** Writes the log collected so far to logcat. */
    public void flush() {
        Log.d(Logger.TAG, getLog());
    }

    public synchronized void release() {
        lines.setLength(0);
    }
}
