/*
 * Controls whether an Activity's window may be captured by adding FLAG_SECURE to block capture or
 * clearing it to allow capture. apply chooses between the two from AppConfig.captureOn and does
 * nothing for a context that is not an Activity. enable, stop, startCapture and refresh each
 * forward to reset or to apply, directly or through enable.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/** Screen capture: blocked with FLAG_SECURE unless the server allows it (AppConfig.captureOn). */
public class CaptureManager {

    public static void block(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static void reset(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    public static void enable(Activity activity) {
        reset(activity.getWindow());
    }

    public static void stop(Activity activity) {
        // Goes through enable to reset, so stopping leaves capture allowed rather than blocked.
        enable(activity);
    }

    /** Sets the window's capture state from AppConfig.captureOn. */
    public static void apply(Context context) {
        if (!(context instanceof Activity)) return;
        if (AppConfig.captureOn) enable((Activity) context);
        else block((Activity) context);
    }

    public static void startCapture(Activity activity) {
        apply(activity);
    }

    public static void refresh(Activity activity) {
        apply(activity);
    }
}
