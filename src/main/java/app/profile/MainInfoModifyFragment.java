/*
 * Edits the signed-in user's basic profile: the nickname, two interest areas each with a sub-area,
 * age visibility, the phone number and, when AppConstants.gender is 2, the public status of area
 * types 11 and 12. Each resume refetches the profile and turns its area codes into labels through
 * chained list requests. Area picks fill the shared areaNames and areaCodes arrays and record
 * codes in selectedAreaCodes and selectedSubAreaCodes, where -1 means none. Saving validates in a
 * fixed order, posts modifyMainInfo and copies the result into AppConstants. confirmLeave compares
 * against those values to detect unsaved edits.
 */
package app.profile;

import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.AppConstants;
import app.util.AppConfig;
import app.util.ResponseParser;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import app.validation.ValidationResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;
import com.google.gson.JsonObject;

/**
 * activity, app, eventBus, screenIndex, screenName, showLoading and restartDismissTimer come from
 * BaseFragment. Every onSuccess callback in this class calls restartDismissTimer before using the
 * response.
 */
public class MainInfoModifyFragment extends BaseFragment implements View.OnClickListener {

    private TextView ageText;
    private AnyTextView birthYearText;
    private ImageView ageIcon;  // 공개, 비공개 여부
    private EditText nicknameInput;
    /**
     * Index 0 and 1 hold the labels of the first and second interest area. The same index is the
     * level in the area dialogs and the slot in selectedAreaCodes.
     */
    private TextView[] areaLabels = new TextView[2];
    private TextView[] subAreaLabels = new TextView[2];
    private AnyTextView adultSection;
    private LinearLayout adultLayout1,adultLayout2;
    private ImageButton adultToggle1,adultToggle2;
    private TextView phoneText;

    /**
     * These hold the items and codes of whichever area or sub-area list dialog was built last.
     * Both dialog callbacks overwrite them, and the selection listeners read them by the tapped
     * position, so the two arrays must keep the same length and order.
     */
    private String[] areaNames;
    private String[] areaCodes;

    /**
     * Server codes of the chosen areas, one per slot; -1 means nothing is chosen. saveMainInfo and
     * confirmLeave map -1 to 0 before sending or comparing.
     */
    public int[] selectedAreaCodes = {-1, -1};
    /**
     * Chosen sub-area codes per slot, using the same -1 convention. A slot is reset to -1 whenever
     * its parent area changes.
     */
    public int[] selectedSubAreaCodes = {-1, -1};

    // 저장하지 않고 나가기로 확인한 경우 true
    private boolean leaveConfirmed = false;
    /**
     * Dialog texts delivered on event-bus stream 68. This stays null until that message arrives,
     * and showPhoneChangeDialog does nothing while it is null.
     */
    private JSONObject phoneDialogInfo;
    /**
     * The nick_valid object from stream 70. When its available field is 1, it supplies the emoji
     * filter's message and switches on the allowed-character check in NicknameTextWatcher.
     */
    private JSONObject nicknameValidity;

    /**
     * Set true after a successful public-status change or a completed save.
     */
    public boolean saved = false;
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the requested public status for one area type. The toggles are not changed on tap;
     * they change only from the area_type and public_status echoed in the success response, which
     * also updates the matching AppConstants flag. A response with any other area_type only sets
     * saved.
     */
    private void sendPublicStatus(int areaType, int publicStatus) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.changePublicStatus(
                "area/changePublicStatus"
                , AppConstants.userNo
                , areaType
                , publicStatus
        );

        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "area/changePublicStatus") {
            @Override
            public void onFailure(Call apiCall, Throwable e) {
                super.onFailure(apiCall, e);
                // A failure still restarts the dismiss timer started with showLoading and leaves
                // the toggle as it was.
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();
                saved = true;
                // Both keys default to 0, so a response without them changes neither toggle.
                int areaType = response.optInt("area_type", 0);
                int publicStatus = response.optInt("public_status", 0);
                // Example: area_type 12 with public_status 1 selects adultToggle2 and sets
                // publicStatusArea12 to true, while public_status 0 deselects it.
                if (areaType == 11) {
                    adultToggle1.setSelected(publicStatus == 1);
                    AppConstants.publicStatusArea11 = publicStatus == 1;
                } else if (areaType == 12) {
                    adultToggle2.setSelected(publicStatus == 1);
                    AppConstants.publicStatusArea12 = publicStatus == 1;
                }
            }
        });
    }
    /**
     * If the server reports the item as available, the age visibility is flipped through
     * app.setMySecretPublic. Otherwise the user is offered the screen opened by openSecretScreen.
     */
    private void checkAgePublicPurchase(String skuId) {

        // The only caller, onClick, passes my_secret_30_day as the item to check.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.checkIfUserHasItems(
                "checkIfUserHasItems"
                , AppConstants.userNo
                , skuId);

        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call apiCall, Throwable e) {
                super.onFailure(apiCall, e);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                // A missing available key counts as not owned and leads to the expiry dialog.
                boolean result = response.optBoolean("available", false);
                response.optString("message");

                if (result) {
                    // The current selection is passed before any flip. The icon and
                    // AppConstants.isAgePublic change only when the handler receives what == 0, so
                    // any other result leaves them untouched.
                    app.setMySecretPublic(getActivity(), "age", ageIcon.isSelected(), new Handler(Looper.getMainLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            if(msg.what == 0){
                                // 성공
                                ageIcon.setSelected(! ageIcon.isSelected());
                                AppConstants.isAgePublic = ageIcon.isSelected();
                                // The message is chosen after the flip, so it describes the new
                                // state.
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(ageIcon.isSelected() ? R.string.act_age_msg_1 : R.string.act_age_msg_0)
                                        .setPositiveButton(R.string.act_confirm, null)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    });
                } else {
                    // Confirming goes on to openSecretScreen for the current user; cancelling
                    // closes the dialog with nothing changed.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.act_age_expire)
                            .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int userNo = AppConstants.userNo;
                            openSecretScreen(userNo);
                        }
                    })
                            .setNegativeButton(R.string.act_cancel, null)
                            .setCancelable(false)
                            .show();
                }

            }
        });
    }


    /**
     * 로그인 정보가 없으면 이를 요청하고, 있으면 회원 정보를 저장한다.
     */
    private void checkLoginAndSave(){

        // With no login info, this only starts the loading indicator and the login request
        // (request code 1), which then runs the save.
        if(AppConfig.loginInfo == null){
            showLoading();
            StringUtil.requestLoginInfo(app, null, this, 1);
        }else{
            saveMainInfo();
        }

    }

    /**
     * Opens the sub-area list for slot areaIndex after checking that its parent area is set. An
     * empty area label blocks either slot, and slot 1 is also blocked when its code is -1. That
     * code comes from picking the placeholder entry, whose label is not empty. Each block shows
     * the same toast.
     */
    private void loadSubAreas(int areaIndex) {
        if (TextUtils.isEmpty(areaLabels[0].getText().toString()) && areaIndex == 0) {
            TextUtil.showToast(activity, R.string.act_selc_area1_2);
            return;
        } else if (TextUtils.isEmpty(areaLabels[1].getText().toString()) && areaIndex == 1) {
            TextUtil.showToast(activity, R.string.act_selc_area1_2);
            return;
        }else if (selectedAreaCodes[1] == -1 && areaIndex == 1) {
            TextUtil.showToast(activity, R.string.act_selc_area1_2);
            return;
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The request uses the stored parent code, and SubAreaDialogCallback builds the dialog
        // with the same index as its level.
        Call<JsonObject> apiCall = apiService.getAreaSub("getAreaSub", selectedAreaCodes[areaIndex]);

        showLoading();
        apiCall.enqueue(new SubAreaDialogCallback(this, activity, "getAreaSub", areaIndex));
    }

    /**
     * Fetches the full area list and hands it to AreaDialogCallback, which shows the picker for
     * slot areaIndex. Unlike loadSubAreas, it starts no loading indicator.
     */
    private void loadAreas(int areaIndex) {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getAreas("getAreas");

        apiCall.enqueue(new AreaDialogCallback(this, activity, "getAreas", areaIndex));
    }


    /**
     * Turns the profile's first area and sub-area codes into labels. It fetches every area, finds
     * the entry whose no string equals areaCode, fills slot 0 and only then requests that area's
     * sub-areas. If no entry matches, for example when areaCode is empty, slot 0 keeps its
     * previous label and code and no sub-area request is made.
     */
    private void selectArea1(String areaCode, String subAreaCode) {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getAreas("getAreas");

        apiCall.enqueue(new ApiCallback(activity, "getAreas") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                // Codes are compared as strings, so a profile value of 5 matches a no of 5 but not
                // one of 05.
                JSONArray jArray = response.optJSONArray("list_datas");
                for (int i = 0; i < jArray.length(); i++) {
                    String areaName = jArray.optJSONObject(i).optString("name");
                    if (areaCode.equals(jArray.optJSONObject(i).optString("no"))) {
                        areaLabels[0].setText(areaName);
                        // parseInt runs on the matched no string, so the stored code is areaCode
                        // read as a number.
                        selectedAreaCodes[0] = Integer.parseInt(jArray.optJSONObject(i).optString("no"));
                        selectSubArea1(areaCode, subAreaCode);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Second step of the chain for slot 0: lists the sub-areas of areaCode and labels the one
     * whose no equals subAreaCode. A miss leaves subAreaLabels[0] and selectedSubAreaCodes[0]
     * unchanged. areaCode must parse as an int, which holds when it came from a matched entry with
     * a numeric no.
     */
    private void selectSubArea1(String areaCode, String subAreaCode) {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getAreaSub("getAreaSub", Integer.parseInt(areaCode));

        apiCall.enqueue(new ApiCallback(activity, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                JSONArray jArray = response.optJSONArray("list_datas");
                for (int i = 0; i < jArray.length(); i++) {
                    String subAreaName = jArray.optJSONObject(i).optString("name");
                    if (subAreaCode.equals(jArray.optJSONObject(i).optString("no"))) {
                        subAreaLabels[0].setText(subAreaName);
                        selectedSubAreaCodes[0] = Integer.parseInt(jArray.optJSONObject(i).optString("no"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Same chain as selectArea1, for slot 1, but it reads with the throwing JSON getters. A
     * missing list_datas, name or no raises JSONException, which is printed and ends the search at
     * that entry.
     */
    private void selectArea2(String areaCode, String subAreaCode) {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getAreas("getAreas");

        apiCall.enqueue(new ApiCallback(activity, "getAreas") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                try {
                    // getString returns the array's text, which new JSONArray parses back into an
                    // array.
                    JSONArray jArray = new JSONArray(response.getString("list_datas"));
                    for (int i = 0; i < jArray.length(); i++) {
                        String areaName = jArray.getJSONObject(i).getString("name");
                        if (areaCode.equals(jArray.getJSONObject(i).getString("no"))) {
                            areaLabels[1].setText(areaName);
                            selectedAreaCodes[1] = Integer.parseInt(jArray.getJSONObject(i).getString("no"));
                            selectSubArea2(areaCode, subAreaCode);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second step for slot 1: finds subAreaCode among the sub-areas of areaCode. A miss leaves
     * slot 1's sub-area untouched.
     */
    private void selectSubArea2(String areaCode, String subAreaCode) {

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getAreaSub("getAreaSub", Integer.parseInt(areaCode));

        apiCall.enqueue(new ApiCallback(activity, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                JSONArray jArray = response.optJSONArray("list_datas");
                for (int i = 0; i < jArray.length(); i++) {
                    String subAreaName = jArray.optJSONObject(i).optString("name");
                    if (subAreaCode.equals(jArray.optJSONObject(i).optString("no"))) {
                        subAreaLabels[1].setText(subAreaName);
                        selectedSubAreaCodes[1] = Integer.parseInt(jArray.optJSONObject(i).optString("no"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Runs on every resume, so returning to this screen discards unsaved edits. The age text and
     * icon, the nickname field and both area slots are refilled from getMyProfile_Basic.
     * AppConstants.userNo is passed for both user parameters.
     */
    private void loadProfile(){

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall
                = apiService.getMyProfileBasic("getMyProfile_Basic", AppConstants.userNo, AppConstants.userNo);

        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "getMyProfile_Basic"){

            @Override
            public void onFailure(Call apiCall, Throwable e) {
                super.onFailure(apiCall, e);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                int age = response.optInt("global_age", 0);
                // Example: a global_age of 27 shows 27세, and a missing value shows 0세.
                ageText.setText( String.format( Locale.KOREA, "%d세", age));

                String birthyear = response.optString("birthyear");
                // An empty birthyear keeps whatever birthYearText already shows.
                if(! birthyear.equals(""))
                    birthYearText.setText(birthyear);

                //공개/비공개 설정
                ageIcon.setSelected(response.optBoolean("is_age_public"));

                //nickname
                nicknameInput.setText(response.optString("nickname"));

                //area

                selectArea1(response.optString("area_code1"), response.optString("sub_area_code1"));
                // The two chains run independently, so slot 1 may be labelled before slot 0,
                // depending on which response arrives first.
                selectArea2(response.optString("area_code2"), response.optString("sub_area_code2"));

            }
        });

    }


    /**
     * Handles the first non-null message on stream 66 and then unsubscribes. The customer-service
     * block is bound only when visibility.edit_my_info_cs is 1. A missing visibility object, any
     * other value or unparsable data leaves the layout as inflated.
     */
    private void onVisibilityResponse(LiveData liveData, View view, ApiResponse msg) {
        if(msg != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                JSONObject json = new JSONObject(msg.getData());
                JSONObject visibility = json.optJSONObject("visibility");
                if (visibility != null && visibility.optInt("edit_my_info_cs", 0) == 1) {
                    bindCustomerService((LinearLayout) view.findViewById(R.id.customer_service));
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Stores the phone dialog texts from the first non-null message on stream 68, then
     * unsubscribes. When the arguments carry a goto value equal to phone, the dialog opens at
     * once. Unparsable data leaves phoneDialogInfo as it was, so the phone row stays inactive
     * while it is null.
     */
    private void onPhoneInfoResponse(LiveData liveData, ApiResponse msg) {
        if(msg != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                phoneDialogInfo = new JSONObject(msg.getData());
                if(getArguments() != null){
                    Logger.debug("getArguments().getInt(tab) = " + getArguments().getString("goto"));
                    if(Objects.equals(getArguments().getString("goto"), "phone")){
                        showPhoneChangeDialog();
                    }
                }
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Reads nick_valid from the first non-null message on stream 70 and unsubscribes. The emoji
     * filter is installed only when available is 1, with nick_valid.emoji as its alert text.
     * setFilters replaces any filters the field already had.
     */
    private void onNicknameValidResponse(LiveData liveData, ApiResponse msg) {
        if(msg != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                nicknameValidity = new JSONObject(msg.getData()).optJSONObject("nick_valid");
                if(nicknameValidity != null && nicknameValidity.optInt("available") == 1) {
                    String content = nicknameValidity.optString("emoji", "");
                    nicknameInput.setFilters(new InputFilter[]{new NicknameEmojiFilter(this, content)});
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Only a which value of 2 opens page 13 through MainActivity; any other value does nothing
     * here. The host activity must be a MainActivity for the cast.
     */
    private void onPhoneDialogClick(DialogInterface dialog, int which) {
        if (which == 2) {
            ((MainActivity) getActivity()).openPage(13, null);
        }
    }
    /**
     * screenCode becomes screenIndex, which is later sent as the from value when openSecretScreen
     * opens page 6. args becomes the fragment arguments, read later for the goto key.
     */
    public static MainInfoModifyFragment newInstance(int screenCode, Bundle args) {
        MainInfoModifyFragment fragment = new MainInfoModifyFragment();
        fragment.setArguments(args);
        fragment.screenIndex = screenCode;
        return fragment;
    }

    /**
     * Shows the age_us_ toast; nothing is edited from here.
     */
    private void showInfoMessage(){
        TextUtil.showToast(getActivity(), R.string.age_us_);
    }

    /** 휴대폰 번호 변경 */
    private void showPhoneChangeDialog() {
        // The __phone__ marker in text is replaced by AppConstants.phoneNumber, so that value must
        // be non-null. Example: a text of "Number: __phone__" shows "Number: " followed by the
        // stored number.
        if(phoneDialogInfo != null){
            String text = phoneDialogInfo.optString("text", "").replace("__phone__", AppConstants.phoneNumber);
            // Exactly two button titles are passed, and a missing title becomes an empty string.
            String[] buttons = new String[]{
                    phoneDialogInfo.optString("btn1_title", ""),
                    phoneDialogInfo.optString("btn2_title", "")
            };

            DialogHelper helper = new DialogHelper();
            // Button presses reach onPhoneDialogClick with the which value chosen by DialogHelper.
            helper.setButtonListener((dialog, which) -> MainInfoModifyFragment.this.onPhoneDialogClick(dialog, which));
            helper.showChoiceAlert(getContext(), text, false, buttons);
        }
    }

    /**
     * Fills the customer-service block from AppConfig.customerServiceInfo. Each word in
     * text_cs1_bold_arr is made bold and coloured with text_cs1_bold_color inside text_cs1, while
     * words in text_cs2_bold_arr are only made bold. With no info, the block is hidden when the
     * layout exists.
     */
    private void bindCustomerService(View layout) {
        JSONObject customerService = AppConfig.customerServiceInfo;

        if (customerService != null) {
            String text1 = customerService.optString("text_cs1");
            String text2 = customerService.optString("text_cs2");
            String buttonTitle = customerService.optString("cs_btn_title");
            String boldColor = customerService.optString("text_cs1_bold_color");
            JSONArray bold1 = customerService.optJSONArray("text_cs1_bold_arr");
            JSONArray bold2 = customerService.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder text1Formatted = new SpannableStringBuilder(text1);
            // A missing bold array just leaves that text unstyled.
            if(bold1 != null){
                for (int i = 0; i < bold1.length(); i++) {
                    String word = bold1.optString(i);
                    TextUtil.applyBold(activity, text1Formatted, text1, word, TextUtil.boldStyle);
                    TextUtil.applyColor(text1Formatted, text1, word, boldColor);
                }
            }

            AnyTextView text1TextView = layout.findViewById(R.id.text_1);
            AnyTextView text2TextView = layout.findViewById(R.id.text_2);
            AnyTextView btnTextView = layout.findViewById(R.id.button_text);
            RelativeLayout btnView = layout.findViewById(R.id.button);

            text1TextView.setText(text1Formatted);

            SpannableStringBuilder text2Formatted = new SpannableStringBuilder(text2);
            if(bold2 != null){
                for (int i = 0; i < bold2.length(); i++) {
                    String word = bold2.optString(i);
                    TextUtil.applyBold(activity, text2Formatted, text2, word, TextUtil.boldStyle);
                }
            }
            text2TextView.setText(text2Formatted);
            btnTextView.setText(buttonTitle);

            // The button opens page 39 with from set to 12, but only when the host is a
            // MainActivity; otherwise a tap does nothing.
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putInt("from", 12);
                    // 고객센터 화면 이동
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openPage(39, data);
                    }
                }
            });

            // The block becomes visible only after its texts and listener are set.
            layout.setVisibility(View.VISIBLE);
        } else {
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests user_detail with the value 6 for userNo. When screen_available is true, page 6
     * opens with this screen's index as from and my_secret_30_day as sku; otherwise the server's
     * msg is shown as a toast. The activity must be a MainActivity.
     */
    private void openSecretScreen(int userNo) {
        showLoading();
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall =
                apiService.getUserDetail("user_detail", userNo, 6);
        apiCall.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call apiCall, Throwable e) {
                super.onFailure(apiCall, e);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();
                boolean screenAvailable = response.optBoolean("screen_available", false);
                if (screenAvailable) {
                    Bundle data = new Bundle();
                    data.putInt("from", screenIndex);
                    data.putString("sku", "my_secret_30_day");
                    ((MainActivity) activity).openPage(6, data);
                } else {
                    String msg = response.optString("msg");
                    TextUtil.showToastText(MainInfoModifyFragment.this.getActivity(), msg);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_info_modify, container, false);
        // The fields assigned in onViewBound, such as phoneText, are read a few lines below, so
        // they must be bound by this point.
        super.bindViews(view, inflater, container);

        super.setTitle(getString(R.string.act_ti_modify));
        super.setLeftButton(true, R.drawable.ic_back_36);  // back button
        super.setOverlayVisible(true);

        screenName = "MainInfoModifyFragment";

        if(AppConfig.useBottomPadding){
            // 하단 여백 조절
            view.findViewById(R.id.native_ad).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50f));
        }

        // 휴대폰 번호
        phoneText.setText(AppConstants.phoneNumber);

        // SOFT_INPUT_ADJUST_PAN
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Each stream is observed with the view lifecycle owner, and each handler removes its own
        // observer after the first non-null message. Every stream is therefore handled at most
        // once per created view. If observe throws IllegalStateException, that stream is skipped
        // silently.
        LiveData<ApiResponse> liveData0 = eventBus.getLiveData(66);
        try{
            liveData0.observe(
                    getViewLifecycleOwner(),
                    msg -> onVisibilityResponse(liveData0, view, msg)
            );
        } catch (IllegalStateException ignored){}
        LiveData<ApiResponse> liveData1 = eventBus.getLiveData(68);
        try{
            liveData1.observe(
                    getViewLifecycleOwner(),
                    msg -> onPhoneInfoResponse(liveData1, msg)
            );
        } catch (IllegalStateException ignored){}
        LiveData<ApiResponse> liveData2 = eventBus.getLiveData(70);
        try{
            liveData2.observe(
                    getViewLifecycleOwner(),
                    msg -> onNicknameValidResponse(liveData2, msg)
            );
        } catch (IllegalStateException ignored){}

        return view;

    }

    /**
     * Sends new identity data for the phone change. The gender string is reduced to 1 for odd
     * values and 2 for all others: 1 or 3 give 1, 2 or 4 give 2, and -1 gives 2 because Java's
     * remainder keeps the sign. A non-numeric string throws NumberFormatException before any
     * request is made.
     */
    public void changePhoneNumber(String name, String birthday, String phone, String gender) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall
                = apiService.changePhone("changePhone", AppConstants.userNo, name, birthday, phone, Integer.valueOf(gender)%2 == 1 ? 1 : 2);

        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "changePhone"){

            @Override
            public void onFailure(Call apiCall, Throwable e) {
                super.onFailure(apiCall, e);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                // Only result code 0 applies the change, and code 2 shows act_mg_4. Any other code
                // adds nothing here.
                ResponseParser.LifeResult responseParser = ResponseParser.parse(response);
                if (responseParser.code == 0) {
                    String phone = response.optString("phone");
                    int sex = response.optInt("sex", 0);
                    String name = response.optString("name");
                    String birthdate = response.optString("birthdate");

                    // 휴대폰 번호는 무조건 변경
                    AppConstants.phoneNumber = phone;
                    // Gender, name and birth date are overwritten only when the response carries a
                    // usable value: a sex of at least 1, or a non-empty string.
                    if(sex >= 1) AppConstants.gender = sex;
                    if(!name.equals("")) AppConstants.userName = name;
                    if(!birthdate.equals("")) AppConstants.birthDate = birthdate;

                    // The view updates are posted to the main looper. The age is recomputed from
                    // the first four characters of AppConstants.birthDate, so that value needs at
                    // least four digits; 19900101 passes 1990 to calculateAge.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            phoneText.setText(AppConstants.phoneNumber);
                            String date = AppConstants.birthDate;
                            ageText.setText(app.calculateAge(Integer.valueOf(date.substring(0, 4))) + "세");
                            String birthyear = response.optString("birthyear");
                            // birthyear is read from the same response, and an empty value keeps
                            // the current text.
                            if(! birthyear.equals("")) birthYearText.setText(birthyear);
                        }
                    });

                    TextUtil.showToastText(MainInfoModifyFragment.this.getActivity(), "휴대폰 번호가 변경되었습니다.");
                } else if (responseParser.code == 2) {
                    TextUtil.showToast(MainInfoModifyFragment.this.getActivity(),
                            R.string.act_mg_4);
                }
            }
        });
    }

    /**
     * Looks up every view this fragment uses and makes this fragment the click listener for the
     * age text, phone row, age icon button, both area pickers and save. Requests and callbacks
     * elsewhere write to these fields, so they must be bound before any of them run.
     */
    @Override
    public void onViewBound(View view) {

        ageText = view.findViewById(R.id.age);
        birthYearText = view.findViewById(R.id.birth_year);
        ageText.setOnClickListener(this);
        ageIcon = view.findViewById(R.id.age_icon);

        // nickname
        nicknameInput = view.findViewById(R.id.nickname_input);
        // The watcher reads nicknameValidity on every change. Before stream 70 arrives it applies
        // only the length limit, and it adds the character check once the stream has arrived.
        nicknameInput.addTextChangedListener(new NicknameTextWatcher(nicknameInput));
        // areas

        areaLabels[0] = view.findViewById(R.id.area_label_1);
        subAreaLabels[0] = view.findViewById(R.id.sub_area_label_1);
        areaLabels[1] = view.findViewById(R.id.area_label_2);
        subAreaLabels[1] = view.findViewById(R.id.sub_area_label_2);

        // 휴대폰 번호 변경
        phoneText = view.findViewById(R.id.phone);
        view.findViewById(R.id.phone_layout).setOnClickListener(this);

        view.findViewById(R.id.add_icon).setOnClickListener(this);
        view.findViewById(R.id.area1_back).setOnClickListener(this);
        view.findViewById(R.id.add_area1).setOnClickListener(this);
        view.findViewById(R.id.area2_back).setOnClickListener(this);
        view.findViewById(R.id.add_area2).setOnClickListener(this);
        view.findViewById(R.id.save_bt).setOnClickListener(this);

        adultSection = view.findViewById(R.id.adult_section);
        adultLayout1 = view.findViewById(R.id.adult_layout1);
        adultLayout2 = view.findViewById(R.id.adult_layout2);
        adultToggle1 = view.findViewById(R.id.adult_toggle1);
        adultToggle2 = view.findViewById(R.id.adult_toggle2);
        // Only gender code 2 shows the adult section and both toggles, seeded from
        // publicStatusArea11 and publicStatusArea12. For any other code they are hidden and get no
        // click listener.
        if(AppConstants.gender == 2){
            adultSection.setVisibility(View.VISIBLE);
            adultLayout1.setVisibility(View.VISIBLE);
            adultLayout2.setVisibility(View.VISIBLE);
            adultToggle1.setVisibility(View.VISIBLE);
            adultToggle2.setVisibility(View.VISIBLE);

            ToggleClickListener toggleClickListener = new ToggleClickListener();
            adultToggle1.setOnClickListener(toggleClickListener);
            adultToggle2.setOnClickListener(toggleClickListener);

            adultToggle1.setSelected(AppConstants.publicStatusArea11);
            adultToggle2.setSelected(AppConstants.publicStatusArea12);
        }else{
            adultSection.setVisibility(View.GONE);
            adultLayout1.setVisibility(View.GONE);
            adultLayout2.setVisibility(View.GONE);
            adultToggle1.setVisibility(View.GONE);
            adultToggle2.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true when leaving may proceed: already confirmed, view not bound, or the nickname
     * and both normalised area slots equal the values in AppConstants. Otherwise it shows a dialog
     * and returns false. Confirm runs checkLoginAndSave; cancel sets leaveConfirmed, so any later
     * call returns true at once, and then presses back.
     */
    public boolean confirmLeave() {
        if (leaveConfirmed) {
            return true;
        }

        if(nicknameInput == null)
            return true;

        // The nickname is compared untrimmed, so a trailing space counts as a change even though
        // saveMainInfo would trim it.
        String nickname = nicknameInput.getText().toString();

        boolean result = AppConstants.nickname.equals(nickname);
        if(result){

            // Uses the same normalisation as saveMainInfo: a -1 area gives 0 for both area and
            // sub-area, and a -1 sub-area gives 0. Example: areas {5, -1} with sub-areas {12, -1}
            // become {5, 0} and {12, 0}.
            int[] tmpAreaCodes = {0, 0};
            int[] tmpSubAreaCodes = {0, 0};
            for (int i=0;i<selectedAreaCodes.length; i++) {

                if(selectedAreaCodes[i] == -1){
                    tmpAreaCodes[i] = 0;
                    tmpSubAreaCodes[i] = 0;
                }else{
                    tmpAreaCodes[i] = selectedAreaCodes[i];
                    if(selectedSubAreaCodes[i] == -1)
                        tmpSubAreaCodes[i] = 0;
                    else
                    if(selectedAreaCodes[i] != 0)
                        tmpSubAreaCodes[i] = selectedSubAreaCodes[i];
                }

            }

            // Any slot whose area or sub-area differs from AppConstants marks the screen as
            // changed.
            for (int i = 0; i < selectedAreaCodes.length; i++) {
                if ((AppConstants.areaCode[i] != tmpAreaCodes[i])
                        || (AppConstants.subAreaCode[i] != tmpSubAreaCodes[i]) ) {
                    result = false;
                    break;
                }
            }
        }
        if(! result) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.act_mg_1)
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkLoginAndSave();
                        }
                    })
                    .setNegativeButton(R.string.act_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveConfirmed = true;
                            if ((MainActivity) getActivity() != null)
                                ((MainActivity) getActivity()).onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The area*_back views open the area list and the add_area* views open the sub-area list
        // for the same slot. add_icon checks the age-visibility item, age shows a toast,
        // phone_layout opens the phone dialog and save_bt saves.
        int id = v.getId();
        switch(id){
            case R.id.area1_back:
                loadAreas(0);
                break;
            case R.id.area2_back:
                loadAreas(1);
                break;
            case R.id.add_area1:
                loadSubAreas(0);
                break;
            case R.id.add_area2:
                loadSubAreas(1);
                break;
            case R.id.save_bt:
                checkLoginAndSave();
                break;
            case R.id.add_icon:
                checkAgePublicPurchase("my_secret_30_day");
                break;

            case R.id.age:
                showInfoMessage();
                break;
            case R.id.phone_layout:
                showPhoneChangeDialog();
                break;
        }
    }

    @Override
    public void onFragmentResumed() {
        // Restores the header, overlay and soft-input mode on each return, then reloads the
        // profile, which overwrites unsaved field values.
        super.setTitle(getString(R.string.act_ti_modify));
        super.setLeftButton(true, R.drawable.ic_back_36);  // back button
        super.setOverlayVisible(true);

        // SOFT_INPUT_ADJUST_PAN
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        loadProfile();
    }

    /**
     * 회원 정보를 저장한다.
     */
    public void saveMainInfo() {

        Boolean isContact;
        String contact, content;

        restartDismissTimer();

        //  nickname, area
        String nickname = nicknameInput.getText().toString().trim();
        // Sub-area 1 is checked through its label text rather than its code, so a name filled in
        // by the profile load counts as chosen.
        String subAreaLabel1 = subAreaLabels[0].getText().toString().trim();

        // After this loop no -1 is left, so an unset slot is sent and stored as 0.
        int[] tmpAreaCodes = {0, 0};
        int[] tmpSubAreaCodes = {0, 0};
        for (int i = 0; i < selectedAreaCodes.length; i++) {
            if(selectedAreaCodes[i] == -1){
                tmpAreaCodes[i] = 0;
                tmpSubAreaCodes[i] = 0;
            }else{
                tmpAreaCodes[i] = selectedAreaCodes[i];
                if(selectedSubAreaCodes[i] == -1)
                    tmpSubAreaCodes[i] = 0;
                else if(selectedAreaCodes[i] != 0)
                    tmpSubAreaCodes[i] = selectedSubAreaCodes[i];
            }
        }

        int i;
        // These three reserved nicknames are refused with act_mg_4, and the loop below walks
        // exactly these three.
        String[] nonAvailableNickname = new String[]{"썸데이", "예시컴퍼니", "관리자"};

        // 지역1 미선택 시 저장 불가능 처리
        if (tmpAreaCodes[0] == -1 || tmpAreaCodes[0] == 0) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("지역1의 시/도를 선택해 주세요.")
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // 지역1의 하위 지역(구) 선택 확인
        if (subAreaLabel1.equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("지역1의 구/군을 선택해 주세요.")
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }else if(selectedAreaCodes[1]>0 && selectedSubAreaCodes[1] <= 0){
            // Area 2 is optional, but once an area code above 0 is chosen, its sub-area must be
            // chosen too. An area 2 of -1 or 0 passes.
            new AlertDialog.Builder(getActivity())
                    .setMessage("지역2의 구/군을 선택해 주세요.")
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // Checks run in this order, and each failure returns after its message: area 1, sub-area
        // 1, sub-area 2, empty nickname, reserved words, contact data, banned words, adult words,
        // Korean only. The request is built only when all of them pass.
        if (nickname.length() == 0) {
            TextUtil.showToast(getActivity(), R.string.act_mg_7);
            return;
        }

        //닉네임 예약 단어 사용 x
        for (i = 0; i < 3; i++) {
            if (nickname.equals(nonAvailableNickname[i])) {
                TextUtil.showToast(getActivity(), R.string.act_mg_4);
                return;
            }
        }

        // 연락처 포함 여부 확인
        HashMap<String, Object> resultMap = TextUtil.checkContact(
                activity,
                "C",
                nickname,
                AppConstants.userNo,
                AppConstants.phoneNumber,
                Boolean.FALSE
        );

        // checkContact reports through a map that must hold isContact. contact is the text shown
        // as removed, and content is what the field is set to on confirm.
        isContact = (Boolean) (resultMap.get("isContact"));
        contact = (String) (resultMap.get("contact"));
        content = (String) (resultMap.get("content"));

        if(isContact){
            Logger.debug("isContact : " + contact);

            // The header is followed by the matched contact text, so the message shows what will
            // be removed.
            String msg = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.str_info_header), contact);
            new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming only rewrites the field, and the user must press save
                            // again.
                            nicknameInput.setText(content.trim());
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        ValidationResult nonValidateResult = StringUtil.checkNonValidWord(activity, "C", nickname);
        Logger.debug("isContainsNonValidateWord : " + nonValidateResult.toString());
        if(! nonValidateResult.valid){
            String msg = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.str_info_header_1), nonValidateResult.word);
            new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The whole nickname is lower-cased before the word is removed, so the
                            // result loses its original case: AbcBad with the word bad becomes
                            // abc.
                            nicknameInput.setText(nickname.toLowerCase().replace(nonValidateResult.word.toLowerCase(), "").trim());
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }


        ValidationResult nonValidateResultAdult = StringUtil.checkNonValidWordAdult(activity, "C", nickname);
        Logger.debug("isContainsNonValidateWordAdult : " + nonValidateResultAdult.toString());
        if(! nonValidateResultAdult.valid){
            String msg = String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.str_info_header_2), nonValidateResultAdult.word);
            new AlertDialog.Builder(getActivity())
                    .setMessage(msg)
                    .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This is the same removal as above, using the word matched by the
                            // adult check.
                            nicknameInput.setText(nickname.toLowerCase().replace(nonValidateResultAdult.word.toLowerCase(), "").trim());
                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }

        // A nickname that fails StringUtil.isKorean stops the save with the Korean-only toast.
        boolean isKorean = StringUtil.isKorean(nickname);
        Log.i("SomeDay", "isKorean : " + isKorean);
        if(! isKorean){
            TextUtil.showToast(getActivity(), R.string.nickname_korean_only);
            return;
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // Sends the trimmed nickname and the normalised codes; slot 2 may be 0 for both area and
        // sub-area.
        Call<JsonObject> apiCall = apiService.modifyMainInfo("modifyMainInfo"
                , AppConstants.userNo
                , nickname
                // 주소코드(관심지역)
                , tmpAreaCodes[0]
                , tmpAreaCodes[1]
                // 세부주소코드(구/군)
                , tmpSubAreaCodes[0]
                , tmpSubAreaCodes[1]
        );

        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "modifyMainInfo"){

            @Override
            public void onFailure(Call apiCall, Throwable e) {
                super.onFailure(apiCall, e);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                ResponseParser.LifeResult responseParser = ResponseParser.parse(response);

                // On code 0 the sent values become the new AppConstants baseline, so confirmLeave
                // sees no change afterwards.
                if (responseParser.code == 0) {
                    AppConstants.nickname = nickname;

                    for (int i = 0; i < selectedAreaCodes.length; i++) {
                        AppConstants.areaCode[i] = tmpAreaCodes[i];
                        AppConstants.subAreaCode[i] = tmpSubAreaCodes[i];
                    }

                    String result_msg = JsonUtil.getString(response, "result_msg");
                    // Without a result_msg the screen closes at once; with one, it closes after
                    // the user confirms the message. saved is set true in both paths.
                    if(StringUtil.isEmpty(result_msg)){
                        saved = true;
                        if ((MainActivity) getActivity() != null)
                            ((MainActivity) getActivity()).onBackPressed();
                        return;
                    }

                    new AlertDialog.Builder(getActivity())
                            .setMessage(result_msg)
                            .setPositiveButton(R.string.act_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saved = true;
                                    if ((MainActivity) getActivity() != null)
                                        ((MainActivity) getActivity()).onBackPressed();
                                }
                            })
                            .setCancelable(false)
                            .show();

                } else if (responseParser.code == 2) {
                    // Code 2 shows the same act_mg_4 toast as a reserved nickname.
                    TextUtil.showToast(MainInfoModifyFragment.this.getActivity(),
                            R.string.act_mg_4);
                }
            }
        });
    }

    /**
     * Builds and shows the area picker for slot level. Slot 1 gets an extra first entry with code
     * -1, so the second area can be cleared, while slot 0 lists only real areas. Example: 17 areas
     * give 18 items for slot 1, and tapping item 3 selects the area at list index 2.
     */
    private class AreaDialogCallback extends ApiCallback {

        final MainInfoModifyFragment fragment;
        final int level;

        AreaDialogCallback(MainInfoModifyFragment fragment, Context context, String apiName, int level) {
            super(context, apiName);
            this.fragment = fragment;
            this.level = level;
        }

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            fragment.restartDismissTimer();

            JSONArray jsA = response.optJSONArray("list_datas");


            if(level ==1){
                fragment.areaNames = new String[jsA.length() + 1];
                fragment.areaCodes = new String[jsA.length() + 1];
                fragment.areaNames[0] = "선택";
                fragment.areaCodes[0] = "-1";

                for (int i = 0; i < jsA.length(); i++) {
                    fragment.areaNames[i+1] = jsA.optJSONObject(i).optString("name");
                    fragment.areaCodes[i+1] = jsA.optJSONObject(i).optString("no");
                }
            }else{
                fragment.areaNames = new String[jsA.length()];
                fragment.areaCodes = new String[jsA.length()];

                for (int i = 0; i < jsA.length(); i++) {
                    fragment.areaNames[i] = jsA.optJSONObject(i).optString("name");
                    fragment.areaCodes[i] = jsA.optJSONObject(i).optString("no");
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            // The dialog's listener reads the shared arrays by position at tap time.
            builder.setItems(fragment.areaNames, new AreaSelectListener(this));

            builder.show();
        }

        /**
         * Applies a tapped area: sets the label, clears the sub-area label and code, stores the
         * new area code, then schedules the sub-area picker.
         */
        private class AreaSelectListener implements DialogInterface.OnClickListener {
            final AreaDialogCallback dialogCallback;

            AreaSelectListener(AreaDialogCallback callback) {
                dialogCallback = callback;
            }

            public void onClick(DialogInterface dialog, int which) {
                dialogCallback.fragment.areaLabels[dialogCallback.level].setText(dialogCallback.fragment.areaNames[which]);
                dialogCallback.fragment.subAreaLabels[dialogCallback.level].setText("");

                // The sub-area is reset first, since it belonged to the previous area.
                dialogCallback.fragment.selectedSubAreaCodes[dialogCallback.level] = -1;
                dialogCallback.fragment.selectedAreaCodes[dialogCallback.level] = Integer.parseInt(dialogCallback.fragment.areaCodes[which]);
                // Picking the placeholder in slot 1 stores -1 and shows the placeholder text in
                // the sub-area label.
                if (dialogCallback.fragment.selectedAreaCodes[1] == -1 && dialogCallback.level == 1) {
                    dialogCallback.fragment.subAreaLabels[1].setText("선택");
                    dialogCallback.fragment.selectedSubAreaCodes[1] = -1;
                }


                // The sub-area list opens 200 ms later. The log line below runs before that, so it
                // still reads the areaNames of this dialog.
                new Handler(Looper.getMainLooper()).postDelayed(new AreaSelectDelayRunnable(this), 200);
                Log.i("SomeDay", dialogCallback.fragment.areaNames[which] + "=" + dialogCallback.fragment.selectedAreaCodes[dialogCallback.level]);
            }

            /**
             * Slot 0 always opens the sub-area list. Slot 1 does so only when a real area with a
             * code above -1 was chosen, so clearing area 2 opens nothing.
             */
            private class AreaSelectDelayRunnable implements Runnable {
                final AreaSelectListener selectListener;

                public AreaSelectDelayRunnable(AreaSelectListener selectListener) {
                    this.selectListener = selectListener;
                }

                @Override
                public void run() {
                    if (selectListener.dialogCallback.level == 0)
                        selectListener.dialogCallback.fragment.loadSubAreas(0);
                    else if (selectListener.dialogCallback.level == 1)
                        if (selectListener.dialogCallback.fragment.selectedAreaCodes[1] > -1)
                            selectListener.dialogCallback.fragment.loadSubAreas(1);
                }
            }
        }
    }

    /**
     * Builds the sub-area picker for slot level in the same layout as the area picker, with slot 1
     * again starting with a placeholder whose code is -1. Unlike AreaDialogCallback, it also
     * restarts the dismiss timer on failure.
     */
    private class SubAreaDialogCallback extends ApiCallback {

        final MainInfoModifyFragment fragment;
        final int level;

        SubAreaDialogCallback(MainInfoModifyFragment fragment, Context context, String apiName, int level) {
            super(context, apiName);
            this.fragment = fragment;
            this.level = level;
        }

        @Override
        public void onFailure(Call apiCall, Throwable e) {
            super.onFailure(apiCall, e);
            fragment.restartDismissTimer();
        }

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            fragment.restartDismissTimer();

            JSONArray jsA = response.optJSONArray("list_datas");

            if(level ==1){
                fragment.areaNames = new String[jsA.length() + 1];
                fragment.areaCodes = new String[jsA.length() + 1];
                fragment.areaNames[0] = "선택";
                fragment.areaCodes[0] = "-1";

                for (int i = 0; i < jsA.length(); i++) {
                    fragment.areaNames[i+1] = jsA.optJSONObject(i).optString("name");
                    fragment.areaCodes[i+1] = jsA.optJSONObject(i).optString("no");
                }
            }else{
                fragment.areaNames = new String[jsA.length()];
                fragment.areaCodes = new String[jsA.length()];

                for (int i = 0; i < jsA.length(); i++) {
                    fragment.areaNames[i] = jsA.optJSONObject(i).optString("name");
                    fragment.areaCodes[i] = jsA.optJSONObject(i).optString("no");
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setItems(fragment.areaNames, new SubAreaSelectListener(this));

            builder.show();
        }

        private class SubAreaSelectListener implements DialogInterface.OnClickListener {
            private final SubAreaDialogCallback dialogCallback;

            SubAreaSelectListener(SubAreaDialogCallback callback) {
                dialogCallback = callback;
            }

            public void onClick(final DialogInterface dialog, int which) {

                // A tap index past the end of the current codes array is ignored.
                if (dialogCallback.fragment.areaCodes.length <= which) {
                    return;
                }

                // The code is stored before the duplicate check, so a duplicate stays in
                // selectedSubAreaCodes until the alert's confirm clears it.
                dialogCallback.fragment.selectedSubAreaCodes[dialogCallback.level] = Integer.parseInt(dialogCallback.fragment.areaCodes[which]);

                // Two slots with the same area and sub-area are refused. Example: slot 0 holds
                // 5/12, and slot 1 picks area 5 and then sub-area 12, so both pairs match and the
                // alert appears without the label being updated.
                if (dialogCallback.fragment.selectedAreaCodes[0] == dialogCallback.fragment.selectedAreaCodes[1] &&
                        dialogCallback.fragment.selectedSubAreaCodes[0] == dialogCallback.fragment.selectedSubAreaCodes[1]) {

                    new AlertDialog.Builder(dialogCallback.fragment.getActivity())
                            .setMessage(R.string.act_mg_5)
                            .setPositiveButton(R.string.act_confirm, new SubAreaClearListener(this))
                            .setCancelable(false)
                            .show();
                    return;
                }

                dialogCallback.fragment.subAreaLabels[dialogCallback.level].setText(dialogCallback.fragment.areaNames[which]);
                Log.i("SomeDay", dialogCallback.fragment.areaNames[which] + "=" + dialogCallback.fragment.selectedSubAreaCodes[dialogCallback.level]);
            }

            /**
             * Confirming the duplicate alert empties this slot's sub-area label and resets its
             * code to -1. The alert cannot be cancelled, so the user must pick again.
             */
            private class SubAreaClearListener implements DialogInterface.OnClickListener {
                final SubAreaSelectListener selectListener;

                SubAreaClearListener(SubAreaSelectListener listener) {
                    selectListener = listener;
                }

                public void onClick(DialogInterface dialog, int which) {
                    selectListener.dialogCallback.fragment.subAreaLabels[selectListener.dialogCallback.level].setText("");
                    selectListener.dialogCallback.fragment.selectedSubAreaCodes[selectListener.dialogCallback.level] = -1;
                }
            }
        }

    }

    /**
     * Blocks inserted text that is made up only of UTF-16 surrogate code units in the listed
     * ranges and has no hyphen. It shows the server-provided message and returns an empty string,
     * which drops the insertion.
     */
    private class NicknameEmojiFilter implements InputFilter {

        final MainInfoModifyFragment fragment;
        final String emoji;

        NicknameEmojiFilter(MainInfoModifyFragment fragment, String emoji) {
            this.fragment = fragment;
            this.emoji = emoji;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int s = start; s < end; s++) {
                if (
                        Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+").matcher(source).matches() &&
                                !source.toString().matches(".*-.*")
                ) {
                    new DialogHelper().showAlert(fragment.getActivity(), emoji);
                    return "";
                }
            }
            // Returning null keeps the inserted text as typed, following the InputFilter contract.
            return null;
        }
    }

    /**
     * Limits the nickname to the allowed characters and at most 10 characters by restoring the
     * text from before each edit. setText here fires the watcher again with the restored text,
     * which passes the checks when that text was valid.
     */
    private class NicknameTextWatcher implements TextWatcher {

        EditText editText;
        String previousText;

        public NicknameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        /**
         * Captures the text before every change, including the change made by setText inside
         * afterTextChanged.
         */
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            // An empty field is never checked, so clearing the nickname always succeeds.
            if(s.length() == 0) return;

            if(nicknameValidity != null){
                if(nicknameValidity.optInt("available") == 1){
                    // 허용 문자 외 입력 시 이전 텍스트로 복원
                    String content = nicknameValidity.optString("symbol", "");
                    // The pattern is anchored at both ends, so find succeeds only when every
                    // character is in the allowed set; a single other character fails it.
                    String pdfn = "^[a-zA-Z0-9가-힣ㄱ-ㅎㅏ-ㅣ\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$";
                    if(! Pattern.compile(pdfn).matcher(s.toString()).find()){
                        editText.setText(previousText);
                        // setText has already re-entered beforeTextChanged, so previousText now
                        // holds the rejected text. Example: with "abc", typing "!" gives "abc!".
                        // Restoring "abc" sets previousText to "abc!", so the cursor lands at 4 -
                        // 1 = 3, the end of "abc".
                        if(editText.getText().length() > 0 && (previousText.length() > 0)
                                && (editText.getText().length() >= previousText.length() - 1))
                            editText.setSelection(previousText.length() - 1);

                        // The rejection toast text comes from nick_valid.symbol.
                        TextUtil.showToastText(getActivity(), content);
                        return;
                    }

                }

            }

            // Example: with 10 characters already entered, typing an 11th restores the
            // 10-character text, puts the cursor at its end and shows act_mg_3. Text of 10 or
            // fewer characters returns without a toast.
            if(s.toString().length() > 10){
                try {
                    // 10자를 초과하면 이전 텍스트로 복원
                    editText.setText(previousText);
                    editText.setSelection(editText.getText().toString().length());
                }catch (Exception ex){
                    Logger.error(ex);
                }
            }else
                return;

            TextUtil.showToast(getActivity(), R.string.act_mg_3);
        }
    }

    /**
     * Requests the opposite of a toggle's current state: a selected toggle sends 0 and an
     * unselected one sends 1. The toggle itself changes only when the response arrives in
     * sendPublicStatus.
     */
    private class ToggleClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v == adultToggle1)
                sendPublicStatus(11, !adultToggle1.isSelected() ? 1 : 0);
            else if(v == adultToggle2)
                sendPublicStatus(12, !adultToggle2.isSelected() ? 1 : 0);
        }
    }
}
