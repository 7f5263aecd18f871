/*
 * Runs the phone identity check used for sign-up and for finding an account ID or password. The
 * user fills in name, birth date, nationality, gender, carrier and number, requests a code, then
 * submits the code for verification. Validation in validateAndSubmit, validateBirthDate and
 * validatePhoneNumber gates requestCertCode, whose success starts a three-minute countdown.
 * submitCertCode is reached from the form button or from an SMS broadcast, and branches on
 * result_code into new-member, existing-account or account-finding flows that end in a login or
 * another screen. Remote settings arriving through eventBus change age limits, messages and name
 * filtering, and in sign-up mode progress records go to a bound service through sendSignupLog.
 */
package com.peldavio.someday.activity;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.AlertHelper;
import app.util.ContextHelper;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import retrofit2.Call;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.service.UserActivityInPhoneAuthService;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.gms.common.api.ApiException;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * Relies on members it inherits rather than declares, such as mApiProvider, eventBus,
 * showProgress, hideProgress, initViews and startSnsLogin.
 */
public class SignupPhoneCertActivity extends SnsLoginActivity {


    /**
     * Arrow rotation in degrees; ArrowClickListener keeps it at 0 while the terms section is
     * collapsed and at 180 while it is expanded.
     */
    private int rotationAngle = 0;

    /**
     * Set from the name_min_len object of the message config; when its available value is 1,
     * initViews adds a focus-loss check that warns about Korean names of one or two characters.
     */
    private JSONObject nameMinLenConfig;

    /**
     * Cleared while a verification call is in flight and set again when it returns either way, so
     * the countdown's onFinish does not show the timeout dialog in the middle of a verification.
     */
    private boolean canRequestCode = true;

    /**
     * Holds the reminder posted by showDelayedErrorDialog; requestCertCode and onStop remove its
     * callbacks so an older reminder cannot fire after a newer request or after the screen stops.
     */
    private Handler delayHandler;

    /**
     * Created once by startCountdown and restarted from three minutes on each successful code
     * request; verify results 1 to 4 cancel it.
     */
    private CountDownTimer timer;

    /**
     * 0 until chosen; the first three carrier buttons give 1 to 3 and the list dialog gives its
     * index plus 5. Values of 6 or more make the fifth terms checkbox part of the required set in
     * CheckAllClickListener and triggerFormValidation.
     */
    private int carrierType = 0;

    /**
     * 0 until chosen, then 1 or 2 from the two gender buttons; validateAndSubmit rejects 0 with
     * error code 231.
     */
    private int genderType = 0;


    /**
     * Number captured when a code is requested; verification sends this snapshot rather than the
     * field's current text, so editing the field after sending does not change what is verified.
     */
    private String mobileNumber = "";

    /**
     * True for two seconds after the first back press; exitHandler clears it, so only a second
     * press inside that window leaves the screen.
     */
    private boolean backPressedOnce = false;

    private ScrollView scrollView;
    private AnyTextView timerText;
    private LinearLayout necessityLayout;
    private LinearLayout termsExpandLayout;

    /**
     * Taken from the launch intent; when true, the inline necessity layout is hidden and
     * triggerFormValidation skips every terms checkbox check.
     */
    private boolean seenNecessityScreen;
    private View timerContainer;


    /**
     * Set after verify result 1 in ID or password finding, so the main button then opens the
     * inquiry dialog instead of validating and submitting again.
     */
    private boolean showFindHelp = false;

    /**
     * Read from the popup check response; when true, the background image is loaded hidden and
     * made visible once a carrier is picked, then hidden again on a successful request.
     */
    private boolean showPopupEnabled = false;

    /**
     * Counts parsed request responses and is sent with each code request, so the first request of
     * a screen carries 0, the second 1, and so on.
     */
    private int sendCount = 0;
    private AnyEditTextView nameEdit;
    private AnyEditTextView birthEdit;
    private AnyEditTextView mobileEdit;
    private AnyEditTextView codeEdit;


    private AppCompatCheckBox checkAllBox;
    private AppCompatCheckBox termsCheckBox1;
    private AppCompatCheckBox termsCheckBox2;
    private AppCompatCheckBox termsCheckBox3;
    private AppCompatCheckBox termsCheckBox4;
    private AppCompatCheckBox termsCheckBox5;

    /**
     * Guards the phone-number hint so it is requested at most once per activity instance, however
     * many times a carrier is picked.
     */
    private boolean hintRequested = false;

    /**
     * Null whenever not registered; registerSmsReceiver checks it to avoid registering twice, and
     * onPause sets it back to null after unregistering so the next onResume registers again.
     */
    private BroadcastReceiver smsReceiver = null;

    /**
     * Nationality sent with the code request and read by the name filter; btnChange sets it true,
     * btnKeep sets it false, and checkNationalityThenRequest can change it from the script of the
     * typed name.
     */
    private boolean isKorean = true;

    /**
     * Loaded from preferences only in sign-up mode and otherwise left at 0; after a successful
     * check a 0 here skips the toast and requestSignupStep0.
     */
    private int userNo = 0;

    private AnyButton carrierButton1;
    private AnyButton carrierButton2;
    private AnyButton carrierButton3;
    private AnyButton carrierButton4;
    private AnyButton btnTypeA;
    private AnyButton btnTypeB;

    private boolean nameAlertShown = false;

    /**
     * One of sign_up, id_find or pwd_find from the intent's type extra; a missing or null extra
     * leaves sign_up.
     */
    private String signupType = "sign_up";

    private String onlyKoreanMessage;
    /**
     * Inclusive lower age limit used with maxAge in validateBirthDate; a numeric remote value
     * replaces it through applyMinAgeConfig.
     */
    private int minAge = 20;
    private GetPhoneNumberHintIntentRequest hintClient;
    /**
     * Inclusive upper age limit; a numeric remote value replaces it through applyMaxAgeConfig, and
     * a non-numeric one leaves it unchanged.
     */
    private int maxAge = 51;
    private String tryNaverText = "";
    private String ageNotAllowedMessage;
    private ImageView backgroundImg;
    private AnyButton btnSend;


    private LinearLayout codeLayout;
    private LinearLayout inputLayout1;
    private LinearLayout inputLayout2;
    private JSONObject topBannerConfig;
    /**
     * 0 when the code was typed by the user, 1 when it arrived through the SMS broadcast; sent
     * with the verify call.
     */
    private int certType = 0;
    private ImageView arrowImage;
    private LinearLayout carrierLayout;
    private AnyButton btnAllTerms, btnTerms1, btnTerms2, btnTerms3, btnTerms4;

    private AnyButton btnKeep;
    private AnyButton btnChange;
    private int phoneFilled = 0; // 휴대폰 번호 자동 입력 여부 (1: 자동 입력)
    private AnyTextView topText;


    private Context context;

    /**
     * Ends up holding the case_id of the last entry of the fetched config_list.
     */
    private int abCaseId = 0;

    /**
     * Remote flag from applyKoreanOnlyFlag; it must already be true when initViews runs
     * applyKoreanNameFilter, otherwise no filter is installed on the name field.
     */
    private boolean koreanOnlyEnabled = false;

    private UserActivityInPhoneAuthService authService;
    /**
     * True only between onServiceConnected and onServiceDisconnected; sendSignupLog does nothing
     * while it is false, so records made before the service connects are dropped.
     */
    private boolean serviceBound = false;

    /**
     * Send, verify and input timestamps travel with every sign-up log; each response stamps its
     * own time and resets lastInputTime to 0.
     */
    private long lastSendTime = 0L;
    private long lastVerifyTime = 0L;

    /**
     * Stamped only in onStop, just before the leave record is sent, and reset to 0 after each
     * request or verify response.
     */
    private long lastInputTime = 0L;


    /**
     * Set when the form layout is shown in sign-up mode and sent unchanged with every progress
     * record.
     */
    private long startTime = 0L;

    /**
     * Read from the launch intent's isNaverAppInstalled extra in onCreate.
     */
    private boolean naverAppInstalled;
    /**
     * Reports one screen access with the userNo field, which stays 0 outside sign-up mode, and the
     * stored device id; the response only goes to the base callback.
     */
    private void logScreenAccess() {
        // 화면 접근 로그
        ApiService apiService = ApiClient.getDefault().create(ApiService.class);
        String controller = "Log/screenAccess";
        Integer user_no = userNo;
        Integer screenFlag = 0;
        Call<JsonObject> screenAccess = apiService.screenAccess(controller, user_no, AppPrefs.getDeviceId(SignupPhoneCertActivity.this), screenFlag);
        screenAccess.enqueue(new ApiCallback(mApiProvider, controller){


            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
            }
        });
    }

    private void loadSavedPassword() {
        PrefsHelper savePref = new PrefsHelper(this);
        SharedPreferences pref = savePref.getPreferences();
        // An absent stored password gives an empty string, which is still passed on to the login
        // call.
        String password = pref.getString("password", "");
        // Logs in with the email held in AppConstants; the outcome arrives later as a Message in
        // ActivityMessageHandler, which picks the next screen and closes this task.
        mApiProvider.login(AppConstants.email, password, true, new ActivityMessageHandler(this));
    }




    /**
     * Decides whether the name's script fits the chosen nationality before requesting a code;
     * every path either calls requestCertCode exactly once or asks for the name again.
     */
    private void checkNationalityThenRequest() {

        // 외국, 내국 체크
        if(StringUtil.isKorean(nameEdit.getText().toString())&&!isKorean) {
            isKorean = true;
            requestCertCode();
        }else if(StringUtil.isEnglish(nameEdit.getText().toString())&&isKorean) {
            new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                    .content("회원님은 한국인이세요?")
                    .positiveText("외국인이에요")
                    .negativeText("한국인 맞아요")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // callOnClick runs PhoneResetClickListener for btnKeep, which sets
                            // isKorean to false and restyles the buttons, so the request built
                            // next already carries the foreigner flag.
                            btnKeep.callOnClick();

                            requestCertCode();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Clears the name and asks for the real name in Korean instead of
                            // sending a request.
                            showNameRequiredDialog();
                        }
                    })
                    .show();
        }
        else {


            // Every other case, including a name in neither script or one that already matches the
            // selection, keeps the current nationality and requests at once.
            requestCertCode();
        }
    }



    /**
     * Sends one progress record to the bound service, only in sign-up mode and only while bound;
     * callers pass -1 for counts that do not apply. The info value carries an outcome: 200 for
     * valid input, 201 to 251 for validation failures, result_code plus 100 for request errors,
     * the verify result_code, 2 from checkUserByPhone, or 0 when leaving.
     */
    private void sendSignupLog(int info, int agree_count, int make_account, int content) {
        if (!serviceBound)
            return;

        String name = "";
        String birth_date = "";
        String phone_number = "";
        int name_type = 0;

        // With views not yet created, name, birth date and number go out empty and name_type stays
        // 0.
        if(nameEdit!=null) {
            name = nameEdit.getText().toString();

            // 한국인 1, 외국인 2, 그 외 3

            name_type = 3;
            if (StringUtil.isKorean(nameEdit.getText().toString())) {
                name_type = 1;
            }

            else if (StringUtil.isEnglish(nameEdit.getText().toString())) {
                name_type = 2;
            }

            birth_date = birthEdit.getText().toString();
            phone_number = mobileEdit.getText().toString();
        }
        if (signupType.equals("sign_up")) {
            authService.logSignupActivity(userNo,
                name,
                name_type,
                AppPrefs.getDeviceInfo(this),
                agree_count,
                make_account,
                            isKorean,
                            birth_date,
                            genderType,
                            carrierType,
                            phone_number,
                            phoneFilled,
                            startTime,
                            lastSendTime,
                            lastVerifyTime,
                            content,
                            lastInputTime,
                            info);
        }

    }



    /**
     * Must run from onCreate, because the activity-result API accepts registrations only before
     * the activity is started; the launcher is later used by launchPhoneHintIntent.
     */
    private void registerPhoneHintLauncher() {
        phoneHintLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
                new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(Object result) {
                        handleResult((ActivityResult) result);
                    }

                    public void handleResult(ActivityResult result) {
                        // A cancelled picker returns another result code and leaves the number
                        // field untouched.
                        if (result.getResultCode() == RESULT_OK) {
                            try {
                                String phone = Identity.getSignInClient(getActivityContext()).getPhoneNumberFromIntent(result.getData());
                                Logger.debug("phone : " + phone);
                                // Strips plus signs, brackets and spaces but not dashes; for
                                // example "+82 10 1234 5678" becomes "821012345678", then loses
                                // the 82 prefix to give "1012345678", and gains a leading 0 to
                                // give "01012345678".
                                String mobile = phone.replaceAll("\\+", "");
                                mobile = mobile.replaceAll("\\(", "");
                                mobile = mobile.replaceAll("\\)", "");
                                mobile = mobile.replaceAll(" ", "");
                                // Strings of five characters or fewer skip the country-code and
                                // leading-zero rewriting and go into the field as cleaned.
                                if(mobile.length()>5) {
                                    if (mobile.startsWith("82")) {
                                        mobile = mobile.substring(2, mobile.length());
                                    }
                                    if (mobile.startsWith("10")) {
                                        mobile = "0"+mobile;
                                    }
                                }

                                mobileEdit.setText(mobile);
                                // Marks the number as automatically filled; the flag is sent with
                                // every later progress record.
                                phoneFilled = 1;
                                // performClick goes through validateAndSubmit(true), so an
                                // auto-filled number leads straight into full validation and, if
                                // valid, the code request.
                                btnSend.performClick();

                            } catch (ApiException e) {

                            }

                        }
                    }
                });
    }

    public ActivityResultLauncher phoneHintLauncher;


    private void registerSmsReceiver() {

        // Registration is skipped while a receiver is already held, so repeated onResume calls
        // without onPause cannot stack receivers.
        if(smsReceiver!=null) {
            Logger.debug("registerReceiver : not null");
            return;

        }
        smsReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if(codeEdit!=null) {
                        // The broadcast's code extra replaces whatever the user typed; submission
                        // is attempted only when the code field exists, so a broadcast before the
                        // views are built is ignored.
                        codeEdit.setText(intent.getStringExtra("code"));

                        // Marks the code as delivered automatically before submitting, since
                        // submitCertCode reads certType when building the verify call.
                        certType = 1;
                        submitCertCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e);
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // Listens only for this app-specific action, which carries the code in a string extra
        // named code.
        intentFilter.addAction("com.peldavio.someday.sms_retriever");

        // From API level 33 the three-argument form with RECEIVER_NOT_EXPORTED is used, so
        // broadcasts from other apps cannot reach this receiver; older levels use the plain form.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(smsReceiver, intentFilter);

    }

    /**
     * 인증번호 요청 코드 호출
     */
    private void requestCertCode() {

        // Drops any reminder left from an earlier request, so only the newest request's 40-second
        // reminder can appear.
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }


        ApiService apiService = ApiClient.forUrl("https://nice.app.example/").create(ApiService.class);
        String controller = "request_phone_cert_code_v2";


        // Maps the mode to a request type: sign_up gives 1, id_find 3 and pwd_find 4; any other
        // value would send 0.
        int req_type = 0;
        if (signupType.equals("sign_up")) {
            req_type = 1;
        } else if (signupType.equals("id_find")) {
            req_type = 3;
        } else if (signupType.equals("pwd_find")) {
            req_type = 4;
        }

        // Snapshot reused by submitCertCode so the verified number matches the requested one.
        mobileNumber = mobileEdit.getText().toString();

        // Built from the user number and the current epoch milliseconds, for example user 42 gives
        // "42_" followed by that time; the verify call must send the same id back.
        requestId = userNo + "_" + System.currentTimeMillis();
        Call<JsonObject> tokenCall = apiService.requestPhoneCertCode(nameEdit.getText().toString(), birthEdit.getText().toString(),
                genderType, mobileNumber, carrierType,
                req_type, isKorean ? 1: 0,
                requestId, sendCount);
        // The progress indicator stays up until either callback hides it.
        showProgress();
        tokenCall.enqueue(new ApiCallback(this, controller) {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
                hideProgress();

                // Incremented for every parsed response, including error codes, so a retry after a
                // rejected request also counts.
                sendCount++;
                int result_code = jobject.optInt("result_code");
                String result_msg = jobject.optString("result_msg");
                // Each response restarts the input timer from 0 and stamps the send time used by
                // later progress records.
                lastInputTime = 0L;
                lastSendTime = System.currentTimeMillis();


                // Result 1 means the code was sent: the countdown starts, the code row appears and
                // the keyboard opens on the code field.
                if (result_code == 1) {
                    startCountdown();

                    backgroundImg.setVisibility(View.GONE);
                    // Gives the timer row 40 dp now that the code is pending, in place of the 20
                    // dp set when the background image was reserved.
                    timerContainer.getLayoutParams().height =  DisplayUtil.dpToPx(context, 40);
                    timerContainer.requestLayout();


                    new DialogHelper().showCancelableMessage(context, "인증 요청을 완료했습니다.\n잠시 기다려 주세요.", false);

                    // 40 초 대기
                    showDelayedErrorDialog(40, "문자로 전송된 인증번호를 입력해 주세요.\n\n혹시 인증번호 문자를 받지 못하셨나요?\n인증 업체의 전화번호(1600-1522)가 차단되었을 수도 있습니다.\n사용하시는 휴대폰의 통신사 사이트에서 차단 내역을 확인해주세요.");
                } else {

                    // Request errors are logged with 100 added, for example result 2 becomes info
                    // 102, keeping them apart from verify outcomes that use the raw code.
                    sendSignupLog(result_code+100, -1, -1, -1);
                    mApiProvider.analytics.logEvent("request_cert_code_error_"+result_code, null);
                    new MaterialDialog.Builder(context)
                            .cancelable(false)
                            .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                            .content(result_msg)
                            .positiveText("확인")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // For a result 2 whose message mentions the name in a
                                    // particular phrase, closing the dialog moves focus back to
                                    // the name field with the cursor at the end.
                                    if (nameEdit != null && result_code == 2 && result_msg.contains("특히 이름")) {
                                        nameEdit.requestFocus();
                                        focusEditAfterDelay(nameEdit, true);
                                    }
                                }
                            })
                            .show();
                }

            }


        });



    }

    /**
     * Installs a per-input filter on the name field only when the korean-only flag is set; the
     * filter itself lets everything through while foreigner is selected, so switching nationality
     * needs no reinstall.
     */
    private void applyKoreanNameFilter() {
        if(koreanOnlyEnabled) {
            InputFilter[] filterArr = new InputFilter[1];
            // 입력 필터 제한 걸기

            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {

                    // Returning null from an InputFilter keeps the typed text unchanged.
                    if(!isKorean)
                        return null;




                    // Each character is tested on its own against a class made of Hangul syllables
                    // and compatibility jamo plus a few single code points.
                    Pattern ps = Pattern
                            .compile("^[\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025\u00b7\ufe55\u4e10\u3163\u3161]+$");
                    // Collects only the characters that pass, so mixed input keeps its accepted
                    // part.
                    StringBuilder builder = new StringBuilder(end - start);
                    boolean bKorean = true;
                    for (int i = start; i < end; i++) {
                        char type = source.charAt(i);

                        if (!ps.matcher(Character.toString(type)).matches()) {
                            bKorean = false;
                        } else {
                            builder.append(type);
                        }
                    }

                    // All characters passed: null accepts the input as typed.
                    if (bKorean) {
                        return null;
                    } else {
                        // A warning dialog opens only when the config supplied a non-empty
                        // message; otherwise the offending characters are dropped silently.
                        if (onlyKoreanMessage != null && !onlyKoreanMessage.equals("")) {

                            new MaterialDialog.Builder(context)
                                    .cancelable(false)
                                    .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                                    .content(onlyKoreanMessage)
                                              .positiveText(R.string.confirm)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            nameEdit.requestFocus();
                                            focusEditAfterDelay(nameEdit, true);
                                        }
                                    })
                                    .show();

                        }
                        // Keeps the source spans on the filtered text; for example pasting "김a"
                        // leaves only "김" in the field.
                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(builder);
                            TextUtils.copySpansFrom((Spanned) source, start,
                                    builder.length(), null, sp, 0);
                            return sp;
                        } else {
                            return builder;
                        }
                    }

                }
            };
            filterArr[0] = filter;
            if(nameEdit!=null) {
                nameEdit.setFilters(filterArr);
            }
        }
    }

    /**
     * Called from onResume only while AppConfig.configNo is 0; storing the response's config_no
     * stops later resumes from fetching again, unless the server returns 0.
     */
    private void fetchRemoteConfig() {

        ApiService apiService = ApiClient.getDefault().create(ApiService.class);
        String controller = "ab_set/fetch_remote_config_v8";
        Integer user_no = AppPrefs.getUserNo(SignupPhoneCertActivity.this);
        long install_time = AppPrefs.getInstallTime(SignupPhoneCertActivity.this);
        Call<JsonObject> apiCall = apiService.fetchRemoteConfig(controller, user_no, install_time, "signup_phone", 0, 0);
        apiCall.enqueue(new ApiCallback(this, controller){


            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);

                // Global value shared with other screens, which also decides whether onResume
                // fetches again.
                AppConfig.configNo = jobject.optInt("config_no");
                JSONArray jsonArray = jobject.optJSONArray("config_list");
                if(jsonArray!=null) {
                    for(int i=0; i<jsonArray.length(); i++) {
                        int config_no = jsonArray.optJSONObject(i).optInt("config_no");
                        int case_id = jsonArray.optJSONObject(i).optInt("case_id");

                        // Every entry overwrites the same field, so only the last entry's case_id
                        // survives the loop.
                        abCaseId = case_id;


                    }
                }


            }
        });


    }

    /**
     * Handles the two nationality buttons: btnChange selects Korean and empties the name, while
     * any other button, in practice btnKeep, selects foreigner.
     */
    private class PhoneResetClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v == btnChange) {
                isKorean = true;
                // Clearing the name makes the user retype it under the Korean setting, where the
                // name filter applies again.
                nameEdit.setText("");
            }
            else {
                isKorean = false;
            }


            // Both buttons are reset to the plain style before the clicked one is highlighted, so
            // exactly one shows as selected.
            btnChange.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
            btnChange.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);
            btnKeep.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
            btnKeep.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);

            ((AnyButton) v).setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
            v.setBackgroundResource(R.drawable.rect_primary_stroke_round_20dp);

        }

    }

    /**
     * Selects gender from the two type buttons and reveals the next input section; clicking again
     * simply reselects.
     */
    private class GenderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            btnTypeA.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
            btnTypeA.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);
            btnTypeB.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
            btnTypeB.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);

            ((AnyButton) v).setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
            v.setBackgroundResource(R.drawable.rect_primary_stroke_round_20dp);

            // The highlight is applied before the value is set, so a click on any other view would
            // restyle it without changing genderType.
            if (v == btnTypeA) {
                genderType = 1;
            } else if (v == btnTypeB) {
                genderType = 2;
            }

            // Showing inputLayout1 is how the form advances after a gender is picked.
            inputLayout1.setVisibility(View.VISIBLE);


        }

    }

    /**
     * The first three carrier buttons select directly; the fourth opens a list of further carriers
     * that selectCarrier handles. Both routes reveal the number section and start phone-number
     * filling.
     */
    private class CarrierClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The list dialog has no cancel rule set, so dismissing it leaves the previous carrier
            // selection unchanged.
            if(v==carrierButton4) {
                new MaterialDialog.Builder(context)
                        .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                        .items(R.array.carrier)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
                                Logger.debug("which : "+i);
                                selectCarrier(i);
                            }
                        })




                        .show();
            } else {
                resetCarrierLayouts();

                // Direct carriers never need the extra carrier layout, so it is hidden even if a
                // list carrier was picked earlier.
                carrierLayout.setVisibility(View.GONE);


                ((AnyButton) v).setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
                v.setBackgroundResource(R.drawable.rect_primary_stroke_round_20dp);

                if (v == carrierButton1) {
                    carrierType = 1;
                } else if (v == carrierButton2) {
                    carrierType = 2;
                } else if (v == carrierButton3) {
                    carrierType = 3;
                }
                inputLayout2.setVisibility(View.VISIBLE);
                // The background image appears only when the popup check enabled it.
                if(showPopupEnabled)
                    backgroundImg.setVisibility(View.VISIBLE);


                // 휴대폰 번호 자동 입력 요청
                triggerPhoneNumberFill();


            }

        }

    }

    /**
     * Toggles the terms section with a 250 ms half-turn of the arrow and keeps rotationAngle in
     * step with the arrow's final rotation.
     */
    private class ArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // 화살표 애니메이션 구현을 위해 ObjectAnimator 사용
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(v, "rotation", rotationAngle, rotationAngle + 180);
            rotationAnimator.setDuration(250); // 애니메이션 지속 시간 설정
            rotationAnimator.start();

            // rotationAngle을 회전된 각도로 업데이트
            rotationAngle = rotationAngle + 180;
            // Modulo 360 keeps the value at 0 or 180, so the next click animates from the angle
            // the arrow actually shows.
            rotationAngle = rotationAngle % 360; // 0 또는 180으로 유지

            Logger.debug("rotationAngle : "+rotationAngle);
            if(rotationAngle==180) {
                termsExpandLayout.setVisibility(View.VISIBLE);
                // Scrolling waits the same 250 ms as the animation, after the newly visible
                // section has been laid out, so fullScroll reaches the true bottom.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 250);


            } else {
                termsExpandLayout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Keeps the check-all box and the terms boxes consistent in both directions.
     */
    private class CheckAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {


            // A click on check-all copies its new state to all five boxes, including the fifth
            // even when the carrier does not require it.
            if(v==checkAllBox) {
                termsCheckBox1.setChecked(checkAllBox.isChecked());
                termsCheckBox2.setChecked(checkAllBox.isChecked());
                termsCheckBox3.setChecked(checkAllBox.isChecked());
                termsCheckBox4.setChecked(checkAllBox.isChecked());
                termsCheckBox5.setChecked(checkAllBox.isChecked());
            } else {
                // A click on any single box recounts the required boxes and checks check-all only
                // when all of them are checked.
                int chk_count = 0;
                if(termsCheckBox1.isChecked())
                    chk_count++;
                if(termsCheckBox2.isChecked())
                    chk_count++;
                if(termsCheckBox3.isChecked())
                    chk_count++;
                if(termsCheckBox4.isChecked())
                    chk_count++;
                // For carriers of 6 or more the fifth box counts and all five are needed;
                // otherwise the fifth box is ignored and four suffice, for example carrier 2 with
                // boxes 1 to 4 checked ticks check-all.
                if(carrierType>=6) {
                    if (termsCheckBox5.isChecked())
                        chk_count++;
                    checkAllBox.setChecked(chk_count == 5);
                } else {
                    checkAllBox.setChecked(chk_count==4);
                }
            }

        }

    }

    /**
     * Opens the terms text for the chosen carrier in a WebView dialog; a carrier must be chosen
     * first because the page depends on it.
     */
    private class TermsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if(carrierType==0) {
                new MaterialDialog.Builder(context).cancelable(false)
                        .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                        .content(R.string.select_carrier)
                        .positiveText(R.string.confirm)
                        .show();
                return;
            }



            // The all-terms link gives 0 and links 1 to 4 give their own numbers.
            int term_type = 0;
            if(v==btnAllTerms) {
                term_type = 0;
            } else if(v==btnTerms1) {
                term_type = 1;
            } else if(v==btnTerms2) {
                term_type = 2;
            } else if(v==btnTerms3) {
                term_type = 3;
            } else if(v==btnTerms4) {
                term_type = 4;
            }

            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            String baseUrl = "https://app.example/";


            // 사이트 연결 분기
            if (Logger.isDebug)
                baseUrl = "https://dev.app.example";
            WebView wv = new WebView(context);
            String url = baseUrl;
            // For example carrier 2 with link 3 appends
            // "?r=phone_cert_terms&carrier=2&term_type=3" to the base address.
            url = url + "?r=phone_cert_terms&carrier="+carrierType+"&term_type="+term_type;
            Logger.debug("url : "+url);
            wv.loadUrl(url);

            // Loading every followed link inside the same WebView keeps navigation in the dialog
            // rather than handing it to another app.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            builder1.setView(wv);
            // The dialog can only be closed with its close button.
            builder1.setCancelable(false);
            builder1.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder1.show();
        }

    }

    /**
     * Sends the entered code with the requestId, number snapshot and certType from the matching
     * request, then branches on result_code. 1 is a new member, 2 an existing account, 3 a refused
     * rejoin, 4 a case handled like a new member in sign-up but ended with a message in the find
     * flows, and anything else a failure message.
     */
    private void submitCertCode() {
        ApiService apiService = ApiClient.forUrl("https://nice.app.example/").create(ApiService.class);
        String controller = "verify_phone_cert_code_v2";

        Call<JsonObject> tokenCall = apiService.verifyPhoneCertCode(codeEdit.getText().toString(), requestId, mobileNumber, certType);
        showProgress();
        // Blocks the countdown's timeout dialog until this call returns; both callbacks restore
        // the flag.
        canRequestCode = false;
        tokenCall.enqueue(new ApiCallback(SignupPhoneCertActivity.this, controller) {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideProgress();
                canRequestCode = true;

            }

            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
                hideProgress();
                lastInputTime = 0L;
                // Stamped before any branch so every progress record from here on carries the
                // verify time.
                lastVerifyTime = System.currentTimeMillis();

                canRequestCode = true;
                int result_code = jobject.optInt("result_code");
                String result_msg = jobject.optString("result_msg");

                String cert_name = jobject.optString("name");
                String cert_phone_number = jobject.optString("phone_no");
                String cert_birthday = jobject.optString("birthday");
                int cert_genderr = jobject.optInt("gender");

                // The aligo value of the response is forwarded as the content field of the
                // progress record.
                int appData = jobject.optInt("aligo");


                // A sign-up result 2 is not logged here because checkUserByPhone logs that case
                // itself with info 2 and the account details.
                if((result_code != 2)||!signupType.equals("sign_up")) {
                    sendSignupLog(result_code, -1, -1, appData);
                }




                // Result 1: in the find flows the user only gets help text and the main button
                // switches to the inquiry dialog; in sign-up the verified details become the
                // member's data.
                if (result_code == 1) {
                    // 인증 완료 처리
                    timer.cancel();

                    if (signupType.equals("id_find") || signupType.equals("pwd_find")){
                        showFindHelp = true;
                        showIdFindInquiry();
                    } else {
                        mApiProvider.analytics.logEvent("event_cert_ok", null);

                        // 멤버의 유저 정보 설정
                        AppConstants.userName = cert_name;
                        AppConstants.phoneNumber = cert_phone_number;
                        AppConstants.birthday = cert_birthday;
                        AppConstants.gender = cert_genderr;

                        // Keeps the verified number in preferences.
                        new PrefsHelper(context).putString("phone_number", cert_phone_number);

                        // Without a stored user number the sign-up continuation is skipped and
                        // only a debug log remains.
                        if(userNo==0) {
                            Logger.debug("userNo is 0 SignupPhoneCertActivity");
                        } else {
                            Toast toast = Toast.makeText(context, AppConfig.certToastMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // 회원가입을 위한 조회
                            requestSignupStep0();
                        }

                    }
                } else if (result_code == 2) {
                    // 기가입 처리
                    timer.cancel();


                    // Result 2: in the find flows the verified name and number look up the
                    // account, and in sign-up the existing account is checked by phone after the
                    // verified details are stored.
                    if (signupType.equals("id_find")) {
                        mApiProvider.analytics.logEvent("event_cert_id_find_ok", null);
                        findAccount(cert_name, cert_phone_number, "find_id");
                    } else if (signupType.equals("pwd_find")) {
                        mApiProvider.analytics.logEvent("event_cert_pw_find_ok", null);
                        findAccount(cert_name, cert_phone_number, "find_pw");
                    } else {
                        mApiProvider.analytics.logEvent("event_cert_phone_exist", null);
                        AppConstants.userName = cert_name;
                        AppConstants.phoneNumber = cert_phone_number;
                        AppConstants.birthday = cert_birthday;
                        AppConstants.gender = cert_genderr;
                        checkUserByPhone(cert_phone_number);
                    }


                } else if (result_code == 3) {
                    // 30일 이내 재가입 불가

                    timer.cancel();


                    // Result 3 only chooses an analytics event per mode; every mode then shows the
                    // server's message and restarts at the guide screen.
                    if (signupType.equals("id_find")) {
                        mApiProvider.analytics.logEvent("event_cert_id_find_ok", null);
                    } else if (signupType.equals("pwd_find")) {
                        mApiProvider.analytics.logEvent("event_cert_pw_find_ok", null);
                    } else {
                        mApiProvider.analytics.logEvent("event_cert_rejoin_in_30days", null);
                    }
                    new MaterialDialog.Builder(context)
                            .cancelable(false)
                            .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                            .content(result_msg)
                            .positiveText("확인")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Clears the collected member data and starts the guide at
                                    // position 0, closing every activity of this task.
                                    AppConstants.clear();

                                    Intent intent = new Intent(context, ServiceGuideActivity.class);
                                    intent.putExtra("current", 0);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            })
                            .show();
                } else if (result_code == 4) {

                    // Result 4 ends the find flows with the server's message and the guide at
                    // position 1; in sign-up it repeats the result 1 steps.
                    timer.cancel();


                    if (signupType.equals("id_find") || signupType.equals("pwd_find")) {
                        if(signupType.equals("id_find"))
                            mApiProvider.analytics.logEvent("event_cert_id_find_ok", null);
                        else
                            mApiProvider.analytics.logEvent("event_cert_pw_find_ok", null);
                        new MaterialDialog.Builder(context)
                                .cancelable(false)
                                .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                                .content(result_msg)
                                .positiveText("확인")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Position 1 here matches the back-button exit, unlike
                                        // result 3, which uses 0.
                                        Intent intent = new Intent(context, ServiceGuideActivity.class);
                                        intent.putExtra("current", 1);
                                        startActivity(intent);
                                        finishAffinity();
                                    }
                                })
                                .show();
                    } else {
                        // Same steps as the sign-up branch of result 1: store the verified details
                        // and continue to requestSignupStep0 when a user number exists.
                        mApiProvider.analytics.logEvent("event_cert_ok", null);

                        // 멤버의 유저 정보 설정
                        AppConstants.userName = cert_name;
                        AppConstants.phoneNumber = cert_phone_number;
                        AppConstants.birthday = cert_birthday;
                        AppConstants.gender = cert_genderr;

                        new PrefsHelper(context).putString("phone_number", cert_phone_number);

                        if(userNo==0) {
                            Logger.debug("userNo is 0 SignupPhoneCertActivity");
                        } else {
                            Toast toast = Toast.makeText(context, AppConfig.certToastMessage, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // 회원가입을 위한 조회
                            requestSignupStep0();
                        }
                    }
                }else {
                    // Any other result logs an event named with its code, for example
                    // event_cert_fail_9, and shows the server's message.
                    mApiProvider.analytics.logEvent("event_cert_fail_" + result_code, null);
                    // The dialog is shown inside a try so an exception from a closing activity is
                    // only logged.
                    try {
                        new MaterialDialog.Builder(context)
                                .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                                .content(result_msg)
                                .cancelable(false)
                                .positiveText("확인")
                                .show();
                    }catch(Exception e) {
                        Logger.error(e);
                    }
                }

            }


        });
    }

    /**
     * Registers the verified details as the first sign-up step, then logs in so
     * ActivityMessageHandler can route by the resulting steps and join state.
     */
    private void requestSignupStep0() {

        ApiService apiService = ApiClient.getDefault().create(ApiService.class);
        String controller = "register/signup_step0_v4";

        // Dashes are removed from the number, so "010-1234-5678" is sent as "01012345678".
        Call<JsonObject> signupInfo = apiService.signupStep0(controller, userNo, AppConstants.birthday, AppConstants.gender, AppConstants.userName, AppConstants.phoneNumber.replaceAll("-", ""), 0, "", "");
        showProgress();
        signupInfo.enqueue(new ApiCallback(mApiProvider, controller){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideProgress();
            }


            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
                hideProgress();


                // Resets the step counter to 0; ActivityMessageHandler sends any value under 7 to
                // the info input screen.
                AppConstants.steps = 0;

                Log.i("SomeDay", "UserInfoBox.steps1 : "+AppConstants.steps);

                // Login starts only after the step0 call succeeds; a failed call just hides the
                // progress indicator.
                loadSavedPassword();



            }
        });
    }

    /**
     * Asks the server about an existing account for a verified number in sign-up mode, using the
     * current login type and SNS id from AppConfig.
     */
    private void checkUserByPhone(String mobile_phone) {
        ApiService apiService = ApiClient.getDefault().create(ApiService.class);
        String controller = "checkUser_v3";

        Call<JsonObject> signupInfo = apiService.checkUser("checkUser_v3", "", "phone", "", mobile_phone, AppConfig.loginType, AppConfig.snsId, 0, "", "", "", "", "", 0L);
        showProgress();

        signupInfo.enqueue(new ApiCallback(this, controller){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
                hideProgress();

                String result_msg = jobject.optString("message");
                String email = jobject.optString("email");
                String password = jobject.optString("password");
                int result_value = jobject.optInt("result_value");
                int step_exist = jobject.optInt("step_exist");
                int login_type_exist = jobject.optInt("login_type_exist");
                boolean sns_id_updated = jobject.optBoolean("sns_id_updated");
                boolean go_to_sign_up = jobject.optBoolean("go_to_sign_up");

                // This is the record submitCertCode skipped for result 2; it carries the existing
                // login type and step flag as the two count fields.
                sendSignupLog(2, login_type_exist, step_exist, -1);

                // Only result_value 2 is acted on; any other value leaves the user on this screen.
                if (result_value == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(result_msg);
                    builder.setCancelable(false);	// 백버튼이나 dialog 밖을 터치해도 종료안됨
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming adopts the existing account's login type in both
                                    // preferences and AppConfig before restarting at the intro
                                    // screen.
                                    AppPrefs.setLoginType(context, login_type_exist);
                                    AppConfig.loginType = login_type_exist;

                                    // For login type 0 the member data is cleared and the returned
                                    // email and password are stored for the next launch.
                                    if (login_type_exist == 0) {
                                        AppConstants.clear();
                                        PrefsHelper savePref = new PrefsHelper(context);
                                        try {
                                            savePref.putString("password", password);
                                            savePref.putString("email", email);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.error(e);
                                        }
                                    }
                                    Intent intent = new Intent(context, IntroActivity.class);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            });

                    // An updated SNS id logs in straight away with the existing login type; no
                    // dialog is shown.
                    if (sns_id_updated) {
                        AppPrefs.setLoginType(context, login_type_exist);
                        AppConfig.loginType = login_type_exist;
                        loadSavedPassword();
                    } else if (go_to_sign_up) {
                        requestSignupStep0();
                    } else {
                        // Otherwise the previous SNS id is kept in AppConfig and the dialog
                        // explains the existing account; a BadTokenException from a closed window
                        // is only logged.
                        AppConfig.previousSnsId = jobject.optString("sns_id_previous");
                        try {
                            builder.show();
                        } catch (WindowManager.BadTokenException e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up an account by verified name and number for find_id or find_pw; in find_pw a new
     * password is generated and sent with its hash. The confirm button of the result dialog then
     * logs in, opens the login screen or starts an SNS login, depending on the type and the
     * existing login type.
     */
    private void findAccount(String user_name, String mobile_phone, String type) {
        ApiService apiService = ApiClient.getDefault().create(ApiService.class);
        String controller = "checkUser_v3";
        String email = "";

        String token = "";
        Call<JsonObject> signupInfo = null;

        // Only the password flow creates a new password; the ID flow sends empty password fields.
        if (type.equals("find_pw")) {

            // 12 characters, two letters then a digit, four times: letters and digits with no run of
            // three, as the sign-up password rules ask
            SecureRandom random = new SecureRandom();
            String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            StringBuilder chars = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                chars.append(letters.charAt(random.nextInt(52))).append(letters.charAt(random.nextInt(52))).append(random.nextInt(10));
            }
            String new_password = chars.toString();

            try {
                // Sends the new password both plain and hashed; if hashing throws, a toast appears
                // and no request is made.
                signupInfo = apiService.checkUser("checkUser_v3", type, "phone", "", mobile_phone, 0, email, 0, token, user_name, new_password, TextUtil.hash(new_password), "", 0L);
            } catch (NoSuchAlgorithmException e) {
                Toast.makeText(mApiProvider, "new password generate error", Toast.LENGTH_SHORT).show();
                return;
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(mApiProvider, "new password generate error", Toast.LENGTH_SHORT).show();
                return;
            }

        } else {
            signupInfo = apiService.checkUser(controller, type, "phone", "", mobile_phone, 0, email, 0, token, user_name, "", "", "", 0L);
        }
        showProgress();

        // Both branches reach the same controller name, which the callback uses for its own
        // handling.
        signupInfo.enqueue(new ApiCallback(this, controller){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideProgress();
            }

            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
                hideProgress();


                String result_msg = jobject.optString("message");

                String email = jobject.optString("email");
                String password = jobject.optString("password");
                int result_value = jobject.optInt("result_value");
                int login_type_exist = jobject.optInt("login_type_exist");
                // Only result_value 2 opens the dialog; other values leave the screen as it is.
                if (result_value == 2) {
                    // 해당 휴대폰 번호로 계정 찾으세요

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(result_msg);
                    builder.setCancelable(false);	// 백버튼이나 dialog 밖을 터치해도 종료안됨
                    builder.setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // 로그인 방식에 따라 변경
                                    AppConfig.loginType = login_type_exist;


                                    // Login type 0 clears the collected member data first.
                                    if (login_type_exist == 0) {
                                        AppConstants.clear();
                                        // In ID finding the found credentials are stored and used
                                        // to log in directly.
                                        if (type.equals("find_id")) {
                                            AppPrefs.setLoginType(context, login_type_exist);
                                            AppConstants.email = email;
                                            PrefsHelper savePref = new PrefsHelper(context);
                                            try {
                                                savePref.putString("password", password);
                                                savePref.putString("email", email);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Logger.error(e);
                                            }
                                            loadSavedPassword();
                                        } else {
                                            // In password finding the email is prefilled and the
                                            // login screen replaces this task, so the user signs
                                            // in with the new password.
                                            AppConfig.prefillEmail = email;

                                            Intent intent = new Intent(context, LoginActivity.class);
                                            startActivity(intent);
                                            finishAffinity();
                                        }
                                    } else {
                                        // For other login types the SNS login starts in
                                        // find-account mode.
                                        AppConfig.findAccountMode = true;
                                        startSnsLogin(login_type_exist);
                                    }

                                }
                            });
                    // A failure to show the dialog, for example when the window is gone, is
                    // swallowed.
                    try {
                        builder.show();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 생년월일 확인 및 가입 가능 나이 확인
     */
    private boolean validateBirthDate() {
        // A six-digit entry gets a century prefix: "950312" starts with 9 and becomes "19950312",
        // while "050312" becomes "20050312". A non-digit first character shows the
        // check-birth-date message and fails.
        if (birthEdit.getText().toString().length() == 6) {
            String first_number = birthEdit.getText().toString().substring(0, 1);
            try {
                int first_number_int = Integer.parseInt(first_number);
                // 첫 자리가 2~9이면 19, 0~1이면 20을 앞에 붙임

                if (2 <= first_number_int && first_number_int <= 9) {
                    birthEdit.setText("19" + birthEdit.getText().toString());
                } else if (0 <= first_number_int && first_number_int <= 1) {
                    birthEdit.setText("20" + birthEdit.getText().toString());
                } else {
                    DialogHelper.showMessageDialog(SignupPhoneCertActivity.this, "생년월일을 확인해주세요.");
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                DialogHelper.showMessageDialog(SignupPhoneCertActivity.this, "생년월일을 확인해주세요.");
                return false;
            }
        }


        int month = 0;
        int day = 0;



        // After the prefix step the text has eight digits, so characters 4 to 6 are the month, for
        // example "03" in "19950312".
        String month_string = birthEdit.getText().toString().substring(4, 6);

        try {
            month = Integer.parseInt(month_string);
            Logger.debug("month_int : "+month);

            // Months outside 1 to 12 fail with a message quoting the parsed value.
            if(month<1||12<month) {
                DialogHelper.showMessageDialog(SignupPhoneCertActivity.this, "태어난 달을 다시 확인해 주세요.\n현재 "+month+"인데, 12이하의 숫자로 입력해 주세요.");
                return false;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            DialogHelper.showMessageDialog(SignupPhoneCertActivity.this, "생년월일을 확인해주세요.");
            return false;
        }

        // Characters 6 to 8 are the day, checked only against 1 to 31, so a date such as the 31st
        // of February still passes.
        String day_string = birthEdit.getText().toString().substring(6, 8);

        try {
            day = Integer.parseInt(day_string);
            Logger.debug("day_int : "+day);
            if(day<1||31<day) {
                DialogHelper.showMessageDialog(SignupPhoneCertActivity.this, "태어난 날짜를 다시 확인해 주세요.\n현재 "+day+"인데, 31이하의 숫자로 입력해 주세요.");
                return false;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            DialogHelper.showMessageDialog(SignupPhoneCertActivity.this, "생년월일을 확인해주세요.");
            return false;
        }

        // 가입시 나이 확인
        if(signupType.equals("sign_up")) {
            // The first four digits give the birth year that calculateAge turns into an age; only
            // sign-up mode checks age.
            int age_int = Integer.parseInt(birthEdit.getText().toString().substring(0, 4));

            int age = mApiProvider.calculateAge(age_int);
            Logger.debug("age : "+age);

            // 허용 나이 범위를 벗어나면 안내 문구 출력
            TimeZone seoulTimeZone = TimeZone.getTimeZone("Asia/Seoul");
            // Uses the Seoul time zone so the current year matches the service's calendar.
            Calendar seoulCalendar = Calendar.getInstance(seoulTimeZone);

            int currentYear = seoulCalendar.get(Calendar.YEAR);

            // Converts the age limits into birth years: with the defaults and current year Y, the
            // allowed years run from Y-50 to Y-19.
            int max_year = (currentYear - maxAge)+1;
            int min_year = (currentYear - minAge)+1;

            // Both limits are inclusive, so ages exactly equal to minAge or maxAge pass.
            if (age < minAge || maxAge < age) {

                String default_message = getResources().getString(R.string.signup_age_message, max_year, min_year);
                String age_message = default_message;
                if(!StringUtil.isEmpty(ageNotAllowedMessage)) {
                    // A configured message replaces the words from and to with the two birth
                    // years; without one the resource string is formatted with them.
                    age_message = ageNotAllowedMessage.replace("from", ""+max_year).replace("to", ""+min_year);
                }

                new MaterialDialog.Builder(context)
                        .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                        .content(age_message)
                        .negativeText(R.string.inquiry)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AlertHelper.INSTANCE.sendInquiry(context, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                            }
                        })
                        .cancelable(false)
                        .positiveText("확인")
                        .show();
                // The dialog also offers an inquiry button, and the check always fails here after
                // logging the event.
                mApiProvider.analytics.logEvent("event_cert_age_not_allowed", null);
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the number's prefix and length, shows its own dialog on failure and returns whether
     * the number passed; confirming the dialog puts focus and the keyboard back on the number
     * field.
     */
    private boolean validatePhoneNumber() {
        String alertMessage = null;

        // Fewer than three characters means no usable prefix, so the user is simply asked to enter
        // a number.
        if (mobileEdit.getText().toString().length() < 3) {
            alertMessage = "휴대폰 번호를 입력해 주세요.";
        } else {
            String mobile_1 = mobileEdit.getText().toString().substring(0, 3);

            // 010 numbers need at least 11 characters, so "0101234567" with 10 is rejected.
            if (mobile_1.equals("010")) {
                if (mobileEdit.getText().toString().length() <= 10) {
                    alertMessage = "휴대폰 번호를 다시 확인해 주세요." + "\n" +
                            "현재 " + mobileEdit.getText().toString().length() + "자리인데, 11자리의 숫자로 입력해 주세요.";
                }
            } else if (!mobile_1.matches("01.")) {
                // Any prefix that does not match 01 followed by one more character is rejected
                // with the prefix quoted.
                alertMessage = "휴대폰 번호를 다시 확인해 주세요." + "\n" +
                        "현재 국번이 " + mobile_1 + "인데, 01로 시작하는 번호(예 : 010)로 입력해주세요.";
            } else if (mobileEdit.getText().toString().length() <= 9) {
                // Other 01x prefixes need at least 10 characters, so "0111234567" passes.
                alertMessage = "휴대폰 번호를 다시 확인해 주세요." + "\n" +
                        "현재 " + mobileEdit.getText().toString().length() + "자리인데, 10~11자리의 숫자로 입력해 주세요.";
            }
        }

        if (alertMessage != null) {
            new MaterialDialog.Builder(context)
                    .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                    .content(alertMessage)
                    .cancelable(false)
                    .positiveText("확인")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Logger.trace("keyboard show");
                            mobileEdit.requestFocus();
                            TextUtil.showKeyboard(context, mobileEdit);
                        }
                    })
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the ID-finding help message with an inquiry button that opens a prepared support
     * request.
     */
    private void showIdFindInquiry() {
        new MaterialDialog.Builder(this)
                .cancelable(false)
                .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                .content(R.string.id_find_help_message)
                .negativeText(R.string.inquiry)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        AlertHelper.INSTANCE.sendInquiry(context, "썸데이 - 아이디 찾기 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
                    }
                })
                .positiveText("확인")
                .show();
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed; serviceBound flips only when
     * the connection callback runs, not here.
     */
    private void bindAuthService() {
        Intent intent = new Intent(this, UserActivityInPhoneAuthService.class);
        bindService(intent, authServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Keeps the service instance from its binder so sendSignupLog can call it directly.
     */
    ServiceConnection authServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            UserActivityInPhoneAuthService.PhoneAuthBinder phoneAuthBinder = (UserActivityInPhoneAuthService.PhoneAuthBinder) binder;
            authService = phoneAuthBinder.getService();
            serviceBound = true;
            Logger.debug("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
            Logger.debug("onServiceDisconnected");
        }
    };

    /**
     * Switches the send button to resend, opens the code row with the keyboard, and restarts the
     * three-minute timer from its full length.
     */
    private void startCountdown() {

        btnSend.setText(R.string.resend);


        codeLayout.setVisibility(View.VISIBLE);
        codeEdit.requestFocus();
        TextUtil.showKeyboard(context, codeEdit);

        // The timer is built only once and reused, so a resend restarts the same instance.
        if (timer == null) {
            // 180000 ms with 1000 ms ticks gives a three-minute countdown updated every second.
            timer = new CountDownTimer(180000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows minutes and two-digit seconds: 125000 ms gives 2 minutes and 125 minus
                    // 120 = 5 seconds, shown as "2분 05초".
                    timerText.setText(String.format("%d분 %02d초",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))

                    ));
                }

                @Override
                public void onFinish() {
                    // The timeout dialog appears only when no verification is in flight and the
                    // activity is not finishing; confirming clears the code and requests a new
                    // one.
                    if(canRequestCode&&!isFinishing()) {

                        new MaterialDialog.Builder(context)
                                .cancelable(false)
                                .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                                .content(R.string.request_timeout_message)
                                              .positiveText(R.string.confirm)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        codeEdit.setText("");
                                        checkNationalityThenRequest();
                                    }
                                })
                                .negativeText(R.string.cancel)
                                .show();
                    }
                }
            };
        }

        // Cancelling first makes start begin again from three minutes instead of running a second
        // countdown.
        timer.cancel();
        timer.start();
    }

    /**
     * Receives the login outcome from mApiProvider; the weak reference lets the activity be
     * collected if it closes before the reply arrives.
     */
    private static class ActivityMessageHandler extends Handler {

        private final WeakReference wmActivity;

        ActivityMessageHandler(SignupPhoneCertActivity activity) {
            wmActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Intent intent = null;
            final SignupPhoneCertActivity activity = (SignupPhoneCertActivity) wmActivity.get();

            if (activity != null) {
                // Each outcome hides the progress indicator before deciding where to go.
                activity.hideProgress();
                // Outcomes 0 and 6 continue into the app; 5 and every other code return to the
                // guide screen, each path clearing the task.
                switch (msg.what) {
                    case 0:
                    case 6:
                        // Fewer than 7 sign-up steps means the profile is incomplete, so the info
                        // input screen opens with the incomplete flag.
                        if (AppConstants.steps < 7) {
                            intent = new Intent(activity, SignupMainInfoInputActivity.class);
                            intent.putExtra("SignupUncomplete", 1);
                        } else {
                            intent = new Intent(activity, MainActivity.class);

                            // Join states 0 and 6 map to page 0, 1 to 1, 2 to 2 and 4 to 50; any
                            // other state opens the main screen without a page extra.
                            if (AppConstants.joinState == 0) {
                                intent.putExtra("page_id", 0);
                            } else if (AppConstants.joinState == 1) {
                                intent.putExtra("page_id", 1);
                            } else if (AppConstants.joinState == 2) {
                                intent.putExtra("page_id", 2);
                            } else if (AppConstants.joinState == 4) {
                                intent.putExtra("page_id", 50);
                            } else if (AppConstants.joinState == 6) {
                                intent.putExtra("page_id", 0);
                            }
                        }
                        activity.startActivity(intent);
                        activity.finishAffinity();
                        break;

                    case 5:
                        intent = new Intent(activity, ServiceGuideActivity.class);
                        activity.startActivity(intent);
                        activity.finishAffinity();
                        break;

                    default:
                        // Codes other than 0, 5 and 6 are logged before going to the guide screen.
                        Logger.info("login from LoginActivity msg is " + msg.what);
                        intent = new Intent(activity, ServiceGuideActivity.class);
                        activity.startActivity(intent);
                        activity.finishAffinity();
                        break;
                }
            }
        }
    }

    /**
     * Applies a carrier chosen from the list dialog: carrierButton4 takes that carrier's short
     * name, and carrierType becomes the index plus 5.
     */
    private void selectCarrier(int carrier) {
        resetCarrierLayouts();
        // carrierNames is indexed with the position from R.array.carrier, so both arrays must list
        // carriers in the same order.
        carrierButton4.setText((CharSequence) carrierNames.get(carrier));
        carrierButton4.setTextColor(ContextCompat.getColor(context, R.color.txt_primary));
        carrierButton4.setBackgroundResource(R.drawable.rect_primary_stroke_round_20dp);
        // Index 0 gives 5 and index 1 gives 6, so every list entry after the first needs the fifth
        // terms box.
        carrierType = carrier + 5;

        // The extra carrier layout is shown for exactly the entries whose carrierType is 6 or
        // more.
        if (carrier >= 1) {
            carrierLayout.setVisibility(View.VISIBLE);
        } else {
            carrierLayout.setVisibility(View.GONE);
        }
        inputLayout2.setVisibility(View.VISIBLE);
        if(showPopupEnabled)
            backgroundImg.setVisibility(View.VISIBLE);


        // 휴대폰 번호 자동 입력 요청
        triggerPhoneNumberFill();



    }

    /**
     * Short carrier names from R.array.carrier_short, filled in initViews.
     */
    private List carrierNames;



    /**
     * Asks the server whether to show a popup on this screen; only the target name and user number
     * carry real values, the rest are fixed defaults.
     */
    private void checkAvailablePopup() {
        ApiService apiService = ApiClient.getDefault().create(ApiService.class);
        String controller = "check_available_popup_v11";
        Integer popup_no_local = 0;
        long timestamp = 0L;
        String target = "signup_cert_phone";
        Integer page_target = 0;
        Integer reply_no = 0;
        Integer app_version = 0;
        long last_available_time = 0;
        Integer auth_level = 0;
        Boolean review_available = false;
        Integer reply_from_sd = -1;
        Integer reward_use = -1;
        Call<JsonObject> logCall = apiService.checkAvailablePopup(controller,userNo, timestamp, target, popup_no_local,
                page_target, reply_no, last_available_time, app_version, review_available, auth_level, reply_from_sd, reward_use);
        logCall.enqueue(new ApiCallback(this, controller) {
            @Override
            public void onSuccess(JSONObject jobject) {
                super.onSuccess(jobject);
                try {
                    // getBoolean throws on a missing key, and the catch below then ends handling,
                    // so a response without available also leaves showPopupEnabled unchanged.
                    boolean available = jobject.getBoolean("available");
                    showPopupEnabled = jobject.getBoolean("show_popup");
                    if (available) {
                        String popup_title = jobject.getString("title");
                        String popup_message = jobject.getString("message");
                        boolean is_cancelable = jobject.getBoolean("cancellable");

                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupPhoneCertActivity.this);
                        // An empty title is left unset so the dialog shows only the message.
                        if (popup_title.length() > 0)
                            builder.setTitle(popup_title);
                        builder.setMessage(popup_message);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.setCancelable(is_cancelable);
                        builder.show();
                    }
                    // When enabled, the timer row shrinks to 20 dp and the background image is
                    // loaded but kept hidden until a carrier is picked.
                    if(showPopupEnabled) {
                        timerContainer.getLayoutParams().height =  DisplayUtil.dpToPx(context, 20);
                        timerContainer.requestLayout();
                        Picasso.get().load(R.drawable.intro_bg).into(backgroundImg);
                        backgroundImg.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Restores the unselected text colour and border on all four carrier buttons before one is
     * highlighted.
     */
    private void resetCarrierLayouts() {
        carrierButton1.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
        carrierButton1.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);
        carrierButton2.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
        carrierButton2.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);
        carrierButton3.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
        carrierButton3.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);
        carrierButton4.setTextColor(ContextCompat.getColor(context, R.color.txt_1));
        carrierButton4.setBackgroundResource(R.drawable.rect_stroke_1_round_20dp);
    }

    /**
     * Id of the latest code request, built in requestCertCode and sent again by submitCertCode.
     */
    private String requestId;

    public int generateRandomPin() {
        int min = 1001;  // 최소값
        int max = 8999;  // nextInt 의 상한 (미포함)

        SecureRandom random = new SecureRandom();
        // nextInt(8999) returns 0 to 8998, so adding 1001 gives a value from 1001 to 9999.
        return random.nextInt(max) + min;
    }

    /**
     * Either sends at once when a number is present or asks the system's phone-number hint picker
     * once; the picker's result later fills the field and presses send.
     */
    private void triggerPhoneNumberFill() {
        // 이미 번호가 입력되어 있으면 바로 인증번호 요청
        if (mobileEdit.getText() != null && !mobileEdit.getText().toString().equals("")) {
            btnSend.performClick();
            return;
        }
        // The hint is tried only once per activity, even if the picker fails or is dismissed.
        if (!hintRequested) {
            hintRequested = true;
            if (hintClient == null) {
                hintClient = GetPhoneNumberHintIntentRequest.builder().build();
            }
            // Only the success listener is attached, so a failure to get the hint intent leaves
            // the field for manual entry.
            Identity.getSignInClient(this).getPhoneNumberHintIntent(hintClient).addOnSuccessListener(result -> launchPhoneHintIntent(result));
        }
    }

    private void launchPhoneHintIntent(PendingIntent intent) {
        try {
            // The launcher is null only before registerPhoneHintLauncher has run; launch failures
            // are swallowed.
            if (phoneHintLauncher != null) {
                phoneHintLauncher.launch(new IntentSenderRequest.Builder(intent).build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after validateAndSubmit(false) has passed: a code must have been requested, the code
     * must be six characters and, unless the necessity screen was seen, the required terms must be
     * checked. Passing all of them submits the code; otherwise a dialog explains the first failed
     * check.
     */
    private void triggerFormValidation() {
        boolean canSubmit;
        int messageRes;
        // A hidden code row means no successful request yet; the dialog's confirm button then
        // sends the request.
        if (codeLayout.getVisibility() == View.GONE) {
            canSubmit = false;
            messageRes = R.string.request_cert_code_first;
        } else if (codeEdit.getText().toString().length() != 6) {
            canSubmit = false;
            messageRes = R.string.input_cert_code;
        } else if (!seenNecessityScreen) {
            // No required box checked at all leads to a dialog that can tick them all; the fifth
            // box is required only for carriers of 6 or more.
            if (carrierType >= 6 && !termsCheckBox1.isChecked() && !termsCheckBox2.isChecked() && !termsCheckBox3.isChecked() && !termsCheckBox4.isChecked() && !termsCheckBox5.isChecked()
                    || carrierType <= 5 && !termsCheckBox1.isChecked() && !termsCheckBox2.isChecked() && !termsCheckBox3.isChecked() && !termsCheckBox4.isChecked()) {
                canSubmit = false;
                messageRes = R.string.terms_agree_all;
            } else if (!termsCheckBox1.isChecked()) {
                canSubmit = false;
                messageRes = R.string.terms_agree_1;
            } else if (!termsCheckBox2.isChecked()) {
                canSubmit = false;
                messageRes = R.string.terms_agree_2;
            } else if (!termsCheckBox3.isChecked()) {
                canSubmit = false;
                messageRes = R.string.terms_agree_3;
            } else if (!termsCheckBox4.isChecked()) {
                canSubmit = false;
                messageRes = R.string.terms_agree_4;
            } else if (!termsCheckBox5.isChecked() && carrierType >= 6) {
                canSubmit = false;
                messageRes = R.string.terms_agree_5;
            } else {
                canSubmit = true;
                messageRes = 0;
            }
        } else {
            canSubmit = true;
            messageRes = 0;
        }

        if (canSubmit) {
            submitCertCode();
        } else if (messageRes == R.string.terms_agree_all) {
            new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .backgroundColor(ContextCompat.getColor(this, R.color.bg_4))
                    .content(messageRes)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Confirming ticks check-all and the required boxes but does not
                            // submit; the user presses the button again.
                            checkAllBox.setChecked(true);
                            termsCheckBox1.setChecked(true);
                            termsCheckBox2.setChecked(true);
                            termsCheckBox3.setChecked(true);
                            termsCheckBox4.setChecked(true);
                            if (carrierType >= 6) {
                                termsCheckBox5.setChecked(true);
                            }
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        } else if (messageRes == R.string.request_cert_code_first) {
            new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .backgroundColor(ContextCompat.getColor(this, R.color.bg_4))
                    .content(messageRes)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            checkNationalityThenRequest();
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(context)
                    .cancelable(false)
                    .backgroundColor(ContextCompat.getColor(this, R.color.bg_4))
                    .content(messageRes)
                    .positiveText(R.string.confirm)
                    .show();
        }
    }

    private boolean validateAndSubmit(boolean requestCode) {
        // 입력값 검증 실패 시 로그 코드 (200: 통과)
        int errorCode = 201;
        // messageRes stays 0 when a helper method has already shown its own dialog, so no second
        // dialog is opened.
        int messageRes = 0;
        boolean valid = false;
        // Checks run in a fixed order and stop at the first failure: name, birth length, birth
        // date and age, gender, carrier, number.
        if (StringUtil.isEmpty(nameEdit.getText().toString())) {
            messageRes = R.string.input_name;
        } else if (nameEdit.getText().toString().replaceAll(" ", "").length() == 1) {
            messageRes = R.string.check_name;
        } else if (birthEdit.getText().toString().length() != 6 && birthEdit.getText().toString().length() != 8) {
            messageRes = R.string.input_birth;
            errorCode = 211;
        } else if (!validateBirthDate()) {
            errorCode = 221;
        } else if (genderType == 0) {
            messageRes = R.string.select_gender;
            errorCode = 231;
        } else if (carrierType == 0) {
            messageRes = R.string.select_carrier;
            errorCode = 241;
        } else if (validatePhoneNumber()) {
            errorCode = 200;
            valid = true;
        } else {
            errorCode = 251;
        }

        // With requestCode false, as from the main button, valid input shows nothing and sends no
        // log.
        if (valid && requestCode) {
            checkNationalityThenRequest();
        } else {
            if (messageRes != 0) {
                final int code = errorCode;
                new MaterialDialog.Builder(context)
                        .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))
                        .content(messageRes)
                        .cancelable(false)
                        .positiveText("확인")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Closing the dialog refocuses the field that failed: the name for
                                // code 201, the birth date for code 211.
                                if (code == 201) {
                                    nameEdit.requestFocus();
                                    focusEditAfterDelay(nameEdit, false);
                                } else if (code == 211) {
                                    String birth = birthEdit.getText().toString();
                                    // A birth entry already starting with 19 or 20 also gets its
                                    // cursor moved to the end.
                                    if (!birth.startsWith("19") && !birth.startsWith("20")) {
                                        birthEdit.requestFocus();
                                        focusEditAfterDelay(birthEdit, false);
                                    } else {
                                        birthEdit.requestFocus();
                                        try {
                                            birthEdit.setSelection(birth.length());
                                            focusEditAfterDelay(birthEdit, true);
                                        } catch (IndexOutOfBoundsException e) {
                                        }
                                    }
                                }
                            }
                        })
                        .show();
            }
            // Every failed validation is logged with its code, whether or not a dialog was shown
            // here.
            if (!valid) {
                sendSignupLog(errorCode, -1, -1, -1);
            }
        }
        return valid;
    }




    /**
     * Posts a one-off reminder dialog on the main thread after the given seconds; the handler is
     * replaced on each call, and requestCertCode and onStop clear its pending reminders.
     */
    private void showDelayedErrorDialog(int delaySeconds, String message) {
        delayHandler = new Handler(Looper.getMainLooper());
        // The delay is delaySeconds times 1000 ms, so 40 gives 40000 ms.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(context).cancelable(false)
                            .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                            .content(message)
                                .positiveText(R.string.confirm);
                    // The reminder appears only when the code field is still empty at that moment;
                    // a BadTokenException from a closed window is printed and ignored.
                    if (codeEdit.getText().toString().length() == 0)
                        alertBuilder.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }, delaySeconds * 1000);
    }

    /**
     * Stopping cancels the pending reminder and, when no verification has completed yet, sends a
     * leave record with info 0.
     */
    @Override
    protected void onStop() {
        Logger.debug("onStop phoneCert");
        if(delayHandler!=null) {
            delayHandler.removeCallbacksAndMessages(null);
        }


        // 페이지 이탈 로그 전송
        if(lastVerifyTime==0L) {
            // The views must exist for the record to include the form fields; the input time is
            // stamped just before sending.
            if(nameEdit!=null) {
                lastInputTime = System.currentTimeMillis();
                sendSignupLog(0, -1, -1, -1);
            }
        }
        super.onStop();
    }

    /**
     * Unregisters the SMS receiver while paused, so a code can only fill the field while the
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("onPause phoneCert");

        if(smsReceiver!=null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }



    }

    /**
     * Re-registers the SMS receiver each time the screen returns, matching the unregister in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume phoneCert");
        registerSmsReceiver();

        mApiProvider.analytics.logEvent("screen_signup_cert_phone", null);

        ContextHelper contextHelper = new ContextHelper(this);
        boolean show_review = contextHelper.getBoolean("show_review", false);
        Logger.debug("show_review : "+show_review);
        // The show_review flag is cleared before the review screen starts, so it opens only once
        // per setting.
        if(show_review) {
            contextHelper.putBoolean("show_review", false);
            startActivity(new Intent(this, RenviLinContainer.class));
        }
        // Remote config is fetched only while no config number has been stored.
        if (AppConfig.configNo == 0) {
            fetchRemoteConfig();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("onStart phoneCert");
    }

    /**
     * Unbinding happens only when the views were set up; any exception from unbindService is
     * printed and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy phoneCert");
        if (nameEdit != null) {
            try {
                unbindService(authServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first press shows a toast and arms a two-second window; a second press inside it resets
     * the sign-up state and returns to the guide at position 1.
     */
    @Override
    public void onBackPressed() {
        if(!backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.safely_leave), Toast.LENGTH_SHORT).show();
            // exitHandler clears backPressedOnce after 2000 ms, which closes the window.
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            mApiProvider.analytics.logEvent("out_from_signup_cert_phone", null);
            AppPrefs.setSignupState(context, 0, false);


            Intent intent = new Intent(this, ServiceGuideActivity.class);
            intent.putExtra("current", 1);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Runs on the main looper; message 0 closes the double-press window and every other message is
     * ignored.
     */
    Handler exitHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :
                    backPressedOnce = false;
                    break;
                default :
                    break;
            }
        }

    };

    /**
     * Sends a synthetic touch down and up at the field's origin so it reacts as if tapped; with
     * bSetSelection the cursor then moves to the end of the text.
     */
    private static void tapEditText(EditText editText, boolean bSetSelection) {
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        if(bSetSelection)
            editText.setSelection(editText.getText().toString().length());
    }

    private void focusEditAfterDelay(EditText editText, boolean bSetSelection) {
        try {
            // The 100 ms delay lets a closing dialog release focus before the synthetic tap.
            editText.postDelayed(() -> {
                tapEditText(editText, bSetSelection);
            }, 100);
        } catch(Exception e) {

        }
    }

    /**
     * Asks for the real name in Korean; confirming empties the name field and focuses it.
     */
    private void showNameRequiredDialog() {
        new MaterialDialog.Builder(context).cancelable(false)
                .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                .content("이름을 한글 본명으로 입력해 주세요.")
                .positiveText("확인")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        nameEdit.setText("");
                        nameEdit.requestFocus();
                    }
                })
                .show();
    }



    /**
     * Copies the delivered value into the toast text shown after a successful check; a null
     * response is ignored.
     */
    private static void applyToastMessage(ApiResponse response) {
        if (response != null) {
            AppConfig.certToastMessage = response.getValue();
        }
    }
    private void applyKoreanOnlyFlag(ApiResponse response) {
        if (response != null) {
            // Only the exact value "1" enables the korean-only name filter; any other value
            // disables it.
            koreanOnlyEnabled = response.getValue().equals("1");
        }
    }
    private void applyMaxAgeConfig(ApiResponse response) {
        if (response != null) {
            try {
                maxAge = Integer.parseInt(response.getValue());
            } catch (NumberFormatException ignored) {
            }
        }
    }
    private void applyMinAgeConfig(ApiResponse response) {
        if (response != null) {
            try {
                minAge = Integer.parseInt(response.getValue());
            } catch (NumberFormatException ignored) {
            }
        }
    }
    /**
     * Reads several optional texts from one JSON value; missing keys give empty strings, which
     * make validateBirthDate use its default message and keep the name filter's warning dialog
     * from showing. Invalid JSON changes nothing.
     */
    private void applyMessageConfig(ApiResponse response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response.getValue());
                ageNotAllowedMessage = json.optString("age_not_allowed", "");
                onlyKoreanMessage = json.optString("only_korean_allowed", "");
                nameMinLenConfig = json.optJSONObject("name_min_len");
                JSONObject try_naver = json.optJSONObject("try_naver");
                if (try_naver != null) {
                    tryNaverText = try_naver.optString("text");
                }
            } catch (JSONException ignored) {
            }
        }
    }
    /**
     * Keeps the signup_phone_cert_top object for initViews; invalid JSON or a missing key leaves
     * it null, and initViews then shows the built-in banner text.
     */
    private void applyTopBannerConfig(ApiResponse response) {
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response.getValue());

                topBannerConfig = json.optJSONObject("signup_phone_cert_top");
            } catch (JSONException ignored) {
            }
        }
    }



    /**
     * Reads the mode from the intent, wires remote config in sign-up mode, shows the form or first
     * the necessity screen, then starts logging, SMS retrieval, the service binding and the hint
     * launcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        Intent intent = getIntent();

        // Without the extra, a sign-up starts with the separate necessity screen and returns to
        // this form through onActivityResult.
        seenNecessityScreen = intent.getBooleanExtra("seen_necessity_screen", false);
        naverAppInstalled = intent.getBooleanExtra("isNaverAppInstalled", false);
        if(intent.hasExtra("type"))
            signupType = intent.getStringExtra("type");


        // Covers a type extra that is present but null.
        if(signupType==null)
            signupType = "sign_up";

        if (signupType.equals("sign_up")) {
            // Only sign-up mode loads the stored user number; the find flows keep 0.
            userNo = AppPrefs.getUserNo(SignupPhoneCertActivity.this);

            // EventBus Observing
            eventBus.getEvent(16).observe(this, response -> applyToastMessage(response));
            // Each event id is routed to its own apply method, bound to this activity's lifecycle;
            // the sibling observers for toast text, age limits, messages and top banner follow the
            // same pattern.
            eventBus.getEvent(17).observe(this, response -> applyKoreanOnlyFlag(response));
            eventBus.getEvent(13).observe(this, response -> applyMaxAgeConfig(response));
            eventBus.getEvent(14).observe(this, response -> applyMinAgeConfig(response));
            eventBus.getEvent(70).observe(this, response -> applyMessageConfig(response));
            eventBus.getEvent(71).observe(this, response -> applyTopBannerConfig(response));

            // With the necessity screen already seen, the form appears immediately, the start time
            // is stamped and the popup check runs.
            if (seenNecessityScreen)
            {
                setContentView(R.layout.phone_cert);

                startTime = System.currentTimeMillis();
                checkAvailablePopup();
            }
            else {
                // Otherwise the necessity screen opens first, and onActivityResult with request
                // code 200 shows the form.
                openNecessityScreen();
            }
        }
        else {
            // The find flows clear the collected member data and show the form at once; their
            // start time stays 0.
            AppConstants.clear();
            setContentView(R.layout.phone_cert);

            checkAvailablePopup();
        }

        logScreenAccess();
        startSmsRetriever();

        bindAuthService();

        // Registered last but still inside onCreate, before the activity starts.
        registerPhoneHintLauncher();
    }

    /**
     * Binds all form views, sets the mode title and banner, wires every listener and applies any
     * prefilled profile; the form starts with only the name, birth and nationality rows open.
     */
    @Override
    public void initViews() {
        super.initViews();


        TextView title = (TextView) findViewById(R.id.title);

        if (signupType.equals("sign_up")) {
            title.setText(R.string.pass_sign_up);
        } else if (signupType.equals("id_find")) {
            title.setText(R.string.id_find);
        } else if (signupType.equals("pwd_find")) {
            title.setText(R.string.pwd_find);
        }

        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.back_button).setVisibility(View.GONE);
        findViewById(R.id.btnForgetPassword).setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        topText = (AnyTextView) findViewById(R.id.top_text);
        if(topBannerConfig!=null) {
            // Every "5" in the banner text and in each highlight target becomes "10", so the
            // highlighted phrases still match inside the rewritten text.
            String descriptionTextStr = topBannerConfig.optString("text").replaceAll("5", "10");
            SpannableStringBuilder description = new SpannableStringBuilder(descriptionTextStr);
            String color_1 = topBannerConfig.optString("color_1", "#ff3231");
            JSONArray color_1_arr = topBannerConfig.optJSONArray("color_1_arr");

            // 강조 문구에 색상 적용
            for(int myInt=0; myInt<color_1_arr.length(); myInt++) {
                // Each listed phrase is coloured at its first occurrence in the text, using
                // color_1 or a red default.
                String targetString = color_1_arr.optString(myInt).replaceAll("5", "10");
                description.setSpan(new ForegroundColorSpan(Color.parseColor(color_1)),
                        descriptionTextStr.indexOf(targetString), descriptionTextStr.indexOf(targetString) + targetString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // font size
            int font_size = topBannerConfig.optInt("size", 15);
            // A size of 15, or no size given, keeps the layout's text size.
            if (font_size != 15)
                topText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
            topText.setText(description);
        } else {
            // Without a remote banner a fixed text is shown with its key phrase coloured red.
            String descriptionTextStr = "단 10초 만에 간편하게 본인확인 받고!\n진짜 회원을 만나세요!";
            SpannableStringBuilder description = new SpannableStringBuilder(descriptionTextStr);
            TextUtil.setColorSpan(description, descriptionTextStr, "10초 만에 간편하게", "#ff3231");
            topText.setText(description);
        }
        nameEdit = (AnyEditTextView) findViewById(R.id.edit_name);

        birthEdit = (AnyEditTextView) findViewById(R.id.edit_birth);

        // The short-name check is added only when the remote name_min_len config is enabled.
        if (nameMinLenConfig != null && nameMinLenConfig.optInt("available", 0) == 1) {
            nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {

                    // Runs when the name field loses focus, at most once per screen because
                    // nameAlertShown is then set, and only for Korean names.
                    if (!hasFocus) {
                        if(nameAlertShown) return;
                        if(nameEdit == null) return;
                        if(!StringUtil.isKorean(nameEdit.getText().toString())) return;

                        int name_len = nameEdit.getText().toString().length();
                        // Names of one or two characters trigger the configured message; closing
                        // it returns focus to the name with the cursor at the end.
                        if(1 <= name_len && name_len <= 2) {
                            // 이름이 2글자 이하인 경우 안내
                            new MaterialDialog.Builder(context)
                                    .cancelable(false)
                                    .backgroundColor(ContextCompat.getColor(context, R.color.bg_4))

                                    .content(nameMinLenConfig.optString("text"))
                                    .positiveText(R.string.confirm)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            nameEdit.requestFocus();
                                            focusEditAfterDelay(nameEdit, true);
                                        }
                                    })
                                    .show();
                            nameAlertShown = true;
                        }
                    }

                }
            });
        }


        birthEdit.setHint("생년월일 (8자리)");

        inputLayout1 = (LinearLayout) findViewById(R.id.input_layout_1);
        inputLayout2 = (LinearLayout) findViewById(R.id.input_layout_2);

        PhoneResetClickListener phoneResetClickListener = new PhoneResetClickListener();

        btnChange = (AnyButton) findViewById(R.id.typeButton1);
        btnKeep = (AnyButton) findViewById(R.id.typeButton2);

        btnChange.setOnClickListener(phoneResetClickListener);
        btnKeep.setOnClickListener(phoneResetClickListener);

        // The korean-only name filter applies only to sign-up.
        if(signupType.equals("sign_up")) {
            applyKoreanNameFilter();
        }

        GenderClickListener typeClickListener = new GenderClickListener();

        btnTypeA = (AnyButton) findViewById(R.id.typeButton3);
        btnTypeB = (AnyButton) findViewById(R.id.typeButton4);

        btnTypeA.setOnClickListener(typeClickListener);
        btnTypeB.setOnClickListener(typeClickListener);

        CarrierClickListener carrierClickListener = new CarrierClickListener();

        carrierButton1 = (AnyButton) findViewById(R.id.carrierButton1);
        carrierButton2 = (AnyButton) findViewById(R.id.carrierButton2);
        carrierButton3 = (AnyButton) findViewById(R.id.carrierButton3);
        carrierButton4 = (AnyButton) findViewById(R.id.carrierButton4);

        carrierButton1.setOnClickListener(carrierClickListener);
        carrierButton2.setOnClickListener(carrierClickListener);
        carrierButton3.setOnClickListener(carrierClickListener);
        carrierButton4.setOnClickListener(carrierClickListener);

        backgroundImg = (ImageView) findViewById(R.id.background);
        // Sizes the background to the screen width minus 40 dp at a 954 by 299 ratio; at a density
        // of 1 a 400 dp screen gives 360 times 299 divided by 954, which is 112 px after integer
        // division.
        backgroundImg.getLayoutParams().height =
                (DisplayUtil.dpToPx(context, DisplayUtil.screenWidthDp -40 )) * 299/954;

        // Gender picking reveals inputLayout1, and a carrier choice or a prefilled number reveals
        // inputLayout2.
        inputLayout1.setVisibility(View.GONE);


        inputLayout2.setVisibility(View.GONE);
        mobileEdit = (AnyEditTextView) findViewById(R.id.edit_mobile);


        // 발송버튼
        btnSend = (AnyButton) findViewById(R.id.btnSendCode);

        // Sends authentication code request process
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button runs full validation and requests a code only if every check
                // passes.
                validateAndSubmit(true);
            }
        });


        findViewById(R.id.btnResendCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend works only after a timer exists, meaning at least one request succeeded;
                // it skips the form validation but still runs the nationality check.
                if(timer!=null) {
                    checkNationalityThenRequest();
                }
            }
        });

        codeLayout = (LinearLayout) findViewById(R.id.code_layout);

        codeEdit = (AnyEditTextView) findViewById(R.id.edit_code);

        timerText = (AnyTextView) findViewById(R.id.timer_text);

        arrowImage = (ImageView) findViewById(R.id.arrow_down);
        arrowImage.setOnClickListener(new ArrowClickListener());

        necessityLayout = (LinearLayout) findViewById(R.id.necessity_layout);
        termsExpandLayout = (LinearLayout) findViewById(R.id.termsExpandLayout);
        carrierLayout = (LinearLayout) findViewById(R.id.carrier_layout);

        // With the necessity screen already seen, the inline necessity layout is hidden.
        if (seenNecessityScreen)
            necessityLayout.setVisibility(View.GONE);

        timerContainer = findViewById(R.id.timer_container);

        CheckAllClickListener checkAllClickListener = new CheckAllClickListener();

        checkAllBox = (AppCompatCheckBox) findViewById(R.id.check_all);
        termsCheckBox1 = (AppCompatCheckBox) findViewById(R.id.terms_1_checkbox);
        termsCheckBox2 = (AppCompatCheckBox) findViewById(R.id.terms_2_checkbox);
        termsCheckBox3 = (AppCompatCheckBox) findViewById(R.id.terms_3_checkbox);
        termsCheckBox4 = (AppCompatCheckBox) findViewById(R.id.terms_4_checkbox);
        termsCheckBox5 = (AppCompatCheckBox) findViewById(R.id.terms_5_checkbox);

        checkAllBox.setOnClickListener(checkAllClickListener);
        termsCheckBox1.setOnClickListener(checkAllClickListener);
        termsCheckBox2.setOnClickListener(checkAllClickListener);
        termsCheckBox3.setOnClickListener(checkAllClickListener);
        termsCheckBox4.setOnClickListener(checkAllClickListener);
        termsCheckBox5.setOnClickListener(checkAllClickListener);

        Typeface noto_sans_kr_medium = Typeface.createFromAsset(getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
        checkAllBox.setTypeface(noto_sans_kr_medium);
        termsCheckBox1.setTypeface(noto_sans_kr_medium);
        termsCheckBox2.setTypeface(noto_sans_kr_medium);
        termsCheckBox3.setTypeface(noto_sans_kr_medium);
        termsCheckBox4.setTypeface(noto_sans_kr_medium);
        termsCheckBox5.setTypeface(noto_sans_kr_medium);

        TermsClickListener termsClickListener = new TermsClickListener();

        btnAllTerms = (AnyButton) findViewById(R.id.link_all_button);
        btnTerms1 = (AnyButton) findViewById(R.id.link_button_1);
        btnTerms2 = (AnyButton) findViewById(R.id.link_button_2);
        btnTerms3 = (AnyButton) findViewById(R.id.link_button_3);
        btnTerms4 = (AnyButton) findViewById(R.id.link_button_4);

        btnAllTerms.setOnClickListener(termsClickListener);
        btnTerms1.setOnClickListener(termsClickListener);
        btnTerms2.setOnClickListener(termsClickListener);
        btnTerms3.setOnClickListener(termsClickListener);
        btnTerms4.setOnClickListener(termsClickListener);

        findViewById(R.id.btnWork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a completed ID or password lookup, the button opens the help dialog
                // instead of submitting again.
                if (showFindHelp) {
                    showIdFindInquiry();
                } else {
                    // The form is validated without sending a request, and only valid input moves
                    // on to the code and terms checks.
                    if(validateAndSubmit(false))
                        triggerFormValidation();
                }
            }
        });

        // Fixed-size list built from the short-name array, indexed by selectCarrier.
        carrierNames = Arrays.asList(getResources().getStringArray(R.array.carrier_short));

        // performClick toggles check-all and then runs its listener, which copies the new state to
        // all five terms boxes.
        checkAllBox.performClick();

        Logger.debug("UserInfoBox.sex : "+AppConstants.gender);



        nameEdit.requestFocus();

        // A profile held in AppConfig prefills name, birth date and number.
        if(AppConfig.naverProfile!=null) {
            String name = AppConfig.naverProfile.optString("name");
            String gender = AppConfig.naverProfile.optString("gender");
            String birthyear = AppConfig.naverProfile.optString("birthyear");
            String mobile = AppConfig.naverProfile.optString("mobile");
            String birthday = AppConfig.naverProfile.optString("birthday");
            String email = AppConfig.naverProfile.optString("email");
            // Birth year and day are joined and dashes removed, so "1990" and "03-12" give
            // "19900312".
            String birthdate = birthyear+birthday;

            nameEdit.setText(name);

            birthdate = birthdate.replaceAll("-", "");
            birthEdit.setText(birthdate);

            mobile = mobile.replaceAll("-", "");
            // A non-empty number marks the field as auto-filled and opens the number section
            // without waiting for a carrier choice.
            if(!mobile.equals("")) {
                mobileEdit.setText(mobile);
                phoneFilled = 1;
                inputLayout2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Request code 200 is the return from the necessity screen and shows the form whatever the
     * result code; other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent data)
    {
        Logger.debug("onActivityResult SignupPhoneCert");
        if( nRequestCode == 200)
        {
            setContentView(R.layout.phone_cert);

            // The start time is stamped here because this path shows the form for the first time.
            startTime = System.currentTimeMillis();
            checkAvailablePopup();
        }
        else
            super.onActivityResult(nRequestCode, nResultCode, data);

    }

    /**
     * The result comes back with request code 200, which onActivityResult treats as the signal to
     * show the form.
     */
    private void openNecessityScreen() {
        Intent intent = new Intent(context, Necessity_phone_cert.class);
        startActivityForResult(intent, 200);
    }

    /**
     * Starts the SMS Retriever once at creation; the receiver registered in onResume listens for
     * an app-specific action with a code extra rather than for the retriever's own broadcast, and
     * both outcomes of the start are only logged.
     */
    private void startSmsRetriever() {
        // SMS Retriever 시작 (일치하는 SMS 는 브로드캐스트로 전달됨)
        Task task = SmsRetriever.getClient(this).startSmsRetriever();

        // 시작 성공/실패 로그
        task
                .addOnSuccessListener(new OnSuccessListener() {
                    public void onStarted(Void unused) {
                        Logger.debug("SmsRetrieverClient success");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The generic onSuccess forwards to onStarted, which only writes a debug
                        // log.
                        onStarted((Void) result);
                    }
                });

        task
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.debug("SmsRetrieverClient fail");
                        Logger.debug(e.toString());
                    }
                });
    }

    /**
     * Its View parameter matches the layout click-handler signature; it opens the login screen and
     * closes only this activity, unlike the other exits that clear the task.
     */
    public void onLogin(View v) {

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
