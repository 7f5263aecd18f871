/*
 * Serves as the process-wide Application object and holds state that screens share. onCreate sets
 * up crash reporting, a shared Picasso loader with a disk cache, analytics, a preferences wrapper
 * and the Kakao SDK, then stores the instance in a static field. Screens call into it for shared
 * work. login parses the server's profile response into static fields of AppConstants and
 * AppConfig. loadStoreItems and loadUserItems fill the store and owned-item lists, and the refresh
 * methods fetch counts and redraw badge views. Most network callbacks read currentActivity and
 * currentFragment when the response arrives, so screens must set these through init,
 * registerFcmToken or setCurrentFragment beforehand.
 */
package com.peldavio.someday;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.renvilin.StoreFragment;
import app.model.ItemCategory;
import app.model.ItemInfo;
import app.model.Region;
import app.profile.MyInfoFragment;
import app.profile.ScheduleFragment;
import app.util.AnalyticsTracker;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.ContextHelper;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.TextUtil;

import androidx.multidex.MultiDexApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.activity.LockActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.billing.billingrepo.BillingClientLifecycle;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import com.google.gson.JsonObject;
import androidx.multidex.MultiDex;
import com.kakao.sdk.common.KakaoSdk;

/**
 * Extends MultiDexApplication and also calls MultiDex.install in attachBaseContext. Every public
 * method here runs against whichever activity and fragment the screens last registered in the
 * fields below.
 */
public class SomeDayApp extends MultiDexApplication {

    /**
     * Written at the end of onCreate, so it stays null until prefs and analytics exist; volatile
     * makes the written reference visible to other threads.
     */
    private static volatile SomeDayApp instance;
    /**
     * Created in onCreate; updateNotiBadge reads its "no_noti" flag to decide whether the unread
     * badge may be shown at all.
     */
    public ContextHelper prefs;
    /**
     * Holds the password value login actually sent, either the hash or a 40-character input passed
     * through, so the login callback can hand the same value to saveCredentials.
     */
    private String password;

    /**
     * Set in onCreate; saveUserInfo2 writes the user id and several profile fields to it as user
     * properties after each successful parse.
     */
    public FirebaseAnalytics analytics;
    public boolean hasLoadedUser;

    /**
     * The activity whose views the badge methods search and on which dialogs are built; it stays
     * null until init or registerFcmToken supplies one, and the callbacks read it when the
     * response arrives, not when the request was sent.
     */
    public Activity currentActivity;
    public String labelText;
    public boolean noticeShown;
    private JSONArray examples;
    private JSONArray ownItemList;
    /**
     * Last known unread notification count; updateNotiBadge draws this cached value at once, then
     * replaces it with the server's "noti_count".
     */
    public int notiCount = 0;
    /**
     * Last known count from the matched-user request; refreshMatchedBadge draws it at once and
     * overwrites it with "user_cnt" when the server answers.
     */
    public int matchedUserCount = 0;

    /**
     * Set by loadStoreItems from "show_footer" only when the list has at least one entry; an empty
     * list keeps the previous value.
     */
    public boolean showFooter;
    /**
     * Defaults to true when "vat_text_visible" is missing from the store response.
     */
    public boolean vatTextVisible;

    /**
     * Raw list of Region objects searched by id in findCachedItem, so each element is cast on
     * read; anything else stored here makes those casts throw.
     */
    public ArrayList cachedItems = new ArrayList();
    /**
     * Raw list of ItemCategory objects rebuilt by loadStoreItems, filled once on first successful
     * login while still empty, and searched by findItemBySku.
     */
    public ArrayList storeItems = new ArrayList();

    /**
     * Only stored and returned through setPendingObject and getPendingObject; nothing else here
     * reads it.
     */
    private JSONObject pendingObject;

    public String pendingMessage = "";
    public String pendingTitle = "";

    /**
     * Read by popup and item callbacks to decide which fragment methods to call; updated through
     * setCurrentFragment.
     */
    public Fragment currentFragment;

    /**
     * Asks the billing companion for its instance on every call, passing this Application as the
     * context.
     */
    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(this);
    }

    /**
     * The profile pages call this first, so the callbacks that follow act on their activity.
     */
    public void init(Context context) {
        // Any other kind of context leaves currentActivity as it was, so a later callback still
        // targets the previous activity.
        if (context instanceof Activity) currentActivity = (Activity) context;
    }

    public void setExamples(JSONArray examples) {
        this.examples = examples;
    }

    public void setPendingObject(JSONObject pendingObject) {
        this.pendingObject = pendingObject;
    }

    public JSONObject getPendingObject() {
        return pendingObject;
    }

    /**
     * Records the activity and asks Firebase Messaging for the token asynchronously; on success
     * the token is stored through AppPrefs using whatever activity is current when the callback
     * runs, and a failed task is dropped without a retry.
     */
    public void registerFcmToken(Activity activity) {
        currentActivity = activity;

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) return;
                String token = task.getResult();
                Log.e("fcm token : ", token);
                AppPrefs.setFcmToken(currentActivity, token);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the base context is attached before MultiDex loads the secondary
        // dex files from it.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Indexes here line up with the values returned by getPopupIconRes, and badgeIconIds below
     * uses the same order, so a new type needs an entry in both arrays and a branch in both lookup
     * methods.
     */
    final int[] popupIconIds = {
            R.drawable.popup_icon_like_once,
            R.drawable.popup_icon_like_30_day,
            R.drawable.popup_icon_like_90_day,
            R.drawable.popup_icon_no_miss,
            R.drawable.popup_icon_my_charm_point,
            R.drawable.popup_icon_your_charm_point,
            R.drawable.popup_icon_our_charm_point,
            R.drawable.popup_icon_today_some,
            R.drawable.popup_icon_charm_point_top,
            R.drawable.popup_icon_ideal_type_setting,
            R.drawable.popup_icon_my_secret,
            R.drawable.popup_icon_power_search
    };
    final int[] badgeIconIds = {
            R.drawable.badge_icon_like_once,
            R.drawable.badge_icon_like_30_day,
            R.drawable.badge_icon_like_90_day, R.drawable.badge_icon_no_miss, R.drawable.badge_icon_my_charm_point, R.drawable.badge_icon_your_charm_point, R.drawable.badge_icon_our_charm_point, R.drawable.badge_icon_today_some, R.drawable.badge_icon_charm_point_top,
            R.drawable.badge_icon_ideal_type_setting,
            R.drawable.badge_icon_my_secret,
            R.drawable.badge_icon_power_search
    };

    /**
     * Tests substrings in a fixed order and the first hit wins, so order matters:
     * "your_charm_point_30_day" also contains "our_charm_point_30_day" and only gets index 5
     * because its branch comes first. A null type throws NullPointerException.
     */
    public int getPopupIconRes(String type) {
        if (type.contains("like_once")) return popupIconIds[0];
        else if (type.contains("like_30_day")) return popupIconIds[1];
        else if (type.contains("like_90_day")) return popupIconIds[2];
        else if (type.contains("no_miss")) return popupIconIds[3];
        else if (type.contains("my_charm_point_30_day")) return popupIconIds[4];
        else if (type.contains("your_charm_point_30_day")) return popupIconIds[5];
        else if (type.contains("our_charm_point_30_day")) return popupIconIds[6];
        else if (type.contains("today_some")) return popupIconIds[7];
        else if (type.contains("charm_point_top")) return popupIconIds[8];
        else if (type.contains("ideal_type_setting_30_day")) return popupIconIds[9];
        else if (type.contains("my_secret_30_day")) return popupIconIds[10];
        else if (type.contains("power_search")) return popupIconIds[11];
        // No branch matched; 0 is not a drawable id, so callers must treat it as no icon.
        return 0;
    }

    /**
     * Follows exactly the same substring order as getPopupIconRes but indexes badgeIconIds, so the
     * two must be edited together.
     */
    public int getBadgeIconRes(String type) {
        if (type.contains("like_once")) return badgeIconIds[0];
        else if (type.contains("like_30_day")) return badgeIconIds[1];
        else if (type.contains("like_90_day")) return badgeIconIds[2];
        else if (type.contains("no_miss")) return badgeIconIds[3];
        else if (type.contains("my_charm_point_30_day")) return badgeIconIds[4];
        else if (type.contains("your_charm_point_30_day")) return badgeIconIds[5];
        else if (type.contains("our_charm_point_30_day")) return badgeIconIds[6];
        else if (type.contains("today_some")) return badgeIconIds[7];
        else if (type.contains("charm_point_top")) return badgeIconIds[8];
        else if (type.contains("ideal_type_setting_30_day")) return badgeIconIds[9];
        else if (type.contains("my_secret_30_day")) return badgeIconIds[10];
        else if (type.contains("power_search")) return badgeIconIds[11];
        return 0;
    }

    /**
     * Reads list_labels one past the given index, so type 0 returns the second entry and type -1
     * the first, unlike getListLabel which uses its argument directly; an index beyond the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getCategoryName(int type) {
        String[] arr = getResources().getStringArray(R.array.list_labels);
        String name = arr[type + 1];
        return name;
    }

    /**
     * Skips both the redraw and the request when no user is logged in (userNo 0). The cached count
     * is drawn first so the badge reflects the last value without waiting for the network.
     */
    public void refreshMatchedBadge() {
        if (AppConstants.userNo == 0) return;

        try {
            // Either badge view may be missing from the current layout, hence the null checks; the
            // catch also covers a null currentActivity.
            TextView tvBadge = currentActivity.findViewById(R.id.match_badge_1);
            TextView tvBadge2 = currentActivity.findViewById(R.id.match_badge_2);

            if (tvBadge != null) {
                if (matchedUserCount == 0) {
                    tvBadge.setVisibility(View.GONE);
                } else {
                    tvBadge.setVisibility(View.VISIBLE);
                    tvBadge.setText("" + matchedUserCount);
                }
            }
            if (tvBadge2 != null) {
                if (matchedUserCount == 0) {
                    tvBadge2.setVisibility(View.GONE);
                } else {
                    tvBadge2.setVisibility(View.VISIBLE);
                    tvBadge2.setText("" + matchedUserCount);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The callback re-reads currentActivity when the response arrives, so the redraw targets
        // whatever screen is current then.
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.getUnOpenMatchedUserCnt("getUnOpenMatchedUserCnt", AppConstants.userNo).enqueue(new ApiCallback(currentActivity, "getUnOpenMatchedUserCnt") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    // optInt yields 0 when "user_cnt" is missing, which hides both badges.
                    matchedUserCount = result.optInt("user_cnt");

                    // Also pushes the same count to the launcher icon through a broadcast before
                    // redrawing the in-app badges.
                    updateBadgeCount(currentActivity, matchedUserCount);

                    TextView tvBadge = currentActivity.findViewById(R.id.match_badge_1);
                    TextView tvBadge2 = currentActivity.findViewById(R.id.match_badge_2);

                    if (tvBadge != null) {
                        if (matchedUserCount == 0) {
                            tvBadge.setVisibility(View.GONE);
                        } else {
                            tvBadge.setVisibility(View.VISIBLE);
                            tvBadge.setText("" + matchedUserCount);
                        }
                    }
                    if (tvBadge2 != null) {
                        if (matchedUserCount == 0) {
                            tvBadge2.setVisibility(View.GONE);
                        } else {
                            tvBadge2.setVisibility(View.VISIBLE);
                            tvBadge2.setText("" + matchedUserCount);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the BADGE_COUNT_UPDATE action with this package, the launcher activity class and the
     * count; only receivers that handle this action act on it. The broadcast goes through the
     * application, not through the given context.
     */
    public void updateBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        intent.putExtra("badge_count_package_name", context.getPackageName());

        // May be null when no launcher activity is found in this package.
        intent.putExtra("badge_count_class_name", findLauncherActivityName(context));

        intent.putExtra("badge_count", count);

        sendBroadcast(intent);
    }

    /**
     * Queries activities in this application's package that accept MAIN with the LAUNCHER category
     * and returns the first one's class name, or null when the query finds none.
     */
    private String findLauncherActivityName(Context context) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
        if (null != resolveInfos && resolveInfos.size() > 0) {
            return resolveInfos.get(0).activityInfo.name;
        }
        return null;
    }

    /**
     * Scans AppConfig.todaySomeList in order and returns the "isTodaySome" flag of the first entry
     * whose "user_no" equals userNo. A null list or no match gives false. An entry without
     * "user_no" reads as 0, so userNo 0 matches it.
     */
    public boolean isTodaySome(int userNo) {
        boolean result = false;

        if (AppConfig.todaySomeList != null) {
            for (int i = 0; i < AppConfig.todaySomeList.length(); i++) {
                JSONObject object = AppConfig.todaySomeList.optJSONObject(i);
                if (userNo == object.optInt("user_no", 0)) {
                    return object.optBoolean("isTodaySome", false);
                }
            }
        }

        return result;
    }

    /**
     * Converts the number to its decimal string before checking, so the list must hold strings:
     * contains uses equals, and an Integer 5 would not match "5".
     */
    public boolean isVisibleInSomeList(int userNo) {

        String userNoStr = String.valueOf(userNo);

        if (AppConfig.someListUserNos != null && AppConfig.someListUserNos.contains(userNoStr)) {
            // Both outcomes are logged at verbose level with the tested number.
            Logger.verbose("isVisibleInSomeList, contains : " + userNoStr);
            return true;
        }
        Logger.verbose("isVisibleInSomeList, not contains : " + userNoStr);

        return false;
    }

    /**
     * Stores the caller's list itself in AppConfig, so later changes to that list are seen by
     * isVisibleInSomeList.
     */
    public void setSomeListUserNos(ArrayList userNos) {
        AppConfig.someListUserNos = userNos;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash collection follows Logger.crashlyticsEnabled; login checks the same flag before
        // attaching the user id to crash reports.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Logger.crashlyticsEnabled);

        // 104857600 bytes is 100 × 1024 × 1024, a 100 MiB disk cache for downloaded images.
        OkHttp3Downloader downloader = new OkHttp3Downloader(this, 104857600L);

        Picasso picasso = new Picasso.Builder(this).downloader(downloader).build();

        // setSingletonInstance throws IllegalStateException if the default Picasso was already
        // created, so this has to run before any screen loads an image, which onCreate guarantees.
        Picasso.setSingletonInstance(picasso);

        // Logger receives the same Picasso instance the rest of the app uses through the
        // singleton.
        Logger.setPicasso(picasso);

        analytics = FirebaseAnalytics.getInstance(this);

        prefs = new ContextHelper(this);

        // Assigned only after analytics and prefs are created, so code reading the static instance
        // never sees those fields null.
        instance = this;

        // The Kakao SDK is initialised with the app key from string resources before any screen
        // can use it.
        KakaoSdk.init(this, getString(R.string.kakao_app_key));
    }

    /**
     * Re-requests owned items at most once per 5000 ms. With the last load at 10,000 ms, a call at
     * 13,000 gives 3000 and only refreshes the store fragment; a call at 15,001 gives 5001 and
     * reloads. A timestamp of 0 means nothing has loaded yet.
     */
    public void loadUserItems(Context context) {

        // reload at most once every 5 seconds
        if (AppConstants.lastItemsLoadTime == 0 || System.currentTimeMillis() - AppConstants.lastItemsLoadTime > 5000) {
            // The time is stored before the request, so a failed request still blocks another
            // attempt for five seconds.
            AppConstants.lastItemsLoadTime = System.currentTimeMillis();

            ApiService api = ApiClient.getInstance().create(ApiService.class);
            // Unlike most calls here, the callback is built with this Application as its context
            // rather than currentActivity.
            api.getUserItems("getUserItems", AppConstants.userNo).enqueue(new ApiCallback(this, "getUserItems") {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);

                    // Clearing happens before parsing, so an exception partway through leaves only
                    // the items read so far.
                    AppConstants.ownItems.clear();

                    DateFormat formatter = null;

                    try {
                        // getInt throws when "own_item_cnt" is missing; the catch below logs the
                        // exception through AnalyticsTracker instead of surfacing it.
                        int num = result.getInt("own_item_cnt");

                        if (num > 0) {
                            JSONArray array = result.getJSONArray("own_items");
                            // Loops "own_item_cnt" times rather than over the array length, so a
                            // count larger than the array throws JSONException and ends the loop.
                            for (int i = 0; i < num; i++) {
                                ItemInfo item = new ItemInfo();
                                item.isFree = array.getJSONObject(i).optBoolean("free", false);
                                item.managerName = array.getJSONObject(i).optString("manager_name");
                                item.starBenefit = array.getJSONObject(i).optBoolean("star_benefit", false);
                                item.freeText = array.getJSONObject(i).optString("free_text", "");
                                item.faq = array.getJSONObject(i).optInt("faq", 0);
                                item.male20sEvent = array.getJSONObject(i).optBoolean("male_20s_event");
                                item.noMissReward = array.getJSONObject(i).optBoolean("no_miss_reward", false);
                                // "item_sku" and "is_valid" are required; a missing one throws and
                                // stops parsing the remaining items.
                                item.sku = array.getJSONObject(i).getString("item_sku");
                                item.isValid = (array.getJSONObject(i).getInt("is_valid") == 1);

                                // A new formatter per item, using the device's default locale and
                                // time zone for the "yyyy-MM-dd HH:mm:ss" pattern.
                                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                try {
                                    // A date that does not fit the pattern becomes null and the
                                    // item is still added; a missing key throws JSONException
                                    // instead, which the outer catch handles.
                                    item.buyDate = formatter.parse(array.getJSONObject(i).getString("buy_date"));
                                } catch (ParseException ep) {
                                    item.buyDate = null;
                                }
                                try {
                                    item.expirationDate = formatter.parse(array.getJSONObject(i).getString("expiration_date"));
                                } catch (ParseException ep) {
                                    item.expirationDate = null;
                                }

                                AppConstants.ownItems.add(item);
                            }
                        }


                        // The store fragment's owned-state refresh runs only when that fragment is
                        // the current one.
                        if (currentFragment instanceof StoreFragment) {
                            ((StoreFragment) currentFragment).refreshRenviLinState();
                        }
                    } catch (Exception ex) {
                        // Any parse failure is logged through AnalyticsTracker under "etc", using
                        // the current activity.
                        AnalyticsTracker.Companion.getInstance(currentActivity).log("etc", "Exception : " + ex.toString());
                    }

                }
            });
        } else {
            // Within the five-second window the fragment still refreshes, using the ownItems
            // already in memory.
            if (currentFragment instanceof StoreFragment) {
                ((StoreFragment) currentFragment).refreshRenviLinState();
            }
        }

    }

    public void setOwnItemList(JSONArray ownItemList) {
        this.ownItemList = ownItemList;
    }

    public JSONArray getOwnItemList() {
        return ownItemList;
    }

    /**
     * Chooses the request by the saved login type: 0 for email and password, 6 for the same fields
     * sent with the type, and anything else for a social login with AppConfig.snsId and snsToken.
     * resultHandler must not be null. It receives 0 on success, 1 on failure or an unknown result,
     * 2 or 3 for those server results, and 5 or 6 for result 4.
     */
    public void login(String email, String password, boolean save, Handler resultHandler) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = null;
        String p;


        // Read through currentActivity, so a screen must have registered itself before logging in.
        String deviceRegId = AppPrefs.getDeviceRegId(currentActivity);
        // Device type is 1 for builds where Logger.isGooglePlay is false and 0 otherwise.
        int deviceType = (!Logger.isGooglePlay) ? 1 : 0;
        // The allowed background time from preferences is sent with every kind of login.
        long allowedTimeMinute = AppPrefs.getAllowedBackgroundTime(this);

        if (AppPrefs.getLoginType(this) == 0) {
            // a 40-character password is treated as already hashed
            try {
                // A newly hashed value is stored under "password", so the next login sends it
                // unchanged through the 40-character branch. If hashing throws, the raw input is
                // sent instead; a null password ends up as null the same way.
                if (password.length() != 40) {
                    p = TextUtil.hashPassword(password);
                    try {
                        new PrefsHelper(this).putString("password", p);
                    } catch (Exception e) {
                        Logger.exception(e);
                        e.printStackTrace();
                    }
                } else {
                    p = password;
                }
            } catch (Exception e) {
                p = password;
                Logger.exception(e);
                e.printStackTrace();
            }
            Logger.debug("pass final");
            // Kept in the field so the response callback can save exactly what was sent.
            this.password = p;
            // Sends the device model, OS release and SDK level along with a fixed version string
            // and the device registration id.
            call = api.login("login", email, p
                    , Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.4.1", deviceRegId, deviceType
                    , allowedTimeMinute);
        } else if (AppPrefs.getLoginType(this) == 6) {
            // Same hashing and saving rules as type 0; only the request method and its explicit
            // type argument differ.
            try {
                if (password.length() != 40) {
                    p = TextUtil.hashPassword(password);
                    try {
                        new PrefsHelper(this).putString("password", p);
                    } catch (Exception e) {
                        Logger.exception(e);
                        e.printStackTrace();
                    }
                } else {
                    p = password;
                }
            } catch (Exception e) {
                p = password;
                Logger.exception(e);
                e.printStackTrace();
            }
            Logger.debug("pass final");
            this.password = p;
            call = api.loginWithType("login", 6, email, p
                    , Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.4.1", deviceRegId, deviceType
                    , allowedTimeMinute);
        } else {
            // No password is involved; the social id and token must already be in AppConfig, and
            // the token is cleared when any response arrives.
            call = api.socialLogin("login", AppPrefs.getLoginType(this), AppConfig.snsId, AppConfig.snsToken,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.4.1", deviceRegId, deviceType
                    , allowedTimeMinute);
        }

        call.enqueue(new ApiCallback(this, "login") {
            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                // A network failure reports 1, the same code as an unknown server result.
                resultHandler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // A missing "result_value" reads as -1 and falls through to the final else, which
                // reports 1.
                int e = result.optInt("result_value", -1);
                Logger.debug("result_value : " + e);
                // The social token is cleared on every response, whatever the outcome, so a retry
                // needs a fresh one.
                AppConfig.snsToken = "";

                String email = result.optString("email");

                String message = result.optString("message");

                // The server may override the background time; 20 is used when it sends none.
                AppConfig.allowedBackgroundTime = result.optInt("allowedBackgroundTime", 20);

                if (e == 0) {
                    if (Logger.crashlyticsEnabled) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        // Crash reports get the server's user number with an "id_" prefix, for
                        // example "id_42".
                        crashlytics.setUserId("id_" + result.optInt("user_no"));
                        crashlytics.setCustomKey("name", result.optString("name"));
                    }

                    try {
                        if (result.optInt("user_no") != 0) {
                            // The user number is saved before parsing, so a later JSONException
                            // still leaves it stored while the handler receives 1.
                            AppPrefs.setUserNo(currentActivity, result.optInt("user_no"));
                        }
                        // Any missing required profile key throws JSONException here, which skips
                        // the rest of this block and reports 1.
                        saveUserInfo2(email, result);
                        // Store items are fetched only while the list is empty, so this runs on
                        // the first successful login of the process.
                        if (storeItems.size() == 0) {
                            loadStoreItems(currentActivity, null);
                        }

                        // Only email logins (type 0) save credentials here; a type 6 login has
                        // already stored its hash under "password" but not the email.
                        if (AppPrefs.getLoginType(currentActivity) == 0) {
                            saveCredentials(email, SomeDayApp.this.password);
                        }

                        PrefsHelper helper = new PrefsHelper(currentActivity);

                        // AppConstants.phoneNumber was just filled from "phone" by saveUserInfo2.
                        helper.putString("phone_number", AppConstants.phoneNumber);

                        int userNo = result.optInt("user_no", 0);
                        if (userNo > 0) {
                            AppPrefs.setUserNo(currentActivity, userNo);
                        }

                        // Passing "login" allows updateNotiBadge to open the notification page
                        // when a must-see notice is pending.
                        updateNotiBadge("login");

                        // Success is reported only after the profile, user number, credentials and
                        // phone number are all stored.
                        resultHandler.sendEmptyMessage(0);

                        Log.i("SomeDay", "result.res_value1 =  saveUserInfo()");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        resultHandler.sendEmptyMessage(1);
                    }
                } else if (e == 2) {
                    // Results 2 and 3 behave the same: a fixed failure dialog when the activity is
                    // still alive, saved login info reset to 0 and false, and their own code to
                    // the handler.
                    if (!currentActivity.isFinishing()) {
                        if (!AppConfig.dialogShowing) {
                            AppConfig.dialogShowing = false;
                            new AlertDialog.Builder(currentActivity).setMessage(R.string.login_fail_msg).setPositiveButton(R.string.dialog_btn_ok,
                                    null).setCancelable(false).show();
                        }
                    }
                    // Resetting the saved login info here happens even when no dialog was shown.
                    AppPrefs.setLoginInfo(currentActivity, 0, false);
                    resultHandler.sendEmptyMessage(2);
                } else if (e == 3) {
                    if (!currentActivity.isFinishing()) {
                        if (!AppConfig.dialogShowing) {
                            AppConfig.dialogShowing = false;
                            new AlertDialog.Builder(currentActivity).setMessage(R.string.login_fail_msg).setPositiveButton(R.string.dialog_btn_ok,
                                    null).setCancelable(false).show();
                        }
                    }
                    AppPrefs.setLoginInfo(currentActivity, 0, false);
                    resultHandler.sendEmptyMessage(3);
                } else if (e == 4) {
                    // Result 4 stores the profile and credentials like a success but skips
                    // crash-report ids, store loading and the badge refresh.
                    try {
                        saveUserInfo2(email, result);
                        int userNo = result.optInt("user_no", 0);
                        if (userNo > 0) {
                            AppPrefs.setUserNo(currentActivity, userNo);
                        }

                        if (AppPrefs.getLoginType(currentActivity) == 0) {
                            saveCredentials(email, SomeDayApp.this.password);
                        }

                        // A phone number shorter than five characters reports 5, for example an
                        // empty one; an 11-character number reports 6.
                        if (AppConstants.phoneNumber.length() < 5) {
                            resultHandler.sendEmptyMessage(5);
                        } else {
                            resultHandler.sendEmptyMessage(6);
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        resultHandler.sendEmptyMessage(1);
                    }
                } else if (e == 7) {
                    // Result 7 shows the server's own "message" text rather than a resource
                    // string, then reports 1.
                    if (!AppConfig.dialogShowing) {
                        AppConfig.dialogShowing = false;
                        new AlertDialog.Builder(currentActivity).setMessage(message).setPositiveButton(R.string.dialog_btn_ok,
                                null).setCancelable(false).show();
                    }
                    resultHandler.sendEmptyMessage(1);
                } else {
                    resultHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Writes both values to preferences as given; login passes the hashed or passed-through
     * password, not the typed text.
     */
    public void saveCredentials(String email, String password) {
        PrefsHelper helper = new PrefsHelper(this);
        helper.putString("email", email);
        helper.putString("password", password);
    }

    /**
     * Copies the login response into static fields of AppConstants and AppConfig. Keys read with
     * getX throw JSONException when missing, which stops partway and leaves earlier fields already
     * updated; keys read with optX fall back to defaults. Parsing problems in the split strings
     * throw unchecked exceptions instead.
     */
    private void saveUserInfo2(String email, JSONObject result) throws JSONException {

        AppConstants.userNo = result.getInt("user_no");
        // Analytics gets the user number as a string, for example "42".
        analytics.setUserId("" + AppConstants.userNo);
        AppConstants.email = email;
        AppConstants.userName = result.getString("name");
        AppConstants.phoneNumber = result.getString("phone");
        AppConstants.approvalDay = result.optString("approval_day");

        AppConstants.gender = result.optInt("sex");
        AppConstants.birthday = result.getString("birthday");
        AppConstants.nickname = result.getString("nickname");

        analytics.setUserProperty("email", AppConstants.email);
        analytics.setUserProperty("name", AppConstants.userName);
        analytics.setUserProperty("sex", "" + AppConstants.gender);
        analytics.setUserProperty("birthday", AppConstants.birthday);
        analytics.setUserProperty("nickname", AppConstants.nickname);

        AppConstants.joinState = result.getInt("join_state");
        AppConstants.suspendType = result.optInt("suspend_type");
        AppConstants.holdingDate = result.getString("holding_date");
        AppConstants.holdingDuration = result.getString("holding_duration");
        AppConstants.postponeReason = result.getString("postpone_reason");
        AppConstants.isAgePublic = result.getBoolean("is_age_public");
        // The five URL slots are blanked first so photos from a previous user do not survive a
        // shorter list; a "photo_cnt" larger than the slots throws ArrayIndexOutOfBoundsException.
        int phtCount = result.getInt("photo_cnt");
        String photo[] = new String[phtCount];
        for(int i = 0; i < 5; i++) {
            AppConstants.photoUrls[i] = "";
        }

        for (int i = 0; i < phtCount; i++) {
            // The "photo" array is looked up again for each index; a count larger than the array
            // throws JSONException.
            AppConstants.photoUrls[i] = result.getJSONArray("photo").getJSONObject(i).getString("url");
        }
        AppConstants.isPhotoPublic = result.getBoolean("is_photo_public");

        // Area and sub-area codes fill fixed two-element arrays, index 0 from the "1" keys and
        // index 1 from the "2" keys.
        AppConstants.areaCode[0] = result.getInt("area_code1");
        AppConstants.areaCode[1] = result.getInt("area_code2");
        AppConstants.subAreaCode[0] = result.getInt("sub_area_code1");
        AppConstants.subAreaCode[1] = result.getInt("sub_area_code2");
        AppConstants.marriage1 = result.getInt("marriage1");

        AppConstants.isOlderCheck = result.getBoolean("is_older_check");
        AppConstants.isSameAgeCheck = result.getBoolean("is_same_age_check");
        AppConstants.isYoungerCheck = result.getBoolean("is_younger_check");
        AppConstants.recomCode = result.getString("recom_code");

        // "life" is groups separated by ':', each a comma list of ints, for example "1,0,2:3,1,0"
        // for a 2x3 table. Fewer groups or values than AppConstants.lifeStates expects throws
        // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException. Neither
        // is a JSONException, so neither is caught by the JSONException handlers in login.
        String realLift[] = result.getString("life").split(":");

        // Row i of lifeStates comes from group i of the string; groups or values beyond the
        // table's size are ignored.
        for (int i = 0; i < AppConstants.lifeStates.length; i++) {
            String tmpLift[] = realLift[i].split(",");
            for (int j = 0; j < AppConstants.lifeStates[i].length; j++) {
                AppConstants.lifeStates[i][j] = Integer.valueOf(tmpLift[j]);
            }
        }
        Map<String, String> hashMap;
        // lifeTexts is rebuilt from "life_etc", each entry a map holding the "no" and "content"
        // strings.
        AppConstants.lifeTexts.clear();

        JSONArray lift_etc = result.getJSONArray("life_etc");
        for (int i = 0; i < lift_etc.length(); i++) {
            hashMap = new HashMap();
            hashMap.put("no", lift_etc.getJSONObject(i).getString("no"));
            hashMap.put("content", lift_etc.getJSONObject(i).getString("content"));
            AppConstants.lifeTexts.add(hashMap);
        }

        AppConstants.height = result.getString("height");
        AppConstants.isHeightPublic = result.getBoolean("is_height_public");
        AppConstants.weight = result.getString("weight");
        AppConstants.isWeightPublic = result.getBoolean("is_weight_public");
        AppConstants.bodyType = result.getInt("body_type");
        // An empty string must be tested before Integer.valueOf, because "".split(",") yields one
        // empty element that would throw NumberFormatException. Otherwise the first three values
        // become flags where 1 means true: "1,0,1" gives true, false, true, and fewer than three
        // values throws ArrayIndexOutOfBoundsException.
        String realBodyType2[] = result.getString("body_type2").split(",");
        if (result.getString("body_type2").equals("")) {
            AppConstants.bodyTypeFlags[0] = false;
            AppConstants.bodyTypeFlags[1] = false;
            AppConstants.bodyTypeFlags[2] = false;
        } else {
            AppConstants.bodyTypeFlags[0] = Integer.valueOf(realBodyType2[0]) == 1;
            AppConstants.bodyTypeFlags[1] = Integer.valueOf(realBodyType2[1]) == 1;
            AppConstants.bodyTypeFlags[2] = Integer.valueOf(realBodyType2[2]) == 1;
        }

        AppConstants.bloodType = result.getInt("blood_type");
        AppConstants.smoke = result.getInt("smoke");
        AppConstants.drinkingCount = result.getInt("drinking_count");
        AppConstants.drinkingAmount = result.getInt("drinking_amount");
        AppConstants.academicAbilityIndex = result.getInt("academic_ability");
        AppConstants.schoolName = result.getString("school_name");
        AppConstants.jobIndex = result.getInt("job");
        AppConstants.jobDescription = result.getString("work");
        AppConstants.companyName = result.getString("company_name");
        AppConstants.option1Checked = result.getBoolean("is_company_name_public");
        AppConstants.annualIncomeIndex = result.getInt("annual_income");
        AppConstants.option2Checked = result.getBoolean("is_annual_income_public");

        AppConstants.religionIndex = result.getInt("religion");


        AppConstants.marriageIndex = result.getInt("marriage2");

        // Same shape as body_type2 but stored as counts: "2,1,0" gives 2, 1 and 0, and an empty
        // string gives three zeros.
        String realBroth[] = result.getString("brotherhood").split(",");
        if (result.getString("brotherhood").equals("")) {
            AppConstants.brotherhoodCounts[0] = 0;
            AppConstants.brotherhoodCounts[1] = 0;
            AppConstants.brotherhoodCounts[2] = 0;
        } else {
            AppConstants.brotherhoodCounts[0] = Integer.valueOf(realBroth[0]);
            AppConstants.brotherhoodCounts[1] = Integer.valueOf(realBroth[1]);
            AppConstants.brotherhoodCounts[2] = Integer.valueOf(realBroth[2]);
        }
        AppConstants.option3Checked = result.getBoolean("is_brotherhood_public");
        AppConstants.heartCount = result.getInt("heart_cnt");
        AppConstants.idealTypeMarriage = result.getInt("ideal_type_marriage");
        String[] minAge = result.getString("ideal_type_age").split(",");
        // A single value, including an empty string, leaves the previous age flags unchanged.
        if (minAge.length > 1) {
            AppConstants.idealTypeAge[0] = Integer.valueOf(minAge[0]) == 1;
            AppConstants.idealTypeAge[1] = Integer.valueOf(minAge[1]) == 1;
            AppConstants.idealTypeAge[2] = Integer.valueOf(minAge[2]) == 1;
        }

        AppConstants.idealTypeMinAge[0] = result.getInt("ideal_type_min_age1");
        AppConstants.idealTypeMinAge[1] = result.getInt("ideal_type_min_age2");
        AppConstants.idealTypeMaxAge[0] = result.getInt("ideal_type_max_age1");
        AppConstants.idealTypeMaxAge[1] = result.getInt("ideal_type_max_age2");

        AppConstants.idealTypeMinHeight = result.getInt("ideal_type_min_height");
        AppConstants.idealTypeMaxHeight = result.getInt("ideal_type_max_height");
        AppConstants.idealTypeMinWeight = result.getInt("ideal_type_min_weight");
        AppConstants.idealTypeMaxWeight = result.getInt("ideal_type_max_weight");

        // Each ideal-type list below maps position i to a flag that is true only for 1: "1,0,1"
        // gives true, false, true. Fewer values than the target array throws
        // ArrayIndexOutOfBoundsException; extra values are ignored.
        String[] body = result.getString("ideal_type_body").split(",");
        for (int i = 0; i < AppConstants.idealTypeBody.length; i++) {
            AppConstants.idealTypeBody[i] = Integer.valueOf(body[i]) == 1;
        }

        String[] blood = result.getString("ideal_type_blood").split(",");
        for (int i = 0; i < AppConstants.idealTypeBlood.length; i++) {
            AppConstants.idealTypeBlood[i] = Integer.valueOf(blood[i]) == 1;
        }

        AppConstants.idealTypeSmoke = result.getInt("ideal_type_smoke");

        String[] drinkingCount = result.getString("ideal_type_drinking_count").split(",");
        for (int i = 0; i < AppConstants.idealTypeDrinkingCount.length; i++) {
            AppConstants.idealTypeDrinkingCount[i] = Integer.valueOf(drinkingCount[i]) == 1;
        }

        String[] drinkingAmount = result.getString("ideal_type_drinking_amount").split(",");
        for (int i = 0; i < AppConstants.idealTypeDrinkingAmount.length; i++) {

            // The length check turns missing trailing values into false instead of throwing: "1"
            // against three slots gives true, false, false. An empty string still splits into one
            // empty element, so it throws NumberFormatException.
            AppConstants.idealTypeDrinkingAmount[i] = (drinkingAmount.length > i) && Integer.valueOf(drinkingAmount[i]) == 1;
        }

        String[] academicAbility = result.getString("ideal_type_academic_ability").split(",");
        for (int i = 0; i < AppConstants.idealTypeAcademicAbility.length; i++) {
            AppConstants.idealTypeAcademicAbility[i] = Integer.valueOf(academicAbility[i]) == 1;
        }

        String[] job = result.getString("ideal_type_job").split(",");
        for (int i = 0; i < AppConstants.idealTypeJob.length; i++) {
            AppConstants.idealTypeJob[i] = Integer.valueOf(job[i]) == 1;
        }

        String[] religion = result.getString("ideal_type_religion").split(",");
        for (int i = 0; i < AppConstants.idealTypeReligion.length; i++) {
            AppConstants.idealTypeReligion[i] = Integer.valueOf(religion[i]) == 1;
        }

        AppConstants.idealTypeAnnualIncome = result.getInt("ideal_type_annual_income");

        AppConstants.isSingleCert = result.getBoolean("is_single_cert");
        AppConstants.isJobCert = result.getBoolean("is_job_cert");
        AppConstants.isAcademicCert = result.getBoolean("is_academic_cert");

        // Owned items are rebuilt here as in loadUserItems but with fewer fields; star_benefit,
        // faq, the event flags and no_miss_reward keep ItemInfo's defaults until loadUserItems
        // runs.
        AppConstants.ownItems.clear();

        int num = result.getInt("own_item_cnt");
        DateFormat formatter = null;

        if (num > 0) {
            JSONArray array = result.getJSONArray("own_items");
            // Loops "own_item_cnt" times like loadUserItems, so a count larger than the array
            // throws JSONException and fails the whole profile parse.
            for (int i = 0; i < num; i++) {
                ItemInfo item = new ItemInfo();
                item.isFree = array.getJSONObject(i).optBoolean("free", false);
                item.managerName = array.getJSONObject(i).optString("manager_name");
                item.freeText = array.getJSONObject(i).optString("free_text");
                item.sku = array.getJSONObject(i).getString("item_sku");
                item.isValid = (array.getJSONObject(i).getInt("is_valid") == 1);

                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    item.buyDate = formatter.parse(array.getJSONObject(i).getString("buy_date"));
                } catch (ParseException ep) {
                    item.buyDate = null;
                }
                try {
                    item.expirationDate = formatter.parse(array.getJSONObject(i).getString("expiration_date"));
                } catch (ParseException ep) {
                    item.expirationDate = null;
                }

                AppConstants.ownItems.add(item);
            }
        }

        AppConstants.isSurveyVote = result.getBoolean("is_survey_vote");
        AppConstants.isLoveStylesVote = result.getBoolean("is_love_styles_vote");
        AppConstants.notificationOn = result.getBoolean("notification_on");
        AppConstants.lockOn = result.getBoolean("lock_on");
        AppConstants.lockPassword = result.getString("lock_password");
        AppConstants.userCode = result.getString("user_code");

        // "steps" arrives as a string; a non-numeric value throws NumberFormatException, which the
        // JSONException handlers in login do not catch.
        AppConstants.steps = Integer.parseInt(result.getString("steps"));

        AppConstants.subArea1Public = result.optBoolean("subArea1Public", false);
        AppConstants.subArea2Public = result.optBoolean("subArea2Public", false);
        AppConstants.memberType = result.optInt("member_type");
        AppConstants.appType = result.optInt("app_type");
        // Fields read with optX from here on never throw; a missing some_version becomes 0.
        AppConfig.someVersion = result.optInt("some_version");

        // A limited-time offer, when the server gives one: the home page counts it down.
        JSONObject offer = result.optJSONObject("limited_offer");
        // Offer fields are only overwritten when the response carries an offer, so an earlier
        // offer's values remain in AppConfig when it is absent.
        if (offer != null) {
            AppConfig.firstDeadline = offer.optInt("first_deadline");
            AppConfig.secondDeadline = offer.optInt("second_deadline");
            AppConfig.offerTitle = offer.optString("offer_title");
            AppConfig.offerSubtitle = offer.optString("offer_subtitle");
            AppConfig.offerDescription = offer.optString("offer_description");
            AppConfig.offerNote = offer.optString("offer_note");
            AppConfig.offerImageName = offer.optString("offer_image_name");
            AppConfig.firstButtonText = offer.optString("first_button_text");
            AppConfig.secondButtonText = offer.optString("second_button_text");
            AppConfig.offerDialogTitle = offer.optString("offer_dialog_title");
            AppConfig.offerDialogMessage = offer.optString("offer_dialog_message");
            AppConfig.offerDialogDetail = offer.optString("offer_dialog_detail");
            AppConfig.offerDialogButtonText = offer.optString("offer_dialog_button_text");
            AppConfig.offerDialogNotice = offer.optString("offer_dialog_notice");
        }
    }

    /**
     * Indexes list_labels directly, one lower than getCategoryName for the same number.
     */
    public String getListLabel(int num) {
        String[] arr = getResources().getStringArray(R.array.list_labels);
        String name = arr[num];
        return name;
    }

    /**
     * This and the label lookups up to getBodyTypeLabel do no bounds check; an index outside the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public String getOptionText(int num) {
        String[] arr = getResources().getStringArray(R.array.option_texts);
        String name = arr[num];
        return name;
    }

    public String getGroupLabel(int num) {
        String[] arr = getResources().getStringArray(R.array.group_labels);
        String name = arr[num];
        return name;
    }

    public String getEducationLabel(int num) {
        String[] arr = getResources().getStringArray(R.array.education_labels);
        String name = arr[num];
        return name;
    }

    /**
     * Counts the current calendar year in the Asia/Seoul zone plus one, minus the birth year,
     * regardless of the device zone: if that year is Y, a birth year of Y−20 gives 21.
     */
    public int calculateAge(int birthYear) {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).get(Calendar.YEAR) + 1 - birthYear;
    }

    public String getWeightLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.weight_labels);

        // Out-of-range positions are clamped instead of throwing: -3 gives entry 0, and 15 against
        // a 10-entry array gives entry 9.
        if (position < 0) position = 0;
        else if (arr.length <= position) position = arr.length - 1;

        return arr[position];
    }

    public String getBloodTypeLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.blood_type_labels);
        // Same clamping as getWeightLabel, against the blood type array.
        if (position < 0) position = 0;
        else if (arr.length <= position) position = arr.length - 1;
        return arr[position];
    }

    public String getAreaLabel(int position) {
        // Negative positions give an empty string; there is no upper clamp, so a position past the
        // end throws.
        if (position < 0) return "";
        String[] arr = getResources().getStringArray(R.array.area_labels);
        return arr[position];
    }

    public String getIncomeLabel(int position) {
        // Stored incomes are one-based here: 0 and negatives both give entry 0, 1 also gives entry
        // 0, and 3 gives entry 2.
        if (position <= 0) position = 0;
        else position -= 1;
        String[] arr = getResources().getStringArray(R.array.income_labels);
        return arr[position];
    }

    /**
     * No bounds check; any position outside job_labels throws ArrayIndexOutOfBoundsException.
     */
    public String getJobLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.job_labels);
        return arr[position];
    }

    public String getMarriageLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.marriage_labels);
        return arr[position];
    }

    public String getSmokeLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.smoke_labels);
        return arr[position];
    }

    public String getDrinkingLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.drinking_labels);
        return arr[position];
    }

    public String getBodyTypeLabel(int position) {
        String[] arr = getResources().getStringArray(R.array.body_type_labels);
        return arr[position];
    }

    /**
     * The three extra body types of body_type2, which differ by gender (1 male, else female).
     */
    public String getBodyTypeExtraLabel(int gender, int position) {
        return getResources().getStringArray(gender == 1 ? R.array.body_type_extra_male : R.array.body_type_extra_female)[position];
    }

    public String getDrinkingAmountLabel(int position) {
        // Reads arr_drinking_avg without bounds checks, so a position past its end throws.
        return getResources().getStringArray(R.array.arr_drinking_avg)[position];
    }

    /**
     * Gender 1 selects the male list; every other value, including 0, selects the female list.
     */
    public String getReligionLabel(int gender, int position) {
        String[] arr;
        if (gender == 1) arr = getResources().getStringArray(R.array.religion_labels_male);
        else arr = getResources().getStringArray(R.array.religion_labels_female);

        return arr[position];
    }

    /**
     * Same gender rule as getReligionLabel: 1 gives the male height list, anything else the female
     * list.
     */
    public String getHeightLabel(int gender, int position) {
        String[] arr;
        if (gender == 1) arr = getResources().getStringArray(R.array.height_labels_male);
        else arr = getResources().getStringArray(R.array.height_labels_female);

        return arr[position];
    }

    /**
     * Two-level lookup: type picks a Region from cachedItems and amount picks one of its subareas
     * by id. Null means amount or type is below 1. A Region with an empty name means no match at
     * either level, so callers can read name without a null check. Example: type 3 holding subarea
     * ids 1 to 5, amount 4 returns that subarea, amount 9 an empty-name Region.
     */
    public Region getCachedItem(int type, int amount) {
        if (amount < 1) return null;

        Region item = findCachedItem(type);
        // findCachedItem returns null only for a type below 1; for an unknown type it returns an
        // empty-name Region that flows into the checks below.
        if (item == null) return item;
        if (item.subareas == null) {
            Region newOne = new Region();
            newOne.name = "";
            return newOne;
        }

        for (int i = 0; i < item.subareas.size(); i++) {
            Region subItem = (Region) item.subareas.get(i);
            if (subItem.id == amount) return subItem;
        }

        Region newOne = new Region();
        newOne.name = "";
        return newOne;
    }

    /**
     * Linear search for the first Region whose id equals type. Null for a type below 1, and a new
     * Region with an empty name when nothing matches.
     */
    public Region findCachedItem(int type) {
        if (type < 1) return null;

        for (int i = 0; i < cachedItems.size(); i++) {
            Region item = (Region) cachedItems.get(i);
            if (item.id == type) return item;
        }

        Region newOne = new Region();
        newOne.name = "";
        return newOne;
    }

    /**
     * Returns the first store item whose sku starts with the given text, in storeItems order, or
     * null. The text is used as a regular expression, so "heart" matches "heart_10" and a '.' in
     * the argument matches any character.
     */
    public ItemCategory findItemBySku(String sku) {
        for (int i = 0; i < storeItems.size(); i++) {
            ItemCategory item = (ItemCategory) storeItems.get(i);

            Logger.debug("item.sku : " + item.sku);

            if (item.sku.matches(sku + ".*")) {
                return item;
            }
        }

        return null;
    }

    /**
     * Fetches the store list into storeItems. A non-null handler receives 0 for success or an
     * empty list and 1 for a network or parse failure.
     */
    public void loadStoreItems(Context context, Handler resultHandler) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.getStoreItems("store/getItems_v7", AppConstants.userNo)
                .enqueue(new ApiCallback(this, "store/getItems_v7") {
                    @Override
                    public void onFailure(Call call, Throwable error) {
                        try {
                            // The handler call sits inside the same try, so an exception from the
                            // base failure handling skips it.
                            super.onFailure(call, error);
                            if (resultHandler != null)
                                resultHandler.sendEmptyMessage(1);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);

                        try {
                            int count = result.optInt("list_count");

                            // An empty list returns before clearing, so the previous storeItems,
                            // showFooter and vatTextVisible stay in place.
                            if (count < 1) {
                                if (resultHandler != null)
                                    resultHandler.sendEmptyMessage(0);
                                return;
                            }

                            showFooter = result.optBoolean("show_footer");
                            vatTextVisible = result.optBoolean("vat_text_visible", true);

                            // Cleared only after the count check; a JSONException partway through
                            // leaves a partial list and reports 1.
                            storeItems.clear();

                            JSONArray items = result.getJSONArray("list_data");
                            // Iterates "list_count" times, not the array length, so a count larger
                            // than the array throws JSONException.
                            for (int i = 0; i < count; i++) {
                                ItemCategory item = new ItemCategory();

                                // Required keys are read with getX: "no", "type", "sku", "name",
                                // "function", "function_s", "price" and "description"; any of them
                                // missing fails the whole load.
                                item.no = items.getJSONObject(i).getInt("no");
                                item.owned = items.getJSONObject(i).optBoolean("owned");
                                // Display switches read with optBoolean and a true default, here
                                // and below, are shown unless the server sends false explicitly.
                                item.showPrice = items.getJSONObject(i).optBoolean("show_price", true);

                                item.visible = items.getJSONObject(i).optBoolean("visible", true);
                                item.showDiscountRate = items.getJSONObject(i).optBoolean("show_discount_rate");
                                item.showPricePerHeart = items.getJSONObject(i).optBoolean("show_price_per_heart", true);
                                item.showAmountUnit = items.getJSONObject(i).optBoolean("show_amount_unit", true);

                                item.categoryType = items.getJSONObject(i).optInt("category_type");
                                item.categoryName = items.getJSONObject(i).optString("category_name");

                                item.showCsView = items.getJSONObject(i).optBoolean("show_cs_view");
                                item.message = items.getJSONObject(i).optString("message");
                                item.btn1Title = items.getJSONObject(i).optString("btn1_title");
                                item.btn2Title = items.getJSONObject(i).optString("btn2_title");
                                item.btn2Title = items.getJSONObject(i).optString("btn2_title");

                                item.boldArr = items.getJSONObject(i).optJSONArray("bold_arr");
                                item.descriptionBoldArr = items.getJSONObject(i).optJSONArray("description_bold_arr");

                                item.type = items.getJSONObject(i).getInt("type");
                                item.sku = items.getJSONObject(i).getString("sku");
                                item.name = items.getJSONObject(i).getString("name");
                                item.function = items.getJSONObject(i).getString("function");
                                item.functionShort = items.getJSONObject(i).getString("function_s");

                                item.price = items.getJSONObject(i).getInt("price");
                                // The heart count the item buys is kept in dorteZaCnt, with the
                                // bonus count separately.
                                item.dorteZaCnt = items.getJSONObject(i).optInt("buy_heart_cnt");
                                item.bonusHeartCnt = items.getJSONObject(i).optInt("bonus_heart_cnt");
                                item.description = items.getJSONObject(i).getString("description");

                                item.descriptionHasAnotherColor = items.getJSONObject(i).optBoolean("description_has_another_color");
                                item.descriptionAnotherColorValue = items.getJSONObject(i).optString("description_another_color_value");
                                item.descriptionAnotherColorBeginIndex = items.getJSONObject(i).optInt("description_another_color_begin_index");
                                item.descriptionAnotherColorEndIndex = items.getJSONObject(i).optInt("description_another_color_end_index");
                                item.descriptionColoringPart = items.getJSONObject(i).optJSONArray("description_coloring_part");

                                item.itemTag = items.getJSONObject(i).optString("item_tag");

                                item.pricePerHeart = items.getJSONObject(i).optInt("price_per_heart");
                                item.discountRate = items.getJSONObject(i).optInt("discount_rate");
                                item.discountTag = items.getJSONObject(i).optString("discount_tag");

                                // The tag colour falls back to "008aff" when the server sends
                                // none.
                                item.itemTagColor = items.getJSONObject(i).optString("item_tag_color", "008aff");

                                storeItems.add(item);
                            }

                            if (resultHandler != null)
                                resultHandler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (resultHandler != null)
                                resultHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    /**
     * The fragment checks for StoreFragment, ScheduleFragment and MyInfoFragment all read this
     * field.
     */
    public void setCurrentFragment(Fragment f) {
        currentFragment = f;
    }

    /**
     * Sends 1 when the secret should be public and 0 when hidden. Only success reaches
     * resultHandler, with 0, so the handler must not be null and a failed call sends it nothing.
     */
    public void setMySecretPublic(Context context, String secretNo, boolean isHidden, Handler resultHandler) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.setMySecretPublic("setMySecretPublic", AppConstants.userNo, secretNo, !isHidden ? 1 : 0)
                .enqueue(new ApiCallback(currentActivity, "setMySecretPublic") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                        resultHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Draws the cached notiCount first, then, when a user is logged in, fetches fresh counts and
     * redraws. The from argument decides whether a pending must-see notice opens the notification
     * page directly.
     */
    public void updateNotiBadge(String from) {

        try {
            TextView tvBadge = currentActivity.findViewById(R.id.noti_badge);
            if (tvBadge != null) {
                if (notiCount == 0) {
                    tvBadge.setVisibility(View.GONE);
                } else {
                    // The "no_noti" preference hides the badge even when the count is above zero.
                    if (!prefs.getBoolean("no_noti", false)) {
                        tvBadge.setVisibility(View.VISIBLE);
                        tvBadge.setText("" + notiCount);
                        tvBadge.setBackgroundResource(R.drawable.bg_badge_count);
                    } else tvBadge.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Without a logged-in user only the cached count is drawn.
        if (AppConstants.userNo == 0) return;

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.countUnreadNotifications("notification/count_unread", AppConstants.userNo)
                .enqueue(new ApiCallback(this, "notification/count_unread") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);

                        try {
                            // Stores the newest answer number only when it rises: with 12 stored,
                            // 15 from the server saves 15 and resets the checked flag to 0, while
                            // 10 changes nothing. -1 means the server sent none and is skipped.
                            int unreadAskAnswers = result.optInt("unread_ask_answers_no", -1);

                            int lastUnreadAsk = AppPrefs.getLastAskAnswerNo(currentActivity);

                            if (unreadAskAnswers >= 0 && unreadAskAnswers > lastUnreadAsk) {
                                AppPrefs.setLastAskAnswerNo(currentActivity, unreadAskAnswers);
                                AppPrefs.setAskAnswerChecked(currentActivity, 0);
                            }

                            // Report answers follow the same rule as ask answers, with their own
                            // stored number and checked flag.
                            int unreadReportAnswers = result.optInt("unread_report_answers_no", -1);
                            int lastUnreadReport = AppPrefs.getLastReportAnswerNo(currentActivity);

                            if (unreadReportAnswers >= 0 && unreadReportAnswers > lastUnreadReport) {
                                AppPrefs.setLastReportAnswerNo(currentActivity, unreadReportAnswers);
                                AppPrefs.setReportAnswerChecked(currentActivity, 0);
                            }


                            // getInt throws when "noti_count" is missing; the catch then skips the
                            // badge redraw and the must-see notice handling below.
                            notiCount = result.getInt("noti_count");

                            TextView tvBadge = currentActivity.findViewById(R.id.noti_badge);
                            if (tvBadge != null) {
                                if (notiCount == 0) {
                                    tvBadge.setVisibility(View.GONE);
                                } else {
                                    if (!prefs.getBoolean("no_noti", false)) {
                                        tvBadge.setVisibility(View.VISIBLE);
                                        tvBadge.setText("" + notiCount);
                                        tvBadge.setBackgroundResource(R.drawable.bg_badge_count);
                                    } else tvBadge.setVisibility(View.GONE);
                                }
                            }

                            // The nickname badge is updated only when AppConfig.nickBadgeEnabled
                            // is set, using the same visibility rules as the main badge.
                            if (AppConfig.nickBadgeEnabled) {
                                AnyTextView tvBadge2 = currentActivity.findViewById(R.id.noti_badge_nick);
                                if (tvBadge2 != null) {
                                    if (notiCount == 0) {
                                        tvBadge2.setVisibility(View.GONE);
                                    } else {
                                        if (!prefs.getBoolean("no_noti", false)) {
                                            tvBadge2.setVisibility(View.VISIBLE);
                                            tvBadge2.setText("" + notiCount);
                                            tvBadge2.setBackgroundResource(R.drawable.bg_badge_count);
                                        } else tvBadge2.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // A positive number names a notification the user must see; 0 means
                            // there is none.
                            int seeNotiNo = result.optInt("should_see_noti_no", 0);

                            if (seeNotiNo > 0) {
                                // The user number from preferences keys the stored seen-notice
                                // number, so each user on the device has their own.
                                int currentNoti = AppPrefs.getUserNo(currentActivity);

                                int userSeenNo = AppPrefs.getSeenNotiNo(currentActivity, currentNoti);

                                if (userSeenNo < seeNotiNo) {
                                    // In MainActivity the notice is marked seen and page 41 opens
                                    // only for the login call; other callers leave it unseen so
                                    // the next login opens it. On any other activity, a menu state
                                    // of -1 marks it seen and sets the state to 1 for
                                    // checkAvailablePopup to act on later.
                                    if (currentActivity instanceof MainActivity) {
                                        if (from.equals("login")) {
                                            AppPrefs.setSeenNotiNo(currentActivity, currentNoti, seeNotiNo);

                                            Bundle params = new Bundle();
                                            params.putInt("from", 2);
                                            ((MainActivity) currentActivity).openPage(41, params);
                                        }
                                    } else {
                                        if (AppConfig.notiMenuState == -1) {
                                            AppPrefs.setSeenNotiNo(currentActivity, currentNoti, seeNotiNo);
                                            AppConfig.notiMenuState = 1; // open notification menu
                                        }
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks for the remaining survey count, with type 2 when Logger.isGooglePlay is false and 1
     * otherwise, and shows or hides two badge views. Failures only reach the base handler.
     */
    public void refreshSurveyRemain() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        int type = (!Logger.isGooglePlay) ? 2 : 1;
        api.getSurveyRemainCount("survey/remain_count", AppConstants.userNo, type)
                .enqueue(new ApiCallback(currentActivity, "survey/remain_count") {

                    @Override
                    public void onFailure(Call call, Throwable error) {
                        super.onFailure(call, error);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);

                        // Compared as a string: a missing value defaults to "0" and hides both
                        // badges, while any other text, such as "3", is shown verbatim.
                        String count = result.optString("remain_cnt", "0");

                        if (count.equals("0")) {
                            if (currentActivity.findViewById(R.id.survey_remain_badge_1) != null)
                                currentActivity.findViewById(R.id.survey_remain_badge_1).setVisibility(View.GONE);
                        } else {
                            if (currentActivity.findViewById(R.id.survey_remain_badge_1) != null) {
                                currentActivity.findViewById(R.id.survey_remain_badge_1).setVisibility(View.VISIBLE);
                                ((AnyTextView) currentActivity.findViewById(R.id.survey_remain_badge_1)).setText(count);
                            }
                        }

                        if (count.equals("0")) {
                            if (currentActivity.findViewById(R.id.survey_remain_badge_2) != null)
                                currentActivity.findViewById(R.id.survey_remain_badge_2).setVisibility(View.GONE);
                        } else {
                            if (currentActivity.findViewById(R.id.survey_remain_badge_2) != null) {
                                currentActivity.findViewById(R.id.survey_remain_badge_2).setVisibility(View.VISIBLE);
                                ((AnyTextView) currentActivity.findViewById(R.id.survey_remain_badge_2)).setText(count);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the given count with a fixed 0 and ignores the response; checkAvailablePopup calls it
     * with the popup's "save_type" before opening the store page.
     */
    private void updateHeartCount(int heartCount) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        api.updateUserHeartCnt("updateUserHeartCnt", AppConstants.userNo, heartCount, 0)
                .enqueue(new ApiCallback(currentActivity, "updateUserHeartCnt") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                    }
                });
    }

    /**
     * Reports that the user confirmed a group-present popup, identified by its "config_no"; the
     * response is ignored.
     */
    private void sendGroupPresentOk(int groupNo) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        api.groupPresentOkPressed("group_present/ok_pressed", AppConstants.userNo, groupNo)
                .enqueue(new ApiCallback(this, "group_present/ok_pressed") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                    }
                });
    }

    /**
     * Asks the server whether a popup belongs on the screen named by code. The reply either
     * updates the store fragment's review header, triggers schedule or notification steps, or
     * builds a dialog whose buttons navigate by "go_to". All later work happens in the callback
     * against the activity and fragment current at that time.
     */
    public void checkAvailablePopup(final String code, final int from, final boolean decreaseAmount, final int todayMatchingAmount, int firstDayMatchingAmount, int charm_point) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);

        int myNo = AppPrefs.getUserNo(currentActivity);
        // Falls back to the in-memory user number when preferences hold none (0 or less).
        if (myNo <= 0) myNo = AppConstants.userNo;

        int needToShowAskDialog = 0;

        // The ask-dialog flag is sent as 1 only on the first "some_list" check of the process;
        // setting askDialogChecked makes later checks send 0.
        if (code.equals("some_list") && !AppConfig.askDialogChecked) {
            needToShowAskDialog = 1;
            AppConfig.askDialogChecked = true;
        }

        // Logs the request as a query string containing most of the same arguments, for example
        // code and the matching amounts, but not charm_point.
        AnalyticsTracker.Companion.getInstance(currentActivity).log("api", "r=check_available_popup_v11&user_no=" + myNo + "&code=" + code +
                "&need_to_check_partner_amount_decreased_reward=" + ((decreaseAmount) ? "1" : "0") +
                "&today_match_amount=" + todayMatchingAmount +
                "&firstDayMatchingAmount=" + firstDayMatchingAmount
        );

        // Sends AppConfig.popupCheckTime and reviewRequested along with fixed 0L, 0 and -1
        // arguments.
        api.checkAvailablePopup("check_available_popup_v11", myNo, AppConfig.popupCheckTime, code,
                (decreaseAmount) ? 1 : 0,
                todayMatchingAmount,
                firstDayMatchingAmount,
                0L,
                charm_point,
                AppConfig.reviewRequested,
                0, -1, needToShowAskDialog)
                .enqueue(new ApiCallback(currentActivity, "check_available_popup_v11") {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);

                        // No popup work happens while LockActivity is in front.
                        if (currentActivity instanceof LockActivity) return;

                        try {

                            boolean available = result.optBoolean("available", false);
                            boolean headerAvailable = result.optBoolean("header_available", false);
                            boolean headerReviweEnabled = result.optBoolean("usage_review_available", false);
                            boolean headerWriteOptionAvailable = result.optBoolean("rewarded_16", false);
                            boolean groupPresent = result.optBoolean("group_present", false);
                            int starLevel = 0;

                            int configNo = result.optInt("config_no", 0);

                            boolean show_popup = result.optBoolean("show_popup", false);

                            starLevel = result.optInt("star_level", 0);
                            final int goTo = result.optInt("go_to");

                            if (code.equals("some_list")) {
                                // For "some_list", any of the three reward outcomes marks the
                                // match reward as checked, and a positive first-day amount from
                                // the server is stored.
                                boolean now_rewarded = result.optBoolean("now_rewarded", false);
                                boolean already_rewarded = result.optBoolean("already_rewarded", false);
                                boolean reward_condition_not_meet = result.optBoolean("reward_condition_not_meet", false);

                                if (now_rewarded || already_rewarded || reward_condition_not_meet) {
                                    AppPrefs.setMatchRewardChecked(currentActivity, true);
                                }

                                if (result.optInt("firstDayMatchingAmount", 0) > 0)
                                    AppPrefs.setFirstDayMatchingAmount(currentActivity, result.optInt("firstDayMatchingAmount", 0));

                            } else if (code.equals("myinfo_invite")) {
                                // For "myinfo_invite", each available response increments
                                // AppConfig.inviteCount.
                                if (available) AppConfig.inviteCount++;
                            }

                            // review panel
                            if (code.equals("store_own")) {
                                // For "store_own", a review header or a go_to of 62 is shown in
                                // the store fragment instead of a dialog, and either one ends the
                                // callback here.
                                boolean headerShown = false;
                                if (headerAvailable && currentFragment instanceof StoreFragment) {
                                    ((StoreFragment) currentFragment).updateReviewItem(headerReviweEnabled, result.optJSONObject("header_info"), headerWriteOptionAvailable);
                                    headerShown = true;
                                }

                                if (goTo == 62 && code.equals("store_own") && currentFragment instanceof StoreFragment) {
                                    ((StoreFragment) currentFragment).loadReviewWords("USE_REVIEW");
                                    headerShown = true;
                                }

                                if (headerShown) return;
                            }

                            // When no popup is available, "some_list" still runs schedule step 4
                            // and, if updateNotiBadge left notiMenuState at 1, resets it to 0 and
                            // opens page 41 in MainActivity.
                            if (!available) {
                                if (code.equals("some_list")) {

                                    if (currentFragment instanceof ScheduleFragment) {
                                        ((ScheduleFragment) currentFragment).runPopupStep(4);
                                    }

                                    if (AppConfig.notiMenuState == 1) {
                                        AppConfig.notiMenuState = 0;
                                        // open notification menu
                                        if (currentActivity instanceof MainActivity) {
                                            Bundle params = new Bundle();
                                            params.putInt("from", 2);
                                            ((MainActivity) currentActivity).openPage(41, params);
                                        }
                                    }
                                }

                                return;
                            }

                            String title = result.optString("title");
                            String message = result.optString("message");
                            boolean cancellable = result.optBoolean("cancellable", true);
                            final boolean useItem = result.optBoolean("use_item", false);
                            final String sku = result.optString("sku", "");
                            // When "btn1_title" is missing, the positive button falls back to a
                            // fixed label.
                            final String btn1Title = result.optString("btn1_title", "확인");
                            final String btn2Title = result.optString("btn2_title", "");
                            final int amount = result.optInt("amount", 0);
                            final int presentType = result.optInt("present_type", 0);
                            final int selectedTab = result.optInt("selected_tab");
                            final boolean openSalaryOption = result.optBoolean("open_salary_option");
                            final boolean scrollToBottom = result.optBoolean("scroll_to_bottom", false);
                            // save_type defaults to 28 and is only used by go_to 100, through
                            // updateHeartCount.
                            final int saveType = result.optInt("save_type", 28);
                            final int tab = result.optInt("tab", 1);
                            final int focus = result.optInt("focus", 0);
                            final int star = starLevel;

                            final String designatedMessage = result.optString("designated_message");

                            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                            if (title.length() > 0)
                                builder.setTitle(title);
                            // Each "_name_" in the message becomes the user's name; replaceAll
                            // reads the name as a replacement string, so a '$' or '\' in it is
                            // treated specially.
                            builder.setMessage(message.replaceAll("_name_", AppConstants.userName));


                            if (goTo == 100) {
                                // reviewRequested is set as soon as the dialog is built, so later
                                // checks send it whichever button the user presses.
                                AppConfig.reviewRequested = true;
                            }

                            if (goTo > 0) {
                                if (goTo == 5) {
                                    // go_to 5 reloads owned items (subject to the five-second
                                    // throttle) and the notification badge immediately, before any
                                    // click.
                                    loadUserItems(currentActivity);
                                    updateNotiBadge("check_available_popup");
                                }

                                builder.setPositiveButton(btn1Title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The group-present confirmation is sent before any
                                        // navigation, for every go_to.
                                        if (groupPresent) {
                                            sendGroupPresentOk(configNo);
                                        }

                                        Bundle params = new Bundle();
                                        params.putInt("from", from);


                                        // Extra arguments depend on the target: 5 adds tab, 7 adds
                                        // tab and focus, 24 adds the designated message, and 100
                                        // opens the app store listing and returns without page
                                        // navigation.
                                        if (goTo == 5) {
                                            params.putInt("tab", tab);
                                        } else if (goTo == 7) {
                                            params.putInt("tab", tab);
                                            params.putInt("focus", focus);
                                        } else if (goTo == 24) {
                                            params.putString("designated_message", designatedMessage);
                                        } else if (goTo == 100) {

                                            updateHeartCount(saveType);

                                            Intent i = new Intent(Intent.ACTION_VIEW);

                                            // Builds where Logger.isGooglePlay is true open a
                                            // market: URI; other builds open the other store's
                                            // URI.
                                            if (Logger.isGooglePlay) {
                                                i.setData(Uri.parse("market://details?id=APP_ID"));
                                            } else {
                                                i.setData(Uri.parse("onestore://common/product/PRODUCT_ID"));
                                            }

                                            currentActivity.startActivity(i);
                                            return;
                                        }

                                        // Navigation happens only when the current activity is
                                        // MainActivity; elsewhere the click ends after the
                                        // group-present report.
                                        if (currentActivity instanceof MainActivity) {
                                            MainActivity mainAct = (MainActivity) currentActivity;

                                            params.putInt("selected_tab", selectedTab);
                                            params.putBoolean("scroll_to_bottom", scrollToBottom);
                                            // Only page 15 receives the salary option flag; every
                                            // page gets selected_tab and scroll_to_bottom.
                                            if (goTo == 15) {
                                                params.putBoolean("open_salary_option", openSalaryOption);
                                            }
                                            mainAct.openPage(goTo, params);
                                        }
                                    }
                                });

                                // negative button
                                if (!TextUtil.isEmpty(btn2Title)) {
                                    // For go_to pages the negative button only does something for
                                    // "withdraw_couple", which shows a fixed follow-up choice
                                    // alert; otherwise it just dismisses.
                                    builder.setNegativeButton(btn2Title, (dialog, which) -> {
                                        if (code.equals("withdraw_couple")) {
                                            new DialogHelper().showChoiceAlert(currentActivity, "썸데이에서 커플되신 것을 축하드려요!\n\n그리고 회원님 주변에 많은 입소문 좀 부탁드려요^^\n\n회원님 지인들도 썸데이에서 인연을 만날 수 있게 도와주세요~", false, "네, 입소문 좀 내드릴게요!");
                                        }
                                    });
                                }
                            } else {
                                // default click event handler
                                builder.setPositiveButton(btn1Title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (groupPresent) {
                                            sendGroupPresentOk(configNo);
                                        }

                                        // Without a go_to, an item popup starts a match request in
                                        // the schedule fragment: "today_some" passes amount and
                                        // present type, and "charm_point_top" passes amount only.
                                        if (useItem) {
                                            if (sku.equals("today_some")) {
                                                try {
                                                    ((ScheduleFragment) currentFragment).requestSomeMatch(amount, presentType);
                                                } catch (ClassCastException ex) {
                                                    // another fragment is shown
                                                }
                                            } else if (sku.equals("charm_point_top")) {
                                                try {
                                                    ((ScheduleFragment) currentFragment).requestCharmRateMatch(amount);
                                                } catch (ClassCastException ex) {
                                                    // another fragment is shown
                                                }
                                            }
                                        }

                                        // For "my_info", the positive button shows the star-level
                                        // info dialog in the profile fragment when that fragment
                                        // is current.
                                        if (code.equals("my_info") && currentFragment instanceof MyInfoFragment) {
                                            ((MyInfoFragment) currentFragment).showStarInfoDialog(star);
                                        }
                                    }
                                });

                                if (!btn2Title.equals("")) {
                                    // Without a go_to, the negative button goes through
                                    // onNegativeClick, which only acts for "my_info".
                                    builder.setNegativeButton(btn2Title, (dialog, which) -> {
                                        onNegativeClick(code, star, dialog, which);
                                    });
                                }
                            }

                            // The dialog is cancellable unless the server sends "cancellable" as
                            // false.
                            builder.setCancelable(cancellable);
                            builder.show();

                            code.equals("signup_cert_phone");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Saves the star level only for "my_info" with a positive level; every other code or a level
     * of 0 leaves preferences unchanged.
     */
    private void onNegativeClick(String code, int star, DialogInterface dialog, int which) {
        if (code.equals("my_info") && star > 0) {
            AppPrefs.setStarLevel(currentActivity, star);
        }
    }
}
