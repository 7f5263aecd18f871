/*
 * Runs email sign-up: onCreate starts two background fills of the shared signupInfo JSON (install
 * referrer, advertising id), observes two view-model streams and registers the certification
 * web-view launcher. onStart validates the typed email and password, then either resumes a pending
 * user at certification or shows a bottom sheet whose choice calls requestSignup. A successful
 * requestSignup saves the user number and credentials and opens the web view, whose result opens
 * phone certification or is passed to checkPhoneExists. proceedToNextStep copies the certification
 * fields into AppConstants and calls requestSignupStep0, which logs in and routes through
 * SignupHandler.
 */
package com.peldavio.someday.activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.callback.DialogClickListener;
import app.api.ApiResponse;
import dialog.ModalBottomSheet;
import app.validation.ValidationResult;
import retrofit2.Call;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;
import androidx.core.content.ContextCompat;

public class EmailSignUpActivity extends SnsLoginActivity
		implements SnsLoginActivity.LoginFlowListener, ModalBottomSheet.SheetListener{

	private EditText emailField;
	private EditText passwordField;
	private EditText passwordConfirmField;
	private TextView validationMessageView;
	/**
	 * Written by the referrer and advertising-id callbacks under a lock on this activity;
	 * requestSignup serialises it once, so values that arrive after that are not sent.
	 */
	private JSONObject signupInfo;
	/**
	 * Certification fields parsed from the web-view result; proceedToNextStep reads TEL_NO,
	 * RSLT_SEX_CD and the other RSLT_ keys from it.
	 */
	private JSONObject certResult;
	private InstallReferrerClient referrerClient;
	/**
	 * Server messages for email format checks; onStart only runs those checks when this is
	 * non-null and "available" is 1.
	 */
	private JSONObject emailValidation;
	/**
	 * Counts declined domain suggestions; once it reaches 2 the typo check in onStart is skipped,
	 * and accepting a suggestion resets it to 0.
	 */
	private int attemptCount = 0;
	boolean passAppInstalled = false;
	ActivityResultLauncher<Intent>
			resultLauncher;
	private int unusedCounter = 0;

	/**
	 * 마케팅 동의 정보를 보관해 백엔드 등록 payload에 실어 보낸다.
	 */
	private int marketingConsent = 0;

	/**
	 * Set to this activity at the start of onCreate and used as the context inside asynchronous
	 * callbacks.
	 */
	private Context context2;
	/**
	 * Opens the KCB certification web view.
	 */
	private void resumeSignup(int userNo) {
		// Stored both statically and in prefs, so proceedToNextStep, which reads
		// AppPrefs.getUserNo, sees this number after certification.
		AppConstants.userNo = userNo;
		AppPrefs.setUserNo(context2, userNo);
		launchKcbWebView();
	}

	/**
	 * Goes through resultLauncher, so the outcome arrives in the callback registered in onCreate.
	 */
	private void launchKcbWebView() {
		Intent intent = new Intent(EmailSignUpActivity.this, WebViewActivity.class);
		intent.putExtra("email_kcb",true);
		resultLauncher.launch(intent);
	}

	// signup
	private void requestSignup(String email) {
		// The stored value is whatever onStart or onLoginTypeChosen saved through
		// TextUtil.encrypt; it is sent as stored.
		PrefsHelper pref = new PrefsHelper(EmailSignUpActivity.this);
		String password = pref.getPrefs().getString("password","");
		String md =  AppPrefs.getMd(EmailSignUpActivity.this);
		long ttmd = AppPrefs.getTtmd(EmailSignUpActivity.this);
		ApiService apiService = ApiClient.getInstance().create(ApiService.class);
		JSONObject signupInfoParam = this.signupInfo;
		String sendString;
		// Snapshot taken under the same lock the background writers use; a null object is sent as
		// an empty string.
		synchronized (this) {
			sendString = (signupInfoParam != null ? signupInfoParam.toString() : "");
		}
		int noGps = Logger.enabled?0:1;
		Call<JsonObject> data = apiService.signupStepB("register/signup_step_b_v3",
				0, "", password, email, Build.MODEL, Build.VERSION.RELEASE
				, Build.VERSION.SDK_INT, "4.4.1", md, ttmd, sendString
				, marketingConsent, noGps);

		// Each callback below calls hideLoading, so the spinner closes on success and on failure.
		showLoading();
		data.enqueue(new ApiCallback(EmailSignUpActivity.this, "register/signup_step_b_v3") {
			@Override
			public void onFailure(Call apiCall, Throwable e) {
				super.onFailure(apiCall, e);
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				hideLoading();
				// A missing user_no yields 0, which is still stored; steps is set to -1 before
				// certification begins.
				int user_no = jsonObject.optInt("user_no", 0);
				AppConstants.userNo = user_no;
				AppConstants.steps = -1;
				AppPrefs.setUserNo(context2,user_no);

				// Credentials are saved before the web view opens, so they are in place whatever
				// the certification result is.
				app.saveCredentials(email, password);
				launchKcbWebView();
			}
		});
	}
	/**
	 * getAdvertisingIdInfo blocks, so it runs on the AsyncTask executor; any exception is only
	 * printed and gps_adid is then simply absent from signupInfo.
	 */
	private void collectAdvertisingId(){
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String gps_adid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
					synchronized (EmailSignUpActivity.this) { signupInfo.put("gps_adid", gps_adid); }
					Logger.log("gps_adid"+gps_adid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The connection is ended on every path of the setup callback: through finally after an OK
	 * code (including the null-response return) and in the else branch otherwise.
	 */
	private void fetchInstallReferrer() {
		referrerClient = InstallReferrerClient.newBuilder(this).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
					try {
						ReferrerDetails response = referrerClient.getInstallReferrer();
						if(response==null){
							return;
						}
						String referralUrl = response.getInstallReferrer();
						synchronized (EmailSignUpActivity.this) { signupInfo.put("referrer", referralUrl); }
					}catch(Exception e){
						e.printStackTrace();
					} finally {
						referrerClient.endConnection();
					}
				} else {
					referrerClient.endConnection();
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {}
		});
	}

	/**
	 * Shows the body of each live-data 8 response; null responses leave the text unchanged.
	 */
	private void showValidationMessage(ApiResponse response) {
		if (response != null) {
			validationMessageView.setText(response.getBody());
		}
	}

	/**
	 * Observers are removed after the first non-null response, so the validation messages are
	 * parsed once; a JSON error leaves emailValidation null, which turns the format checks in
	 * onStart off.
	 */
	private void observeEmailValidation(LiveData data, ApiResponse response) {
		if (response != null) {
			data.removeObservers(this);

			try {
				JSONObject jsonObject = new JSONObject(response.getBody());
				emailValidation = jsonObject.optJSONObject("email_valid");
			} catch (JSONException ignored) {
			}
		}
	}

	/**
	 * open cert activity.
	 *
	 * @param certType {"id_find", "pwd_find", "sign_up"}
	 */
	private void launchPhoneCert(String certType, boolean seenNecessity) {

		Intent openCertActivity = new Intent(EmailSignUpActivity.this, SignupPhoneCertActivity.class);
		openCertActivity.putExtra("type", certType);
		openCertActivity.putExtra("seen_necessity_screen", seenNecessity);

		// Only the sign-up type carries the email, taken from AppConstants.email set in onStart.
		if(certType.equals("sign_up")){
			openCertActivity.putExtra("email", AppConstants.email);
		}

		startActivity(openCertActivity);

	}

	public void onCustomer(View view) {
		AlertHelper.Companion.sendMail(this, "썸데이 - 이메일로 회원가입 관련 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
	}

	@Override
	protected void onResume() {
		super.onResume();
		app.analytics.logEvent("screen_signup_email", null);
	}

	public void onIdFind(View view) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.text_id_find_note)
				.setPositiveButton(R.string.btn_open_phone_cert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchPhoneCert("id_find", false);
					}
				})
				.setCancelable(false)
				.show();
	}

	public void onPwdFind(View view) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.text_pwd_find_note)
				.setPositiveButton(R.string.btn_open_phone_cert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchPhoneCert("pwd_find", false);
					}
				})
				.setCancelable(false)
				.show();
	}

	@Override
	public void initViews() {
		super.initViews();

		this.emailField = findViewById(R.id.email_field);
		this.passwordField = findViewById(R.id.password_field);
		this.passwordConfirmField = findViewById(R.id.password_confirm_field);
		this.validationMessageView = findViewById(R.id.validation_message_textView);

		viewModel.getLiveData(8).observe(this, response -> showValidationMessage(response));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it is already set for anything that runs during
		// base-class setup.
		context2=this;

		super.onCreate(savedInstanceState);
		app.currentActivity=this;
		setContentView(R.layout.activity_signup);

		// Created before the two asynchronous fills below, which write into it.
		signupInfo = new JSONObject();
		fetchInstallReferrer();
		collectAdvertisingId();

		// 패스 앱 설치 매세지 받아서 변경한다.
		passAppInstalled = getIntent().getBooleanExtra("isPassAppInstalled", false);
		LiveData data = this.viewModel.getLiveData(70);
		data.observe(this, response -> observeEmailValidation(data, (ApiResponse) response));
		// Result "1" reopens phone certification with the necessity screen marked seen; any other
		// string is parsed as certification JSON and its phone and sex code go to
		// checkPhoneExists. Non-OK results and parse failures do nothing beyond a stack trace.
		this.resultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if(result.getResultCode() == Activity.RESULT_OK) {
							Intent data = result.getData();
							if (data != null) {
								String getResultStr = data.getStringExtra("result");
								if(getResultStr.equals("1")){
									launchPhoneCert("sign_up", true);
								}else {
									try {
										certResult = new JSONObject(getResultStr);

										String phoneNumberStr = certResult.optString("TEL_NO");
										String sex_by_cert = certResult.optString("RSLT_SEX_CD");
										//휴대폰번호가 맞는지 확인한다.

										int fromSignUp = 0;
										checkPhoneExists(phoneNumberStr, sex_by_cert, fromSignUp, "email_signup");
									} catch (Exception e){
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Clears the shared sign-up state before returning to the service guide.
		AppConstants.clear();
		startActivity(new Intent(this, ServiceGuideActivity.class));
		finish();
	}

	public void onLogin(View view){
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	public void onStart(View view) {
		// Any stored login key and pending login are cleared before validation starts.
		AppPrefs.setLoginKey(this, "");
		AppConfig.pendingLogin = null;

		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();
		String passwordFormat = passwordConfirmField.getText().toString();
		// Spaces are removed and the cleaned text written back, so later steps and the typo dialog
		// work on it.
		email = email.replaceAll(" ", "");
		emailField.setText(email);

		if (emailValidation != null && emailValidation.optInt("available") == 1) {
			String needAtSign = emailValidation.optString("need_at","");
			String format_invalid = emailValidation.optString("format_invalid","");
			String need_dot = emailValidation.optString("need_dot","");
			if (!email.contains("@")) {
				TextUtil.showToast(this, needAtSign);
				return;
			}
			String[] valEmail = email.split("@");
			// Counts '@' characters as the length lost when all of them are removed.
			int atCount = email.length() - email.replaceAll("@","").length();
			if(atCount > 1) {
				TextUtil.showToast(this, format_invalid);
				return;
			}
			// split drops trailing empty strings, so "abc@" gives one element and fails here.
			if(valEmail.length < 2){
				TextUtil.showToast(this, format_invalid);
				return;
			}
			if(valEmail[0].equals("")) {
				TextUtil.showToast(this, format_invalid);
				return;
			}
			if(!valEmail[1].contains(".")) {
				TextUtil.showToast(this, need_dot);
				return;
			}
			// Catches a trailing dot: "a@b." passes the domain-dot check, but split drops the
			// empty tail and leaves one element.
			String[] dotArray = email.split("\\.");
			if(dotArray.length == 1) {
				TextUtil.showToast(this, format_invalid);
				return;
			}
			if(email.contains("@.")){
				TextUtil.showToast(this, format_invalid);
				return;
			}
		}

		// When the domain looks mistyped, a dialog offers the suggestion and the method returns,
		// so the user must press start again; button 1 rewrites the field, any other button counts
		// a decline.
		if (attemptCount < 2) {
			final ValidationResult result = StringUtil.checkEmailDomain(email);

			if (!result.valid) {
				String alertMsg = getString(R.string.ment_email_check);
				alertMsg = alertMsg.replace("[REPLACE01]", result.typo);
				alertMsg = alertMsg.replace("[REPLACE02]", result.suggestion);

				DialogHelper dialog = new DialogHelper();
				dialog.setButtonListener(new DialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							String currentEmail = emailField.getText().toString();
							// The whole email is lower-cased before the typo is replaced with the
							// suggestion.
							String editedEmail = currentEmail.toLowerCase().replace(result.typo.toLowerCase(), result.suggestion);
							emailField.setText(editedEmail);
							attemptCount = 0;
						}else{
							attemptCount++;
						}
					}
				});
				dialog.showChoiceAlert(this, alertMsg, false, "확인", "취소");

				return;

			}
		}

		// Together with the check on 422 this accepts 8 to 12 characters; "abcd1234" (8, letters
		// and digits) passes, "abcdefgh" fails the digit-and-letter test.
		if(password.isEmpty() || password.length() < 8){
			TextUtil.showToastRes(this, R.string.toast_msg_email_password_length);
			return;
		}

		Pattern p = Pattern.compile("[a-zA-Z0-9]");
		Matcher m = p.matcher(password);
		if(!m.find()){
			TextUtil.showToastRes(this, R.string.mg_password4);
			return;
		}

		p = Pattern.compile("[0-9]");
		m = p.matcher(password);

		Pattern pa = Pattern.compile("[a-zA-Z]");
		Matcher ma = pa.matcher(password);
		// Both a digit and a letter must occur; the alphanumeric check above is implied by this
		// one.
		if(!(m.find() && ma.find())){
			TextUtil.showToastRes(this, R.string.mg_password4);
			return;
		}

		if(password.length() >= 13){
			TextUtil.showToastRes(this, R.string.toast_msg_password_max_length);
			return;
		}

		if (passwordFormat.isEmpty() || !password.equals(passwordFormat)) {
			TextUtil.showToastRes(this, R.string.toast_msg_password_confirmation);
			return;
		}

		// 허용되지 않는 비밀번호 패턴이면 다시 입력받는다.
		if(StringUtil.hasConsecutiveDigits(password)) {
			TextUtil.showToastRes(this, R.string.signup_consecutive_3digits_toast_text);
			passwordField.setText("");
			passwordConfirmField.setText("");
			passwordField.requestFocus();
			return;
		}
		if(StringUtil.hasConsecutiveLetters(password)) {
			TextUtil.showToastRes(this, R.string.signup_consecutive_3digits_toast_text);
			passwordField.setText("");
			passwordConfirmField.setText("");
			passwordField.requestFocus();
			return;
		}

		// A pending number is consumed (reset to 0 in prefs) and sign-up resumes straight at
		// certification, skipping requestSignup and the bottom sheet.
		if(AppPrefs.getPendingUserNo(this) > 0) {
			//기존 미완료에 의한 번호정보가 있을때
			AppConfig.pendingUserNo = AppPrefs.getPendingUserNo(this);
			AppPrefs.setPendingUserNo(this, 0);
			this.email = email;
			this.password = password;
			AppConstants.email = email;
			PrefsHelper prefs = new PrefsHelper(this);
			try {
				// An encryption failure is logged and the previously stored password stays in
				// prefs.
				prefs.put("password", TextUtil.encrypt(password));
			} catch (Exception e) {
				Logger.logException(e);
				e.printStackTrace();
			}
			resumeSignup(AppConfig.pendingUserNo);
		}else {
			//신규 번호 등록
			this.email = email;
			this.password = password;
			// New registrations go through the bottom sheet; its callbacks (this activity)
			// continue the flow.
			isGuest = true;
			AppConfig.pendingUserNo = 0;

			ModalBottomSheet modalBottomSheet = new ModalBottomSheet();
			modalBottomSheet.show(getSupportFragmentManager(), "ModalBottomSheet");
			modalBottomSheet.setListener(this);
		}

	}

	@Override
	public void onLoginTypeChosen(int whichButton) {
		AppConstants.clear();
		AppConstants.email = email;
		PrefsHelper prefs = new PrefsHelper(this);
		try {
			prefs.put("password", TextUtil.encrypt(passwordField.getText().toString()));
		} catch (Exception e) {
			Logger.logException(e);
			e.printStackTrace();
		}
		requestSignup(email);
	}

	/**
	 * Sends the identity fields that proceedToNextStep placed in AppConstants; dashes are stripped
	 * from the phone number.
	 */
	private void requestSignupStep0(int userNo, String cert_tel_com_cd, String cert_lose_nation) {
		Call<JsonObject> data = ApiClient.getInstance()
				.create(ApiService.class)
				.signupStep0("register/signup_step0_v4", userNo, AppConstants.birthday, AppConstants.gender, AppConstants.userName, AppConstants.phoneNumber.replaceAll("-",""), 0, cert_tel_com_cd, cert_lose_nation);

		showLoading();
		data.enqueue(new ApiCallback(app, "register/signup_step0_v4") {
			@Override
			public void onFailure(Call apiCall, Throwable e) {
				super.onFailure(apiCall, e);
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				hideLoading();
				int code = jsonObject.optInt("code", 0);
				// Code 10 shows the server message with a mail option and logs an event; every
				// other code is treated as success, sets steps to 0 and logs in.
				if(code == 10){
					String msgContent = jsonObject.optString("message");
					new MaterialDialog.Builder(context2)
							.cancelable(false)
							.contentColor(ContextCompat.getColor(context2, R.color.dialog_content))
							.content(msgContent)
							.negativeText("문의메일 보내기")
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									AlertHelper.Companion.sendMail(context2, "썸데이 - 회원가입시 본인 명의 휴대폰이 아닌 경우 문의", "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
								}
							})
							.positiveText("확인").show();
					app.analytics.logEvent("event_cert_age_not_allowed", null);
				}else{
					//정상
					AppConstants.steps = 0;
					Log.i("SomeDay","UserInfoBox.steps1 : " + AppConstants.steps);
					PrefsHelper prefs = new PrefsHelper(context2);
					// Despite the name, this is the value saved through TextUtil.encrypt, the same
					// one requestSignup sent.
					String rawPassword = prefs.getPrefs().getString("password", "");

					app.login(AppConstants.email, rawPassword, true, new EmailSignUpActivity.SignupHandler(EmailSignUpActivity.this));
				}
			}
		});
	}

	@Override
	public void proceedToNextStep() {
		AppConstants.phoneNumber = certResult.optString("TEL_NO");

		// Any sex code other than "M", including an empty one, maps to 2.
		if (certResult.optString("RSLT_SEX_CD").equals("M")) {
			AppConstants.gender = 1;
		} else {
			AppConstants.gender = 2;
		}
		AppConstants.birthday = certResult.optString("RSLT_BIRTHDAY");
		AppConstants.userName = certResult.optString("RSLT_NAME");
		String cert_tel_com_cd = certResult.optString("TEL_COM_CD");
		String cert_lose_nation = certResult.optString("RSLT_NTV_FRNR_CD");
		PrefsHelper prefs = new PrefsHelper(context2);
		prefs.put("phone_number", AppConstants.phoneNumber);

		int userNo = AppPrefs.getUserNo(this);
		// With no stored user number only a log line is written and no step-0 request is sent.
		if (userNo == 0) {
			Logger.log("userNo is 0 SignupPhoneCertActivity");
		} else {
			requestSignupStep0(userNo, cert_tel_com_cd, cert_lose_nation);
		}

	}

	/**
	 * Holds the activity weakly, so a pending login reply does not keep it alive; a cleared
	 * reference drops the message.
	 */
	private static class SignupHandler extends Handler {
		private final WeakReference activityRef;
		SignupHandler(EmailSignUpActivity fragment) {
			this.activityRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message handleMsg) {
			super.handleMessage(handleMsg);
			EmailSignUpActivity loginActivity = (EmailSignUpActivity) this.activityRef.get();
			if (loginActivity == null) {
				return;
			}
			loginActivity.hideLoading();

			// Messages 0 and 6 route by sign-up progress; 5 and any other code return to the
			// service guide, the latter also reported. finishAffinity closes the activity task.
			switch (handleMsg.what) {
				case 0:
				case 6:
					Intent intent = null;
					// Below step 7 the user continues sign-up input. Otherwise MainActivity opens
					// with joinState mapped as 1→1, 2→2, 4→50, 6 or 0→0. Any other joinState
					// sends no page_id.
					if(AppConstants.steps < 7) {
						intent = new Intent(loginActivity, SignupMainInfoInputActivity.class);
						intent.putExtra("SignupUncomplete", 1);
					}else {
						//로그인 처리
						intent = new Intent(loginActivity, MainActivity.class);
						if(AppConstants.joinState != 0) {
							if(AppConstants.joinState == 1) {
								intent.putExtra("page_id", 1);
							}else if(AppConstants.joinState == 2) {
								intent.putExtra("page_id", 2);
							}else if(AppConstants.joinState == 4) {
								intent.putExtra("page_id", 50);
							}else if(AppConstants.joinState == 6) {
								intent.putExtra("page_id", 0);
							}
						}else{
							intent.putExtra("page_id", 0);
						}
					}
					loginActivity.startActivity(intent);
					loginActivity.finishAffinity();
					break;
				case 5:
					Intent serviceIntent = new Intent(loginActivity, ServiceGuideActivity.class);
					loginActivity.startActivity(serviceIntent);
					loginActivity.finishAffinity();
					break;
				default:
					Logger.report("login from LoginActivity msg is " + handleMsg.what);
					Intent serviceIntentAll = new Intent(loginActivity, ServiceGuideActivity.class);
					loginActivity.startActivity(serviceIntentAll);
					loginActivity.finishAffinity();
					break;
			}
		}
	}

	@Override
	public void onMarketingConsentChanged(boolean isChecked) {
		Logger.log("acceptMarketing : " + isChecked);
		// Checked maps to 1 and unchecked to -1; 0 remains only while the box has never changed.
		this.marketingConsent = (isChecked ? 1 : -1);
		checkUserStatus(2
				, "", "");
	}

	@Override
	public void onDismissed() {
		// Dismissing the sheet clears the email so sign-up restarts from email entry.
		emailField.setText("");
		emailField.requestFocus();
	}

	@Override
	public void onReligiousPolicyClicked() {
		openReligiousPolicy();
	}

	@Override
	public void onPrivacyPolicyClicked() {
		openPrivacyPolicy();
	}

	@Override
	public void onUseRuleClicked() {
		openUseRule();
	}

	/**
	 * This and the two methods below differ only in the boolean extra that tells WebViewActivity
	 * which page to show.
	 */
	private void openUseRule(){
		Intent openCertActivity = new Intent(this, WebViewActivity.class);
		openCertActivity.putExtra("use_rule", true);
		startActivity(openCertActivity);
	}

	private void openPrivacyPolicy(){
		Intent openCertActivity = new Intent(this, WebViewActivity.class);
		openCertActivity.putExtra("privacy_policy_type2",true);
		startActivity(openCertActivity);
	}

	private void openReligiousPolicy(){
		Intent openCertActivity = new Intent(this, WebViewActivity.class);
		openCertActivity.putExtra("religious_policy",true);
		startActivity(openCertActivity);
	}
}
