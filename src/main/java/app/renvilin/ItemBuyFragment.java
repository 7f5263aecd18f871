/*
 * Shows the purchase screen for one catalogue item, chosen by the "sku" argument, and runs its
 * purchase flows for cash or for hearts. onCreateView reads the sku, and bindItem fills the views
 * from the entry that app.findItemBySku returns. For today_some, charm_point_top and
 * power_search_30_day skus it also fetches an option list into productList; an option click then
 * rewrites sku, the prices and selectedIndex. The buy buttons go through checkHeartsAndBuy or
 * checkBuyable, and the server's answer leads to requestBuyItem (a server-side heart purchase) or
 * to MainActivity.launchPurchaseFlow, with charm_point_top skus first passing through
 * matchCharmRate. The steps share the fields sku, showPrice, useHeart, productList and
 * selectedIndex, plus static state in AppConstants and AppConfig such as heartCount and
 * expBonusOn, and every network call here shows loading first and calls restartDismissTimer in
 * both callbacks.
 */
package app.renvilin;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.profile.BaseFragment;
import app.dialog.StarBenefitDialog;

import app.text.TypefaceSpan;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.view.ProductDetailView;
import app.model.ItemCategory;
import app.model.ItemInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

/**
 * The fragment is its own click listener for the heart-buy, buy, confirm and review views. The
 * option rows use the inner OptionClickListener instead, because they must also update
 * selectedIndex and the header texts.
 */
public class ItemBuyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The inflated root is kept so that bindItem can look up views that are not held in fields,
	 * such as the buy button label and the no_miss section.
	 */
	private View rootView3 = null;
	/**
	 * Set from getActivity() in onCreateView just before bindItem runs; the dialog builders and
	 * font loading read it.
	 */
	private Context context;
	
	private ScrollView scrollView = null;

    private ImageView itemImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView priceText;
    /**
     * Shows the hearts an item needs. The text comes from buy_need_heart1 when showPrice is true
     * and from buy_need_heart2 otherwise, both in bindItem and in the option listener.
     */
    private TextView heartPriceText;
    // 구매시 보유하트는 표시 또는 미표시
    private TextView heartCountText;
    private TextView detailText;
    private TextView buyButtonText;

    private AnyTextView likeDescText;
    private LinearLayout likeLayout;
    private AppCompatTextView nanumTitleText;
    private AppCompatTextView dayLabel90Text;
    private AppCompatTextView guideText;
    private AppCompatTextView planTitle1Text;
    private AppCompatTextView option90Text;

    private RelativeLayout imageContainer;

    private LinearLayout productListLayout;
    private LinearLayout option0Layout;
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    
    private AnyTextView eventTagText;
    
    /**
     * Besides being shown or hidden by loadMyProfile, its visibility is read in checkBuyable to
     * decide whether AppConfig.expBonusOn is raised before a purchase.
     */
    private LinearLayout eventLayout;
    private AnyTextView eventText;

    /**
     * bindItem shows layouts 1 to 3 for cash-priced items and layouts 4 to 6 for heart-only items,
     * never both groups at once.
     */
    private LinearLayout ruleLayout1;
    private LinearLayout ruleLayout2;
    private LinearLayout ruleLayout3;
    private LinearLayout ruleLayout4;
    private LinearLayout ruleLayout5;
    private LinearLayout ruleLayout6;

    private LinearLayout reviewLayout;
    private LinearLayout guideLayout;
    
	private AnyTextView pricePerPartnerText1;
	private AnyTextView pricePerPartnerText2;
	private AnyTextView pricePerPartnerText3;
	
	
	private LinearLayout infoLayout;
	private LinearLayout benefitLayout;
	private AnyTextView starLevelText;
	private AnyTextView totalPriceText;
	private AnyTextView benefitText;
	private AnyTextView itemDescText;
	private AnyTextView bonusText;
	private AnyTextView originalPriceText;
	private AnyTextView discountText;
	private AnyTextView finalPriceText;

	/**
	 * These two legacy titles are only given text inside the like_30 / like_90 plan section of
	 * bindItem.
	 */
	private AnyTextView planTitle1Text_old;
	private AnyTextView planTitle2Text_old;

	private AnyTextView heartsDiscountedText1;
	private AnyTextView heartsDiscountedText2;
	private AnyTextView heartsDiscountedText3;
	
	private AnyTextView planOptionText1;
	private AnyTextView planOptionText2;
	private AnyTextView planOptionText3;

	private AnyTextView planMonthText1;
	private AnyTextView planMonthText2;
	private AnyTextView planMonthText3;

	private LinearLayout likePlanLayout;
	private LinearLayout noMissLayout;

	private AnyTextView discountRateText1;
	private AnyTextView discountRateText2;
	private AnyTextView discountRateText3;

	private AnyTextView priceHintText;
	private AnyTextView nanumText;
	private AnyTextView periodText1;
	private AnyTextView periodText2;
	private AnyTextView periodText3;
	private AnyTextView unitText1;
	private AnyTextView unitText2;
	private AnyTextView unitText3;
	

	private AnyTextView heartsHintText1;
	private AnyTextView heartsToBuyText2;
	private AnyTextView heartsToBuyText3;
	
    /**
     * The current item key. bindItem replaces it with the catalogue entry's own sku, an option
     * click replaces it with that option's sku, and the confirm button and the charm dialog set
     * fixed values before rebinding.
     */
    private String sku;

    // 상품 가격 표시 or 필요 하트 표시
    private boolean showPrice;
    // 하트로 구매
    private boolean useHeart = false;
    /**
     * Raw list of the JSONObject entries from the server's list_data. It is replaced wholesale on
     * each option load, and every reader casts its elements back to JSONObject.
     */
    private ArrayList productList;
    
    /**
     * -1 until an option list has loaded. Each loader callback sets it to 0, and option clicks set
     * it to 0, 1 or 2. checkHeartsAndBuy uses it to decide whether the heart price comes from
     * productList or from the catalogue.
     */
    private int selectedIndex = -1;

	/**
	 * screenIndex is stored on the base class field; this class later passes it as "from" in the
	 * bundle it hands to openPage(7, ...).
	 */
	public static ItemBuyFragment newInstance(int screenIndex, Bundle args) {
		ItemBuyFragment fragment = new ItemBuyFragment();
		fragment.setArguments(args);
		fragment.screenIndex = screenIndex;

        Logger.info("ItemBuyFragment : newInstance");

		return fragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView3 = inflater.inflate(R.layout.frag_item_buy, container, false);

		if (getArguments() != null) {
			sku = getArguments().getString("sku");
		}

		// Clears a flag that a previous checkBuyable may have raised. This way a value left over
		// from an earlier screen does not reach requestBuyItem.
		if (AppConfig.expBonusOn) {
			AppConfig.expBonusOn = false;
		}

        super.bindViews(rootView3, inflater, container);
        super.setTitle(getString(R.string.item_buy_title));
        super.setLeftButton(true, R.drawable.round_btn_back);
        super.setOverlayVisible(false);
        screenName = "ProductDetailFrag";

        tracker.log("screen", "onCreateView ItemBuyFragment");
        context = getActivity();
        bindItem();

		return rootView3;
	}

	@Override
	public void onResume() {
		super.onResume();

		// When the global returnToMain flag is set, the screen only turns on the spinner;
		// navigation is left to other code.
		if (AppConfig.returnToMain) {

			setSpinnerVisible(true);
			
		}

	}

	@Override
	public void onViewBound(View rootView) {

		scrollView = (ScrollView)rootView.findViewById(R.id.ib_scrollview);

		itemImage = (ImageView)rootView.findViewById(R.id.ib_itemimage);
		titleText = (TextView)rootView.findViewById(R.id.ib_titletext);
		descriptionText = (TextView)rootView.findViewById(R.id.ib_descriptiontext);
		priceText = (TextView)rootView.findViewById(R.id.ib_pricetext);
		heartPriceText = (TextView)rootView.findViewById(R.id.ib_heartpricetext);
		heartCountText = (TextView)rootView.findViewById(R.id.ib_heartcounttext);
		detailText = (TextView)rootView.findViewById(R.id.ib_detailtext);
		buyButtonText = (TextView)rootView.findViewById(R.id.ib_buybuttontext);
		likeLayout = (LinearLayout)rootView.findViewById(R.id.ib_like_layout);
		imageContainer = (RelativeLayout)rootView.findViewById(R.id.ib_image_container);
        
        productListLayout = (LinearLayout)rootView.findViewById(R.id.ib_product_list_layout);
        option0Layout = (LinearLayout)rootView.findViewById(R.id.ib_option_0_layout);
        option1Layout = (LinearLayout)rootView.findViewById(R.id.ib_option_1_layout);
        option2Layout = (LinearLayout)rootView.findViewById(R.id.ib_option_2_layout);
        
        eventText = (AnyTextView)rootView.findViewById(R.id.ib_event_text);
        eventLayout = (LinearLayout)rootView.findViewById(R.id.ib_event_layout);
        eventTagText = (AnyTextView)rootView.findViewById(R.id.ib_event_tag_text);
        
        ruleLayout1 = (LinearLayout)rootView.findViewById(R.id.ib_rule_layout_1);
        ruleLayout2 = (LinearLayout)rootView.findViewById(R.id.ib_rule_layout_2);
        ruleLayout3 = (LinearLayout)rootView.findViewById(R.id.ib_rule_layout_3);
        ruleLayout4 = (LinearLayout)rootView.findViewById(R.id.ib_rule_layout_4);
        ruleLayout5 = (LinearLayout)rootView.findViewById(R.id.ib_rule_layout_5);
        ruleLayout6 = (LinearLayout)rootView.findViewById(R.id.ib_rule_layout_6);

        reviewLayout = (LinearLayout)rootView.findViewById(R.id.ib_review_layout);
        guideLayout = (LinearLayout)rootView.findViewById(R.id.ib_guide_layout);

        pricePerPartnerText1 = (AnyTextView)rootView.findViewById(R.id.ib_price_per_partner_text_1);
        pricePerPartnerText2 = (AnyTextView)rootView.findViewById(R.id.ib_price_per_partner_text_2);
        pricePerPartnerText3 = (AnyTextView)rootView.findViewById(R.id.ib_price_per_partner_text_3);
        
        
        benefitLayout = (LinearLayout)rootView.findViewById(R.id.ib_layout_benefit);
		starLevelText = (AnyTextView) rootView.findViewById(R.id.ib_text_star_level);
		totalPriceText = (AnyTextView) rootView.findViewById(R.id.ib_text_benefit_total_price);
		benefitText = (AnyTextView) rootView.findViewById(R.id.ib_text_benefit);
		itemDescText = (AnyTextView) rootView.findViewById(R.id.ib_text_item_desc);
		bonusText = (AnyTextView) rootView.findViewById(R.id.ib_text_bonus);
		originalPriceText = (AnyTextView) rootView.findViewById(R.id.ib_text_original_price);
		discountText = (AnyTextView) rootView.findViewById(R.id.ib_text_discount);
		finalPriceText = (AnyTextView) rootView.findViewById(R.id.ib_text_final_price);
		
		infoLayout = (LinearLayout)rootView.findViewById(R.id.ib_layout_benefit_info);
		// Opens the benefit dialog and widens it after show() has created its window. The width is
		// the screen width in dp converted to pixels, minus 6 dp converted the same way, and the
		// height wraps its content.
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StarBenefitDialog dialog = new StarBenefitDialog(activity, 6);
				dialog.show();
				
				Window window = dialog.getWindow();
				window.setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.screenWidthDp(activity)) - DisplayUtil.dpToPx(activity, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});

		likePlanLayout = (LinearLayout)rootView.findViewById(R.id.ib_like_plan_layout);
        priceHintText = (AnyTextView)rootView.findViewById(R.id.ib_price_hint_text);
        nanumText = (AnyTextView)rootView.findViewById(R.id.ib_nanum_text);
        planTitle1Text_old = (AnyTextView)rootView.findViewById(R.id.ib_plan_title_text_1);
        planTitle2Text_old = (AnyTextView)rootView.findViewById(R.id.ib_plan_title_text_2);
        planOptionText1 = (AnyTextView)rootView.findViewById(R.id.ib_plan_option_text_1);
        planOptionText2 = (AnyTextView)rootView.findViewById(R.id.ib_plan_option_text_2);
        planOptionText3 = (AnyTextView)rootView.findViewById(R.id.ib_plan_option_text_3);
        planMonthText3 = (AnyTextView)rootView.findViewById(R.id.ib_plan_month_text_3);
        planMonthText1 = (AnyTextView)rootView.findViewById(R.id.ib_plan_month_text_1);
        planMonthText2 = (AnyTextView)rootView.findViewById(R.id.ib_plan_month_text_2);
        
        discountRateText1 = (AnyTextView)rootView.findViewById(R.id.ib_discount_rate_text_1);
        discountRateText2 = (AnyTextView)rootView.findViewById(R.id.ib_discount_rate_text_2);
        discountRateText3 = (AnyTextView)rootView.findViewById(R.id.ib_discount_rate_text_3);
        
        heartsHintText1 = (AnyTextView)rootView.findViewById(R.id.ib_hearts_hint_text_1);
        heartsToBuyText2 = (AnyTextView)rootView.findViewById(R.id.ib_hearts_to_buy_text_2);
        heartsToBuyText3 = (AnyTextView)rootView.findViewById(R.id.ib_hearts_to_buy_text_3);
        heartsDiscountedText1 = (AnyTextView)rootView.findViewById(R.id.ib_hearts_discounted_text_1);
        heartsDiscountedText2 = (AnyTextView)rootView.findViewById(R.id.ib_hearts_discounted_text_2);
        heartsDiscountedText3 = (AnyTextView)rootView.findViewById(R.id.ib_hearts_discounted_text_3);
        
               
        // One listener instance serves all three option rows; it tells them apart by comparing the
        // clicked view with each row field.
        OptionClickListener optionListener = new OptionClickListener();

        option0Layout.setOnClickListener(optionListener);
        option1Layout.setOnClickListener(optionListener);
        option2Layout.setOnClickListener(optionListener);
        
        nanumTitleText =  (AppCompatTextView) rootView.findViewById(R.id.ib_plan_nanum_title_text);
        dayLabel90Text =  (AppCompatTextView) rootView.findViewById(R.id.ib_plan_90_day_text);
        guideText =  (AppCompatTextView) rootView.findViewById(R.id.ib_plan_guide_text);
        planTitle1Text =  (AppCompatTextView) rootView.findViewById(R.id.ib_plan_title_text);
        option90Text =  (AppCompatTextView) rootView.findViewById(R.id.ib_plan_option_90);

        likeDescText = (AnyTextView) rootView.findViewById(R.id.ib_like_desc_text);
        ((TextView) rootView.findViewById(R.id.ib_tv_review)).setText(Html.fromHtml("<u>커플성공 리뷰 보기</u>"));

        // bindItem later either re-attaches this listener and shows the button, or removes it and
        // hides the button, depending on showPrice.
        rootView.findViewById(R.id.ib_buy_heart_button).setOnClickListener(this);
        rootView.findViewById(R.id.ib_buy_button).setOnClickListener(this);
        rootView.findViewById(R.id.ib_btn_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.ib_tv_review).setOnClickListener(this);

		loadMyProfile();
	}

	/**
	 * Elapsed-realtime timestamp of the last accepted tap on the main buy button. It is used only
	 * to debounce that button.
	 */
	private long lastClickTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dedicated heart button always buys with hearts, whatever showPrice says, so it
            // goes straight to the balance check.
            case R.id.ib_buy_heart_button:
                tracker.log("btn", "ib_heart_buy");
                useHeart = true;
                checkHeartsAndBuy();
                break;
            case R.id.ib_buy_button:
                // Taps less than 1000 ms after the last accepted tap are dropped, and only
                // accepted taps move lastClickTime. For example, taps at 5000, 5600 and 6100 ms
                // give accepted, ignored, accepted, because 6100 − 5000 = 1100.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                tracker.log("btn", "ib_buy");

                // The normalized sku is used only to build the analytics event names, for example
                // "click_buy_<sku>_cash".
                String cleanSku = StringUtil.normalizeSku(sku);

                // A cash-priced item skips the local heart balance check and asks the server
                // directly. A heart-only item checks the cached balance first.
                if (showPrice) {
                    tracker.log("variable", "show_price true");
                    app.analytics.logEvent("click_buy_" + cleanSku + "_cash", null);

                    useHeart = false;
                    checkBuyable();
                } else {
                    tracker.log("variable", "show_price false");
                    app.analytics.logEvent("click_buy_" + cleanSku + "_heart", null);

                    useHeart = true;
                    checkHeartsAndBuy();
                }
                break;
            case R.id.ib_btn_confirm:
                // Switches the screen to the like_30_day item. The scroll is posted so that it
                // runs after the rebind's layout pass. bindItem ends in loadLikeOnceCompare, which
                // keeps guideLayout hidden because the new sku does not start with like_once.
                guideLayout.setVisibility(View.GONE);
                sku = "like_30_day";
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
                bindItem();
                break;
            case R.id.ib_tv_review:
                // Opens the review screen as a separate activity.
                startActivity(new Intent(activity, RenviLinContainer.class));
                break;
            default:
                break;
        }
    }

    /**
     * Selecting a row clears all three highlights, records selectedIndex and copies that option's
     * sku, price, title and description into the header. Precondition: productList must already
     * hold an entry at the row's index. The loaders ensure this by calling it through callOnClick
     * only after filling the list.
     */
    private class OptionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            option0Layout.setBackground(null);
            option1Layout.setBackground(null);
            option2Layout.setBackground(null);

            // The first option never has a per-partner hint, so the hint is emptied and removed
            // from the layout.
            if (v == option0Layout) {
                selectedIndex = 0;
                priceHintText.setText("");
                priceHintText.setVisibility(View.GONE);
            } else if (v == option1Layout) {
                selectedIndex = 1;
                if (showPrice) {
                    priceHintText.setVisibility(View.VISIBLE);
                    // power_search skus use their own hint string. The option's price_per_partner
                    // value is inserted into the chosen format.
                    int id = (sku.contains("power_search") ? R.string.item_buy_price_hint_for_30_1_psch : R.string.item_buy_price_hint_for_30_1);
                    priceHintText.setText(String.format(activity.getString(id), ((JSONObject)productList.get(selectedIndex)).optString("price_per_partner")));
                }
            } else if ( v == option2Layout ) {
                selectedIndex = 2;
                if (showPrice) {
                    priceHintText.setVisibility(View.VISIBLE);
                    int id = (sku.contains("power_search") ? R.string.item_buy_price_hint_for_30_1_2_psch : R.string.item_buy_price_hint_for_30_1_2);
                    priceHintText.setText(String.format(activity.getString(id), ((JSONObject)productList.get(selectedIndex)).optString("price_per_partner")));
                }
            }

            // Hearts needed for the chosen option; a missing key reads as 0. The button label then
            // compares it with the cached balance. For example, with 40 hearts needed and
            // heartCount 30, the label becomes item_buy_go_charge.
            int heartsToBuyDiscounted = ((JSONObject)productList.get(selectedIndex)).optInt("hearts_to_buy_discounted");
            if (showPrice) {
                heartPriceText.setText(String.format(activity.getString(R.string.buy_need_heart1), NumberFormat.getInstance().format(heartsToBuyDiscounted)));
                if (AppConstants.heartCount < heartsToBuyDiscounted) {
                    buyButtonText.setText(R.string.item_buy_go_charge);
                } else {
                    buyButtonText.setText("하트로 구매하기");
                }
            } else {
                heartPriceText.setText(String.format(activity.getString(R.string.buy_need_heart2), NumberFormat.getInstance().format(heartsToBuyDiscounted)));
            }
            // From here on, the purchase calls and analytics use the option's own sku, not the one
            // the screen was opened with.
            sku = ((JSONObject)productList.get(selectedIndex)).optString("sku");
            priceText.setText(((JSONObject)productList.get(selectedIndex)).optString("price"));
            titleText.setText(((JSONObject)productList.get(selectedIndex)).optString("title"));
            descriptionText.setText(((JSONObject)productList.get(selectedIndex)).optString("description"));


            // power_search options carry their own coloured description in the catalogue, so the
            // detail text is rebuilt for the newly chosen sku.
            if ( sku.contains("power_search") ) {
                updateDescription();
            }

            // Highlights only the tapped row; the other two were cleared at the start of this
            // method.
            v.setBackgroundResource(R.drawable.item_option_selected);
        }
    }

	/**
	 * Asks the server whether sku can be bought now. If "available", the purchase goes on, after a
	 * confirm dialog when "extend_exp_date" is set, to buyWithHeart or launchPurchaseFlow
	 * according to useHeart. If not available, the server's message is shown, with an optional
	 * second button.
	 */
	private void checkBuyable() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> apiCall = service.checkBuyable("checkBuyable_v2", AppConstants.userNo, sku);
		tracker.log("api", "r=checkBuyable_v2&user_no=" + AppConstants.userNo + "&item_sku=" + sku);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity ,"checkBuyable_v2") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				
				restartDismissTimer();
			}
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
								
				restartDismissTimer();

				// Both flags default to false, so a reply without them counts as not available.
				boolean available = response.optBoolean("available", false);
                boolean extendExpDate = response.optBoolean("extend_exp_date", false);

                // When the reply has no message, the dialogs show "!".
                String message = response.optString("message", "!");

				if ( available ) {
					tracker.log("api_response", "available : true");

                    // The purchase only starts from the dialog's positive button; cancelling
                    // leaves everything unchanged.
                    if (extendExpDate) {
                        tracker.log("api_response", "extend_exp_date : true");

                        new MaterialDialog.Builder(context)
                                .positiveColor(ContextCompat.getColor(context, R.color.theme_pink))
                                .content(message)
                                .positiveText(R.string.msg_confirm)
                                .negativeText(R.string.msg_cancel)
                                .cancelable(false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (useHeart) {
                                            tracker.log("variable", "use_heart : true");
                                            buyWithHeart();
                                        } else {
                                            tracker.log("variable", "use_heart : false");
                                            launchPurchaseFlow();
                                        }
                                    }
                                })
                                .positiveText("확인")
                                .show();

                    } else {
                        // The bonus flag is raised only on this path, and only when the event
                        // banner is visible. requestBuyItem then sends it as 1.
                        if (eventLayout.getVisibility() == View.VISIBLE) {
                            AppConfig.expBonusOn = true;
                        }
                        tracker.log("api_response", "extend_exp_date : false");

                        if (useHeart) {
                            tracker.log("variable", "use_heart : true");
							buyWithHeart();
                        } else {
                            tracker.log("variable", "use_heart : false");
							launchPurchaseFlow();
                        }
                    }

				}else {
					tracker.log("api_response", "available : false");

                    // An empty or missing "button2" means the dialog shows only the confirm
                    // button.
                    String btn2Title = response.optString("button2", "");
                    int goTo = response.optInt("go_to", 0);

                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
                            .positiveColor(ContextCompat.getColor(context, R.color.theme_pink))
                            .content(message)
                            .positiveText(R.string.msg_confirm)
                            .cancelable(false)
                            .positiveText("확인");

                    if (!btn2Title.equals("")) {
                        dialogBuilder.negativeText(btn2Title);
                        dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // Only go_to 56 navigates, and only when the host is MainActivity;
                                // any other value just closes the dialog.
                                if (goTo == 56) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("tab", 1);
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).openPage(5, bundle);
                                    }
                                }
                            }
                        });
                    }
                    dialogBuilder.show();
				}

			}
		});
	}

	/**
	 * Buys sku with hearts on the server, then updates local state from result_value. A result of
	 * 0 records the item and hands off to MainActivity, 4 offers page 7, and 9 refreshes the
	 * balance and rebinds. Any other value does nothing beyond the ApiCallback base handling.
	 */
	private void requestBuyItem() {
        final ItemCategory itemCategory = app.findItemBySku(sku);
		int bonusType = 0;
		// bonusType becomes 5 only when the sku and the matching stored flag go together. For
		// example, "like_30_day" with item_exp_popup_bonus_1 set gives 5, while the same sku with
		// only item_exp_popup_bonus_2 set gives 0.
		if ( (sku.contains("ideal_type_setting_30") && AppPrefs.hasFlag(context, "item_exp_popup_bonus_2")) ||
				(sku.contains("like_30") && AppPrefs.hasFlag(context, "item_exp_popup_bonus_1")) ){
			bonusType = 5;
		}
        int isExpBonusOn = AppConfig.expBonusOn ? 1 : 0;
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> apiCall = service.buyItem("store/buy_item_v4", AppConstants.userNo, sku, 1, bonusType, isExpBonusOn);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "store/buy_item_v4") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				
				restartDismissTimer();
			}
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				
				restartDismissTimer();

				int resultValue = response.optInt("result_value");
				if ( resultValue == 0 ) {

					// These conditions repeat the bonusType test. A bonus flag is therefore
					// removed only after a successful purchase, and the ideal_type_setting_30 pair
					// is checked first.
					if ( sku.contains("ideal_type_setting_30") && AppPrefs.hasFlag(context, "item_exp_popup_bonus_2") ) {
						AppPrefs.removeFlag(context, "item_exp_popup_bonus_2");
					} else if ( sku.contains("like_30") && AppPrefs.hasFlag(context, "item_exp_popup_bonus_1") ) {
						AppPrefs.removeFlag(context, "item_exp_popup_bonus_1");
					}

					String skuGift = response.optString("sku_gift_1");

					// The local balance drops by the catalog dorteZaCnt of sku until the next
					// profile load replaces it with heart_cnt from the server.
					AppConstants.heartCount -= itemCategory.dorteZaCnt;

					// Records the purchase in AppConstants.ownItems under the normalized sku. A
					// parse failure on either date leaves both dates null, even if buy_date alone
					// had parsed.
					ItemInfo iteminfo = new ItemInfo();
					iteminfo.sku = StringUtil.normalizeSku(sku);
					iteminfo.isValid = true;

                    String pattern = "yyyy-MM-dd HH:mm:ss";
                    // SimpleDateFormat uses the device's default locale and time zone, so the
                    // server's "yyyy-MM-dd HH:mm:ss" strings are read as local times.
                    DateFormat df = new SimpleDateFormat(pattern);
					try {
						iteminfo.buyDate = df.parse(response.optString("buy_date"));
						iteminfo.expirationDate = df.parse(response.optString("expiration_date"));
					} catch (ParseException e) {
						iteminfo.buyDate = null;
						iteminfo.expirationDate = null;
						e.printStackTrace();
					}
					AppConstants.ownItems.add(iteminfo);

                    // Only skus containing like_30_day set the monthly preference; like_90
                    // purchases do not.
                    if (iteminfo.sku.contains("like_30_day")) {
                        AppPrefs.setLikeMonthly(context, true);
                    }

					// Any non-empty gift sku resets the three exp fields in AppConfig.
					if ( !skuGift.equals("") ) {
						AppConfig.expItemNo = -1;
						AppConfig.expStep = 0;
						AppConfig.expActive = false;
					}

					// Maps the gift sku to a count. For example, "today_some_x_5" gives 5 and
					// "today_some" gives 1, while any other gift gives 0 and leads to the
					// payment-complete dialog below.
					int cntSomeGift = 0;
					if ( skuGift.equals("today_some_x_10") ) {
						cntSomeGift = 10;
					} else if ( skuGift.equals("today_some_x_5") ) {
						cntSomeGift = 5;
					} else if ( skuGift.equals("today_some") ) {
						cntSomeGift = 1;
					}

					// A positive count goes to requestMatchSomePlus. Otherwise the plain
					// completion dialog is shown. Both receive sku and the gift sku.
					MainActivity mainActivity = ((MainActivity)activity);
					if ( mainActivity != null ) {
						if ( cntSomeGift > 0 ) {
							mainActivity.requestMatchSomePlus(cntSomeGift, sku, skuGift);
						} else {
							mainActivity.showPaymentCompleteDialog(sku, skuGift);
						}
					}
				} else if ( resultValue == 4 ) {
					new MaterialDialog.Builder(context)
							.positiveColor(ContextCompat.getColor(activity, R.color.theme_pink))
							.content("해당 아이템 구매시 필요한 하트가 부족합니다.\n하트를 충전해 주세요.")
							.positiveText(R.string.msg_confirm)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
									Bundle bundle = new Bundle();
									bundle.putInt("from", screenIndex);

									((MainActivity)getActivity()).openPage(7, bundle);
								}
							})
							.show();
				} else if ( resultValue == 9 ) {
                    // The server's current balance replaces the cached one. Confirming then
                    // rebinds, so that the labels and the comparisons with dorteZaCnt use the new
                    // count.
                    AppConstants.heartCount = response.optInt("heart_current");
                    String message = response.optString("message");
                    new MaterialDialog.Builder(context)
                            .positiveColor(ContextCompat.getColor(activity, R.color.theme_pink))
                            .content(message)
                            .positiveText(R.string.msg_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    bindItem();
                                }
                            })
                            .show();
                }
			}
		});
	}
	
	
	/**
	 * charm_point_top skus are not sent to the store right away. matchCharmRate checks first and
	 * calls MainActivity.launchPurchaseFlow itself when useHeart is false.
	 */
	private void launchPurchaseFlow() {
		if ( sku.contains("charm_point_top") ) {
			matchCharmRate();
		} else {
			tracker.log("method", "try ((MainActivity) activity).launchPurchaseFlow " + sku);
			((MainActivity)activity).launchPurchaseFlow(sku);
		}
	}

    /**
     * The same charm_point_top gate as launchPurchaseFlow. matchCharmRate ends in requestBuyItem
     * when useHeart is true.
     */
    private void buyWithHeart() {
        if ( sku.contains("charm_point_top") ) {
            matchCharmRate();
        } else {
            requestBuyItem();
        }
    }

	/**
	 * Runs the server's "check" mode for charm_point_top before any purchase. Status 0 continues
	 * with the purchase; any other status shows match_msg. charmValue is 5 when the second option
	 * is selected and 1 for every other index.
	 */
	private void matchCharmRate() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		int charmValue = 1;

		if (selectedIndex == 1) {
			charmValue = 5;
		}


		Call<JsonObject> apiCall = service.matchCharmRateTop("matchCharmRateTop",AppConstants.userNo,"check",charmValue,"");
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "matchCharmRateTop") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				
				restartDismissTimer();
			}
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				
				restartDismissTimer();

				int matchStatus = response.optInt("match_status");
				String expected = response.optString("matched_partners_expected");
				// The expected-partners text is stored in preferences whatever match_status turns
				// out to be.
				new PrefsHelper(activity).putString("matched_partners_expected", expected);
				
				// On status 0 this repeats the useHeart choice of buyWithHeart /
				// launchPurchaseFlow without the charm gate, which would otherwise loop back here.
				if (matchStatus == 0) {
					if (useHeart) {
						requestBuyItem();
					} else {
						((MainActivity)activity).launchPurchaseFlow(sku);
					}
				} else {
					// With the first option selected, the positive button switches the screen to
					// today_some and rebinds. With another option, confirming selects option 0
					// again, which resets selectedIndex, sku and the header.
					if (selectedIndex == 0) {

                        String button1Title = response.optString("btn1_title", "확인");
                        String button2Title = response.optString("btn2_title", "오늘의 썸 + 회원 소개받기");

						new MaterialDialog.Builder(context)
								.positiveColor(ContextCompat.getColor(activity, R.color.theme_pink))
								.content(response.optString("match_msg"))
								.negativeText(button1Title)
								.positiveText(button2Title)
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(MaterialDialog dialog, DialogAction which) {
										sku = "today_some";
										bindItem();
									}
								})
								.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(response.optString("match_msg"));
						builder.setPositiveButton(R.string.msg_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								option0Layout.callOnClick();								
							}
						});
						builder.show();
					}
				}
			}
		});
	}

	/**
	 * Writes the option rows from productList. It needs at least two entries; a third is optional.
	 * Cash items show price_per_partner, and heart items show heart counts followed by "개". The
	 * third row is GONE when fewer than three entries exist, so a two-entry list shows only rows 0
	 * and 1.
	 */
	private void updatePriceOptions() {
		if ( showPrice ) {
			pricePerPartnerText1.setText(((JSONObject)productList.get(0)).optString("price_per_partner"));
			pricePerPartnerText2.setText(((JSONObject)productList.get(1)).optString("price_per_partner"));
			if ( productList.size() >= 3 ) {
				pricePerPartnerText3.setText(((JSONObject)productList.get(2)).optString("price_per_partner"));
			}
		} else {
			String heartsToBuyDiscounted1 = ((JSONObject)productList.get(0)).optString("hearts_to_buy_discounted") + "개";
			heartsDiscountedText1.setText(heartsToBuyDiscounted1);
			
			String heartsToBuyDiscounted2_1 = ((JSONObject)productList.get(1)).optString("hearts_to_buy") + "개";
			heartsToBuyText2.setText(heartsToBuyDiscounted2_1);

			String heartsToBuyDiscounted2_2 = ((JSONObject)productList.get(1)).optString("hearts_to_buy_discounted") + "개";
			heartsDiscountedText2.setText(heartsToBuyDiscounted2_2);
			
			if ( productList.size() >= 3 ) {
				String heartsToBuyDiscounted3_1 = ((JSONObject)productList.get(2)).optString("hearts_to_buy") + "개";
				heartsToBuyText3.setText(heartsToBuyDiscounted3_1);
				
				String heartsToBuyDiscounted3_2 = ((JSONObject)productList.get(2)).optString("hearts_to_buy_discounted") + "개";
				heartsDiscountedText3.setText(heartsToBuyDiscounted3_2);
			}
		}
		
		
		// An empty discount_rate makes the badge INVISIBLE rather than GONE, so the row keeps its
		// layout space.
		String discountRate = ((JSONObject)productList.get(0)).optString("discount_rate");
		if ( discountRate.equals("") ) {
			discountRateText1.setVisibility(View.INVISIBLE);
		} else {
			discountRateText1.setVisibility(View.VISIBLE);
			discountRateText1.setText(discountRate);
		}
		
		discountRate = ((JSONObject)productList.get(1)).optString("discount_rate");
		if ( discountRate.equals("") ) {
			discountRateText2.setVisibility(View.INVISIBLE);
		} else {
			discountRateText2.setVisibility(View.VISIBLE);
			discountRateText2.setText(discountRate);
		}
		
		if ( productList.size() >= 3 ) {
			option2Layout.setVisibility(View.VISIBLE);
			discountRate = ((JSONObject)productList.get(2)).optString("discount_rate");
			if ( discountRate.equals("") ) {
				discountRateText3.setVisibility(View.INVISIBLE);
			} else {
				discountRateText3.setVisibility(View.VISIBLE);
				discountRateText3.setText(discountRate);
			}
		} else {
			option2Layout.setVisibility(View.GONE);
		}
		
		productListLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the user's profile for sku. It sends the user number from preferences when that is
	 * positive and falls back to AppConstants.userNo otherwise. It refreshes the heart balance and
	 * then shows either the event banner (star_level 0) or, for like_30 / like_90 skus, the
	 * star-level discount breakdown.
	 */
	private void loadMyProfile() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		int userNo = AppPrefs.getUserNo(activity);
		Call<JsonObject> apiCall = service.getMyProfile("getMyProfile", (userNo > 0) ? userNo : AppConstants.userNo, sku, "");
		showLoading();
		apiCall.enqueue(new ApiCallback(activity ,"getMyProfile") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject rst) {
				super.onSuccess(rst);

				restartDismissTimer();

				// This server value overwrites the cached balance, including any local deduction
				// made by requestBuyItem.
				AppConstants.heartCount = JsonUtil.getInt(rst, "heart_cnt");
				heartCountText.setText(String.format(activity.getString(R.string.home_heart_count), BaseFragment.formatCount(String.valueOf(AppConstants.heartCount))));

				int starLevel = rst.optInt("star_level");
				int itemPrice = rst.optInt("item_price");
				int benefit = rst.optInt("benefit");

				if ( starLevel == 0 ) {
					benefitLayout.setVisibility(View.GONE);
					String event_1_text = rst.optString("event_1_text", "");
					String eventTag = rst.optString("event_tag", "");
					if ( !eventTag.equals("") ) {
						eventTagText.setText(eventTag);
					}
					if ( event_1_text.equals("") ) {
						eventLayout.setVisibility(View.GONE);
					} else {
						eventLayout.setVisibility(View.VISIBLE);

						// Each label in the three arrays is styled only at its first occurrence,
						// found with indexOf; labels missing from the text are skipped. Blue
						// labels are also drawn 1.15 times larger, and bold labels use the asset
						// font.
						SpannableStringBuilder builder = new SpannableStringBuilder(event_1_text);

						Typeface font1 = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

						JSONArray eventLabelBold = rst.optJSONArray("event_1_bold_arr");
						JSONArray eventLabelBlue = rst.optJSONArray("event_1_color_arr");
						JSONArray eventLabelPink = rst.optJSONArray("event_1_color_arr_2");
						if ( eventLabelBlue != null ) {
							for (int i = 0; i < eventLabelBlue.length(); i++) {
								String labelVal = eventLabelBlue.optString(i);
								if ( event_1_text.contains(labelVal) ) {
									builder.setSpan(new ForegroundColorSpan(Color.parseColor("#12aeff")), event_1_text.indexOf(labelVal), event_1_text.indexOf(labelVal) + labelVal.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
									builder.setSpan(new RelativeSizeSpan(1.15f), event_1_text.indexOf(labelVal), event_1_text.indexOf(labelVal) + labelVal.length(), 0);
								}
							}
						}
						if ( eventLabelPink != null ) {
							for (int i = 0; i < eventLabelPink.length(); i++) {
								String labelVal = eventLabelPink.optString(i);
								if ( event_1_text.contains(labelVal) ) {
									builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00CC")), event_1_text.indexOf(labelVal), event_1_text.indexOf(labelVal) + labelVal.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								}
							}
						}
						if ( eventLabelBold != null ) {
							for (int i = 0; i < eventLabelBold.length(); i++) {
								String labelVal = eventLabelBold.optString(i);
								if ( event_1_text.contains(labelVal) ) {
									builder.setSpan(new TypefaceSpan("", font1), event_1_text.indexOf(labelVal), event_1_text.indexOf(labelVal) + labelVal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
								}
							}
						}
						eventText.setText(builder);
					}
				} else if ( sku != null && (sku.contains("like_30") || sku.contains("like_90")) ) {
					starLevelText.setText(String.format(getString(R.string.item_buy_star_rank), starLevel));
					// The discount is item_price × benefit. For example, with an original
					// catalogue price of 20,900, item_price 1,000 and benefit 3, the texts read "-
					// 3,000" and "= 17,900". The final line ends in a fixed "원" rather than
					// item_buy_price_unit.
					totalPriceText.setText(String.format(getString(R.string.item_buy_total_benefit_price), NumberFormat.getInstance().format((long) (itemPrice * benefit)) + ""));
					benefitText.setText(String.format(getString(R.string.item_buy_benefit), benefit));
					itemDescText.setText(app.findItemBySku(sku).name);
					bonusText.setText(String.format(getString(R.string.item_buy_bonus), benefit));
					int originalPrice = app.findItemBySku(sku).price;
					String priceOriginal = NumberFormat.getInstance().format(originalPrice) + getString(R.string.item_buy_price_unit);
					originalPriceText.setText(priceOriginal);

					String discountPrice = "- " + NumberFormat.getInstance().format((long) (itemPrice * benefit)) + getString(R.string.item_buy_price_unit);
					discountText.setText(discountPrice);

					int finalPrice = originalPrice - itemPrice * benefit;
					String priceResult = "= " + NumberFormat.getInstance().format(finalPrice) + "원";
					finalPriceText.setText(priceResult);

					benefitLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * The required hearts come from the selected option's hearts_to_buy_discounted when an option
	 * list is loaded, else from the catalog dorteZaCnt. 9999 is used when neither is found, so an
	 * unknown item does not pass the balance check. useHeart must already be set by the caller,
	 * because checkBuyable's callback reads it.
	 */
	private void checkHeartsAndBuy() {
		int heartsToBuyDiscounted = 9999;
		if ( selectedIndex > -1 ) {
			heartsToBuyDiscounted = ((JSONObject)productList.get(selectedIndex)).optInt("hearts_to_buy_discounted", 9999);
		} else {
			ItemCategory item = app.findItemBySku(sku);
			if (item != null) {
				heartsToBuyDiscounted = item.dorteZaCnt;
			}
		}
		Logger.info( "hearts_to_buy_discounted : " + heartsToBuyDiscounted);
		
		// With heartCount 50 and 60 hearts needed, the shortfall branch runs. Cash items jump
		// straight to page 7, while heart items first show a dialog whose button opens page 7.
		if ( AppConstants.heartCount >= heartsToBuyDiscounted ) {
			checkBuyable();
		} else {
			if ( showPrice ) {
				Bundle bundle = new Bundle();
				bundle.putInt("from", screenIndex);
				((MainActivity)getActivity()).openPage(7, bundle);
			} else {
				new MaterialDialog.Builder(context)
						.positiveColor(ContextCompat.getColor(activity, R.color.theme_pink))
						.content("해당 아이템 구매시 필요한 하트가 부족합니다.\n하트를 충전해 주세요.")
						.positiveText(R.string.msg_confirm)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								Bundle bundle = new Bundle();
								bundle.putInt("from", screenIndex);
								((MainActivity)activity).openPage(7, bundle);
							}
						})
						.show();
			}
		}
	}


	/**
	 * Binds the screen to the catalogue entry for sku. A null sku or an unknown sku opens page 5
	 * on tab 1 instead. When sku is null, that page is opened at the first check, and the sku !=
	 * null test further down keeps it from being opened a second time.
	 */
	private void bindItem() {

		final ItemCategory item;

		if (sku == null) {
			tracker.log("variable", "m_strSku : null");
            item = null;

			Bundle bundle = new Bundle();
			bundle.putInt("tab", 1);
			((MainActivity)getActivity()).openPage(5, bundle);
		} else {
			tracker.log("variable", "m_strSku : " + sku);
            item = app.findItemBySku(sku);
			if ( item != null ) {
				tracker.log("variable", "item : " + item.sku);
				// sku is replaced by the sku stored on the catalogue entry, so later contains()
				// checks and server calls use the catalogue's form of the key.
				sku = app.findItemBySku(sku).sku;
				showPrice = item.showPrice;
                Logger.info("show_price : " + showPrice);
                Logger.info("ItemBuyFragment : onCreateView");
                Logger.info("m_strSku : " + sku);
			}
		}

		if(item == null) {
			tracker.log("variable", "item : null");
			Bundle bundle = new Bundle();
			bundle.putInt("tab", 1);
			if (sku != null) {
				((MainActivity)getActivity()).openPage(5, bundle);
			}
		}else {
			itemImage.setImageResource(app.getPopupIconRes(item.sku));
			String strLabel = item.name;
			Log.i("SomeDay", "item.name = " + item.name);
			titleText.setText(strLabel);
            String strHearts = String.valueOf(AppConstants.heartCount);
			descriptionText.setText(item.function);

			// Cash items get a 120 dp image box, a price line, the balance and an active heart
			// button. Heart-only items get a 133 dp box, no price or balance, and a heart button
			// that is hidden and has no listener.
			if ( showPrice ) {
				imageContainer.getLayoutParams().width = DisplayUtil.dpToPx(context, 120.0F);
				imageContainer.requestLayout();

				priceText.setVisibility(View.VISIBLE);
				priceText.setText(TextUtil.formatNumber("" + item.price) + getString(R.string.item_buy_price_unit));
				heartPriceText.setText(String.format(getString(R.string.buy_need_heart1), NumberFormat.getInstance().format(item.dorteZaCnt)));
				heartCountText.setText(String.format(getString(R.string.home_heart_count), BaseFragment.formatCount(strHearts)));
				heartCountText.setVisibility(View.VISIBLE);
				// The label compares the cached balance with the catalogue's dorteZaCnt. An option
				// click later repeats this comparison with the option's hearts_to_buy_discounted.
				if ( AppConstants.heartCount < item.dorteZaCnt ) {
					buyButtonText.setText(R.string.item_buy_go_charge);
				} else {
					buyButtonText.setText("하트로 구매하기");
				}
				buyButtonText.setBackgroundResource(R.drawable.round_btn_pink_selector);
				((AnyTextView)rootView3.findViewById(R.id.ib_buy_button_text)).setText("구매하기");
				rootView3.findViewById(R.id.ib_buy_heart_button).setVisibility(View.VISIBLE);
				rootView3.findViewById(R.id.ib_buy_heart_button).setOnClickListener(this);

				ruleLayout1.setVisibility(View.VISIBLE);
				ruleLayout2.setVisibility(View.VISIBLE);
				ruleLayout3.setVisibility(View.VISIBLE);
				ruleLayout4.setVisibility(View.GONE);
				ruleLayout5.setVisibility(View.GONE);
				ruleLayout6.setVisibility(View.GONE);
			} else {
				imageContainer.getLayoutParams().width = DisplayUtil.dpToPx(context, 133.0F);
				imageContainer.requestLayout();

				priceText.setVisibility(View.GONE);
				heartPriceText.setText(String.format(getString(R.string.buy_need_heart2), NumberFormat.getInstance().format(item.dorteZaCnt)));
				heartCountText.setVisibility(View.GONE);
				buyButtonText.setText(String.format(getString(R.string.buy_heartitem), BaseFragment.formatCount(strHearts)));
				buyButtonText.setBackgroundResource(R.drawable.round_btn_green_selector);
				rootView3.findViewById(R.id.ib_buy_heart_button).setVisibility(View.INVISIBLE);
				rootView3.findViewById(R.id.ib_buy_heart_button).setOnClickListener(null);
				((AnyTextView)rootView3.findViewById(R.id.ib_buy_button_text)).setText("하트로 구매하기");

				ruleLayout1.setVisibility(View.GONE);
				ruleLayout2.setVisibility(View.GONE);
				ruleLayout3.setVisibility(View.GONE);
				ruleLayout4.setVisibility(View.VISIBLE);
				ruleLayout5.setVisibility(View.VISIBLE);
				ruleLayout6.setVisibility(View.VISIBLE);
			}

            // descriptionColoringPart holds [start, end] pairs into description, and the colour is a hex
            // colour without the leading "#". Bold labels are styled at their first occurrence.
            // Any failure here is logged and leaves detailText as it was.
            try {
                if ( item.descriptionColoringPart != null ) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(item.description);

                    for (int i = 0; i < item.descriptionColoringPart.length(); i++) {
                        JSONArray rangeArr = item.descriptionColoringPart.optJSONArray(i);
                        int start = rangeArr.optInt(0, 0);
                        int end = rangeArr.optInt(1, 0);

                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#" + item.descriptionAnotherColorValue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    Typeface font2 = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                    for (int i = 0; i < item.descriptionBoldArr.length(); i++) {
                        String labelVal1 = item.descriptionBoldArr.optString(i);
                        builder.setSpan(new TypefaceSpan("", font2), item.description.indexOf(labelVal1), item.description.indexOf(labelVal1) + labelVal1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    detailText.setText(builder);
                } else if ( item.descriptionHasAnotherColor ) {

                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The description is split into three segments: a grey prefix, a middle
                    // segment in the item's colour, and a grey suffix. For example, with length
                    // 20, begin 5 and end 9, the segments are [0,5), [5,9) and [9,20).
                    builder.append(TextUtil.styled(item.description.substring(0, item.descriptionAnotherColorBeginIndex), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));
                    builder.append(TextUtil.styled(item.description.substring(item.descriptionAnotherColorBeginIndex, item.descriptionAnotherColorEndIndex), 0, Color.parseColor("#" + item.descriptionAnotherColorValue), TextUtil.scaledSize(getResources(), 13)));
                    builder.append(TextUtil.styled(item.description.substring(item.descriptionAnotherColorEndIndex, item.description.length()), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));

                    detailText.setText(builder);
                } else {
                    detailText.setText(item.description);
                }
            } catch (Exception ex) {
                Logger.error(ex);

                ex.printStackTrace();
            }

			// All three optional sections are hidden first, and then at most one is shown again.
			// Rebinding to another sku therefore leaves no earlier section visible.
			noMissLayout = (LinearLayout)rootView3.findViewById(R.id.ib_no_miss_layout);

            noMissLayout.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
            likePlanLayout.setVisibility(View.GONE);

            // The plan comparison appears only for like_30 / like_90 skus when AppConstants.gender
            // is 1. The prices are fixed strings, chosen by whether the sku contains like_30.
            if ( (item.sku.contains("like_30") || item.sku.contains("like_90")) && AppConstants.gender == 1 ) {

                likeLayout.setVisibility(View.VISIBLE);

                Typeface font1 = Typeface.createFromAsset(activity.getAssets(), "font/NanumPen.ttf");

                nanumTitleText.setTypeface(font1);
                nanumText.setTypeface(font1);

                Typeface font2 = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                Typeface fontLight = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Light-Hestia.otf");

                TypefaceSpan span1 = new TypefaceSpan("", font2);
                TypefaceSpan span2 = new TypefaceSpan("", fontLight);

                String plan1Price = "35,900";

                String plan2Price;
                String plan2MonW;

                String plan3Price;
                String plan3MonW = "300";

                String plan3OnceW;

                if ( item.sku.contains("like_30") ) {
					planTitle1Text_old.setText(R.string.item_buy_plan_once_2);
					planTitle2Text_old.setText(R.string.item_buy_plan_once_other);

                    plan1Price = "20,900";

                    plan2Price = "35,900";
                    plan2MonW = "300";

                    plan3Price = "56,800";
                    plan3MonW = "150";
                    plan3OnceW = "450";
                } else {
					planTitle1Text_old.setText(R.string.item_buy_plan_once_other_90);
					planTitle2Text_old.setText(R.string.item_buy_plan_once_2);

                    plan2Price = "68,900";
                    plan2MonW = "600";

                    plan3Price = "104,800";
                    plan3OnceW = "900";
                }

				SpannableStringBuilder builder = new SpannableStringBuilder(String.format(getString(R.string.item_buy_option_30_old), plan3MonW));
                // The span flag 18 is Spannable.SPAN_INCLUSIVE_INCLUSIVE. The offsets are fixed
                // character positions in the formatted resource text, so editing that string
                // resource shifts the styling. Here, characters 0–2 and 8–11 are light and 3–7 are
                // bold.
                builder.setSpan(span2, 0, 2, 18);
                builder.setSpan(span1, 3, 7, 18);
                builder.setSpan(span2, 8, 11, 18);
                planOptionText1.setText(builder);

                builder = new SpannableStringBuilder(String.format(getString(R.string.item_buy_option_90_old), plan2MonW));
                builder.setSpan(span2, 0, 2, 18);
                builder.setSpan(span1, 3, 7, 18);
                builder.setSpan(span2, 8, 11, 18);
                planOptionText2.setText(builder);

                builder = new SpannableStringBuilder(String.format(getString(R.string.item_buy_event_text_old), plan3OnceW));
                builder.setSpan(span2, 0, 2, 18);
                builder.setSpan(span1, 3, 9, 18);
                builder.setSpan(span2, 10, 13, 18);
                planOptionText3.setText(builder);

				String txt = String.format(getString(R.string.item_buy_plan_mon_1), plan1Price);
                Logger.debug( "txt : " + txt );
                Logger.debug( "txt.length() : " + txt.length() );
                builder = new SpannableStringBuilder(txt);
                // The light span on the third part runs to the text's actual length, unlike the
                // fixed end offsets used for the other option texts.
                builder.setSpan(span2, 0, 1, 18);
                builder.setSpan(span1, 1, 8, 18);
                builder.setSpan(span2, 8, txt.length(), 18);
                planMonthText1.setText(builder);

				builder = new SpannableStringBuilder(String.format(getString(R.string.item_buy_plan_mon_2_old), plan2Price));
                builder.setSpan(span2, 0, 1, 18);
                builder.setSpan(span1, 1, 8, 18);
                builder.setSpan(span2, 8, 12, 18);
                planMonthText2.setText(builder);

				builder = new SpannableStringBuilder(String.format(getString(R.string.item_buy_plan_mon_3_old), plan3Price));
                builder.setSpan(span2, 0, 1, 18);

				// The bold and colour range tracks the price length. "104,800" has seven
				// characters and "56,800" has six, so like_90 ends the range at 11 and like_30 at
				// 10.
				int priceEnd = item.sku.contains("like_90") ? 11 : 10;

                builder.setSpan(span1, 1, priceEnd, 18);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#41beff")), 1, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(span2, 10, 14, 18);
                planMonthText3.setText(builder);

				String label = getString(R.string.item_buy_plan_guide_old);
                // The guide resource is cut at characters 22 and 53: grey, then red, then grey. It
                // must be at least 53 characters long, or substring throws.
                guideText.setText(TextUtil.styled(label.substring(0, 22), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));
                guideText.append(TextUtil.styled(label.substring(22, 53), 0, Color.parseColor("#ff1e1d"), TextUtil.scaledSize(getResources(), 13)));
                guideText.append(TextUtil.styled(label.substring(53, label.length()), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));

				planTitle1Text.setText(R.string.item_buy_plan_monthly);
				option90Text.setText(R.string.item_buy_plan_90_day);

                if ( item.sku.contains("like_90") ) {
					dayLabel90Text.setText(String.format(getString(R.string.item_buy_label_day), 90));
					option90Text.setText(String.format(getString(R.string.item_buy_plan_90_day), 90));
				} else {
					dayLabel90Text.setText(String.format(getString(R.string.item_buy_label_day), 30));
					option90Text.setText(String.format(getString(R.string.item_buy_plan_90_day), 30));
				}

                // The 90-day text is filled in above but then always hidden here.
                option90Text.setVisibility(View.GONE);

				likePlanLayout.setVisibility(View.VISIBLE);

            } else if ( item.sku.contains("no_miss") && AppConstants.gender == 1 ) {

                // The no_miss section is shown only when AppConstants.gender is 1, and its texts
                // come entirely from string resources.
                noMissLayout .setVisibility(View.VISIBLE);

                AnyTextView nomiss_title_text = (AnyTextView)rootView3.findViewById(R.id.nomiss_title_text);
                AnyTextView nomiss_desc_text = (AnyTextView)rootView3.findViewById(R.id.nomiss_desc_text);
                AnyTextView nomiss_no_desc_text = (AnyTextView)rootView3.findViewById(R.id.nomiss_no_desc_text);

                nomiss_title_text.setText(TextUtil.styled(getString(R.string.item_nomiss_title_1), 0, Color.parseColor("#323232"), TextUtil.scaledSize(getResources(), 25)));
                nomiss_title_text.append(TextUtil.styled(getString(R.string.item_nomiss_title_2), 0, Color.parseColor("#ff1e1d"), TextUtil.scaledSize(getResources(), 32)));
                nomiss_title_text.append(TextUtil.styled(getString(R.string.item_nomiss_title_3), 0, Color.parseColor("#323232"), TextUtil.scaledSize(getResources(), 25)));
                nomiss_desc_text.setText(getString(R.string.item_nomiss_desc));
                nomiss_no_desc_text.setText(getString(R.string.item_nomiss_no_desc));

                AnyTextView ruleTextLikeOnce1 = (AnyTextView)rootView3.findViewById(R.id.ib_rule_text_like_once_1);
                AnyTextView ruleTextLikeOnce2 = (AnyTextView)rootView3.findViewById(R.id.ib_rule_text_like_once_2);


                ruleTextLikeOnce1.setText(TextUtil.styled(getString(R.string.item_nomiss_rule_text_1), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));
                ruleTextLikeOnce1.append(TextUtil.styled(getString(R.string.item_nomiss_rule_text_2), 0, Color.parseColor("#ff1e1d"), TextUtil.scaledSize(getResources(), 13)));
                ruleTextLikeOnce1.append(TextUtil.styled(getString(R.string.item_nomiss_rule_text_3), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));
                ruleTextLikeOnce2.setText(getString(R.string.item_nomiss_rule_text_4));
            }
            periodText1 = (AnyTextView)rootView3.findViewById(R.id.ib_plan_period_text_1);
            periodText2 = (AnyTextView)rootView3.findViewById(R.id.ib_plan_period_text_2);
            periodText3 = (AnyTextView)rootView3.findViewById(R.id.ib_plan_period_text_3);
            
            unitText1 = (AnyTextView)rootView3.findViewById(R.id.ib_unit_text_1);
            unitText2 = (AnyTextView)rootView3.findViewById(R.id.ib_unit_text_2);
            unitText3 = (AnyTextView)rootView3.findViewById(R.id.ib_unit_text_3);

            // For power_search skus when AppConstants.gender is 2, the three option rows are
            // relabelled as 30, 60 and 90 days, each priced per month.
            if (item.sku.contains("power_search") && (AppConstants.gender == 2) ) {
                // 파워서치 30일, 60일, 90일
                periodText1.setText("30일");
                periodText2.setText("60일");
                periodText3.setText("90일");
                
                
                // 파워서치 / 월
                unitText1.setText(" / 월");
                unitText2.setText(" / 월");
                unitText3.setText(" / 월");
            }

            // The option list stays hidden until a loader's callback shows it through
            // updatePriceOptions.
            productListLayout.setVisibility(View.GONE);

            // The first matching substring picks the loader; skus that match none keep the list
            // hidden. Only power_search_30_day loads options, not every power_search sku.
            if (item.sku.contains("today_some")) {

                loadTodaySomeProducts();

            } else if (item.sku.contains("charm_point_top")) {

                loadCharmPointTopProducts();

            } else if (item.sku.contains("power_search_30_day")) {

                loadPowerSearchProducts();

            } else {

                productListLayout.setVisibility(View.GONE);

            }
        }

		// Runs on every bind, including when no item was found, so the compare guide is
		// re-evaluated for the current sku.
		loadLikeOnceCompare();
	}

	// 파워서치 항목 가져오기
	private void loadPowerSearchProducts() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);

		final Call<JsonObject> apiCall = service.requestProducts("loadPowerSearchProducts", AppConstants.userNo);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "loadPowerSearchProducts") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);

				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				restartDismissTimer();

				selectedIndex = 0;
				productList = new ArrayList();

				JSONArray listData = response.optJSONArray("list_data");
				for (int j = 0; j < listData.length(); j++) {
					JSONObject product = listData.optJSONObject(j);
					productList.add(product);
				}

				updatePriceOptions();

				option0Layout.callOnClick();
			}
		});
	}

	// 파워서치 항목 설명 수정
	private void updateDescription() {

		final ItemCategory item;

		if (sku == null) {
			tracker.log("variable", "m_strSku : null");
			item = null;

			Bundle bundle = new Bundle();
			bundle.putInt("tab", 1);
			((MainActivity)getActivity()).openPage(5, bundle);
		} else {
			tracker.log("variable", "m_strSku : " + sku);
			item = app.findItemBySku(sku);
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(TextUtil.styled(item.description.substring(0, item.descriptionAnotherColorBeginIndex), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));
		builder.append(TextUtil.styled(item.description.substring(item.descriptionAnotherColorBeginIndex, item.descriptionAnotherColorEndIndex), 0, Color.parseColor("#" + item.descriptionAnotherColorValue), TextUtil.scaledSize(getResources(), 13)));
		builder.append(TextUtil.styled(item.description.substring(item.descriptionAnotherColorEndIndex, item.description.length()), 0, Color.parseColor("#a0a0a0"), TextUtil.scaledSize(getResources(), 13)));

		detailText.setText(builder);
	}

	// 파츠너설렘확률 항목 가져오기
	private void loadCharmPointTopProducts() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);

		final Call<JsonObject> apiCall = service.requestProducts("loadCharmPointTopProducts", AppConstants.userNo);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "loadCharmPointTopProducts") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);

				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				restartDismissTimer();

				selectedIndex = 0;
				productList = new ArrayList();

				JSONArray listData = response.optJSONArray("list_data");
				for (int j = 0; j < listData.length(); j++) {
					JSONObject product = listData.optJSONObject(j);
					productList.add(product);
				}

				updatePriceOptions();

				option0Layout.callOnClick();
			}
		});
	}
	
	// 오늘의 썸 항목 가져오기
	private void loadTodaySomeProducts() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);

		final Call<JsonObject> apiCall = service.requestTodaySomeProducts("loadTodaySomeProducts", AppConstants.userNo);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "loadTodaySomeProducts") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				
				restartDismissTimer();

				selectedIndex = 0;
				productList = new ArrayList();
				
				JSONArray listData = response.optJSONArray("list_data");
				int selectedIndexJson = JsonUtil.getIntOrDefault(response, "default_selected_index", -1);
				int selectedIndex2 = -1;
				for (int i = 0; i < listData.length(); i++) {
					JSONObject product = listData.optJSONObject(i);
					productList.add(product);
					
					String selected = JsonUtil.getString(product, "selected");
					// If several products are marked "Y", the last one wins. With "Y" on index 1
					// and default_selected_index 2, option 1 is selected, because the marker takes
					// precedence over the default.
					if ("Y".equals(selected)) {
						selectedIndex2 = i;
					}
				}
				
				Logger.debug("default_selected_index : " + selectedIndexJson);
				Logger.debug("selectedIndex : " + selectedIndex2);
				
				updatePriceOptions();

				if (sku.contains("_x_5") || sku.contains("_x_10")) {
					if (sku.contains("_x_5")) {
						option1Layout.callOnClick();
					} else if (sku.contains("_x_10")) {
						if (option2Layout.getVisibility() == View.VISIBLE) {
							option2Layout.callOnClick();
						}
					}
				} else {
					if (selectedIndex2 > -1) {
						if (selectedIndex2 == 2) {
							option2Layout.callOnClick();
						} else if (selectedIndex2 == 1) {
							option1Layout.callOnClick();
						} else {
							option0Layout.callOnClick();
						}
					} else if (selectedIndexJson > -1) {
						if (selectedIndexJson == 2) {
							option2Layout.callOnClick();
						} else if (selectedIndexJson == 1) {
							option1Layout.callOnClick();
						} else {
							option0Layout.callOnClick();
						}
					}
				}
			}
		});
	}

	/**
	 * The guide stays hidden unless sku starts with like_once and the server returns is_view "Y".
	 * In that case the earlier ProductDetailView children are removed before new ones are added,
	 * so repeated binds do not stack them, while other children of reviewLayout are kept.
	 */
	private void loadLikeOnceCompare() {
        guideLayout.setVisibility(View.GONE);
        Logger.debug("m_strSku : " + sku);

        if ( sku != null && sku.startsWith("like_once") ) {

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            final Call<JsonObject> apiCall = service.compareLikeOnce("compareLikeOnce30_v2", AppConstants.userNo, "");
            showLoading();
            apiCall.enqueue(new ApiCallback(activity, "compareLikeOnce30_v2") {
                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);

                    restartDismissTimer();
            }

            @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);

                    restartDismissTimer();

                    String isView = JsonUtil.getString(response, "is_view");
                    String strDesc = JsonUtil.getString(response, "desc");

                    if (!"Y".equals(isView)) {
                        return;
                    }

                    guideLayout.setVisibility(View.VISIBLE);

                    JSONArray list = JsonUtil.getArray(response, "list");

                    for (int i = reviewLayout.getChildCount() - 1; i >= 0; i--) {
                        if (reviewLayout.getChildAt(i) instanceof ProductDetailView) reviewLayout.removeViewAt(i);
                    }

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject product = JsonUtil.getObject(list, i);

                        ProductDetailView productView = new ProductDetailView(getContext());
                        productView.setDataBinding(product);
                        reviewLayout.addView(productView);
                    }

                    // An empty desc leaves the text the layout already shows.
                    if (!StringUtil.isEmpty(strDesc)) {
                        likeDescText.setText(strDesc);
                    }
                }
            });
        }
	}
}
