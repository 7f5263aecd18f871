/*
 * Lets the user pick one holding count from a list the server supplies, then submits it as a
 * holding request, asking for the login password first when needed. onCreateView creates the id
 * list, subscribes onHoldingsLoaded to view-model slot 33 and starts loadPasswordStatus.
 * onViewBound wires the two buttons and decides whether the password row is shown. The picker
 * dialog, the count label and submitHolding all read mHoldingIds through selectedIndex, so that
 * index must stay within the list. A successful submit writes the request into static AppConstants
 * fields and shows an alert whose button opens page 2 of MainActivity.
 */
package app.profile;

import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.PrefsHelper;
import app.util.ResponseParser;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;
import com.google.gson.JsonObject;

public class HoldingRequestFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private TextView countView;
    /**
     * Raw list of Integer counts taken from the reply's "list", in server order; selectedIndex
     * points into it.
     */
    private ArrayList mHoldingIds;
    private EditText passwordInput;
    private LinearLayout passwordLayout;
    /**
     * Set only from the server's no_need_pw flag; while true, submitHolding skips the password
     * comparison.
     */
    private boolean passwordVerified = false;
    private int selectedIndex = 0;

    /**
     * Asks the server whether this user must type the password again. If the request fails,
     * passwordVerified keeps its false default and the check stays on. Both callbacks call
     * restartDismissTimer after the showLoading issued here.
     */
    private void loadPasswordStatus() {
        int userIndex = AppPrefs.getUserIndex(this.activity);
        Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class).getUserStatus("user/userStatus", userIndex);
        showLoading();
        call.enqueue(new ApiCallback(this.app, "user/userStatus") {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                super.onFailure(apiCall, th);
                HoldingRequestFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                HoldingRequestFragment.this.restartDismissTimer();
                // optBoolean defaults to false, so a reply without no_need_pw keeps the password
                // required.
                HoldingRequestFragment.this.passwordVerified = jSONObject.optBoolean("no_need_pw", false);
                // The null check covers a reply that arrives before the password row has been
                // looked up.
                if (HoldingRequestFragment.this.passwordVerified && HoldingRequestFragment.this.passwordLayout != null) {
                    HoldingRequestFragment.this.passwordLayout.setVisibility(8);
                }
            }
        });
    }

    /**
     * Replaces mHoldingIds with the ints in "list". With optInt, a non-numeric entry becomes 0. If
     * "list" is absent, the ids are cleared, the label keeps its old text, and submitHolding does
     * nothing. selectedIndex is reset to 0.
     */
    private void onHoldingsLoaded(ApiResponse apiResponse) {
        if (apiResponse != null) {
            try {
                JSONArray optJSONArray = new JSONObject(apiResponse.getBody()).optJSONArray("list");
                this.mHoldingIds.clear();
                this.selectedIndex = 0;
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        this.mHoldingIds.add(Integer.valueOf(optJSONArray.optInt(i)));
                    }
                    updateCountText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * screenIndex is set directly on the new instance, after the Bundle has been attached as
     * arguments.
     */
    public static HoldingRequestFragment newInstance(int i, Bundle bundle) {
        HoldingRequestFragment holdingRequestFragment = new HoldingRequestFragment();
        holdingRequestFragment.setArguments(bundle);
        holdingRequestFragment.screenIndex = i;
        return holdingRequestFragment;
    }

    /**
     * Sends the currently selected count. It returns at once on an empty list, because
     * mHoldingIds.get would otherwise fail.
     */
    private void submitHolding() {
        if (this.mHoldingIds.size() == 0) {
            return;
        }
        String obj = this.passwordInput.getText().toString();
        // The login password has to be confirmed unless the server says it isn't needed
        if (AppPrefs.getLoginType(this.context) == 0 && AppPrefs.isLoggedIn(this.activity) && !this.passwordVerified) {
            if (obj.isEmpty()) {
                TextUtil.showToast(this.activity, R.string.msg_need_password);
                return;
            }
            try {
                // The typed text is hashed with TextUtil.hash and compared to the stored
                // "password" preference. Any exception while reading or hashing cancels the submit
                // without a toast.
                if (!new PrefsHelper(this.activity).getPrefs().getString("password", "").equals(TextUtil.hash(obj))) {
                    TextUtil.showToast(this.activity, R.string.msg_neq_login_password);
                    return;
                }
            } catch (Exception unused) {
                return;
            }
        }
        // The chosen count is sent as a string. For example, ids [3, 5, 7] with selectedIndex 1
        // send "5".
        String valueOf = String.valueOf(this.mHoldingIds.get(this.selectedIndex));
        Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class).requestHolding("requestHolding", AppConstants.userNo, "", valueOf);
        showLoading();
        call.enqueue(new ApiCallback(this.activity, "requestHolding") {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                super.onFailure(apiCall, th);
                HoldingRequestFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                HoldingRequestFragment.this.restartDismissTimer();
                // Records the request in static fields: status 3, the chosen count, and today's
                // date as yyyy-MM-dd. The date is taken in Asia/Seoul time whatever the device
                // zone is.
                AppConstants.holdingStatus = 3;
                AppConstants.holdingCount = String.valueOf(HoldingRequestFragment.this.mHoldingIds.get(HoldingRequestFragment.this.selectedIndex));
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                AppConstants.holdingDate = dateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).getTime());
                DialogHelper dialogHelper = new DialogHelper();
                // Tapping the alert button opens page 2 with an empty Bundle. The host activity
                // must be a MainActivity for the cast to succeed.
                dialogHelper.setButtonListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MainActivity) HoldingRequestFragment.this.getActivity()).openPage(2, new Bundle());
                    }
                });
                // The alert shows the message parsed from the server reply, not a local string.
                ResponseParser.LifeResult result = ResponseParser.parse(jSONObject);
                dialogHelper.showAlert(HoldingRequestFragment.this.getContext(), result.message);
            }
        });
    }

    /**
     * Builds one row per id with the same format string as the count label, so each row matches
     * what the label will show. Tapping row i sets selectedIndex to i.
     */
    private void showSelectDialog() {
        String[] strArr = new String[this.mHoldingIds.size()];
        for (int i = 0; i < this.mHoldingIds.size(); i++) {
            strArr[i] = String.format(getString(R.string.life_modify_holding_count_item), new Object[]{this.mHoldingIds.get(i)});
        }
        new AlertDialog.Builder(getActivity()).setItems(strArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                HoldingRequestFragment.this.selectedIndex = i;
                HoldingRequestFragment.this.updateCountText();
            }
        }).create().show();
    }

    /**
     * Formats the selected id into the label. This needs a non-empty list and a bound countView.
     */
    private void updateCountText() {
        String format = String.format(getString(R.string.life_modify_holding_count_item), new Object[]{this.mHoldingIds.get(this.selectedIndex)});
        TextView textView = this.countView;
        textView.setText(format);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.context = getActivity();
        View inflate = layoutInflater.inflate(R.layout.fragment_holding_request, viewGroup, false);
        super.bindViews(inflate, layoutInflater, viewGroup);
        super.setTitle(getString(R.string.holding_request));
        super.setLeftButton(true, R.drawable.btn_back);
        this.mHoldingIds = new ArrayList();
        // Holdings come from view-model slot 33 and are tied to the view lifecycle, so updates
        // stop once the view is destroyed.
        viewModel.getLiveData(33).observe(getViewLifecycleOwner(), data -> onHoldingsLoaded(data));
        // 32 is SOFT_INPUT_ADJUST_RESIZE, so the window resizes when the keyboard opens for the
        // password field.
        this.activity.getWindow().setSoftInputMode(32);
        loadPasswordStatus();
        return inflate;
    }

    @Override
    public void onViewBound(View view) {
        this.countView = (TextView) view.findViewById(R.id.count_view);
        this.passwordInput = (EditText) view.findViewById(R.id.password_edit);
        this.passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        view.findViewById(R.id.btn_change_holding_count).setOnClickListener(this);
        view.findViewById(R.id.btn_request).setOnClickListener(this);
        // The row is shown only for login type 0 with an active login, the same condition
        // submitHolding checks. loadPasswordStatus may hide it later.
        if (AppPrefs.getLoginType(this.context) == 0 && AppPrefs.isLoggedIn(this.activity)) {
            this.passwordLayout.setVisibility(0);
        } else {
            this.passwordLayout.setVisibility(8);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_change_holding_count) {
            showSelectDialog();
        } else if (id == R.id.btn_request) {
            submitHolding();
        }
    }
}
