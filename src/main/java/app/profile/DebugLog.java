/*
 * Static wrappers over android.util.Log: log writes at debug level and error at error level, both
 * under the given tag.
 */
package app.profile;

import android.util.Log;

/** Tagged log lines. */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
