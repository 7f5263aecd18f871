/*
 * Collects the first signup details: email (only when none is known yet), nickname, gender (only
 * when unset), up to two area and sub-area pairs, interests and an optional recommender code. The
 * Next button starts a chain in which each step calls the next only on success. The steps are the
 * local email format checks, a server email check, ensureAuthThenSubmit, and the local field
 * checks in submitSignupInfo. Next come a server nickname check that copies every selection into
 * the static AppConstants fields, and the step-1 signup request that opens SignupLifeActivity.
 * Area dialogs are built by package helper classes, which reach this activity's private state
 * through the static accessors and share one pair of areaNames and areaCodes arrays; selected
 * codes use -1 for none. Email and nickname rules arrive once through an EventHub LiveData and
 * switch the optional format checks and nickname filters on.
 */
package com.peldavio.someday.activity;

import app.callback.DialogClickListener;
import app.dialog.OptionSelectDialog;
import app.util.AppConfig;
import app.util.AppPrefs;
import app.util.ContextHelper;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;
import app.util.AppConstants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.ExtensionEditText;
import com.google.gson.JsonObject;

import app.validation.ValidationResult;
import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.profile.EventHub;

public class SignupMainInfoInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Nickname cut to 10 characters by NicknameLengthWatcher, set just before it is written back
     * into the field.
     */
    private String pendingNickname;

    /**
     * Request code compared in onActivityResult; a non-OK result for it sends the user to
     * ServiceGuideActivity.
     */
    private final int serviceGuideRequestCode = 1000;
    /**
     * Same object as this, assigned at the start of onCreate before the base class's onCreate
     * runs. The static getContext accessor and the sub-area restore callbacks use it.
     */
    private Context context;

    private AnyEditTextView emailInput;
    private ConstraintLayout emailLayout;
    private ConstraintLayout genderLayout;
    private EditText nicknameInput;
    private ImageView emailIcon;
    private ImageView genderIcon;
    private AnyButton maleButton;
    private AnyButton femaleButton;
    private AnyButton interestButton;
    private AnyButton backButton;
    private AnyButton nextButton;
    /**
     * Index 0 is the required first area and index 1 the optional second. subAreaButtons,
     * selectedAreaCodes, selectedSubAreaCodes and the list callbacks all use the same index.
     */
    private AnyButton[] areaButtons = new AnyButton[2];
    private AnyButton[] subAreaButtons = new AnyButton[2];
    /**
     * Codes parsed from the server's no strings, with -1 meaning nothing chosen. Public so package
     * helpers can write them directly; checkNicknameAvailable maps -1 to 0 when copying into
     * AppConstants.
     */
    public int[] selectedAreaCodes = { -1, -1 };
    public int[] selectedSubAreaCodes = { -1, -1 };
    /**
     * Copied into AppConstants.optionCode when the nickname check passes.
     */
    public int selectedOption = 0;
    /**
     * Three flags in the order of AppConstants.interestFlag1 to interestFlag3; position i is
     * labelled with labelProvider.getMarriageLabel(i).
     */
    private boolean[] selectedInterests = { false, false, false };
    /**
     * True between the first back press and either a second press or the handler's reset 2000 ms
     * later.
     */
    private boolean exitPending = false;
    private ExtensionEditText recommenderInput;
    /**
     * Set once the invalid recommender alert is shown, so later edits, focus changes and submit do
     * not repeat it. Only the alert's button clears it, along with the field.
     */
    private boolean recommenderWarned = false;
    private OptionSelectDialog interestDialog;
    /**
     * Server rules set by applyValidationRules. They stay null until the rules arrive, or if the
     * body lacks them, which leaves the optional email and nickname checks off.
     */
    private JSONObject emailRules;
    private JSONObject nicknameRules;
    /**
     * Parallel arrays for whichever area or sub-area dialog was built last. Both list callbacks
     * replace them, and the choice listeners index them by the tapped row.
     */
    private String[] areaNames;
    private String[] areaCodes;

    // Resets the "press back again to exit" state after the delay
    Handler backHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled; onBackPressed sends it with a 2000 ms delay.
            if (msg.what == 0) {
                SignupMainInfoInputActivity.setExitPending(SignupMainInfoInputActivity.this, false);
            }
        }
    };

    /**
     * Moves focus to the root container after hiding the keyboard, so the edit text does not take
     * focus straight back.
     */
    private void clearInputFocus(EditText editText) {
        editText.clearFocus();
        TextUtil.hideKeyboard(this, editText);
        findViewById(R.id.container).requestFocus();
    }

    /**
     * Called by the LiveData observer set in onCreate. A null response is skipped and the observer
     * stays; the first non-null one removes it, so the rules are applied once.
     */
    private void applyValidationRules(LiveData liveData, ApiResponse response) {
        if (response == null) {
            return;
        }

        liveData.removeObservers(this);

        // If the body does not parse as JSON, the empty catch swallows the error and both rule
        // objects keep their previous values.
        try {
            JSONObject result = new JSONObject(response.getBody());

            emailRules = result.optJSONObject("email_valid");
            nicknameRules = result.optJSONObject("nick_valid");

            // Nickname restrictions apply only when available is 1. setFilters replaces any
            // earlier filters on the field with the single emoji filter.
            if (nicknameRules != null && nicknameInput != null) {
                boolean nicknameRestrictionOn = (nicknameRules.optInt("available") == 1);

                if (nicknameRestrictionOn) {
                    String emoji = nicknameRules.optString("emoji", "");
                    nicknameInput.setFilters(new InputFilter[]{ new EmojiInputFilter(this, emoji) });
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Opens the interest picker; only its confirm button is handled.
     */
    private void showInterestDialog() {
        clearInputFocus(nicknameInput);

        interestDialog = new OptionSelectDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_confirm:
                        boolean[] interestedFlags = interestDialog.getSelectedOptions();
                        String selectedInterests = "";

                        // Confirm copies each flag and joins the labels of the set ones with ", ".
                        // Example: flags {true, false, true} give label 0 + ", " + label 2. No
                        // flags give "", which submitSignupInfo treats as missing interests.
                        for (int i = 0; i < interestedFlags.length; i++) {
                            SignupMainInfoInputActivity.this.selectedInterests[i] = interestedFlags[i];

                            if (interestedFlags[i]) {
                                String interestLabel = SignupMainInfoInputActivity.this.labelProvider.getMarriageLabel(i);

                                if (selectedInterests.equals("")) {
                                    selectedInterests = interestLabel;
                                } else {
                                    selectedInterests += ", " + interestLabel;
                                }
                            }
                        }

                        interestButton.setText(selectedInterests);
                        break;
                }
            }
        });

        interestDialog.show();
    }

    /**
     * Runs the format and server email checks only while AppConstants.email is empty; once an
     * email is stored it goes straight to ensureAuthThenSubmit.
     */
    private void checkEmailAndProceed() {
        if (StringUtil.isEmpty(AppConstants.email)) {
            String inputEmail = emailInput.getText().toString().replaceAll(" ", "");
            // Spaces are removed before any check. With rules missing or available not 1, the
            // format checks are skipped and the text goes straight to the server check.
            boolean emailCheckOn = emailRules != null && (emailRules.optInt("available") == 1);

            if (emailCheckOn) {
                String needAtAlert = emailRules.optString("need_at", "");
                String formatAlert = emailRules.optString("format_invalid", "");
                String needDotAlert = emailRules.optString("need_dot", "");

                if (!inputEmail.contains("@")) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, needAtAlert);
                    return;
                }

                // split drops trailing empty strings, so "a@" gives one part and fails the length
                // test below.
                String[] emailComponents = inputEmail.split("@");
                // Counts @ signs by how much the length shrinks when they are removed. For
                // "a@@b.c" the length is 6, or 4 without them, so the count is 2.
                int atCount = inputEmail.length() - inputEmail.replaceAll("@", "").length();

                if (atCount > 1) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, formatAlert);
                    return;
                }

                if (emailComponents.length < 2) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, formatAlert);
                    return;
                }

                // An address starting with @, e.g. "@b.c", has an empty local part.
                if (emailComponents[0].equals("")) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, formatAlert);
                    return;
                }

                // A domain without a dot, e.g. "a@b", gets the need_dot message.
                if (!emailComponents[1].contains(".")) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, needDotAlert);
                    return;
                }

                // Splitting the whole address on dots gives one part when the only dots are
                // trailing: "a@b." yields just "a@b".
                String[] dotComponents = inputEmail.split("\\.");

                if (dotComponents.length == 1) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, formatAlert);
                    return;
                }

                // Catches a domain that starts with a dot, e.g. "a@.com".
                if (inputEmail.contains("@.")) {
                    TextUtil.showToast(SignupMainInfoInputActivity.this, formatAlert);
                    return;
                }
            }

            checkEmailAvailable(inputEmail);
        } else {
            ensureAuthThenSubmit();
        }
    }

    /**
     * Routes the Prev button through onBackPressed, so leaving needs the same double press.
     */
    private void goBack() {
        onBackPressed();
    }

    /**
     * Reports the given result for the stored A/B test id together with the stored user number. An
     * id of 0 means no test, and nothing is sent.
     */
    private void sendAbResult(int resultOption) {
        int userNo = AppPrefs.getUserNo(this);
        long abTestId = AppPrefs.getAbTestId(this);

        if (abTestId == 0) {
            return;
        }

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> abResultCall = apiService.setAbResult("ab_set/set_ab_result_v2", userNo, abTestId, resultOption, 0);

        ApiCallback abResultCallback = new ApiCallback(this, "ab_set/set_ab_result_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The id is cleared only after a successful response, so a failed report leaves it
                // stored.
                AppPrefs.clearAbTestId(SignupMainInfoInputActivity.getContext(SignupMainInfoInputActivity.this));
            }
        };

        abResultCall.enqueue(abResultCallback);
    }

    /**
     * Sends the values checkNicknameAvailable copied into AppConstants. Interest flags go as 1 or
     * 0 in the order flag1, flag3, flag2. Both callbacks hide the progress shown here.
     */
    private void requestSignupStep1() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call = apiService.signupStep1("signup_step1_v2", AppConstants.email, AppConstants.nickname, AppConstants.gender, AppConstants.areaCode[0], AppConstants.areaCode[1],
                AppConstants.subAreaCode[0], AppConstants.subAreaCode[1], -1, AppConstants.interestFlag1 ? 1 : 0, AppConstants.interestFlag3 ? 1 : 0, AppConstants.interestFlag2 ? 1 : 0, AppConstants.recommenderCode, 1, AppConstants.userNo);
        showProgress();

        ApiCallback callback = new ApiCallback(this, "signup_step1_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                SignupMainInfoInputActivity.this.hideProgress();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                SignupMainInfoInputActivity.this.hideProgress();

                // The signup step is reset to 0 and the email saved to preferences only when the
                // stored step is 6. Either way the next screen opens and this activity stays on
                // the stack.
                if (AppPrefs.getSignupStep(SignupMainInfoInputActivity.getContext(SignupMainInfoInputActivity.this)) == 6) {
                    AppPrefs.setSignupStep(SignupMainInfoInputActivity.getContext(SignupMainInfoInputActivity.this), 0);
                    new PrefsHelper(SignupMainInfoInputActivity.getContext(SignupMainInfoInputActivity.this)).putString("email", AppConstants.email);
                }

                Intent nextIntent = new Intent(SignupMainInfoInputActivity.this, SignupLifeActivity.class);
                SignupMainInfoInputActivity.this.startActivity(nextIntent);
            }
        };

        call.enqueue(callback);
    }

    /**
     * Static package-level accessors let the area and sub-area helper classes read and replace
     * this activity's private fields and call its private methods.
     */
    static AnyButton getInterestButton(SignupMainInfoInputActivity activity) {
        return activity.interestButton;
    }

    static AnyButton[] getAreaButtons(SignupMainInfoInputActivity activity) {
        return activity.areaButtons;
    }

    static AnyButton[] getSubAreaButtons(SignupMainInfoInputActivity activity) {
        return activity.subAreaButtons;
    }

    static AnyButton getFemaleButton(SignupMainInfoInputActivity activity) {
        return activity.femaleButton;
    }

    static AnyButton getMaleButton(SignupMainInfoInputActivity activity) {
        return activity.maleButton;
    }

    static String getPendingNickname(SignupMainInfoInputActivity activity) {
        return activity.pendingNickname;
    }

    static String[] getAreaNames(SignupMainInfoInputActivity activity) {
        return activity.areaNames;
    }

    static String[] getAreaCodes(SignupMainInfoInputActivity activity) {
        return activity.areaCodes;
    }

    static Context getContext(SignupMainInfoInputActivity activity) {
        return activity.context;
    }

    static JSONObject getNicknameRules(SignupMainInfoInputActivity activity) {
        return activity.nicknameRules;
    }

    static boolean[] getSelectedInterests(SignupMainInfoInputActivity activity) {
        return activity.selectedInterests;
    }

    static OptionSelectDialog getInterestDialog(SignupMainInfoInputActivity activity) {
        return activity.interestDialog;
    }

    static EditText getNicknameInput(SignupMainInfoInputActivity activity) {
        return activity.nicknameInput;
    }

    static ExtensionEditText getRecommenderInput(SignupMainInfoInputActivity activity) {
        return activity.recommenderInput;
    }

    static boolean isRecommenderWarned(SignupMainInfoInputActivity activity) {
        return activity.recommenderWarned;
    }

    static void setPendingNickname(SignupMainInfoInputActivity activity, String pendingNickname) {
        activity.pendingNickname = pendingNickname;
    }

    /**
     * Both list callbacks publish their rows through setAreaNames and setAreaCodes, replacing the
     * arrays that the open dialog's listener indexes.
     */
    static void setAreaNames(SignupMainInfoInputActivity activity, String[] areaNames) {
        activity.areaNames = areaNames;
    }

    static void setAreaCodes(SignupMainInfoInputActivity activity, String[] areaCodes) {
        activity.areaCodes = areaCodes;
    }

    static void setExitPending(SignupMainInfoInputActivity activity, boolean exitPending) {
        activity.exitPending = exitPending;
    }

    static void setRecommenderWarned(SignupMainInfoInputActivity activity, boolean recommenderWarned) {
        activity.recommenderWarned = recommenderWarned;
    }

    static boolean checkRecommenderCode(SignupMainInfoInputActivity activity) {
        return activity.validateRecommenderCode();
    }

    static void proceedToSubmit(SignupMainInfoInputActivity activity) {
        activity.ensureAuthThenSubmit();
    }

    /**
     * Called by AreaRetryRunnable after an area is picked.
     */
    static void reloadSubAreas(SignupMainInfoInputActivity activity, int index) {
        activity.fetchSubAreas(index);
    }

    static void loadFirstSubArea(SignupMainInfoInputActivity activity, String areaCode, String subAreaCode) {
        activity.restoreFirstSubArea(areaCode, subAreaCode);
    }

    static void loadSecondSubArea(SignupMainInfoInputActivity activity, String areaCode, String subAreaCode) {
        activity.restoreSecondSubArea(areaCode, subAreaCode);
    }

    static void sendSignupStep1(SignupMainInfoInputActivity activity) {
        activity.requestSignupStep1();
    }

    /**
     * Asks the server whether the email is free. A result_value of 0 stores the email in
     * AppConstants.email and continues to ensureAuthThenSubmit. A value of 2 shows the server's
     * message in a dialog that closes only with OK, and the user stays on this screen. Any other
     * value only hides the progress.
     */
    private void checkEmailAvailable(String email) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        int userNo = AppPrefs.getUserNo(this);
        Call<JsonObject> emailCheckCall = apiService.checkUser("checkUser_v3", "signup_main_info", "email", email, "", 0, "", userNo, "", "", "", "", "", 0L);
        showProgress();

        ApiCallback emailCheckCallback = new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                SignupMainInfoInputActivity.this.hideProgress();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                SignupMainInfoInputActivity.this.hideProgress();

                String message = response.optString("message");
                int resultValue = response.optInt("result_value");
                response.optInt("login_type_exist");

                switch (resultValue) {
                    case 0:
                        if (email != null) {
                            AppConstants.email = email;
                        }
                        ensureAuthThenSubmit();
                        break;
                    case 2:
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupMainInfoInputActivity.getContext(SignupMainInfoInputActivity.this));
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        );
                        builder.setCancelable(false);
                        builder.show();
                        break;
                }
            }
        };

        emailCheckCall.enqueue(emailCheckCallback);
    }

    /**
     * Checks the nickname with the server. Code 0 moves every on-screen choice into AppConstants
     * and sends step 1; code 2 reports a duplicate nickname.
     */
    private void checkNicknameAvailable() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> nicknameCheckCall = apiService.checkUser("checkUser_v3", "", "nickname", "", "", 0, "", AppConstants.userNo, nicknameInput.getText().toString(), "", "", "", "", 0L);
        showProgress();

        ApiCallback nicknameCheckCallback = new ApiCallback(this, "checkUser_v3") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                SignupMainInfoInputActivity.this.hideProgress();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                SignupMainInfoInputActivity.this.hideProgress();

                int resultCode = ResponseParser.parse(response).code;

                switch (resultCode) {
                    case 0:
                        AppConstants.nickname = SignupMainInfoInputActivity.this.nicknameInput.getText().toString();

                        // -1 becomes 0 in AppConstants, and a sub-area is kept only under a chosen
                        // area. Example: areas {11, -1} with sub-areas {3, -1} become areaCode
                        // {11, 0} and subAreaCode {3, 0}.
                        for (int i = 0; i < SignupMainInfoInputActivity.this.selectedAreaCodes.length; i++) {
                            if (SignupMainInfoInputActivity.this.selectedAreaCodes[i] == -1) {
                                AppConstants.areaCode[i] = 0;
                                AppConstants.subAreaCode[i] = 0;
                            } else {
                                AppConstants.areaCode[i] = SignupMainInfoInputActivity.this.selectedAreaCodes[i];

                                if (SignupMainInfoInputActivity.this.selectedSubAreaCodes[i] == -1) {
                                    AppConstants.subAreaCode[i] = 0;
                                } else {
                                    AppConstants.subAreaCode[i] = SignupMainInfoInputActivity.this.selectedSubAreaCodes[i];
                                }
                            }
                        }

                        AppConstants.optionCode = SignupMainInfoInputActivity.this.selectedOption;
                        AppConstants.interestFlag1 = SignupMainInfoInputActivity.this.selectedInterests[0];
                        AppConstants.interestFlag2 = SignupMainInfoInputActivity.this.selectedInterests[1];
                        AppConstants.interestFlag3 = SignupMainInfoInputActivity.this.selectedInterests[2];
                        AppConstants.recommenderCode = SignupMainInfoInputActivity.this.recommenderInput.getText().toString();
                        requestSignupStep1();
                        break;
                    case 2:
                        AlertDialog.Builder builder = new AlertDialog.Builder(SignupMainInfoInputActivity.this);
                        builder.setMessage(SignupMainInfoInputActivity.this.getString(R.string.signup_nickname_duplicated));
                        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        );
                        builder.setCancelable(false);
                        builder.show();
                        break;
                }
            }
        };

        nicknameCheckCall.enqueue(nicknameCheckCallback);
    }

    /**
     * Returns false and shows the alert only when no warning is pending and the code is not 7
     * characters long, is not numeric, or is rejected by StringUtil.isValidCode. While a warning
     * is pending it returns true, and an empty code fails the length test. Example: "1234567"
     * passes the length and numeric tests, while "123456" fails.
     */
    private boolean validateRecommenderCode() {
        String recommenderCode = recommenderInput.getText().toString();
        DialogHelper dialogHelper = new DialogHelper();

        // The alert's button clears the field and the pending warning together, so the next entry
        // is checked afresh.
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recommenderInput.setText("");
                recommenderWarned = false;
            }
        });

        Logger.debug("checkRecommendDone, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());

        if (!recommenderWarned && (recommenderCode.length() != 7 || !StringUtil.isNumeric(recommenderCode) || !StringUtil.isValidCode(recommenderCode))) {
            recommenderWarned = true;
            dialogHelper.showAlert(SignupMainInfoInputActivity.this, getString(R.string.signup_nick_recommender_v2));
            return false;
        }

        return true;
    }

    /**
     * Without a device token it starts authentication and leaves the progress spinner showing;
     * submitSignupInfo begins by hiding it. With a token it submits at once.
     */
    private void ensureAuthThenSubmit() {
        if (AppConfig.deviceToken == null) {
            showProgress();
            StringUtil.startAuth(labelProvider, this, null, 5);
        } else {
            submitSignupInfo();
        }
    }

    /**
     * Refuses with a toast while the slot's area button is blank or slot 1 holds the placeholder
     * code -1; otherwise it requests the sub-areas of the selected code. SubAreaListCallback hides
     * the progress shown here on both success and failure.
     */
    private void fetchSubAreas(int index) {
        if (TextUtils.isEmpty(areaButtons[0].getText().toString()) && index == 0) {
            TextUtil.showToast(SignupMainInfoInputActivity.this, R.string.err_complete_list);
        } else if (TextUtils.isEmpty(areaButtons[1].getText().toString()) && index == 1) {
            TextUtil.showToast(SignupMainInfoInputActivity.this, R.string.err_complete_list);
        } else if (selectedAreaCodes[1] == -1 && index == 1) {
            TextUtil.showToast(SignupMainInfoInputActivity.this, R.string.err_complete_list);
        } else {
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            Call<JsonObject> call = apiService.getAreaSub("getAreaSub", selectedAreaCodes[index]);
            showProgress();

            ApiCallback subAreaCallback = new SubAreaListCallback(this, context, "getAreaSub", index);
            call.enqueue(subAreaCallback);
        }
    }

    /**
     * Loads the full area list. AreaListCallback uses index to pick the slot and to decide whether
     * to prepend the placeholder row.
     */
    private void fetchAreas(int index) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        ApiCallback areaCallback = new AreaListCallback(this, this, "getAreas", index);

        apiService.getAreas("getAreas").enqueue(areaCallback);
    }

    /**
     * Restores slot 0 from saved codes by reloading the area list and matching the row whose no
     * string equals areaCode, then chains restoreFirstSubArea. When no row matches, as with the 0
     * stored for an empty slot unless the server uses that code, the slot stays blank with -1.
     */
    private void restoreFirstArea(final String areaCode, final String subAreaCode) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        ApiCallback firstAreaCallback = new ApiCallback(this, "getAreas") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONArray areaList = response.optJSONArray("list_datas");

                for (int i = 0; i < areaList.length(); i++) {
                    String areaName = areaList.optJSONObject(i).optString("name");

                    if (areaCode.equals(areaList.optJSONObject(i).optString("no"))) {
                        areaButtons[0].setText(areaName);
                        selectedAreaCodes[0] = Integer.parseInt(areaList.optJSONObject(i).optString("no"));
                        restoreFirstSubArea(areaCode, subAreaCode);
                        break;
                    }
                }
            }
        };

        apiService.getAreas("getAreas").enqueue(firstAreaCallback);
    }

    /**
     * Parses areaCode as an int for the request and compares subAreaCode as a string with each
     * row's no. A match fills sub-area button 0 and its code; no match leaves both unchanged.
     */
    private void restoreFirstSubArea(final String areaCode, final String subAreaCode) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        int parsedAreaCode = Integer.parseInt(areaCode);
        Call<JsonObject> call = apiService.getAreaSub("getAreaSub", parsedAreaCode);
        ApiCallback subAreaCallback = new ApiCallback(context, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONArray subAreaList = response.optJSONArray("list_datas");

                for (int i = 0; i < subAreaList.length(); i++) {
                    String subAreaName = subAreaList.optJSONObject(i).optString("name");

                    if (subAreaCode.equals(subAreaList.optJSONObject(i).optString("no"))) {
                        subAreaButtons[0].setText(subAreaName);
                        selectedSubAreaCodes[0] = Integer.parseInt(subAreaList.optJSONObject(i).optString("no"));
                        break;
                    }
                }
            }
        };

        call.enqueue(subAreaCallback);
    }

    /**
     * Same as restoreFirstArea but for slot 1. Both chains run at once, but each writes only its
     * own slot.
     */
    private void restoreSecondArea(final String areaCode, final String subAreaCode) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        ApiCallback secondAreaCallback = new ApiCallback(this, "getAreas") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONArray areaList = response.optJSONArray("list_datas");

                for (int i = 0; i < areaList.length(); i++) {
                    String areaName = areaList.optJSONObject(i).optString("name");

                    if (areaCode.equals(areaList.optJSONObject(i).optString("no"))) {
                        areaButtons[1].setText(areaName);
                        selectedAreaCodes[1] = Integer.parseInt(areaList.optJSONObject(i).optString("no"));
                        restoreSecondSubArea(areaCode, subAreaCode);
                        break;
                    }
                }
            }
        };

        apiService.getAreas("getAreas").enqueue(secondAreaCallback);
    }

    private void restoreSecondSubArea(final String areaCode, final String subAreaCode) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        int parsedAreaCode = Integer.parseInt(areaCode);
        Call<JsonObject> call = apiService.getAreaSub("getAreaSub", parsedAreaCode);
        ApiCallback subAreaCallback = new ApiCallback(context, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONArray subAreaList = response.optJSONArray("list_datas");

                for (int i = 0; i < subAreaList.length(); i++) {
                    String subAreaName = subAreaList.optJSONObject(i).optString("name");

                    if (subAreaCode.equals(subAreaList.optJSONObject(i).optString("no"))) {
                        subAreaButtons[1].setText(subAreaName);
                        selectedSubAreaCodes[1] = Integer.parseInt(subAreaList.optJSONObject(i).optString("no"));
                        break;
                    }
                }
            }
        };

        call.enqueue(subAreaCallback);
    }

    /**
     * Runs the local checks in order and stops at the first failure with a message: empty
     * nickname, reserved nickname, contact details, profanity, adult words, and text rejected by
     * StringUtil.isKorean. The remaining checks are unset gender, a missing first area or
     * sub-area, a second area without a sub-area, no interests, and finally the recommender code.
     * Only when all pass does it call checkNicknameAvailable.
     */
    public void submitSignupInfo() {
        hideProgress();

        final String nicknameValue = nicknameInput.getText().toString();
        String firstArea = areaButtons[0].getText().toString();
        String firstSubArea = subAreaButtons[0].getText().toString();
        String secondArea = areaButtons[1].getText().toString();
        String secondSubArea = subAreaButtons[1].getText().toString();
        String interests = interestButton.getText().toString();
        // Matched exactly; case and surrounding spaces are not normalized.
        final String[] nicknameNotAllowed = { "썸데이", "예시회사", "관리자" };

        if (nicknameValue.length() == 0) {
            new AlertDialog.Builder(SignupMainInfoInputActivity.this).setMessage(R.string.err_user_nickname).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK puts focus back on the nickname field and shows the keyboard 200
                            // ms later.
                            nicknameInput.requestFocus();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TextUtil.showKeyboard(SignupMainInfoInputActivity.getContext(SignupMainInfoInputActivity.this), nicknameInput);
                                }
                            }, 200);
                        }
                    }
            ).setCancelable(false).show();
        } else {
            for (int i = 0; i < nicknameNotAllowed.length; i++) {
                if (nicknameValue.equals(nicknameNotAllowed[i])) {
                    new AlertDialog.Builder(SignupMainInfoInputActivity.this).setMessage(R.string.signup_nickname_duplicated).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    ).setCancelable(false).show();
                    return;
                }
            }

            // The returned map holds isContact, the matched text in contact, and in content the
            // text that replaces the nickname if the user confirms.
            HashMap<String, Object> returnObject = TextUtil.checkContactInfo(this, "C", nicknameValue, AppConstants.email, "" + AppConstants.userNo, Boolean.FALSE);
            boolean isContact = (Boolean) returnObject.get("isContact");
            final String contact = (String) returnObject.get("contact");
            final String content = (String) returnObject.get("content");

            if (isContact) {
                Logger.debug("isContact : " + contact);

                // The message is the resource string, a blank line, then the matched text.
                String deleteMessage = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.intro_nick_has_call_number), contact);

                new AlertDialog.Builder(this).setMessage(deleteMessage).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nicknameInput.setText(content.trim());
                            }
                        }
                ).setCancelable(false).show();

                return;
            }

            final ValidationResult validationResultNotAdult = StringUtil.validateWord(this, "C", nicknameValue);

            Logger.debug("isContainsNonValidateWord : " + validationResultNotAdult.toString());

            // On OK the detected word is removed from content by lowercasing both, so the whole
            // nickname comes back lowercased. Example: content "NiceBad" with the word "bad"
            // becomes "nice".
            if (!validationResultNotAdult.isValid) {
                String deleteMessage = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.intro_nickname_profanity), validationResultNotAdult.word);

                new AlertDialog.Builder(this).setMessage(deleteMessage).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nicknameInput.setText(content.toLowerCase().replace(validationResultNotAdult.word.toLowerCase(), "").trim());
                            }
                        }
                ).setCancelable(false).show();

                return;
            }

            final ValidationResult validationResult = StringUtil.validateAdultWord(this, "C", nicknameValue);

            Logger.debug("isContainsNonValidateWordAdult : " + validationResult.toString());

            // Same handling as the profanity check, but with the adult word list.
            if (!validationResult.isValid) {
                String deleteMessage = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.intro_nickname_adult_profanity), validationResult.word);

                new AlertDialog.Builder(this).setMessage(deleteMessage).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nicknameInput.setText(content.toLowerCase().replace(validationResult.word.toLowerCase(), "").trim());
                            }
                        }
                ).setCancelable(false).show();

                return;
            }

            boolean isKorean = StringUtil.isKorean(nicknameValue);
            Log.i("SomeDay", "isKorean : " + isKorean);

            if (!isKorean) {
                TextUtil.showToast(this, R.string.err_not_korean);
                return;
            } else if (AppConstants.gender == 0) {
                TextUtil.showToast(this, "성별을 선택해 주세요.");
                return;
            } else if (firstArea.equals("") || firstSubArea == null) {
                new AlertDialog.Builder(this).setMessage("지역1의 시/도를 선택해 주세요.").setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setCancelable(false).show();
                return;
            } else if (firstSubArea.equals("")) {
                new AlertDialog.Builder(this).setMessage("지역1의 구/군을 선택해 주세요.").setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).setCancelable(false).show();
                return;
            } else {
                Log.i("SomeDay", "area2 = " + secondArea);

                // A second area that is set and is not the placeholder needs a sub-area that is
                // neither blank nor the placeholder. An empty or placeholder second area passes.
                if (!TextUtils.isEmpty(secondArea) && !"선택".equals(secondArea) && (TextUtils.isEmpty(secondSubArea) || secondSubArea.equals("선택"))) {
                    new AlertDialog.Builder(this).setMessage("지역2의 구/군을 선택해 주세요.").setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    ).setCancelable(false).show();
                    return;
                } else if (interests.equals("")) {
                    new AlertDialog.Builder(this).setMessage(R.string.err_user_interest).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    ).setCancelable(false).show();
                    return;
                } else {
                    String recommenderCode = recommenderInput.getText().toString();

                    // The recommender code is optional: an empty field, or a warning already
                    // shown, skips validation.
                    if (!recommenderWarned) {
                        if (!StringUtil.isEmpty(recommenderCode) && !validateRecommenderCode()) {
                            return;
                        }
                    }

                    checkNicknameAvailable();
                }
            }
        }
    }

    /**
     * The LiveData under key 70 is observed until applyValidationRules receives a non-null
     * response and removes the observer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_main_info);

        LiveData liveData = EventHub.getLiveData(70);

        liveData.observe(this, (response) -> {
            applyValidationRules(liveData, (ApiResponse) response);
        });
    }

    /**
     * Binds the views and fills them from AppConstants, so returning to this screen shows the
     * earlier choices.
     */
    @Override
    public void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.toolbarTitle)).setText(R.string.signup_main_info);
        findViewById(R.id.btnHowToUse).setVisibility(View.GONE);
        findViewById(R.id.sub_info).setVisibility(View.GONE);
        findViewById(R.id.btnJoin).setVisibility(View.GONE);
        emailInput = findViewById(R.id.etEmail);
        emailLayout = findViewById(R.id.sub_layout1);
        emailIcon = findViewById(R.id.ivEmailBtn);

        // The email section is shown only while no email is known, matching the condition in
        // checkEmailAndProceed.
        if (StringUtil.isEmpty(AppConstants.email)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailIcon.setVisibility(View.VISIBLE);
        }

        nicknameInput = findViewById(R.id.etNickName);

        if (!TextUtils.isEmpty(AppConstants.nickname)) {
            nicknameInput.setText(AppConstants.nickname);
        }

        nicknameInput.addTextChangedListener(new NicknameLengthWatcher(nicknameInput));
        nicknameInput.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        genderIcon = findViewById(R.id.ivGenderBtn);

        // Gender buttons are bound only when gender is unset; otherwise maleButton and
        // femaleButton stay null.
        if (AppConstants.gender == 0) {
            genderLayout = findViewById(R.id.sub_layout2);
            genderLayout.setVisibility(View.VISIBLE);
            genderIcon.setVisibility(View.VISIBLE);

            final GenderClickListener listener = new GenderClickListener();

            maleButton = findViewById(R.id.btnGenderMan);
            femaleButton = findViewById(R.id.btnGenderWoman);
            maleButton.setOnClickListener(listener);
            femaleButton.setOnClickListener(listener);
        }

        interestButton = findViewById(R.id.btnInterestChoice);
        backButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);

        interestButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        areaButtons[0] = findViewById(R.id.btnAreaChoice1);
        areaButtons[1] = findViewById(R.id.btnAreaChoice2);
        subAreaButtons[0] = findViewById(R.id.btnDetailAreaChoice1);
        subAreaButtons[1] = findViewById(R.id.btnDetailAreaChoice2);

        Log.i("SomeDay", "UserInfoBox.areaCode[0] = " + AppConstants.areaCode[0]);
        Log.i("SomeDay", "UserInfoBox.subAreaCode[0] = " + AppConstants.subAreaCode[0]);
        Log.i("SomeDay", "UserInfoBox.areaCode[1] = " + AppConstants.areaCode[1]);
        Log.i("SomeDay", "UserInfoBox.subAreaCode[1] = " + AppConstants.subAreaCode[1]);

        // Starts two independent network chains that fill the area and sub-area buttons and codes
        // when their responses arrive.
        restoreFirstArea("" + AppConstants.areaCode[0], "" + AppConstants.subAreaCode[0]);
        restoreSecondArea("" + AppConstants.areaCode[1], "" + AppConstants.subAreaCode[1]);
        selectedInterests[0] = AppConstants.interestFlag1;
        selectedInterests[1] = AppConstants.interestFlag2;
        selectedInterests[2] = AppConstants.interestFlag3;

        // Builds the same comma-joined label text as the interest dialog; with no flags set, the
        // button gets a hint instead.
        if (selectedInterests[0] || selectedInterests[1] || selectedInterests[2]) {
            String interests = "";

            for (int i = 0; i < selectedInterests.length; i++) {
                if (selectedInterests[i]) {
                    String interestLabel = labelProvider.getMarriageLabel(i);

                    if (interests.equals("")) {
                        interests = interestLabel;
                    } else {
                        interests += ", " + interestLabel;
                    }
                }
            }

            interestButton.setText(interests);
        } else {
            interestButton.setHint("선택하세요");
        }

        recommenderInput = findViewById(R.id.etRequestInviteCode);

        if (!TextUtils.isEmpty(AppConstants.recommenderCode)) {
            recommenderInput.setText(AppConstants.recommenderCode);
        }

        // Warns while typing when the text is 8 or more characters, or when StringUtil flags it as
        // Korean, letters only or containing a special character. The warning shows once, until
        // its button clears the field.
        recommenderInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String recommenderCode = recommenderInput.getText().toString();

                Logger.debug("afterTextChanged, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());

                final DialogHelper dialogHelper = new DialogHelper();

                dialogHelper.setButtonListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recommenderInput.setText("");
                        recommenderWarned = false;
                    }
                });

                if (!recommenderWarned && (recommenderCode.length() >= 8 || StringUtil.isKorean(recommenderCode) || StringUtil.isAlphabetOnly(recommenderCode) ||
                        StringUtil.hasSpecialChar(recommenderCode))) {
                    recommenderWarned = true;
                    dialogHelper.showAlert(SignupMainInfoInputActivity.this, getString(R.string.signup_nick_recommender_v2));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String recommenderCode = recommenderInput.getText().toString();

                Logger.debug("beforeTextChanged, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String recommenderCode = recommenderInput.getText().toString();

                Logger.debug("onTextChanged, recommenderCode : " + recommenderCode + ", length : " + recommenderCode.length());
            }
        });

        // Leaving the field, or pressing Done below, runs the full validateRecommenderCode check.
        recommenderInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateRecommenderCode();
                }
            }
        });

        recommenderInput.setHiddenKeyboardOnBackPressed(true);
        recommenderInput.setOnBackPressedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            }
        });

        recommenderInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateRecommenderCode();
                }

                // Returning false leaves the default handling of the Done action in place.
                return false;
            }
        });

        findViewById(R.id.btnHowToUse).setVisibility(View.GONE);
        // These ids are the same views held in areaButtons and subAreaButtons.
        findViewById(R.id.btnAreaChoice1).setOnClickListener(this);
        findViewById(R.id.btnDetailAreaChoice1).setOnClickListener(this);
        findViewById(R.id.btnAreaChoice2).setOnClickListener(this);
        findViewById(R.id.btnDetailAreaChoice2).setOnClickListener(this);
        this.labelProvider.checkAvailablePopup("signup_main_info", 0, false, 0, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 is handled; any result other than RESULT_OK leaves signup for
        // ServiceGuideActivity.
        if (requestCode == serviceGuideRequestCode) {
            if (resultCode != Activity.RESULT_OK) {
                startActivity(new Intent(this, ServiceGuideActivity.class));
                finish();
            }
        }
    }

    /**
     * The first press shows a toast and arms exitPending for 2000 ms. A second press within that
     * time resets the login state, sets show_review, opens LoginActivity and closes the task's
     * activities.
     */
    @Override
    public void onBackPressed() {
        if (!this.exitPending) {
            this.exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.login_wait_one_more_time_to_exit), Toast.LENGTH_SHORT).show();
            backHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            int nextState = 0;

            AppPrefs.resetLogin(context, nextState, true);
            new ContextHelper(this).putBoolean("show_review", true);

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Routes the area, sub-area, interest, Prev and Next buttons; slot index 0 or 1 follows the
     * button number.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAreaChoice1:
                fetchAreas(0);
                break;
            case R.id.btnDetailAreaChoice1:
                fetchSubAreas(0);
                break;
            case R.id.btnAreaChoice2:
                fetchAreas(1);
                break;
            case R.id.btnDetailAreaChoice2:
                fetchSubAreas(1);
                break;
            case R.id.btnInterestChoice:
                showInterestDialog();
                break;
            case R.id.btnPrev:
                goBack();
                break;
            case R.id.btnNext:
                checkEmailAndProceed();
                break;
        }
    }

    /**
     * A stored "link" of "13" opens RenviLinContainer once; the key is removed first so it
     * does not open again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ContextHelper contextHelper = new ContextHelper(this);
        String linkData = contextHelper.getString("link", "-1");

        if (linkData.equals("13")) {
            contextHelper.remove("link", "-1");

            Intent intent = new Intent(SignupMainInfoInputActivity.this, RenviLinContainer.class);
            startActivity(intent);
        }

        this.labelProvider.analytics.logEvent("screen_signup_maininfo", null);

        // Each pending A/B result is sent once and zeroed right away, so later resumes do not
        // resend it. sendAbResult may still skip the request when no test id is stored.
        if (AppConfig.pendingAbResult1 > 0) {
            sendAbResult(AppConfig.pendingAbResult1);
            AppConfig.pendingAbResult1 = 0;
        }

        if (AppConfig.pendingAbResult2 > 0) {
            sendAbResult(AppConfig.pendingAbResult2);
            AppConfig.pendingAbResult2 = 0;
        }
    }

    /**
     * Keeps the nickname to at most 10 characters and, when the nickname rules are on, removes
     * characters the allowed pattern rejects.
     */
    private class NicknameLengthWatcher implements TextWatcher {
        EditText editText;
        String previousText;

        public NicknameLengthWatcher(EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0) {
                return;
            }

            String overWrote = "닉네임은 10자 이하로 입력하실 수 있습니다.";

            if (editable.length() >= 11) {
                // Keeps the first 10 characters: with 13 characters the end index is 13 - (13 -
                // 10) = 10. setText reruns this watcher on the shorter text before the alert
                // opens.
                SignupMainInfoInputActivity.this.setPendingNickname(SignupMainInfoInputActivity.this, editable.toString().substring(0, editable.toString().length() - (editable.length() - 10)));
                editText.setText(SignupMainInfoInputActivity.this.getPendingNickname(SignupMainInfoInputActivity.this));
                new AlertDialog.Builder(SignupMainInfoInputActivity.this).setMessage(overWrote).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("SomeDay", "et.getText().length() = " + editText.getText().toString().trim().length());
                                editText.setSelection(editText.getText().toString().trim().length());
                            }
                        }
                ).setCancelable(false).show();
            } else if (editable.toString().length() > 0 && SignupMainInfoInputActivity.this.nicknameRules != null && SignupMainInfoInputActivity.this.nicknameRules.optInt("available") == 1) {
                // Applies only when available is 1 in the nickname rules; the symbol string is the
                // toast shown for a rejected character.
                String nickNameSal = SignupMainInfoInputActivity.this.nicknameRules.optString("symbol", "");
                String isHangul = editable.toString().substring(0, editable.toString().length() - 1);
                // Accepts ASCII letters and digits, Hangul syllables and jamo, and the listed
                // extra characters. Any other character fails the whole text.
                Pattern pattern = Pattern.compile("^[a-zA-Z0-9가-힣ㄱ-ㅎㅏ-ㅣ\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$");

                if (!pattern.matcher(editable).matches()) {
                    // Drops the last character. Because setText reruns this watcher, characters
                    // keep coming off the end until the text matches or is empty: pasting "a!b"
                    // gives "a!" and then "a".
                    editText.setText(isHangul);

                    try {
                        editText.setSelection(editText.getText().toString().length());
                    } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
                    }

                    TextUtil.showToast(SignupMainInfoInputActivity.this, nickNameSal);
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.previousText = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Restyles both gender buttons as unselected, then fills the tapped one. AppConstants.gender
     * becomes 1 for the male button and 2 for the female button; 0 remains the unset value that
     * submitSignupInfo checks.
     */
    private class GenderClickListener implements View.OnClickListener {
        public void onClick(View view) {
            SignupMainInfoInputActivity.this.getMaleButton(SignupMainInfoInputActivity.this).setTextColor(ContextCompat.getColor(SignupMainInfoInputActivity.this.getContext(SignupMainInfoInputActivity.this), R.color.gray_back));
            SignupMainInfoInputActivity.this.getMaleButton(SignupMainInfoInputActivity.this).setBackgroundResource(R.drawable.some_line_border_button);
            SignupMainInfoInputActivity.this.getFemaleButton(SignupMainInfoInputActivity.this).setTextColor(ContextCompat.getColor(SignupMainInfoInputActivity.this.getContext(SignupMainInfoInputActivity.this), R.color.gray_back));
            SignupMainInfoInputActivity.this.getFemaleButton(SignupMainInfoInputActivity.this).setBackgroundResource(R.drawable.some_line_border_button);
            ((AnyButton) view).setTextColor(ContextCompat.getColor(SignupMainInfoInputActivity.this.getContext(SignupMainInfoInputActivity.this), R.color.some_grey));
            view.setBackgroundResource(R.drawable.some_line_border_button_fill);

            if (view == SignupMainInfoInputActivity.this.getMaleButton(SignupMainInfoInputActivity.this)) {
                AppConstants.gender = 1;
            } else if (view == SignupMainInfoInputActivity.this.getFemaleButton(SignupMainInfoInputActivity.this)) {
                AppConstants.gender = 2;
            }
        }
    }
}
