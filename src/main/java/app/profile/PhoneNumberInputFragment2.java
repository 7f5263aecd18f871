/*
 * Screen where the user enters a phone number in two fields and submits it through the
 * registerPreventPhone call. onCreateView binds the views, which runs onViewBound to wire two
 * length-limited watchers and the submit button, then sets the title, back button and window input
 * mode. submitRegistration checks that both fields are non-empty, shows the loading dialog and
 * sends the request with the user number. The reply's code selects a success dialog, a conflict
 * alert, or an alert that clears the fields.
 */
package app.profile;

import retrofit2.Call;

import app.util.AppConstants;
import app.util.ResponseParser;
import app.util.TextUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

public class PhoneNumberInputFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Stays -1 until the user confirms the success dialog, which sets it to 0.
     */
    public int resultCode = -1;

    private EditText prefixField, numberField;

    public static PhoneNumberInputFragment2 newInstance(int index, Bundle arguments) {
        PhoneNumberInputFragment2 fragment = new PhoneNumberInputFragment2();
        fragment.setArguments(arguments);
        // screenIndex is a plain field, not stored in the arguments Bundle, so a fragment the
        // framework recreates from its arguments gets the default 0.
        fragment.screenIndex = index;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_input2, container, false);
        // bindViews runs onViewBound, so both fields and the button listener exist before the
        // title and back button are set.
        super.bindViews(rootView, inflater, container);

        super.setTitle(getString(R.string.guest_number));
        super.setLeftButton(true, R.drawable.ic_back);

        // The window pans instead of resizing when the keyboard opens. The mode belongs to the
        // activity window, so it stays for other pages in that activity until something changes
        // it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // Set before onResume, so the analytics calls there use this name rather than the class
        // name.
        screenName = "PhoneNumberInputFragment";
        return rootView;
    }

    @Override
    public void onViewBound(View root) {

        prefixField = (EditText) root.findViewById(R.id.et_edit_guest_number_front);
        prefixField.addTextChangedListener(new TextWatcher() {
            String previousString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before each edit so that an over-long result can be rolled back.
                previousString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Over 8 characters restores the earlier text. That setText fires the watcher
                // again with at most 8 characters, so it does not loop; for example, typing a 9th
                // digit after "12345678" restores "12345678" with the cursor at 7. When the
                // earlier text was empty, as with a long paste, the index is -1 and the exception
                // is ignored.
                if (s.length() > 8) {
                    prefixField.setText(previousString);
                    try {
                        prefixField.setSelection(previousString.length() - 1);
                    } catch (IndexOutOfBoundsException e) {
                    }
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.edit_guest_number_front_max_8).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });

        numberField = (EditText) root.findViewById(R.id.et_edit_guest_number_back);
        numberField.addTextChangedListener(new TextWatcher() {
            String previousString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rollback as the prefix field, with an 11-character limit, followed by an
                // alert.
                if (s.length() > 11) {
                    numberField.setText(previousString);
                    try {
                        numberField.setSelection(previousString.length() - 1);
                    } catch (IndexOutOfBoundsException e) {
                    }
                    new AlertDialog.Builder(getActivity()).setMessage("11자리 숫자까지 입력하실 수 있어요.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        });

        View button = root.findViewById(R.id.btn_submit_guest_number);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_guest_number:
                this.submitRegistration();
                break;
        }
    }

    private void submitRegistration() {
        String prefix = prefixField.getText().toString();
        String number = numberField.getText().toString();
        // An empty field stops the submit with its own toast; the prefix is checked first.
        if (prefix.equals("")) {
            Toast.makeText(app, R.string.msg_guest_phone_number_prefix_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (number.equals("")) {
            Toast.makeText(app, R.string.msg_guest_phone_number_number_required, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);

        // userNo is turned into a String by concatenating it with "".
        Call<JsonObject> call = service.registerPreventPhone("registerMeetPreventPhone", "" + AppConstants.userNo, prefix, number, 1);
        // Shown before enqueue; both callbacks below call restartDismissTimer, so the dialog
        // closes 100 ms after either the reply or the failure.
        showLoading();
        call.enqueue(new ApiCallback(app, "registerMeetPreventPhone") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject returnData) {
                super.onSuccess(returnData);
                restartDismissTimer();
                // A screen left before the answer came has no activity to show the alerts in.
                if (!isAdded()) return;
                // Codes other than 0, 2 and 3 show nothing; only the loading dialog closes.
                int code = ResponseParser.parse(returnData).code;
                if (code == 0) {
                    triggerReset();
                } else if (code == 2) {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.msg_conflict_phone_number).setPositiveButton(R.string.ok, null).show();
                } else if (code == 3) {
                    // Confirming this alert clears both fields and moves focus back to the prefix
                    // so that a new number can be typed.
                    new AlertDialog.Builder(getActivity()).setMessage("이미 등록된 휴대폰 번호입니다.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            numberField.setText("");
                            prefixField.setText("");
                            prefixField.requestFocus();
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Cancel clears both fields for another attempt, as the code 3 alert does. OK records
     * resultCode 0, goes back and then hides the keyboard tied to numberField.
     */
    private void triggerReset() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_success_reset_phone_number);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                resultCode = 0;
                // With any other host activity the screen stays open, though resultCode is still
                // set.
                if (activity instanceof MainActivity) {
                    activity.onBackPressed();
                }
                TextUtil.hideKeyboard(getActivity(), numberField);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                numberField.setText("");
                prefixField.setText("");
                prefixField.requestFocus();
            }
        });
        builder.show();
    }


}
