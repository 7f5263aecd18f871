/*
 * Validates a password change typed into three fields, sends the hashed new password to the server
 * and, once the server confirms, stores the same kind of hash locally and moves to another page. A
 * click on the change button goes through onClick to changePassword. That method first checks the
 * current password against the hash kept in shared preferences under "password". It then applies
 * the new-password rules in a fixed order and stops at the first failure with a message. The input
 * fields are only assigned in onViewBound, so changePassword depends on that call having happened
 * first.
 */
package app.profile;

import app.util.AppConstants;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.gson.JsonObject;

public class PasswordChangeFragment extends BaseFragment implements View.OnClickListener {
  private EditText currentPasswordInput;
  private EditText newPasswordInput;
  private EditText confirmPasswordInput;

  /**
   * Each check returns early after showing its message, so the server is called only when every
   * check passes. An accepted new password has 6 to 12 characters and at least one ASCII digit and
   * one ASCII letter: "abc123" passes, "abcdef" fails the combination rule, and "abcdef1234567"
   * (13 characters) fails the length cap.
   */
  private void changePassword() {

    String currentPassword = currentPasswordInput.getText().toString();
    String newPassword = newPasswordInput.getText().toString();
    String confirmPassword = confirmPasswordInput.getText().toString();
    if (currentPassword.isEmpty()){
      TextUtil.showMessage(getHostActivity(), R.string.please_input_current_password);
      return;
    }
    try {
      PrefsHelper prefsHelper = new PrefsHelper(getHostActivity());
      SharedPreferences preferences = prefsHelper.getPrefs();
      // An absent entry yields the empty default, and that default is what the hashed input is
      // compared against.
      String prefsPassword = preferences.getString("password", "");

      if (!prefsPassword.equals(TextUtil.hashPassword(currentPassword))) {
        TextUtil.showMessage(getHostActivity(), R.string.msg_wrong_password);
        return;
      }
    } catch (Exception e) {
      // Any failure while reading preferences or hashing is only logged, so the attempt ends
      // without any message to the user.
      Logger.error(e);
      return;
    }

    if (newPassword.length() < 6) {
      TextUtil.showMessage(getHostActivity(), R.string.msg_change_password_min_length);
      return;
    }
    // Rejects a password with no ASCII letter or digit at all; the stricter rule below then
    // requires both kinds.
    Pattern numericPattern = Pattern.compile( "[a-zA-Z0-9]" );
    Matcher m = numericPattern.matcher(newPassword);
    if (!m.find()) {
      TextUtil.showMessage(getHostActivity(), R.string.msg_change_password_allow_code);
      return;
    }

    m = Pattern.compile("[0-9]").matcher(newPassword);
    Matcher m2 = Pattern.compile("[a-zA-Z]").matcher(newPassword);
    if (!m.find() || !m2.find()) {
      TextUtil.showMessage(getHostActivity(), R.string.msg_change_password_combination);
      return;
    }

    // Together with the minimum check above, this caps accepted passwords at 12 characters.
    if(newPassword.length() >= 13){
      TextUtil.showMessage(getHostActivity(), R.string.msg_change_password_max_length);
      return;
    }
    if(TextUtils.isEmpty(confirmPassword)){
      TextUtil.showMessage(getHostActivity(), R.string.confirm_password);
      return;
    }
    if(!newPassword.equals(confirmPassword)){
      TextUtil.showMessage(getHostActivity(), R.string.password_mismatch);
      return;
    }

    String newPasswordMD5 = null;

    // The hash computed here is what the server receives, and either checked exception ends the
    // attempt with a toast.
    try {
      newPasswordMD5 = TextUtil.hashPassword(newPassword);

    } catch (NoSuchAlgorithmException e) {
      Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
      return;
    } catch (UnsupportedEncodingException e) {
      Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
      return;
    }

    // The new password is sent only as its hash, together with the current AppConstants.userNo.
    Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
            .changePassword("changePwd", AppConstants.userNo, newPasswordMD5);
    showLoading();
    call.enqueue(new ApiCallback(app, "changePwd") {
      @Override
      public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        // restartDismissTimer is paired with the showLoading call above in both the failure and
        // the success callback.
        restartDismissTimer();
      }

      @Override
      public void onSuccess(JSONObject json) {
        super.onSuccess(json);

        restartDismissTimer();
        new AlertDialog.Builder(getHostActivity())
                .setMessage(R.string.msg_change_password)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    try {
                      PrefsHelper prefsHelper = new PrefsHelper(getHostActivity());
                      // Re-reads and hashes the field's current text, and local storage is written
                      // only after the server reported success and the user pressed OK.
                      prefsHelper.putString("password", TextUtil.hashPassword(newPasswordInput.getText().toString()));
                      Bundle args = new Bundle();
                      // The target page receives this screen's index under "from".
                      args.putInt("from", screenIndex);
                      ((MainActivity)getHostActivity()).openPage(32, args);
                    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                      Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
                    }

                  }
                })
                .show();
      }
    });
  }

  /**
   * screenIndex is assigned on the new instance directly, while args travel through setArguments.
   */
  public static PasswordChangeFragment newInstance(int index, Bundle args) {
    PasswordChangeFragment newFm = new PasswordChangeFragment();
    newFm.setArguments(args);
    newFm.screenIndex = index;
    return newFm;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_password_change, container, false);
    super.bindViews(view, inflater, container);
    super.setTitle(getString(R.string.change_password));
    super.setLeftButton(true, R.drawable.btn_prev);
    screenName = "PasswordChangeFragment";

    // ADJUST_PAN pans the window so that the focused field stays visible when the soft keyboard
    // opens.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    return view;
  }

  @Override
  public void onViewBound(View root) {
    currentPasswordInput = (EditText) root.findViewById(R.id.currentPasswordInput);

    newPasswordInput = (EditText) root.findViewById(R.id.newPasswordInput);
    confirmPasswordInput = (EditText) root.findViewById(R.id.confirmPasswordInput);

    // Only the change button gets a listener; the three fields are read when the button is
    // clicked.
    View view = root.findViewById(R.id.changePasswordButton);
    view.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // All validation happens inside changePassword, so the click only delegates to it.
      case R.id.changePasswordButton:
        // validate input values

        changePassword();
        break;
    }
  }
}
