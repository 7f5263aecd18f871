/*
 * Collects a user's name, birth date, user type, carrier and phone number, asks a certification
 * server for a one-time code, verifies that code and keeps the confirmed name, phone, birthday and
 * gender in public fields. The send button runs validateForm(true), which leads to requestCode; a
 * successful request starts a three-minute countdown and reveals the code area. The confirm button
 * runs validateForm(false) and then verifyOrSend, which checks the code length and the terms
 * checkboxes before calling verifyCode. The click listeners share carrierIndex, userType and
 * personalVerify as form state, and a carrierIndex of 6 or more adds a fifth required terms box. A
 * receiver registered in onResume and removed in onPause can fill the code from a broadcast and
 * verify it directly.
 */
package app.profile;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import retrofit2.Call;
import app.api.ApiResponse;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds the whole form state in fields, so the listener inner classes and the network callbacks
 * below read and write the same values rather than passing them to each other.
 */
public class PhoneNumberInputFragment extends BaseFragment {

    /**
     * Reset to false when the view is created and set to true only when the server reports result
     * code 1 for the entered code; userName, phoneNumber, birthday and gender are filled at that
     * same moment.
     */
    public boolean verified;
    public String userName;
    public String phoneNumber;
    public String birthday;
    public String gender;
    private ImageView bannerImage;
    private ImageView expandArrow;
    private View bannerArea;
    private LinearLayout termsContentLayout;
    private LinearLayout carrierListLayout;
    private LinearLayout extraLayout;
    private AnyButton termsButton1;
    private AnyButton termsButton2;
    private AnyButton termsButton3;
    private AnyButton termsButton4;
    private AnyButton termsButton5;
    private AppCompatCheckBox agreeAllCheckBox;
    private AppCompatCheckBox agreeCheckBox1;
    private AppCompatCheckBox agreeCheckBox2;
    private AppCompatCheckBox agreeCheckBox3;
    private AppCompatCheckBox agreeCheckBox4;
    private AppCompatCheckBox agreeCheckBox5;
    /**
     * Angle of the expand arrow, kept at 0 or 180 by ExpandClickListener; 180 means the terms
     * content is currently shown.
     */
    private int rotationAngle = 0;
    /**
     * Cleared while a verification request is in flight and set again when it succeeds, so the
     * countdown's expiry dialog does not appear during verification.
     */
    private boolean codeActive = true;
    /**
     * Counts successful code-request responses and is sent with each new request, so the first
     * request carries 0.
     */
    private int sendCount = 0;
    /**
     * Snapshot of the phone input taken in requestCode; verifyCode sends this value, not whatever
     * the field holds later.
     */
    private String phoneNumberRaw = "";
    /**
     * Identifier of the latest code request, built in requestCode as site code, an underscore and
     * the current millis, for example 1234_ followed by the timestamp; verifyCode sends it with
     * the code.
     */
    private String requestId;
    /**
     * Filled from the availability response; when true, picking a carrier makes the banner image
     * visible again.
     */
    private boolean showPopup = false;
    /**
     * Accepted age range, inclusive at both ends; applyMinAge and applyMaxAge can replace these
     * defaults with server values.
     */
    private int minAge = 20;
    private int maxAge = 51;
    /**
     * Handler for the delayed reminder dialog, kept so that requestCode and onDestroy can drop a
     * reminder that has not fired yet.
     */
    private Handler handler4;

    /**
     * Checks the birth input as YYYYMMDD and then the resulting age, showing its own dialog for
     * each failure and returning false. A six-character input is first widened with a century: a
     * leading digit from 2 to 9 gets 19 and 0 or 1 gets 20, so 950815 becomes 19950815. The month
     * comes from characters 4 to 6 and the day from 6 to 8, which for 19950815 gives 08 and 15.
     * Only the ranges 1 to 12 and 1 to 31 are checked.
     */
    private boolean validateBirthDate() {
        if (birthInput.getText().toString().length() == 6) {

            String yearFirst = birthInput.getText().toString().substring(0, 1);
            try {
                int year_first = Integer.parseInt(yearFirst);
                if (2 <= year_first && year_first <= 9) {
                    birthInput.setText("19" + birthInput.getText().toString());
                } else if (0 <= year_first && year_first <= 1) {
                    birthInput.setText("20" + birthInput.getText().toString());
                } else {
                    DialogHelper.showMessageDialog(activity, "생년월일을 확인해주세요.");
                    return false;
                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                DialogHelper.showMessageDialog(activity, "생년월일을 확인해주세요.");
                return false;
            }
        }
        String month = birthInput.getText().toString().substring(4, 6);
        try {
            int month_int = Integer.parseInt(month);
            Logger.debug("month_int : " + month_int);
            if (month_int < 1 || 12 < month_int) {
                DialogHelper.showMessageDialog(activity, "태어난 달을 다시 확인해 주세요.\n현재 " + month_int + "인데, 12이하의 숫자로 입력해 주세요.");
                return false;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            DialogHelper.showMessageDialog(activity, "생년월일을 확인해주세요.");
            return false;
        }
        String day = birthInput.getText().toString().substring(6, 8);
        try {
            int day_int = Integer.parseInt(day);
            Logger.debug("day_int : " + day_int);
            if (day_int < 1 || 31 < day_int) {
                DialogHelper.showMessageDialog(activity, "태어난 날짜를 다시 확인해 주세요.\n현재 " + day_int + "인데, 31이하의 숫자로 입력해 주세요.");
                return false;
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            DialogHelper.showMessageDialog(activity, "생년월일을 확인해주세요.");
            return false;
        }
        // The age is computed from the first four characters only, so the month and day take no
        // part in the age check.
        int birthYear = Integer.parseInt(birthInput.getText().toString().substring(0, 4));
        int age = app.calculateAge(birthYear);
        Logger.debug("age : " + age);
        // The Seoul time zone fixes the current year that is used in the birth-year range shown by
        // the guide text.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
        int currentYear = calendar.get(Calendar.YEAR);
        // With current year Y and the defaults 51 and 20, the guide shows birth years from Y-50 to
        // Y-19.
        int startYear = currentYear - maxAge + 1;
        int endYear = currentYear - minAge + 1;
        // A rejected age gets a non-cancelable dialog whose neutral button opens page 39 with from
        // set to 13 when the host is MainActivity. The age is outside the range when it is below
        // minAge or above maxAge.
        if (age < minAge || maxAge < age) {
            String message = getResources().getString(R.string.birth_input_guide, startYear, endYear);
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                    .content(message)
                    .neutralText("1:1 문의/제안")
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Bundle args = new Bundle();
                            args.putInt("from", 13);
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).openPage(39, args);
                            }
                        }
                    })
                    .positiveText("확인")
                    .show();

            // Clearing the field means the next validateForm call stops at the eight-character
            // length check until a new date is typed.
            birthInput.setText("");

            // The analytics event is logged only on the age failure path, after the dialog has
            // been shown.
            app.analytics.logEvent("event_cert_age_not_allowed", null);
            return false;
        }
        return true;
    }

    /**
     * Each click animates the arrow by 180 degrees over 250 ms and flips rotationAngle. From 0 the
     * angle becomes 180 and the terms content is shown; from 180 it becomes 360, which the modulo
     * turns back to 0, and the content is hidden.
     */
    private class ExpandClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ObjectAnimator animator1 = ObjectAnimator
                    .ofFloat(view, "rotation", rotationAngle, rotationAngle + 180);
            animator1.setDuration(250);
            animator1.start();
            rotationAngle += 180f;
            rotationAngle %= 360;
            Logger.debug("rotationAngle : " + rotationAngle);
            if (rotationAngle == 180) {
                termsContentLayout.setVisibility(View.VISIBLE);
                // The scroll to the bottom is posted 250 ms later, the same length as the arrow
                // animation, instead of running right after the content is made visible.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 250);
            } else {
                termsContentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the all-agree box and the individual boxes in step. Tapping all-agree copies its new
     * state to all five boxes. Tapping any other box recounts the boxes: with carrierIndex 6 or
     * more all five must be checked for all-agree to be checked, and otherwise four are enough and
     * box 5 is ignored.
     */
    private class AgreeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == agreeAllCheckBox) {
                agreeCheckBox1.setChecked(agreeAllCheckBox.isChecked());
                agreeCheckBox2.setChecked(agreeAllCheckBox.isChecked());
                agreeCheckBox3.setChecked(agreeAllCheckBox.isChecked());
                agreeCheckBox4.setChecked(agreeAllCheckBox.isChecked());
                agreeCheckBox5.setChecked(agreeAllCheckBox.isChecked());
            } else {
                int count = 0;
                if (agreeCheckBox1.isChecked()) count++;
                if (agreeCheckBox2.isChecked()) count++;
                if (agreeCheckBox3.isChecked()) count++;
                if (agreeCheckBox4.isChecked()) count++;
                // carrierIndex 6 and up is the case where selectCarrier shows carrierListLayout,
                // and only then does box 5 count.
                if (carrierIndex >= 6) {
                    if (agreeCheckBox5.isChecked()) count++;
                    agreeAllCheckBox.setChecked(count == 5);
                } else {
                    agreeAllCheckBox.setChecked(count == 4);
                }
            }
        }
    }

    /**
     * Opens the terms for the tapped button in a WebView dialog; the page address carries
     * carrierIndex and a term type of 0 to 4 for buttons 1 to 5. With no carrier chosen it only
     * shows a prompt to pick one, because the address needs the carrier.
     */
    private class TermsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (carrierIndex == 0) {
                new MaterialDialog.Builder(activity)
                        .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                        .content(R.string.dialog_message_select_carrie)
                        .cancelable(false)
                        .positiveText(R.string.confirm)
                        .show();
                return;
            }

            int termType = 0;
            if (view == termsButton1) {
                termType = 0;
            } else if (view == termsButton2) {
                termType = 1;
            } else if (view == termsButton3) {
                termType = 2;
            } else if (view == termsButton4) {
                termType = 3;
            } else if (view == termsButton5) {
                termType = 4;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            WebView webView = new WebView(activity);
            String url = "https://app.example/?r=phone_cert_terms"
                    + "&carrier=" + carrierIndex
                    + "&term_type=" + termType;
            Logger.debug("url : " + url);
            webView.loadUrl(url);
            // Links clicked inside the terms page load in the same WebView, so they stay inside
            // the dialog.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            builder.setView(webView);
            builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Set to 1 or 2 by UserTypeClickListener; validateForm rejects the form while it is still 0.
     */
    private int userType = 0; // 0: not selected

    /**
     * Asks the server, with all-constant arguments, whether to show a notice and whether to use
     * the banner. When available is true, a dialog shows the returned title (left out if empty),
     * the message and the cancellable flag. A missing key or any other exception is only logged,
     * so showPopup keeps its old value if reading fails before it is assigned.
     */
    private void checkAvailability() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.checkAvailable(
                "check_available_popup_v11",
                AppConstants.DEFAULT_CODE,
                0L,
                "change_phone",
                0,
                0,
                0,
                0L,
                0,
                false,
                0,
                -1,
                -1
        );
        ApiCallback callback = new ApiCallback(activity, "check_available_popup_v11") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    boolean available = result.getBoolean("available");
                    showPopup = result.getBoolean("show_popup");
                    if (available) {
                        String title = result.getString("title");
                        String message = result.getString("message");
                        boolean cancelable = result.getBoolean("cancellable");
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        if (title.length() > 0) {
                            builder.setTitle(title);
                        }
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.setCancelable(cancelable);
                        builder.show();
                    }
                    // With showPopup the banner area shrinks to 20 dp and the image stays hidden
                    // until CarrierClickListener or selectCarrier makes it visible.
                    if (showPopup) {
                        bannerArea.getLayoutParams().height = DisplayUtil.dpToPx(activity, 20);
                        bannerArea.requestLayout();
                        Picasso.get().load(R.drawable.banner_cert_common).into(bannerImage);
                        bannerImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    e.printStackTrace();
                }
            }
        };
        call.enqueue(callback);
    }

    private ScrollView scrollView;
    private AppCompatEditText nameInput;
    private AppCompatEditText birthInput;
    private LinearLayout carrierOptionsLayout;
    private LinearLayout detailOptionsLayout;
    private AnyButton carrierButton1;
    private AnyButton carrierButton2;
    private AnyButton carrierButton3;
    private AnyButton carrierButton4;
    private AnyButton serviceTypeButton1;
    private AnyButton serviceTypeButton2;
    private AnyButton userTypeButton1;
    private AnyButton userTypeButton2;
    private AppCompatEditText phoneInput;
    private AnyButton sendCodeButton;
    private AnyButton resendButton;
    private LinearLayout codeLayout;
    private AppCompatEditText codeInput;
    private AnyButton confirmButton;
    private AppCompatTextView timerText;
    private CountDownTimer codeTimer;
    /**
     * Carrier names from R.array.carrier_items. selectCarrier indexes this list by the position
     * picked in the carrier_dialog_items dialog, so both arrays must list the carriers in the same
     * order.
     */
    private List options;
    /**
     * 0 means no carrier is chosen. The first three buttons set 1 to 3, and the list behind the
     * fourth sets the position plus 5, so the first list item gives 5 and later items give 6 or
     * more. Values of 6 and up add the fifth terms checkbox.
     */
    private int carrierIndex = 0;
    private AnyTextView descriptionText;
    /**
     * Set by the service-type buttons and sent to the server as 1 for true and 0 for false.
     */
    private boolean personalVerify = true;
    private boolean requestSent = false;
    /**
     * Non-null while registered; onPause unregisters it and clears the field so that onResume can
     * register a new one.
     */
    private BroadcastReceiver smsReceiver = null;
    private int smsResultCode = 0; // 0: typed in, 1: filled from the received SMS
    /**
     * Set before the hint task runs, so requestSmsConsentIntent acts only once per fragment
     * instance however many carriers are picked.
     */
    private boolean consentRequested = false;
    private GetPhoneNumberHintIntentRequest consentClient;

    /**
     * Radio behaviour for the two service-type buttons: both are reset to the inactive look and
     * the tapped one is marked active. Any view other than button 1 sets personalVerify to false.
     */
    private class ServiceTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == serviceTypeButton1) {
                personalVerify = true;
            } else {
                personalVerify = false;
            }

            serviceTypeButton1.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
            serviceTypeButton1.setBackgroundResource(R.drawable.radio_inactive_border);
            serviceTypeButton2.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
            serviceTypeButton2.setBackgroundResource(R.drawable.radio_inactive_border);

            AnyButton button = (AnyButton) view;
            button.setTextColor(ContextCompat.getColor(activity, R.color.colorFF3231));
            view.setBackgroundResource(R.drawable.radio_active_border);
        }
    }

    /**
     * Same radio styling for the user-type buttons. Picking either one sets userType and reveals
     * the carrier options, which onViewBound hides until then.
     */
    private class UserTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            userTypeButton1.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
            userTypeButton1.setBackgroundResource(R.drawable.radio_inactive_border);
            userTypeButton2.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
            userTypeButton2.setBackgroundResource(R.drawable.radio_inactive_border);

            AnyButton button = (AnyButton) view;
            button.setTextColor(ContextCompat.getColor(activity, R.color.colorFF3231));
            view.setBackgroundResource(R.drawable.radio_active_border);

            if (view == userTypeButton1) {
                userType = 1;
            } else if (view == userTypeButton2) {
                userType = 2;
            }

            carrierOptionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fourth button opens a list dialog and passes the chosen position to selectCarrier. The
     * other three select a carrier directly, hide the carrier list, reveal the detail options and
     * request the phone-number hint.
     */
    private class CarrierClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == carrierButton4) {
                new MaterialDialog.Builder(activity)
                        .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                        .items(R.array.carrier_dialog_items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                Logger.debug("which : " + which);
                                selectCarrier(which);
                            }
                        })
                        .show();
            } else {
                resetCarrierButtons();

                carrierListLayout.setVisibility(View.GONE);

                AnyButton button = (AnyButton) view;
                button.setTextColor(ContextCompat.getColor(activity, R.color.colorFF3231));
                view.setBackgroundResource(R.drawable.radio_active_border);

                if (view == carrierButton1) {
                    carrierIndex = 1;
                } else if (view == carrierButton2) {
                    carrierIndex = 2;
                } else if (view == carrierButton3) {
                    carrierIndex = 3;
                }

                detailOptionsLayout.setVisibility(View.VISIBLE);
                if (showPopup) bannerImage.setVisibility(View.VISIBLE);

                requestSmsConsentIntent();
            }
        }
    }

    /**
     * Marks the fourth button active, relabels it with the chosen carrier name and sets
     * carrierIndex to the position plus 5. Position 0 gives 5 with the carrier list hidden, and
     * position 2 gives 7 with the list shown.
     */
    private void selectCarrier(int which) {
        resetCarrierButtons();
        carrierButton4.setText((CharSequence) options.get(which));
        carrierButton4.setTextColor(ContextCompat.getColor(activity, R.color.colorFF3231));
        carrierButton4.setBackgroundResource(R.drawable.radio_active_border);

        carrierIndex = which + 5;

        if (which >= 1) {
            carrierListLayout.setVisibility(View.VISIBLE);
        } else {
            carrierListLayout.setVisibility(View.GONE);
        }

        detailOptionsLayout.setVisibility(View.VISIBLE);
        if (showPopup) bannerImage.setVisibility(View.VISIBLE);

        requestSmsConsentIntent();
    }

    /**
     * Puts all four carrier buttons back to the inactive look before one of them is marked active.
     */
    private void resetCarrierButtons() {
        carrierButton1.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
        carrierButton1.setBackgroundResource(R.drawable.radio_inactive_border);
        carrierButton2.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
        carrierButton2.setBackgroundResource(R.drawable.radio_inactive_border);
        carrierButton3.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
        carrierButton3.setBackgroundResource(R.drawable.radio_inactive_border);
        carrierButton4.setTextColor(ContextCompat.getColor(activity, R.color.color666666));
        carrierButton4.setBackgroundResource(R.drawable.radio_inactive_border);
    }

    /**
     * The arguments go through setArguments, while screenIndex is set directly on the new
     * instance.
     */
    public static PhoneNumberInputFragment newInstance(int screenIndex, Bundle args) {
        PhoneNumberInputFragment fragment = new PhoneNumberInputFragment();
        fragment.setArguments(args);
        fragment.screenIndex = screenIndex;
        return fragment;
    }

    /**
     * Shows a non-cancelable reminder after sec seconds, but only if the code field is still empty
     * at that time; requestCode passes 40, which gives a 40000 ms delay. Each call stores a new
     * Handler in handler4.
     */
    private void showDelayedMessage(final int sec, final String message) {
        handler4 = new Handler(Looper.getMainLooper());
        handler4.postDelayed(new Runnable() {
            @Override
            public void run() {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                        .content(message)
                        .positiveText(R.string.confirm);
                try {
                    if (codeInput.getText().toString().length() == 0) {
                        builder.show();
                    }
                } catch (WindowManager.BadTokenException bte) {
                    // the window may no longer be valid when the delayed dialog shows
                    bte.printStackTrace();
                }
            }
        }, sec * 1000);
    }

    /**
     * Asks the identity client for a phone-number hint intent and, when the task succeeds, passes
     * it to startConsentIntent.
     */
    private void requestSmsConsentIntent() {
        if (consentRequested) return;

        consentRequested = true;
        if (consentClient == null) {
            consentClient = GetPhoneNumberHintIntentRequest.builder().build();
        }
        Task<PendingIntent> task = Identity
                .getSignInClient(activity)
                .getPhoneNumberHintIntent(consentClient);

        task.addOnSuccessListener(result -> {
            startConsentIntent(result);
        });
    }

    /**
     * Runs the code-side checks in order and acts on the first failure: code area still hidden,
     * code not six characters, no box checked at all when carrierIndex is 6 or more, the first
     * unchecked box among 1 to 4, and box 5 only when carrierIndex is 6 or more. Passing every
     * check calls verifyCode.
     */
    private void verifyOrSend() {
        boolean ready = false;
        int messageId = 0;
        // A hidden code area means no code has been sent yet, and the confirm button of that
        // dialog calls requestCode.
        if (codeLayout.getVisibility() == View.GONE) {
            messageId = R.string.dialog_message_need_referral_code;
        } else if (codeInput.getText().toString().length() != 6) {
            messageId = R.string.dialog_message_input_code;
        } else if (carrierIndex >= 6 && !agreeCheckBox1.isChecked() && !agreeCheckBox2.isChecked() && !agreeCheckBox3.isChecked() && !agreeCheckBox4.isChecked() && !agreeCheckBox5.isChecked()) {
            messageId = R.string.dialog_message_check_terms;
        } else if (!agreeCheckBox1.isChecked()) {
            messageId = R.string.dialog_message_check_terms_1;
        } else if (!agreeCheckBox2.isChecked()) {
            messageId = R.string.dialog_message_check_terms_2;
        } else if (!agreeCheckBox3.isChecked()) {
            messageId = R.string.dialog_message_check_terms_3;
        } else if (!agreeCheckBox4.isChecked()) {
            messageId = R.string.dialog_message_check_terms_4;
        } else if (!agreeCheckBox5.isChecked() && carrierIndex >= 6) {
            messageId = R.string.dialog_message_check_terms_5;
        } else {
            ready = true;
        }

        if (ready) {
            verifyCode();
        } else if (messageId == R.string.dialog_message_check_terms) {
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                    .content(messageId)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            agreeAllCheckBox.setChecked(true);
                            agreeCheckBox1.setChecked(true);
                            agreeCheckBox2.setChecked(true);
                            agreeCheckBox3.setChecked(true);
                            agreeCheckBox4.setChecked(true);
                            if (carrierIndex >= 6) agreeCheckBox5.setChecked(true);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        } else if (messageId == R.string.dialog_message_need_referral_code) {
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                    .content(messageId)
                    .positiveText(R.string.confirm)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            requestCode();
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                    .content(messageId)
                    .positiveText(R.string.confirm)
                    .show();
        }
    }

    /**
     * Checks the personal fields in order and stops at the first problem: empty name, birth input
     * not eight characters, a validateBirthDate failure, no user type, no carrier, a phone shorter
     * than ten characters, or the customer-center number with its dashes removed. With send true a
     * complete form goes to requestCode; with send false nothing is sent and only the result is
     * returned.
     */
    private boolean validateForm(final boolean send) {
        boolean error = false;
        int messageId = 0;
        if (StringUtil.isEmpty(nameInput.getText().toString())) {
            error = true;
            messageId = R.string.dialog_message_input_name;
        } else if (birthInput.getText().toString().length() != 8) {
            error = true;
            messageId = R.string.dialog_message_input_birth;
        } else if (!validateBirthDate()) {
            error = true;
        } else if (userType == 0) {
            error = true;
            messageId = R.string.dialog_message_select_user_type;
        } else if (carrierIndex == 0) {
            error = true;
            messageId = R.string.dialog_message_select_carrie;
        } else if (phoneInput.getText().toString().length() < 10) {
            error = true;
            messageId = R.string.dialog_message_input_phone_number_2;
        } else if (phoneInput.getText().toString().equals(AppConstants.CUSTOMER_CENTER_PHONE.replace("-", ""))) {
            error = true;
            messageId = R.string.dialog_message_you_can_not_phone_number;
        }

        if (!error && send) {
            requestCode();
        } else {
            // messageId is 0 both for a complete form with send false and for a birth-date
            // failure, and in both cases no dialog is built here.
            if (messageId != 0) {
                final int errorId = messageId;
                new MaterialDialog.Builder(activity)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                        .content(messageId)
                        .positiveText("확인")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Only the phone-length error moves focus and the keyboard to the
                                // phone field once its dialog is confirmed.
                                if (errorId == R.string.dialog_message_input_phone_number_2) {
                                    phoneInput.requestFocus();
                                    TextUtil.showKeyboard(getContext(), phoneInput);
                                }
                            }
                        })
                        .show();
            }
        }
        return !error;
    }

    /**
     * Launches the hint intent through MainActivity's contactPickerLauncher, but only when the
     * host is MainActivity and the launcher is set; any exception from building or launching the
     * request is swallowed.
     */
    private void startConsentIntent(PendingIntent pendingIntent) {
        try {
            if (this.activity instanceof MainActivity) {
                MainActivity activity = (MainActivity) this.activity;
                if (activity.contactPickerLauncher != null) {
                    IntentSenderRequest request = new IntentSenderRequest.Builder(pendingIntent).build();
                    activity.contactPickerLauncher.launch(request);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces maxAge with the integer in the response value; a null response or text that is not
     * a number leaves the current limit in place.
     */
    private void applyMaxAge(ApiResponse response) {
        if (response != null) {
            try {
                int maxAge = Integer.parseInt(response.getValue());
                this.maxAge = maxAge;
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Same as applyMaxAge, applied to minAge.
     */
    private void applyMinAge(ApiResponse response) {
        if (response != null) {
            try {
                int minAge = Integer.parseInt(response.getValue());
                this.minAge = minAge;
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Inflates the layout, resets verified and subscribes to event 13 for the maximum age and
     * event 14 for the minimum, using the view lifecycle owner. It then starts the availability
     * check and the SMS retriever.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_number_input, container, false);
        super.bindViews(rootView, inflater, container);
        super.setTitle(getString(R.string.title_phone_cert));
        super.setOverlayVisible(false);

        verified = false;

        screenName = "PhoneNumberInputFragment";

        EventHub.getEvent(13).observe(getViewLifecycleOwner(), response -> {
            applyMaxAge(response);
        });

        EventHub.getEvent(14).observe(getViewLifecycleOwner(), response -> {
            applyMinAge(response);
        });

        checkAvailability();

        startSmsRetriever();

        return rootView;
    }

    /**
     * Fills the phone field and simulates a tap on the send button, so the number goes through
     * validateForm(true) and, if the form is complete, on to requestCode.
     */
    public void setPhoneNumber(String phoneNumber) {
        phoneInput.setText(phoneNumber);
        sendCodeButton.performClick();
    }

    /**
     * Registers a receiver for the app's code broadcast unless one is already registered. A
     * broadcast puts its code extra into the code field, sets smsResultCode to 1 and calls
     * verifyCode directly, without the length and terms checks of verifyOrSend.
     */
    private void registerSmsReceiver() {
        if (smsReceiver != null) {
            Logger.debug("registerReceiver : not null");
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (codeInput != null) {
                        String code = intent.getStringExtra("code");
                        codeInput.setText(code);
                        smsResultCode = 1;
                        verifyCode();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(e);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.peldavio.someday.sms_retriever");
        // Not exported from Android 13 on, so only broadcasts from inside the app reach this receiver there.
        if (Build.VERSION.SDK_INT >= 33) activity.registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else activity.registerReceiver(smsReceiver, filter);
    }

    /**
     * Unregisters the receiver so no broadcast code is applied while the screen is paused;
     * clearing the field lets onResume register a new one.
     */
    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("onPause phoneCert");
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSmsReceiver();
    }

    /**
     * Drops any pending reminder and stops the countdown so neither fires after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler4 != null) {
            handler4.removeCallbacksAndMessages(null);
        }
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    /**
     * Sends the entered details to the certification server to get a new code. A pending reminder
     * is dropped first, so at most one is scheduled at a time. phoneNumberRaw and requestId are
     * replaced here and reused later by verifyCode. Loading is shown before the call, and
     * restartDismissTimer runs on both success and failure.
     */
    private void requestCode() {
        if (handler4 != null) {
            handler4.removeCallbacksAndMessages(null);
        }
        int siteCode = AppPrefs.getUserId(activity);
        // A stored user id of 0 or less falls back to the default code.
        if (siteCode <= 0) siteCode = AppConstants.DEFAULT_CODE;
        phoneNumberRaw = phoneInput.getText().toString();
        requestId = siteCode + "_" + System.currentTimeMillis();
        ApiService apiService = ApiClient.withBaseUrl("https://cert.app.example/").create(ApiService.class);
        Call<JsonObject> t = apiService.requestCertCode(
                nameInput.getText().toString(), birthInput.getText().toString(),
                userType, phoneNumberRaw, carrierIndex, 2, personalVerify ? 1 : 0,
                requestId, sendCount);

        showLoading();
        ApiCallback callback = new ApiCallback(activity, "request_phone_cert_code_v2") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                restartDismissTimer();
                // sendCount goes up on every successful response, including ones whose result code
                // is not 1; failed calls leave it unchanged.
                sendCount++;
                int resultCode = object.optInt("result_code");
                String resultMsg = object.optString("result_msg");
                // Result code 1 starts or restarts the three-minute countdown, hides the banner
                // image, sets the banner area to 40 dp and schedules the reminder for 40 seconds
                // later. Any other code shows the server's message.
                if (resultCode == 1) {
                    startCodeTimer();
                    bannerImage.setVisibility(View.GONE);
                    bannerArea.getLayoutParams().height = DisplayUtil.dpToPx(activity, 40);
                    bannerArea.requestLayout();

                    String message = "문자로 전송된 인증번호를 입력해 주세요.\n\n" +
                            "혹시 인증번호 문자를 받지 못하셨나요?\n" +
                            "인증 업체의 전화번호(1600-1522)가 차단되었을 수도 있습니다.\n" +
                            "사용하시는 휴대폰의 통신사 사이트에서 차단 내역을 확인해주세요.";

                    showDelayedMessage(40, message);
                } else {
                    new MaterialDialog.Builder(activity)
                            .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                            .content(resultMsg)
                            .cancelable(false)
                            .positiveText("확인")
                            .show();
                }
            }
        };
        t.enqueue(callback);
    }

    /**
     * Starts the SMS Retriever client; its success and failure are only logged here.
     */
    private void startSmsRetriever() {
        // start listening for the verification SMS
        Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.debug("SmsRetrieverClient success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.debug("SmsRetrieverClient fail");
                Logger.debug(e.toString());
            }
        });

    }

    /**
     * Prepares code entry: relabels the send button, shows the code area, focuses it with the
     * keyboard and starts a 180-second countdown that ticks once per second. The timer is created
     * once and reused, so cancel followed by start always restarts it from the full three minutes.
     */
    private void startCodeTimer() {
        sendCodeButton.setText(R.string.retry_request_code);
        codeLayout.setVisibility(View.VISIBLE);

        codeInput.requestFocus();
        TextUtil.showKeyboard(activity, codeInput);

        if (codeTimer == null) {
            codeTimer = new CountDownTimer(180000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // With 125000 ms left this gives 2 minutes and 125 - 120 = 5 seconds, with the
                    // seconds zero-padded to 05.
                    timerText.setText(String.format("%d분 %02d초",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    ));
                }

                @Override
                public void onFinish() {
                    // The expiry dialog is skipped while a verification is in flight or the
                    // activity is finishing; confirming it clears the code and requests a new one.
                    if (codeActive && !activity.isFinishing()) {
                        new MaterialDialog.Builder(activity)
                                .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                                .content(R.string.dialog_message_code_expired)
                                .positiveText(R.string.confirm)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        codeInput.setText("");
                                        requestCode();
                                    }
                                })
                                .cancelable(false)
                                .negativeText(R.string.cancel)
                                .show();
                    }
                }
            };
        }
        codeTimer.cancel();
        codeTimer.start();
    }

    /**
     * Sends the entered code together with requestId, phoneNumberRaw and smsResultCode. On a
     * successful response the countdown stops and codeActive is set again. Result code 1 stores
     * the name, the formatted phone, the birthday and the gender as a string, then sets verified;
     * any other code shows the server's message.
     */
    private void verifyCode() {
        ApiService apiService = ApiClient.withBaseUrl("https://cert.app.example/").create(ApiService.class);
        Call<JsonObject> t = apiService.verifyCertCode(codeInput.getText().toString(), requestId, phoneNumberRaw, smsResultCode);
        showLoading();
        // Cleared before the call so the countdown's expiry dialog stays quiet while the response
        // is pending.
        codeActive = false;
        ApiCallback apiCallback = new ApiCallback(activity, "verify_phone_cert_code_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                restartDismissTimer();
                codeTimer.cancel();
                codeActive = true;
                int resultCode = object.optInt("result_code");
                String resultMsg = object.optString("result_msg");
                String name = object.optString("name");
                String phoneNo = object.optString("phone_no");
                String birthday = object.optString("birthday");
                int sex_code = object.optInt("gender");

                if (resultCode == 1) {
                    userName = name;
                    phoneNumber = StringUtil.formatPhone(phoneNo);
                    PhoneNumberInputFragment.this.birthday = birthday;
                    gender = "" + sex_code;
                    verified = true;
                } else {
                    new MaterialDialog.Builder(activity)
                            .cancelable(false)
                            .contentColor(ContextCompat.getColor(activity, R.color.color222222))
                            .content(resultMsg)
                            .positiveText("확인")
                            .show();
                }
                // Every result code except 11 leaves the screen, whether or not verification
                // succeeded; 11 keeps the form open.
                if (resultCode != 11) {
                    activity.onBackPressed();
                }
            }
        };
        t.enqueue(apiCallback);
    }

    /**
     * Looks up every view and attaches the listeners. The carrier and detail option areas start
     * hidden and are revealed by the user-type and carrier choices; the extra layout also starts
     * hidden.
     */
    @Override
    public void onViewBound(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        descriptionText = (AnyTextView) view.findViewById(R.id.text_description);

        String guide = "단 10초 만에 간편하게 본인확인 받고!\n진짜 회원을 만나세요!";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(guide);
        TextUtil.highlight(spannableString, guide, "10초 만에 간편하게", "#ff3231");
        descriptionText.setText(spannableString);

        nameInput = (AppCompatEditText) view.findViewById(R.id.name);
        birthInput = (AppCompatEditText) view.findViewById(R.id.birth);
        birthInput.setHint("생년월일 (8자리)");

        carrierOptionsLayout = (LinearLayout) view.findViewById(R.id.layout_carrie_options);
        detailOptionsLayout = (LinearLayout) view.findViewById(R.id.layout_detail_options);

        ServiceTypeClickListener serviceTypeClickListener = new ServiceTypeClickListener();
        serviceTypeButton1 = (AnyButton) view.findViewById(R.id.button_service_type_1);
        serviceTypeButton2 = (AnyButton) view.findViewById(R.id.button_service_type_2);
        serviceTypeButton1.setOnClickListener(serviceTypeClickListener);
        serviceTypeButton2.setOnClickListener(serviceTypeClickListener);

        UserTypeClickListener userTypeClickListener = new UserTypeClickListener();
        userTypeButton1 = (AnyButton) view.findViewById(R.id.button_user_type_1);
        userTypeButton2 = (AnyButton) view.findViewById(R.id.button_user_type_2);
        userTypeButton1.setOnClickListener(userTypeClickListener);
        userTypeButton2.setOnClickListener(userTypeClickListener);

        CarrierClickListener carrierClickListener = new CarrierClickListener();
        carrierButton1 = (AnyButton) view.findViewById(R.id.button_carrier_1);
        carrierButton2 = (AnyButton) view.findViewById(R.id.button_carrier_2);
        carrierButton3 = (AnyButton) view.findViewById(R.id.button_carrier_3);
        carrierButton4 = (AnyButton) view.findViewById(R.id.button_carrier_4);
        carrierButton1.setOnClickListener(carrierClickListener);
        carrierButton2.setOnClickListener(carrierClickListener);
        carrierButton3.setOnClickListener(carrierClickListener);
        carrierButton4.setOnClickListener(carrierClickListener);

        bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        // The banner height follows a 954:299 ratio of width to height: if dpToPx turns the width
        // into 1920, the height is 1920 * 299 / 954 = 601 after integer division.
        int width = DisplayUtil.screenWidth - 40;
        int height = DisplayUtil.dpToPx(activity, width) * 299 / 954;
        bannerImage.getLayoutParams().height = height;

        carrierOptionsLayout.setVisibility(View.GONE);
        detailOptionsLayout.setVisibility(View.GONE);

        phoneInput = (AppCompatEditText) view.findViewById(R.id.phone);

        sendCodeButton = (AnyButton) view.findViewById(R.id.button_send_code);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm(true);
            }
        });

        resendButton = (AnyButton) view.findViewById(R.id.button_resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend only restarts an existing countdown; it does not send a new request.
                if (codeTimer != null) {
                    codeTimer.cancel();
                    codeTimer.start();
                }
            }
        });

        codeLayout = (LinearLayout) view.findViewById(R.id.layout_code);
        codeInput = (AppCompatEditText) view.findViewById(R.id.code);
        timerText = (AppCompatTextView) view.findViewById(R.id.text_timer);

        expandArrow = (ImageView) view.findViewById(R.id.icon_expand);
        expandArrow.setOnClickListener(new ExpandClickListener());
        extraLayout = (LinearLayout) view.findViewById(R.id.layout_extra);
        termsContentLayout = (LinearLayout) view.findViewById(R.id.layout_terms_content);
        carrierListLayout = (LinearLayout) view.findViewById(R.id.layout_carrier_list);
        extraLayout.setVisibility(View.GONE);

        bannerArea = view.findViewById(R.id.banner_area);

        AgreeClickListener agreeClickListener = new AgreeClickListener();
        agreeAllCheckBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox_agree_all);
        agreeCheckBox1 = (AppCompatCheckBox) view.findViewById(R.id.checkbox_agree_1);
        agreeCheckBox2 = (AppCompatCheckBox) view.findViewById(R.id.checkbox_agree_2);
        agreeCheckBox3 = (AppCompatCheckBox) view.findViewById(R.id.checkbox_agree_3);
        agreeCheckBox4 = (AppCompatCheckBox) view.findViewById(R.id.checkbox_agree_4);
        agreeCheckBox5 = (AppCompatCheckBox) view.findViewById(R.id.checkbox_agree_5);

        agreeAllCheckBox.setOnClickListener(agreeClickListener);
        agreeCheckBox1.setOnClickListener(agreeClickListener);
        agreeCheckBox2.setOnClickListener(agreeClickListener);
        agreeCheckBox3.setOnClickListener(agreeClickListener);
        agreeCheckBox4.setOnClickListener(agreeClickListener);
        agreeCheckBox5.setOnClickListener(agreeClickListener);

        // All six checkboxes share one typeface loaded from the app's assets.
        final Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
        agreeAllCheckBox.setTypeface(typeface);
        agreeCheckBox1.setTypeface(typeface);
        agreeCheckBox2.setTypeface(typeface);
        agreeCheckBox3.setTypeface(typeface);
        agreeCheckBox4.setTypeface(typeface);
        agreeCheckBox5.setTypeface(typeface);

        TermsClickListener termsClickListener = new TermsClickListener();
        termsButton1 = (AnyButton) view.findViewById(R.id.button_terms_1);
        termsButton2 = (AnyButton) view.findViewById(R.id.button_terms_2);
        termsButton3 = (AnyButton) view.findViewById(R.id.button_terms_3);
        termsButton4 = (AnyButton) view.findViewById(R.id.button_terms_4);
        termsButton5 = (AnyButton) view.findViewById(R.id.button_terms_5);
        termsButton1.setOnClickListener(termsClickListener);
        termsButton2.setOnClickListener(termsClickListener);
        termsButton3.setOnClickListener(termsClickListener);
        termsButton4.setOnClickListener(termsClickListener);
        termsButton5.setOnClickListener(termsClickListener);

        confirmButton = (AnyButton) view.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateForm(false) checks the personal fields without sending anything; only
                // when they pass are the code and the terms checked.
                if (validateForm(false)) {
                    verifyOrSend();
                }
            }
        });

        // Loaded once here; selectCarrier reads from it by the list position chosen in the dialog.
        options = Arrays.asList(getResources().getStringArray(R.array.carrier_items));

        // performClick toggles the all-agree box and runs AgreeClickListener, which copies the new
        // state to all five boxes.
        agreeAllCheckBox.performClick();

        // Focus starts on the name field, which is the first field validateForm checks.
        nameInput.requestFocus();
    }
}
