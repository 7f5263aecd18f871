/*
 * Wraps one private SharedPreferences file behind typed static getters and setters, each tied to a
 * fixed key. Missing keys fall back to 0, false, an empty string, or a default given by the
 * method. Every write goes through a private save or remove that applies its own one-key edit.
 * Multi-key updates such as setLoginState or clearCachedIds are therefore separate edits, not one.
 * Many public methods are aliases with the same arguments. Per-user values add an underscore and
 * the user number to the key. The device values come from system settings, Build or the package
 * manager instead of the file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's stored settings, all in the one preferences file SomeDay_Prefs (shared with
 * PrefsHelper and ContextHelper). Keys are snake_case names of what they hold; values kept per
 * user add "_" + the user number to the key.
 */
public class AppPrefs {
    public static final String NAME = "SomeDay_Prefs";

    public static SharedPreferences prefs(Context context) {
        // Looked up on each call; the platform keeps one instance per file name in the process, so
        // all helpers here share the same cached data.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static int intOf(Context context, String key) {
        // Int reads default to 0 unless the three-argument form is given another default, as the
        // notification and push states are.
        return intOf(context, key, 0);
    }

    private static int intOf(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static long longOf(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    private static boolean boolOf(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static String stringOf(Context context, String key) {
        // A missing key reads as an empty string rather than null, so callers can test isEmpty
        // directly.
        return prefs(context).getString(key, "");
    }

    private static void save(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background. A read right after a
        // save sees the new value, but the write may be lost if the process dies before it
        // finishes.
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void remove(Context context, String key) {
        // After removal, each getter falls back to its own default for that key.
        prefs(context).edit().remove(key).apply();
    }

    // The signed-in user's number.

    public static void setUserNo(Context context, int userNo) {
        save(context, "user_no", userNo);
    }

    public static void setUserNum(Context context, int userNo) {
        setUserNo(context, userNo);
    }

    public static int getUserNo(Context context) {
        // user_no is the single key behind getUserNumber, getLoginUserNo, getUserIndex, getUserId,
        // getMemberIndex, getLogUserId, getSessionId and getSnsAccountNo. All of them read 0
        // before any login is stored.
        return intOf(context, "user_no");
    }

    public static int getUserNumber(Context context) {
        return getUserNo(context);
    }

    public static int getLoginUserNo(Context context) {
        return getUserNo(context);
    }

    public static int getUserIndex(Context context) {
        return getUserNo(context);
    }

    public static int getUserId(Context context) {
        return getUserNo(context);
    }

    public static int getMemberIndex(Context context) {
        return getUserNo(context);
    }

    public static int getLogUserId(Context context) {
        return getUserNo(context);
    }

    public static int getSessionId(Context context) {
        return getUserNo(context);
    }

    public static String getAccessToken(Context context) {
        return String.valueOf(getUserNo(context));
    }

    public static String getUserToken(Context context) {
        return getAccessToken(context);
    }

    /** Stores the user number and whether the login is kept. */
    public static void setLoginState(Context context, int userNo, boolean autoLogin) {
        // Two separate edits: the user number is written first, then the auto-login flag.
        setUserNo(context, userNo);
        setAutoLogin(context, autoLogin);
    }

    public static void setLoginInfo(Context context, int userNo, boolean autoLogin) {
        // setLoginInfo, setLoggedIn, setSignupState and resetLogin all forward here with the same
        // three arguments.
        setLoginState(context, userNo, autoLogin);
    }

    public static void setLoggedIn(Context context, int userNo, boolean autoLogin) {
        setLoginState(context, userNo, autoLogin);
    }

    public static void setSignupState(Context context, int userNo, boolean autoLogin) {
        setLoginState(context, userNo, autoLogin);
    }

    public static void resetLogin(Context context, int userNo, boolean autoLogin) {
        setLoginState(context, userNo, autoLogin);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        save(context, "auto_login", autoLogin);
    }

    /** Whether a login password is stored (PrefsHelper's "password"). */
    public static boolean hasSavedPassword(Context context) {
        // A stored empty string counts as no password, the same as a missing key.
        return !stringOf(context, "password").isEmpty();
    }

    public static boolean isLoggedIn(Context context) {
        return hasSavedPassword(context);
    }

    // Login type: 0 email, others the SNS logins.

    public static void setLoginType(Context context, int type) {
        save(context, "login_type", type);
    }

    public static void setSavedLoginType(Context context, int type) {
        setLoginType(context, type);
    }

    public static int getLoginType(Context context) {
        return intOf(context, "login_type");
    }

    public static void setPendingLoginType(Context context, int type) {
        // The pending login type and pending user number live under their own keys. Nothing here
        // copies them into login_type or user_no.
        save(context, "pending_login_type", type);
    }

    public static int getPendingLoginType(Context context) {
        return intOf(context, "pending_login_type");
    }

    public static void setPendingUserNo(Context context, int userNo) {
        save(context, "pending_user_no", userNo);
    }

    public static int getPendingUserNo(Context context) {
        return intOf(context, "pending_user_no");
    }

    public static int getSnsAccountNo(Context context) {
        return getUserNo(context);
    }

    public static void setSnsLogin(Context context, boolean sns) {
        save(context, "sns_login", sns);
    }

    public static void setLoginKey(Context context, String key) {
        save(context, "login_key", key);
    }

    public static void setPassSaved(Context context, boolean saved) {
        save(context, "pass_saved", saved);
    }

    public static void setPasswordRequired(Context context, boolean required) {
        save(context, "password_required", required);
    }

    /** True on the first start only: reading it uses the first run up. */
    public static boolean isFirstRun(Context context) {
        // A read with a side effect. On a fresh install first_run_used is missing, so this returns
        // true and stores true; every later call returns false until the app's data is cleared.
        boolean first = !boolOf(context, "first_run_used");
        if (first) save(context, "first_run_used", true);
        return first;
    }

    public static void setConditionChecked(Context context) {
        save(context, "condition_checked", true);
    }

    public static int getSignupStep(Context context) {
        // The sign-up step reads 0 when no step has been saved yet.
        return intOf(context, "signup_step");
    }

    public static void setSignupStep(Context context, int step) {
        save(context, "signup_step", step);
    }

    // Device and push.

    public static void setPushToken(Context context, String token) {
        save(context, "push_token", token);
    }

    public static void setFcmToken(Context context, String token) {
        // setFcmToken and saveFcmToken both store into push_token, which getPushToken and
        // getDeviceRegId read back.
        setPushToken(context, token);
    }

    public static void saveFcmToken(Context context, String token) {
        setPushToken(context, token);
    }

    public static String getPushToken(Context context) {
        return stringOf(context, "push_token");
    }

    public static String getDeviceRegId(Context context) {
        return getPushToken(context);
    }

    public static String getDeviceId(Context context) {
        // Read from the system's secure settings each time, not stored in this file.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceKey(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceInfo(Context context) {
        // Only the device model; the context is not used.
        return Build.MODEL;
    }

    public static long getInstallTime(Context context) {
        try {
            // The first install time in milliseconds since the epoch. The catch returns 0 when the
            // package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void setServerPort(Context context, int port) {
        save(context, "server_port", port);
    }

    public static int getServerPort(Context context) {
        return intOf(context, "server_port");
    }

    public static long getAllowedBackgroundTime(Context context) {
        // Defaults to 20 when the key is missing, unlike the 0 default of the other long reads.
        return longOf(context, "allowed_background_time", 20);
    }

    public static String getMd(Context context) {
        return stringOf(context, "md");
    }

    public static long getTtmd(Context context) {
        return longOf(context, "ttmd", 0);
    }

    public static long getIntroQrCode(Context context) {
        return longOf(context, "intro_qr_code", 0);
    }

    public static long getAbTestId(Context context) {
        return longOf(context, "ab_test_id", 0);
    }

    public static void clearAbTestId(Context context) {
        remove(context, "ab_test_id");
    }

    public static String getTicket(Context context) {
        return stringOf(context, "ticket");
    }

    public static String getAssociatedNumber(Context context) {
        return stringOf(context, "associated_number");
    }

    public static int getCompanyNo(Context context) {
        return intOf(context, "company_no");
    }

    public static int getExtraState(Context context) {
        return intOf(context, "extra_state");
    }

    // Named flags (item expiry popups).

    public static boolean getFlag(Context context, String key) {
        // Named flags use the caller's key as it is, with no prefix. A flag name must not match
        // one of this class's fixed keys, or the two would overwrite each other.
        return boolOf(context, key);
    }

    public static boolean hasFlag(Context context, String key) {
        return getFlag(context, key);
    }

    public static void record(Context context, String key) {
        // record only ever stores true; clearFlag removes the key, so getFlag reads false again.
        save(context, key, true);
    }

    public static void clearFlag(Context context, String key) {
        remove(context, key);
    }

    public static void removeFlag(Context context, String key) {
        clearFlag(context, key);
    }

    public static void setLikeMonthly(Context context, boolean on) {
        save(context, "like_monthly", on);
    }

    public static void setFlag(Context context, boolean on) {
        // Takes no key: it always writes like_monthly.
        setLikeMonthly(context, on);
    }

    // Values kept per user.

    public static int getInt(Context context, int userNo, String key) {
        // Per-user key: "seen_noti_no" for user 42 becomes "seen_noti_no_42", so each account on
        // the device keeps its own value. Passing user 0 still makes a distinct "_0" key.
        return intOf(context, key + "_" + userNo);
    }

    public static void putInt(Context context, int userNo, String key, int value) {
        save(context, key + "_" + userNo, value);
    }

    public static int getPrefInt(Context context, int userNo, String key) {
        return getInt(context, userNo, key);
    }

    public static void setPrefInt(Context context, int userNo, String key, int value) {
        putInt(context, userNo, key, value);
    }

    public static int getUserInt(Context context, int userNo, String key) {
        return getInt(context, userNo, key);
    }

    public static void putUserInt(Context context, int userNo, String key, int value) {
        putInt(context, userNo, key, value);
    }

    public static int getInduceTime(Context context, int userNo, String key) {
        return getInt(context, userNo, key);
    }

    public static int getSeenNotiNo(Context context, int userNo) {
        return getInt(context, userNo, "seen_noti_no");
    }

    public static void setSeenNotiNo(Context context, int userNo, int notiNo) {
        putInt(context, userNo, "seen_noti_no", notiNo);
    }

    // Notification tabs.

    public static int getAskAnswerCount(Context context) {
        // The ask-answer and report-answer groups mirror each other: a count, a time, a checked
        // value and a last number, each under its own key and defaulting to 0.
        return intOf(context, "ask_answer_count");
    }

    public static void setAskAnswerCount(Context context, int count) {
        save(context, "ask_answer_count", count);
    }

    public static int getAskAnswerTime(Context context) {
        return intOf(context, "ask_answer_time");
    }

    public static void setAskAnswerChecked(Context context, int checked) {
        save(context, "ask_answer_checked", checked);
    }

    public static int getLastAskAnswerNo(Context context) {
        return intOf(context, "last_ask_answer_no");
    }

    public static void setLastAskAnswerNo(Context context, int no) {
        save(context, "last_ask_answer_no", no);
    }

    public static int getReportAnswerCount(Context context) {
        return intOf(context, "report_answer_count");
    }

    public static void setReportAnswerCount(Context context, int count) {
        save(context, "report_answer_count", count);
    }

    public static int getReportAnswerTime(Context context) {
        return intOf(context, "report_answer_time");
    }

    public static void setReportAnswerChecked(Context context, int checked) {
        save(context, "report_answer_checked", checked);
    }

    public static int getLastReportAnswerNo(Context context) {
        return intOf(context, "last_report_answer_no");
    }

    public static void setLastReportAnswerNo(Context context, int no) {
        save(context, "last_report_answer_no", no);
    }

    public static void setFriendsTabTime(Context context, int seconds) {
        save(context, "friends_tab_time", seconds);
    }

    public static void setReportsTabTime(Context context, int seconds) {
        save(context, "reports_tab_time", seconds);
    }

    // -1 until the phone's notification state is first reported.
    public static int getSysNotiStatus(Context context) {
        // -1 is the default here and for push_state, so it can be told apart from any state a
        // caller saves.
        return intOf(context, "sys_noti_status", -1);
    }

    public static void setSysNotiStatus(Context context, int status) {
        save(context, "sys_noti_status", status);
    }

    public static int getPushState(Context context) {
        return intOf(context, "push_state", -1);
    }

    public static void setPushState(Context context, int state) {
        save(context, "push_state", state);
    }

    /** Blocked users: a comma list of user numbers. */
    public static void addBlockedUser(Context context, String userNo) {
        String list = getBlockedUsers(context);
        // Appends without a duplicate check. Adding "7" to "3,5" stores "3,5,7", and adding "5"
        // again stores "3,5,7,5". An empty list takes the number alone, so no leading comma
        // appears.
        save(context, "blocked_users", list.isEmpty() ? userNo : list + "," + userNo);
    }

    public static String getBlockedUsers(Context context) {
        return stringOf(context, "blocked_users");
    }

    public static String getBlockedSenders(Context context) {
        return getBlockedUsers(context);
    }

    // Visits, popups and counters.

    public static int getLastVisitTime(Context context) {
        return intOf(context, "last_visit_time");
    }

    public static void saveLastVisitTime(Context context) {
        // Stores seconds since the epoch as an int: the milliseconds are divided by 1000 before
        // the cast, so 1,700,000,000,000 ms becomes 1,700,000,000.
        save(context, "last_visit_time", (int) (System.currentTimeMillis() / 1000L));
    }

    public static void setStarLevel(Context context, int star) {
        save(context, "star_level", star);
    }

    public static void saveStarLevel(Context context, int star) {
        // An alias of setStarLevel, writing the same star_level key.
        setStarLevel(context, star);
    }

    public static void setMatchRewardChecked(Context context, boolean checked) {
        save(context, "match_reward_checked", checked);
    }

    public static void setFirstDayMatchingAmount(Context context, int amount) {
        save(context, "first_day_matching_amount", amount);
    }

    public static int getStoreDay(Context context) {
        return intOf(context, "store_day");
    }

    public static void setStoreDayChecked(Context context, boolean checked) {
        save(context, "store_day_checked", checked);
    }

    public static String getCachedIds(Context context) {
        return stringOf(context, "cached_ids");
    }

    public static long getCachedTime(Context context) {
        return longOf(context, "cached_time", 0);
    }

    public static void clearCachedIds(Context context) {
        // Both keys are removed, so afterwards getCachedIds reads empty and getCachedTime reads 0
        // together.
        remove(context, "cached_ids");
        remove(context, "cached_time");
    }

    public static void markAsShown(Context context) {
        // Each call adds one to open_count, counting up from 0 when the key is missing.
        save(context, "open_count", getOpenCount(context) + 1);
    }

    public static int getOpenCount(Context context) {
        return intOf(context, "open_count");
    }

    public static boolean isPopupShown(Context context) {
        return boolOf(context, "popup_shown");
    }

    public static void setPopupShown(Context context, boolean shown) {
        save(context, "popup_shown", shown);
    }

    public static int getSomeCount(Context context) {
        return intOf(context, "some_count");
    }

    public static void setSomeCount(Context context, int count) {
        save(context, "some_count", count);
    }

    public static void setVersionCheck(Context context, int version) {
        save(context, "version_check", version);
    }

    public static void setExpPopupShown(Context context) {
        // Only ever stores true; this class has no method that resets it.
        save(context, "exp_popup_shown", true);
    }

    public static int getInduceCount(Context context) {
        return intOf(context, "induce_count");
    }

    public static int getNoticeCount(Context context) {
        return intOf(context, "notice_count");
    }

    public static void addNoticeCount(Context context) {
        // Each call adds one to notice_count, reading 0 first when the key is missing.
        save(context, "notice_count", getNoticeCount(context) + 1);
    }
}
