/*
 * Shows another user's profile details in text rows and lets the viewer send a charm rating of
 * that user to the server. onCreateView binds the views, then loadPhysicalProfile starts two
 * requests: loadCharmRate fills the rating area through showPhysicalResult, and loadMatchingState
 * stores the like state before calling bindProfile with the parent ProfileFragment's userProfile.
 * The height row depends on that like state, so bindProfile is reached through the matching-state
 * callback. Charm results are shared through the static LifeCache.result,
 * AppConfig.heartZero/heartPer and AppConstants.lastRequestTime, which let a second load within
 * 200 ms reuse the last answer. sendCharmRate posts a picked rate and then forces a fresh
 * loadCharmRate.
 */
package app.profile;

import app.util.DialogHelper;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.LifeCache;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.callback.DialogClickListener;
import app.dialog.ChoiceDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * Needs to be hosted as a child of a ProfileFragment. Several methods read the parent's arguments
 * ("user_no", "is_today_some") or its userProfile and heartMessageMatch fields, and
 * loadPhysicalProfile casts the parent without checking its type.
 */
public class PhysicalProfileFragment extends BaseFragment implements View.OnClickListener {
    private TextView mHeight;
    private TextView mWeight;
    private TextView mBodyType;
    private TextView mBloodType;
    private TextView mSmoke;
    private TextView mDrinkingCount;
    private TextView mDrinkingAmount;

    private TextView mAcademicAbility;
    private TextView mSchoolName;

    private TextView mJob;
    private TextView mWork;
    private TextView mCompanyName;
    private TextView mAnnualIncome;

    private TextView mReligion;
    private TextView mMarriage;
    private TextView mBrotherhood;

    private TextView mHeartPoint;
    private TextView mHeartPointVal;

    private ColoredRatingBar mHeartRate;
    private TextView mHeartRatePoint;

    private TextView mHeartMsg;
    /**
     * Set only by the loadMatchingState callback from the response "state", or -1 when that key is
     * missing. Until then it is 0. bindProfile reads it to decide whether a height whose
     * is_height_public flag is true may be shown; only state 1 shows it.
     */
    private int mLikeState;
    private LinearLayout csLayout;
    /**
     * Holds the server's heart_zero flag, or the cached copy in AppConfig. When true, the heart
     * message is hidden for unrated results. sendCharmRate passes it to the server as 1 or 0.
     */
    boolean heartZero = false;
    /**
     * The server's heart_per value, or 0 when absent. It is forwarded unchanged as the last
     * argument of set_charm_rate_v2.
     */
    private int heartPer = 0;

    private int profileUserNo = 0;
    /**
     * Null until bindProfile runs. showRatePicker and refreshAppealPoint do nothing while it is
     * null, and sendCharmRate reads from_search_result from it.
     */
    private JSONObject profileJson = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_physical, container, false);
        super.bindViews(view, inflater, container);
        screenName = "ProfilePhysicalFragment";

        // initViews must run before the loads below, because their asynchronous callbacks write
        // into the view fields it assigns.
        initViews(view);

        Logger.d("OnCreate Physical");
        loadPhysicalProfile();

        // The banner is filled from the shared CS config, or hidden when that config is null.
        LinearLayout csBanner = view.findViewById(R.id.csBannerLayout);
        bindCsBanner(csBanner);

        // bindCsLayout works on csLayout, which initViews has just looked up, so it has to come
        // after initViews.
        if (AppConfig.showCsLayout) {
            bindCsLayout();
        }

        return view;
    }

    private void initViews(View view) {
        mHeight = view.findViewById(R.id.Physical_height);
        mWeight = view.findViewById(R.id.Physical_weight);
        mBodyType = view.findViewById(R.id.Physical_bodytype);
        mBloodType = view.findViewById(R.id.Physical_bloodtype);
        mSmoke = view.findViewById(R.id.Physical_smoke);
        mDrinkingCount = view.findViewById(R.id.Physical_drinking_count);
        mDrinkingAmount = view.findViewById(R.id.Physical_drinking_amount);

        mAcademicAbility = view.findViewById(R.id.Physical_academic_ability);
        mSchoolName = view.findViewById(R.id.Physical_school_name);

        mJob = view.findViewById(R.id.Physical_job);
        mWork = view.findViewById(R.id.Physical_work);
        mCompanyName = view.findViewById(R.id.Physical_company_name);
        mAnnualIncome = view.findViewById(R.id.Physical_annual_income);

        mReligion = view.findViewById(R.id.Physical_religion);
        mMarriage = view.findViewById(R.id.Physical_marriage);
        mBrotherhood = view.findViewById(R.id.Physical_brotherhood);

        mHeartPoint = view.findViewById(R.id.Physical_heartpoint);
        mHeartPointVal = view.findViewById(R.id.Physical_heartpointValue);
        // The value stays blank until a charm point arrives through showPhysicalResult or
        // refreshAppealPoint.
        mHeartPointVal.setText("");
        mHeartPoint.setOnClickListener(this);

        // With neither charm-point flag on, the label becomes an underlined, clickable prompt, and
        // a tap reaches refreshAppealPoint, which then shows the go_pick_title dialog. With a flag
        // on, the label is not clickable and showPhysicalResult replaces its text.
        if (!AppConstants.isFlagOn("your_charm_point_30_day") && !AppConstants.isFlagOn("our_charm_point_30_day")) {
            String sText = getString(R.string.charm_point_info);
            // The substring covers the whole string. The text is sized from the label's current
            // text size, so the font size stays the same.
            SpannableStringBuilder builder = TextUtil.styledText(
                    sText.substring(0, sText.length()),
                    Typeface.NORMAL,
                    Color.WHITE,
                    (int) (mHeartPoint.getTextSize())
            );

            // The underline spans every character of the prompt.
            builder.setSpan(new UnderlineSpan(), 0, sText.length(), 0);
            mHeartPoint.setText(builder);
            mHeartPoint.setClickable(true);
        } else {
            mHeartPoint.setClickable(false);
        }

        mHeartRate = (ColoredRatingBar) view.findViewById(R.id.Physical_heartrate);
        mHeartRatePoint = (TextView) view.findViewById(R.id.Physical_heartratevalue);
        mHeartMsg = (TextView) view.findViewById(R.id.Physical_heartmsg);
        // The heart message stays hidden until showPhysicalResult or refreshAppealPoint has text
        // to show.
        mHeartMsg.setVisibility(View.GONE);

        (view.findViewById(R.id.Physical_academic_cert)).setVisibility(View.GONE);
        (view.findViewById(R.id.Physical_single_cert)).setVisibility(View.GONE);
        (view.findViewById(R.id.Physical_job_cert)).setVisibility(View.GONE);

        // Both clickable views go through this fragment's onClick, which tells them apart by id.
        view.findViewById(R.id.Physical_sendheart).setOnClickListener(this);
        csLayout = view.findViewById(R.id.csLayout);
    }

    /**
     * Fills the CS block from AppConfig.csConfig. Each string in text_cs1_bold_arr is made bold
     * and coloured with text_cs1_bold_color; strings in text_cs2_bold_arr are only made bold. When
     * the config is null, nothing is set and the layout keeps its inflated visibility.
     */
    private void bindCsLayout() {
        TextView cstext1 = ((AnyTextView) csLayout.findViewById(R.id.cs_text));
        TextView cstext2 = ((AnyTextView) csLayout.findViewById(R.id.cs_text_and_cs_time));
        TextView bntText = ((AnyTextView) csLayout.findViewById(R.id.btn_text));

        JSONObject csConfig = AppConfig.csConfig;

        if(csConfig != null){
            // optString returns "" for a missing key, so every text below is non-null. A missing
            // key shows up as an empty string.
            String text1 = csConfig.optString("text_cs1");
            String text2 = csConfig.optString("text_cs2");
            String btnText = csConfig.optString("cs_btn_title");
            String text1BoldColor = csConfig.optString("text_cs1_bold_color");

            JSONArray boldArr = csConfig.optJSONArray("text_cs1_bold_arr");
            JSONArray cstext2BoldArr = csConfig.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder t1BuilderInit = new SpannableStringBuilder();
            t1BuilderInit.append(text1);

            if(boldArr != null){
                for(int i = 0; i < boldArr.length(); i++){
                    String target = boldArr.optString(i);
                    TextUtil.applyBoldSpan(activity, t1BuilderInit, text1, target, TextUtil.boldColor);
                    TextUtil.colorSpan(t1BuilderInit, text1, target, text1BoldColor);
                }
            }

            // An empty first text leaves the layout's own text in place instead of blanking it.
            // The same rule applies to the second text and the button title below.
            if(t1BuilderInit.toString().length() > 0)
                cstext1.setText(t1BuilderInit);

            SpannableStringBuilder t2BuilderInit = new SpannableStringBuilder();
            t2BuilderInit.append(text2);

            if(cstext2BoldArr != null){
                for(int i = 0; i < cstext2BoldArr.length(); i++){
                    String target = cstext2BoldArr.optString(i);
                    TextUtil.applyBoldSpan(activity, t2BuilderInit, text2, target, TextUtil.boldColor);
                }
            }

            if(t2BuilderInit.toString().length() > 0)
                cstext2.setText(t2BuilderInit);

            if(btnText.length() > 0){
                bntText.setText(btnText);
            }

            csLayout.findViewById(R.id.csBtnLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens page 39 with "from" set to 3, the same arguments the banner button
                    // uses.
                    Bundle args = new Bundle();
                    args.putInt("from", 3);
                    ((MainActivity)activity).openPage(39, args);
                }
            });
            // The block is made visible only here, so it appears only when a config exists.
            csLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes every profile row from the JSON, using the highlighted style (20sp) for values the
     * AppConstants validators accept and a plain style (15sp) otherwise. getInt, getString and
     * getBoolean throw on a missing key, and Integer.valueOf throws on non-numeric text. Either
     * case ends binding at that row: earlier rows keep their new text and later rows keep whatever
     * they showed before. It is called from loadMatchingState after mLikeState is set, and may be
     * called again on a later load.
     */
    public void bindProfile(JSONObject userProfile) {
        try {
            profileJson = userProfile;
            profileUserNo = profileJson.getInt("user_no");

            // The height arrives as a string and is parsed with Integer.valueOf only for
            // validation. The displayed text is the raw string plus "cm".
            String val = profileJson.getString("height");
            Log.i("SomeDay", "m_nLikeState = " + mLikeState);
            // A false is_height_public flag always shows the height. A true flag shows it only
            // when mLikeState is 1 and leaves the row blank otherwise.
            if (!profileJson.getBoolean("is_height_public")) {
                if (AppConstants.isValidHeight(Integer.valueOf(val))) {
                    mHeight.setText(TextUtil.styledText(
                            val + "cm",
                            Typeface.NORMAL,
                            Color.parseColor("#12aeff"),
                            TextUtil.spToPx(this.requireContext(), 20)
                    ));
                } else {
                    mHeight.setText(TextUtil.styledText(
                            val + "cm",
                            Typeface.NORMAL,
                            Color.parseColor("#3c3c3c"),
                            TextUtil.spToPx(this.requireContext(), 15)
                    ));
                }
            } else {
                // Case 1 uses the same valid/plain styling as the unconditional branch above. Any
                // other state, including the default 0 and -1 for a missing "state", blanks the
                // row.
                switch (mLikeState) {
                    case 1:
                        if (AppConstants.isValidHeight(Integer.valueOf(val))) {
                            mHeight.setText(TextUtil.styledText(
                                    val + "cm",
                                    Typeface.NORMAL,
                                    Color.parseColor("#12aeff"),
                                    TextUtil.spToPx(this.requireContext(), 20)
                            ));
                        } else {
                            mHeight.setText(TextUtil.styledText(
                                    val + "cm",
                                    Typeface.NORMAL,
                                    Color.parseColor("#3c3c3c"),
                                    TextUtil.spToPx(this.requireContext(), 15)
                            ));
                        }

                        break;
                    default:
                        mHeight.setText("");
                        break;
                }
            }

            // Weight has no like-state exception: a true is_weight_public flag always blanks the
            // row. Weight is read only inside the false branch.
            if (!profileJson.getBoolean("is_weight_public")) {
                val = profileJson.getString("weight");

                if (AppConstants.isValidWeight(Integer.valueOf(val))) {
                    mWeight.setText(TextUtil.styledText(
                            val + "kg",
                            Typeface.NORMAL,
                            Color.parseColor("#12aeff"),
                            TextUtil.spToPx(this.requireContext(), 20)
                    ));
                } else {
                    mWeight.setText(TextUtil.styledText(
                            val + "kg",
                            Typeface.NORMAL,
                            Color.parseColor("#3c3c3c"),
                            TextUtil.spToPx(this.requireContext(), 15)
                    ));
                }
            } else
                mWeight.setText("");

            // From here on, bodyType is reused as a scratch int for every coded field (blood type,
            // smoke, drinking, education, job, income, religion).
            int bodyType = profileJson.getInt("body_type");
            if (AppConstants.isValidBodyType(bodyType)) {
                mBodyType.setText(TextUtil.styledText(
                        phoneCertHelper.getBodyTypeLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mBodyType.setText(TextUtil.styledText(
                        phoneCertHelper.getBodyTypeLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            // body_type2 is a comma list of codes. For each non-zero entry, a plain ", " and a
            // highlighted extra label are appended. The label is chosen by the entry's position i
            // and the user's sex, not by the code's value. For example, "0,3,0,1" appends the
            // labels for positions 1 and 3. An empty string splits into one empty element, which
            // Integer.valueOf rejects.
            val = profileJson.getString("body_type2");

            String[] codes = val.split(",");
            for (int i = 0; i < codes.length; i++) {
                int body_type2 = Integer.valueOf(codes[i]);
                if (body_type2 != 0) {
                    // The separator is appended in the plain style and the label after it in the
                    // highlighted style, so each extra label follows the main body type on the
                    // same line.
                    mBodyType.append(TextUtil.styledText(
                            ",",
                            Typeface.NORMAL,
                            Color.parseColor("#3c3c3c"),
                            TextUtil.spToPx(this.requireContext(), 15)
                    ));
                    mBodyType.append(TextUtil.styledText(
                            " " + phoneCertHelper.getBodyTypeExtraLabel(profileJson.getInt("sex"), i),
                            Typeface.NORMAL,
                            Color.parseColor("#12aeff"),
                            TextUtil.spToPx(this.requireContext(), 20)
                    ));
                }
            }

            bodyType = profileJson.getInt("blood_type");
            if (AppConstants.isValidBloodType(bodyType)) {
                // The blood type label index is the server value plus one: a stored 0 asks for
                // label 1. Annual income uses the same offset below.
                mBloodType.setText(TextUtil.styledText(
                        phoneCertHelper.getBloodTypeLabel(bodyType + 1),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mBloodType.setText(TextUtil.styledText(
                        phoneCertHelper.getBloodTypeLabel(bodyType + 1),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            bodyType = profileJson.getInt("smoke");
            if (AppConstants.isValidSmoke(bodyType)) {
                mSmoke.setText(TextUtil.styledText(
                        phoneCertHelper.getSmokeLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mSmoke.setText(TextUtil.styledText(
                        phoneCertHelper.getSmokeLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            bodyType = profileJson.getInt("drinking_count");
            if (AppConstants.isValidDrinkingCount(bodyType)) {
                mDrinkingCount.setText(TextUtil.styledText(
                        phoneCertHelper.getDrinkingLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mDrinkingCount.setText(TextUtil.styledText(
                        phoneCertHelper.getDrinkingLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            bodyType = profileJson.getInt("drinking_amount");
            if (AppConstants.isValidDrinkingAmount(bodyType)) {
                mDrinkingAmount.setText(TextUtil.styledText(
                        phoneCertHelper.getDrinkingAmountLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mDrinkingAmount.setText(TextUtil.styledText(
                        phoneCertHelper.getDrinkingAmountLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            // Only education codes 3 and 4 get the highlighted style; the AppConstants validators
            // are not used for this field.
            bodyType = profileJson.getInt("academic_ability");
            if (bodyType == 3 || bodyType == 4) {
                mAcademicAbility.setText(TextUtil.styledText(
                        phoneCertHelper.getEducationLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mAcademicAbility.setText(TextUtil.styledText(
                        phoneCertHelper.getEducationLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            // Codes below 1 hide the school rows. They are set visible again otherwise, because
            // bindProfile can run more than once on the same view.
            if (bodyType < 1) {
                this.rootView.findViewById(R.id.FrameLayout_school).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.LineLayout_school).setVisibility(View.GONE);
            } else {
                this.rootView.findViewById(R.id.FrameLayout_school).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.LineLayout_school).setVisibility(View.VISIBLE);
            }

            val = profileJson.getString("school_name");
            mSchoolName.setText(val);

            // Job codes 2 and 3 are highlighted. A code below 1 hides the work, company, income
            // and job rows together through setCertVisibility.
            bodyType = profileJson.getInt("job");
            if (bodyType == 2 || bodyType == 3) {
                mJob.setText(TextUtil.styledText(
                        phoneCertHelper.getJobLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mJob.setText(TextUtil.styledText(
                        phoneCertHelper.getJobLabel(bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            if (bodyType < 1) {
                setCertVisibility(false);
            } else {
                setCertVisibility(true);
            }

            val = profileJson.getString("work");
            mWork.setText(val);

            // A false is_company_name_public flag shows the stored company name. A true flag
            // replaces it with the not_public string in a light grey 15sp style.
            if (!profileJson.getBoolean("is_company_name_public")) {
                val = profileJson.getString("company_name");
                mCompanyName.setText(val);
            } else {
                mCompanyName.setText(TextUtil.styledText(
                        getString(R.string.not_public),
                        Typeface.NORMAL,
                        Color.parseColor("#c7c7c7"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            // Income is shown only when is_annual_income_public is false. Whether it counts as
            // valid depends on the age computed from the birth year, so the income style also
            // needs a well-formed birthday.
            if (!profileJson.getBoolean("is_annual_income_public")) {
                bodyType = profileJson.getInt("annual_income");

                // The birth year is taken as the first four characters of "birthday"; a shorter or
                // non-numeric value throws and ends binding.
                Integer birthyear = Integer.valueOf(profileJson.getString("birthday").substring(0, 4));

                if (AppConstants.isValidIncome(bodyType, phoneCertHelper.calculateAge(birthyear))) {
                    mAnnualIncome.setText(TextUtil.styledText(
                            phoneCertHelper.getIncomeLabel(bodyType + 1),
                            Typeface.NORMAL,
                            Color.parseColor("#12aeff"),
                            TextUtil.spToPx(this.requireContext(), 20)
                    ));
                } else {
                    mAnnualIncome.setText(TextUtil.styledText(
                            phoneCertHelper.getIncomeLabel(bodyType + 1),
                            Typeface.NORMAL,
                            Color.parseColor("#3c3c3c"),
                            TextUtil.spToPx(this.requireContext(), 15)
                    ));
                }
            } else
                mAnnualIncome.setText("");

            // The religion label depends on both the user's sex and the religion code.
            bodyType = profileJson.getInt("religion");
            if (AppConstants.isValidReligion(bodyType)) {
                mReligion.setText(TextUtil.styledText(
                        phoneCertHelper.getReligionLabel(profileJson.getInt("sex"), bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#12aeff"),
                        TextUtil.spToPx(this.requireContext(), 20)
                ));
            } else {
                mReligion.setText(TextUtil.styledText(
                        phoneCertHelper.getReligionLabel(profileJson.getInt("sex"), bodyType),
                        Typeface.NORMAL,
                        Color.parseColor("#3c3c3c"),
                        TextUtil.spToPx(this.requireContext(), 15)
                ));
            }

            // Marriage is set as plain text with no valid/plain styling.
            mMarriage.setText(phoneCertHelper.getMarriageLabel(profileJson.getInt("marriage2")));

            // brotherhood holds three comma-separated counts. For sex 1, the first and third
            // numbers are shown plus one and the second as stored; otherwise the second and third
            // are shown plus one. For example, "2,1,0" with sex 1 renders 3, 1 and 1 into the
            // fixed text pattern. The row is blank when is_brotherhood_public is true or when
            // fewer than two parts exist.
            String[] brotherholds = profileJson.getString("brotherhood").split(",");
            if (profileJson.getInt("sex") == 1) {
                if (brotherholds.length > 1 && !profileJson.getBoolean("is_brotherhood_public")) {
                    mBrotherhood.setText((Integer.valueOf(brotherholds[0]) + 1) + "남 "
                            + brotherholds[1] + "녀 중 "
                            + (Integer.valueOf(brotherholds[2]) + 1) + "째");
                } else
                    mBrotherhood.setText("");
            } else {
                if (brotherholds.length > 1 && !profileJson.getBoolean("is_brotherhood_public")) {
                    mBrotherhood.setText(brotherholds[0] + "남 "
                            + (Integer.valueOf(brotherholds[1]) + 1) + "녀 중 "
                            + (Integer.valueOf(brotherholds[2]) + 1) + "째");
                } else
                    mBrotherhood.setText("");
            }

            // Badges are only ever switched on here, never hidden again. A badge shown for one
            // bind stays visible on later binds of the same view. All three badges open page 19
            // with "from" set to 300.
            if (profileJson.getBoolean("is_single_cert")) {
                TextView textview = rootView.findViewById(R.id.Physical_single_cert);
                textview.setVisibility(View.VISIBLE);
                textview.setOnClickListener(null);
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 300);

                        ((MainActivity) activity).openPage(19, bundle);
                    }
                });
            }

            // The job badge also requires the company name not to be hidden. optBoolean treats a
            // missing is_company_name_public key as false here, while the row above uses
            // getBoolean and throws instead.
            if (profileJson.getBoolean("is_job_cert") && !profileJson.optBoolean("is_company_name_public")) {
                TextView textview = rootView.findViewById(R.id.Physical_job_cert);
                textview.setVisibility(View.VISIBLE);
                textview.setOnClickListener(null);
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 300);

                        ((MainActivity) activity).openPage(19, bundle);
                    }
                });
            }

            if (profileJson.getBoolean("is_academic_cert")) {
                TextView textview = rootView.findViewById(R.id.Physical_academic_cert);
                textview.setVisibility(View.VISIBLE);
                textview.setOnClickListener(null);
                textview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 300);

                        ((MainActivity) activity).openPage(19, bundle);
                    }
                });
            }
        } catch (JSONException e) {
            // A missing key only prints the trace. Any other exception, such as a failed number
            // parse or a null view after onDestroyView, is ignored without a trace. Both stop
            // binding at the failing row.
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Switches the four job-related rows (company, income, work, job line) on or off together.
     */
    private void setCertVisibility(boolean visible) {
        if (visible) {
            this.rootView.findViewById(R.id.LinearLayout_company).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.LinearLayout_income).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.LinearLayout_work).setVisibility(View.VISIBLE);
            this.rootView.findViewById(R.id.LineLayout_job).setVisibility(View.VISIBLE);
        } else {

            this.rootView.findViewById(R.id.LinearLayout_company).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.LinearLayout_income).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.LinearLayout_work).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.LineLayout_job).setVisibility(View.GONE);
        }
    }

    /**
     * selRate comes from the picker's view tag. Values below 1 only show the send_charm_rate alert
     * and send nothing.
     */
    private void sendCharmRate(final int selRate) {
        if (selRate < 1) {
            new DialogHelper().showAlert(getActivity(), getString(R.string.send_charm_rate));
            return;
        }

        // The server takes the heart-zero flag as an int, so true becomes 1 and false becomes 0.
        int zero = heartZero ? 1 : 0;

        // Clearing the shared timestamp means the next non-forced loadCharmRate, from anywhere,
        // goes to the server instead of reusing the cached result. The reset happens even if the
        // method returns at the parent check below.
        AppConstants.lastRequestTime = 0;

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        if (getParentFragment() == null)
            return;

        // The target user comes from the parent's "user_no" argument, not from profileJson. The
        // source code is "PS" when the profile was opened from a search result and empty
        // otherwise.
        Call<JsonObject> call = apiService.setCharmRate("set_charm_rate_v2", AppConstants.userNo, getParentFragment().getArguments().getInt("user_no"), selRate, profileJson.optBoolean("from_search_result") ? "PS" : "", zero, heartPer);

        showLoading();
        call.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();
                // A response can arrive after onDestroyView has nulled these views, so they are
                // updated only while both still exist.
                if (mHeartRatePoint != null && mHeartRate != null) {
                    mHeartRatePoint.setText("" + selRate);
                    // The picked rate is on a scale twice the bar's: a rate of 7 shows 3.5 stars
                    // and the number 7.
                    mHeartRate.setRating(selRate / 2f);
                }

                AppConstants.clickCount++;

                // A forced reload fetches the stored rating from the server and redraws it through
                // showPhysicalResult, bypassing the 200 ms cache.
                loadCharmRate(true);
                JSONObject inducelikeInfo = JsonUtil.getObject(response, "induce_like_info");
                if(inducelikeInfo != null) {
                    String msg = JsonUtil.getString(inducelikeInfo, "message");
                    String btn01 = JsonUtil.getString(inducelikeInfo, "btn_01");
                    String btn02 = JsonUtil.getString(inducelikeInfo, "btn_02");
                    // The follow-up dialog appears only when the message and both button titles
                    // are non-empty. btn_02 is passed before btn_01 in showChoiceAlert.
                    if( !StringUtil.isEmpty(msg) && !StringUtil.isEmpty(btn01) && !StringUtil.isEmpty(btn02)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.setButtonListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.i("which : " + which);
                                // Only the choice reported as 1 refreshes the parent's first tab.
                                // Any failure in that refresh is printed and ignored.
                                if (which == 1) {
                                    try {
                                        ProfileFragment profileFragment = ((ProfileFragment) getParentFragment());
                                        if (profileFragment != null) {
                                            profileFragment.refreshFirstTab();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        dialogHelper.showChoiceAlert(getActivity(), msg, false, btn02, btn01);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Sending a heart opens the rate picker; tapping the charm-point label runs
        // refreshAppealPoint.
        switch (v.getId()) {
            case R.id.Physical_sendheart:
                showRatePicker();
                break;
            case R.id.Physical_heartpoint:
                refreshAppealPoint();
                break;
        }
    }

    /**
     * Does nothing until bindProfile has stored a profile. A bar already above zero also blocks
     * the picker, so a rating shown from the server or from a send cannot be picked again on this
     * view.
     */
    private void showRatePicker() {
        if (profileJson != null) {
            if(mHeartRate.getRating() > 0.0f)
                return;

            try {
                // getBoolean throws when is_today_some is missing; the catch below then prints the
                // trace and no dialog is shown.
                boolean isTodaySome = profileJson.getBoolean("is_today_some");
                boolean isFromSearchResult = profileJson.optBoolean("from_search_result");

                // Rating is allowed only when the profile is today's pick or was opened from a
                // search result. Otherwise an OK-only need_today_some message is shown.
                if (!isTodaySome && !isFromSearchResult) {
                    AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getActivity());
                    alertDlgBuilder.setMessage(R.string.need_today_some)
                        .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                return;
                            }
                        })
                        .show();
                } else {
                    ChoiceDialog mRatePicker = new ChoiceDialog(getActivity(), new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only the item views with id ch_text_rate_dialog send a rate. Their
                            // tag holds the rate as a String, which Integer.valueOf parses.
                            if (v.getId() == R.id.ch_text_rate_dialog) {
                                sendCharmRate(Integer.valueOf((String) v.getTag()));
                            }
                        }
                    });
                    mRatePicker.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With either charm-point flag on, the point is read from the parent's userProfile rather than
     * profileJson and shown together with the sendheartmsg text. Otherwise a dialog offers to open
     * page 5.
     */
    private void refreshAppealPoint() {
        if (AppConstants.isFlagOn("your_charm_point_30_day") || AppConstants.isFlagOn("our_charm_point_30_day")) {
            if (profileJson == null) return;
            try {
                if (getParentFragment() != null) {
                    // Needs the parent to be a ProfileFragment whose userProfile has appeal_point.
                    // A missing key is printed and leaves the label unchanged.
                    String sHeartPoint = ((ProfileFragment) getParentFragment()).userProfile.getString("appeal_point");
                    mHeartPoint.setText("매력지수 : ");
                    mHeartPointVal.setText(sHeartPoint);
                    mHeartMsg.setText(R.string.sendheartmsg);
                    mHeartMsg.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getActivity());
            alertDlgBuilder.setMessage(R.string.go_pick_title)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((MainActivity) getActivity()).openPage(5, null);
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .show();
        }
    }

    /**
     * The cached path restores heartZero and heartPer from AppConfig along with LifeCache.result.
     * For example, a second non-forced call 150 ms after the first reuses the cache, while one 250
     * ms later asks the server. A force of true always asks the server.
     */
    public void loadCharmRate(boolean force) {
        // within 200 ms of the last request, reuse the cached result instead of asking the server again
        if(AppConstants.lastRequestTime != 0) {
            if ((System.currentTimeMillis() - AppConstants.lastRequestTime) <= 200L && !force) {
                heartZero = AppConfig.heartZero;
                heartPer = AppConfig.heartPer;

                showPhysicalResult(LifeCache.result);
                return;
            }
        }
        // The timestamp is stamped before the request finishes. A quick second call may therefore
        // find LifeCache.result still null or holding an older answer; showPhysicalResult's null
        // retry covers the null case.
        AppConstants.lastRequestTime = System.currentTimeMillis();

        if (getParentFragment() == null)
            return;

        // The rated user's number comes from the parent fragment's arguments, matching what
        // sendCharmRate sends.
        int userNo =
            getParentFragment().getArguments().getInt("user_no");

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The request type is "Y" when the parent was opened with is_today_some set, and "N"
        // otherwise.
        String type = getParentFragment().getArguments().getBoolean("is_today_some") ? "Y" : "N";
        apiService.getCharmRate("get_charm_rate_v2", AppConstants.userNo, userNo, type).enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                // Missing keys default to false and 0. The values are mirrored into AppConfig so
                // that the cached path in a later call can restore them.
                heartZero = response.optBoolean("heart_zero", false);
                heartPer = response.optInt("heart_per", 0);
                AppConfig.heartZero = heartZero;
                AppConfig.heartPer = heartPer;

                // The parsed result goes into the shared LifeCache before being shown. That is
                // what the 200 ms reuse and the null retry in showPhysicalResult read.
                ResponseParser.LifeResult result = ResponseParser.parse(response);
                LifeCache.result = result;

                showPhysicalResult(result);
            }
        });
    }

    /**
     * Fetches the matching state for the parent's user and only then binds the profile. This order
     * guarantees that bindProfile sees the fresh mLikeState.
     */
    public void loadMatchingState() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        if (getParentFragment() == null)
            return;

        Call<JsonObject> call = apiService.getMatchingState("getMatchingState_v2", AppConstants.userNo, getParentFragment().getArguments().getInt("user_no"), AppConfig.matchingMode, 1);

        showLoading();
        call.enqueue(new ApiCallback(activity, "getMatchingState_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();

                // A missing "state" becomes -1, which bindProfile treats like any non-1 state.
                mLikeState = response.optInt("state", -1);
                // Binding is skipped when the parent is not a ProfileFragment or has no
                // userProfile yet, so the rows keep their previous content.
                if (getParentFragment() instanceof ProfileFragment) {
                    if (((ProfileFragment) getParentFragment()).userProfile != null) {
                        bindProfile(((ProfileFragment) getParentFragment()).userProfile);
                    }
                }
            }
        });
    }

    private void showPhysicalResult(ResponseParser.LifeResult result) {
        // no cached result yet: try again shortly
        if (result == null) {
            // Retries every 500 ms until some load fills LifeCache.result or the view is gone.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || mHeartRate == null)
                        return;
                    ResponseParser.LifeResult result = LifeCache.result;
                    showPhysicalResult(result);
                }
            }, 500L);
            return;
        }

        // Only codes 4 and 0 change the view; every other code leaves the rating area as it was.
        switch (result.code) {
            // Code 4 is drawn as unrated: the bar is cleared and the what_heart_point prompt is
            // shown. The message comes from the result's heart_msg, or the parent's
            // heartMessageMatch when that is empty.
            case 4:
                if (isAdded()) {
                    mHeartRate.setRating(0);
                    mHeartRatePoint.setText(R.string.what_heart_point);
                    if (heartZero) mHeartMsg.setVisibility(View.GONE);
                    else {
                        JSONObject jsonObject = result.data;
                        String heartMsg = jsonObject.optString("heart_msg", "");
                        String coloredPartMsg = jsonObject.optString("heart_msg_color_part", "");

                        if (heartMsg.isEmpty()) {
                            if (getParentFragment() instanceof ProfileFragment) {
                                String noh = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                                if (noh != null) {
                                    // The fallback message is split at fixed offsets 12 and 17,
                                    // with characters 12 to 16 in the accent colour and the rest
                                    // in dark grey. It needs at least 17 characters.
                                    mHeartMsg.setText(TextUtil.styledText(noh.substring(0,12), Typeface.NORMAL, Color.parseColor("#393939"), (int)mHeartMsg.getTextSize()));
                                    mHeartMsg.append(TextUtil.styledText(noh.substring(12,17), Typeface.NORMAL, Color.parseColor("#fd5249"), (int)mHeartMsg.getTextSize()));
                                    mHeartMsg.append(TextUtil.styledText(noh.substring(17,noh.length()), Typeface.NORMAL, Color.parseColor("#393939"), (int)mHeartMsg.getTextSize()));
                                    mHeartMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            SpannableStringBuilder builderInit = new SpannableStringBuilder();
                            builderInit.append(heartMsg);
                            // Only the heart_msg_color_part text inside heartMsg gets the accent
                            // colour; the rest keeps the default text colour.
                            TextUtil.colorSpan(builderInit, heartMsg, coloredPartMsg, "#fd5249");

                            mHeartMsg.setText(builderInit);
                            mHeartMsg.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            // Code 0 carries the viewer's stored rating, if any, and, when a flag is on, the
            // user's appeal point.
            case 0:
                try {
                    if (isAdded()) {
                        Log.i("SomeDay", "Physical_result.res_data = " + result.data.toString());
                        JSONObject jsonObject = result.data;

                        if (AppConstants.isFlagOn("your_charm_point_30_day") || AppConstants.isFlagOn("our_charm_point_30_day")) {
                            String sHeartPoint = jsonObject.getString("appeal_point");
                            mHeartPoint.setText("매력지수 : ");
                            mHeartPointVal.setText(sHeartPoint);
                        }

                        // A rating is shown only when "rate" exists and have_rate is "Y". For
                        // example, a rate of 8 shows 4 stars and the number 8.
                        if (jsonObject.has("rate") && JsonUtil.getString(jsonObject, "have_rate").equals("Y")) {
                            mHeartRate.setRating(jsonObject.getInt("rate") / 2f);
                            mHeartRatePoint.setText("" + jsonObject.getInt("rate"));
                            mHeartMsg.setText(R.string.sendheartmsg);
                            mHeartMsg.setVisibility(View.VISIBLE);
                        } else {
                            mHeartRate.setRating(0f);
                            mHeartRatePoint.setText(R.string.what_heart_point);

                            if (heartZero) mHeartMsg.setVisibility(View.GONE);
                            else {
                                if (getParentFragment() instanceof ProfileFragment) {
                                    String noh = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                                    if (noh != null) {
                                        mHeartMsg.setText(TextUtil.styledText(noh.substring(0,12), Typeface.NORMAL, Color.parseColor("#393939"), (int)mHeartMsg.getTextSize()));
                                        mHeartMsg.append(TextUtil.styledText(noh.substring(12,17), Typeface.NORMAL, Color.parseColor("#fd5249"), (int)mHeartMsg.getTextSize()));
                                        mHeartMsg.append(TextUtil.styledText(noh.substring(17,noh.length()), Typeface.NORMAL, Color.parseColor("#393939"), (int)mHeartMsg.getTextSize()));
                                        mHeartMsg.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing appeal_point or a non-integer rate stops the update partway;
                    // whatever was already set stays.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initialises phoneCertHelper first, since bindProfile uses it for every label. Nothing is
     * loaded while the parent's userProfile is null or the fragment is not added. The parent is
     * cast to ProfileFragment without a type check.
     */
    public void loadPhysicalProfile() {
        phoneCertHelper.init(getActivity());

        Logger.d("load Physical");

        if(getParentFragment() == null) return;

        if (((ProfileFragment) getParentFragment()).userProfile != null) {
            Logger.d("Physical isAdded : " + isAdded());
            if (isAdded()) {
                // Non-forced, so a call within 200 ms of another load reuses the cached charm
                // result.
                loadCharmRate(false);
                loadMatchingState();
            }
        }
    }

    /**
     * Nulls the view fields so that late callbacks see null. sendCharmRate's success handler and
     * the retry runnable in showPhysicalResult check for this before touching views.
     */
    @Override
    public void onDestroyView() {
        mHeight = null;
        mWeight = null;
        mBodyType = null;
        mBloodType = null;
        mSmoke = null;
        mDrinkingCount = null;
        mDrinkingAmount = null;

        mAcademicAbility = null;
        mSchoolName = null;

        mJob = null;
        mWork = null;
        mCompanyName =null;
        mAnnualIncome = null;

        mReligion = null;
        mMarriage = null;
        mBrotherhood = null;

        mHeartPoint = null;
        mHeartPointVal = null;

        mHeartRate = null;
        mHeartRatePoint = null;

        mHeartMsg = null;

        super.onDestroyView();
    }

    /**
     * Differs from bindCsLayout in three ways: it sets the texts and button title even when they
     * are empty, it opens the CS page only when the activity is a MainActivity, and it hides the
     * banner when no config exists.
     */
    private void bindCsBanner(View view) {
        if (AppConfig.csConfig != null) {
            String text1 = AppConfig.csConfig.optString("text_cs1");
            String text2 = AppConfig.csConfig.optString("text_cs2");
            String btnText = AppConfig.csConfig.optString("cs_btn_title");
            String text1BoldColor = AppConfig.csConfig.optString("text_cs1_bold_color");

            JSONArray boldArr = AppConfig.csConfig.optJSONArray("text_cs1_bold_arr");
            JSONArray cstext2BoldArr = AppConfig.csConfig.optJSONArray("text_cs2_bold_arr");
            // The builder starts from text1 and receives a bold span plus a text1_bold_color span
            // for each target in text_cs1_bold_arr.
            SpannableStringBuilder t1BuilderInit = new SpannableStringBuilder(text1);

            if (boldArr != null) {
                for (int i = 0; i < boldArr.length(); i++) {
                    String target = boldArr.optString(i);
                    TextUtil.applyBoldSpan(activity, t1BuilderInit, text1, target, TextUtil.boldColor);
                    TextUtil.colorSpan(t1BuilderInit, text1, target, text1BoldColor);
                }
            }

            TextView cstext1 = ((AnyTextView) view.findViewById(R.id.cs_text));
            TextView cstext2 = ((AnyTextView) view.findViewById(R.id.cs_text_and_cs_time));
            TextView bntText = ((AnyTextView) view.findViewById(R.id.btn_text));
            RelativeLayout buttonLayout = ((RelativeLayout) view.findViewById(R.id.csBtnLayout));
            cstext1.setText(t1BuilderInit);

            // The second text only gets bold spans; no colour spans are applied to it.
            SpannableStringBuilder t2BuilderInit = new SpannableStringBuilder(text2);
            if (cstext2BoldArr != null) {
                for (int i = 0; i < cstext2BoldArr.length(); i++) {
                    String target = cstext2BoldArr.optString(i);
                    TextUtil.applyBoldSpan(activity, t2BuilderInit, text2, target, TextUtil.boldColor);
                }
            }

            cstext2.setText(t2BuilderInit);
            bntText.setText(btnText);
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("from", 3);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openPage(39, args);
                    }
                }
            });
            // The banner is shown only when a config exists; the else branch below hides it.
            view.setVisibility(View.VISIBLE);
        } else {
            // The null check only guards the hide; the branch above uses the view without a check.
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }
}
