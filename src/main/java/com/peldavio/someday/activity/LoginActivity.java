/*
 * Runs the login screen: an email and password form plus five SNS buttons, built on
 * SnsLoginActivity, whose startSnsLogin, checkUserStatus, checkPhoneExists, email and password
 * fields are used here. onCreate starts two background fetches (install referrer and advertising
 * ID) that fill userInfoJson, registers the launcher for the phone-certification web view, runs
 * the one-shot auto-login state machine and observes EventHub events for notices and config. Taps
 * set the static AppConfig.loginType and either start an SNS login or, for passButton, open the
 * web view whose result goes to checkPhoneExists. When onLoginTypeChosen fires, requestSignupStepB
 * posts the signup with certification data, a naverProfile or the form credentials, then routes to
 * the next signup screen. State is shared through static AppConfig/AppConstants fields and
 * AppPrefs rather than passed between methods.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;

import app.api.ApiResponse;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppPrefs;
import app.util.ContextHelper;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.AppConstants;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.profile.EventHub;
import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Of the LoginFlowListener callbacks, only onLoginTypeChosen does work here; onDismissed and
 * proceedToNextStep are left empty.
 */
public class LoginActivity extends SnsLoginActivity implements SnsLoginActivity.LoginFlowListener {

    private ImageButton loginButton;
    private ImageView naverButton;
    private ImageView kakaoButton;
    private LinearLayout facebookButton;
    private RelativeLayout gmailButton;
    private RelativeLayout passButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private TextView messageTextView;
    private Context context;
    /**
     * Set in onCreate only when the screen returns from an auto-login attempt with a stored SNS
     * account number. handleConvertToEmail consumes it once, when the config event arrives.
     */
    boolean convertToEmailPending = false;
    /**
     * Registered in onCreate and launched by openWebViewForPhone; the certification result is
     * handled in the callback given at registration.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Codes sent as the last argument of logClick. The email login button sends 0, and the
     * passButton code is 6, not 5.
     */
    private static final int NAVER_BUTTON_LOG = 1;
    private static final int KAKAO_BUTTON_LOG = 2;
    private static final int FACEBOOK_BUTTON_LOG = 3;
    private static final int GMAIL_BUTTON_LOG = 4;
    private static final int PASS_BUTTON_LOG = 6;

    /**
     * userInfoJson is written by two background callbacks and read in requestSignupStepB, always
     * under synchronized(LoginActivity.this). certJson holds the parsed certification result and
     * is cleared after a signup that skips phone certification.
     */
    private JSONObject userInfoJson, certJson;
    private InstallReferrerClient installReferrerClient;

    private LinearLayout bottomLayout;
    private ScrollView scrollView;
    /**
     * Computed once, in the first onResume; the referrerChecked flag below guards only this
     * installed-app check.
     */
    private boolean passAppInstalled = false;
    private boolean referrerChecked = false;

    @Override
    public void onDismissed() {

    }

    /**
     * One instance is shared by all five SNS buttons, so each branch identifies the button by view
     * id or by view identity.
     */
    private class LoginButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A pending login type takes precedence over the tapped button
            if (AppPrefs.getPendingLoginType(context) > 0) {
                AppConfig.loginType = AppPrefs.getPendingLoginType(context);
                // Resetting to 0 makes the pending type one-shot. In this branch no click log or
                // analytics event is sent for the tapped button.
                AppPrefs.setPendingLoginType(context, 0);
            } else {
                // Log codes are chosen by resource id, while the loginType below is chosen by view
                // identity. The two numberings differ for passButton: log code 6 but loginType 5.
                if (view.getId() == R.id.btn_login_naver) {
                    logClick(NAVER_BUTTON_LOG);
                } else if (view.getId() == R.id.btn_login_kakao) {
                    logClick(KAKAO_BUTTON_LOG);
                } else if (view.getId() == R.id.btn_login_facebook) {
                    logClick(FACEBOOK_BUTTON_LOG);
                } else if (view.getId() == R.id.btn_login_gmail) {
                    logClick(GMAIL_BUTTON_LOG);
                } else if (view.getId() == R.id.btn_login_pass) {
                    logClick(PASS_BUTTON_LOG);
                }

                // Determine which SNS login button clicked
                if (view == naverButton) {
                    AppConfig.loginType = 1;
                    baseActivity.analytics.logEvent("button_login_naver", null);
                } else if (view == kakaoButton) {
                    AppConfig.loginType = 2;
                    baseActivity.analytics.logEvent("button_login_kakao", null);
                } else if (view == facebookButton) {
                    AppConfig.loginType = 3;
                    baseActivity.analytics.logEvent("button_login_facebook", null);
                } else if (view == gmailButton) {
                    AppConfig.loginType = 4;
                    baseActivity.analytics.logEvent("button_login_gmail", null);
                } else if (view == passButton) {
                    AppConfig.loginType = 5;
                    baseActivity.analytics.logEvent("button_login_pass", null);
                }
            }

            // Reset on every tap, including taps that only show the install dialog, before any
            // login flow starts.
            AppConfig.loginStartTime = System.currentTimeMillis();
            AppConfig.loginHandled = false;

            // The check uses the tapped view, not loginType. A pending type applied above is
            // therefore still followed by the web view when passButton is tapped, and never
            // reaches startSnsLogin.
            if (view == passButton) {
                if (passAppInstalled) {
                    openWebViewForPhone();
                } else {
                    // PASS App 설치
                    new MaterialDialog.Builder(context).cancelable(false).contentColor(ContextCompat.getColor(context, R.color.colorControlNormal)).content("PASS로 로그인하시려면 먼저 PASS 앱을 설치해주셔야 합니다.").negativeText("PASS 앱 설치하기").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            // The carrier code picks the store package: 2 or 6 selects
                            // com.kt.ktauth, 1 or 5 selects com.sktelecom.tauth, and any other
                            // value keeps the default set here.
                            String package_name = "com.lguplus.smartotp";
                            int tel_com_cd_int = TextUtil.getCarrierCode(context);
                            if (tel_com_cd_int == 2 || tel_com_cd_int == 6) {
                                package_name = "com.kt.ktauth";
                            } else if (tel_com_cd_int == 1 || tel_com_cd_int == 5) {
                                package_name = "com.sktelecom.tauth";
                            }
                            // The market: URI needs an app store handler. Without one,
                            // ActivityNotFoundException falls back to the https store page, which
                            // is started without its own catch.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                            }
                        }
                    }).positiveText(R.string.yes).show();
                }

            } else {
                // Every button other than passButton goes straight to the parent's SNS login with
                // the type chosen above.
                startSnsLogin(AppConfig.loginType);
            }
        }
    }


    @Override
    public void onLoginTypeChosen(int login_type) {
        // The login_type argument is not used; requestSignupStepB reads the stored type from
        // AppPrefs instead.
        requestSignupStepB();
    }

    public void go_to_signup(View view) {
        // Clears the shared signup state before opening the guide screen at step 1, then finishes
        // this screen so back does not return to it.
        AppConstants.clear();
        Intent intent = new Intent(this, ServiceGuideActivity.class);
        intent.putExtra("current", 1);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as the app's current activity before any view or network work starts.
        app.currentActivity = this;
        context = this;
        setContentView(R.layout.a_login);

        // Must exist before the two fetches below start, because their callbacks write into it.
        userInfoJson = new JSONObject();
        fetchInstallReferrer();
        fetchAdvertisingId();
        // AndroidX requires registerForActivityResult to be called before the activity reaches
        // STARTED, so this cannot move into a click handler.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                String certResult = data.getStringExtra("result");
                                // Any result other than the literal "1" is parsed as JSON; a parse
                                // failure lands in the catch below.
                                if (!certResult.equals("1")) {
                                    try {
                                        certJson = new JSONObject(certResult);
                                        String phone = certJson.optString("TEL_NO");
                                        String sexCd = certJson.optString("RSLT_SEX_CD");
                                        // The stored login type is kept only when it is 1, 2 or 4;
                                        // any other value becomes 6. For example, a saved 3 or 5
                                        // is sent as 6, while a saved 2 stays 2.
                                        int loginType = AppPrefs.getLoginType(context);
                                        if (loginType == 2 || loginType == 4 || loginType == 1) {
                                        } else {
                                            loginType = 6;
                                        }
                                        checkPhoneExists(phone, sexCd, loginType, "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });

        bottomLayout = (LinearLayout) findViewById(R.id.llayout_bottom);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                Logger.debug("isOpen : " + isOpen);
                if (isOpen) {
                    // Each time the keyboard opens, scrolls to the scroll view's bottom edge over
                    // 350 ms so the lower fields and buttons stay in view; closing the keyboard
                    // does nothing.
                    ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getBottom()).setDuration(350).start();
                }
            }
        });

        // The observer is tied to this activity's lifecycle, so it stops when the screen is
        // destroyed.
        LiveData<ApiResponse> liveData = EventHub.getEvent(16);
        liveData.observe(this, this::applyEventMessage);

        // emailEditText and passwordEditText must already be bound by initViews here. If both the
        // extra and AppConfig.prefillEmail are set, the prefill wins because it runs second.
        if (getIntent().getStringExtra("email") != null) {
            emailEditText.setText(getIntent().getStringExtra("email"));
            passwordEditText.requestFocus();
        }
        if (!StringUtil.isEmpty(AppConfig.prefillEmail)) {
            emailEditText.setText(AppConfig.prefillEmail);
            // Cleared after use so the prefill applies to one screen only.
            AppConfig.prefillEmail = "";
            passwordEditText.requestFocus();
        }

        ContextHelper cacheHelper = new ContextHelper(this);
        boolean show_review = cacheHelper.getBoolean("show_review", false);
        Logger.debug("show_review : " + show_review);

        if (show_review) {
            // The flag is reset before the review screen starts, so that screen opens at most once
            // per stored flag.
            cacheHelper.putBoolean("show_review", false);
            Intent intent = new Intent(this, RenviLinContainer.class);
            startActivity(intent);
        }

        // The extra is set by logoutAndLoginEmail when this screen is restarted for an
        // SNS-to-email switch.
        if (getIntent().getBooleanExtra("convert_to_email", false)) {
            requestConvertToEmail();
        }

        String withdraw_msg = getIntent().getStringExtra("withdraw_msg");
        Logger.info("withdraw_msg : " + withdraw_msg);
        if (!StringUtil.isEmpty(withdraw_msg)) {
            DialogHelper dialogUtil = new DialogHelper();
            dialogUtil.showAlert(this, withdraw_msg);
        }

        // One-shot auto-login: from state 0, a stored autoLoginType above 0 moves to state 1 and
        // starts that SNS login, and the assignment also sets loginType. Otherwise the state goes
        // to -1. For example, state 0 with type 2 becomes state 1 and calls startSnsLogin(2). The
        // next time the screen is created, state 1 becomes -1 and marks a conversion pending when
        // an SNS account number is stored.
        if (AppConfig.autoLoginState == 0) {
            if (AppConfig.autoLoginType > 0) {
                AppConfig.autoLoginState = 1;
                startSnsLogin(AppConfig.loginType = AppConfig.autoLoginType);
            } else {
                AppConfig.autoLoginState = -1;
            }
        } else if (AppConfig.autoLoginState == 1) {
            AppConfig.autoLoginState = -1;
            if (AppPrefs.getSnsAccountNo(context) > 0) {
                convertToEmailPending = true;
            }
        }

        // handleConvertToEmail removes this observer after its first non-null response, so the
        // config is handled once per screen.
        LiveData<ApiResponse> emailLiveData = EventHub.getEvent(70);
        emailLiveData.observe(this, response -> handleConvertToEmail(emailLiveData, response));
    }

    /**
     * Stays null until the config event supplies email_valid; until then validateEmail uses the
     * local format check.
     */
    private JSONObject emailValidJson;

    // An observer of its own per screen: a shared one can't watch a second login screen.
    private void applyEventMessage(ApiResponse response) {
        // Null emissions are ignored, so the last stored message stays in place.
        if (response != null) {
            AppConfig.eventMessage = response.getData();
        }
    }

    private void requestConvertToEmail() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The stored SNS account number is sent as a string. The loading indicator shown next is
        // hidden in both the failure and success callbacks.
        Call<JsonObject> call = apiService.convertSnsToEmail("convert_sns_to_email_v2", "" + AppPrefs.getSnsAccountNo(context), 0);
        showLoading();
        call.enqueue(new ApiCallback(this, "convert_sns_to_email_v2") {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                super.onFailure(apiCall, th);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                hideLoading();
                // optString returns an empty string for missing keys, so absent fields show as
                // blank dialog text or button labels.
                String text = jSONObject.optString("message");
                String send_to = jSONObject.optString("send_to");
                String email = jSONObject.optString("email");
                String temp_pw = jSONObject.optString("temp_pw");
                String btn1 = jSONObject.optString("btn1");
                boolean show_email_button = jSONObject.optBoolean("show_email_button", false);
                // With show_email_button, the negative action opens a mail composer with a fixed
                // subject and the positive button just dismisses. The dialog cannot be cancelled,
                // so one of the two must be tapped.
                if (show_email_button) {
                    new MaterialDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.colorControlNormal)).content(text).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            AlertHelper.INSTANCE.sendMail(context, "간편 로그인 문의", "");
                        }
                    }).cancelable(false).positiveText("확인").show();
                } else {
                    new MaterialDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.colorControlNormal)).content(text).positiveText(btn1).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            // Only a non-empty email fills the form. It puts the returned
                            // temporary password into the password field so the user can sign in
                            // through the email form.
                            if (!email.equals("")) {
                                emailEditText.setText(email);
                                passwordEditText.setText(temp_pw);
                                passwordEditText.requestFocus();
                            }
                        }
                    }).show();
                }
            }
        });
    }

    private void fetchAdvertisingId() {
        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on
        // AsyncTask's shared executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                    // This lock is shared with the referrer callback and with the read in
                    // requestSignupStepB. If the fetch fails, the gps_adid key is simply never
                    // added.
                    synchronized (LoginActivity.this) { userInfoJson.put("gps_adid", id); }
                    Logger.debug("gps_adid" + id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchInstallReferrer() {
        // The connection is asynchronous: the referrer becomes available only in the setup
        // callback, possibly after the user has already started a signup.
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = installReferrerClient.getInstallReferrer();
                            if (response == null) {
                                break;
                            }

                            // The referrer is stored only on an OK response with details. The
                            // connection is closed after every response.
                            String referrer = response.getInstallReferrer();
                            synchronized (LoginActivity.this) { userInfoJson.put("referrer", referrer); }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // Not implemented in current Play Store version
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection failed
                        break;
                    default:
                        break;
                }
                // The connection is closed for every response code, so the referrer is read at
                // most once per screen creation.
                installReferrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private boolean validateEmail() {
        // Spaces are removed and the cleaned text is written back into the field, so a failed
        // check still changes what the user sees.
        String email = emailEditText.getText().toString().replaceAll(" ", "");
        emailEditText.setText(email);
        boolean validEmail = false;
        if (emailValidJson == null) {
            validEmail = TextUtil.isValidEmail(email);
            if (!validEmail) {
                TextUtil.showToastRes(context, R.string.invalid_email_format);
            }
            return validEmail;
        } else {
            int available = emailValidJson.optInt("available");
            if (available == 1) {
                String need_at = emailValidJson.optString("need_at", "");
                String format_invalid = emailValidJson.optString("format_invalid", "");
                String need_dot = emailValidJson.optString("need_dot", "");
                if (!email.contains("@")) {
                    TextUtil.showToast(context, need_at);
                    return false;
                }
                // String.split drops trailing empty strings, so "a@" yields one element and fails
                // the length check below.
                String[] split = email.split("@");
                // Counts @ by length difference: "a@b@c" is 5 characters and 3 without @, giving
                // 2.
                int count = email.length() - email.replaceAll("@", "").length();
                if (count > 1) {
                    TextUtil.showToast(context, format_invalid);
                    return false;
                }
                if (split.length < 2) {
                    TextUtil.showToast(context, format_invalid);
                    return false;
                }
                if (split[0].equals("")) {
                    TextUtil.showToast(context, format_invalid);
                    return false;
                }
                if (!split[1].contains(".")) {
                    TextUtil.showToast(context, need_dot);
                    return false;
                }
                // Splits on a literal dot. A trailing dot is dropped, so "a@b." gives just "a@b"
                // with length 1 and is rejected, even though the domain part contains a dot.
                String[] split2 = email.split("\\" + ".");
                if (split2.length == 1) {
                    TextUtil.showToast(context, format_invalid);
                    return false;
                }
                if (email.contains("@.")) {
                    TextUtil.showToast(context, format_invalid);
                    return false;
                }
                return true;

            } else {
                // Any other available value, including a missing key read as 0, falls back to the
                // local format check and its resource message.
                validEmail = TextUtil.isValidEmail(email);
                if (!validEmail) {
                    TextUtil.showToastRes(context, R.string.invalid_email_format);
                }
                return validEmail;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always clears the shared signup state and returns to the guide screen, finishing
        // this one, instead of the default back behavior.
        AppConstants.clear();
        startActivity(new Intent(this, ServiceGuideActivity.class));
        finish();
    }

    private void updateMessage(ApiResponse message) {
        if (message != null) {
            // Only non-null messages replace the notice text.
            messageTextView.setText(message.getData());
        }
    }

    public void onCustomer(View view) {
        // Opens a mail composer with a fixed subject and a body asking for the user's phone
        // number.
        AlertHelper.INSTANCE.sendMail(this, "썸데이 - 로그인 관련 문의", "※ 회원님의 휴대폰 번호 : " + "\n\n" + "휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
    }

    private void logoutAndLoginEmail(MaterialDialog dialog, DialogAction action) {
        // The current loginType is logged with the event before the saved SNS type is reset to 0.
        Bundle bundle = new Bundle();
        bundle.putInt("login_type", AppConfig.loginType);
        baseActivity.analytics.logEvent("sns_login_disabled", bundle);

        // The restarted screen sees convert_to_email and calls requestConvertToEmail from
        // onCreate.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("convert_to_email", true);
        AppConstants.clear();
        AppPrefs.setSavedLoginType(context, 0);

        // Clears the stored email, password and phone number and marks the state as logged out, so
        // the new screen starts without saved credentials.
        PrefsHelper prefs = new PrefsHelper(context);
        prefs.put("email", null);
        prefs.put("password", null);
        prefs.put("state", "logout");
        prefs.put("phone_number", null);
        startActivity(intent);
        // finishAffinity closes every activity in this task, leaving the freshly started login
        // screen as the only one.
        finishAffinity();
    }

    /**
     * Reads the email validation rules from the received config and, when a conversion
     * is pending, offers switching from the SNS login to email login.
     *
     * @param liveData    Data received from eventBus
     * @param apiResponse Received config value
     */
    private void handleConvertToEmail(LiveData liveData, ApiResponse apiResponse) {
        // Null responses keep the observer attached. The first real response removes it, so the
        // config is processed once per screen.
        if (apiResponse != null) {
            liveData.removeObservers(this);
            try {
                JSONObject jsonObject = new JSONObject(apiResponse.getData());
                // The validation rules are read before the pending check, so they apply even when
                // no conversion dialog is shown.
                emailValidJson = jsonObject.optJSONObject("email_valid");
                if (!convertToEmailPending) {
                    return;
                }
                // Cleared before the dialog is built, so the offer appears at most once even when
                // the config lacks the convert_to_email_login section.
                convertToEmailPending = false;
                JSONObject convertToEmailJson = jsonObject.optJSONObject("convert_to_email_login");
                if (convertToEmailJson == null) {
                    return;
                }
                String text = convertToEmailJson.optString("text");
                String btn1 = convertToEmailJson.optString("btn1");
                String btn2 = convertToEmailJson.optString("btn2");
                String logType = "";
                // Any loginType outside 1 to 5, including 0 for email login, leaves the label
                // empty, so the "login_type" placeholder below is replaced with nothing.
                switch (AppConfig.loginType) {
                    case 1:
                        logType = "네이버";
                        break;
                    case 2:
                        logType = "카카오톡";
                        break;
                    case 3:
                        logType = "페이스북";
                        break;
                    case 4:
                        logType = "구글 G메일";
                        break;
                    case 5:
                        logType = "PASS";
                        break;
                }
                String replaceTxt = text.replace("login_type", logType);

                // The dialog cannot be cancelled. Only the positive button (btn2) runs
                // logoutAndLoginEmail; the negative button (btn1) just dismisses.
                new MaterialDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.colorControlNormal)).content(replaceTxt).negativeText(R.string.yes).cancelable(false).negativeText(btn1).positiveText(btn2).onPositive((dialog, action) -> logoutAndLoginEmail(dialog, action)).show();
            } catch (JSONException | NullPointerException e) {
            }
        }
    }

    private void logClick(int button) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        long user_no = AppPrefs.getUserNo(this);
        // Nothing is logged until a user number has been stored, so clicks before any signup are
        // not reported.
        if(user_no == 0) return;
        // Nothing beyond the base callback is done with the response.
        apiService.logClick("Log/click", user_no, 63, button).enqueue(new ApiCallback(baseActivity, "Log/click") {
            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
            }
        });
    }

    public void onIdFind(View view) {
        // After confirmation, opens the phone-certification screen in ID-recovery mode; the dialog
        // cannot be cancelled, only confirmed or left open.
        new android.app.AlertDialog.Builder(this).setMessage(R.string.use_phone_cert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(LoginActivity.this, SignupPhoneCertActivity.class);
                intent.putExtra("type", "id_find");
                startActivity(intent);
            }
        }).setCancelable(false).show();
    }

    public void onPwdFind(View view) {
        // Same flow as onIdFind, but passes pwd_find so the certification screen runs password
        // recovery.
        new android.app.AlertDialog.Builder(this).setMessage(R.string.find_pwd_with_phone).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(LoginActivity.this, SignupPhoneCertActivity.class);
                intent.putExtra("type", "pwd_find");
                startActivity(intent);
            }
        }).setCancelable(false).show();
    }

    private void openPhoneCert(String type, boolean seen_necessity_screen) {
        // Started without a result launcher, so nothing comes back to this screen from it.
        Intent intent = new Intent(this, SignupPhoneCertActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("seen_necessity_screen", seen_necessity_screen);
        startActivity(intent);
    }

    private void openWebViewForPhone() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("phone", true);
        // Must go through activityResultLauncher rather than startActivity so the certification
        // result reaches the callback registered in onCreate.
        activityResultLauncher.launch(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is logged on every resume, while the installed-app check runs only on
        // the first.
        baseActivity.analytics.logEvent("screen_login", null);
        if (!referrerChecked) {
            referrerChecked = true;
            passAppInstalled = TextUtil.isPassAppInstalled(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void proceedToNextStep() {

    }

    private void resizeCircleButtons() {
        // Deducts a fixed 76 dp of padding and splits the rest among four circles. For example, a
        // 411 dp screen gives (411 - 76) / 4 = 83 dp after integer division, which is then
        // converted to pixels.
        int totalPaddingWidth = 76;
        int styleAvgW = (DisplayUtil.getScreenWidthDp(this) - totalPaddingWidth) / 4;
        Logger.debug("circle_width : " + styleAvgW);
        int styleWidth = DisplayUtil.dpToPx(this, styleAvgW);
        //width, height 동적으로 할당
        naverButton.getLayoutParams().height = styleWidth;
        naverButton.getLayoutParams().width = styleWidth;
        kakaoButton.getLayoutParams().height = styleWidth;
        kakaoButton.getLayoutParams().width = styleWidth;
        passButton.getLayoutParams().height = styleWidth;
        passButton.getLayoutParams().width = styleWidth;
        gmailButton.getLayoutParams().height = styleWidth;
        gmailButton.getLayoutParams().width = styleWidth;
        // Only facebookButton's width is set: twice the circle size plus 2 px, so it spans two
        // circle slots.
        facebookButton.getLayoutParams().width = (2 * styleWidth) + 2;
    }

    private void requestSignupStepB() {
        // url : register/signup_step_b_v3
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // send_debug is inverted: 0 when Logger.debugMode is on, 1 otherwise.
        String device_id = AppPrefs.getDeviceId(this);
        int send_debug = Logger.debugMode ? 0 : 1;
        long intro_qr_code = AppPrefs.getIntroQrCode(this);
        String user_info;
        // Snapshots userInfoJson under the same lock the background fetches write with; any key
        // they have not yet added is missing from the request.
        synchronized (this) {
            user_info = userInfoJson != null ? userInfoJson.toString() : "";
        }
        Call<JsonObject> call;
        // Data source priority: a certification result first, then a naverProfile, then the form
        // credentials. Only the last branch sends a password, and it sends "" when none was
        // entered.
        if (certJson != null) {
            String phone = certJson.optString("TEL_NO");
            String sex_cd = certJson.optString("RSLT_SEX_CD");
            String birthday = certJson.optString("RSLT_BIRTHDAY");
            String phone_carrier = certJson.optString("TEL_COM_CD");
            String nationality = certJson.optString("RSLT_NTV_FRNR_CD");
            String name = certJson.optString("RSLT_NAME");
            call = apiService.signupWithCert("register/signup_step_b_v3", AppPrefs.getLoginType(context), AppConfig.snsId, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.4.1", device_id, phone, name, sex_cd, birthday, nationality, phone_carrier, intro_qr_code, user_info, send_debug);
        } else if (AppConfig.naverProfile != null) {
            // This branch overwrites the shared snsId with the profile id before sending. The
            // local email shadows the inherited field for this call only.
            AppConfig.snsId = AppConfig.naverProfile.optString("id");
            String name = AppConfig.naverProfile.optString("name");
            String sex_cd = AppConfig.naverProfile.optString("gender");
            String birthyear = AppConfig.naverProfile.optString("birthyear");
            String phone = AppConfig.naverProfile.optString("mobile");
            String birthday = AppConfig.naverProfile.optString("birthday");
            String email = AppConfig.naverProfile.optString("email");
            call = apiService.signupWithSnsProfile("register/signup_step_b_v3", AppPrefs.getLoginType(context), AppConfig.snsId, "", email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.4.1", device_id, phone, name, sex_cd, birthyear, birthday, intro_qr_code, user_info, send_debug);
        } else {
            call = apiService.signup("register/signup_step_b_v3", AppPrefs.getLoginType(context), AppConfig.snsId, StringUtil.isEmpty(password) ? "" : password, email, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, "4.4.1", device_id, intro_qr_code, user_info, 0, send_debug);
        }

        // The loading indicator is hidden in both callbacks below.
        showLoading();
        call.enqueue(new ApiCallback(this, "register/signup_step_b_v3") {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                super.onFailure(apiCall, th);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                hideLoading();
                // The user number is saved before any branching, so it is stored even when the age
                // check below rejects the signup.
                AppConstants.userNo = jSONObject.optInt("user_no");
                AppPrefs.setUserNo(context, AppConstants.userNo);
                boolean skip_phone_cert = jSONObject.optBoolean("skip_phone_cert", false);
                if (skip_phone_cert) {
                    int cert_age_allowed = jSONObject.optInt("code", 0);
                    // Code 10 shows a non-cancelable rejection dialog, whose negative action opens
                    // a mail composer, and stops without moving to the next screen.
                    if (cert_age_allowed == 10) {
                        String msg = jSONObject.optString("message");
                        new MaterialDialog.Builder(context).cancelable(false).contentColor(ContextCompat.getColor(context, R.color.colorControlNormal)).content(msg).negativeText("문의메일 보내기").onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                AlertHelper.INSTANCE.sendMail(context, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : " + "\n\n" + "휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                            }
                        }).positiveText("확인").show();
                        baseActivity.analytics.logEvent("event_cert_age_not_allowed", null);
                        return;
                    }

                    if (certJson != null) {
                        String sex_cd = certJson.optString("RSLT_SEX_CD");
                        // Gender defaults to 1 and becomes 2 only for "F". For stored login type
                        // 6, the server-issued password is saved and the password prompt is turned
                        // off.
                        AppConstants.gender = 1;
                        if (sex_cd.equals("F")) AppConstants.gender = 2;
                        if (AppPrefs.getLoginType(context) == 6) {
                            String pass = jSONObject.optString("pass");
                            new PrefsHelper(context).put("password", pass);
                            AppPrefs.setPasswordRequired(context, false);
                        }
                        // Cleared so a later signup on this screen cannot reuse the same
                        // certification data.
                        certJson = null;
                    } else if (AppPrefs.getLoginType(context) == 1) {
                        // For login type 1 without a certification result, AppConfig.naverProfile
                        // must be non-null here. Its email replaces the shared email only when it
                        // is non-empty.
                        String user_gender = AppConfig.naverProfile.optString("gender");
                        AppConstants.gender = 1;
                        if (user_gender.equals("F")) AppConstants.gender = 2;
                        String email = AppConfig.naverProfile.optString("email");
                        if (!email.equals("")) AppConstants.email = email;
                    }

                    String birthday = jSONObject.optString("birthday");
                    // An empty birthday from the server leaves any earlier AppConstants.birthday in
                    // place.
                    if (!birthday.equals("")) AppConstants.birthday = birthday;

                    // Status 0 plus the SignupUncomplete extra continue signup on the main info
                    // screen. The else branch sets -1 and sends the user to phone certification
                    // first.
                    AppConstants.signupStatus = 0;
                    Intent intent = new Intent(context, SignupMainInfoInputActivity.class);
                    intent.putExtra("SignupUncomplete", 1);
                    startActivity(intent);
                } else {
                    AppConstants.signupStatus = -1;
                    openPhoneCert("sign_up", false);
                }
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        loginButton = findViewById(R.id.ibtn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending SNS type wins over the form: it also becomes the autoLoginType, is
                // consumed, and starts that SNS login without reading the fields.
                if (AppPrefs.getPendingLoginType(context) > 0) {
                    AppConfig.autoLoginType = AppConfig.loginType = AppPrefs.getPendingLoginType(context);
                    AppPrefs.setPendingLoginType(context, 0);
                    startSnsLogin(AppConfig.loginType);
                } else {
                    // Email login is logged with code 0 and clears the saved SNS type, so
                    // loginType 0 marks the form path.
                    logClick(0);
                    AppPrefs.setSavedLoginType(context, 0);
                    AppConfig.loginType = 0;
                    AppConfig.loginStartTime = System.currentTimeMillis();

                    String email = emailEditText.getText().toString();
                    String password = passwordEditText.getText().toString();

                    // Checks run in order (empty email, format, empty password), and only the
                    // first failure shows a toast. validateEmail also rewrites the email field.
                    boolean allFilled = true;
                    if (email.isEmpty()) {
                        TextUtil.showToastRes(context, R.string.need_to_enter_email);
                        allFilled = false;
                    }

                    if (allFilled && !validateEmail()) allFilled = false;

                    if (allFilled && password.isEmpty()) {
                        TextUtil.showToastRes(context, R.string.need_to_enter_pw);
                        allFilled = false;
                    }

                    if (allFilled) {
                        // Credentials go into the parent's fields. Type 1 with empty extra
                        // arguments hands the status check to the parent.
                        LoginActivity.this.email = email;
                        LoginActivity.this.password = password;
                        isGuest = false;
                        checkUserStatus(1, "", "");
                    }
                }
            }
        });
        naverButton = findViewById(R.id.btn_login_naver);
        kakaoButton = findViewById(R.id.btn_login_kakao);
        facebookButton = findViewById(R.id.btn_login_facebook);
        gmailButton = findViewById(R.id.btn_login_gmail);
        passButton = findViewById(R.id.btn_login_pass);
        // Must run after the findViewById calls above, because it writes the layout params of
        // those fields.
        resizeCircleButtons();
        LoginButtonClickListener buttonClickListener = new LoginButtonClickListener();
        naverButton.setOnClickListener(buttonClickListener);
        kakaoButton.setOnClickListener(buttonClickListener);
        facebookButton.setOnClickListener(buttonClickListener);
        gmailButton.setOnClickListener(buttonClickListener);
        passButton.setOnClickListener(buttonClickListener);

        emailEditText = findViewById(R.id.edit_email);
        passwordEditText = findViewById(R.id.edit_password);
        messageTextView = findViewById(R.id.txt_notice);

        // Notices from event 8 are written into messageTextView, which is bound just above, so the
        // observer can safely update it.
        LiveData<ApiResponse> liveData = EventHub.getEvent(8);
        liveData.observe(this, this::updateMessage);
    }
}
