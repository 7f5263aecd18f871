/*
 * Lets the user edit one category of ideal-partner preferences, chosen by the integer "type"
 * argument (0 to 12), and then sends the whole preference set to the server. onViewBound reads the
 * type, inflates the matching layout (single-choice list, multi-select list, age, height or
 * weight) and binds up to nine check boxes. onCreateView then copies the saved values from the
 * AppConstants static fields into this fragment's working fields and paints the boxes to match.
 * Taps and picker dialogs change only the working fields, and most edits (box taps for types 2 to
 * 12 and every picker) are blocked until checkIfUserHasItems reports the item as available; until
 * then a purchase dialog is shown, built from the JSON that event 63 delivers. validateAndSave, or
 * the save button of the leave dialog in canLeave, sends every category through
 * modifyIdealTypeInfo. Only a success response copies the working fields back into AppConstants
 * and sets saved.
 */
package app.profile;

import retrofit2.Call;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.ResponseParser;
import app.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ItemCategory;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;
import com.google.gson.JsonObject;

/**
 * 이상형 설정 화면.
 *
 * 저장된 설정은 AppConstants 의 정적 필드(idealTypeXxx)에 보관한다.
 */
public class IdealTypeFragment extends BaseFragment implements View.OnClickListener {

    // 설정 항목 종류 (0~12)
    private int type;

    /**
     * One slot per visible option row; index 0 is the no-preference box for every type except 1.
     * Only as many leading slots as the type's row count are filled. The loops in onItemSelected
     * stop at the first null slot, so the bound count also serves as the option count.
     */
    private ImageView[] checkImages = new ImageView[9];
    private TextView[] checkLabels = new TextView[9];
    /**
     * Index 0 shows the positive (+) age offset range and index 1 the negative (-) one, matching
     * the indexes of minAges and maxAges.
     */
    private TextView[] minAgeTexts = new TextView[2];
    private TextView[] maxAgeTexts = new TextView[2];
    private TextView textMinHeight, textMaxHeight;
    private TextView textMinWeight, textMaxWeight;

    /**
     * Working copy of the single choice for type 0, loaded from and saved to
     * AppConstants.idealTypeMarriage.
     */
    public int selectedIndex;
    /**
     * The three group boxes of type 1. Box 0 pairs with the positive age range (index 0 of
     * minAges/maxAges) and box 2 with the negative one; box 1 has no range.
     */
    public boolean[] groupChecks = new boolean[]{false, false, false};
    /**
     * Age offsets in years: index 0 holds positive values, index 1 negative values, and 0 means
     * unset. For example, minAges[1] = -3 with maxAges[1] = -7 is a range of 3 to 7 on the
     * negative side.
     */
    public int[] minAges = new int[]{0, 0};
    public int[] maxAges = new int[]{0, 0};
    /**
     * Height and weight bounds, in whole units taken from the picker lists; 0 means unset, and a
     * nonzero minimum with a zero maximum is refused on save.
     */
    public int minHeight = 0;
    public int maxHeight = 0;
    public int minWeight = 0;
    public int maxWeight = 0;
    /**
     * Multi-select flags, one per option row, where index 0 means no preference; the defaults
     * select only that box. Each array's length equals the row count onViewBound binds for its
     * type: 9 body, 5 blood, 6 drinking count, 6 drinking amount, 6 education, 7 job and 6
     * religion.
     */
    public boolean[] bodyTypeFlags = new boolean[]{true, false, false, false, false, false, false, false, false};
    public boolean[] bloodTypeFlags = new boolean[]{true, false, false, false, false};
    /**
     * Single choice for type 6, loaded from and saved to AppConstants.idealTypeSmoke.
     */
    public int religionIndex = 0;
    public boolean[] drinkingFlags = new boolean[]{true, false, false, false, false, false};
    public boolean[] drinkingAmountFlags = new boolean[]{true, false, false, false, false, false};
    public boolean[] educationFlags = new boolean[]{true, false, false, false, false, false};
    public boolean[] jobFlags = new boolean[]{true, false, false, false, false, false, false};
    public boolean[] religionFlags = new boolean[]{true, false, false, false, false, false};
    /**
     * Single choice for type 11, loaded from and saved to AppConstants.idealTypeAnnualIncome.
     */
    public int smokingIndex = 0;

    // ideal_type_setting_30_day 아이템 보유 여부
    private boolean available = false;

    // 이벤트로 전달받은 응답 JSON (ideal_type_setting 포함)
    private JSONObject idealTypeJson;

    // 저장 성공 여부 (true 이면 나갈 때 변경 확인을 하지 않음)
    public boolean saved = false;

    /**
     * Set just before a deliberate back press (discarding edits, or after the code 100 dialog), so
     * that canLeave lets that press through without asking again.
     */
    private boolean leaving = false;

    /**
     * Stores the bundle as the fragment arguments. onViewBound later reads its "type" int, so the
     * bundle must carry that key.
     */
    public static IdealTypeFragment newInstance(int screenIndex, Bundle bundle) {
        IdealTypeFragment fragment = new IdealTypeFragment();
        fragment.setArguments(bundle);
        fragment.screenIndex = screenIndex;
        return fragment;
    }

    /**
     * Builds the view, then copies every saved category from AppConstants into the working fields,
     * not just the current type's, because saveIdealType sends them all. The type switch reads
     * type and checkImages, which onViewBound fills, so both must already be set here; otherwise
     * type is still 0 and the slots are null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ideal_type, container, false);
        super.bindViews(view, inflater, container);
        super.setTitle(getString(R.string.title_ideal_type));
        super.setLeftButton(true, R.drawable.ic_sub_header_icon_01);
        super.setOverlayVisible(true);

        // Adds 50 dp of bottom padding to the content layout when AppConfig.padBottom is set.
        if (AppConfig.padBottom) {
            view.findViewById(R.id.common_view_lay).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50f));
        }

        selectedIndex = AppConstants.idealTypeMarriage;
        for (int i = 0; i < groupChecks.length; i++) {
            groupChecks[i] = AppConstants.idealTypeAge[i];
        }
        for (int i = 0; i < minAges.length; i++) {
            minAges[i] = AppConstants.idealTypeMinAge[i];
            maxAges[i] = AppConstants.idealTypeMaxAge[i];
            Log.i("SomeDay", "m_arrMinAge[i] : " + minAges[i]);
            Log.i("SomeDay", "m_arrMaxAge[i] : " + maxAges[i]);
        }
        minHeight = AppConstants.idealTypeMinHeight;
        maxHeight = AppConstants.idealTypeMaxHeight;
        minWeight = AppConstants.idealTypeMinWeight;
        maxWeight = AppConstants.idealTypeMaxWeight;
        for (int i = 0; i < bodyTypeFlags.length; i++) bodyTypeFlags[i] = AppConstants.idealTypeBody[i];
        for (int i = 0; i < bloodTypeFlags.length; i++) bloodTypeFlags[i] = AppConstants.idealTypeBlood[i];
        religionIndex = AppConstants.idealTypeSmoke;
        // drinkingFlags, drinkingAmountFlags and educationFlags all have six entries, so one loop
        // bound covers all three.
        for (int i = 0; i < drinkingFlags.length; i++) {
            drinkingFlags[i] = AppConstants.idealTypeDrinkingCount[i];
            drinkingAmountFlags[i] = AppConstants.idealTypeDrinkingAmount[i];
            educationFlags[i] = AppConstants.idealTypeAcademicAbility[i];
        }
        for (int i = 0; i < jobFlags.length; i++) jobFlags[i] = AppConstants.idealTypeJob[i];
        smokingIndex = AppConstants.idealTypeAnnualIncome;
        for (int i = 0; i < religionFlags.length; i++) religionFlags[i] = AppConstants.idealTypeReligion[i];

        // Paints only the current type; rows belonging to other types are never bound. The
        // single-choice types 0, 6 and 11 use the btn_setting_right_1 drawables, and the other
        // types use the btn_select_multi drawables.
        switch (type) {
            case 0: {
                // idealTypeMarriage must be 0 to 2, the three boxes bound for type 0.
                checkImages[AppConstants.idealTypeMarriage].setSelected(true);
                // Row 0 reads no preference, and rows 1 and 2 take marriage labels 0 and 1.
                for (int i = 0; i < 3; i++) {
                    checkLabels[i].setText(i == 0 ? getString(R.string.no_preference) : phoneCertHelper.getMarriageLabel(i - 1));
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_setting_right_1_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_setting_right_1);
                }
                break;
            }
            case 1: {
                for (int i = 0; i < 3; i++) {
                    checkLabels[i].setText(phoneCertHelper.getGroupLabel(i));
                    checkImages[i].setSelected(AppConstants.idealTypeAge[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                // Range texts are written only for nonzero values, as an explicit sign, the
                // absolute value and a suffix. A stored minimum of -3 becomes "-3" plus the
                // suffix, while 0 leaves the text as the layout has it.
                for (int i = 0; i < minAgeTexts.length; i++) {
                    if (AppConstants.idealTypeMinAge[i] != 0) {
                        String text = (i == 0 ? "+" : "-") + Math.abs(AppConstants.idealTypeMinAge[i]) + "살";
                        minAgeTexts[i].setText(text);
                    }
                    if (AppConstants.idealTypeMaxAge[i] != 0) {
                        String text = (i == 0 ? "+" : "-") + Math.abs(AppConstants.idealTypeMaxAge[i]) + "살";
                        maxAgeTexts[i].setText(text);
                    }
                }
                break;
            }
            case 2: {
                // With both bounds zero, the no-preference box starts checked; otherwise the saved
                // bounds are shown and the box is cleared.
                if (AppConstants.idealTypeMinHeight == 0 && AppConstants.idealTypeMaxHeight == 0) {
                    checkImages[0].setSelected(true);
                } else {
                    checkImages[0].setSelected(false);
                    textMinHeight.setText(AppConstants.idealTypeMinHeight + "");
                    textMaxHeight.setText(AppConstants.idealTypeMaxHeight + "");
                }
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                break;
            }
            case 3: {
                // Same rule as height, except only the checked case sets the box explicitly.
                if (AppConstants.idealTypeMinWeight == 0 && AppConstants.idealTypeMaxWeight == 0) {
                    checkImages[0].setSelected(true);
                } else {
                    textMinWeight.setText(AppConstants.idealTypeMinWeight + "");
                    textMaxWeight.setText(AppConstants.idealTypeMaxWeight + "");
                }
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                break;
            }
            case 4: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeBody[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                // Rows 1 to 5 take body type labels 0 to 4, and rows 6 to 8 take gender-dependent
                // extra labels 0 to 2.
                for (int i = 1; i < checkLabels.length; i++) {
                    checkLabels[i].setText(i < 6 ? phoneCertHelper.getBodyTypeLabel(i - 1) : phoneCertHelper.getBodyTypeExtraLabel(AppConstants.gender, i - 6));
                    checkImages[i].setSelected(AppConstants.idealTypeBody[i]);
                    Log.i("SomeDay", "m_ivCheck[i].setSelected() : " + AppConstants.idealTypeBody[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
            case 5: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeBlood[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                // Blood labels are fetched with the row index itself, 1 to 4, not shifted down by
                // one as in the other lists.
                for (int i = 1; i < 5; i++) {
                    checkLabels[i].setText(phoneCertHelper.getBloodTypeLabel(i));
                    checkImages[i].setSelected(AppConstants.idealTypeBlood[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
            case 6: {
                checkLabels[0].setText(R.string.no_preference);
                // idealTypeSmoke must be less than 3, the boxes bound for type 6.
                checkImages[AppConstants.idealTypeSmoke].setSelected(true);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_setting_right_1_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_setting_right_1);
                for (int i = 1; i < 3; i++) {
                    checkLabels[i].setText(phoneCertHelper.getSmokeLabel(i - 1));
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_setting_right_1_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_setting_right_1);
                }
                break;
            }
            case 7: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeDrinkingCount[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                for (int i = 1; i < 6; i++) {
                    checkLabels[i].setText(phoneCertHelper.getDrinkingLabel(i - 1));
                    checkImages[i].setSelected(AppConstants.idealTypeDrinkingCount[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
            case 8: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeDrinkingAmount[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                for (int i = 1; i < 6; i++) {
                    checkLabels[i].setText(phoneCertHelper.getDrinkingAmountLabel(i - 1));
                    checkImages[i].setSelected(AppConstants.idealTypeDrinkingAmount[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
            case 9: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeAcademicAbility[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                for (int i = 1; i < 6; i++) {
                    checkLabels[i].setText(phoneCertHelper.getEducationLabel(i - 1));
                    checkImages[i].setSelected(AppConstants.idealTypeAcademicAbility[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
            case 10: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeJob[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                for (int i = 1; i < 7; i++) {
                    checkLabels[i].setText(phoneCertHelper.getJobLabel(i - 1));
                    checkImages[i].setSelected(AppConstants.idealTypeJob[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
            case 11: {
                checkLabels[0].setText(R.string.no_preference);
                // idealTypeAnnualIncome must be less than 7, the boxes bound for type 11.
                checkImages[AppConstants.idealTypeAnnualIncome].setSelected(true);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_setting_right_1_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_setting_right_1);
                // Income labels also use the row index itself, 1 to 6.
                for (int i = 1; i < 7; i++) {
                    checkLabels[i].setText(phoneCertHelper.getIncomeLabel(i));
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_setting_right_1_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_setting_right_1);
                }
                break;
            }
            case 12: {
                checkLabels[0].setText(R.string.no_preference);
                checkImages[0].setSelected(AppConstants.idealTypeReligion[0]);
                if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                for (int i = 1; i < 6; i++) {
                    // Religion labels depend on AppConstants.gender, as the extra body type labels
                    // do.
                    checkLabels[i].setText(phoneCertHelper.getReligionLabel(AppConstants.gender, i - 1));
                    checkImages[i].setSelected(AppConstants.idealTypeReligion[i]);
                    if (checkImages[i].isSelected()) checkImages[i].setBackgroundResource(R.drawable.btn_select_multi_on);
                    else checkImages[i].setBackgroundResource(R.drawable.btn_select_multi);
                }
                break;
            }
        }

        // Keeps the latest event 63 payload in idealTypeJson, which showIdealTypeDialog needs to
        // build the purchase dialog; the event is observed with the view lifecycle owner.
        EventHub.eventOf(63)
            .observe(getViewLifecycleOwner(), event -> parseResponse(event));

        // This banner is shown only when a banner config exists; bindConsultBanner decides.
        LinearLayout consultBannerOvl = view.findViewById(R.id.idealtype_timepass_ovl);
        bindConsultBanner(consultBannerOvl);

        return view;
    }

    /**
     * Fills the consult banner from AppConfig.consultBannerConfig, or hides it when that config is
     * null. When a config is present, bannerView and its child views are used without null checks,
     * so the layout must contain them.
     */
    private void bindConsultBanner(View bannerView) {
        JSONObject config = AppConfig.consultBannerConfig;
        if (config == null) {
            if (bannerView != null) bannerView.setVisibility(View.GONE);
            return;
        }

        // Missing keys give empty texts through optString rather than throwing.
        String text_cs1 = config.optString("text_cs1");
        String text_cs2 = config.optString("text_cs2");
        String cs_btn_title = config.optString("cs_btn_title");
        String text_cs1_bold_color = config.optString("text_cs1_bold_color");
        org.json.JSONArray text1BoldArr = config.optJSONArray("text_cs1_bold_arr");
        org.json.JSONArray text2BoldArr = config.optJSONArray("text_cs2_bold_arr");

        // Each listed word in the first text is made bold in the highlight color and then
        // recolored with text_cs1_bold_color; the second text gets the bold step only.
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(text_cs1);
        if (text1BoldArr != null) {
            for (int i = 0; i < text1BoldArr.length(); i++) {
                String boldWord = text1BoldArr.optString(i);
                TextUtil.applyBold(activity, ssb1, text_cs1, boldWord, TextUtil.highlightColor);
                TextUtil.applyColor(ssb1, text_cs1, boldWord, text_cs1_bold_color);
            }
        }

        AnyTextView text1 = bannerView.findViewById(R.id.ideal_type_setting_text1);
        AnyTextView text2 = bannerView.findViewById(R.id.ideal_type_setting_text2);
        AnyTextView btnText = bannerView.findViewById(R.id.ideal_type_setting_btn_text);
        RelativeLayout cs_btn_layout = bannerView.findViewById(R.id.cs_btn_layout);

        text1.setText(ssb1);

        SpannableStringBuilder ssb2 = new SpannableStringBuilder(text_cs2);
        if (text2BoldArr != null) {
            for (int i = 0; i < text2BoldArr.length(); i++) {
                String boldWord = text2BoldArr.optString(i);
                TextUtil.applyBold(activity, ssb2, text_cs2, boldWord, TextUtil.highlightColor);
            }
        }
        text2.setText(ssb2);

        btnText.setText(cs_btn_title);
        // Tapping the banner button opens page 39 with from = 18, but only when the host activity
        // is a MainActivity; otherwise the tap does nothing.
        cs_btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 18);
                Activity act = activity;
                if (act instanceof MainActivity) {
                    ((MainActivity) act).openPage(39, bundle);
                }
            }
        });

        // The banner is made visible last, after every text and listener is in place.
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the type argument, inflates the matching sub-layout into ideal_type_main_lay, and
     * binds the views that type uses. Age (1), height (2) and weight (3) have their own layouts
     * and listeners. Types 0, 6 and 11 share the single-choice list, and the remaining types share
     * the multi-select list.
     */
    @Override
    public void onViewBound(View view) {
        Bundle args = getArguments();
        // getArguments() must be non-null; a missing "type" key reads as 0, the type 0 list.
        type = args.getInt("type");
        Log.i("SomeDay", "init()_m_nType : " + type);
        ((TextView) view.findViewById(R.id.ideal_type_title_txt)).setText(
            phoneCertHelper.getCategoryName(type) + " " + getString(R.string.ideal_type_title));

        // Parallel id tables: row n uses arrCheckId[n] as its tap target, arrCheckImgId[n] and
        // arrCheckTxtId[n] as its box and label, and arrDivId[n] as the divider below it. There
        // are nine rows and eight dividers.
        final int[] arrCheckId = {
            R.id.idealtype_checkbox, R.id.idealtype_checkbox1, R.id.idealtype_checkbox2,
            R.id.idealtype_checkbox3, R.id.idealtype_checkbox4, R.id.idealtype_checkbox5,
            R.id.idealtype_checkbox6, R.id.idealtype_checkbox7, R.id.idealtype_checkbox8
        };
        final int[] arrDivId = {
            R.id.idealtype_div, R.id.idealtype_div1, R.id.idealtype_div2, R.id.idealtype_div3,
            R.id.idealtype_div4, R.id.idealtype_div5, R.id.idealtype_div6, R.id.idealtype_div7
        };
        final int[] arrCheckImgId = {
            R.id.checkbox, R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4,
            R.id.checkbox5, R.id.checkbox6, R.id.checkbox7, R.id.checkbox8
        };
        final int[] arrCheckTxtId = {
            R.id.checkbox_txt, R.id.checkbox_txt1, R.id.checkbox_txt2, R.id.checkbox_txt3,
            R.id.checkbox_txt4, R.id.checkbox_txt5, R.id.checkbox_txt6, R.id.checkbox_txt7,
            R.id.checkbox_txt8
        };

        RelativeLayout ideal_type_main_lay = (RelativeLayout) view.findViewById(R.id.ideal_type_main_lay);

        // Number of option rows for the list layouts. It stays 0 for the age, height and weight
        // layouts and for any type outside 0 to 12, which therefore binds no rows.
        int cnt = 0;
        if (type == 1) {
            ideal_type_main_lay.addView(
                View.inflate(getContext(), R.layout.fragment_idealtype_list_age, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            // Only the three group boxes are bound for type 1, and their tap targets reuse the
            // first three row ids.
            for (int i = 0; i < 3; i++) {
                checkImages[i] = (ImageView) view.findViewById(arrCheckImgId[i]);
                checkLabels[i] = (TextView) view.findViewById(arrCheckTxtId[i]);
                Log.i("SomeDay", "m_ivCheck[i] : " + checkImages[i]);
            }
            minAgeTexts[0] = (TextView) view.findViewById(R.id.tv_min_age1);
            minAgeTexts[1] = (TextView) view.findViewById(R.id.tv_min_age2);
            maxAgeTexts[0] = (TextView) view.findViewById(R.id.tv_max_age1);
            maxAgeTexts[1] = (TextView) view.findViewById(R.id.tv_max_age2);
            view.findViewById(R.id.idealtype_checkbox).setOnClickListener(this);
            view.findViewById(R.id.idealtype_checkbox1).setOnClickListener(this);
            view.findViewById(R.id.idealtype_checkbox2).setOnClickListener(this);
            view.findViewById(R.id.min_age_arrow1_ovl).setOnClickListener(this);
            view.findViewById(R.id.min_age_arrow2_ovl).setOnClickListener(this);
            view.findViewById(R.id.max_age_arrow1_ovl).setOnClickListener(this);
            view.findViewById(R.id.max_age_arrow2_ovl).setOnClickListener(this);
        } else if (type == 2) {
            ideal_type_main_lay.addView(
                View.inflate(getContext(), R.layout.fragment_idealtype_list_height, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            // Only slot 0 is used here: it holds the no-preference check of the height layout.
            checkImages[0] = (ImageView) view.findViewById(R.id.idealtype_none_check);
            textMinHeight = (TextView) view.findViewById(R.id.tv_min_height);
            textMaxHeight = (TextView) view.findViewById(R.id.tv_max_height);
            view.findViewById(R.id.idealtype_checkbox_ovl).setOnClickListener(this);
            view.findViewById(R.id.min_height_ovl).setOnClickListener(this);
            view.findViewById(R.id.max_height_ovl).setOnClickListener(this);
        } else if (type == 3) {
            ideal_type_main_lay.addView(
                View.inflate(getContext(), R.layout.fragment_idealtype_list_weight, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            checkImages[0] = (ImageView) view.findViewById(R.id.idealtype_none_check);
            textMinWeight = (TextView) view.findViewById(R.id.tv_min_weight);
            textMaxWeight = (TextView) view.findViewById(R.id.tv_max_weight);
            view.findViewById(R.id.idealtype_checkbox_ovl).setOnClickListener(this);
            view.findViewById(R.id.min_weight_ovl).setOnClickListener(this);
            view.findViewById(R.id.max_weight_ovl).setOnClickListener(this);
        } else {
            // The single-choice types 0, 6 and 11 use the list_set layout, and every other list
            // type uses list_select.
            if (type == 0 || type == 6 || type == 11) {
                ideal_type_main_lay.addView(
                    View.inflate(getContext(), R.layout.fragment_idealtype_list_set, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                );
            } else {
                ideal_type_main_lay.addView(
                    View.inflate(getContext(), R.layout.fragment_idealtype_list_select, null),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                );
            }
            // Row counts per type. Each matches the number of labels painted in onCreateView and,
            // where the type has one, the length of its working array.
            if (type == 0 || type == 1) cnt = 3;
            else if (type == 4) cnt = 9;
            else if (type == 5) cnt = 5;
            else if (type == 6) cnt = 3;
            else if (type >= 7 && type <= 9) cnt = 6;
            else if (type == 10 || type == 11) cnt = 7;
            else if (type == 12) cnt = 6;

            // Each bound row gets its listener and is made visible. A divider is shown under every
            // row but the last, so type 5 (cnt 5) shows rows 0 to 4 and dividers 0 to 3.
            for (int i = 0; i < cnt; i++) {
                View radioOvl = view.findViewById(arrCheckId[i]);
                radioOvl.setOnClickListener(this);
                radioOvl.setVisibility(View.VISIBLE);
                if (i < cnt - 1) {
                    view.findViewById(arrDivId[i]).setVisibility(View.VISIBLE);
                }
                checkImages[i] = (ImageView) view.findViewById(arrCheckImgId[i]);
                checkLabels[i] = (TextView) view.findViewById(arrCheckTxtId[i]);
                Log.i("SomeDay", "m_ivCheck[i] : " + checkImages[i]);
            }
        }

        // Starts the availability check. Until its response arrives, available stays false and
        // gated taps open the purchase dialog instead.
        checkIdealTypeItems("ideal_type_setting_30_day");
        view.findViewById(R.id.idealtype_save_btn).setOnClickListener(this);
    }

    /** 구매 화면으로 이동. */
    private void openPurchaseScreen() {
        // Join states 0, 1 and 6 get the not-logged-in message, and states 3 and 4 each get their
        // own message. Any other state clears the tab fragments, opens page 5, and then opens page
        // 6 with from = 5 and the ideal_type_setting_30_day sku.
        if (AppConstants.joinState == 0 || AppConstants.joinState == 1 || AppConstants.joinState == 6) {
            TextUtil.showMessage(getContext(), R.string.store_purchase_not_logged_in);
        } else if (AppConstants.joinState == 3) {
            TextUtil.showMessage(getContext(), "홀딩 상태에서는 이용하실 수 없습니다.");
        } else if (AppConstants.joinState == 4) {
            TextUtil.showMessage(getContext(), "이용정지 상태에서는 이용하실 수 없습니다.");
        } else {
            final Bundle b = new Bundle();
            b.putInt("from", 5);
            b.putString("sku", "ideal_type_setting_30_day");
            ((MainActivity) activity).removeTabFragments();
            ((MainActivity) activity).openPage(5, null);
            // The second page request is posted to the main looper 200 ms later, so it runs after
            // the page 5 request has returned rather than inside it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ((MainActivity) activity).openPage(6, b);
            }, 200);
        }
    }

    /**
     * Asks the server whether the user holds the given sku and stores the answer in available. A
     * failure leaves available at its current value.
     */
    private void checkIdealTypeItems(String sku) {
        // checkIfUserHasItems API 호출 → available 상태 갱신
        Call<JsonObject> call = ApiClient.getInstance()
            .create(ApiService.class)
            .checkItems("checkIfUserHasItems", AppConstants.userNo, sku);
        // The loading indicator is shown before enqueueing, and both callbacks call
        // restartDismissTimer after the base handling.
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                restartDismissTimer();
                // A response without an "available" key counts as not available.
                boolean b = obj.optBoolean("available", false);
                obj.optString("message");
                available = b;
            }
        });
    }

    /**
     * Compares only the current type's working fields against AppConstants; edits to other
     * categories are not considered. For type 1, a toggled group box or any changed age bound
     * counts as a change. canLeave uses the result to decide whether to ask before leaving.
     */
    private boolean hasChanges() {
        if (type == 0) return selectedIndex != AppConstants.idealTypeMarriage;
        if (type == 1) {
            for (int i = 0; i < groupChecks.length; i++) {
                if (groupChecks[i] != AppConstants.idealTypeAge[i]) return true;
            }
            for (int i = 0; i < minAges.length; i++) {
                if (minAges[i] != AppConstants.idealTypeMinAge[i]) return true;
                if (maxAges[i] != AppConstants.idealTypeMaxAge[i]) return true;
            }
            return false;
        } else if (type == 2) {
            if (minHeight != AppConstants.idealTypeMinHeight) return true;
            if (maxHeight != AppConstants.idealTypeMaxHeight) return true;
            return false;
        } else if (type == 3) {
            if (minWeight != AppConstants.idealTypeMinWeight) return true;
            if (maxWeight != AppConstants.idealTypeMaxWeight) return true;
            return false;
        } else if (type == 4) {
            for (int i = 0; i < bodyTypeFlags.length; i++) {
                if (bodyTypeFlags[i] != AppConstants.idealTypeBody[i]) return true;
            }
            return false;
        } else if (type == 5) {
            for (int i = 0; i < bloodTypeFlags.length; i++) {
                if (bloodTypeFlags[i] != AppConstants.idealTypeBlood[i]) return true;
            }
            return false;
        } else if (type == 6) {
            return religionIndex != AppConstants.idealTypeSmoke;
        } else if (type == 7) {
            for (int i = 0; i < drinkingFlags.length; i++) {
                if (drinkingFlags[i] != AppConstants.idealTypeDrinkingCount[i]) return true;
            }
            return false;
        } else if (type == 8) {
            for (int i = 0; i < drinkingAmountFlags.length; i++) {
                if (drinkingAmountFlags[i] != AppConstants.idealTypeDrinkingAmount[i]) return true;
            }
            return false;
        } else if (type == 9) {
            for (int i = 0; i < educationFlags.length; i++) {
                if (educationFlags[i] != AppConstants.idealTypeAcademicAbility[i]) return true;
            }
            return false;
        } else if (type == 10) {
            for (int i = 0; i < jobFlags.length; i++) {
                if (jobFlags[i] != AppConstants.idealTypeJob[i]) return true;
            }
            return false;
        } else if (type == 11) {
            return smokingIndex != AppConstants.idealTypeAnnualIncome;
        } else if (type == 12) {
            for (int i = 0; i < religionFlags.length; i++) {
                if (religionFlags[i] != AppConstants.idealTypeReligion[i]) return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Applies a tap on row index by the type's selection rule and stores the result in the working
     * fields. Types 2 to 12 are gated on available. Types 0 and 1 are not gated here, though the
     * type 1 age pickers are gated on their own.
     */
    private void onItemSelected(int index) {
        Log.e("SomeDay", "index = " + index);
        if (!available && (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7
            || type == 8 || type == 9 || type == 10 || type == 11 || type == 12)) {
            showIdealTypeDialog();
            return;
        }
        int length = 0;
        // Type 0 is a radio list: tapping the selected row does nothing, and otherwise only the
        // tapped row stays selected.
        if (type == 0) {
            if (checkImages[index].isSelected()) return;
            // The loop stops at the first null slot, so it covers only the rows bound in
            // onViewBound.
            for (int i = 0; (i < checkImages.length) && (checkImages[i] != null); i++) {
                checkImages[i].setSelected(i == index);
                checkImages[i].setBackgroundResource(i == index ? R.drawable.btn_setting_right_1_on : R.drawable.btn_setting_right_1);
            }
            selectedIndex = index;
            if (checkImages[index].isSelected()) checkImages[index].setBackgroundResource(R.drawable.btn_setting_right_1_on);
            else checkImages[index].setBackgroundResource(R.drawable.btn_setting_right_1);
        } else if (type == 1) {
            // Unchecking is refused when the tapped box is the only one checked, so at least one
            // of the three group boxes always stays on.
            if (checkImages[index].isSelected()) {
                boolean checked = false;
                for (int i = 0; i < groupChecks.length; i++) {
                    if ((index != i) && checkImages[i].isSelected())
                        checked = true;
                }
                if (!checked)
                    return;
            }
            checkImages[index].setSelected(!checkImages[index].isSelected());
            groupChecks[index] = checkImages[index].isSelected();

            if (checkImages[index].isSelected()){
                checkImages[index].setBackgroundResource(R.drawable.btn_select_multi_on);
            } else {
                checkImages[index].setBackgroundResource(R.drawable.btn_select_multi);
                // Unchecking box 0 clears the positive age range and box 2 the negative one, both
                // the texts and the stored offsets; box 1 has no range to clear.
                if (index == 0) {
                    minAgeTexts[0].setText("");
                    maxAgeTexts[0].setText("");
                    minAges[0] = 0;
                    maxAges[0] = 0;
                } else if (index == 2) {
                    minAgeTexts[1].setText("");
                    maxAgeTexts[1].setText("");
                    minAges[1] = 0;
                    maxAges[1] = 0;
                } else {
                    Log.e("SomeDay", "m_arrAge[index] = " + index);
                }
            }
        } else if (type == 2) {
            // For height only row 0 is wired (through idealtype_checkbox_ovl), so each tap toggles
            // the no-preference box.
            if (index == 0) checkImages[index].setSelected(!checkImages[index].isSelected());
            else {
                checkImages[index].setSelected(checkImages[index].isSelected());
                checkImages[index].setSelected(true);
            }
            // AppConstants.idealTypeChanged[0] records the box state after the toggle.
            if (checkImages[0].isSelected())
                AppConstants.idealTypeChanged[0] = true;
            else
                AppConstants.idealTypeChanged[0] = false;

            // Every tap, whether it checks or unchecks, wipes both height bounds, so a range must
            // be picked again after toggling no preference.
            minHeight = 0;
            maxHeight = 0;
            textMinHeight.setText("");
            textMaxHeight.setText("");

            if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
            else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
        } else if (type == 3) {
            // Same rule as height: the box state goes to idealTypeChanged[1] and both weight
            // bounds are wiped.
            if (index == 0) checkImages[index].setSelected(!checkImages[index].isSelected());
            else {
                checkImages[index].setSelected(checkImages[index].isSelected());
                checkImages[index].setSelected(true);
            }
            if (checkImages[0].isSelected())
                AppConstants.idealTypeChanged[1] = true;
            else
                AppConstants.idealTypeChanged[1] = false;

            minWeight = 0;
            maxWeight = 0;
            textMinWeight.setText("");
            textMaxWeight.setText("");

            if (checkImages[0].isSelected()) checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
            else checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
        } else if (type == 4 || type == 5 || (type >= 7 && type <= 9) || type == 10 || type == 12) {
            // Tapping no preference while it is already on is a no-op; the setSelected calls in
            // this branch leave the state unchanged before returning.
            if ((index == 0) && checkImages[index].isSelected()) {
                if ((type == 4 || type == 5 || type == 7 || type == 8 || type == 9 || type == 10 || type == 12)) {
                    if (index == 0) checkImages[index].setSelected(checkImages[index].isSelected());
                    else {
                        checkImages[index].setSelected(checkImages[index].isSelected());
                        checkImages[index].setSelected(true);
                    }
                    return;
                }
            }
            // For types 4, 5, 7, 8, 9, 10 and 12, idealTypeChanged slots 2, 3, 5, 6, 7, 8 and 10
            // receive the no-preference state as it was before this tap.
            if (type == 4) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[2] = true;
                else AppConstants.idealTypeChanged[2] = false;
            }
            if (type == 5) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[3] = true;
                else AppConstants.idealTypeChanged[3] = false;
            }
            if (type == 7) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[5] = true;
                else AppConstants.idealTypeChanged[5] = false;
            }
            if (type == 8) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[6] = true;
                else AppConstants.idealTypeChanged[6] = false;
            }
            if (type == 9) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[7] = true;
                else AppConstants.idealTypeChanged[7] = false;
            }
            if (type == 10) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[8] = true;
                else AppConstants.idealTypeChanged[8] = false;
            }
            if (type == 12) {
                if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[10] = true;
                else AppConstants.idealTypeChanged[10] = false;
            }
            // When index is 0, each box is first reset so that only box 0 is on, and then box 0
            // itself is toggled off, which leaves every box off; the trueCount of 0 below then
            // turns box 0 back on. For any other index, only the tapped box flips. length ends as
            // the number of bound rows.
            int trueCount = 0;
            length = 0;
            for (int i = 0; (i < checkImages.length) && (checkImages[i] != null); i++) {
                if (index == 0) checkImages[i].setSelected(i == 0);
                if (i == index) checkImages[i].setSelected(!checkImages[i].isSelected());
                else checkImages[i].setSelected(checkImages[i].isSelected());
                if (checkImages[i].isSelected()) trueCount++;
                length++;
            }
            Log.i("SomeDay", "totalCount = " + length);
            // Normalizing after the tap: if no box is on, it falls back to no preference; if
            // exactly length - 1 boxes are on, it collapses to no preference alone; otherwise box
            // 0 is cleared, so specific picks replace it. Type 5 trace (length 5): with rows 1 to
            // 3 on, tapping 4 gives trueCount 4, so box 0 turns on and rows 1 to 4 turn off. With
            // box 0 on, tapping 2 gives trueCount 2, so box 0 turns off.
            if (trueCount == 0) checkImages[0].setSelected(true);
            else if (trueCount == length - 1) {
                checkImages[0].setSelected(true);
                for (int i = 1; (i < checkImages.length) && (checkImages[i] != null); i++)
                    checkImages[i].setSelected(false);
            } else {
                checkImages[0].setSelected(false);
            }
            // Repaints every bound row and writes its state into the type's flag array. Each
            // array's length equals the bound row count for its type, so every slot is written.
            for (int i = 0; (i < checkImages.length) && (checkImages[i] != null); i++) {
                checkImages[i].setBackgroundResource(checkImages[i].isSelected() ? R.drawable.btn_select_multi_on : R.drawable.btn_select_multi);
                if (type == 4) bodyTypeFlags[i] = checkImages[i].isSelected();
                else if (type == 5) bloodTypeFlags[i] = checkImages[i].isSelected();
                else if (type == 7) drinkingFlags[i] = checkImages[i].isSelected();
                else if (type == 8) drinkingAmountFlags[i] = checkImages[i].isSelected();
                else if (type == 9) educationFlags[i] = checkImages[i].isSelected();
                else if (type == 10) jobFlags[i] = checkImages[i].isSelected();
                else if (type == 12) religionFlags[i] = checkImages[i].isSelected();
            }
            if (checkImages[index].isSelected()) checkImages[index].setBackgroundResource(R.drawable.btn_select_multi_on);
            else checkImages[index].setBackgroundResource(R.drawable.btn_select_multi);
        } else if (type == 6) {
            // Type 6 is a radio list like type 0. idealTypeChanged[4] takes the no-preference
            // state from before the tap, and religionIndex takes the new choice.
            if (checkImages[index].isSelected()) return;
            if (checkImages[0].isSelected())
                AppConstants.idealTypeChanged[4] = true;
            else
                AppConstants.idealTypeChanged[4] = false;
            for (int i = 0; (i < checkImages.length) && (checkImages[i] != null); i++) {
                checkImages[i].setSelected(i == index);
                checkImages[i].setBackgroundResource(i == index ? R.drawable.btn_setting_right_1_on : R.drawable.btn_setting_right_1);
            }
            religionIndex = index;
            if (checkImages[index].isSelected()) checkImages[index].setBackgroundResource(R.drawable.btn_setting_right_1_on);
            else checkImages[index].setBackgroundResource(R.drawable.btn_setting_right_1);
        } else if (type == 11) {
            // Type 11 follows the same radio rule, using idealTypeChanged[9] and smokingIndex.
            if (checkImages[index].isSelected()) return;
            if (checkImages[0].isSelected()) AppConstants.idealTypeChanged[9] = true;
            else AppConstants.idealTypeChanged[9] = false;
            for (int i = 0; (i < checkImages.length) && (checkImages[i] != null); i++) {
                checkImages[i].setSelected(i == index);
                checkImages[i].setBackgroundResource(i == index ? R.drawable.btn_setting_right_1_on : R.drawable.btn_setting_right_1);
            }
            smokingIndex = index;
            if (checkImages[index].isSelected()) checkImages[index].setBackgroundResource(R.drawable.btn_setting_right_1_on);
            else checkImages[index].setBackgroundResource(R.drawable.btn_setting_right_1);
        }
    }

    /**
     * Checks the current type's working fields before saving; a failed check shows a message or a
     * dialog and sends nothing. Types 0 and 1 pass 1 to saveIdealType and all other types pass 0.
     * Types 6, 11 and any unlisted type save without checks.
     */
    private void validateAndSave() {
        // A minimum age offset without a maximum blocks the save, on either side. Type 0 runs the
        // same check against the offsets loaded in onCreateView.
        if (type == 0 || type == 1) {
            if ((minAges[0] != 0) && (maxAges[0] == 0)) {
                TextUtil.showMessage(getContext(), "연상의 나이 범위를 설정해 주세요.");
                return;
            }
            if ((minAges[1] != 0) && (maxAges[1] == 0)) {
                TextUtil.showMessage(getContext(), "연하의 나이 범위를 설정해 주세요.");
                return;
            }
            saveIdealType(1);
        } else if (type == 2) {
            // Height needs either a full range or the no-preference box. A minimum without a
            // maximum, or nothing at all, opens a non-cancelable dialog.
            if ((minHeight != 0) && (maxHeight == 0)) {
                new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage("최대 키를 선택해 주세요.")
                    .setPositiveButton(R.string.pos_btn, null)
                    .show();
                return;
            }
            if ((minHeight == 0) && (maxHeight == 0) && (!checkImages[0].isSelected())) {
                new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage("이상형의 키를 선택해 주세요.")
                    .setPositiveButton(R.string.pos_btn, null)
                    .show();
                return;
            }
            saveIdealType(0);
        } else if (type == 3) {
            if ((minWeight != 0) && (maxWeight == 0)) {
                new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage("최대 체중을 선택해 주세요.")
                    .setPositiveButton(R.string.pos_btn, null)
                    .show();
                return;
            }
            if ((minWeight == 0) && (maxWeight == 0) && (!checkImages[0].isSelected())) {
                new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setMessage("이상형의 체중을 선택해 주세요.")
                    .setPositiveButton(R.string.pos_btn, null)
                    .show();
                return;
            }
            saveIdealType(0);
        } else if (type == 4) {
            // Multi-select types need at least one box on, checked over exactly the rows bound for
            // the type (nine for type 4).
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()
                && !checkImages[6].isSelected() && !checkImages[7].isSelected() && !checkImages[8].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 체형을 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else if (type == 5) {
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                && !checkImages[3].isSelected() && !checkImages[4].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 혈액형을 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else if (type == 7) {
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 음주횟수를 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else if (type == 8) {
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                    && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 음주량을 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else if (type == 9) {
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                    && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 학력을 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else if (type == 10) {
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                    && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()
                    && !checkImages[6].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 직업을 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else if (type == 12) {
            if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                    && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                TextUtil.showMessage(getContext(), "이상형의 종교를 선택해 주세요.");
                return;
            }
            saveIdealType(0);
        } else {
            saveIdealType(0);
        }
    }

    /**
     * Offers 12 offsets of 1 to 12 years, with the sign of the side (+ for index 0, - for index 1)
     * and the age_title suffix. A choice stores the offset, clears that side's maximum so it must
     * be picked again against the new minimum, and checks the matching group box (0 or 2). For
     * index 1, the third entry (which = 2) sets minAges[1] to -3.
     */
    private void showMinAgePicker(final int index) {
        if (available) {
            final String[] arrList = new String[12];
            for (int i = 0; i < arrList.length; i++) {
                arrList[i] = ((index == 0) ? "+" : "-") + (i + 1) + getString(R.string.age_title);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setItems(arrList, (dialog, which) -> {
                minAges[index] = (index == 0) ? which + 1 : -(which + 1);
                minAgeTexts[index].setText(arrList[which]);
                maxAgeTexts[index].setText("");
                maxAges[index] = 0;
                if (index == 0) {
                    checkImages[0].setSelected(true);
                    checkImages[0].setBackgroundResource(R.drawable.btn_select_multi_on);
                    groupChecks[0] = checkImages[0].isSelected();
                } else if (index == 1) {
                    checkImages[2].setSelected(true);
                    checkImages[2].setBackgroundResource(R.drawable.btn_select_multi_on);
                    groupChecks[2] = checkImages[2].isSelected();
                } else {
                    Log.e("SomeDay", "onMinAge(index) = " + index);
                }
            });
            adb.show();
        } else {
            showIdealTypeDialog();
        }
    }

    /**
     * Offers maximum offsets of 4 to 15 on the chosen side, and requires that side's minimum to be
     * set first. A pick is refused if it is below the minimum or less than 3 years above it, both
     * compared by absolute value. With a minimum of +5, choosing +7 gives 7 - 5 = 2 and is
     * refused, while +8 gives 3 and is stored as maxAges[0] = 8.
     */
    private void showAgeRangePicker(final int index) {
        if (available) {
            if (minAges[index] == 0) {
                TextUtil.showMessage(getContext(), R.string.setting_ideal_type_age_toast);
                return;
            }
            String[] strList = new String[12];
            for (int i = 0; i < strList.length; i++) {
                strList[i] = ((index == 0) ? "+" : "-") + (i + 4) + getString(R.string.age_title);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setItems(strList, (dialog, which) -> {
                if (Math.abs(minAges[index]) > which + 4) {
                    TextUtil.showMessage(getContext(), R.string.setting_ideal_type_toast);
                    return;
                }
                if ((which + 4) - Math.abs(minAges[index]) < 3) {
                    TextUtil.showMessage(getContext(), R.string.setting_ideal_type_term_toast);
                    return;
                }
                maxAges[index] = (index == 0) ? which + 4 : -(which + 4);
                maxAgeTexts[index].setText(strList[which]);
            });
            adb.show();
        } else {
            showIdealTypeDialog();
        }
    }

    /**
     * Lists heights by gender: 26 values from 150 to 175 when AppConstants.gender is 1, otherwise
     * 21 values from 170 to 190. A pick clears no preference, stores the minimum and clears the
     * maximum.
     */
    private void showMinHeightPicker() {
        if (available) {
            int num = (AppConstants.gender == 1) ? 26 : 21;
            int baseHeight = (AppConstants.gender == 1) ? 150 : 170;
            final String[] items = new String[num];
            for (int i = 0; i < num; i++) {
                items[i] = "" + (baseHeight + i);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setItems(items, (dialog, which) -> {
                checkImages[0].setSelected(false);
                checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                minHeight = Integer.valueOf(items[which]);
                textMinHeight.setText(items[which]);
                textMaxHeight.setText("");
                maxHeight = 0;
            });
            adb.show();
        } else {
            showIdealTypeDialog();
        }
    }

    /**
     * Needs a minimum first. Lists 30 values from 154 to 183 for gender 1, otherwise 21 values
     * from 174 to 194, and accepts a value only if it is at least 4 above the minimum: with a
     * minimum of 160, 163 is refused and 164 is accepted. Acceptance also clears
     * AppConstants.idealTypeChanged[1].
     */
    private void showMaxHeightPicker() {
        if (available) {
            if (minHeight == 0) {
                TextUtil.showMessage(getContext(), R.string.setting_ideal_type_height_toast);
                return;
            }
            int num = (AppConstants.gender == 1) ? 30 : 21;
            int baseHeight = (AppConstants.gender == 1) ? 154 : 174;
            final String[] items = new String[num];
            for (int i = 0; i < num; i++) {
                items[i] = "" + (baseHeight + i);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setItems(items, (dialog, which) -> {
                if (minHeight > Integer.valueOf(items[which])) {
                    TextUtil.showMessage(getContext(), R.string.setting_ideal_type_height_max_toast);
                    return;
                }
                if ((Integer.valueOf(items[which]) - minHeight) < 4) {
                    TextUtil.showMessage(getContext(), R.string.setting_ideal_type_term_height_toast);
                    return;
                }
                maxHeight = Integer.valueOf(items[which]);
                textMaxHeight.setText(items[which]);
                AppConstants.idealTypeChanged[1] = false;
            });
            adb.show();
        } else {
            showIdealTypeDialog();
        }
    }

    /**
     * Lists 31 weights, 40 to 70 for gender 1 and 60 to 90 otherwise. A pick clears no preference,
     * stores the minimum and clears the maximum.
     */
    private void showMinWeightPicker() {
        if (available) {
            int num = 31;
            int baseWeight = (AppConstants.gender == 1) ? 40 : 60;
            final String[] items = new String[num];
            for (int i = 0; i < num; i++) {
                items[i] = "" + (baseWeight + i);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setItems(items, (dialog, which) -> {
                checkImages[0].setSelected(false);
                checkImages[0].setBackgroundResource(R.drawable.btn_select_multi);
                minWeight = Integer.valueOf(items[which]);
                textMinWeight.setText(items[which]);
                textMaxWeight.setText("");
                maxWeight = 0;
            });
            adb.show();
        } else {
            showIdealTypeDialog();
        }
    }

    /**
     * Needs a minimum first and lists 31 values, 47 to 77 for gender 1 and 67 to 97 otherwise. A
     * value must be at least 7 above the minimum: with a minimum of 50, 56 is refused and 57 is
     * accepted. Acceptance also clears AppConstants.idealTypeChanged[2].
     */
    private void showMaxWeightPicker() {
        if (available) {
            if (minWeight == 0) {
                TextUtil.showMessage(getContext(), R.string.setting_ideal_type_weight_toast);
                return;
            }
            int num = 31;
            int baseWeight = (AppConstants.gender == 1) ? 47 : 67;
            final String[] items = new String[num];
            for (int i = 0; i < num; i++) {
                items[i] = "" + (baseWeight + i);
            }
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            adb.setItems(items, (dialog, which) -> {
                if (minWeight > Integer.valueOf(items[which])) {
                    TextUtil.showMessage(getContext(), R.string.setting_ideal_type_weight_max_toast);
                    return;
                }
                if ((Integer.valueOf(items[which]) - minWeight) < 7) {
                    TextUtil.showMessage(getContext(), R.string.setting_ideal_type_term_weight_toast);
                    return;
                }
                maxWeight = Integer.valueOf(items[which]);
                textMaxWeight.setText(items[which]);
                AppConstants.idealTypeChanged[2] = false;
            });
            adb.show();
        } else {
            showIdealTypeDialog();
        }
    }

    /**
     * Sends every category in one modifyIdealTypeInfo call, not only the current type, so
     * untouched categories are sent again with their loaded values. age is passed through as the
     * last argument: 1 on the type 0/1 path and 0 otherwise.
     */
    private void saveIdealType(int age) {
        String bloodType = "";
        String bodyType = "";
        String drinking = "";
        String drinkingAmount = "";
        String education = "";
        String job = "";

        // Each flag array is encoded as comma-separated 1/0 digits in index order, with a comma
        // before every digit except the first; the default blood flags become "1,0,0,0,0".
        String ages = "";
        for (int i = 0; i < groupChecks.length; i++) {
            if (ages.length() != 0) ages += ",";
            ages += groupChecks[i] ? 1 : 0;
        }
        for (int i = 0; i < bodyTypeFlags.length; i++) {
            if (bodyType.length() != 0) bodyType += ",";
            bodyType += bodyTypeFlags[i] ? 1 : 0;
        }
        for (int i = 0; i < bloodTypeFlags.length; i++) {
            if (bloodType.length() != 0) bloodType += ",";
            bloodType += bloodTypeFlags[i] ? 1 : 0;
        }
        for (int i = 0; i < drinkingFlags.length; i++) {
            if (drinking.length() != 0) drinking += ",";
            drinking += drinkingFlags[i] ? 1 : 0;
        }
        for (int i = 0; i < drinkingAmountFlags.length; i++) {
            if (drinkingAmount.length() != 0) drinkingAmount += ",";
            drinkingAmount += drinkingAmountFlags[i] ? 1 : 0;
        }
        for (int i = 0; i < educationFlags.length; i++) {
            if (education.length() != 0) education += ",";
            education += educationFlags[i] ? 1 : 0;
        }
        for (int i = 0; i < jobFlags.length; i++) {
            if (job.length() != 0) job += ",";
            job += jobFlags[i] ? 1 : 0;
        }
        String religions = "";
        for (int i = 0; i < religionFlags.length; i++) {
            if (religions.length() != 0) religions += ",";
            religions += religionFlags[i] ? 1 : 0;
        }
        // Single choices go as plain ints (selectedIndex, religionIndex and smokingIndex),
        // alongside the four signed age offsets and the height and weight bounds.
        Call<JsonObject> call = ApiClient.getInstance()
            .create(ApiService.class)
            .modifyIdealType("modifyIdealTypeInfo", AppConstants.userNo, selectedIndex,
                ages,
                minAges[0], minAges[1], maxAges[0], maxAges[1],
                minHeight, maxHeight, minWeight, maxWeight,
                bodyType,
                bloodType,
                religionIndex,
                drinking,
                drinkingAmount,
                education,
                job,
                smokingIndex,
                religions,
                age);
        showLoading();
        call.enqueue(new ApiCallback(activity, "modifyIdealTypeInfo") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                restartDismissTimer();
                ResponseParser.LifeResult res = ResponseParser.parse(obj);
                // Only code 0 commits: the working fields are copied into AppConstants, so
                // hasChanges turns false and the next visit loads the saved values. Codes 100 and
                // 101 have their own handling, and any other code changes nothing.
                if (res.code == 0) {
                    // 저장 성공: 정적 필드에 현재 상태 반영
                    AppConstants.idealTypeMarriage = selectedIndex;
                    for (int i = 0; i < groupChecks.length; i++) {
                        AppConstants.idealTypeAge[i] = groupChecks[i];
                    }
                    for (int i = 0; i < minAges.length; i++) {
                        AppConstants.idealTypeMinAge[i] = minAges[i];
                        AppConstants.idealTypeMaxAge[i] = maxAges[i];
                    }
                    AppConstants.idealTypeMinHeight = minHeight;
                    AppConstants.idealTypeMaxHeight = maxHeight;
                    AppConstants.idealTypeMinWeight = minWeight;
                    AppConstants.idealTypeMaxWeight = maxWeight;
                    for (int i = 0; i < bodyTypeFlags.length; i++) AppConstants.idealTypeBody[i] = bodyTypeFlags[i];
                    for (int i = 0; i < bloodTypeFlags.length; i++) AppConstants.idealTypeBlood[i] = bloodTypeFlags[i];
                    AppConstants.idealTypeSmoke = religionIndex;
                    for (int i = 0; i < drinkingFlags.length; i++) {
                        AppConstants.idealTypeDrinkingCount[i] = drinkingFlags[i];
                        AppConstants.idealTypeDrinkingAmount[i] = drinkingAmountFlags[i];
                        AppConstants.idealTypeAcademicAbility[i] = educationFlags[i];
                    }
                    for (int i = 0; i < jobFlags.length; i++) AppConstants.idealTypeJob[i] = jobFlags[i];
                    AppConstants.idealTypeAnnualIncome = smokingIndex;
                    for (int i = 0; i < religionFlags.length; i++) AppConstants.idealTypeReligion[i] = religionFlags[i];

                    // 이후 나갈 때 변경 확인을 건너뛴다
                    saved = true;

                    // The server's result_msg is shown in a non-cancelable dialog whose button
                    // presses back; saved is already true by then, so canLeave lets that press
                    // through.
                    String msg = JsonUtil.getString(obj, "result_msg");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.pos_btn, (dialog, which) -> {
                        try {
                            // getContext() is null once the fragment is detached, and the back
                            // press is skipped in that case; any exception from the cast or the
                            // call is printed.
                            if (getContext() != null)
                                ((MainActivity) getContext()).onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else if (res.code == 100) {
                    // Code 100 leads to the store_need_login dialog, whose button leaves the
                    // screen.
                    showExitDialog();
                } else if (res.code == 101) {
                    TextUtil.showMessage(getContext(), R.string.ideal_type_save_error);
                }
            }
        });

        // These logs run right after enqueueing, before any response arrives.
        Log.i("SomeDay", "min_age1 = " + minAges[0]);
        Log.i("SomeDay", "min_age2 = " + minAges[1]);
        Log.i("SomeDay", "max_age1 = " + maxAges[0]);
        Log.i("SomeDay", "max_age2 = " + maxAges[1]);
    }

    /**
     * Parses the event body into idealTypeJson; a null event or a body that cannot be parsed keeps
     * the previous value.
     */
    private void parseResponse(ApiResponse response) {
        if (response != null) {
            try {
                idealTypeJson = new JSONObject(response.getBody());
            } catch (JSONException e) {
                // 파싱 실패 시 무시
            }
        }
    }

    /**
     * 전달받은 ideal_type_setting JSON 객체로 다이얼로그를 구성한다.
     * idealTypeJson == null 이면 goBackLater() 를 호출하고 다이얼로그는 표시하지 않는다.
     */
    private void showIdealTypeDialog() {
        JSONObject ideal_type_setting = null;
        if (idealTypeJson != null) {
            ideal_type_setting = idealTypeJson.optJSONObject("ideal_type_setting");
        } else {
            goBackLater();
        }
        // A payload without an ideal_type_setting object also ends here, with no dialog.
        if (ideal_type_setting == null) {
            return;
        }
        // The male text is the default message; only gender 2 replaces it with a text based on
        // hearts.
        String message = ideal_type_setting.optString("male");
        String pos = getString(R.string.pos_btn);
        String neg = getString(R.string.neg_btn);
        if (AppConstants.gender == 2) {
            ItemCategory item_30_day = phoneCertHelper.findItemBySku("ideal_type_setting_30_day");
            String pref;
            String amt;
            // Compares the item's dorteZaCnt with AppConstants.heartCount, so the sku must be
            // found. When the count covers it, the enough text shows the current count; otherwise
            // the not-enough text shows the shortfall, and the buttons become purchase and cancel.
            // With dorteZaCnt 30 and 12 hearts, rem is 18, and "_heart_" is replaced by the
            // formatted 18.
            int rem = (item_30_day.dorteZaCnt - AppConstants.heartCount);
            if (item_30_day.dorteZaCnt <= AppConstants.heartCount) {
                pref = ideal_type_setting.optString("female_heart_enough");
                amt = String.valueOf(AppConstants.heartCount);
            } else {
                pref = ideal_type_setting.optString("female_heart_not_enough");
                amt = String.valueOf(rem);
                pos = getString(R.string.store_purchase_btn);
                neg = getString(R.string.store_purchase_cancel);
            }
            message = pref.replace("_heart_", TextUtil.formatNumber(amt));
        }
        final String posLabel = pos;
        final String negLabel = neg;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(false);
        dialog.setMessage(message);
        // The buttons act by comparing their labels with string resources. The negative button
        // opens the purchase screen only when it carries the cancel label of the not-enough case;
        // otherwise it just dismisses.
        dialog.setNegativeButton(negLabel, (dialog1, which) -> {
                if (!negLabel.equals(getString(R.string.neg_btn))) {
                    openPurchaseScreen();
                }
            });
        // The positive button with the purchase label opens page 5 and, 200 ms later, page 7 with
        // from = 2 and tab = 1. Any other positive label goes to openPurchaseScreen.
        dialog.setPositiveButton(posLabel, (dialog2, which) -> {
                if (posLabel.equals(getString(R.string.store_purchase_btn))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 2);
                    bundle.putInt("tab", 1);
                    ((MainActivity) activity).removeTabFragments();
                    ((MainActivity) activity).openPage(5, null);
                    final Bundle finalBundle = bundle;
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        ((MainActivity) activity).openPage(7, finalBundle);
                    }, 200);
                    return;
                }
                openPurchaseScreen();
            });
        dialog.show();
    }

    /**
     * 이 화면을 바로 나가도 되는지 여부.
     * 저장하지 않은 변경이 있으면 확인 다이얼로그를 띄우고 false 를 반환한다.
     */
    public boolean canLeave() {
        // A completed save or a deliberate leave returns true before any comparison is made.
        if (saved || leaving) return true;

        // 사용자 상태가 6 이면 확인 없이 나간다
        if (AppConstants.getUserState() == 6) {
            return true;
        }

        // The type is captured for the dialog callback. The positive button repeats
        // validateAndSave's checks, but height and weight problems appear as messages instead of
        // dialogs; a failed check keeps the user here with the edits unsaved.
        final int lastType = Integer.valueOf(type);
        if (hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.ideal_type_leave_without_saving);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.pos_btn, (dialog, which) -> {
                if (lastType == 0 || lastType == 1) {
                    if ((minAges[0] != 0) && (maxAges[0] == 0)) {
                        TextUtil.showMessage(getContext(), "연상의 나이 범위를 설정해 주세요.");
                        return;
                    }
                    if ((minAges[1] != 0) && (maxAges[1] == 0)) {
                        TextUtil.showMessage(getContext(), "연하의 나이 범위를 설정해 주세요.");
                        return;
                    }
                    saveIdealType(1);
                } else if (lastType == 2) {
                    if ((minHeight != 0) && (maxHeight == 0)) {
                        TextUtil.showMessage(getContext(), "최대 키를 선택해 주세요.");
                        return;
                    }
                    if ((minHeight == 0) && (maxHeight == 0) && (!checkImages[0].isSelected())) {
                        TextUtil.showMessage(getContext(), "이상형의 키를 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 3) {
                    if ((minWeight != 0) && (maxWeight == 0)) {
                        TextUtil.showMessage(getContext(), "최대 체중을 선택해 주세요.");
                        return;
                    }
                    if ((minWeight == 0) && (maxWeight == 0) && (!checkImages[0].isSelected())) {
                        TextUtil.showMessage(getContext(), "이상형의 체중을 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 4) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()
                        && !checkImages[6].isSelected() && !checkImages[7].isSelected() && !checkImages[8].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 체형을 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 5) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 혈액형을 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 7) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 음주횟수를 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 8) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 음주량을 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 9) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 학력을 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 10) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()
                        && !checkImages[6].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 직업을 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else if (lastType == 12) {
                    if (!checkImages[0].isSelected() && !checkImages[1].isSelected() && !checkImages[2].isSelected()
                        && !checkImages[3].isSelected() && !checkImages[4].isSelected() && !checkImages[5].isSelected()) {
                        TextUtil.showMessage(getContext(), "이상형의 종교를 선택해 주세요.");
                        return;
                    }
                    saveIdealType(0);
                } else {
                    saveIdealType(0);
                }
            });
            // Discards the edits: leaving is set before the back press, so a later canLeave call
            // returns true without asking again.
            builder.setNegativeButton(R.string.neg_btn, (dialog, which) -> {
                leaving = true;
                ((MainActivity) getContext()).onBackPressed();
            });
            builder.show();
            // Returning false keeps the user on the screen; the dialog's buttons then decide
            // between saving and leaving.
            return false;
        }
        return true;
    }

    /**
     * Shown for save response code 100. Its only button sets leaving and presses back, and any
     * exception from the cast or the call is ignored.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(R.string.store_need_login);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.pos_btn, (dialog1, which) -> {
                leaving = true;
                try {
                    ((MainActivity) getActivity()).onBackPressed();
                } catch (Exception e) {}
            });
        dialog.show();
    }

    /**
     * Maps view ids to actions. idealtype_checkbox and idealtype_checkbox_ovl both mean row 0: the
     * first is the list row, and the second is the no-preference row of the height and weight
     * layouts. Age, height and weight arrows go to their pickers, and the save button goes to
     * validateAndSave.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.idealtype_save_btn:
                validateAndSave();
                break;
            case R.id.idealtype_checkbox:
            case R.id.idealtype_checkbox_ovl:
                onItemSelected(0);
                break;
            case R.id.idealtype_checkbox1: onItemSelected(1); break;
            case R.id.idealtype_checkbox2: onItemSelected(2); break;
            case R.id.idealtype_checkbox3: onItemSelected(3); break;
            case R.id.idealtype_checkbox4: onItemSelected(4); break;
            case R.id.idealtype_checkbox5: onItemSelected(5); break;
            case R.id.idealtype_checkbox6: onItemSelected(6); break;
            case R.id.idealtype_checkbox7: onItemSelected(7); break;
            case R.id.idealtype_checkbox8: onItemSelected(8); break;
            case R.id.min_age_arrow1_ovl: showMinAgePicker(0); break;
            case R.id.min_age_arrow2_ovl: showMinAgePicker(1); break;
            case R.id.max_age_arrow1_ovl: showAgeRangePicker(0); break;
            case R.id.max_age_arrow2_ovl: showAgeRangePicker(1); break;
            case R.id.min_height_ovl: showMinHeightPicker(); break;
            case R.id.max_height_ovl: showMaxHeightPicker(); break;
            case R.id.min_weight_ovl: showMinWeightPicker(); break;
            case R.id.max_weight_ovl: showMaxWeightPicker(); break;
        }
    }
}
