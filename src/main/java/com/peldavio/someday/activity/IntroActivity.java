/*
 * Runs the launch screen: it loads cached texts and region data, then restores the stored login
 * and sends the user to the right next screen. onCreate registers observers on stored text
 * entries, opens the local database and resets a few preferences. The latest-text observer records
 * the text version and asks the server for newer texts. On success, those texts are stored and
 * AreaLoadTask is started. That task builds the in-memory region lists off the main thread, then
 * calls checkLoginState. checkLoginState picks email, user-number, SNS-email conversion or SNS
 * login. LoginResultHandler then routes to signup, the main screen or the service guide. Shared
 * state lives in static AppConfig and AppConstants fields and in preferences.
 */
package com.peldavio.someday.activity;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import db.DatabaseHelper;
import app.api.ApiResponse;
import app.model.Region;
import retrofit2.Call;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.ContextHelper;
import app.util.DisplayUtil;
import app.util.LifeCache;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peldavio.someday.R;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class IntroActivity extends SnsLoginActivity implements SnsLoginActivity.LoginFlowListener {
    /**
     * Read from preferences in checkLoginState. The value "logout" makes goToNextScreen open
     * LoginActivity instead of the service guide.
     */
    private String state = "";
    /**
     * Assigned before super.onCreate so callbacks and helpers that use it always see this
     * activity.
     */
    private Context context3;
    /**
     * True during the two-second window after the first back press. backKeyHandler clears it.
     */
    private boolean backKeyPressed = false;
    private Bundle savedState;
    private PrefsHelper prefs;
    /**
     * Version sent with the text fetch. It becomes 0 when no latest text is stored.
     */
    private int textVersion = 0;
    private String errorMessage;
    private String noInternetMessage;

    @Override
    public void onDismissed() {

    }

    @Override
    public void proceedToNextStep() {
    }


    /**
     * Asks the server to turn an SNS account into email credentials, using the stored user number
     * as a string token (a missing number of 0 sends "0").
     */
    private  void loginWithSnsEmail() {
        String token = ""+  AppPrefs.getUserNumber(context3);
        Call<JsonObject> call = ApiClient.getInstance()
                .create(ApiService.class).convertSnsToEmail("convert_sns_to_email_v2", token, 1);
        showLoading();
        call.enqueue(new ApiCallback(this, "convert_sns_to_email_v2"){
            @Override
            public void onFailure(Call apiCall, Throwable throwable) {
                super.onFailure(apiCall, throwable);
                // A failure only hides the spinner, so no screen change follows.
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                hideLoading();
                String email = jsonObject.optString("email");
                String pass = jsonObject.optString("pass");

                PrefsHelper prefs = new PrefsHelper(context3);
                // Three outcomes. A returned email switches to email login (type 0). Otherwise, a
                // positive user number keeps the password and switches to type 6. Otherwise the
                // user goes on without logging in.
                if (!email.equals("")) {
                    // 공통 ID 저장
                    AppConstants.email = email;
                    prefs.put("email", email);
                    prefs.put("password", pass);
                    AppPrefs.setLoginType(context3, 0);
                    AppPrefs.setSnsLogin(context3, false);

                    // Reads back the credentials just stored, so the preference writes above must
                    // come first.
                    loginWithStoredAccount();
                }
                else if (AppPrefs.getUserNumber(context3) > 0) {
                    prefs.put("password", pass);
                    AppPrefs.setLoginType(context3, 6);

                    loginWithStoredAccount();
                }
                else {
                    goToNextScreen();
                }
            }
        });
    }


    /**
     * Each top-level value that is a JSON object becomes a stored text entry, and other values are
     * skipped. Region loading is started only when this request succeeds.
     */
    private void fetchTexts() {
        String endpoint = "text/fetch_text";
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.fetchText(endpoint, textVersion, 0)
                .enqueue(new ApiCallback(this, endpoint) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            JSONObject item = jsonObject.optJSONObject(keys.next());
                            if (item != null) {
                                ApiResponse labelRes = new ApiResponse(
                                        0,
                                        item.optInt("id", 0),
                                        item.optString("tag_name", ""),
                                        item.optString("value_text", ""),
                                        item.optInt("updated_at")
                                );
                                activityEventBus.insertText(labelRes);
                            }
                        }
                        // Continues the startup chain. checkLoginState runs only after the area
                        // data has loaded.
                        new AreaLoadTask(IntroActivity.this).execute();
                    }
                });
    }

    //기기별 설정
    private void initDeviceSetting() {
        // The dpi is computed only while the cached value is not positive, and kept only when the
        // lookup returns a positive number.
        if (LifeCache.dpi <= 0) {
            int dpi = DisplayUtil.getDpi(this);
            if (dpi > 0)
                LifeCache.dpi = dpi;
        }
    }
    /**
     * Finishes this screen in both branches, so back navigation does not return to the intro.
     */
    private void goToNextScreen() {
        System.out.println("IntroActivity goServiceGuideActivity");
        if ("logout".equals(state)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else {
            startActivity(new Intent(this, ServiceGuideActivity.class));
            finish();
        }
    }



    /**
     * Receives a refreshed push token over the local broadcast registered in onCreate. It stores
     * the token, then sends it to the server.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            AppPrefs.setPushToken(context3, token);
            registerPushTokenBeforeSign(token);
        }
    };
    private void registerPushTokenBeforeSign(String token) {
        String endpoint = "registerPushTokenBeforeSign_v2";
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // Sends the device model, OS release, SDK level and a fixed app string along with the
        // token. The callback adds nothing beyond the base handling.
        api.registerPushToken(endpoint, token, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.4.1")
                .enqueue(new ApiCallback(this, endpoint) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                    }
                });
    }



    private void initDatabaseAndPrefs() {
        DatabaseHelper dbHelper = new DatabaseHelper(this, "db_someday5", null, 1);
        // Opening the database once here lets the helper create or upgrade it before later reads.
        dbHelper.getReadableDatabase();
        prefs = new PrefsHelper(this);
        // Cleared on every launch.
        prefs.put("matching_user_numbers", "");
        // Set only when empty, so it keeps the timestamp of the first launch in milliseconds.
        if (StringUtil.isEmpty(new PrefsHelper(this).getPreferences().getString("v_date_time", ""))) {
            String now = String.valueOf(System.currentTimeMillis());
            prefs.put("v_date_time", now);
        }
    }


    /**
     * Removing the observers makes this run once. Later inserts of newer texts therefore do not
     * start another fetch.
     */
    private void applyTextVersion(LiveData self, ApiResponse response) {
        if (response != null) {
            this.textVersion = response.getVersion();
        } else {
            this.textVersion = 0;
        }

        self.removeObservers(this);
        this.fetchTexts();
    }

    /**
     * Stored as well as held in the field, so the text outlives this activity.
     */
    private void applyErrorMessage(ApiResponse response) {
        if (response != null) {
            errorMessage = response.getValueText();
            StringUtil.saveString(context3, "error_etc_msg", errorMessage);
        }
    }

    private void applyNoInternetMessage(ApiResponse response) {
        if (response != null) {
            noInternetMessage = response.getValueText();
            StringUtil.saveString(context3, "no_internet_connection_msg", noInternetMessage);
        }
    }

    private void applyLabelText(ApiResponse response) {
        if (response != null) {
            labelProvider.labelText = response.getValueText();
        }
    }


    /**
     * A value that is not a number is ignored, leaving the port that onCreate read from
     * preferences.
     */
    private void applyServerPort(ApiResponse response) {
        if (response != null) {
            try {
                int port = Integer.parseInt(response.getValueText());
                AppConfig.serverPort = port;
                AppPrefs.setServerPort(this, port);
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * The text entry holds a JSON object. A missing "gmail_disabled" key gives an empty string,
     * and malformed JSON leaves the previous setting.
     */
    private void applyGmailDisabled(ApiResponse response) {
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response.getValueText());
                AppConfig.gmailDisabled = obj.optString("gmail_disabled", "");
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Builds a two-level region list from the local tables. Top-level areas come first, then each
     * subarea is attached to the first area whose id equals its parent id. Columns are read by
     * position, so the SELECT * queries depend on the table column order. Runs on AreaLoadTask's
     * background thread.
     */
    public  void loadAreaData() {
        DatabaseHelper dbHelper = new DatabaseHelper(this, "db_someday5", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM t_area ORDER BY f_no ASC", null);
        Cursor subCursor;
        Cursor distanceCursor;

        // Cleared first so a reload does not duplicate areas.
        labelProvider.cachedItems.clear();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Region region = new Region();
                        region.id = cursor.getInt(0);
                        region.name = cursor.getString(1);
                        region.subareas = new ArrayList();
                        labelProvider.cachedItems.add(region);
                    } while (cursor.moveToNext());
                }
            }
            catch(SQLiteCantOpenDatabaseException e)
            {
                Logger.error(e);
            }
            cursor.close();
        }
        subCursor = db.rawQuery("SELECT * FROM subareas ORDER BY f_no ASC", null);

        if (subCursor != null) {
            if (subCursor.moveToFirst()) {
                do {
                    Region region = new Region();
                    region.id = subCursor.getInt(0);
                    region.parentId = subCursor.getInt(1);
                    region.name = subCursor.getString(2);
                    // The subarea with id 59 always gets this fixed name instead of the stored
                    // one.
                    if (region.id == 59) {
                        region.name = "미추홀구";
                    }
                    // Linear search per subarea. A subarea whose parent is not found is dropped.
                    for (int i = 0; i < labelProvider.cachedItems.size(); i++) {
                        Region mainArea = (Region) labelProvider.cachedItems.get(i);
                        if (region.parentId == mainArea.id) {
                            mainArea.subareas.add(region);
                            break;
                        }
                    }
                } while (subCursor.moveToNext());
            }
            subCursor.close();
        }

        HashMap<String, Integer> distanceMap = new HashMap<>();
        distanceCursor = db.rawQuery("SELECT * FROM subarea_distance", null);
        if (distanceCursor != null) {
            if (distanceCursor.moveToFirst()) {
                do {
                    int from = distanceCursor.getInt(1);
                    int to = distanceCursor.getInt(2);
                    int distance = distanceCursor.getInt(3);
                    // Keyed by "from-to". For example, a row from 3 to 7 with distance 12 stores
                    // "3-7" mapped to 12. Reverse pairs are separate keys, and a repeated pair
                    // keeps the last row.
                    distanceMap.put(from + "-" + to, distance);
                } while (distanceCursor.moveToNext());
            }
            distanceCursor.close();
        }
        // Replaces the whole map rather than merging into it.
        AppConfig.subareaDistances = distanceMap;
        dbHelper.close();
    }




    /**
     * Type 6 logs in with the user number as the identifier in place of the email. The result
     * arrives as a message on LoginResultHandler.
     */
    private void loginWithStoredAccount() {

        PrefsHelper prefs = new PrefsHelper(this);
        String email = prefs.getPreferences().getString("email", "");
        String password = prefs.getPreferences().getString("password", "");
        AppConfig.autoLogin = true;
        if (AppPrefs.getLoginType(context3) == 6) {
            email = "" + AppPrefs.getUserNumber(this);
        }

        labelProvider.login(email, password, false, new LoginResultHandler(this));
    }


    /**
     * Holds the activity weakly, so a late login result neither keeps a finished activity alive
     * nor acts on it. Codes 0 and 6 take the logged-in path, codes 2, 3 and 5 open the service
     * guide, and any other code is only logged.
     */
    private static class LoginResultHandler extends Handler {
        private final WeakReference activityRef;

        LoginResultHandler(IntroActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IntroActivity activity = (IntroActivity) activityRef.get();
            if (activity == null) return;

            activity.hideLoading();

            switch (msg.what) {
                case 0:
                case 6:
                    // A step count below 7 sends the user back into signup. A stored "link" of
                    // "18" starts at photo selection and sets signupFromLink.
                    if (AppConstants.steps < 7) {
                        Intent intent;
                        if (new ContextHelper(activity).getString("link", "-1").equals("18")) {
                            AppConfig.signupFromLink = true;
                            intent = new Intent(activity, SignupPhotoSelectActivity.class);
                        } else {
                            intent = new Intent(activity, SignupMainInfoInputActivity.class);
                            intent.putExtra("SignupUncomplete", 1);
                        }
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // Member type 2 with join state 2 or 3 goes to checkPowerOn. Other members
                        // with join state 2 go to checkAppCondition.
                        if (AppConstants.memberType == 2 && (AppConstants.joinState == 2 || AppConstants.joinState == 3)) {
                            activity.checkPowerOn();
                        } else {
                            if (AppConstants.joinState == 2) {
                                activity.checkAppCondition();
                            } else {
                                Intent intent = new Intent(activity, MainActivity.class);
                                // Join states 0 and 6 open page 0, 1 opens page 1 and 4 opens page
                                // 50. Any other state, such as 3 or 5, opens MainActivity without
                                // a page id.
                                switch (AppConstants.joinState) {
                                    case 0:
                                        intent.putExtra("page_id", 0);
                                        break;
                                    case 1:
                                        intent.putExtra("page_id", 1);
                                        break;
                                    case 4:
                                        intent.putExtra("page_id", 50);
                                        break;
                                    case 6:
                                        intent.putExtra("page_id", 0);
                                        break;
                                }
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    }
                    break;

                case 5:
                    activity.startActivity(new Intent(activity, ServiceGuideActivity.class));
                    activity.finish();
                    break;

                case 2:
                case 3:
                    activity.startActivity(new Intent(activity, ServiceGuideActivity.class));
                    activity.finish();
                    break;

                default:
                    Logger.info("login from LoginActivity msg is " + msg.what);
                    break;
            }
        }
    }

    /**
     * Chooses the login path from the stored login type. Type 0 needs both email and password.
     * Type 6 needs a nonzero user number and a password. Type 5 converts SNS to email. Any other
     * type starts SNS login. When credentials are missing, the spinner is hidden and the user
     * moves on.
     */
    private void checkLoginState() {
        initDeviceSetting();

        PrefsHelper prefs = new PrefsHelper(this);
        String email = prefs.getPreferences().getString("email", "");
        String password = prefs.getPreferences().getString("password", "");
        int loginType = AppPrefs.getLoginType(context3);
        Logger.debug("email : " + email);
        Logger.debug("pass : " + (password.length() != 0 ? "****" : ""));
        Logger.debug("login_type : " + loginType);

        state = prefs.getPreferences().getString("state", "");

        if (loginType == 0) {
            if (email.length() != 0 && password.length() != 0) {
                loginWithStoredAccount();
            } else {
                hideLoading();
                goToNextScreen();
            }
        } else if (loginType == 6) {
            int token = AppPrefs.getUserNumber(this);
            if (token == 0 || password.equals("")) {
                hideLoading();
                goToNextScreen();
            } else {
                loginWithStoredAccount();
            }
        } else if (loginType == 5) {
            loginWithSnsEmail();
        } else {
            // Records the type so later code can tell which SNS provider started automatic login.
            AppConfig.autoLoginType = loginType;
            startSnsLogin(loginType);
        }

    }
    /**
     * Static with a weak reference, so a pending task does not keep the activity alive.
     * doInBackground loads the database off the main thread. onPostExecute then runs on the main
     * thread, marks the app initialized and starts the login check. If the activity is gone, both
     * steps do nothing.
     */
    private static class AreaLoadTask extends AsyncTask<Void, Void, Void> {
        private WeakReference activityRef;
        AreaLoadTask(IntroActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadAreaInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onAreaLoaded(aVoid);
        }

        protected Void loadAreaInBackground(Void... voids) {
            IntroActivity activity = (IntroActivity) this.activityRef.get();
            if (activity != null) {
                activity.loadAreaData();
            }
            return null;
        }

        protected void onAreaLoaded(Void aVoid) {
            // Calls the base onPostExecute from this helper, since the override delegates here.
            super.onPostExecute(aVoid);
            IntroActivity activity = (IntroActivity) this.activityRef.get();
            if (activity != null) {
                AppConfig.initialized = true;
                activity.checkLoginState();
            }
        }
    }
    private void loadIntroImages() {
        ImageView imgvew_background1 = findViewById(R.id.imgvew_background1);
        ImageView imgvew_background2 = findViewById(R.id.imgvew_background2);
        Picasso.get().load(R.drawable.img_intro_background1).into(imgvew_background1);
        Picasso.get().load(R.drawable.img_intro_background2).into(imgvew_background2);
    }
    /**
     * Ignores the chosen type and always opens the service guide.
     */
    @Override
    public void onLoginTypeChosen(int loginType) {
        Intent intent = new Intent(context3, ServiceGuideActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Bound to the main looper. Message 0 ends the back-press window.
     */
    Handler backKeyHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            System.out.println("m_hndBackKey handleMessage");
            if (message.what == 0) {
                backKeyPressed = false;
            }
        }
    };
    /**
     * A first press shows a toast and schedules the reset 2000 ms later. A second press inside
     * that window closes the app.
     */
    @Override
    public void onBackPressed() {
        System.out.println("IntroActivity onBackPressed");
        if (!backKeyPressed) {
            backKeyPressed = true;
            Toast.makeText(this, getResources().getString(R.string.txt_back_key_msg), Toast.LENGTH_SHORT).show();
            backKeyHandler.sendEmptyMessageDelayed(0, 2000);
        }
        else {
            TextUtil.finishApp(IntroActivity.this);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context3 = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        AppConfig.idx = getString(R.string.idx);// idx 설정

        // The latest-text observer starts the whole startup chain. The other observers fill single
        // settings from text entries 9, 10, 4, 62 and 70.
        LiveData liveData = activityEventBus.getLatestText();
        liveData.observe(this, response -> applyTextVersion(liveData, (ApiResponse) response));
        activityEventBus.getText(9).observe(this, response -> applyErrorMessage(response));
        activityEventBus.getText(10).observe(this, response -> applyNoInternetMessage(response));
        activityEventBus.getText(4).observe(this, response -> applyLabelText(response));
        // Loads the saved port first so that entry 62, when present and numeric, can override it.
        AppConfig.serverPort = AppPrefs.getServerPort(this);
        activityEventBus.getText(62).observe(this, response -> applyServerPort(response));
        activityEventBus.getText(70).observe(this, response -> applyGmailDisabled(response));
        loadIntroImages();


            // When the task already has activities and this instance was started from the launcher
            // with ACTION_MAIN, it finishes at once. The existing task then shows instead of a
            // second intro.
            if (isTaskRoot()) {
                // Intro
            } else if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (getIntent().getAction() != null)
                    if (getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                        finish();
                        return;
                    }
            }

        analytics.log("screen", "onCreate IntroActivity");
        analytics.flush();
        app.currentActivity = this;

        // broadcast receiver for push
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver_fresh"));

        savedState = new Bundle();
        initDatabaseAndPrefs();

        if (Logger.debugMode) {
            String msg = "테스트 서버에 연결\n테스트 서버에 연결\n4.4.1";
            Toast toast = Toast.makeText(labelProvider, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Both popup flags are reset to 0 on every launch.
        AppPrefs.putInt(this, AppConstants.prefsName, "PopupNeedsItem", 0);
        AppPrefs.putInt(this, AppConstants.prefsName, "POPUP_VERSION_CHECK", 0);

        ResponseParser.init(IntroActivity.this);
    }

}
