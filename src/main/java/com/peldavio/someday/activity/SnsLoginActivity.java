/*
 * Provides a shared base activity for social sign-in through the Naver, Kakao, Facebook and Google
 * SDKs, and routes each result into the app's own account check and login. Each provider flow ends
 * by putting a social id in AppConfig.snsId and, where the provider returns one, an email in the
 * email field, and then calls checkUserStatus. checkUserStatus posts to checkUser_v3 and,
 * depending on result_value and the server's login_type_exist, shows a dialog, logs in with stored
 * credentials, restarts another provider's flow, or hands control to a LoginFlowListener subclass.
 * loginWithStoredCredentials passes a LoginResultHandler to app.login, and that handler's messages
 * pick the next screen from AppConstants. Much of the state is in static AppConfig fields such as
 * loginType, snsId, isSnsUpdate and naverProfile, so the order in which startSnsLogin and the
 * callbacks set them matters.
 */
package com.peldavio.someday.activity;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.AnalyticsTracker;
import app.util.ContextHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.User;

import kotlin.jvm.functions.Function2;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import com.google.gson.JsonObject;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.facebook.AccessToken;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.google.android.gms.tasks.Task;
import com.kakao.sdk.user.UserApiClient;
import kotlin.Unit;

/**
 * Abstract base for the login and signup screens. A subclass that implements LoginFlowListener is
 * wired up as the listener in onCreate and receives the flow's step and type callbacks.
 */
public abstract class SnsLoginActivity extends BaseActivity {
    /**
     * When true, loginWithStoredCredentials sends an empty email and password. For a server login
     * type of 0, checkUserStatus also shows the dialog instead of logging in directly.
     */
    public boolean isGuest;
    /**
     * Assigned in onCreate before super.onCreate runs. The SDK calls and the static getContext
     * accessor read it, so it is null until onCreate.
     */
    private Context context;
    /**
     * Filled by each provider's profile callback when an email is present. It is cleared when the
     * server reports a social login type above 0, and when the flow falls back to LoginActivity.
     */
    public String email;
    /**
     * Read only by loginWithStoredCredentials in this class, and ignored there for guests.
     */
    public String password;
    /**
     * Built lazily on the first Google login request, with the email scope.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Created on the first Facebook request. onActivityResult must forward results to it, or the
     * FacebookCallback registered with LoginManager never fires.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Obtained and initialised in startSnsLogin for type 1. naverAuthCallback and both AsyncTasks
     * dereference it, so they depend on that call having run first.
     */
    public OAuthLogin naverLogin;
    /**
     * Called when the Naver OAuth screen finishes. On success it loads the profile; on failure it
     * returns to LoginActivity, except when the user cancelled.
     */
    public  OAuthLoginHandler naverAuthCallback = new OAuthLoginHandler() {

        @Override
        public void run(boolean success) {

            if (success) {
                String accessToken = naverLogin.getAccessToken(context);
                String refreshToken = naverLogin.getRefreshToken(context);
                long expiresAt = naverLogin.getExpiresAt(context);
                String tokenType = naverLogin.getTokenType(context);
                // Logs only whether each token is present, never the token itself.
                Logger.debug("naver accessToken " + (StringUtil.isEmpty(accessToken) ? "empty" : "received"));
                Logger.debug("naver refreshToken " + (StringUtil.isEmpty(refreshToken) ? "empty" : "received"));
                Logger.debug("naver expiresAt " + expiresAt);
                Logger.debug("naver tokenType " + tokenType);
                // The profile request is a blocking network call, so it runs in NaverProfileTask's
                // background thread rather than in this callback.
                new NaverProfileTask().execute();

            } else {
                OAuthErrorCode errorCode = naverLogin.getLastErrorCode(context);
                String errorDesc = naverLogin.getLastErrorDesc(context);

                Logger.debug("naver errorCode:" + errorCode.getCode() + ", errorDesc:" + errorDesc);

                // A user cancel leaves the user on the current screen; every other error code
                // restarts at LoginActivity.
                if(errorCode != OAuthErrorCode.CLIENT_USER_CANCEL) {
                    goToLoginScreen(SnsLoginActivity.this);
                }
            }

        }
    };
    /**
     * Stays null unless the concrete activity implements LoginFlowListener. While it is null, a
     * result_value of 0 in checkUserStatus sends the user to LoginActivity instead.
     */
    public LoginFlowListener listener;
    /**
     * Shared Kotlin callback for every Kakao account-login attempt. It casts the untyped arguments
     * and forwards them to onKakaoLoginResult.
     */
    private Function2 kakaoLoginCallback = (oAuthToken, throwable) -> onKakaoLoginResult((OAuthToken) oAuthToken, (Throwable) throwable);
    /**
     * Obtained in onCreate from AnalyticsTracker's singleton accessor.
     */
    public AnalyticsTracker sessionHelper;

    /**
     * Sends checkUser_v3 keyed by "phone" with the current AppConfig.loginType and snsId. The
     * argument goes into the phone slot, and its only caller, checkUserByPhone, passes a phone
     * number. Only result_value 2 acts, by showing a non-cancelable dialog; any other result just
     * hides the loading indicator.
     */
    private void checkPhoneUserAndLoginKakaoNaver(String kakaoResult) {

        ApiService checkPhoneUserService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = checkPhoneUserService.checkUser("checkUser_v3", "", "phone", "", kakaoResult,  AppConfig.loginType,  AppConfig.snsId, 0, "", "", "", "", "", 0L);
        showLoading();
        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                hideLoading();
                // These locals shadow the email and password fields and are captured by the
                // dialog's click handler.
                String message = body.optString("message");
                String email = body.optString("email");
                String password = body.optString("password");
                int result_value = body.optInt("result_value");
                int step_exist = body.optInt("step_exist");
                int login_type_exist = body.optInt("login_type_exist");
                boolean sns_id_updated = body.optBoolean("sns_id_updated");
                boolean go_to_sign_up = body.optBoolean("go_to_sign_up");

                if(result_value == 2) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext(SnsLoginActivity.this));
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.str_reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Adopts the login type the server reports, both in prefs and in
                            // AppConfig, before restarting.
                            AppPrefs.setLoginType(getContext(SnsLoginActivity.this), login_type_exist);
                            AppConfig.loginType = login_type_exist;
                            // Only login type 0 resets AppConstants and writes the returned email
                            // and password into PrefsHelper. Other types restart with whatever is
                            // already saved.
                            if(AppConfig.loginType == 0) {
                                AppConstants.reset();
                                PrefsHelper prefs = new PrefsHelper(getContext(SnsLoginActivity.this));
                                try {
                                    prefs.putString("password", password);
                                    prefs.putString("email", email);
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Logger.exception(e);
                                }
                            }
                            Intent intent = new Intent(getContext(SnsLoginActivity.this), IntroActivity.class);
                            startActivity(intent);
                            // IntroActivity is started and the whole task is finished, so the
                            // login screens cannot be returned to with Back.
                            finishAffinity();
                        }
                    });
                    // show() throws BadTokenException when the activity's window is gone. It is
                    // logged here so a late response cannot crash the app.
                    try {
                        builder.show();
                    } catch (WindowManager.BadTokenException e) {
                        Logger.exception(e);
                    }
                }
            }
        });
    }

    /**
     * Request code 4 is the one onActivityResult matches to route the Google result back to
     * handleGoogleSignInResult.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 4);
    }
    /**
     * getResult throws ApiException on failure. On success the Google account id becomes the
     * social id and the email is kept, so checkUserStatus sends key type sns_id.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> signInTask) {

        try {
            GoogleSignInAccount account = signInTask.getResult(ApiException.class);
            Logger.debug("GoogleSignInResult : " + account.getGivenName());
            Logger.debug("GoogleSignInResult : " + account.getFamilyName());
            Logger.debug("GoogleSignInResult : " + account.getId());
            Logger.debug("GoogleSignInResult : " + account.getEmail());
            Logger.debug("GoogleSignInResult : " + account.getDisplayName());

            AppConfig.snsId = account.getId();
            email = account.getEmail();

            checkUserStatus(0, "", "");
        } catch (ApiException e) {
            Log.w("GoogleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            // A cancelled sign-in leaves the user where they are; any other status code goes back
            // to LoginActivity.
            if(e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                goToLoginScreenAndFinish();
        }
    }


    /**
     * @desc kakao 로그인 과정
     * */
    private void requestKakaoLogin() {
        // Prefers login through the installed KakaoTalk app and otherwise falls back to Kakao
        // account login in a web view.
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(context)) {
            UserApiClient.getInstance().loginWithKakaoTalk(context, (oAuthToken, throwable) -> onKakaoTokenResult(oAuthToken, throwable));
        } else {
            UserApiClient.getInstance().loginWithKakaoAccount(context, kakaoLoginCallback);
        }
    }

    /**
     * Handles the KakaoTalk app login. A ClientError with reason Cancelled does nothing, and any
     * other error retries through account login. A token with no error goes on to fetch the user
     * profile.
     */
    private Unit onKakaoTokenResult(OAuthToken token, Throwable error) {
        if (error != null) {
            if (error instanceof ClientError) {
                ClientError fainError = (ClientError)error;
                if (fainError.getReason() == ClientErrorCause.Cancelled) {
                    // 로그인 취소
                } else {
                    UserApiClient.getInstance().loginWithKakaoAccount(context, kakaoLoginCallback);
                }
            } else {
                UserApiClient.getInstance().loginWithKakaoAccount(context, kakaoLoginCallback);
            }
        } else if (token != null) {
            requestKakaoMe();
        }

        // The SDK callback is a Kotlin Function2 returning Unit, and null is returned in that
        // place.
        return null;
    }

    /**
     * Handles the Kakao account login. Errors are only logged, so the user stays on the current
     * screen; a token goes on to fetch the profile.
     */
    private Unit onKakaoLoginResult(OAuthToken result, Throwable error) {
        if (error != null) {
            Log.e("SomeDay", "Failed to log in with Kakao account", error);
        } else if (result != null) {
            Log.i("SomeDay", "Logged in with Kakao account");

            requestKakaoMe();
        }
        return null;
    }

    private void requestKakaoMe() {
        UserApiClient.getInstance().me((user, error) -> onKakaoUserResult(user, error));
    }

    /**
     * Any error goes back to LoginActivity. With a user, the numeric id becomes the social id, but
     * checkUserStatus runs only when kakao_account is non-null; a missing account leaves the flow
     * stopped here.
     */
    private Unit onKakaoUserResult(User user, Throwable error) {
        if (error != null) {
            Log.e("SomeDay", "사용자 정보 요청 실패", error);
            String msg = "kakao requestMe onFailure msg=" + error.toString();
            Logger.debug("kakao onFailure " + msg);
            Logger.report(msg);
            goToLoginScreenAndFinish();
        } else if (user != null) {
            AppConfig.snsId = String.valueOf(user.getId());
            Account kakao_account = user.getKakaoAccount();

            if (kakao_account != null) {
                // A null email leaves the field's previous value in place.
                if (kakao_account.getEmail() != null)
                    email = kakao_account.getEmail();
                Logger.debug("kakao result : " + kakao_account.toString());
                if (kakao_account.getGender() != null) {
                    Logger.debug("kakao gender : " + kakao_account.getGender());

                    // Gender values other than MALE and FEMALE leave AppConfig.gender unchanged.
                    if (kakao_account.getGender().equals(Gender.MALE))
                        AppConfig.gender = "male";
                    else if (kakao_account.getGender().equals(Gender.FEMALE))
                        AppConfig.gender = "female";
                }
                checkUserStatus(0, "", "");
            }
        }
        return null;
    }

    /**
     * Reached first for Kakao from startSnsLogin. A working token's id is used directly without a
     * new login, and then the email field is not refreshed. Any error starts a fresh login through
     * requestKakaoLogin.
     */
    private Unit onKakaoAccessTokenInfo(AccessTokenInfo accessTokenInfo, Throwable error) {
        if (error != null) {
            requestKakaoLogin();
        } else if (accessTokenInfo != null) {
            AppConfig.snsId = String.valueOf(accessTokenInfo.getId());
            checkUserStatus(0, "", "");
        }
        return null;
    }

    /**
     * Logs out and deletes the Naver token on a background thread, then restarts Naver login only
     * if the deletion succeeded. checkUserStatus reaches it through refreshNaverLogin when the
     * server sets sns_reset.
     */
    private class NaverTokenCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSuccessDeleteToken = naverLogin.logoutAndDeleteToken(context);

            if (!isSuccessDeleteToken) {
                Log.d("SomeDay", "errorCode:" + naverLogin.getLastErrorCode(context));
                Log.d("SomeDay", "errorDesc:" + naverLogin.getLastErrorDesc(context));
            }

            return (isSuccessDeleteToken);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure nothing follows; the error code and description were already logged in
            // doInBackground.
            if (success == true) {
                startSnsLogin(AppConfig.loginType);
            }
        }

    }

    /**
     * Fetches the Naver profile JSON using the stored access token, then routes on its resultcode
     * and whether it includes a mobile number.
     */
    private class NaverProfileTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
                String accessToken = naverLogin.getAccessToken(context);
                // Despite its name, this variable holds the raw profile response body.
                String tokenType = naverLogin.requestApi(context, accessToken, "https://openapi.naver.com/v1/nid/me");
            return tokenType;
        }

        @Override
        protected void onPostExecute(String content) {
            Logger.debug("naver onPostExecute : " + content);

            JSONObject jsonObject = null;
            String resultCode = "";
            String message = "";
            try {
                // A null response becomes "", which makes the JSONObject constructor throw.
                // resultCode then stays "" and the flow takes the error-dialog branch.
                jsonObject = new JSONObject(content == null ? "" : content);
                message = jsonObject.optString("message");
                resultCode = jsonObject.optString("resultcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only a resultcode of exactly "00" counts as success.
            if (resultCode.equals("00")) {
                AppConfig.naverProfile = jsonObject.optJSONObject("response");
                AppConfig.snsId = AppConfig.naverProfile.optString("id");
                email = AppConfig.naverProfile.optString("email");
                // Naver gender "M" or "F" maps to male or female; any other value leaves
                // AppConfig.gender unchanged.
                if (AppConfig.naverProfile.optString("gender").equals("M"))
                    AppConfig.gender = "male";
                else if (AppConfig.naverProfile.optString("gender").equals("F"))
                    AppConfig.gender = "female";

                String phone = AppConfig.naverProfile.optString("mobile");
                String sex = AppConfig.naverProfile.optString("gender");
                // With no mobile number it checks by social id. Otherwise checkPhoneExists runs
                // with certType -1 and an empty signupType. For example, result_code 1 then falls
                // to its last branch, checkUserStatus(0, "", ""), and result_code 2 goes to
                // checkUserStatus(0, "phone", phone).
                if (phone.equals("")) {
                    checkUserStatus(0, "", "");

                } else {
                    int agreement = -1;
                    String signupType = "";
                    checkPhoneExists(phone, sex, agreement, signupType);
                }

            } else {
                // Clears the stored profile so later checks do not reuse stale Naver data.
                AppConfig.naverProfile = null;
                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext(SnsLoginActivity.this));
                builder.setMessage(resultCode + " " + message);
                builder.setPositiveButton(R.string.str_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLoginScreen(SnsLoginActivity.this);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * @desc facebook 로그인 과정
     * */
    private void requestFacebookMe(AccessToken accessToken) {
        // Requests the Facebook "me" profile for the token. The callback gets either a response
        // error or a JSON object; if both are missing, it goes back to LoginActivity.
        GraphRequest request =  GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                if (response.getError() != null) {
                    int code = response.getError().getErrorCode();
                    Logger.debugWithTag("requestFacebookMe code", "" + code);
                    Logger.debugWithTag("message", response.getError().getErrorMessage());

                    // 실패
                    Bundle param = new Bundle();
                    param.putInt("code", response.getError().getErrorCode());
                    param.putString("message", response.getError().getErrorMessage());

                    // Error code 190 is the case the code logs as facebook_token_expired. It
                    // starts a new read-permission login, whose result comes back through the
                    // registered FacebookCallback and onActivityResult.
                    if (code == 190) {
                        SnsLoginActivity.this.app.analytics.logEvent("facebook_token_expired", param);
                        LoginManager.getInstance().logInWithReadPermissions(SnsLoginActivity.this, Arrays.asList("email"));
                    } else {
                        goToLoginScreen(SnsLoginActivity.this);
                    }
                } else if (jsonObject != null) {
                    Logger.debug("requestFacebookMe " + jsonObject.toString());
                    Logger.debug("requestFacebookMe " + response.toString());
                    AppConfig.snsId = jsonObject.optString("id");
                    // optString returns "" when the account did not share its email, so the email
                    // field can be empty here.
                    email = jsonObject.optString("email");
                    Logger.debug("Facebook result : " + jsonObject.optString("id"));
                    Logger.debug("Facebook result : " + jsonObject.optString("email"));
                    Logger.debug("Facebook result : " + jsonObject.optString("last_name"));
                    Logger.debug("Facebook result : " + jsonObject.optString("first_name"));

                    checkUserStatus(0, "", "");
                } else {
                    goToLoginScreen(SnsLoginActivity.this);
                }
            }
        });
        // Limits the Graph response to the id, name and email fields.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * @desc id 로그인 과정
     * */
    private void loginWithStoredCredentials() {
        // Guests log in with empty credentials. The loading indicator shown here is hidden by
        // LoginResultHandler when the result message arrives.
        final String email = !isGuest ? this.email : "";
        final String password = !isGuest ? this.password : "";
        showLoading();
        app.login(email, password, false, new LoginResultHandler(this));
    }

    /**
     * @desc 로그인 결과 반영 분기
     * */
    private static class LoginResultHandler extends Handler {
        /**
         * Turns app.login's result message into navigation. It holds the activity weakly so a
         * pending message does not keep a finished activity alive, and it ignores the message once
         * the activity has been collected.
         */
        private final WeakReference activityRef;

        LoginResultHandler(SnsLoginActivity context) {
            activityRef = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SnsLoginActivity activity = (SnsLoginActivity) activityRef.get();

            if (activity == null) return;

            activity.hideLoading();

            // msg.what 0 and 6 share one path, 5 opens ServiceGuideActivity, and any other value
            // is only reported.
            switch(msg.what) {
                case 0:
                case 6:
                    // Any AppConstants.steps value below 7 reopens signup input with the
                    // SignupUncomplete extra set to 1.
                    if (AppConstants.steps < 7) {

                        Intent intent = new Intent(activity, SignupMainInfoInputActivity.class);
                        intent.putExtra("SignupUncomplete", 1);
                        activity.startActivity(intent);
                        // A NullPointerException from finishAffinity falls back to finish(), and a
                        // second one is swallowed, so navigation still proceeds.
                        try {
                            activity.finishAffinity();
                        } catch (NullPointerException e) {
                            try {
                                activity.finish();
                            } catch (NullPointerException ne) {
                            }
                        }
                    } else {
                        // Member type 2 with joinState 2 or 3 goes through checkPowerOn, which
                        // itself continues to checkAppCondition. The break skips the MainActivity
                        // launch below.
                        if(AppConstants.memberType == 2 && (AppConstants.joinState == 2 || AppConstants.joinState == 3)) {
                            activity.checkPowerOn();
                            break;
                        }

                        // joinState 2 for other member types runs the notification and condition
                        // check before entering the main screen.
                        if(AppConstants.joinState == 2) {
                            activity.checkAppCondition();
                        } else {
                            Intent intent = new Intent(activity, MainActivity.class);

                            // joinState 0 and 6 map to page_id 0, 1 to 1, and 4 to 50. Any other
                            // value, such as 3 for a member type other than 2, starts MainActivity
                            // with no page_id extra.
                            switch (AppConstants.joinState) {
                                case 0:
                                    intent.putExtra("page_id", 0);
                                    break;
                                case 1:
                                    intent.putExtra("page_id", 1);
                                    break;
                                case 6:
                                    intent.putExtra("page_id", 0);
                                    break;
                                case 4:
                                    intent.putExtra("page_id", 50);
                                    break;
                            }

                            activity.startActivity(intent);
                            try {
                                activity.finishAffinity();
                            } catch (NullPointerException e) {
                                try {
                                    activity.finish();
                                } catch (NullPointerException ne) {
                                }
                            }
                        }
                    }

                    break;

                case 5:
                    activity.startActivity(new Intent(activity, ServiceGuideActivity.class));
                    // Unlike the other branches, finishAffinity here is not guarded against
                    // NullPointerException.
                    activity.finishAffinity();

                    break;

                default:
                    Logger.report("login from LoginActivity msg is " + msg.what);
                    break;
            }
        }
    }

    /**
     * Opens MainActivity on page 30 with next_frg_id 47 and finishes only this activity. It is
     * reached when check_condition returns go_to_setting.
     */
    private void openMainPageWithFragment() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page_id", 30);
        intent.putExtra("next_frg_id", 47);
        startActivity(intent);
        finish();
    }

    /**
     * Opens MainActivity on page 2 and clears the whole task, falling back to finish() on a
     * NullPointerException.
     */
    private void openHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("page_id", 2);
        startActivity(intent);
        try {
            finishAffinity();
        } catch (NullPointerException e) {
            try {
                finish();
            } catch (NullPointerException ne) {
            }
        }
    }

    /**
     * Static accessor that the anonymous callbacks and nested classes use to reach the context
     * field. It returns null before onCreate.
     */
    static Context getContext(SnsLoginActivity activity) {
        return activity.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field is already valid for anything BaseActivity's
        // onCreate triggers.
        context = this;
        super.onCreate(savedInstanceState);
        sessionHelper = AnalyticsTracker.Companion.getInstance(this);
        // Wires the subclass itself as the listener when it implements the interface, so
        // subclasses need no setter call.
        if (this instanceof LoginFlowListener) listener = (LoginFlowListener) this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* checkUser_v3 결과(result_value)에 따라 로그인 흐름 분기 */
    public void checkUserStatus(int type, String key, String phone) {

        // type 2 sends checkUserType "email_sign_up", and type 1 makes a result_value of 0 log in
        // directly. A non-empty key overrides the key type, and phone is passed through unchanged.
        String link = new ContextHelper(this).getString("link", "-1");
        // Reset on every check; goToLoginScreenAndFinish later turns -1 into 0.
        AppConfig.linkStatus = -1;
        long install_time = AppPrefs.getInstallTime(this);
        ApiService checkUserService = ApiClient.getRetrofit().create(ApiService.class);
        String checkUserType = (type == 2 ? "email_sign_up" : "");
        // For example, with snsId "12345" and key "" the key type is "sns_id"; with an empty snsId
        // and key "" it is "email"; with key "phone" it is "phone" whatever snsId holds.
        String key_type = StringUtil.isEmpty(AppConfig.snsId) ? "email" : "sns_id";
        key_type = key.isEmpty() ? key_type : key;

        String email = StringUtil.isEmpty(this.email) ? "" : this.email;
        String sns_id = "";

        if(!StringUtil.isEmpty(AppConfig.snsId))
            sns_id = AppConfig.snsId;

        // Unlike checkPhoneUserAndLoginKakaoNaver, this request always sends 0 in the login-type
        // slot, plus the install link and install time.
        Call<JsonObject> call = checkUserService.checkUser("checkUser_v3", checkUserType, key_type, email, phone, 0, sns_id, 0, "", "", "", "", link, install_time);
        showLoading();
        call.enqueue(new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                hideLoading();

                String message = body.optString("message");
                // This local shadows the field and is passed to LoginActivity as the "email"
                // extra. optString never returns null, so that null check always passes.
                String email = body.optString("email");
                int resultValue = body.optInt("result_value");
                int step = body.optInt("step");
                int loginType = body.optInt("login_type_exist");
                boolean snsReset = body.optBoolean("sns_reset", false);


                // Builds a dialog whose button compares the server's login_type_exist (loginType)
                // with AppConfig.loginType. The block after it decides whether to show the dialog
                // or act at once.
                if(resultValue == 2) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext(SnsLoginActivity.this));
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.str_reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm: server type 0 dismisses for guests, logs in when the
                            // current type is also 0, and otherwise saves the current type and
                            // opens LoginActivity. A matching nonzero type saves it and logs in. A
                            // different nonzero type switches provider and restarts its flow.
                            if(loginType == 0) {
                                if(isGuest) {
                                    if(listener != null) listener.onDismissed();
                                } else if(loginType == AppConfig.loginType) {
                                    loginWithStoredCredentials();
                                } else {
                                    AppPrefs.setLoginType(getContext(SnsLoginActivity.this), AppConfig.loginType);
                                    Intent intent = new Intent(getContext(SnsLoginActivity.this), LoginActivity.class);
                                    if(email != null) intent.putExtra("email", email);
                                    startActivity(intent);
                                    finishAffinity();
                                }
                            } else if(loginType == AppConfig.loginType) {
                                AppPrefs.setLoginType(getContext(SnsLoginActivity.this), loginType);
                                loginWithStoredCredentials();
                            } else {
                                // isSnsUpdate marks the restarted provider flow as a switch. The
                                // next check then skips the step dialog, or on a type mismatch
                                // sends the user to LoginActivity.
                                AppConfig.loginType = loginType;
                                AppConfig.isSnsUpdate = true;
                                startSnsLogin(AppConfig.loginType);
                            }
                        }
                    });

                    /* 로그인 정보 처리 */
                    if(loginType > 0) SnsLoginActivity.this.email = "";
                    // Immediate handling: a matching type 0 logs in unless the user is a guest,
                    // who sees the dialog. A matching nonzero type shows the dialog when step is
                    // below 7 and no switch is in progress, and otherwise logs in. A mismatch
                    // either ends a switch at LoginActivity or shows the dialog.
                    try {
                        if (loginType == AppConfig.loginType) {
                            if(loginType == 0) {
                                if(isGuest) {
                                    builder.show();
                                } else {
                                    loginWithStoredCredentials();
                                }
                            } else if (step < 7 && !AppConfig.isSnsUpdate) {
                                builder.show();
                            } else {
                                AppPrefs.setLoginType(getContext(SnsLoginActivity.this), loginType);
                                loginWithStoredCredentials();
                            }
                        } else {
                            if( AppConfig.isSnsUpdate == true ) {
                                // A switch that still mismatches clears the saved login state and
                                // email and starts over at LoginActivity.
                                AppPrefs.setLoginState(getContext(SnsLoginActivity.this), 0, false);

                                SnsLoginActivity.this.email = "";

                                Intent intent = new Intent(getContext(SnsLoginActivity.this), LoginActivity.class);
                                startActivity(intent);

                                finishAffinity();
                            } else {
                                builder.show();
                            }
                        }
                    } catch (WindowManager.BadTokenException e) {
                        Logger.exception(e);
                    }
                } else if(resultValue == 0) {
                    // The Naver token reset happens only when this is a ServiceGuideActivity,
                    // sns_reset is true and the current login type is 1.
                    if(getContext(SnsLoginActivity.this) instanceof ServiceGuideActivity &&
                            snsReset == true &&
                            AppConfig.loginType == 1) {
                        refreshNaverLogin(SnsLoginActivity.this);
                    } else {
                        AppPrefs.setLoginType(getContext(SnsLoginActivity.this), AppConfig.loginType);

                        if(listener != null) {
                            // Note that loginType here is the server's login_type_exist, which is
                            // 0 when the response omits it.
                            if(type == 1) loginWithStoredCredentials();
                            else listener.onLoginTypeChosen(loginType);
                        } else {
                            AppPrefs.setLoginState(getContext(SnsLoginActivity.this), 0, false);

                            SnsLoginActivity.this.email = "";

                            Intent intent = new Intent(getContext(SnsLoginActivity.this), LoginActivity.class);
                            startActivity(intent);

                            finishAffinity();
                        }
                    }
                }

                // Cleared at the end of every successful response. A flag set later by the dialog
                // button therefore survives into exactly the next successful check; a failed
                // request leaves it set.
                AppConfig.isSnsUpdate = false;
            }
        });
    }

    /**
     * Skips the server call when notifications are enabled or it is the first run. Otherwise it
     * posts check_condition with init_setting 1 and ends on the main page either way, with the
     * guide variant when go_to_setting is true.
     */
    void checkAppCondition() {
        boolean is_first = AppPrefs.isFirstRun(this);

        if (NotificationManagerCompat.from(this).areNotificationsEnabled() == true || is_first == true) {
            openHomePage();
        } else {
            String ticket = AppPrefs.getTicket(context);
            int init_setting = 1;
            ApiService service = ApiClient.getRetrofit().create(ApiService.class);
            Call<JsonObject> call = service.checkCondition("app/check_condition", ticket + "", init_setting, 0);
            showLoading();
            call.enqueue(new ApiCallback(this,"app/check_condition") {
                @Override
                public void onFailure(Call call, Throwable e) {
                    super.onFailure(call, e);
                    hideLoading();

                    // A failed condition check still lets the user into the main page.
                    goToMainPage(SnsLoginActivity.this);
                }

                @Override
                public void onSuccess(JSONObject body) {
                    super.onSuccess(body);
                    hideLoading();

                    // Marked as checked only after a successful response.
                    AppPrefs.setConditionChecked(getContext(SnsLoginActivity.this));

                    if( body.optBoolean("go_to_setting", false) == true) {
                        goToMainPageWithGuide(SnsLoginActivity.this);
                    } else {
                        goToMainPage(SnsLoginActivity.this);
                    }
                }
            });
        }
    }

    /**
     * @desc 번호 기 등록 여부 확인 처리
     * */
    public void checkPhoneExists(String phone, final String sex, int certType, final String signupType) {
        // Posts the phone number, sex, certType and install time to check_phone_exist, then routes
        // on result_code and certType. listener is dereferenced in several branches, so those
        // paths rely on a subclass that implements LoginFlowListener.
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        long install_time = AppPrefs.getInstallTime(this);

        Call<JsonObject> call = service.checkPhoneExist("register/check_phone_exist", phone, sex, certType, install_time);
        showLoading();
        final String finalPhone = phone;
        call.enqueue(new ApiCallback(this,"register/check_phone_exist") {
            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                hideLoading();

                final int result_code = body.optInt("result_code");
                final String message = body.optString("message");

                // For example, result_code 4 with signupType "email_signup" becomes 1, while with
                // "" it stays 4 and falls to checkUserStatus(0, "", "").
                int finalResult_code = result_code == 4 && signupType.equals("email_signup") ? 1 : result_code;

                if (finalResult_code == 1) {
                    // For result 1: certType 6 saves type 6 and reports it, 2, 4 and 1 advance,
                    // and 0 saves type 0 and advances. Any other certType, such as the -1 from the
                    // Naver path, checks the user by social id.
                    if (certType == 6) {
                        AppPrefs.setLoginType(getContext(SnsLoginActivity.this), 6);
                        listener.onLoginTypeChosen(6);
                    } else if (certType == 2 || certType == 4 || certType == 1) {
                        listener.proceedToNextStep();
                    } else if (certType == 0) {
                        AppPrefs.setLoginType(getContext(SnsLoginActivity.this), 0);
                        listener.proceedToNextStep();
                    } else { /* login */
                        checkUserStatus(0, "", "");
                    }
                } else if (finalResult_code == 2) { //기존 가입 이력

                    SnsLoginActivity.this.app.analytics.logEvent("event_cert_phone_exist", null);

                    String email  = "";
                    String password  = "";

                    // certType 6 with an existing account: a positive user_num saves type 6, the
                    // user number and the password. Otherwise it saves type 0 with email and
                    // password and turns auto-login off. Both then restart at IntroActivity.
                    if (certType == 6) {
                        int user_num = body.optInt("user_num", 0);
                        email  = body.optString("email", "");
                        password  = body.optString("pass", "");

                        if (user_num > 0) {
                            AppPrefs.setLoginType(getContext(SnsLoginActivity.this), 6);
                            AppPrefs.setUserNum(getContext(SnsLoginActivity.this), user_num);
                            new PrefsHelper(getContext(SnsLoginActivity.this)).putString("password", password);
                        } else {
                            AppPrefs.setLoginType(getContext(SnsLoginActivity.this), 0);

                            PrefsHelper prefs = new PrefsHelper(getContext(SnsLoginActivity.this));
                            prefs.putString("email", email);
                            prefs.putString("password", password);

                            AppPrefs.setAutoLogin(getContext(SnsLoginActivity.this), false);
                        }

                        Intent intent = new Intent(getContext(SnsLoginActivity.this), IntroActivity.class);
                        startActivity(intent);
                        finishAffinity();

                    } else if( certType == 0 ) {
                        // certType 0 rechecks by phone through checkUserByPhone, with the current
                        // login type and social id.
                        checkUserByPhone(SnsLoginActivity.this, finalPhone);
                    } else {
                        // Other cert types rerun checkUserStatus keyed by "phone" with this
                        // number.
                        checkUserStatus(0, "phone", finalPhone);
                    }
                } else if (finalResult_code == 3) { //탈퇴 후 30일
                    // Clears the Naver profile and AppConstants before showing a non-cancelable
                    // dialog, which leads to ServiceGuideActivity with current set to 0.
                    AppConfig.naverProfile = null;
                    AppConstants.reset();

                    SnsLoginActivity.this.app.analytics.logEvent("event_cert_rejoin_in_30days", null);

                    // 탈퇴한 사용자 처리 //
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext(SnsLoginActivity.this))
                            .cancelable(false)
                            .contentColor(ContextCompat.getColor(getContext(SnsLoginActivity.this), R.color.black_00))
                            .content(message)
                            .positiveText("확인");

                    dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Reset again on confirm, since the dialog can stay open while other
                            // code repopulates AppConstants.
                            AppConstants.reset();
                            Intent intent = new Intent(getContext(SnsLoginActivity.this), ServiceGuideActivity.class);
                            intent.putExtra("current", 0);
                            startActivity(intent);
                            finishAffinity();
                        }
                    });
                    dialogBuilder.show();
                } else if (finalResult_code == 4) {
                    checkUserStatus(0, "", "");
                }
            }
        });
    }

    /**
     * The static forwarders below take the activity explicitly and call one private instance
     * method each. The anonymous callbacks and nested classes use them instead of calling those
     * methods directly.
     */
    static void checkUserByPhone(SnsLoginActivity context, String phone) {
        context.checkPhoneUserAndLoginKakaoNaver(phone);
    }
    static void loginWithCredentials(SnsLoginActivity context) {
        context.loginWithStoredCredentials();
    }
    static void goToMainPageWithGuide(SnsLoginActivity context) {
        context.openMainPageWithFragment();
    }
    static void goToMainPage(SnsLoginActivity context) {
        context.openHomePage();
    }
    static void refreshNaverLogin(SnsLoginActivity context) {
        context.checkNaverTokenState();
    }
    static void requestFacebookProfile(SnsLoginActivity context, AccessToken accessToken) {
        context.requestFacebookMe(accessToken);
    }
    static void goToLoginScreen(SnsLoginActivity context) {
        context.goToLoginScreenAndFinish();
    }

    private void checkNaverTokenState() {
        new NaverTokenCheckTask().execute();
    }

    /**
     * Only a linkStatus of -1, as set by checkUserStatus, is changed to 0; other values are kept.
     * A NullPointerException from finishAffinity is swallowed.
     */
    private void goToLoginScreenAndFinish() {
        if (AppConfig.linkStatus == -1) {
            AppConfig.linkStatus = 0;
        }
        startActivity(new Intent(context, LoginActivity.class));
        try {
            finishAffinity();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Posts the user number without a loading indicator. Failure opens MainActivity page 2 and
     * finishes only this activity; success stores power_on in AppConfig.isMatchMode, then runs
     * checkAppCondition.
     */
    void checkPowerOn() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = service.powerOn("search/power_on", AppConstants.userNo);
        call.enqueue(new ApiCallback(this,"search/power_on") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);

                Intent intent = new Intent(getContext(SnsLoginActivity.this), MainActivity.class);
                intent.putExtra("page_id", 2);
                startActivity(intent);
                finish();
            }


            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                AppConfig.isMatchMode = body.optBoolean("power_on");
                checkAppCondition();
            }
        });
    }

    /**
     * Implemented by subclasses and called from checkUserStatus and checkPhoneExists.
     * proceedToNextStep advances signup, onLoginTypeChosen receives a saved login type, and
     * onDismissed handles a guest's dialog confirm.
     */
    public interface LoginFlowListener {
        void proceedToNextStep();
        void onLoginTypeChosen(int type);
        void onDismissed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.debug("onActivityResult BaseSnsActivity");

        // Facebook results are forwarded first and independently of the request code, so the
        // LoginManager callback sees every result.
        if(facebookCallbackManager!= null) facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);

        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 4, from startGoogleSignIn, is handled here.
        switch (requestCode) {
            case 4:
                handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent));
                break;
        }
    }

    /**
     * Types 1 through 4 start Naver, Kakao, Facebook and Google respectively; any other value only
     * updates the AppConfig fields. loginType is set before each flow starts, because
     * checkUserStatus compares the server's type against it.
     */
    public void startSnsLogin(final int sns_type) {
        // Keeps the Naver profile only when Naver is the provider being started.
        if (sns_type != 1) { //not naver
            AppConfig.naverProfile = null;
        }
        AppConfig.snsType = sns_type;
        Logger.debug("try_to_login_sns : " + sns_type);
        AppConfig.loginType = sns_type;

        if (sns_type == 1) {
            // The Naver module is initialised once per activity instance and reused on later
            // attempts.
            if (naverLogin == null) {
                naverLogin = OAuthLogin.getInstance();
                naverLogin.showDevelopersLog(Logger.isDebug);
                naverLogin.init(SnsLoginActivity.this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), getString(R.string.naver_client_name));

            }
            naverLogin.startOauthLoginActivity(SnsLoginActivity.this, naverAuthCallback);

        } else if (sns_type == 2) {
            // Kakao first checks for a working stored token and logs in again only if that check
            // fails.
            UserApiClient.getInstance().accessTokenInfo((accessTokenInfo, throwable) -> onKakaoAccessTokenInfo(accessTokenInfo, throwable));
        } else if (sns_type == 3) {

            // The callback is registered only when the manager is first created, so repeated
            // Facebook attempts do not stack handlers.
            if (facebookCallbackManager == null) {
                facebookCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback() {
                    @Override
                    public void onCancel() {
                        Logger.debug("facebook onCancel");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleSuccess((LoginResult)o);

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.debug("facebook exception " + exception.toString());

                        goToLoginScreen(SnsLoginActivity.this);
                    }

                    public void handleSuccess(LoginResult loginResult) {
                        Logger.debug("facebook onSuccess " + loginResult.toString());
                        requestFacebookProfile(SnsLoginActivity.this, loginResult.getAccessToken());
                    }
                });
            }
            // An existing Facebook token goes straight to the profile request without showing a
            // login screen.
            if (AccessToken.getCurrentAccessToken() != null) {
                requestFacebookMe(AccessToken.getCurrentAccessToken());
            } else {
                LoginManager.getInstance().logInWithReadPermissions(SnsLoginActivity.this, Arrays.asList("email"));
            }
        } else if (sns_type == 4) {
            // The Google client is built once per activity, requesting the email scope so
            // handleGoogleSignInResult can read the account email.
            if (googleSignInClient == null) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                googleSignInClient = GoogleSignIn.getClient(SnsLoginActivity.this, gso);
            }
            startGoogleSignIn();
        }
    }
}
