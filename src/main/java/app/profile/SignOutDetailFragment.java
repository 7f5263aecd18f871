/*
 * Handles the detailed membership withdrawal screen. Creating the view loads the user status,
 * which may waive the password. Picking a reason from a list shaped by the case_no argument can
 * trigger a couple popup, a recommendation dialog or a retention check. Submitting runs a server
 * alert check, then an optional local password check, then a final confirmation, and then the
 * sign-out call, which logs the user out and restarts at the login screen. The defenseRequested
 * and recommendRequested flags let each retention request go out at most once per fragment
 * instance.
 */
package app.profile;

import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.dialog.SignUpGuideDialog;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.TextUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.LoginActivity;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * Also listens for the recommendation dialog, so that any option chosen there leads to
 * navigateToHome.
 */
public class SignOutDetailFragment extends BaseFragment implements View.OnClickListener, SignUpGuideDialog.OnOptionSelectedListener {
    /**
     * One-shot guards that are set before their request and never reset, so reselecting reasons
     * cannot repeat the call.
     */
    private boolean defenseRequested = false;
    private boolean recommendRequested = false;

    private EditText reasonEdit;
    private EditText passwordEdit;

    private LinearLayout passwordLayout;

    private Context context;

    private String reasonMessage;
    private TextView titleView;
    /**
     * -1 means no reason chosen yet. After a choice it holds the position in the full resource
     * array whenever the chosen text is found there.
     */
    private int selectedIndex = -1;

    /**
     * Set from the user-status response. It both hides the password row and skips the local
     * password check.
     */
    private boolean noNeedPassword = false;
    /**
     * Stays -1 without arguments. It becomes 0 when arguments exist but have no case_no, which
     * leaves the full reason list in use.
     */
    private int caseNo = -1;

    private String[] reasonItems = null;

    private void verifyAndSignOut(int reason_code, int nohp_encs_flag) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.checkAlert("alert/check_alert", AppConstants.userNo, "signout", reason_code, nohp_encs_flag);
        call.enqueue(new ApiCallback(activity, "alert/check_alert") {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);

                // When available is true, the server message is shown and withdrawal stops there.
                // Only false lets the flow continue.
                boolean pssave_flag = data.optBoolean("available", false);
                if(pssave_flag) {
                    String msg = data.optString("msg", "");
                    TextUtil.showMessageText(activity, msg);
                } else {
                    // The password is checked only for login type 0 with a saved password, and
                    // only when the server did not waive it.
                    if(AppPrefs.getLoginType(context) == 0 && AppPrefs.hasSavedPassword(activity) && !noNeedPassword) {
                        String password = passwordEdit.getText().toString();
                        if(password.isEmpty()) {
                            TextUtil.showMessage(activity, R.string.msg_input_password);
                            return;
                        }

                        try {
                            PrefsHelper prefsHelper = new PrefsHelper(activity);
                            String old_password = prefsHelper.getPreferences().getString("password", "");
                            // Compares the hash of the typed password with the stored "password"
                            // preference. On a mismatch, or any exception (which is only logged),
                            // the flow stops without a confirmation.
                            if(!old_password.equals(TextUtil.hashPassword(password))) {
                                TextUtil.showMessage(activity, R.string.msg_incorrect_password);
                                return;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                            return;
                        }
                    }

                    // Uses the reason text captured by submitReason before this call started.
                    showSignOutConfirm(reasonMessage);
                }
            }
        });
    }

    private void checkDefenseCondition() {
        if(defenseRequested) return;
        defenseRequested = true;

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        final Call<JsonObject> call = api.checkSignoutDefenseCondition("checkSignoutDefenseCondition", AppConstants.userNo);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkSignoutDefenseCondition") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                restartDismissTimer();

                // When do_defense is true, opens page 46 and passes the reason index as a string
                // together with the typed message. Otherwise nothing further happens.
                if (data.optBoolean("do_defense", false)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    bundle.putString("reason_code", "" + selectedIndex);
                    bundle.putString("reason_message", reasonMessage);

                    MainActivity main = (MainActivity)activity;
                    main.openPage(46, bundle);
                }
            }
        });
    }

    private void loadUserStatus() {
        // The status request is keyed by the user number saved in preferences, not by
        // AppConstants.userNo.
        int wnum = AppPrefs.getUserNo(activity);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.getUserStatus("user/userStatus", wnum);
        showLoading();
        call.enqueue(new ApiCallback(app, "user/userStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                restartDismissTimer();

                noNeedPassword = data.optBoolean("no_need_pw", false);
                if(noNeedPassword) {
                    // passwordLayout is null until onViewBound assigns it, hence the check.
                    if (passwordLayout != null) {
                        passwordLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void navigateToHome() {
        // Sets the shared page-move flag, then reopens MainActivity with page 2 and follow-up
        // fragment 202.
        AppConfig.pageMoveRequested = true;

        Intent i = new Intent(activity, MainActivity.class);
        i.putExtra("page_id", 2);
        i.putExtra("next_frg_id", 202);

        startActivity(i);
    }

    public static SignOutDetailFragment newInstance(int from, Bundle args) {
        SignOutDetailFragment fragment = new SignOutDetailFragment();
        fragment.setArguments(args);
        // screenIndex is set on the instance, and checkDefenseCondition later forwards it as
        // "from".
        fragment.screenIndex = from;
        return fragment;
    }

    private void submitReason() {
        // Blocks submission until a reason has been picked from the dialog.
        if (selectedIndex == -1) {
            TextUtil.showMessage(getActivity(), R.string.msg_select_reason);
            return;
        }

        reasonMessage = reasonEdit.getText().toString();
        verifyAndSignOut(reasonMessage.length(), 0);
    }

    private void showReasonDialog() {
        // The unfiltered array is kept here so the chosen text can be mapped back to its full-list
        // position even when a shortened list is shown.
        final String[] items = getResources().getStringArray(R.array.array_user_sign_out);

        reasonItems = getResources().getStringArray(R.array.array_user_sign_out);

        // For example, with caseNo 1 only two items are shown. Choosing the second gives which =
        // 1, and the loop below replaces it with that text's index in the full array if the text
        // is found there; otherwise selectedIndex stays 1.
        if(caseNo == 1) {
            reasonItems = new String[]{"고객 서비스 불만", "기타"};
        } else if(caseNo==2) {
            reasonItems = new String[]{ "다른 곳에서 커플 탄생", "마음에 드는 상대 없음", "고객 서비스 불만", "기타" };
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setItems(reasonItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The previous title lets reselecting the same reason skip the couple popup and
                // the recommendation lookup.
                String temp = titleView.getText().toString();
                String text = reasonItems[which];

                titleView.setText(text);

                Logger.debug("which : " + which);
                Logger.debug("text : " + text);
                selectedIndex = which;
                Logger.debug("which m_nSelectedIndex : " + selectedIndex);

                // map the chosen text back to its index in the full reason list
                for(int i = 0; i < items.length; i++) {
                    if(items[i].equals(text)) {
                        selectedIndex = i;

                        break;
                    }
                }

                Logger.debug("which m_nSelectedIndex : " + selectedIndex);

                // 여기서 커플 적었나 판단해야 함.
                if ("여기서 커플 탄생".equals(text) && !temp.equals(text)) {
                    app.checkAvailablePopup("withdraw_couple", 0, false, 0, 0, 0);
                } else {
                    // Further retention steps run only for appType 2. Other app types only record
                    // the choice.
                    if (AppConstants.appType == 2) {
                        if ("마음에 드는 상대 없음".equals(text) && !temp.equals(text)) {
                            searchRecommend(2);
                        } else {
                            checkDefenseCondition();
                        }
                    }
                }
            }
        });

        dialog.create().show();
    }

    // 회원탈퇴 방어
    private void searchRecommend(int case2)
    {
        // Shares nothing with defenseRequested. Its own guard makes the lookup happen once.
        if(recommendRequested) return;
        recommendRequested = true;

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.searchRecommend("search/recommend", AppConstants.userNo, case2);
        call.enqueue(new ApiCallback(activity, "search/recommend") {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);

                String title = data.optString("title");
                String subTitle = data.optString("sub_title");
                int answer_from_server = data.optInt("answer_from_server", -1);


                // With both title and sub_title empty, the flow falls back to the retention check.
                // Otherwise a dialog appears only when answer_from_server is 2, and any other
                // value does nothing.
                if(title.equals("") && subTitle.equals("")) {
                    checkDefenseCondition();
                } else
                {
                    if(answer_from_server == 2)
                    {
                        displayRecommend(0, data);
                    }
                }
            }
        });
    }

    private void showSignOutConfirm(final String reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.msg_sign_out_last_confirm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiService api = ApiClient.getInstance().create(ApiService.class);
                // Sends the full-list reason index along with the reason text given to
                // showSignOutConfirm.
                final Call<JsonObject> call = api.signOut("signout", AppConstants.userNo, selectedIndex, reason);
                showLoading();
                call.enqueue(new ApiCallback(activity, "signout") {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        restartDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        super.onSuccess(data);
                        restartDismissTimer();
                        String msg = JsonUtil.getString(data, "withdraw_msg");

                        // Marks the user logged out, opens the login screen with the server's
                        // withdraw message, and finishAffinity closes the activities in this task.
                        AppPrefs.setLoggedIn(activity, AppConstants.userNo, false);
                        Intent i = new Intent(activity, LoginActivity.class);
                        i.putExtra("withdraw_msg", msg);
                        activity.startActivity(i);
                        activity.finishAffinity();
                    }
                });
            }
        });
        // A null listener just dismisses the dialog, leaving the user on this screen.
        builder.setNegativeButton(R.string.no, null);

        builder.create().show();
    }

    private void displayRecommend(int nCase, JSONObject j) {
        SignUpGuideDialog dlg = null;
        dlg = new SignUpGuideDialog(activity, j, nCase, false);
        dlg.setCancelable(false);
        // Sets the listener directly, so the dialog's choice reaches onOptionSelected.
        dlg.listener = this;
        dlg.show();
        // The width is set after show(): screen width in dp converted to pixels, minus 6 dp, with
        // the height wrapping the content.
        dlg.getWindow().setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidthDp(activity)) - DisplayUtil.dpToPx(activity, 6.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Stored for the login-type checks, which read AppPrefs through this context.
        context = getActivity();

        View view = inflater.inflate(R.layout.activity_sign_out_datail, container, false);
        super.bindViews(view, inflater, container);

        super.setTitle(getString(R.string.title_sign_out));
        super.setLeftButton(true, R.drawable.s_store_btn_back_m);

        super.setOverlayVisible(true);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenName = "SignOutDetailFragment";

        // Runs on every view creation, so the password row may be hidden once the response
        // arrives.
        loadUserStatus();

        return view;
    }

    @Override
    public void onOptionSelected(int option, boolean bFromButton) {
        // Every option, whichever button it came from, leads home.
        navigateToHome();
    }

    @Override
    public void onViewBound(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);

        reasonEdit = (EditText) view.findViewById(R.id.et_reason);
        passwordEdit = (EditText) view.findViewById(R.id.et_password);

        passwordLayout = (LinearLayout)view.findViewById(R.id.layout_password);

        view.findViewById(R.id.layout_spinner).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        // Sets the initial visibility from the login type and saved password. A later user-status
        // response may still hide the row.
        if(AppPrefs.getLoginType(context) == 0 && AppPrefs.hasSavedPassword(activity)) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }


        if(getArguments() != null) {
            caseNo = getArguments().getInt("case_no", 0);
        }

        Logger.info("m_case_no : " + caseNo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_spinner:
                showReasonDialog();
                break;
            case R.id.btn_submit:
                submitReason();
                break;
        }
    }


}
