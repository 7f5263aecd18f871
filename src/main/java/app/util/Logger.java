/*
 * Thin wrappers over android.util.Log, plus a set of static build switches. Methods without a tag
 * log under TAG. The many short names are aliases that reach Log.d, Log.i, Log.v or Log.e through
 * debug, i, trace and error, so each level has one place to change. Of the switches, only isDebug
 * is read in this class, by setPicasso.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import com.squareup.picasso.Picasso;

/** Logging to android.util.Log under the tag "SomeDay", and the build flags. */
public class Logger {
    public static final String TAG = "SomeDay";

    /**
     * The switches are mutable statics with fixed starting values. Nothing in this class sets
     * them, so readers see these values until other code assigns new ones.
     */
    public static boolean isDebug = false;
    public static boolean debugEnabled = false;
    public static boolean debugMode = false;
    public static boolean isDevBuild = false;
    public static boolean isSandbox = false;
    public static boolean isGooglePlay = true;
    public static boolean isPlayStore = true;
    public static boolean enabled = true;
    public static boolean skipImages = false;
    public static boolean crashlyticsEnabled = false;

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void log(String msg) {
        i(msg);
    }

    public static void report(String msg) {
        i(msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(String msg) {
        trace(msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    public static void exception(String tag, String msg, Exception e) {
        error(tag, msg, e);
    }

    public static void error(Exception e) {
        // String.valueOf gives the exception's toString, its class and message, as the log text,
        // and passing e as well appends its stack trace.
        error(TAG, String.valueOf(e), e);
    }

    public static void e(Exception e) {
        error(e);
    }

    public static void exception(Exception e) {
        error(e);
    }

    public static void log(Exception e) {
        error(e);
    }

    public static void logError(Exception e) {
        error(e);
    }

    public static void logException(Exception e) {
        error(e);
    }

    public static void printException(Exception e) {
        error(e);
    }

    public static void logApiError(Object source, Bundle info) {
        // The source argument is not used, and the Bundle appears in the message through its own
        // toString.
        Log.e(TAG, "api error " + info);
    }

    public static void logIntent(String msg, Intent intent) {
        // A null intent logs as "null" for both the intent and its extras, without throwing.
        Log.d(TAG, msg + " " + intent + " " + (intent == null ? null : intent.getExtras()));
    }

    /** Turns on Picasso's own logging in debug builds. */
    public static void setPicasso(Picasso picasso) {
        // Picasso's logging follows isDebug at the moment of this call, so changing isDebug later
        // does not update an instance that is already configured.
        picasso.setLoggingEnabled(isDebug);
    }
}
