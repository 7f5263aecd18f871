/*
 * Shows the app's notification preferences and keeps them in step with a server and with the
 * system's notification permission. When the view is created, it asks the server for the current
 * flags through "getAlertStatus" and uses the answer to hide some rows and set each toggle's
 * selected state. Each toggle tap sends one "a_XXX" key and a 0/1 value through "setAlertStatus".
 * onResume re-reads the system permission into notificationsEnabled, which drives the warning
 * banner and blocks some toggles from turning on. A LiveData from eventBus fills the event texts
 * and the settings button title once per view.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.TextUtil;

import app.text.TypefaceSpan;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 알림 설정 화면.
 * - 시스템 알림 설정 상태 안내 / 개별 알림 수신 ON/OFF 토글
 */
public class NotificationSettingsFragment extends BaseFragment {

    private AnyTextView headerText1;
    private AnyTextView headerText2;
    private LinearLayout warningLayout;
    private AnyTextView alertText1;
    private AnyTextView alertText2;
    private AnyTextView alertText3;

    private AnyButton settingsButton;

    private LinearLayout sectionLayout1;
    private AnyTextView sectionTitle1;
    private LinearLayout sectionLayout2;
    private AnyTextView sectionTitle2;
    private LinearLayout sectionLayout3;
    private AnyTextView sectionTitle3;
    private AnyTextView sectionTitle4;

    /**
     * Row containers that loadAlertStatus hides when the server sends the matching "b_XXX" flag as
     * 1; rows 101–108 form the first section and 201–204 the second.
     */
    private LinearLayout item101;
    private LinearLayout item102;
    private LinearLayout item103;
    private LinearLayout item104;
    private LinearLayout item105;
    private LinearLayout item106;
    private LinearLayout item107;
    private LinearLayout item108;

    private LinearLayout item201;
    private LinearLayout item202;
    private LinearLayout item203;
    private LinearLayout item204;

    private AnyTextView eventHeadText;
    private AnyTextView eventBodyText;

    private LinearLayout item301;
    private AnyTextView sectionTitle5;
    private AnyTextView sectionTitle6;

    /**
     * The tag set in onViewBound is both the key sent to the server and the key read back in
     * loadAlertStatus, so tag, field and response key must stay aligned.
     */
    private ImageButton toggle101;
    private ImageButton toggle102;
    private ImageButton toggle103;
    private ImageButton toggle104;
    private ImageButton toggle105;
    private ImageButton toggle106;
    private ImageButton toggle107;
    private ImageButton toggle108;

    private ImageButton toggle201;
    private ImageButton toggle202;
    private ImageButton toggle203;
    private ImageButton toggle204;

    private ImageButton toggle301;

    private ImageButton toggle501;

    /**
     * Last known system permission, written only in onResume; it stays false until the first
     * onResume, so until then AlertToggleListener treats notifications as off.
     */
    private boolean notificationsEnabled = false;


    /**
     * The list position goes into the base-class field screenIndex, and the extras bundle becomes
     * the fragment arguments as given.
     */
    public static NotificationSettingsFragment newInstance(int listIndex, Bundle extras) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        fragment.setArguments(extras);
        fragment.screenIndex = listIndex;
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();

        // warningLayout is null until onViewBound has run; re-reading the permission on every
        // resume makes the banner update after the user comes back from the system settings
        // screen.
        if(warningLayout != null) {
            notificationsEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            if (!notificationsEnabled) {
                warningLayout.setVisibility(View.VISIBLE);
            } else {
                warningLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        super.bindViews(view, inflater, container);

        super.setTitle(getString(R.string.profile_alert_setting_title));
        super.setOverlayVisible(true);
        super.setLeftButton(true, R.drawable.btn_preview);

        // Only the bottom padding is set, to 50dp converted to pixels; left, top and right become
        // 0.
        if(AppConfig.useTopPadding) {
            View topLayout = view.findViewById(R.id.layout_top);
            topLayout.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0F));
        }

        // The success callback writes to the item, section and toggle fields assigned in
        // onViewBound, so those views must be bound before it runs.
        loadAlertStatus();

        // The raw LiveData is captured so applyEventNotice can drop its observers after the first
        // non-null response; the observer is tied to the view lifecycle, so it also stops when the
        // view is destroyed.
        LiveData liveData = eventBus.getLiveData(71);
        liveData.observe(getViewLifecycleOwner(), response -> applyEventNotice(liveData, (ApiResponse) response));

        // 서버에 저장된 시스템 알림 상태가 실제와 다르면 동기화
        int savedPushState = AppPrefs.getPushState(activity);
        // Maps the permission to the same 0/1 scale as the stored push state. For example, stored
        // 1 but permission now off gives alertState 0, so "sys_noti"=0 is sent. The preference is
        // only updated when that request succeeds, so after a failure the mismatch remains and the
        // request is sent again next time the view is created.
        int alertState = NotificationManagerCompat.from(activity).areNotificationsEnabled()? 1 : 0;
        if(savedPushState != alertState) {
            sendAlertStatus("sys_noti", alertState);
        }

        return view;
    }


    @Override
    public void onViewBound(View rootView) {
        headerText1 = (AnyTextView) rootView.findViewById(R.id.text_header_1);
        headerText2 = (AnyTextView) rootView.findViewById(R.id.text_header_2);
        warningLayout = (LinearLayout) rootView.findViewById(R.id.layout_warning);

        alertText1 = (AnyTextView) rootView.findViewById(R.id.text_alert_1);
        alertText2 = (AnyTextView) rootView.findViewById(R.id.text_alert_2);
        alertText3 = (AnyTextView) rootView.findViewById(R.id.text_alert_3);

        settingsButton = (AnyButton) rootView.findViewById(R.id.btn_setting);
        // The settings button opens the system notification screen directly, with no confirmation
        // dialog.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }
        });

        sectionTitle1 = (AnyTextView) rootView.findViewById(R.id.text_section_title_1);
        sectionLayout1 = (LinearLayout) rootView.findViewById(R.id.layout_section_1);
        item101 = (LinearLayout) rootView.findViewById(R.id.item_101);
        item102 = (LinearLayout) rootView.findViewById(R.id.item_102);
        item103 = (LinearLayout) rootView.findViewById(R.id.item_103);
        item104 = (LinearLayout) rootView.findViewById(R.id.item_104);
        item105 = (LinearLayout) rootView.findViewById(R.id.item_105);
        item106 = (LinearLayout) rootView.findViewById(R.id.item_106);
        item107 = (LinearLayout) rootView.findViewById(R.id.item_107);
        item108 = (LinearLayout) rootView.findViewById(R.id.item_108);

        sectionTitle2 = (AnyTextView) rootView.findViewById(R.id.text_section_title_2);
        sectionLayout2 = (LinearLayout) rootView.findViewById(R.id.layout_section_2);
        sectionTitle3 = (AnyTextView) rootView.findViewById(R.id.text_section_title_3);
        item201 = (LinearLayout) rootView.findViewById(R.id.item_201);
        item202 = (LinearLayout) rootView.findViewById(R.id.item_202);
        item203 = (LinearLayout) rootView.findViewById(R.id.item_203);
        item204 = (LinearLayout) rootView.findViewById(R.id.item_204);

        sectionTitle4 = (AnyTextView) rootView.findViewById(R.id.text_section_title_4);
        sectionTitle5 = (AnyTextView) rootView.findViewById(R.id.text_section_title_5);
        item301 = (LinearLayout) rootView.findViewById(R.id.item_301);
        sectionTitle6 = (AnyTextView) rootView.findViewById(R.id.text_section_title_6);
        eventHeadText = (AnyTextView) rootView.findViewById(R.id.text_event_head);
        sectionLayout3 = (LinearLayout) rootView.findViewById(R.id.layout_section_3);
        eventBodyText = (AnyTextView) rootView.findViewById(R.id.text_event_body);

        toggle101 = (ImageButton) rootView.findViewById(R.id.button_toggle_101);
        toggle102 = (ImageButton) rootView.findViewById(R.id.button_toggle_102);
        toggle103 = (ImageButton) rootView.findViewById(R.id.button_toggle_103);
        toggle104 = (ImageButton) rootView.findViewById(R.id.button_toggle_104);
        toggle105 = (ImageButton) rootView.findViewById(R.id.button_toggle_105);
        toggle106 = (ImageButton) rootView.findViewById(R.id.button_toggle_106);
        toggle107 = (ImageButton) rootView.findViewById(R.id.button_toggle_107);
        toggle108 = (ImageButton) rootView.findViewById(R.id.button_toggle_108);

        toggle201 = (ImageButton) rootView.findViewById(R.id.button_toggle_201);
        toggle202 = (ImageButton) rootView.findViewById(R.id.button_toggle_202);
        toggle203 = (ImageButton) rootView.findViewById(R.id.button_toggle_203);
        toggle204 = (ImageButton) rootView.findViewById(R.id.button_toggle_204);

        toggle301 = (ImageButton) rootView.findViewById(R.id.button_toggle_301);

        toggle501 = (ImageButton) rootView.findViewById(R.id.button_toggle_501);

        // Each toggle gets its own listener instance; the listener reads everything it needs from
        // the clicked view (its tag and selected state), so no per-toggle state is kept.
        toggle101.setOnClickListener(new AlertToggleListener());
        toggle102.setOnClickListener(new AlertToggleListener());
        toggle103.setOnClickListener(new AlertToggleListener());
        toggle104.setOnClickListener(new AlertToggleListener());
        toggle105.setOnClickListener(new AlertToggleListener());
        toggle106.setOnClickListener(new AlertToggleListener());
        toggle107.setOnClickListener(new AlertToggleListener());
        toggle108.setOnClickListener(new AlertToggleListener());
        toggle201.setOnClickListener(new AlertToggleListener());
        toggle202.setOnClickListener(new AlertToggleListener());
        toggle203.setOnClickListener(new AlertToggleListener());
        toggle204.setOnClickListener(new AlertToggleListener());
        toggle301.setOnClickListener(new AlertToggleListener());
        toggle501.setOnClickListener(new AlertToggleListener());

        // Tags beginning "a_1" or "a_5" are the ones AlertToggleListener holds back while system
        // notifications are off; "a_2xx" and "a_3xx" can be switched freely.
        toggle101.setTag("a_101");
        toggle102.setTag("a_102");
        toggle103.setTag("a_103");
        toggle104.setTag("a_104");
        toggle105.setTag("a_105");
        toggle106.setTag("a_106");
        toggle107.setTag("a_107");
        toggle108.setTag("a_108");
        toggle201.setTag("a_201");
        toggle202.setTag("a_202");
        toggle203.setTag("a_203");
        toggle204.setTag("a_204");
        toggle301.setTag("a_301");
        toggle501.setTag("a_501");

        Typeface mediumType = TextUtil.getTypeface(activity, TextUtil.FONT_MEDIUM);

        String header1Text = getString(R.string.noti_setting_desc_1);
        SpannableStringBuilder ssb = new SpannableStringBuilder(header1Text);
        // The span length is the exact character count of the literal phrase (7 here), so the
        // string resource must contain that phrase as written and the length must change if the
        // phrase does.
        int startIndex = header1Text.indexOf("차별화된 알림");
        ssb.setSpan(new TypefaceSpan("", mediumType), startIndex, startIndex + 7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headerText1.setText(ssb);

        String header2Text = getString(R.string.noti_setting_desc_2);
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(header2Text);
        // Same rule as above, with a 12-character phrase.
        startIndex = header2Text.indexOf("인연을 놓치지 않으려면");
        ssb2.setSpan(new TypefaceSpan("", mediumType), startIndex, startIndex + 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        headerText2.setText(ssb2);

        String alert1Text = getString(R.string.noti_setting_desc_3);
        SpannableStringBuilder ssb3 = new SpannableStringBuilder(alert1Text);
        int idx = alert1Text.indexOf("알림 허용");
        // Both 5-character phrases get the same red colour; each indexOf finds only the first
        // occurrence of its phrase.
        ssb3.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), idx, idx + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        idx = alert1Text.indexOf("꺼짐 상태");
        ssb3.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), idx, idx + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        alertText1.setText(ssb3);

        String alert2Text = getString(R.string.noti_setting_desc_4);
        SpannableStringBuilder ssb4 = new SpannableStringBuilder(alert2Text);
        idx = alert2Text.indexOf("현재는 아래");
        ssb4.setSpan(new TypefaceSpan("", mediumType), idx, idx + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Span length 14 counts the final period, so the bold run ends with the sentence.
        idx = alert2Text.indexOf("푸시를 받으실 수 없어요.");
        ssb4.setSpan(new TypefaceSpan("", mediumType), idx, idx + 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        alertText2.setText(ssb4);
    }


    /**
     * Fills the event head and body texts and may replace the settings button title from a JSON
     * response body.
     */
    private void applyEventNotice(LiveData liveData, ApiResponse response) {
        // A null value is ignored without removing the observer, so the next non-null value is
        // still handled.
        if(response == null)
            return;
        // Removing observers before parsing makes this run once per view, even if the body then
        // fails to parse.
        liveData.removeObservers(getViewLifecycleOwner());

        try {
            JSONObject resObj = new JSONObject(response.getBody());
            JSONObject eventObj = resObj.optJSONObject("event_notice");
            JSONObject txtObj = resObj.optJSONObject("alert_settings");
            if(txtObj != null) {
                // An empty or missing "btn_title" keeps the button text from the layout.
                String title = txtObj.optString("btn_title", "");
                if(!title.equals(""))
                    settingsButton.setText(title);
            }
            if(eventObj != null) {
                // optString without a default returns an empty string for a missing key, so an
                // "event_notice" object without "head" or "text" clears that text view.
                String headText = eventObj.optString("head");
                String bodyText = eventObj.optString("text");
                eventHeadText.setText(headText);
                eventBodyText.setText(bodyText);
            }
        } catch (JSONException e) {
        }
    }


    private void loadAlertStatus() {
        // Asks the server for the current flags; the last two arguments are empty strings.
        Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class)
                .request("getAlertStatus", AppConstants.userNo, "", "");
        // Both callbacks call restartDismissTimer after the base handling, so every call to
        // showLoading here is followed by it on success and on failure alike.
        showLoading();
        call.enqueue(new ApiCallback(activity, "getAlertStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                super.onSuccess(resultObj);
                restartDismissTimer();

                // If "alert_status" is missing, no row is hidden and every toggle keeps its layout
                // state.
                JSONObject statusObj = resultObj.optJSONObject("alert_status");
                if(statusObj != null) {
                    // Counts the hidden rows of the first section; when all eight are hidden, its
                    // layout and both of its titles are hidden too.
                    int offCount1 = 0;
                    if(statusObj.optInt("b_101", 0) == 1) {
                        item101.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_102", 0) == 1) {
                        item102.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_103", 0) == 1) {
                        item103.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_104", 0) == 1) {
                        item104.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_105", 0) == 1) {
                        item105.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_106", 0) == 1) {
                        item106.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_107", 0) == 1) {
                        item107.setVisibility(View.GONE);
                        offCount1++;
                    }
                    if(statusObj.optInt("b_108", 0) == 1) {
                        item108.setVisibility(View.GONE);
                        offCount1++;
                    }
                    else {
                        // item108 is also hidden when its flag is not 1 but ALERT_MODE is 2, and
                        // still counts toward the eight. Example: b_101–b_107 all 1, b_108 0,
                        // ALERT_MODE 2 gives offCount1 = 8, so the whole first section is hidden.
                        if(AppConstants.ALERT_MODE == 2) {
                            item108.setVisibility(View.GONE);
                            offCount1++;
                        }
                    }
                    if(offCount1 == 8) {
                        sectionLayout1.setVisibility(View.GONE);
                        sectionTitle1.setVisibility(View.GONE);
                        sectionTitle2.setVisibility(View.GONE);
                    }

                    int offCount2 = 0;
                    if(statusObj.optInt("b_201", 0) == 1) {
                        item201.setVisibility(View.GONE);
                        offCount2++;
                    }
                    if(statusObj.optInt("b_202", 0) == 1) {
                        item202.setVisibility(View.GONE);
                        offCount2++;
                    }
                    if(statusObj.optInt("b_203", 0) == 1) {
                        item203.setVisibility(View.GONE);
                        offCount2++;
                    }
                    if(statusObj.optInt("b_204", 0) == 1) {
                        item204.setVisibility(View.GONE);
                        offCount2++;
                    }
                    // sectionTitle3 and sectionTitle4 are both hidden with section two's layout,
                    // even though sectionTitle4 is bound next to section three's views.
                    if(offCount2 == 4) {
                        sectionLayout2.setVisibility(View.GONE);
                        sectionTitle3.setVisibility(View.GONE);
                        sectionTitle4.setVisibility(View.GONE);
                    }
                    // b_301 hides only sectionTitle5, item301 and sectionTitle6; sectionLayout3
                    // and the event texts stay visible.
                    if(statusObj.optInt("b_301", 0) == 1) {
                        sectionTitle5.setVisibility(View.GONE);
                        item301.setVisibility(View.GONE);
                        sectionTitle6.setVisibility(View.GONE);
                    }

                    // optInt falls back to 0, so a missing or non-numeric "a_XXX" value leaves
                    // that toggle unselected; toggle501 has no matching "b_" flag and is never
                    // hidden here.
                    toggle101.setSelected(statusObj.optInt("a_101") == 1);
                    toggle102.setSelected(statusObj.optInt("a_102") == 1);
                    toggle103.setSelected(statusObj.optInt("a_103") == 1);
                    toggle104.setSelected(statusObj.optInt("a_104") == 1);
                    toggle105.setSelected(statusObj.optInt("a_105") == 1);
                    toggle106.setSelected(statusObj.optInt("a_106") == 1);
                    toggle107.setSelected(statusObj.optInt("a_107") == 1);
                    toggle108.setSelected(statusObj.optInt("a_108") == 1);
                    toggle201.setSelected(statusObj.optInt("a_201") == 1);
                    toggle202.setSelected(statusObj.optInt("a_202") == 1);
                    toggle203.setSelected(statusObj.optInt("a_203") == 1);
                    toggle204.setSelected(statusObj.optInt("a_204") == 1);
                    toggle301.setSelected(statusObj.optInt("a_301") == 1);
                    toggle501.setSelected(statusObj.optInt("a_501") == 1);
                }
            }
        });
    }


    /**
     * Sends one key and a 0/1 value with a fixed last argument of 2. key and value are captured by
     * the callback to decide what to do with the answer.
     */
    private void sendAlertStatus(String key, int value) {
        Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class)
                .requestWithValue("setAlertStatus", AppConstants.userNo, key, value, 2);
        showLoading();
        call.enqueue(new ApiCallback(activity, "setAlertStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                super.onSuccess(resultObj);
                restartDismissTimer();

                // Only the "sys_noti" sync updates the stored push state; toggle keys instead show
                // the server's "msg" text in a dialog when it is not empty.
                if(key.equals("sys_noti")) {
                    AppPrefs.setPushState(activity, value);
                } else {
                    // The toggle was already flipped by AlertToggleListener before this request,
                    // and nothing in this callback changes its selected state.
                    String message = resultObj.optString("msg");
                    if(!message.equals(""))
                        DialogHelper.showMessageDialog(activity, message);
                }
            }
        });
    }


    /**
     * Shown when the user tries to turn on an "a_1xx" or "a_5xx" toggle while system notifications
     * are off. The dialog cannot be dismissed by tapping outside, the negative button only closes
     * it, and the positive button leads to the system settings screen. The toggle is left
     * unchanged in both cases.
     */
    private void showDisableConfirmDialog() {
        String message = getString(R.string.noti_disable_confirm);
        new MaterialDialog.Builder(activity)
                .titleColor(ContextCompat.getColor(activity, R.color.dialog_notice_red))
                .title(message)
                .positiveText(getString(R.string.dialog_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .cancelable(false)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // nop
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        openNotificationSettings();
                    }
                }).show();
    }


    /**
     * Both branches use the same action; API 26 and up passes the package through the platform
     * extra, while older versions pass it under the "app_package" and "app_uid" extra keys.
     */
    private void openNotificationSettings() {
        Intent notificationIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notificationIntent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            notificationIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notificationIntent.putExtra("app_package", activity.getPackageName());
            notificationIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }
        startActivity(notificationIntent);
    }


    /**
     * Turns one toggle on or off and sends its new state to the server, unless it is being turned
     * on while system notifications are off.
     */
    private class AlertToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 시스템 알림이 꺼져 있으면 a_1xx / a_5xx 항목을 켜기 전에 안내 다이얼로그 표시
            if(!notificationsEnabled) {
                // Only turning on (currently unselected) is held back; turning any toggle off is
                // always sent.
                if(!v.isSelected()) {
                    String key = v.getTag().toString();
                    // contains is used instead of startsWith, which gives the same result for the
                    // tags set in onViewBound. Example: with notificationsEnabled false, tapping
                    // unselected toggle105 only shows the dialog, while tapping unselected
                    // toggle201 flips it and sends ("a_201", 1).
                    if(key.contains("a_1") || key.contains("a_5")) {
                        showDisableConfirmDialog();
                        return;
                    }
                }
            }
            // The view is flipped first so isSelected already holds the new state when the value
            // is sent: selected sends 1, unselected sends 0.
            v.setSelected(!v.isSelected());
            sendAlertStatus(v.getTag().toString(), v.isSelected() ? 1 : 0);
        }
    }
}
