/*
 * Shows the user's ideal-type conditions as one summary row per condition, and each row opens an
 * editor page; a priority-setting step is gated behind a check for a 30-day item. When a user
 * number exists, onCreateView requests the saved conditions with getIdealTypeInfo and writes them
 * into static AppConstants fields. refreshSummaryTexts then turns those fields into labels, and a
 * failed request still renders whatever the fields already hold. Each resume asks the server
 * whether the item is available and shows or hides an overlay to match. Item details arrive
 * through view-model live data into itemInfo, which the overlay, the info button and the guide
 * dialog all read, and launch arguments can make that arrival open the guide or start the item
 * check at once.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import app.text.TypefaceSpan;

import retrofit2.Call;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;

import org.json.JSONException;
import org.json.JSONObject;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

public class IdealTypeSettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleText;
    private TextView relationText;
    private TextView heightText;
    private TextView weightText;
    private TextView bodyText;
    private TextView bloodText;
    private TextView smokeText;
    private TextView drinkCountText;
    private TextView drinkAmountText;
    private TextView academicText;
    private TextView jobText;
    private TextView incomeText;
    private TextView religionText;
    private TextView summaryText;
    private AnyButton actionButton;
    /**
     * Hidden when views are bound. Only checkItemVisibility makes it visible, when the server
     * reports the item as available, and tapping it opens the item guide.
     */
    private View overlayView2;
    /**
     * Stays null until the live data delivers a response whose data parses as JSON. Both guide tap
     * handlers return early while it is null, so taps made before that arrival do nothing.
     */
    private JSONObject itemInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_ideal_type_setting, container, false);

        super.bindViews(v, inflater, container);

        super.setTitle(getString(R.string.title_ideal_type_setting));
        super.setLeftButton(true, R.drawable.ic_back_arrow);

        // On tablets, 50dp of bottom padding is added to the scroll view, so the last rows can
        // scroll clear of the bottom edge.
        if (AppConfig.isTablet)
            v.findViewById(R.id.scroll_view).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0F));

        // The request needs a positive user number. Without one, the screen logs an error event
        // when a tracker exists, starts IntroActivity and calls finishAffinity, which finishes
        // this activity and the ones below it in the task that share its affinity.
        if (AppConstants.userNo > 0) {
            loadIdealType();
        } else {
            if (tracker != null)
                tracker.logEvent("error", "IdealTypeSettingFrag onCreateView : userNo is missing");
            startActivity(new Intent(activity, IntroActivity.class));
            activity.finishAffinity();
        }

        // The observer is tied to the view lifecycle, so it stops receiving values once the view
        // is destroyed. Each value it receives replaces itemInfo and may trigger the
        // argument-driven actions in handleItemInfoResponse.
        viewModel.getLiveData(30).observe(getViewLifecycleOwner(), response -> {
            handleItemInfoResponse(response);
        });

        return v;
    }

    @Override
    public void onViewBound(View v) {
        titleText = v.findViewById(R.id.title_text);
        relationText = v.findViewById(R.id.relation_value_text);
        heightText = v.findViewById(R.id.height_value_text);
        weightText = v.findViewById(R.id.weight_value_text);
        bodyText = v.findViewById(R.id.body_value_text);
        bloodText = v.findViewById(R.id.blood_type_value_text);
        smokeText = v.findViewById(R.id.smoke_value_text);
        drinkCountText = v.findViewById(R.id.drink_count_value_text);
        drinkAmountText = v.findViewById(R.id.drink_amount_value_text);
        academicText = v.findViewById(R.id.academic_value_text);
        jobText = v.findViewById(R.id.job_value_text);
        incomeText = v.findViewById(R.id.income_value_text);
        religionText = v.findViewById(R.id.religion_value_text);
        summaryText = v.findViewById(R.id.summary_value_text);
        overlayView2 = v.findViewById(R.id.overlay_view2);
        // The overlay starts hidden and stays that way until the availability answer arrives in
        // checkItemVisibility.
        overlayView2.setVisibility(View.GONE);

        v.findViewById(R.id.btn_relation).setOnClickListener(this);
        v.findViewById(R.id.btn_height).setOnClickListener(this);
        v.findViewById(R.id.btn_weight).setOnClickListener(this);
        v.findViewById(R.id.btn_body).setOnClickListener(this);
        v.findViewById(R.id.btn_blood_type).setOnClickListener(this);
        v.findViewById(R.id.btn_smoke).setOnClickListener(this);
        v.findViewById(R.id.btn_drink_count).setOnClickListener(this);
        v.findViewById(R.id.btn_drink_amount).setOnClickListener(this);
        v.findViewById(R.id.btn_academic_ability).setOnClickListener(this);
        v.findViewById(R.id.btn_job).setOnClickListener(this);
        v.findViewById(R.id.btn_job_detail).setOnClickListener(this);
        v.findViewById(R.id.btn_income).setOnClickListener(this);
        v.findViewById(R.id.btn_religion).setOnClickListener(this);
        v.findViewById(R.id.btn_go_priority_setting).setOnClickListener(this);

        actionButton = v.findViewById(R.id.btn_action);
        // This button does not open the priority page directly. It runs the item check, and the
        // server's answer together with the condition count decides what happens next.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItemPurchase("ideal_type_setting_30_day");
            }
        });

        // This button and the overlay open the same guide dialog. Both ignore taps until itemInfo
        // has been parsed.
        v.findViewById(R.id.item_action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo == null)
                    return;
                showItemInfoDialog();
            }
        });


        overlayView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo == null)
                    return;
                showItemInfoDialog();
            }
        });

        // applyFonts restyles summaryText's current text, so it has to run after summaryText has
        // been found above.
        applyFonts();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        checkItemVisibility("ideal_type_setting_30_day");
    }

    @Override
    public void onClick(View v) {
        // Each condition row passes a fixed type number from 0 to 12 to openSettingPage, which
        // opens the editor with that type. Job and job detail are separate types, 9 and 10. The
        // priority button skips the item check entirely.
        switch (v.getId()) {
            case R.id.btn_relation:
                openSettingPage(0);
                break;

            case R.id.btn_height:
                openSettingPage(1);
                break;

            case R.id.btn_weight:
                openSettingPage(2);
                break;

            case R.id.btn_body:
                openSettingPage(3);
                break;

            case R.id.btn_blood_type:
                openSettingPage(4);
                break;

            case R.id.btn_smoke:
                openSettingPage(5);
                break;

            case R.id.btn_drink_count:
                openSettingPage(6);
                break;

            case R.id.btn_drink_amount:
                openSettingPage(7);
                break;

            case R.id.btn_academic_ability:
                openSettingPage(8);
                break;

            case R.id.btn_job:
                openSettingPage(9);
                break;

            case R.id.btn_job_detail:
                openSettingPage(10);
                break;

            case R.id.btn_income:
                openSettingPage(11);
                break;

            case R.id.btn_religion:
                openSettingPage(12);
                break;

            case R.id.btn_go_priority_setting:
                openPriorityPage();
                break;
        }
    }

    /**
     * This screen is removed by its screenIndex first, and then page 12 is opened with from set to
     * 11. The order means this fragment is already gone when the new page appears.
     */
    private void openPriorityPage() {
        ((MainActivity) getActivity()).removeFragmentById(screenIndex);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 11);
        ((MainActivity) getActivity()).openPage(12, bundle);
    }

    private void applyFonts() {
        Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
        Typeface typefaceBold = Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        Typeface typefaceLight = Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Light-Hestia.otf");

        // Spans are applied over fixed character offsets: 0 to 5 bold, 5 to 22 light, 22 to 33
        // bold, 33 to 40 light, 40 to 53 bold and 53 to 59 light. The text must be at least 59
        // characters long, or setSpan throws IndexOutOfBoundsException. If the string resource
        // changes, these offsets must change with it.
        SpannableStringBuilder ssb = new SpannableStringBuilder(summaryText.getText().toString());

        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's end takes that span's font, but
        // text inserted at its start does not.
        ssb.setSpan(new TypefaceSpan("", typefaceBold), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TypefaceSpan("", typefaceLight), 5, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TypefaceSpan("", typefaceBold), 22, 33, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TypefaceSpan("", typefaceLight), 33, 40, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TypefaceSpan("", typefaceBold), 40, 53, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TypefaceSpan("", typefaceLight), 53, 59, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The styled builder replaces the plain text that was read above.
        summaryText.setText(ssb);
    }

    public void refreshSummaryTexts() {
        // A marriage value of 0 shows the no-dislike text. Any other value is 1-based, so a stored
        // 2 shows marriage label 1.
        titleText.setText(AppConstants.idealTypeMarriage == 0 ? getString(R.string.text_has_no_dislike) : app.getMarriageLabel(AppConstants.idealTypeMarriage - 1));

        // The text is cleared, then built from every true idealTypeAge flag. The first match sets
        // the text and later matches are appended after ", ". The group label at index i decides
        // the case, but the text always uses group labels 0, 1 or 2. Age range pair 0 goes with
        // the first literal and pair 1 with the second, and a min of 0 at that pair means no range
        // is printed.
        relationText.setText("");
        for (int i = 0; i < AppConstants.idealTypeAge.length; i++) {
            if (AppConstants.idealTypeAge[i]) {
                if (relationText.getText().length() == 0) {
                    if ("연상".equals(app.getGroupLabel(i))) {
                        if (AppConstants.idealTypeMinAge[0] == 0) {
                            relationText.setText(app.getGroupLabel(0));
                        } else {
                            relationText.setText(app.getGroupLabel(0) + "(" + AppConstants.idealTypeMinAge[0] + "~" + AppConstants.idealTypeMaxAge[0] + "살)");
                        }
                    } else if ("연하".equals(app.getGroupLabel(i))) {
                        if (AppConstants.idealTypeMinAge[1] == 0) {
                            relationText.setText(app.getGroupLabel(2));
                        } else {
                            // Math.abs drops any sign from pair 1 before printing. For example, a
                            // min of -3 and a max of -7 print as "(3~7살)".
                            relationText.setText(app.getGroupLabel(2) + "(" + Math.abs(AppConstants.idealTypeMinAge[1]) + "~" + Math.abs(AppConstants.idealTypeMaxAge[1]) + "살)");
                        }
                    } else {
                        relationText.setText(app.getGroupLabel(1));
                    }
                } else {
                    if ("연상".equals(app.getGroupLabel(i))) {
                        if (AppConstants.idealTypeMinAge[0] == 0) {
                            relationText.append(", " + app.getGroupLabel(0));
                        } else {
                            relationText.append(", " + app.getGroupLabel(0) + "(" + AppConstants.idealTypeMinAge[0] + "~" + AppConstants.idealTypeMaxAge[0] + "살)");
                        }
                    } else if ("연하".equals(app.getGroupLabel(i))) {
                        if (AppConstants.idealTypeMinAge[1] == 0) {
                            relationText.append(", " + app.getGroupLabel(2));
                        } else {
                            relationText.append(", " + app.getGroupLabel(2) + "(" + Math.abs(AppConstants.idealTypeMinAge[1]) + "~" + Math.abs(AppConstants.idealTypeMaxAge[1]) + "살)");
                        }
                    } else {
                        relationText.append(", " + app.getGroupLabel(1));
                    }
                }
            }
        }

        // Height counts as unset only when both bounds are 0. For example, 160 and 180 print as
        // "160~180cm". If only one bound is set, the other prints as 0.
        if (AppConstants.idealTypeMinHeight == 0 && AppConstants.idealTypeMaxHeight == 0) {
            heightText.setText(R.string.text_has_no_dislike);
        } else {
            heightText.setText(String.format("%d~%dcm", AppConstants.idealTypeMinHeight, AppConstants.idealTypeMaxHeight));
        }

        if (AppConstants.idealTypeMinWeight == 0 && AppConstants.idealTypeMaxWeight == 0) {
            weightText.setText(R.string.text_has_no_dislike);
        } else {
            weightText.setText(String.format("%d~%dkg", AppConstants.idealTypeMinWeight, AppConstants.idealTypeMaxWeight));
        }

        // Flag 0 means no preference and overrides every other flag: when it is true, the loop
        // stops at the first pass after writing the no-dislike text. Otherwise each true flag adds
        // its label, with ", " between labels.
        bodyText.setText("");
        for (int i = 0; i < AppConstants.idealTypeBody.length; i++) {
            if (AppConstants.idealTypeBody[0]) {
                bodyText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeBody[i]) {
                if (bodyText.getText().length() != 0)
                    bodyText.append(", ");
                // Flags 1 to 5 use the common body type names. From flag 6 on, the name is one of
                // the gender's extra body types, flag 6 giving extra 0.
                if (i < 6)
                    bodyText.append(app.getBodyTypeLabel(i - 1));
                else
                    bodyText.append(app.getBodyTypeExtraLabel(AppConstants.gender, i - 6));
            }
        }

        // Uses the same pattern as body, except the flag index goes to getBloodTypeLabel
        // unchanged. Flag 0 always either ends the loop or is false, so label 0 is never
        // requested. For example, flags [0,1,0,1,0] show labels 1 and 3.
        bloodText.setText("");
        for (int i = 0; i < AppConstants.idealTypeBlood.length; i++) {
            if (AppConstants.idealTypeBlood[0]) {
                bloodText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeBlood[i]) {
                if (bloodText.getText().length() != 0)
                    bloodText.append(", ");
                bloodText.append(app.getBloodTypeLabel(i));
            }
        }

        if (AppConstants.idealTypeSmoke == 0) {
            smokeText.setText(R.string.text_has_no_dislike);
        } else {
            // idealTypeSmoke is 1-based with 0 as no preference, so a stored 2 shows smoking name 1.
            // Income follows the same scheme.
            smokeText.setText(app.getSmokeLabel(AppConstants.idealTypeSmoke - 1));
        }

        // Flag i shows drinking label i - 1, so flags [0,0,1,0,0,0] show label 1. Flag 0 still
        // means no preference.
        drinkCountText.setText("");
        for (int i = 0; i < AppConstants.idealTypeDrinkingCount.length; i++) {
            if (AppConstants.idealTypeDrinkingCount[0]) {
                drinkCountText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeDrinkingCount[i]) {
                if (drinkCountText.getText().length() != 0)
                    drinkCountText.append(", ");
                drinkCountText.append(app.getDrinkingLabel(i - 1));
            }
        }

        // Uses the same index shift as drinking count: flag i shows amount label i - 1.
        drinkAmountText.setText("");
        for (int i = 0; i < AppConstants.idealTypeDrinkingAmount.length; i++) {
            if (AppConstants.idealTypeDrinkingAmount[0]) {
                drinkAmountText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeDrinkingAmount[i]) {
                if (drinkAmountText.getText().length() != 0)
                    drinkAmountText.append(", ");
                drinkAmountText.append(app.getDrinkingAmountLabel(i - 1));
            }
        }

        // Flag i shows education label i - 1. A true flag 0 shows the no-dislike text on its own.
        academicText.setText("");
        for (int i = 0; i < AppConstants.idealTypeAcademicAbility.length; i++) {
            if (AppConstants.idealTypeAcademicAbility[0]) {
                academicText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeAcademicAbility[i]) {
                if (academicText.getText().length() != 0)
                    academicText.append(", ");
                academicText.append(app.getEducationLabel(i - 1));
            }
        }

        // Flag i shows job label i - 1. Job detail is not part of this summary.
        jobText.setText("");
        for (int i = 0; i < AppConstants.idealTypeJob.length; i++) {
            if (AppConstants.idealTypeJob[0]) {
                jobText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeJob[i]) {
                if (jobText.getText().length() != 0)
                    jobText.append(", ");
                jobText.append(app.getJobLabel(i - 1));
            }
        }

        if (AppConstants.idealTypeAnnualIncome == 0) {
            incomeText.setText(R.string.text_has_no_dislike);
        } else {
            incomeText.setText(app.getIncomeLabel(AppConstants.idealTypeAnnualIncome));
        }

        // Religion labels depend on the user's gender, and flag i shows label i - 1.
        religionText.setText("");
        for (int i = 0; i < AppConstants.idealTypeReligion.length; i++) {
            if (AppConstants.idealTypeReligion[0]) {
                religionText.setText(R.string.text_has_no_dislike);
                break;
            } else if (AppConstants.idealTypeReligion[i]) {
                if (religionText.getText().length() != 0)
                    religionText.append(", ");
                religionText.append(app.getReligionLabel(AppConstants.gender, i - 1));
            }
        }
    }

    /**
     * Sends the request with the current user number and item name, and shows loading before the
     * request is queued. Both callbacks call restartDismissTimer. On success, available defaults
     * to false when the key is missing, and message falls back to optString's default.
     */
    private void checkItemPurchase(String sku) {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).checkIfUserHasItems("checkIfUserHasItems", AppConstants.userNo, sku);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject items) {
                super.onSuccess(items);
                restartDismissTimer();
                final boolean available = items.optBoolean("available", false);
                final String message = items.optString("message");

                // Only the 30-day item name gets any handling. For any other name, only the
                // loading handling above runs.
                switch (sku) {
                    case "ideal_type_setting_30_day":
                        if (available) {
                            // Priority setting needs at least two conditions counted by
                            // countSetConditions. It then opens page 49 with this screen's index
                            // as from. With fewer conditions, a notice dialog that can't be
                            // cancelled is shown and nothing opens.
                            if (countSetConditions() >= 2) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("from", screenIndex);
                                ((MainActivity) getActivity()).openPage(49, bundle);
                            } else {
                                new MaterialDialog.Builder(activity)
                                        .contentColor(ContextCompat.getColor(activity, R.color.nativePurple))
                                        .content("우선순위를 설정하시려면 먼저 이상형 조건을 2개 이상 설정해 주세요.")
                                        .positiveText(R.string.ok)
                                        .cancelable(false)
                                        .show();
                            }
                        } else {
                            // When the item is not available, the server's message is shown in a
                            // dialog that can't be cancelled. The user's join state, checked when
                            // OK is tapped, decides whether a purchase page opens.
                            new MaterialDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.nativePurple))
                                    .content(message)
                                    .positiveText(R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Join states 0, 1 and 6 show a toast. States 3 and 4
                                            // each show their own message. Every other state goes
                                            // on to open the purchase page.
                                            if (AppConstants.joinState == 0
                                                    || AppConstants.joinState == 1
                                                    || AppConstants.joinState == 6)
                                                TextUtil.showToast(getActivity(), R.string.error_can_not_buy_item_main);
                                            else if (AppConstants.joinState == 3)
                                                TextUtil.showMessage(getActivity(), "홀딩 상태에서는 이용하실 수 없습니다.");
                                            else if (AppConstants.joinState == 4)
                                                TextUtil.showMessage(getActivity(), "이용정지 상태에서는 이용하실 수 없습니다.");
                                            else {
                                                // The purchase page, page 6, receives both the
                                                // return index and the item name, so it knows which
                                                // item to offer and where the user came from.
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("from", screenIndex);
                                                bundle.putString("sku", "ideal_type_setting_30_day");
                                                ((MainActivity) getActivity()).openPage(6, bundle);
                                            }
                                        }
                                    })
                                    .negativeText(R.string.go_to_buy_item)
                                    .cancelable(false)
                                    .show();
                        }
                        break;
                }

            }
        });
    }

    /**
     * Makes the same server request as checkItemPurchase but only toggles the overlay: visible
     * when available is true and hidden otherwise, including when the key is missing. A failed
     * request leaves the overlay unchanged.
     */
    private void checkItemVisibility(String sku) {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).checkIfUserHasItems("checkIfUserHasItems", AppConstants.userNo, sku);
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject items) {
                super.onSuccess(items);
                restartDismissTimer();
                final boolean available = items.optBoolean("available", false);
                final String message = items.optString("message");

                switch (sku) {
                    case "ideal_type_setting_30_day":
                        if (available) {
                            overlayView2.setVisibility(View.VISIBLE);
                        } else {
                            overlayView2.setVisibility(View.GONE);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Every condition editor opens as page 18, and the type number in the bundle selects which
     * condition is edited.
     */
    private void openSettingPage(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        ((MainActivity) getActivity()).openPage(18, bundle);
    }

    // Counts the configured conditions; index 0 of a flag array means "no preference"
    private int countSetConditions() {
        int setNum = 0;

        // Age counts as set when either range minimum is nonzero. The maximums are not checked
        // here.
        if (AppConstants.idealTypeMinAge[0] != 0 || AppConstants.idealTypeMinAge[1] != 0)
            setNum++;

        if (AppConstants.idealTypeMinHeight != 0 || AppConstants.idealTypeMaxHeight != 0)
            setNum++;

        if (AppConstants.idealTypeMinWeight != 0 || AppConstants.idealTypeMaxWeight != 0)
            setNum++;

        // Each flag-array loop adds at most one: it stops at the first true flag, and adds nothing
        // when flag 0 is set. For example, body flags [0,1,1,0,...] add 1, and [1,0,...] add 0.
        for (int i = 0; i < AppConstants.idealTypeBody.length; i++) {
            if (AppConstants.idealTypeBody[0]) {
                break;
            } else if (AppConstants.idealTypeBody[i]) {
                setNum++;
                break;
            }
        }

        for (int i = 0; i < AppConstants.idealTypeBlood.length; i++) {
            if (AppConstants.idealTypeBlood[0]) {
                break;
            } else if (AppConstants.idealTypeBlood[i]) {
                setNum++;
                break;
            }
        }

        // Smoke and income are single values where 0 means unset. Marriage, shown in titleText, is
        // not counted, so the total is at most 12.
        if (AppConstants.idealTypeSmoke != 0)
            setNum++;

        for (int i = 0; i < AppConstants.idealTypeDrinkingCount.length; i++) {
            if (AppConstants.idealTypeDrinkingCount[0]) {
                break;
            } else if (AppConstants.idealTypeDrinkingCount[i]) {
                setNum++;
                break;
            }
        }

        for (int i = 0; i < AppConstants.idealTypeDrinkingAmount.length; i++) {
            if (AppConstants.idealTypeDrinkingAmount[0]) {
                break;
            } else if (AppConstants.idealTypeDrinkingAmount[i]) {
                setNum++;
                break;
            }
        }

        for (int i = 0; i < AppConstants.idealTypeAcademicAbility.length; i++) {
            if (AppConstants.idealTypeAcademicAbility[0]) {
                break;
            } else if (AppConstants.idealTypeAcademicAbility[i]) {
                setNum++;
                break;
            }
        }

        for (int i = 0; i < AppConstants.idealTypeJob.length; i++) {
            if (AppConstants.idealTypeJob[0]) {
                break;
            } else if (AppConstants.idealTypeJob[i]) {
                setNum++;
                break;
            }
        }

        if (AppConstants.idealTypeAnnualIncome != 0)
            setNum++;

        for (int i = 0; i < AppConstants.idealTypeReligion.length; i++) {
            if (AppConstants.idealTypeReligion[0]) {
                break;
            } else if (AppConstants.idealTypeReligion[i]) {
                setNum++;
                break;
            }
        }

        return setNum;
    }

    private void loadIdealType() {
        // On failure, the summary still refreshes from the static fields as they were, so values
        // from an earlier load remain on screen.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getIdealTypeInfo("getIdealTypeInfo", AppConstants.userNo);
        showLoading();
        call.enqueue(new ApiCallback(activity, "getIdealTypeInfo") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
                refreshSummaryTexts();
            }

            @Override
            public void onSuccess(JSONObject idealTypeInfo) {
                super.onSuccess(idealTypeInfo);
                restartDismissTimer();

                // A missing key falls back to 0, which every display and count check treats as
                // unset.
                AppConstants.idealTypeMinAge[0] = idealTypeInfo.optInt("ideal_type_min_age1", 0);
                AppConstants.idealTypeMinAge[1] = idealTypeInfo.optInt("ideal_type_min_age2", 0);
                AppConstants.idealTypeMaxAge[0] = idealTypeInfo.optInt("ideal_type_max_age1", 0);
                AppConstants.idealTypeMaxAge[1] = idealTypeInfo.optInt("ideal_type_max_age2", 0);

                AppConstants.idealTypeMinHeight = idealTypeInfo.optInt("ideal_type_min_height", 0);
                AppConstants.idealTypeMaxHeight = idealTypeInfo.optInt("ideal_type_max_height", 0);

                AppConstants.idealTypeMinWeight = idealTypeInfo.optInt("ideal_type_min_weight", 0);
                AppConstants.idealTypeMaxWeight = idealTypeInfo.optInt("ideal_type_max_weight", 0);

                // Each flag field is a comma-separated list of 0s and 1s, and the fallback has
                // only flag 0 set, meaning no preference. The list must have at least as many
                // entries as the flag array. In this loop alone, a non-numeric entry becomes false
                // instead of throwing.
                String idealBody = idealTypeInfo.optString("ideal_type_body", "1,0,0,0,0,0,0,0,0");
                String[] bodies = idealBody.split(",");
                for (int i = 0; i < AppConstants.idealTypeBody.length; i++) {
                    try {
                        AppConstants.idealTypeBody[i] = Integer.valueOf(bodies[i]) == 1;
                    } catch (NumberFormatException e) {
                        AppConstants.idealTypeBody[i] = false;
                    }
                }

                String idealBlood = idealTypeInfo.optString("ideal_type_blood", "1,0,0,0,0");
                String[] bloods = idealBlood.split(",");
                for (int i = 0; i < AppConstants.idealTypeBlood.length; i++)
                    AppConstants.idealTypeBlood[i] = Integer.valueOf(bloods[i]) == 1;

                AppConstants.idealTypeSmoke = idealTypeInfo.optInt("ideal_type_smoke", 0);

                String idealDrink = idealTypeInfo.optString("ideal_type_drinking_count", "1,0,0,0,0,0");
                String[] drinks = idealDrink.split(",");
                for (int i = 0; i < AppConstants.idealTypeDrinkingCount.length; i++)
                    AppConstants.idealTypeDrinkingCount[i] = Integer.valueOf(drinks[i]) == 1;

                String idealDrinkAmount = idealTypeInfo.optString("ideal_type_drinking_amount", "1,0,0,0,0,0");
                String[] amounts = idealDrinkAmount.split(",");
                for (int i = 0; i < AppConstants.idealTypeDrinkingAmount.length; i++)
                    AppConstants.idealTypeDrinkingAmount[i] = amounts.length > i && Integer.valueOf(amounts[i]) == 1;

                String idealAcademicAbility = idealTypeInfo.optString("ideal_type_academic_ability", "1,0,0,0,0,0");
                String[] academicAbilities = idealAcademicAbility.split(",");
                for (int i = 0; i < AppConstants.idealTypeAcademicAbility.length; i++)
                    AppConstants.idealTypeAcademicAbility[i] = Integer.valueOf(academicAbilities[i]) == 1;

                String idealJob = idealTypeInfo.optString("ideal_type_job", "1,0,0,0,0,0,0");
                String[] jobs = idealJob.split(",");
                for (int i = 0; i < AppConstants.idealTypeJob.length; i++)
                    AppConstants.idealTypeJob[i] = Integer.valueOf(jobs[i]) == 1;

                String idealReligion = idealTypeInfo.optString("ideal_type_religion", "1,0,0,0,0,0");
                String[] religions = idealReligion.split(",");
                for (int i = 0; i < AppConstants.idealTypeReligion.length; i++)
                    AppConstants.idealTypeReligion[i] = Integer.valueOf(religions[i]) == 1;

                AppConstants.idealTypeAnnualIncome = idealTypeInfo.optInt("ideal_type_annual_income", 0);

                // The refresh runs after every field has been written, so the summary never mixes
                // new and old values.
                refreshSummaryTexts();
            }
        });
    }

    /**
     * screenIndex is set on the instance rather than put in the arguments bundle. Later it serves
     * as the from value in bundles and as the id passed to removeFragmentById.
     */
    public static IdealTypeSettingFragment newInstance(int id, Bundle bundle) {

        IdealTypeSettingFragment fragment = new IdealTypeSettingFragment();
        fragment.setArguments(bundle);
        fragment.screenIndex = id;

        return fragment;
    }

    /**
     * A null response is ignored. A JSONException is printed and leaves itemInfo as it was. When
     * both argument flags are set, show_item_info wins over move_to_priority_set. LiveData hands
     * its latest value to a new observer, so recreating the view runs the argument-driven action
     * again.
     */
    private void handleItemInfoResponse(ApiResponse response) {

        if (response != null) {
            try {
                itemInfo = new JSONObject(response.getData());

                if (getArguments() != null) {

                    boolean showItemInfo = getArguments().getBoolean("show_item_info", false);
                    boolean moveToPrioritySet = getArguments().getBoolean("move_to_priority_set", false);

                    if (showItemInfo) {
                        if (itemInfo != null)
                            showItemInfoDialog();
                    } else if (moveToPrioritySet) {
                        checkItemPurchase("ideal_type_setting_30_day");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Only button position 1 starts the item check, and other positions just close the guide. The
     * guide is built from the current itemInfo, so callers check that it is not null first.
     */
    private void showItemInfoDialog() {

        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                if (pos == 1)
                    checkItemPurchase("ideal_type_setting_30_day");
            }
        });
        dialogHelper.showItemGuideDialog(getContext(), itemInfo);

    }
}
