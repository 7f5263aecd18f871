/*
 * Shows a boost screen with four item rows and a heart package, filled from the app's store list,
 * and lets the user send a present. onCreateView binds the row views, picks the reason icon from
 * the reason_code argument and starts loadStoreItems, whose handler writes names, counts, prices
 * and bonuses into the rows by matching SKUs. The send button calls sendPresent. Its reply updates
 * AppConstants.heartCount and, when an item is used, can chain requestSomePlusMatch and then
 * requestCharmMatch. The chain ends in showGiftDialog, whose button opens page 5 of MainActivity
 * with the two flags in its arguments.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import app.model.ItemCategory;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.TextUtil;
import com.google.gson.JsonObject;

public class MatchBoostFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Rows one to four each have a label, count, price and bonus view. onCreateView binds them and
     * loadStoreItems writes them, so they are null until onCreateView has run.
     */
    private TextView firstRowLabel;
    private TextView secondRowLabel;
    private TextView thirdRowLabel;
    private TextView fourthRowLabel;
    private TextView firstRowCount;
    private TextView secondRowCount;
    private TextView thirdRowCount;
    private TextView fourthRowCount;
    private TextView firstRowPrice;
    private TextView secondRowPrice;
    private TextView thirdRowPrice;
    private TextView fourthRowPrice;
    private TextView firstRowBonus;
    private TextView secondRowBonus;
    private TextView thirdRowBonus;
    private TextView fourthRowBonus;
    /**
     * heartTotalView shows the heart_type_6 count and any bonus as styled spans, and
     * heartPriceView shows that item's price.
     */
    private TextView heartTotalView;
    private TextView heartPriceView;
    private LinearLayout optionsLayout;
    private TextView sendButton;
    private TextView closeButton;
    private ImageView reasonIcon;

    /**
     * Sets the inherited screenIndex field. The arguments must hold reason_code as a string of
     * digits, because onCreateView parses it with Integer.parseInt.
     */
    public static MatchBoostFragment newInstance(int screenIdx, Bundle arguments) {

        MatchBoostFragment f = new MatchBoostFragment();
        f.setArguments(arguments);
        f.screenIndex = screenIdx;

        return f;
    }

    /**
     * Asks the server to give a present to the current user, passing a fixed 1, and lets the reply
     * decide which follow-up request or dialog comes next.
     */
    private void sendPresent() {

        final Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).givePresentToUser("give_present_to_user", AppConstants.userNo,
                1);

        showLoading();
        call.enqueue(new ApiCallback(activity, "give_present_to_user") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                restartDismissTimer();

                // The reply overwrites the shared AppConstants.heartCount. Missing keys read as
                // false or 0 through optBoolean and optInt, so a reply without use_item goes
                // straight to the dialog.
                boolean useItem = response.optBoolean("use_item");
                AppConstants.heartCount = response.optInt("heart_count");
                int todaySomePoint = response.optInt("today_some_x");
                int charmPoint = response.optInt("charm_point_top_x");

                // Order matters. A positive today_some_x takes the some-plus path, and
                // requestSomePlusMatch chains to requestCharmMatch on its own. So the charm branch
                // here runs only when today_some_x is 0 or less. Example: today_some_x 2 and charm
                // 1 runs some-plus first, then charm.
                if (useItem) {

                    if (todaySomePoint > 0){// 썸타임업 이용권 최우선


                        requestSomePlusMatch(todaySomePoint,charmPoint);
                    }else if (charmPoint > 0){// 차면이성 이용권


                        requestCharmMatch(todaySomePoint,charmPoint);
                    }else{

                        // When neither count is positive, and also when no item is used, the
                        // dialog opens with both flags false.
                        showGiftDialog(false, false);
                    }
                } else {
                    showGiftDialog(false, false);
                }
            }
        });
    }

    /**
     * The handler is bound to the main looper, so its view updates run on the UI thread. Only a
     * message whose what is 0 fills the rows.
     */
    private void loadStoreItems() {
        app.loadStoreItems(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Owning any one of the three power_search items changes which SKUs rows one
                    // and two show.
                    boolean powerSearchTest = false;
                    if (AppConstants.hasItem("power_search_30_day") || AppConstants.hasItem("power_search_60_day") || AppConstants.hasItem("power_search_90_day")) {
                        powerSearchTest = true;
                    }

                    for (int i = 0; i < app.storeItems.size(); i++) {
                        ItemCategory storeItem = (ItemCategory) app.storeItems.get(i);
                        String price;
                        String bonus;
                        String firstRowSku;
                        String secondRowSku;

                        // Type 0 items go to the four rows. Items of any other type are only
                        // checked for heart_type_6.
                        if (storeItem.type == 0) {
                            Logger.info("storeItem.sku : " + storeItem.sku);
                            price = TextUtil.withComma(String.valueOf(storeItem.price)) + getString(R.string.p_rep_won);
                            bonus = storeItem.dorteZaCnt + getString(R.string.p_rep);
                            // Traced row choice: with a power search item, row one shows
                            // ideal_type_setting_30_day_f and row two shows today_some_x_5_f.
                            // Without one, row one shows power_search_30_day_f and row two shows
                            // ideal_type_setting_30_day_f.
                            secondRowSku = "ideal_type_setting_30_day_f";
                            firstRowSku = "ideal_type_setting_30_day_f";

                            if (powerSearchTest) {
                                secondRowSku = "today_some_x_5_f";
                            } else {
                                firstRowSku = "power_search_30_day_f";
                            }

                            // Matching uses contains in an else-if chain tested from row one to
                            // row four, so each item fills at most one row. A later item that
                            // matches the same row overwrites the earlier text.
                            if (storeItem.sku.contains(firstRowSku)) {
                                firstRowLabel.setText(storeItem.name);
                                firstRowCount.setText(storeItem.functionShort);
                                firstRowPrice.setText(price);
                                firstRowBonus.setText(bonus);
                            } else if (storeItem.sku.contains(secondRowSku)) {
                                secondRowLabel.setText(storeItem.name);
                                secondRowCount.setText(storeItem.functionShort);
                                secondRowPrice.setText(price);
                                secondRowBonus.setText(bonus);
                            } else if (storeItem.sku.contains("charm_point_top_x_5_f")) {
                                thirdRowLabel.setText(storeItem.name);
                                thirdRowCount.setText(storeItem.functionShort);
                                thirdRowPrice.setText(price);
                                thirdRowBonus.setText(bonus);
                            } else if (storeItem.sku.contains("no_miss") && !storeItem.sku.contains("_x_") && storeItem.sku.contains("_f")) {
                                fourthRowLabel.setText(storeItem.name);
                                fourthRowCount.setText(storeItem.functionShort);
                                fourthRowPrice.setText(price);
                                fourthRowBonus.setText(bonus);
                            }
                        } else {
                            int textColor = Color.parseColor("#ba5beb");
                            boolean heart6 = storeItem.sku.equals("heart_type_6");
                            if (heart6) {
                                heartTotalView.setTextColor(textColor);
                                // The count is built from spans: the base count, then a plus sign
                                // and the bonus only when bonusHeartCnt is positive, each followed
                                // by the same suffix string. Example: 30 with bonus 5 shows 30,
                                // suffix, +5, suffix.
                                heartTotalView.setText(TextUtil.styledText("" + storeItem.dorteZaCnt, Typeface.BOLD, Color.parseColor("#008AFF"), TextUtil.textSizePx(getContext(), 35)));
                                heartTotalView.append(TextUtil.styledText(getString(R.string.p_rep), Typeface.NORMAL, Color.parseColor("#888888"), TextUtil.textSizePx(getContext(), 13)));

                                if(storeItem.bonusHeartCnt > 0) {
                                    heartTotalView.append(TextUtil.styledText("+" + storeItem.bonusHeartCnt, Typeface.BOLD, Color.parseColor("#008AFF"), TextUtil.textSizePx(getContext(), 35)));
                                    heartTotalView.append(TextUtil.styledText(getString(R.string.p_rep), Typeface.NORMAL, Color.parseColor("#888888"), TextUtil.textSizePx(getContext(), 13)));
                                }

                                String str_heart_price = String.valueOf(storeItem.price);

                                // The raw price is formatted by BaseFragment.formatNumber before
                                // the currency suffix is appended.
                                heartPriceView.setText(BaseFragment.formatNumber(str_heart_price) + getString(R.string.p_rep_won));
                                // The loop goes on, so type-0 items listed after heart_type_6
                                // still fill their rows.
                                continue;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a dialog that can't be cancelled, so its one button is the only way out. The button
     * opens page 5 with tab 1 and both flags, and it casts activity to MainActivity.
     */
    private void showGiftDialog(boolean giftAlreadyUsed, boolean includeTodaySome) {

        new AlertDialog.Builder(getActivity())
            .setMessage("감사합니다! 해당 아이템과 하트를 바로 선물해 드렸습니다.")
            .setCancelable(false)
            .setPositiveButton(R.string.p_rep2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Bundle arguments = new Bundle();
                    arguments.putInt("tab", 1);
                    arguments.putBoolean("gift_already_used_popup", giftAlreadyUsed);
                    arguments.putBoolean("include_today_some", includeTodaySome);

                    ((MainActivity) activity).openPage(5, arguments);
                }
            })
            .create().show();
    }

    /**
     * The header setup here matches onFragmentResumed, so the first show and later resumes get the
     * same title, back button and overlay.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.match_boost_fragment, container, false);

        super.bindViews(layout, inflater, container);
        super.setTitle(getString(R.string.p_rep41));
        super.setLeftButton(true, R.drawable.common_back_btn);
        super.setHeader(false, 0, false, "");
        super.setOverlayVisible(true);

        // On tablets, content_layout gets 50dp of bottom padding.
        if (AppConfig.isTablet) {
            layout.findViewById(R.id.content_layout).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0F));
        }

        reasonIcon = (ImageView) layout.findViewById(R.id.reason_icon);
        String reasonCode = getArguments().getString("reason_code");
        // A code of 2 picks the good image, and any other number picks the bad one.
        if(Integer.parseInt(reasonCode) == 2) {
            reasonIcon.setImageResource(R.drawable.img_mypage_mywing_good);
        } else {
            reasonIcon.setImageResource(R.drawable.img_mypage_mywing_bad);
        }

        firstRowLabel = layout.findViewById(R.id.label);
        secondRowLabel = layout.findViewById(R.id.sub_label);
        thirdRowLabel = layout.findViewById(R.id.third_label);
        fourthRowLabel = layout.findViewById(R.id.fourth_label);
        firstRowCount = layout.findViewById(R.id.desc);
        secondRowCount = layout.findViewById(R.id.sub_desc);
        thirdRowCount = layout.findViewById(R.id.third_desc);
        fourthRowCount = layout.findViewById(R.id.fourth_desc);
        firstRowPrice = layout.findViewById(R.id.price);
        secondRowPrice = layout.findViewById(R.id.sub_price);
        thirdRowPrice = layout.findViewById(R.id.third_price);
        fourthRowPrice = layout.findViewById(R.id.fourth_price);
        firstRowBonus = layout.findViewById(R.id.bonus);
        secondRowBonus = layout.findViewById(R.id.sub_bonus);
        thirdRowBonus = layout.findViewById(R.id.third_bonus);
        fourthRowBonus = layout.findViewById(R.id.fourth_bonus);

        heartTotalView = layout.findViewById(R.id.heart_total_count);
        heartPriceView = layout.findViewById(R.id.heart_price);

        optionsLayout = (LinearLayout) layout.findViewById(R.id.options_layout);
        (sendButton = (TextView) layout.findViewById(R.id.send_button)).setOnClickListener(this);
        (closeButton = (TextView) layout.findViewById(R.id.close_button)).setOnClickListener(this);

        // This runs after every row view is bound, because the handler writes into them.
        loadStoreItems();

        return layout;
    }

    /**
     * Requests a charm-rate-top match with charmPoint, passing empty strings for the other two
     * text arguments. todaySomePoint is only used to set the dialog's include_today_some flag.
     */
    public void requestCharmMatch(int todaySomePoint,int charmPoint) {
        final Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).matchCharmRateTop("matchCharmRateTop", AppConstants.userNo, "", charmPoint,"");
        showLoading();

        call.enqueue(new ApiCallback(activity, "matchCharmRateTop") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                restartDismissTimer();

                // A missing match_status reads as 2. Only 0 opens the dialog, flagged as gift
                // already used, with include_today_some set when todaySomePoint was positive.
                int match_status = response.optInt("match_status", 2);
                if (match_status == 0) {
                    showGiftDialog(true, todaySomePoint > 0);
                }
            }
        });
    }

    /**
     * Requests a some-plus match with "3", todaySomePoint and -1. On match_status 0 it chains to
     * requestCharmMatch when charmPoint is positive, and otherwise opens the dialog with both
     * flags true.
     */
    public void requestSomePlusMatch(int todaySomePoint,int charmPoint){

        final Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).matchSomePlus("matchSomePlus", AppConstants.userNo, "3", todaySomePoint, -1);
        showLoading();

        call.enqueue(new ApiCallback(activity, "matchSomePlus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                restartDismissTimer();

                try {
                    // getInt throws JSONException when the key is missing or not a number. The
                    // catch only prints the trace, so no dialog appears.
                    int match_status = response.getInt("match_status");
                    if(match_status == 0){
                        if(charmPoint > 0){
                            requestCharmMatch(todaySomePoint,charmPoint);
                        }else{
                            showGiftDialog(true, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onViewBound(View layout) {
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two bound buttons.
        if (v == sendButton) {
            sendPresent();
        } else if (v == closeButton) {
            goBackLater();
        }
    }

    /**
     * Restores the header on each resume, because other screens may have changed it while this one
     * was hidden.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        super.setTitle(getString(R.string.p_rep41));
        super.setLeftButton(true, R.drawable.common_back_btn);
        super.setHeader(false, 0, false, "");
        super.setOverlayVisible(true);
    }
}
