/*
 * Shows a viewed user's lifestyle choices, their charm rating and a heart message on a profile
 * tab, plus a customer-service block. onCreateView caches every view through bindViews, then
 * loadLife takes the parent ProfileFragment's userProfile. loadLife passes it first to
 * bindLifeData, which styles five categories of nine items, and then to loadCharmRate.
 * loadCharmRate either fetches the rating or reuses LifeCache.result, and hands the result to
 * renderLifeResult. Tapping the rating area opens a choice dialog; the chosen score goes to
 * submitCharmRate, which posts it and forces a fresh load. The heart flags bool_zero and heartPer
 * come from the rating response and are mirrored in AppConfig, and lifeData must be set before
 * either dialog will open.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.LifeCache;
import app.util.Logger;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import app.callback.DialogClickListener;
import app.dialog.ChoiceDialog;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.gson.JsonObject;

/**
 * Handles its own clicks: bindViews registers this fragment as the listener for the charm label
 * and the rating container, and onClick routes by view id.
 */
public class ProfileLifeFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Views found once in bindViews and reused by every later bind or render call, so bindViews
     * must run before anything that writes to them.
     */
    private ImageView lifeIcon;
    private TextView lifeText;

    private TextView charmLabel, charmValue;
    private TextView rateText, heartMsgText;
    private RelativeLayout matchLayout;

    /**
     * One slot per item in each of the five categories; index j is the item's position in that
     * category's comma-separated list in the "life" field.
     */
    private ImageView typeOneIcons[] = new ImageView[9], typeTwoIcons[] = new ImageView[9], typeThreeIcons[] = new ImageView[9], typeFourIcons[] = new ImageView[9], typeFiveIcons[] = new ImageView[9];
    private View typeOneLayout[] = new View[9], typeTwoLayout[] = new View[9], typeThreeLayout[] = new View[9], typeFourLayout[] = new View[9], typeFiveLayout[] = new View[9];

    private TextView typeOneText[] = new TextView[9], typeTwoText[] = new TextView[9], typeThreeText[] = new TextView[9], typeFourText[] = new TextView[9], typeFiveText[] = new TextView[9];

    /**
     * The array's runtime type is AnyTextView[], so every view stored in it in bindViews must
     * really be an AnyTextView, or Java throws ArrayStoreException on assignment.
     */
    private TextView lifeEtcText[] = new AnyTextView[5];
    /**
     * Five rows for the free-text "life_etc" entries; entry i of that JSON array is shown in row
     * i.
     */
    private LinearLayout lifeEtcLayout[] = new LinearLayout[5];
    /**
     * bindLifeData records here the value parsed for each item, 0 or higher, at the same index
     * used for the icon, text and layout arrays.
     */
    private int[] typeOneData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, typeTwoData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, typeThreeData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}
            , typeFourData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, typeFiveData = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Copied from the "heart_zero" flag of the rating response (or from AppConfig when cached).
     * When true, the no-rating paths hide the heart message, and submitCharmRate sends 1 instead
     * of 0.
     */
    boolean bool_zero = false;
    /**
     * Copied from "heart_per" in the rating response and sent back unchanged with each submitted
     * rating.
     */
    private int heartPer = 0;
    private ColoredRatingBar tatRatingBar;

    /**
     * Each row pairs two drawables for one item: bindLifeData uses index 0 when the item's value
     * is 0 and index 1 for any other value. Row order must match the item order in the category's
     * list.
     */
    private int typeOneDrawableId[][] = {{R.drawable.restaurant_gray_image, R.drawable.restaurant_white_image}, {R.drawable.walk_cat_blue_image, R.drawable.walk_cat_white_image},
            {R.drawable.tree_blue_image, R.drawable.tree_white_image}, {R.drawable.bicycle_gray_image, R.drawable.bicycle_white_image}, {R.drawable.spa_blue_image, R.drawable.spa_white_image},
            {R.drawable.coffee_gray_image, R.drawable.coffee_white_image}, {R.drawable.train_blue_image, R.drawable.train_white_image}, {R.drawable.cafe_gray_image, R.drawable.cafe_white_image},
            {R.drawable.sunglass_gray_image, R.drawable.sunglass_white_image}};

    private int typeTwoDrawableId[][] = {{R.drawable.library_gray_image, R.drawable.library_white_image}, {R.drawable.lamp_blue_image, R.drawable.lamp_white_image},
            {R.drawable.book_gray_image, R.drawable.book_white_image}, {R.drawable.drama_gray_image, R.drawable.drama_white_image}, {R.drawable.music_blue_image, R.drawable.music_white_image},
            {R.drawable.script_blue_image, R.drawable.script_white_image}, {R.drawable.plane_gray_image, R.drawable.plane_white_image}, {R.drawable.camera_gray_image, R.drawable.camera_white_image},
            {R.drawable.paint_blue_image, R.drawable.paint_white_image}};

    private int typeThreeDrawableId[][] = {{R.drawable.camp_gray_image, R.drawable.camp_white_image}, {R.drawable.fish_blue_image, R.drawable.fish_white_image}, {R.drawable.asleep_blue_image, R.drawable.asleep_white_image},
            {R.drawable.basketball_blue_image, R.drawable.basketball_white_image}, {R.drawable.car_gray_image, R.drawable.car_white_image}, {R.drawable.reading_gray_image, R.drawable.reading_white_image},
            {R.drawable.exicompter_blue_image, R.drawable.exicompter_white_image}, {R.drawable.stopwatch_gray_image, R.drawable.stopwatch_white_image}, {R.drawable.golfclub_gray_image, R.drawable.golfclub_white_image}};
    private int typeFourDrawableId[][] = {{R.drawable.golf_blue_image, R.drawable.golf_white_image}, {R.drawable.glass_gray_image, R.drawable.glass_white_image}, {R.drawable.mt_blue_image, R.drawable.mt_white_image},
            {R.drawable.mic_blue_image, R.drawable.mic_white_image}, {R.drawable.petcare_blue_image, R.drawable.petcare_white_image}, {R.drawable.life_item_4_6_blue, R.drawable.life_item_4_6_white},
            {R.drawable.volleyball_blue_image, R.drawable.volleyball_white_image}, {R.drawable.baseball_blue_image, R.drawable.baseball_white_image}, {R.drawable.ski_gray_image, R.drawable.ski_white_image}};
    private int typeFiveDrawableId[][] = {{R.drawable.playground_gray_image, R.drawable.playground_white_image}, {R.drawable.shopping_gray_image, R.drawable.shopping_white_image},
            {R.drawable.diet_blue_image, R.drawable.diet_white_image}, {R.drawable.angel_gray_image, R.drawable.angel_white_image}, {R.drawable.medical_gray_image, R.drawable.medical_white_image},
            {R.drawable.flower_gray_image, R.drawable.flower_white_image}, {R.drawable.hair_gray_image, R.drawable.hair_white_image}, {R.drawable.drink_gray_image, R.drawable.drink_white_image},
            {R.drawable.chat_gray_image, R.drawable.chat_white_image}};

    private int selectedIndex = 0;
    /**
     * The profile JSON last passed to bindLifeData; null until then, and both dialogs return early
     * while it is null.
     */
    private JSONObject lifeData = null;


    /**
     * Opens the rating picker only when profile data exists and the bar still shows no rating, so
     * a user who already rated, or whose rating the server returned, gets nothing. Rating is
     * allowed only when "is_today_some" or "from_search_result" is true; otherwise an info alert
     * with an empty confirm handler is shown.
     */
    private void showRatingDialog() {
        if (lifeData == null || tatRatingBar.getRating() > 0.0f) {
            return;
        }
        try {
            // getBoolean throws JSONException if the key is absent, which ends the method in the
            // catch with no dialog. The optBoolean below treats a missing key as false.
            boolean bool_today_some = lifeData.getBoolean("is_today_some");
            boolean bool_from_search = lifeData.optBoolean("from_search_result");
            if (!bool_today_some && !bool_from_search) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.profile_char_no_some_today_msg).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setCancelable(false).show();
                return;
            }
            new ChoiceDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only taps on the rate option count. Its tag must be a decimal integer
                    // string, since it is parsed directly into the score passed to
                    // submitCharmRate.
                    if (view.getId() == R.id.ch_text_rate_dialog) {
                        submitCharmRate(Integer.valueOf((String) view.getTag()));
                        // The heart message is switched on right away, before the server answers;
                        // a failed request leaves it visible.
                        heartMsgText.setText(R.string.profile_rate_between_heart_text);
                        heartMsgText.setVisibility(View.VISIBLE);
                    }
                }
            }).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When neither charm-point feature flag is on, it asks whether to open page 5 of the host,
     * which must be a MainActivity for the cast to work. Otherwise it shows "appeal_point" from
     * the parent profile; a missing key throws JSONException and leaves the views unchanged.
     */
    private void showAppealPointDialog() {

        if (!AppConstants.isFeatureOn("your_charm_point_30_day") && !AppConstants.isFeatureOn("our_charm_point_30_day")) {
            new AlertDialog.Builder(getContext()).setMessage(R.string.profile_after_premium_text).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((MainActivity) getContext()).openPage(5, null);
                }
            }).setNegativeButton(R.string.common_btn_cancel, null).setCancelable(false).show();
        } else {
            // Only the flags-on branch needs profile data, so the prompt above still appears
            // before any profile has loaded.
            if (lifeData == null)
                return;
            try {
                if (getParentFragment() != null) {
                    // Reads from the parent fragment's profile rather than lifeData, and assumes
                    // the parent is a ProfileFragment.
                    String val = ((ProfileFragment) getParentFragment()).userProfile.getString("appeal_point");
                    charmLabel.setText("매력지수 : ");
                    charmValue.setText(val);
                    heartMsgText.setText(R.string.profile_rate_between_heart_text);
                    heartMsgText.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Fills the customer-service block from AppConfig.csInfo and hides the block when that is
     * null. Missing keys become empty strings through optString, and a missing bold array just
     * skips styling.
     */
    private void bindCsText(View view){
        if(AppConfig.csInfo != null){

            String txtCS1 = AppConfig.csInfo.optString("text_cs1");
            String txtCS2 = AppConfig.csInfo.optString("text_cs2");
            String csBtnTitle = AppConfig.csInfo.optString("cs_btn_title");
            String boldColor = AppConfig.csInfo.optString("text_cs1_bold_color");
            JSONArray boldArray01 = AppConfig.csInfo.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArray02 = AppConfig.csInfo.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder builder0 = new SpannableStringBuilder(txtCS1);
            if(boldArray01 != null){
                // Each listed substring of the first text gets a bold span and then a span in
                // "text_cs1_bold_color"; the second text below only gets bold.
                for(int i = 0; i < boldArray01.length(); i++){
                    String text = boldArray01.optString(i);
                    TextUtil.applyBold(activity, builder0, txtCS1, text, TextUtil.boldColor);
                    TextUtil.applyColorSpan(builder0, txtCS1, text, boldColor);
                }
            }

            AnyTextView tv_cs_content_01          = (AnyTextView)view.findViewById(R.id.tv_cs_content_01);
            AnyTextView tv_cs_content_02          = (AnyTextView)view.findViewById(R.id.tv_cs_content_02);
            AnyTextView tv_cs_button              = (AnyTextView)view.findViewById(R.id.tv_cs_button);
            RelativeLayout csContainer   = (RelativeLayout)view.findViewById(R.id.cs_container);

            tv_cs_content_01.setText(builder0);

            SpannableStringBuilder builderCS2 = new SpannableStringBuilder(txtCS2);
            if(boldArray02 != null){
                for(int i = 0; i < boldArray02.length(); i++){
                    String text = boldArray02.optString(i);
                    TextUtil.applyBold(activity, builderCS2, txtCS2, text, TextUtil.boldColor);
                }
            }
            tv_cs_content_02.setText(builderCS2);

            tv_cs_button.setText(csBtnTitle);
            // The whole container is the tap target; it opens page 39 with "from" set to 3, and
            // only when the host activity is a MainActivity.
            csContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 3);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openPage(39, bundle);
                    }
                }
            });
            // Reached only when csInfo exists, so the block appears only after all its texts and
            // the click handler are set.
            view.setVisibility(View.VISIBLE);
        }else{
            if(view != null){
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the chosen score for the profile's owner and refreshes the rating view when the server
     * accepts it. A score below 1 only shows an alert and sends nothing. The request needs the
     * parent fragment's "user_no" argument and lifeData's search flag, and it sends the current
     * heart flags.
     */
    private void submitCharmRate(int val) {

        if (val < 1) {
            new DialogHelper().showAlert(getContext(), getString(R.string.profile_rate_expert_text));
            return;
        }
        // The field's value is read once here; the request below always sends the value as it
        // stood when the score was chosen.
        boolean bool_zero = false;
        if (this.bool_zero) {
            bool_zero = true;
        }

        // Resetting the timestamp makes the next loadCharmRate fetch from the server instead of
        // reusing LifeCache.result.
        AppConstants.lastLoadTime = 0;

        ApiService api = ApiClient.getClient().create(ApiService.class);
        if (getParentFragment() == null)
            return;
        String searchResult = "";

        // Ratings given from a search result are tagged "PS"; any other case sends an empty
        // string.
        if (lifeData.optBoolean("from_search_result")) {
            searchResult = "PS";
        }


        Call<JsonObject> call = api.setCharmRate("set_charm_rate_v2", AppConstants.userNo, getParentFragment().getArguments().getInt("user_no"), val, searchResult, bool_zero ? 1 : 0, heartPer);
        // The loading indicator starts before the call, and restartDismissTimer runs on both
        // outcomes.
        showLoading();
        call.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onFailure(Call call, Throwable ex) {
                super.onFailure(call, ex);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject res) {

                super.onSuccess(res);

                restartDismissTimer();
                // The bar holds half the score, so a score of 7 shows as 3.5 while the text shows
                // "7".
                rateText.setText("" + val);
                tatRatingBar.setRating(val / 2.0f);
                AppConstants.charmRateCount = AppConstants.charmRateCount + 1;
                // Passing true skips the 200 ms reuse window, so the view reloads from the server
                // even right after the last load.
                loadCharmRate(true);

                // The follow-up dialog is optional: it appears only when "induce_like_info" is
                // present and its message and both button titles are non-empty.
                JSONObject obj = JsonUtil.getObject(res, "induce_like_info");
                String msg = null;
                String btnTitle01 = null;
                String btnTitle02 = null;
                if (obj != null) {
                    msg = JsonUtil.getString(obj, "message");
                    btnTitle01 = JsonUtil.getString(obj, "btn_01");
                    btnTitle02 = JsonUtil.getString(obj, "btn_02");
                    if (StringUtil.isEmpty(msg) || StringUtil.isEmpty(btnTitle01) || StringUtil.isEmpty(btnTitle02)) {
                        return;
                    }
                    DialogHelper dh = new DialogHelper();
                    dh.setButtonListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            Logger.i("which : " + which);
                            // Only the button reported as 1 acts, by refreshing the parent's first
                            // tab; the other button just closes the dialog.
                            if (which == 1) {
                                try {
                                    ProfileFragment profileFragment = (ProfileFragment) getParentFragment();
                                    if (profileFragment != null) {
                                        profileFragment.refreshFirstTab();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    // The titles are passed as "btn_02" then "btn_01", and the dialog cannot be
                    // cancelled.
                    dh.showChoiceAlert(getActivity(), msg, false, btnTitle02, btnTitle01);
                }
            }

        });
    }

    /**
     * Looks up and caches every view the fragment writes to. It must run before loadLife, since
     * bindLifeData and renderLifeResult use these fields without null checks. It also decides how
     * the charm label looks and whether it responds to taps.
     */
    private void bindViews(View v) {


        lifeText = (TextView) v.findViewById(R.id.life_text);

        lifeIcon = (ImageView) v.findViewById(R.id.life_icon);
        matchLayout = (RelativeLayout) v.findViewById(R.id.match_layout);
        // For each category the layout, the text and the icon with the same number share one index
        // j, which is the order used by the drawable tables and by bindLifeData.
        typeOneLayout[0] = v.findViewById(R.id.type_one_layout_01);
        typeOneLayout[1] = v.findViewById(R.id.type_one_layout_02);
        typeOneLayout[2] = v.findViewById(R.id.type_one_layout_03);
        typeOneLayout[3] = v.findViewById(R.id.type_one_layout_04);
        typeOneLayout[4] = v.findViewById(R.id.type_one_layout_05);
        typeOneLayout[5] = v.findViewById(R.id.type_one_layout_06);
        typeOneLayout[6] = v.findViewById(R.id.type_one_layout_07);
        typeOneLayout[7] = v.findViewById(R.id.type_one_layout_08);
        typeOneLayout[8] = v.findViewById(R.id.type_one_layout_09);
        typeOneText[0] = (TextView) v.findViewById(R.id.type_one_01);
        typeOneText[1] = (TextView) v.findViewById(R.id.type_one_02);
        typeOneText[2] = (TextView) v.findViewById(R.id.type_one_03);
        typeOneText[3] = (TextView) v.findViewById(R.id.type_one_04);
        typeOneText[4] = (TextView) v.findViewById(R.id.type_one_05);
        typeOneText[5] = (TextView) v.findViewById(R.id.type_one_06);
        typeOneText[6] = (TextView) v.findViewById(R.id.type_one_07);
        typeOneText[7] = (TextView) v.findViewById(R.id.type_one_08);
        typeOneText[8] = (TextView) v.findViewById(R.id.type_one_09);
        typeOneIcons[0] = (ImageView) v.findViewById(R.id.type_one_image_01);
        typeOneIcons[1] = (ImageView) v.findViewById(R.id.type_one_image_02);
        typeOneIcons[2] = (ImageView) v.findViewById(R.id.type_one_image_03);
        typeOneIcons[3] = (ImageView) v.findViewById(R.id.type_one_image_04);
        typeOneIcons[4] = (ImageView) v.findViewById(R.id.type_one_image_05);
        typeOneIcons[5] = (ImageView) v.findViewById(R.id.type_one_image_06);
        typeOneIcons[6] = (ImageView) v.findViewById(R.id.type_one_image_07);
        typeOneIcons[7] = (ImageView) v.findViewById(R.id.type_one_image_08);
        typeOneIcons[8] = (ImageView) v.findViewById(R.id.type_one_image_09);
        typeTwoLayout[0] = v.findViewById(R.id.type_two_layout_01);
        typeTwoLayout[1] = v.findViewById(R.id.type_two_layout_02);
        typeTwoLayout[2] = v.findViewById(R.id.type_two_layout_03);
        typeTwoLayout[3] = v.findViewById(R.id.type_two_layout_04);
        typeTwoLayout[4] = v.findViewById(R.id.type_two_layout_05);
        typeTwoLayout[5] = v.findViewById(R.id.type_two_layout_06);
        typeTwoLayout[6] = v.findViewById(R.id.type_two_layout_07);
        typeTwoLayout[7] = v.findViewById(R.id.type_two_layout_08);
        typeTwoLayout[8] = v.findViewById(R.id.type_two_layout_09);
        typeTwoText[0] = (TextView) v.findViewById(R.id.type_two_01);
        typeTwoText[1] = (TextView) v.findViewById(R.id.type_two_02);
        typeTwoText[2] = (TextView) v.findViewById(R.id.type_two_03);
        typeTwoText[3] = (TextView) v.findViewById(R.id.type_two_04);
        typeTwoText[4] = (TextView) v.findViewById(R.id.type_two_05);
        typeTwoText[5] = (TextView) v.findViewById(R.id.type_two_06);
        typeTwoText[6] = (TextView) v.findViewById(R.id.type_two_07);
        typeTwoText[7] = (TextView) v.findViewById(R.id.type_two_08);
        typeTwoText[8] = (TextView) v.findViewById(R.id.type_two_09);
        typeTwoIcons[0] = (ImageView) v.findViewById(R.id.type_two_image_01);
        typeTwoIcons[1] = (ImageView) v.findViewById(R.id.type_two_image_02);
        typeTwoIcons[2] = (ImageView) v.findViewById(R.id.type_two_image_03);
        typeTwoIcons[3] = (ImageView) v.findViewById(R.id.type_two_image_04);
        typeTwoIcons[4] = (ImageView) v.findViewById(R.id.type_two_image_05);
        typeTwoIcons[5] = (ImageView) v.findViewById(R.id.type_two_image_06);
        typeTwoIcons[6] = (ImageView) v.findViewById(R.id.type_two_image_07);
        typeTwoIcons[7] = (ImageView) v.findViewById(R.id.type_two_image_08);
        typeTwoIcons[8] = (ImageView) v.findViewById(R.id.type_two_image_09);
        typeThreeLayout[0] = v.findViewById(R.id.type_three_layout_01);
        typeThreeLayout[1] = v.findViewById(R.id.type_three_layout_02);
        typeThreeLayout[2] = v.findViewById(R.id.type_three_layout_03);
        typeThreeLayout[3] = v.findViewById(R.id.type_three_layout_04);
        typeThreeLayout[4] = v.findViewById(R.id.type_three_layout_05);
        typeThreeLayout[5] = v.findViewById(R.id.type_three_layout_06);
        typeThreeLayout[6] = v.findViewById(R.id.type_three_layout_07);
        typeThreeLayout[7] = v.findViewById(R.id.type_three_layout_08);
        typeThreeLayout[8] = v.findViewById(R.id.type_three_layout_09);
        typeThreeText[0] = (TextView) v.findViewById(R.id.type_three_01);
        typeThreeText[1] = (TextView) v.findViewById(R.id.type_three_02);
        typeThreeText[2] = (TextView) v.findViewById(R.id.type_three_03);
        typeThreeText[3] = (TextView) v.findViewById(R.id.type_three_04);
        typeThreeText[4] = (TextView) v.findViewById(R.id.type_three_05);
        typeThreeText[5] = (TextView) v.findViewById(R.id.type_three_06);
        typeThreeText[6] = (TextView) v.findViewById(R.id.type_three_07);
        typeThreeText[7] = (TextView) v.findViewById(R.id.type_three_08);
        typeThreeText[8] = (TextView) v.findViewById(R.id.type_three_09);
        typeThreeIcons[0] = (ImageView) v.findViewById(R.id.type_three_image_01);
        typeThreeIcons[1] = (ImageView) v.findViewById(R.id.type_three_image_02);
        typeThreeIcons[2] = (ImageView) v.findViewById(R.id.type_three_image_03);
        typeThreeIcons[3] = (ImageView) v.findViewById(R.id.type_three_image_04);
        typeThreeIcons[4] = (ImageView) v.findViewById(R.id.type_three_image_05);
        typeThreeIcons[5] = (ImageView) v.findViewById(R.id.type_three_image_06);
        typeThreeIcons[6] = (ImageView) v.findViewById(R.id.type_three_image_07);
        typeThreeIcons[7] = (ImageView) v.findViewById(R.id.type_three_image_08);
        typeThreeIcons[8] = (ImageView) v.findViewById(R.id.type_three_image_09);
        typeFourLayout[0] = v.findViewById(R.id.type_four_layout_01);
        typeFourLayout[1] = v.findViewById(R.id.type_four_layout_02);
        typeFourLayout[2] = v.findViewById(R.id.type_four_layout_03);
        typeFourLayout[3] = v.findViewById(R.id.type_four_layout_04);
        typeFourLayout[4] = v.findViewById(R.id.type_four_layout_05);
        typeFourLayout[5] = v.findViewById(R.id.type_four_layout_06);
        typeFourLayout[6] = v.findViewById(R.id.type_four_layout_07);
        typeFourLayout[7] = v.findViewById(R.id.type_four_layout_08);
        typeFourLayout[8] = v.findViewById(R.id.type_four_layout_09);
        typeFourText[0] = (TextView) v.findViewById(R.id.type_four_01);
        typeFourText[1] = (TextView) v.findViewById(R.id.type_four_02);
        typeFourText[2] = (TextView) v.findViewById(R.id.type_four_03);
        typeFourText[3] = (TextView) v.findViewById(R.id.type_four_04);
        typeFourText[4] = (TextView) v.findViewById(R.id.type_four_05);
        typeFourText[5] = (TextView) v.findViewById(R.id.type_four_06);
        typeFourText[6] = (TextView) v.findViewById(R.id.type_four_07);
        typeFourText[7] = (TextView) v.findViewById(R.id.type_four_08);
        typeFourText[8] = (TextView) v.findViewById(R.id.type_four_09);
        typeFourIcons[0] = (ImageView) v.findViewById(R.id.type_four_image_01);
        typeFourIcons[1] = (ImageView) v.findViewById(R.id.type_four_image_02);
        typeFourIcons[2] = (ImageView) v.findViewById(R.id.type_four_image_03);
        typeFourIcons[3] = (ImageView) v.findViewById(R.id.type_four_image_04);
        typeFourIcons[4] = (ImageView) v.findViewById(R.id.type_four_image_05);
        typeFourIcons[5] = (ImageView) v.findViewById(R.id.type_four_image_06);
        typeFourIcons[6] = (ImageView) v.findViewById(R.id.type_four_image_07);
        typeFourIcons[7] = (ImageView) v.findViewById(R.id.type_four_image_08);
        typeFourIcons[8] = (ImageView) v.findViewById(R.id.type_four_image_09);
        typeFiveLayout[0] = v.findViewById(R.id.type_five_layout_01);
        typeFiveLayout[1] = v.findViewById(R.id.type_five_layout_02);
        typeFiveLayout[2] = v.findViewById(R.id.type_five_layout_03);
        typeFiveLayout[3] = v.findViewById(R.id.type_five_layout_04);
        typeFiveLayout[4] = v.findViewById(R.id.type_five_layout_05);
        typeFiveLayout[5] = v.findViewById(R.id.type_five_layout_06);
        typeFiveLayout[6] = v.findViewById(R.id.type_five_layout_07);
        typeFiveLayout[7] = v.findViewById(R.id.type_five_layout_08);
        typeFiveLayout[8] = v.findViewById(R.id.type_five_layout_09);
        typeFiveIcons[0] = (ImageView) v.findViewById(R.id.type_five_image_01);
        typeFiveIcons[1] = (ImageView) v.findViewById(R.id.type_five_image_02);
        typeFiveIcons[2] = (ImageView) v.findViewById(R.id.type_five_image_03);
        typeFiveIcons[3] = (ImageView) v.findViewById(R.id.type_five_image_04);
        typeFiveIcons[4] = (ImageView) v.findViewById(R.id.type_five_image_05);
        typeFiveIcons[5] = (ImageView) v.findViewById(R.id.type_five_image_06);
        typeFiveIcons[6] = (ImageView) v.findViewById(R.id.type_five_image_07);
        typeFiveIcons[7] = (ImageView) v.findViewById(R.id.type_five_image_08);
        typeFiveIcons[8] = (ImageView) v.findViewById(R.id.type_five_image_09);
        typeFiveText[0] = (TextView) v.findViewById(R.id.type_five_01);
        typeFiveText[1] = (TextView) v.findViewById(R.id.type_five_02);
        typeFiveText[2] = (TextView) v.findViewById(R.id.type_five_03);
        typeFiveText[3] = (TextView) v.findViewById(R.id.type_five_04);
        typeFiveText[4] = (TextView) v.findViewById(R.id.type_five_05);
        typeFiveText[5] = (TextView) v.findViewById(R.id.type_five_06);
        typeFiveText[6] = (TextView) v.findViewById(R.id.type_five_07);
        typeFiveText[7] = (TextView) v.findViewById(R.id.type_five_08);
        typeFiveText[8] = (TextView) v.findViewById(R.id.type_five_09);

        lifeEtcLayout[0] = (LinearLayout) v.findViewById(R.id.life_etc_layout_one);
        lifeEtcLayout[1] = (LinearLayout) v.findViewById(R.id.life_etc_layout_two);
        lifeEtcLayout[2] = (LinearLayout) v.findViewById(R.id.life_etc_layout_three);
        lifeEtcLayout[3] = (LinearLayout) v.findViewById(R.id.life_etc_layout_four);
        lifeEtcLayout[4] = (LinearLayout) v.findViewById(R.id.life_etc_layout_five);

        lifeEtcText[0] = (TextView) v.findViewById(R.id.life_etc_one);
        lifeEtcText[1] = (TextView) v.findViewById(R.id.life_etc_two);
        lifeEtcText[2] = (TextView) v.findViewById(R.id.life_etc_three);
        lifeEtcText[3] = (TextView) v.findViewById(R.id.life_etc_four);
        lifeEtcText[4] = (TextView) v.findViewById(R.id.life_etc_five);

        charmLabel = (TextView) v.findViewById(R.id.profile_appealpoint_label);
        charmValue = (TextView) v.findViewById(R.id.profile_appealpoint);
        charmValue.setText("");
        // setOnClickListener makes a view clickable, so the setClickable call below is what
        // decides whether label taps reach onClick: only when neither charm-point flag is on.
        charmLabel.setOnClickListener(this);
        if (!AppConstants.isFeatureOn("your_charm_point_30_day") && !AppConstants.isFeatureOn("our_charm_point_30_day")) {
            String txt = getString(R.string.profile_your_appeal_point_text);
            // With neither flag on, the label shows an underlined white prompt in its current text
            // size instead of a value.
            SpannableStringBuilder builder = TextUtil.styledText(txt.substring(0, txt.length()), Typeface.NORMAL, Color.WHITE, (int) charmLabel.getTextSize());
            builder.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
            charmLabel.setText(builder);
            charmLabel.setClickable(true);
        } else {
            charmLabel.setClickable(false);
        }

        tatRatingBar = (ColoredRatingBar) v.findViewById(R.id.profile_rating_bar);
        rateText = (TextView) v.findViewById(R.id.profile_rate_text);
        heartMsgText = (TextView) v.findViewById(R.id.profile_between_heart_text);

        // The container, not the bar itself, receives taps and opens the rating dialog.
        View rateContainer = v.findViewById(R.id.profile_rating_container);
        rateContainer.setOnClickListener(this);

    }

    /**
     * Shows the rating state held in a parsed result. A null result is retried every 500 ms while
     * the fragment is attached and has a view. Code 0 carries a rating and code 4 means no rating
     * yet, and any other code changes nothing. A JSONException in the code-0 branch stops that
     * branch and keeps whatever was already set.
     */
    private void renderLifeResult(ResponseParser.LifeResult result) {
        if (result == null) {
            // no result cached yet, try again shortly
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each retry reads LifeCache.result again, so it stops once a load stores a
                    // result or the fragment loses its view.
                    if (isAdded() && getView() != null)
                        renderLifeResult(LifeCache.result);
                }
            }, 500);
        } else {

            if (result.resultCode == 0) {
                try {
                    if (isAdded()) {
                        Log.i("SomeDay", "Life_result.res_data = " + result.resData.toString());
                        JSONObject resData = result.resData;


                        // With a charm-point flag on, the value comes from the rating response
                        // here; showAppealPointDialog reads it from the profile instead.
                        if (AppConstants.isFeatureOn("your_charm_point_30_day") || AppConstants.isFeatureOn("our_charm_point_30_day")) {
                            String val = resData.getString("appeal_point");
                            charmLabel.setText("매력지수 : ");
                            charmValue.setText(val);
                        }

                        // A rating is shown only when "rate" exists and "have_rate" is "Y"; the
                        // bar gets half of it, so 10 shows as 5.0.
                        if (resData.has("rate") && JsonUtil.getString(resData, "have_rate").equals("Y")) {

                            tatRatingBar.setRating(resData.getInt("rate") / 2.0f);
                            rateText.setText("" + resData.getInt("rate"));
                            heartMsgText.setText(R.string.profile_rate_between_heart_text);
                            heartMsgText.setVisibility(View.VISIBLE);
                        } else {
                            tatRatingBar.setRating(0f);
                            rateText.setText(R.string.common_no_rate);
                            // With no rating, a set heart-zero flag hides the message, and
                            // otherwise the parent's heartMessageMatch is styled in three pieces.
                            if (bool_zero) {
                                heartMsgText.setVisibility(View.GONE);
                            } else {
                                if (getParentFragment() != null) {
                                    String match_string = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                                    if (match_string != null) {
                                        // characters 12 to 17 are highlighted
                                        heartMsgText.setText(TextUtil.styledText(match_string.substring(0, 12), Typeface.NORMAL,
                                                Color.parseColor("#393939"), (int) heartMsgText.getTextSize()));
                                        heartMsgText.append(TextUtil.styledText(match_string.substring(12, 17), Typeface.NORMAL,
                                                Color.parseColor("#fd5249"), (int) heartMsgText.getTextSize()));
                                        heartMsgText.append(TextUtil.styledText(match_string.substring(17, match_string.length()), Typeface.NORMAL,
                                                Color.parseColor("#393939"), (int) heartMsgText.getTextSize()));
                                        heartMsgText.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (result.resultCode == 4) {
                if (isAdded()) {
                    tatRatingBar.setRating(0f);
                    rateText.setText(R.string.common_no_rate);

                    if (bool_zero) {
                        heartMsgText.setVisibility(View.GONE);
                    } else {
                        JSONObject heartData = result.resData;

                        // Both keys default to empty strings, so a response without "heart_msg"
                        // falls back to the parent's match string.
                        String msg = heartData.optString("heart_msg", "");
                        String msgPart = heartData.optString("heart_msg_color_part", "");

                        if (msg.isEmpty()) {
                            if (getParentFragment() != null) {
                                String match_string = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                                if (match_string != null) {
                                    // The same three-piece styling as above: for a 20-character
                                    // string, characters 0 to 11 and 17 to 19 are dark and 12 to
                                    // 16 are red.
                                    heartMsgText.setText(TextUtil.styledText(match_string.substring(0, 12), Typeface.NORMAL,
                                            Color.parseColor("#393939"), (int) heartMsgText.getTextSize()));
                                    heartMsgText.append(TextUtil.styledText(match_string.substring(12, 17), Typeface.NORMAL,
                                            Color.parseColor("#fd5249"), (int) heartMsgText.getTextSize()));
                                    heartMsgText.append(TextUtil.styledText(match_string.substring(17, match_string.length()), Typeface.NORMAL,
                                            Color.parseColor("#393939"), (int) heartMsgText.getTextSize()));
                                    heartMsgText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // The server message is shown whole, with only the
                            // "heart_msg_color_part" substring colored red.
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append(msg);
                            TextUtil.applyColorSpan(builder, msg, msgPart, "#fd5249");
                            heartMsgText.setText(builder);
                            heartMsgText.setVisibility(View.VISIBLE);

                        }


                    }
                }
            }

        }
    }

    /**
     * Loads this profile's rating and heart flags, then renders them. The server is called when
     * there was no previous load, when the last load is more than 200 ms old, or when bool_later
     * is true. Otherwise the cached result and the heart flags from AppConfig are used.
     */
    public void loadCharmRate(boolean bool_later) {
        // requests within 200 ms of the last one reuse the cached result
        if (AppConstants.lastLoadTime == 0 || (System.currentTimeMillis() - AppConstants.lastLoadTime) > 200 || bool_later) {
            // The timestamp is updated before the parent check, so a call made while detached
            // still blocks fetches for the next 200 ms.
            AppConstants.lastLoadTime = System.currentTimeMillis();
            if (getParentFragment() == null)
                return;
            int user_no = getParentFragment().getArguments().getInt("user_no");


            ApiService api = ApiClient.getClient().create(ApiService.class);
            // The parent's "is_today_some" argument is sent as "Y" or "N"; a missing argument
            // reads as false, giving "N".
            String from_today_some = getParentFragment().getArguments().getBoolean("is_today_some") ? "Y" : "N";
            Call<JsonObject> call = api.getCharmRate("get_charm_rate_v2", AppConstants.userNo, user_no, from_today_some);

            call.enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
                @Override
                public void onSuccess(JSONObject res) {
                    super.onSuccess(res);
                    // The flags are kept both in the fields for this fragment and in AppConfig, so
                    // a throttled call can restore them without a request.
                    bool_zero = res.optBoolean("heart_zero", false);
                    heartPer = res.optInt("heart_per", 0);
                    AppConfig.heartZero = bool_zero;
                    AppConfig.heartPer = heartPer;
                    // The parsed result is cached before rendering, so a throttled call in another
                    // instance can reuse it.
                    LifeCache.result = ResponseParser.parseLife(res);
                    renderLifeResult(LifeCache.result);
                }

            });
        } else {
            // Example: a load at t=1000 ms and another at t=1150 ms gives a gap of 150 ms, not
            // over 200, so this branch runs. If nothing is cached yet, renderLifeResult keeps
            // polling every 500 ms.
            bool_zero = AppConfig.heartZero;
            heartPer = AppConfig.heartPer;
            renderLifeResult(LifeCache.result);

        }

    }

    /**
     * Starts loading the tab's data, but only when the fragment has a parent, the parent already
     * holds a userProfile, and the fragment is attached; otherwise it does nothing.
     */
    public void loadLife() {
        phoneCertHelper.init(getContext());

        Logger.d("load LIfe");
        if (getParentFragment() == null)
            return;

        if (((ProfileFragment) getParentFragment()).userProfile != null) {
            Logger.d("Life isAdded : " + isAdded());
            if (isAdded()) {
                // Profile data is bound before the rating load, so lifeData is set before any
                // rating dialog can check it.
                bindLifeData(((ProfileFragment) getParentFragment()).userProfile);
                loadCharmRate(false);
            }
        }
    }

    /**
     * The order matters: views are cached before loadLife writes to them, and the customer-service
     * block is bound last from the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_profile_life, container, false);
        super.initBaseView(v, layoutInflater, container);
        bindViews(v);
        Logger.d("OnCreate LIfe");
        screenName = "ProfileLifeFragment";
        loadLife();

        LinearLayout cs_container = (LinearLayout)v.findViewById(R.id.layout_cs_container);
        bindCsText(cs_container);

        return v;
    }

    /**
     * Styles the lifestyle grid from the profile's "life" field and fills the free-text rows from
     * "life_etc". "life" holds categories separated by ":" and item values by ",", for example
     * "1,0,2:0,0,1". Calls may add to text that lifeText already holds, because names are
     * appended. A JSONException from a missing key stops the method and keeps the changes already
     * made.
     */
    public void bindLifeData(JSONObject data) {

        try {
            lifeData = data;

            String[] type = data.getString("life").split(":");
            JSONArray lifeArray = data.getJSONArray("life_etc");
            // Category i reads its item names from string array i of this list, so the array order
            // must match the category order in "life".
            int[] lifeResources = new int[]{R.array.lifestyle_code_arr, R.array.food_code_arr, R.array.pleasure_code_arr, R.array.live_code_arr, R.array.love_code_arr};
            // The match summary is built only when there are at least two categories; with one,
            // matchLayout keeps its current visibility.
            if (type.length > 1) {
                boolean bool_match = false;
                for (int i = 0; i < type.length; i++) {
                    String[] entity = type[i].split(",");

                    for (int j = 0; j < entity.length; j++) {
                        // An item counts as a match only when this profile's value is at least 1
                        // and the entry at the same position in AppConstants.lifeStates is
                        // positive. A non-numeric value throws NumberFormatException, which is not
                        // caught.
                        if (Integer.parseInt(entity[j]) >= 1 && AppConstants.lifeStates[i][j] > 0) {
                            if (lifeText.getText().length() > 0)
                                lifeText.append(", ");
                            // Matched names are appended with ", " between them, so items 0 and 2
                            // of category 0 give "name0, name2".
                            lifeText.append(getResources().getStringArray(lifeResources[i])[j]);

                            if (i == 0)
                                typeOneIcons[j].setVisibility(View.VISIBLE);
                            else if (i == 1)
                                typeTwoIcons[j].setVisibility(View.VISIBLE);
                            else if (i == 2)
                                typeThreeIcons[j].setVisibility(View.VISIBLE);
                            else if (i == 3)
                                typeFourIcons[j].setVisibility(View.VISIBLE);
                            else if (i == 4)
                                typeFiveIcons[j].setVisibility(View.VISIBLE);
                            else{
                                Log.i("SomeDay", "inconsistency...");
                            }
                            bool_match = true;
                        }

                    }
                }

                Log.i("SomeDay", "bool_match : " + bool_match);

                // The match row is hidden when no item in any category matched.
                if (!bool_match) {
                    matchLayout.setVisibility(View.GONE);
                }else{
                    matchLayout.setVisibility(View.VISIBLE);
                }
            }


            // Every category is styled whether or not it matched. Category i can be at most 4 and
            // item j at most 8, matching the five nine-slot arrays; a sixth category would leave
            // the targets null.
            for (int i = 0; i < type.length; i++) {
                Log.i("SomeDay", "life.length : " + type.length);

                TextView targetTxt = null;
                View targetLayout = null;
                int[] targetDrawable = null;
                int[] targetData = null;
                String[] life = type[i].split(",");
                for (int j = 0; j < life.length; j++) {

                    if (i == 0) {
                        targetTxt = typeOneText[j];
                        targetLayout = typeOneLayout[j];
                        targetData = typeOneData;
                        targetDrawable = typeOneDrawableId[j];
                    } else if (i == 1) {
                        targetTxt = typeTwoText[j];
                        targetLayout = typeTwoLayout[j];
                        targetData = typeTwoData;
                        targetDrawable = typeTwoDrawableId[j];
                    } else if (i == 2) {
                        targetTxt = typeThreeText[j];
                        targetLayout = typeThreeLayout[j];
                        targetData = typeThreeData;
                        targetDrawable = typeThreeDrawableId[j];
                    } else if (i == 3) {
                        targetTxt = typeFourText[j];
                        targetLayout = typeFourLayout[j];
                        targetData = typeFourData;
                        targetDrawable = typeFourDrawableId[j];

                    } else if (i == 4) {
                        targetTxt = typeFiveText[j];
                        targetLayout = typeFiveLayout[j];
                        targetData = typeFiveData;
                        targetDrawable = typeFiveDrawableId[j];
                    }
                    int entity = Integer.valueOf(life[j]);

                    // Value 0 gives blue text on white with the first drawable; 1 gives white text
                    // on a light blue background; 2 or more gives white on a deeper blue. Both of
                    // those use the second drawable.
                    if(entity == 0){
                        targetTxt.setTextColor(Color.parseColor("#12aeff"));
                        targetLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        targetTxt.setCompoundDrawablesWithIntrinsicBounds(0, targetDrawable[0], 0, 0);
                    }else if(entity == 1){
                        targetTxt.setTextColor(Color.parseColor("#ffffff"));
                        targetLayout.setBackgroundColor(Color.parseColor("#5ac7ff"));
                        targetTxt.setCompoundDrawablesWithIntrinsicBounds(0, targetDrawable[1], 0, 0);
                    }else{
                        targetTxt.setTextColor(Color.parseColor("#ffffff"));
                        targetLayout.setBackgroundColor(Color.parseColor("#12aeff"));
                        targetTxt.setCompoundDrawablesWithIntrinsicBounds(0, targetDrawable[1], 0, 0);
                    }

                    targetData[j] = entity;
                }
            }

            // "life_etc" can have at most five entries, one per row; a blank "content" hides its
            // row, and a missing "content" key ends the method in the catch.
            for (int i = 0; i < lifeArray.length(); i++) {
                JSONObject lifeObj = lifeArray.getJSONObject(i);
                if (!TextUtil.isBlank(lifeObj.getString("content"))) {
                    lifeEtcLayout[i].setVisibility(View.VISIBLE);
                    lifeEtcText[i].setText(lifeObj.getString("content"));
                } else
                    lifeEtcLayout[i].setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The only ids handled are those of the two views registered in bindViews; any other view
        // is ignored.
        switch (v.getId()) {
            case R.id.profile_appealpoint_label:
                showAppealPointDialog();
                return;

            case R.id.profile_rating_container:
                showRatingDialog();
                return;
            default:
                return;
        }
    }



}
