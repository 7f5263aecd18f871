/*
 * Converts between dp and px using the context's display metrics, measures the screen, and sends
 * link or banner JSON to a page of MainActivity. The width getters also store their latest result
 * in the static screenWidth and screenWidthDp fields, so those fields hold only what the last call
 * measured and stay 0 until a call runs. openBanner, openRedirect, sendRedirect and sendRequest
 * all forward to handleRedirect, which ignores its source argument.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import com.peldavio.someday.activity.MainActivity;
import org.json.JSONObject;

/** Screen sizes, dp conversion and opening the page a link or banner points to. */
public class DisplayUtil {
    /** The last measured screen width in px and dp. */
    public static int screenWidth;
    public static int screenWidthDp;

    /** What ScheduleFragment offers to the dialogs it opens. */
    public interface ItemActionListener {
        void onRetry();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 2.0 gives 3 px, and 10 dp at density 1.5
        // gives 15 px.
        return Math.round(dp * metrics(context).density);
    }

    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        // Rounds after dividing, so 1080 px at density 2.625 gives 411 dp, and 411 dp converts
        // back to 1079 px: a round trip can be off by one pixel.
        return Math.round(px / metrics(context).density);
    }

    public static int getDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static int getScreenWidth(Context context) {
        screenWidth = metrics(context).widthPixels;
        return screenWidth;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenWidthDp(Context context) {
        // Updates both static fields, screenWidth through getScreenWidth and then screenWidthDp.
        screenWidthDp = pxToDp(context, getScreenWidth(context));
        return screenWidthDp;
    }

    public static int screenWidthDp(Context context) {
        return getScreenWidthDp(context);
    }

    public static int getWidthDp(Context context) {
        return getScreenWidthDp(context);
    }

    public static int getScreenHeightDp(Context context) {
        // Unlike the width getters, this stores nothing in a static field.
        return pxToDp(context, metrics(context).heightPixels);
    }

    /**
     * Opens the main page that the link's "redirect_to" names, handing on "redirect_to_detail",
     * the screen it came from and the link type.
     */
    public static void handleRedirect(Activity activity, int screenIndex, JSONObject link, int type, Object source) {
        int page = link.optInt("redirect_to");
        // optInt gives 0 when redirect_to is missing or cannot be read as a number, so such links
        // do nothing, and so does any link opened from an activity other than MainActivity.
        if (page <= 0 || !(activity instanceof MainActivity)) return;
        Bundle extra = new Bundle();
        // optString gives an empty string when redirect_to_detail is absent, so this extra is
        // never null.
        extra.putString("redirect_to_detail", link.optString("redirect_to_detail"));
        extra.putInt("from", screenIndex);
        extra.putInt("type", type);
        ((MainActivity) activity).openPage(page, extra);
    }

    public static void openBanner(Activity activity, int screenIndex, JSONObject link, int type, Object source) {
        handleRedirect(activity, screenIndex, link, type, source);
    }

    public static void openRedirect(Activity activity, int screenIndex, JSONObject link, int type, Object source) {
        handleRedirect(activity, screenIndex, link, type, source);
    }

    public static void sendRedirect(Activity activity, int screenIndex, JSONObject link, int type, Object source) {
        handleRedirect(activity, screenIndex, link, type, source);
    }

    public static void sendRequest(Activity activity, int screenIndex, JSONObject link, int type, Object source) {
        handleRedirect(activity, screenIndex, link, type, source);
    }
}
