/*
 * Builds a store screen: a ListView whose header holds optional banners and whose rows are section
 * headers and store items taken from app.storeItems. onCreateView starts either the event check or
 * the paid-amount request, and the response decides which header block is bound. Each block's
 * texts arrive as EventHub LiveData and are drawn once their JSON is stored in a field.
 * onViewBound builds the list, loads the rows and then the profile heart count. Review prompting
 * runs as a chain: loadWordPleaseReview stores popupArray and the FAQ values, showInfoPopup and
 * showPopupAt show the popups, and onOptionChosen picks each next step, ending in
 * showRewardDialog, a review screen, or a move home after applyTabState copies values into the
 * parent StoreFragment.
 */
package app.renvilin;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import app.text.TypefaceSpan;

import retrofit2.Call;

import app.callback.DialogClickListener;
import app.dialog.OptionDialog;
import app.dialog.PresentDialog;
import app.dialog.StarBenefitDialog;
import app.profile.BaseDialogFragment;
import app.profile.EventHub;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.model.ItemCategory;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class RenviLinFragment extends BaseDialogFragment implements View.OnClickListener, PresentDialog.OnPresentConfirmListener, OptionDialog.OnOptionChosenListener {

    /**
     * Static, so every instance of this fragment shares it. onViewBound reloads the list only when
     * it is 0 or more than 500 ms old; a rebinding 300 ms after the last load skips
     * loadReviewList.
     */
    public static long lastLoadTime = 0;

    /**
     * Response bodies for EventHub ids 65, 69 and 73, stored by handleLiveResponse. While one is
     * null, its bind method subscribes instead of drawing.
     */
    private JSONObject bannerJson;
    private JSONObject reviewJson;
    private JSONObject rewardJson;
    /**
     * The whole event_for_20s response, set by loadEventFor20s before bindRewardView reads its
     * received, coming, total and count values.
     */
    private JSONObject paidSummary;

    /**
     * Copied from go_to_faq by loadWordPleaseReview and handed to the parent by applyTabState.
     * These defaults apply if no response with popup_arr has arrived.
     */
    private boolean showReviewAfterFaq = false;
    private boolean reviewSortLatest = true;

    private ConstraintLayout titleLayout;
    private ConstraintLayout reviewLayout;
    private ConstraintLayout rewardLayout;

    private TextView heartCountView;

    private ViewStub stubView;

    /**
     * FAQ ids from go_to_faq, 41 when a key is missing; applyTabState picks one by gender. Both
     * stay 0 until a response with popup_arr arrives.
     */
    private int manFaqValue;
    private int womanFaqValue;

    private View headerView;

    /**
     * popup_arr entries, indexed by showPopupAt; entry 0 goes to showInfoPopup. Its length decides
     * in onOptionChosen whether entry 5 is shown or the reward dialog opens.
     */
    private JSONArray popupArray;
    /**
     * renviLinToGo holds the follow-up dialog texts for showRewardDialog, and renviLinBase is
     * passed to the review guide dialog. Both change only when popup_arr is present.
     */
    private JSONObject renviLinToGo;
    private JSONObject renviLinBase;

    private AnyTextView headerText;

    private AnyTextView paidAmountView;
    private AnyTextView coupledCountView;

    private AnyTextView subText;

    private LinearLayout reviewStubLayout;
    private LinearLayout topStarLayout;
    private ImageView starIconView;
    private AnyTextView reviewCountView;
    private AnyTextView groupNameView;
    private AnyTextView messageView;
    private AnyTextView starInfoView;
    public ListView listView;

    private ReviewItemAdapter adapter;

    /**
     * A view inside the header (layout_couple_review), not a list footer; loadStarRank makes it
     * visible when star info text arrives.
     */
    private View footerView;

    /**
     * heartReceived is overwritten by each review-word response.
     */
    private boolean heartReceived = false;
    /**
     * Set from the paid-amount response (default 2). bindReviewView shows it, and
     * showOptionsDialog saves it only when positive.
     */
    private int starLevel = 2;
    /**
     * coupleCount and paidPerCouple replace the n placeholder in bindReviewView's texts.
     * reviewAvailable chooses the margins in loadStarRank and decides whether the second review
     * button is shown.
     */
    private String coupleCount = "";
    private String paidPerCouple = "";
    private boolean reviewAvailable = false;
    /**
     * Never reassigned in this class, so every COUPLE_REVIEW check in onOptionChosen passes.
     */
    private String reviewTag = "COUPLE_REVIEW";

    /**
     * info_list from the latest review-word response, passed to the review guide dialog.
     */
    private JSONArray infoList;

    /**
     * One list row. Only type 0 rows carry a sku and get an ItemViewHolder. Types 1 and 2 use
     * title, and type 2 also uses description, the button titles and boldArray. Type 3 rows carry
     * no data.
     */
    public class ReviewItem {
        public int type; // 0: store item, 1: section title, 2: section with buttons, 3: cs banner
        public int itemNo;
        public String sku;
        public String title; // item name or section title
        private String badgeColor; // for badge color
        private String badgeText;
        public boolean showCount; // for heart count display
        public boolean include; // display or not
        public int heartCount;
        public int totalPrice;
        public boolean showDivider;
        public boolean topSpacing;
        public String note;
        public String priceText;
        public String extraText;
        String description;
        String firstButtonTitle;
        String secondButtonTitle;
        JSONArray boldArray;

        void setBadgeColor(String color) {
            this.badgeColor = color;
        }

        void setBadgeText(String text) {
            this.badgeText = text;
        }
    }

    // get star rank info
    private void loadStarRank() {
        // Fetches star-rank texts and styles two header views. The response also sets the star
        // icon and primary button margins, which depend on reviewAvailable from the paid-amount
        // response. Only the failure path calls restartDismissTimer.
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.getCoupleRank("star/couple_rank", AppConstants.userNo);
        apiCall.enqueue(new ApiCallback(activity, "star/couple_rank") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                // An empty or missing message_v2 leaves messageView untouched.
                String text = jsonObject.optString("message_v2", "");
                if (!text.equals("")) {
                    JSONArray colorArray = jsonObject.optJSONArray("colored_arr");
                    JSONArray boldArray = jsonObject.optJSONArray("bold_arr_v2");

                    messageView.setVisibility(View.VISIBLE);

                    SpannableStringBuilder contentsBuilder = new SpannableStringBuilder(text);
                    if (boldArray != null) {
                        StringUtil.applyBoldSpans(activity, contentsBuilder, boldArray, text);
                    }
                    if (colorArray != null) {
                        // Each colored entry is painted red at its first occurrence. For the
                        // second entry (i == 1) the search is for the entry followed by 회. In text
                        // 3 / 3회 with colored 3, the span starts at index 4 rather than 0. It
                        // spans only the entry's own length, so 회 stays unpainted.
                        for (int i = 0; i < colorArray.length(); i++) {
                            String colored = colorArray.optString(i);
                            if (i == 1)
                                contentsBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), text.indexOf(colored + "회"), text.indexOf(colored + "회") + colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            else
                                contentsBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), text.indexOf(colored), text.indexOf(colored) + colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    messageView.setText(contentsBuilder);
                }

                // When star_info_text_screen2 is present, its bold entries get the bundled bold
                // font and its color entries get red. The star info and footer views are then
                // shown.
                String txt = jsonObject.optString("star_info_text_screen2", "");
                if (!txt.isEmpty()) {
                    Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                    JSONArray colorArray2 = jsonObject.optJSONArray("star_info_color_arr");
                    JSONArray boldArray2 = jsonObject.optJSONArray("star_info_bold_arr");

                    SpannableStringBuilder contentsBuilder = new SpannableStringBuilder(txt);
                    if (boldArray2 != null) {
                        // Bold spans here are inclusive at both ends while the color spans are
                        // exclusive; each entry is located at its first occurrence only.
                        for (int i = 0; i < boldArray2.length(); i++) {
                            String colored = boldArray2.optString(i);
                            contentsBuilder.setSpan(new TypefaceSpan("", typeface), txt.indexOf(colored), txt.indexOf(colored) + colored.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    if (colorArray2 != null) {
                        for (int i = 0; i < colorArray2.length(); i++) {
                            String colored = colorArray2.optString(i);
                            contentsBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), txt.indexOf(colored), txt.indexOf(colored) + colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    starInfoView.setText(contentsBuilder);
                    starInfoView.setVisibility(View.VISIBLE);

                    footerView.setVisibility(View.VISIBLE);
                    // Margin cases: with star info and no review, icon top 130 dp and button
                    // bottom 12 dp. With star info and a review available, nothing is changed.
                    // Without star info, the icon top is 100 dp when a review is available;
                    // otherwise it is 90 dp plus the 12 dp button margin.
                    if (!reviewAvailable) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) starIconView.getLayoutParams();
                        params.topMargin = TextUtil.dp(getResources(), 130);
                        starIconView.setLayoutParams(params);

                        // primaryButton is assigned in bindReviewView, the only caller of
                        // loadStarRank.
                        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) primaryButton.getLayoutParams();
                        params2.bottomMargin = TextUtil.dp(getResources(), 12);
                        primaryButton.setLayoutParams(params2);
                    }
                } else {
                    if (reviewAvailable) {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) starIconView.getLayoutParams();
                        params.topMargin = TextUtil.dp(getResources(), 100);
                        starIconView.setLayoutParams(params);
                    } else {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) starIconView.getLayoutParams();
                        params.topMargin = TextUtil.dp(getResources(), 90);
                        starIconView.setLayoutParams(params);

                        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) primaryButton.getLayoutParams();
                        params2.bottomMargin = TextUtil.dp(getResources(), 12);
                        primaryButton.setLayoutParams(params2);
                    }
                }
            }
        });
    }

    // load store items into the list
    private void loadReviewList() {

        // app.loadStoreItems fills app.storeItems and reports through this main-looper handler.
        // Only what == 0 builds rows; any other value leaves the list as it is.
        app.loadStoreItems(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Walks app.storeItems in order and stops at the first category whose type is
                    // 1. Each category may add a header row (categoryType 1 or 2) and then its own
                    // store-item row, if visible. One category can therefore yield up to three
                    // rows: CS banner, section title and item.
                    for (int i = 0; i < app.storeItems.size(); i++) {
                        ItemCategory category = (ItemCategory) app.storeItems.get(i);
                        if (category.type == 1) break;
                        ReviewItem item = new ReviewItem();
                        if (category.categoryType == 1) {
                            // The CS banner row (type 3) goes just above the 추가 매칭 section title
                            // when showCsView is set. item is renewed so the banner and the title
                            // are separate objects in the adapter.
                            if (category.categoryName.equals("추가 매칭") && category.showCsView) {
                                item.type = 3;
                                adapter.add(item);
                                item = new ReviewItem();
                            }
                            item.type = 1;
                            item.title = category.categoryName;
                            adapter.add(item);
                        } else if (category.categoryType == 2) {
                            item.type = 2;
                            item.title = category.categoryName;
                            item.description = category.message;
                            item.firstButtonTitle = category.btn1Title;
                            item.secondButtonTitle = category.btn2Title;
                            item.boldArray = category.boldArr;
                            adapter.add(item);
                        }

                        // A fresh object is needed because any header row built above has already
                        // been added to the adapter.
                        item = new ReviewItem();
                        item.type = 0;
                        item.itemNo = category.no;
                        item.sku = category.sku;
                        item.title = category.name;
                        item.setBadgeText(category.itemTag);
                        item.setBadgeColor(category.itemTagColor);
                        item.showCount = category.showPricePerHeart;
                        item.include = category.visible;
                        item.showDivider = category.showPrice;
                        item.note = category.function;
                        item.priceText = category.functionShort;
                        item.heartCount = category.dorteZaCnt;
                        item.totalPrice = category.price;
                        item.extraText = category.discountTag;
                        // True when the last row already in the adapter shows its divider; bind
                        // then pulls this row up with a -3 px margin. It is false for an empty
                        // adapter and after a header row, since headers never set showDivider.
                        item.topSpacing = adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1).showDivider;

                        if (item.include) adapter.add(item);
                    }

                    adapter.notifyDataSetChanged();

                    // With app.showFooter, the star banner is built now and attached as a list
                    // footer 200 ms later through the starBannerView field.
                    if (app.showFooter) {
                        createHeaderView();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.addFooterView(starBannerView);
                            }
                        }, 200);
                    }
                    // When getParentFragment() is a StoreFragment, its review headers and couple reviews are
                    // created 200 ms later, and only if still missing.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getParentFragment() instanceof StoreFragment) {
                                if(((StoreFragment) getParentFragment()).footerView == null) ((StoreFragment) getParentFragment()).inflateReviewHeaders();
                                if(((StoreFragment) getParentFragment()).renviLinList == null) ((StoreFragment) getParentFragment()).loadCoupleReviews();
                            }
                        }
                    }, 200);

                    // The profile request runs after the rows are built and refreshes the header's
                    // heart count.
                    loadMyProfile();

                }
            }
        });
    }


    // load my coupled info
    private void loadPaidAmount() {
        // Stores couple_count, paid_per_couple, star_level and review_available before branching,
        // because bindReviewView and loadStarRank read them. Only one header block is bound, in
        // the priority show_header, then paid_per_couple_below, then show_payment_policy_header.
        // If none is true, none of the three is shown. No failure override exists.
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.getPaidAmount("store/paid_amount", AppConstants.userNo);
        apiCall.enqueue(new ApiCallback(activity, "store/paid_amount") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                boolean showHeaderCount = jsonObject.optBoolean("show_header", false);
                boolean showHeaderText = jsonObject.optBoolean("show_payment_policy_header", false);
                boolean showRewardLayout = jsonObject.optBoolean("paid_per_couple_below", false);

                coupleCount = jsonObject.optString("couple_count", "");
                paidPerCouple = jsonObject.optString("paid_per_couple", "");
                starLevel = jsonObject.optInt("star_level", 2);
                reviewAvailable = jsonObject.optBoolean("review_available", false);

                String count = jsonObject.optString("paid_amount");
                String coupledCount = jsonObject.optString("coupled_count");
                if (showHeaderCount) {
                    topStarLayout.setVisibility(View.VISIBLE);

                    // The same color_part array drives both the bold and the #c73053 color spans,
                    // so every highlighted part is both bold and colored.
                    SpannableStringBuilder builder = new SpannableStringBuilder(count);
                    JSONArray boldArray = jsonObject.optJSONArray("paid_amount_color_part");
                    builder = StringUtil.applyBoldSpans(activity, builder, boldArray, count);
                    builder = StringUtil.applyColorSpans(builder, boldArray, count, "#c73053");
                    paidAmountView.setText(builder);

                    builder = new SpannableStringBuilder(coupledCount);
                    boldArray = jsonObject.optJSONArray("coupled_count_color_part");
                    builder = StringUtil.applyBoldSpans(activity, builder, boldArray, coupledCount);
                    builder = StringUtil.applyColorSpans(builder, boldArray, coupledCount, "#c73053");
                    coupledCountView.setText(builder);

                } else if (showRewardLayout) {
                    bindReviewView();
                } else if (showHeaderText) {
                    bindBannerView();
                }
            }
        });
    }

    /**
     * Inflates the couple-review stub on the first call only and keeps its banner layout in
     * reviewStubLayout. Later calls leave the reference from the first inflation in place.
     */
    private void inflateStubLayout() {
        // a ViewStub loses its parent once it has been inflated
        if (stubView.getParent() != null) {
            reviewStubLayout = (LinearLayout) stubView.inflate().findViewById(R.id.layout_couple_review_banner);
        }
    }

    /**
     * Skips null values. On the first non-null response it stops observing, so each id is handled
     * once. It then parses the body into the field for that id and calls the matching bind method,
     * which now draws because the field is set. A body that fails to parse leaves the field null,
     * so nothing is drawn. Other ids are dropped after unsubscribing.
     */
    private void handleLiveResponse(LiveData liveData, int id, ApiResponse res) {
        if (res != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                if (id == 65) {
                    bannerJson = new JSONObject(res.getBody());
                    bindBannerView();
                } else if (id == 69) {
                    reviewJson = new JSONObject(res.getBody());
                    bindReviewView();
                } else if (id == 73) {
                    rewardJson = new JSONObject(res.getBody());
                    bindRewardView();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Runs for each EventHub id 44 value for as long as the view lives, so every new response
     * redraws both titles. Each entry of text1_bold_arr and text2_bold_arr gets the bundled bold
     * font at its first occurrence. A parse error is printed, and the titles keep their previous
     * text.
     */
    private void bindHeaderText(ApiResponse res) {
        if (res != null) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(res.getBody());

                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

                String txt = obj.optString("text1");

                SpannableStringBuilder contentsBuilder = new SpannableStringBuilder(txt);
                JSONArray boldArray = obj.optJSONArray("text1_bold_arr");
                for (int i = 0; i < boldArray.length(); i++) {
                    String colored = boldArray.optString(i);
                    contentsBuilder.setSpan(new TypefaceSpan("", typeface), txt.indexOf(colored), txt.indexOf(colored) + colored.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                headerText.setText(contentsBuilder);

                txt = obj.optString("text2");

                contentsBuilder = new SpannableStringBuilder(txt);
                boldArray = obj.optJSONArray("text2_bold_arr");
                for (int i = 0; i < boldArray.length(); i++) {
                    String colored = boldArray.optString(i);
                    contentsBuilder.setSpan(new TypefaceSpan("", typeface), txt.indexOf(colored), txt.indexOf(colored) + colored.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                subText.setText(contentsBuilder);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reward-block button handlers: writing a review goes through openRedirectPage, help opens
     * page 38 asking for id 37, and the review tab button opens page 39. All pass this screen's
     * index as the source.
     */
    private void onWriteReviewClick(View view) {
        openRedirectPage();
    }

    private void onReviewHelpClick(View view) {
        Bundle extras = new Bundle();
        extras.putInt("from", screenIndex);
        extras.putInt("id_need_to_open", 37);
        ((MainActivity) activity).openPage(38, extras);
    }

    private void onReviewTabClick(View view) {
        Bundle extras = new Bundle();
        extras.putInt("from", screenIndex);
        ((MainActivity) activity).openPage(39, extras);
    }


    /**
     * Subscribes to EventHub's LiveData for id under the view lifecycle and routes values to
     * handleLiveResponse. getViewLifecycleOwner throws IllegalStateException when no view exists;
     * that is caught and printed, so the bind then never happens.
     */
    private void observeData(int id) {
        LiveData data = EventHub.of(id);
        try {
            data.observe(getViewLifecycleOwner(), dataValue ->
                    handleLiveResponse(data, id, (ApiResponse) dataValue)
            );
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens page 7 with this screen as source; wired to the header's text_see_other link through
     * onClick.
     */
    private void openReviewTab() {
        Bundle extras = new Bundle();
        extras.putInt("from", screenIndex);
        ((MainActivity) activity).openPage(7, extras);
    }


    /**
     * Builds four row kinds from ReviewItem.type. getItemViewType returns that type directly, so
     * types must stay in 0..3 to fit getViewTypeCount. The super constructor gets resource 0
     * because getView inflates every layout itself.
     */
    public class ReviewItemAdapter extends ArrayAdapter<ReviewItem> {

        public ReviewItemAdapter(Context context, List<ReviewItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            ReviewItem item = getItem(position);
            return item.type;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Ignores the recycled view and inflates a new layout on every call, so each row gets
         * fresh views and, for type 0, a fresh holder. This is also why the primary button can
         * call getView(position, null, null) to reach a holder for any row.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ReviewItem item = getItem(position);
            ItemViewHolder holder = null;

            if (item.type == 1) {
                view = inflater.inflate(R.layout.fragment_apply_coupon, parent, false);
            } else if (item.type == 2) {
                view = inflater.inflate(R.layout.item_photo_auth_ready, parent, false);
            } else if (item.type == 3) {
                view = inflater.inflate(R.layout.item_cs_tab, parent, false);
                // The CS banner is filled from AppConfig.csInfo at inflate time, not from the
                // item.
                bindCsBanner(view);
            } else {
                view = inflater.inflate(R.layout.item_review_store_item, parent, false);
                holder = new ItemViewHolder(view, position);
                view.setTag(holder);
            }

            if (item.type == 1) {
                ((TextView) view.findViewById(R.id.section_title)).setText(item.title);

            } else if (item.type == 2) {
                ((TextView) view.findViewById(R.id.section_title)).setText(item.title);
                // Type 2 rows bold each boldArray entry inside description at its first
                // occurrence, using the bundled font. Both buttons route to adapter handlers that
                // open pages.
                AnyTextView detailText = view.findViewById(R.id.txt_detail);
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                SpannableStringBuilder builder = new SpannableStringBuilder(item.description);
                for (int i = 0; i < item.boldArray.length(); i++) {
                    String colored = item.boldArray.optString(i);
                    builder.setSpan(new TypefaceSpan("", typeface), item.description.indexOf(colored), item.description.indexOf(colored) + colored.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                detailText.setText(builder);
                AnyButton btn1 = view.findViewById(R.id.btn_yes);
                AnyButton btn2 = view.findViewById(R.id.btn_no);
                btn1.setText(item.firstButtonTitle);
                btn2.setText(item.secondButtonTitle);
                btn1.setOnClickListener(view1 -> onOpenPhotoClick(view1)
                );
                btn2.setOnClickListener(view12 -> onOpenTabClick(view12)
                );
            } else {
                // holder is created only in the type 0 branch above.
                if (holder != null) {
                    holder.bind(position);
                }
            }

            return view;
        }


        /**
         * Holds one store-item row's views. btn_down is the only view given this listener, so
         * tapping it is the only way into onClick; bind refreshes position.
         */
        private class ItemViewHolder implements View.OnClickListener {
            private RelativeLayout rowLayout;
            private ImageView thumbnailView;
            private TextView titleView;
            private TextView nameView;
            private TextView badgeView;
            private TextView priceView;
            private TextView discountView;
            private TextView amountView;
            private ImageButton removeButton;
            private int position;

            public ItemViewHolder(View rootView, int position) {
                rowLayout = (RelativeLayout) rootView.findViewById(R.id.layout_item_info);
                thumbnailView = (ImageView) rootView.findViewById(R.id.image_item);
                titleView = (TextView) rootView.findViewById(R.id.txt_item_title);
                nameView = (TextView) rootView.findViewById(R.id.text_title);
                badgeView = (TextView) rootView.findViewById(R.id.txt_item_note);
                priceView = (TextView) rootView.findViewById(R.id.txt_price);
                discountView = (TextView) rootView.findViewById(R.id.txt_discount);
                amountView = (TextView) rootView.findViewById(R.id.txt_paid_amount);
                removeButton = rootView.findViewById(R.id.btn_down);
                removeButton.setOnClickListener(this);
            }

            /**
             * Draws a type 0 row. The badge is hidden when its text is empty; otherwise it is
             * colored by prefixing # to badgeColor. badgeColor must therefore be a bare hex value
             * such as ff3366, or Color.parseColor throws IllegalArgumentException.
             */
            public void bind(int position) {
                this.position = position;

                ReviewItem item = getItem(position);
                if (item.type == 0) {
                    thumbnailView.setImageResource(app.getBadgeIconRes(item.sku));

                    if (item.badgeText.equals("")) {
                        badgeView.setVisibility(View.GONE);
                    } else {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.setText(item.badgeText);
                        badgeView.setTextColor(Color.parseColor("#" + item.badgeColor));
                    }
                    titleView.setText(item.title);

                    priceView.setText(item.priceText);

                    // With showCount, the heart count is formatted by TextUtil.formatNumber and
                    // followed by the heart string; without it, that line is hidden.
                    if (item.showCount) {
                        discountView.setVisibility(View.VISIBLE);
                        discountView.setText(TextUtil.formatNumber(String.valueOf(item.heartCount)) + activity.getString(R.string.heart));
                    } else {
                        discountView.setVisibility(View.GONE);
                    }


                    // showDivider shows or hides the whole info row. When the previous row also
                    // showed it, a -3 px top margin pulls this one up against it; otherwise the
                    // margin is reset to 0, since the layout params belong to a freshly inflated
                    // row.
                    if (item.showDivider) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rowLayout.getLayoutParams();
                        if (item.topSpacing) {
                            params.setMargins(0, -3, 0, 0);
                            rowLayout.setLayoutParams(params);
                        } else {
                            params.setMargins(0, 0, 0, 0);
                            rowLayout.setLayoutParams(params);
                        }
                        rowLayout.setVisibility(View.VISIBLE);
                    } else {
                        rowLayout.setVisibility(View.GONE);
                    }

                    // The price passes through TextUtil.formatNumber into the won string format.
                    amountView.setText(getString(R.string.won, TextUtil.formatNumber(String.valueOf(item.totalPrice))));
                }

            }

            /**
             * Opens detail page 6 with source 5 and the sku. If app no longer finds the sku, two
             * back presses are issued instead. Skus containing like_once go through
             * loadLikeProduct first.
             */
            @Override
            public void onClick(View view) {
                ReviewItem item = getItem(position);
                if (item.type == 0) {
                    Bundle data = new Bundle();
                    data.putInt("from", 5);
                    data.putString("sku", item.sku);
                    if (app.findItemBySku(item.sku) == null) {
                        activity.onBackPressed();
                        activity.onBackPressed();
                    } else {
                        if (item.sku.contains("like_once")) {
                            loadLikeProduct(item.sku);
                        } else {
                            ((MainActivity) activity).openPage(6, data);
                        }
                    }
                }
            }
        }

        /**
         * Opens page 38 asking it to open id 42, with this screen as source.
         */
        private void onOpenPhotoClick(View view) {
            Bundle extras = new Bundle();
            extras.putInt("from", screenIndex);
            extras.putInt("id_need_to_open", 42);
            ((MainActivity) activity).openPage(38, extras);
        }

        /**
         * Clears the tab fragments, opens page 5, then opens page 7 with tab 1 last, on top of
         * that reset.
         */
        private void onOpenTabClick(View view) {
            Bundle extras = new Bundle();
            extras.putInt("from", screenIndex);
            extras.putInt("tab", 1);

            ((MainActivity) activity).removeTabFragments();
            ((MainActivity) activity).openPage(5, null);
            ((MainActivity) activity).openPage(7, extras);
        }
    }

    /**
     * Logs an analytics event named button_review_ plus the id (80 gives button_review_80), then
     * posts the same id to the log endpoint. The showLoading here is paired with
     * restartDismissTimer in both callbacks.
     */
    private void saveLog(int id) {
        String message = "button_review_" + id;
        app.analytics.logEvent(message, null);

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.saveLog("Log/save_log", AppConstants.userNo, id);
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "Log/save_log") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                restartDismissTimer();
            }
        });
    }

    /**
     * Fills the CS banner from AppConfig.csInfo. Every text_cs1 bold entry is bolded and colored
     * with text_cs1_bold_color, while text_cs2 entries are only bolded. The button opens page 39
     * with source 5 when the host is MainActivity. Without csInfo the banner view is hidden.
     */
    private void bindCsBanner(View view) {
        if (AppConfig.csInfo != null) {
            String title2Txt = AppConfig.csInfo.optString("text_cs1");
            String bodyTxt = AppConfig.csInfo.optString("text_cs2");
            String btnTxt = AppConfig.csInfo.optString("cs_btn_title");

            String boldColor = AppConfig.csInfo.optString("text_cs1_bold_color");
            JSONArray boldArray = AppConfig.csInfo.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArray2 = AppConfig.csInfo.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder spannableContent = new SpannableStringBuilder(title2Txt);
            if (boldArray != null) {
                for (int i = 0; i < boldArray.length(); i++) {
                    String colored = boldArray.optString(i);
                    TextUtil.applyBoldSpan(activity, spannableContent, title2Txt, colored, TextUtil.boldStyle);
                    TextUtil.applyColorSpan(spannableContent, title2Txt, colored, boldColor);
                }
            }

            AnyTextView title2 = view.findViewById(R.id.text_cs1);
            AnyTextView body = view.findViewById(R.id.text_body);
            AnyTextView btn = view.findViewById(R.id.text_cs_title);
            RelativeLayout btnLayout = view.findViewById(R.id.layout_btn_cs);
            title2.setText(spannableContent);
            spannableContent = new SpannableStringBuilder(bodyTxt);
            if (boldArray2 != null) {
                for (int i = 0; i < boldArray2.length(); i++) {
                    String colored = boldArray2.optString(i);
                    TextUtil.applyBoldSpan(activity, spannableContent, bodyTxt, colored, TextUtil.boldStyle);
                }
            }
            body.setText(spannableContent);

            btn.setText(btnTxt);
            btnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putInt("from", 5);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).openPage(39, data);
                    }
                }
            });

            view.setVisibility(View.VISIBLE);
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Writes the FAQ id and review flags last received by loadWordPleaseReview into the parent
     * StoreFragment. Each caller runs it right before TextUtil.moveToHome.
     */
    private void applyTabState() {
        if (getParentFragment() != null) {
            // Gender 2 selects womanFaqValue, any other gender manFaqValue. A non-null
            // getParentFragment() is cast to StoreFragment unchecked, so it must be one here.
            if (AppConstants.gender == 2) {
                ((StoreFragment) getParentFragment()).faqOpenId = womanFaqValue;
            } else {
                ((StoreFragment) getParentFragment()).faqOpenId = manFaqValue;
            }
            ((StoreFragment) getParentFragment()).pendingRenviLin = showReviewAfterFaq;
            ((StoreFragment) getParentFragment()).sortLatest = reviewSortLatest;
        }
    }

    /**
     * Set by createHeaderView and attached as the list footer by loadReviewList's delayed post.
     */
    private View starBannerView;

    /**
     * Builds the footer banner. The local activity shadows the field with a MainActivity cast.
     * heartCounts entry 15, or 20 for gender 2, fills the heart text, and entry 6 fills the match
     * text.
     */
    private View createHeaderView() {
        MainActivity activity = ((MainActivity) RenviLinFragment.this.activity);

        starBannerView = View.inflate(RenviLinFragment.this.activity, R.layout.item_avatar_background, null);
        ImageView heartIconView = starBannerView.findViewById(R.id.image_heart);
        ImageView photoIconView2 = starBannerView.findViewById(R.id.image_photo01);
        TextView txtTitle = starBannerView.findViewById(R.id.text_title);
        TextView txtHeart = starBannerView.findViewById(R.id.text_heart_cnt);
        TextView txtReview = starBannerView.findViewById(R.id.text_review_cnt);
        TextView txtMatch = starBannerView.findViewById(R.id.text_match_cnt);

        if (activity != null) {
            String action = activity.heartCounts[15];
            txtTitle.setText("썸데이 페이스북 좋아요! 하기");

            if (AppConstants.gender == 2) {
                txtTitle.setText("사진 평가 (50장당)");
                action = activity.heartCounts[20];
            }
            String txt = activity.heartCounts[6];
            txtHeart.setText(action);
            txtMatch.setText(txt);
        }

        TextView txtCountingGuide = starBannerView.findViewById(R.id.text_heart_set);
        String baseInfo = RenviLinFragment.this.activity.getString(R.string.txt_couple_counting_guide);
        // A missing productInfo is replaced by an empty object stored back into AppConfig, so
        // later readers see it non-null. An absent entry 0 falls back to heart_cnt 2 and
        // multiplier 3.
        if (AppConfig.productInfo == null) AppConfig.productInfo = new JSONObject();

        JSONObject coupleJson = AppConfig.productInfo.optJSONObject("0");
        if (coupleJson == null) coupleJson = new JSONObject();

        String baseCount = coupleJson.optString("heart_cnt", "2");
        int multiCount = coupleJson.optInt("multiplier", 3);
        // Integer.parseInt throws NumberFormatException if heart_cnt is not an integer. With the
        // defaults, 2 × 3 gives 6. A multiplier of 0 replaces this with a range built from
        // multiplier_min and multiplier_max: 2 × 3 and 2 × 6 give 6개 ~ 12.
        String countBy3 = String.valueOf(Integer.parseInt(baseCount) * multiCount);
        if (multiCount == 0) {
            int multiCountMin = coupleJson.optInt("multiplier_min", 3);
            int multiCountMax = coupleJson.optInt("multiplier_max", 6);
            countBy3 = Integer.parseInt(baseCount) * multiCountMin + "개" + " ~ " + Integer.parseInt(baseCount) * multiCountMax;
        }
        // [COUNT_01] and [COUNT_02] in the guide string become the base count and countBy3.
        // guideBaseRiserText rebuilds just the daily phrase so its length is known.
        String guideText = baseInfo.replace("[COUNT_01]", baseCount).replace("[COUNT_02]", countBy3);
        String guideBaseRiserText = "하루에 [COUNT_02]개".replace("[COUNT_02]", countBy3);

        // The guide is cut at fixed offsets 9, 16 and 28 into normal, bold, normal, bold and
        // normal pieces at 12 sp. The fourth piece starts at 28 and is as long as
        // guideBaseRiserText: 하루에 6개 has 6 characters, so it covers 28 to 34. The guide text must
        // be at least that long, or substring throws StringIndexOutOfBoundsException.
        txtCountingGuide.setText(TextUtil.styledText(guideText.substring(0, 9), Typeface.NORMAL, Color.BLACK, TextUtil.toSp(RenviLinFragment.this.activity.getResources(), 12)));
        txtCountingGuide.append(TextUtil.styledText(guideText.substring(9, 16), Typeface.BOLD, Color.BLACK, TextUtil.toSp(RenviLinFragment.this.activity.getResources(), 12)));
        txtCountingGuide.append(TextUtil.styledText(guideText.substring(16, 28), Typeface.NORMAL, Color.BLACK, TextUtil.toSp(RenviLinFragment.this.activity.getResources(), 12)));
        txtCountingGuide.append(TextUtil.styledText(guideText.substring(28, guideBaseRiserText.length() + 28), Typeface.BOLD, Color.BLACK, TextUtil.toSp(RenviLinFragment.this.activity.getResources(), 12)));
        txtCountingGuide.append(TextUtil.styledText(guideText.substring(guideBaseRiserText.length() + 28, guideText.length()), Typeface.NORMAL, Color.BLACK, TextUtil.toSp(RenviLinFragment.this.activity.getResources(), 12)));

        // For gender 1, an alert's button updates the parent StoreFragment's heart count with 16
        // and then opens a page link in a browser; any exception there is printed. Other genders
        // request the next photo-rating target instead.
        heartIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.gender == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage("하트는 좋아요! 하시면 운영자가 48시간 내 확인 후 바로 지급해드려요.")
                            .setPositiveButton(R.string.like_facebook, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (getParentFragment() instanceof StoreFragment) {
                                        ((StoreFragment) getParentFragment()).updateHeartCount(16);
                                    }
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        String link = TextUtil.buildFacebookLink(getContext(), "https://m.facebook.com/example-page", "FACEBOOK_PAGE_ID");
                                        Uri data = Uri.parse(link);
                                        browserIntent.setData(data);
                                        startActivity(browserIntent);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                } else {
                    loadNextPhotoCharmTarget();
                }
            }
        });

        // The photo icon opens page 24, and the review count text opens page 7 on tab 1, both with
        // source 5.
        photoIconView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 5);
                activity.openPage(24, bundle);
            }
        });
        txtReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 5);
                bundle.putInt("tab", 1);
                activity.openPage(7, bundle);
            }
        });
        return starBannerView;
    }

    /**
     * With no rewardJson yet, it subscribes to id 73 and returns; handleLiveResponse calls back
     * once the body is stored. paidSummary is read below, and loadEventFor20s sets it before the
     * only direct call.
     */
    private void bindRewardView() {
        if (rewardJson == null) {
            observeData(73);
        } else {
            rewardLayout.setVisibility(View.VISIBLE);

            AnyTextView rewardTitle = (AnyTextView) rewardLayout.findViewById(R.id.reward_text_title);
            AnyButton rewardBadge = (AnyButton) rewardLayout.findViewById(R.id.reward_text_badge);
            AnyButton rewardReceived = (AnyButton) rewardLayout.findViewById(R.id.reward_text_received);
            AnyButton rewardComing = (AnyButton) rewardLayout.findViewById(R.id.reward_text_coming);
            TextView rewardPrevious = (AnyTextView) rewardLayout.findViewById(R.id.reward_text_line1);
            TextView rewardReceivedAmount = (AnyTextView) rewardLayout.findViewById(R.id.reward_received_amount);
            TextView rewardPrevious2 = (AnyTextView) rewardLayout.findViewById(R.id.reward_text_line3);
            TextView rewardComingAmount = (AnyTextView) rewardLayout.findViewById(R.id.reward_coming_amount);
            TextView rewardAfter = (AnyTextView) rewardLayout.findViewById(R.id.reward_text_after_title);
            TextView totalReviewAmount = (AnyTextView) rewardLayout.findViewById(R.id.reward_total_amount);
            TextView coupledCount = (AnyTextView) rewardLayout.findViewById(R.id.reward_text_couple_count);

            String txt1 = rewardJson.optString("text1");
            String txt2 = rewardJson.optString("text2");
            String txt3 = rewardJson.optString("text3");
            String txt4 = rewardJson.optString("text4");
            String txt5 = rewardJson.optString("text5");
            String txt6 = rewardJson.optString("text6");
            String txt7 = rewardJson.optString("text7");
            String txt8 = rewardJson.optString("text8");
            JSONArray boldArray = rewardJson.optJSONArray("text1_bold_arr");

            SpannableStringBuilder contentsBuilder = new SpannableStringBuilder(txt1);
            if (boldArray != null) {
                StringUtil.applyBoldSpans(activity, contentsBuilder, boldArray, txt1);
            }

            rewardTitle.setText(contentsBuilder);

            rewardBadge.setText(txt2);
            rewardPrevious.setText(txt3);
            rewardPrevious2.setText(txt4);
            rewardAfter.setText(txt5);
            JSONArray boldArray7 = rewardJson.optJSONArray("text7_bold_arr");
            SpannableStringBuilder contentsBuilder7 = new SpannableStringBuilder(txt7);
            if (boldArray7 != null) {
                StringUtil.applyBoldSpans(activity, contentsBuilder7, boldArray7, txt7);
            }
            rewardReceived.setText(contentsBuilder7);

            JSONArray boldArray8 = rewardJson.optJSONArray("text8_bold_arr");
            SpannableStringBuilder contentsBuilder8 = new SpannableStringBuilder(txt8);
            if (boldArray8 != null) {
                StringUtil.applyBoldSpans(activity, contentsBuilder8, boldArray8, txt8);
            }
            rewardComing.setText(contentsBuilder8);

            // Each amount is the paidSummary value plus 원. The number part gets applyNumberSpan
            // and the #c1325c color, so received 30000 shows 30000원 with 30000 highlighted.
            String received = paidSummary.optString("received");
            received = received + "원";
            SpannableStringBuilder amount = new SpannableStringBuilder(received);
            StringUtil.applyNumberSpan(activity, amount, paidSummary.optString("received"), received);
            StringUtil.applyColorSpan(amount, paidSummary.optString("received"), received, "#c1325c");
            rewardReceivedAmount.setText(amount);

            String coming = paidSummary.optString("coming");
            coming = coming + "원";
            amount = new SpannableStringBuilder(coming);
            StringUtil.applyNumberSpan(activity, amount, paidSummary.optString("coming"), coming);
            StringUtil.applyColorSpan(amount, paidSummary.optString("coming"), coming, "#c1325c");
            rewardComingAmount.setText(amount);

            String total = paidSummary.optString("total");
            total = total + "원";
            amount = new SpannableStringBuilder(total);
            StringUtil.applyNumberSpan(activity, amount, paidSummary.optString("total"), total);
            StringUtil.applyColorSpan(amount, paidSummary.optString("total"), total, "#c1325c");
            totalReviewAmount.setText(amount);

            String coupledValue = paidSummary.optString("count");
            // replaceAll swaps every lowercase n in text6 for the count: n pairs with count 4
            // becomes 4 pairs. Any other n in the text would be replaced as well.
            String processedCount = txt6.replaceAll("n", coupledValue);
            amount = new SpannableStringBuilder(processedCount);
            StringUtil.applyNumberSpan(activity, amount, paidSummary.optString("count"), processedCount);
            StringUtil.applyColorSpan(amount, paidSummary.optString("count"), processedCount, "#666666");
            coupledCount.setText(amount);

            rewardBadge.setOnClickListener(view -> onWriteReviewClick(view)
            );
            rewardReceived.setOnClickListener(view -> onReviewHelpClick(view)
            );
            rewardComing.setOnClickListener(view -> onReviewTabClick(view)
            );
        }
    }


    /**
     * Subscribes to id 69 until reviewJson exists. It then shows the guide, inflates the stub
     * before reviewStubLayout is read below (it is null until then), starts loadStarRank, and
     * fills three texts.
     */
    private void bindReviewView() {
        if (reviewJson == null) {
            observeData(69);
        } else {
            reviewLayout.setVisibility(View.VISIBLE);
            inflateStubLayout();
            // load star api
            loadStarRank();

            AnyTextView linkText = (AnyTextView) reviewLayout.findViewById(R.id.link_text_link);
            AnyTextView levelText = (AnyTextView) reviewLayout.findViewById(R.id.link_text_level);
            AnyTextView txtText = (AnyTextView) reviewLayout.findViewById(R.id.link_text_detail);

            String txt1 = reviewJson.optString("text");
            JSONArray boldArray = reviewJson.optJSONArray("bold_arr_text");

            SpannableStringBuilder spannableContent = new SpannableStringBuilder(txt1);
            if (boldArray != null) {
                StringUtil.applyBoldSpans(activity, spannableContent, boldArray, txt1);
            }

            linkText.setText(spannableContent);

            // Every n in text2 and text3 becomes coupleCount or paidPerCouple from loadPaidAmount;
            // n pairs with coupleCount 3 gives 3 pairs. That number is then highlighted in
            // #c73053.
            String txt = reviewJson.optString("text2").replace("n", coupleCount);

            spannableContent = new SpannableStringBuilder(txt);
            StringUtil.applyNumberSpan(activity, spannableContent, coupleCount, txt);
            StringUtil.applyColorSpan(spannableContent, coupleCount, txt, "#c73053");

            levelText.setText(spannableContent);

            txt = reviewJson.optString("text3").replace("n", paidPerCouple);
            spannableContent = new SpannableStringBuilder(txt);
            StringUtil.applyNumberSpan(activity, spannableContent, paidPerCouple, txt);
            StringUtil.applyColorSpan(spannableContent, paidPerCouple, txt, "#c73053");

            txtText.setText(spannableContent);

            reviewCountView = (AnyTextView) reviewStubLayout.findViewById(R.id.link_text_link2);
            groupNameView = (AnyTextView) reviewStubLayout.findViewById(R.id.link_text_level2);
            reviewCtaLayout = (LinearLayout) reviewStubLayout.findViewById(R.id.layout_cta_btn);
            reviewCtaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsDialog();
                }
            });
            // level_group is formatted with starLevel, which is 2 unless the paid-amount response
            // supplied one.
            reviewCountView.setText(String.format(getString(R.string.level_group), starLevel));
            groupNameView.setText(coupleCount);

            String btnTitle1 = reviewJson.optString("btn1_title", "");
            String btnTitle2 = reviewJson.optString("btn2_title", "");
            // The two buttons live in headerView. primaryButton is kept in a field because
            // loadStarRank's response changes its bottom margin.
            if (headerView != null) {
                primaryButton = (AnyButton) headerView.findViewById(R.id.btn_yes);
                AnyButton remainedButton = (AnyButton) headerView.findViewById(R.id.btn_no);
                primaryButton.setText(btnTitle1);
                remainedButton.setText(btnTitle2);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the first row whose sku contains today_some. Because 0 doubles as
                        // not found, a match at row 0 is ignored. Only type 0 rows carry a sku, so
                        // a match has a holder.
                        int selectedItem = 0;
                        for (int i=0; i<adapter.getCount(); i++) {
                            ReviewItem item = adapter.getItem(i);
                            if (item != null && item.sku != null) {
                                if (item.sku.contains("today_some")) {
                                    selectedItem = i;
                                    break;
                                }
                            }
                        }

                        if (selectedItem > 0)
                        {
                            // The selection index counts header views, hence the offset. A fresh
                            // view is built for the row to reach its holder, and clicking its
                            // btn_down runs that holder's onClick for the row. Any failure is
                            // printed and logged.
                            listView.setSelection(selectedItem + listView.getHeaderViewsCount());
                            try {
                                ReviewItemAdapter.ItemViewHolder holder = (ReviewItemAdapter.ItemViewHolder) adapter.getView(selectedItem, null, null).getTag();
                                holder.removeButton.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(e);
                            }
                        }
                    }
                });

                // The second button works only when the paid-amount response said a review is
                // available; otherwise it is hidden. A click logs 80 and requests the review
                // prompts when the parent is a StoreFragment.
                if (reviewAvailable) {
                    remainedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getParentFragment() instanceof StoreFragment) {
                                saveLog(80);
                                loadWordPleaseReview("COUPLE_REVIEW");
                            }
                        }
                    });
                } else {
                    remainedButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Subscribes to id 65 until bannerJson exists. It then shows the policy banner: bold spans on
     * the title, bold and #c1325c color spans on text1 and text2, and a link that opens page 38
     * asking for id 43 with source 5.
     */
    private void bindBannerView() {
        if (bannerJson == null) {
            observeData(65);
        } else {
            titleLayout.setVisibility(View.VISIBLE);

            AnyTextView titleText = (AnyTextView) titleLayout.findViewById(R.id.link_banner_title);
            AnyTextView detailText1 = (AnyTextView) titleLayout.findViewById(R.id.link_banner_detail1);
            AnyTextView detailText2 = (AnyTextView) titleLayout.findViewById(R.id.link_banner_detail2);
            AnyTextView linkText = (AnyTextView) titleLayout.findViewById(R.id.link_view_title);
            RelativeLayout linkView = (RelativeLayout) titleLayout.findViewById(R.id.layout_view_link);

            String txt = bannerJson.optString("title");
            JSONArray boldArray = bannerJson.optJSONArray("title_bold_arr");

            SpannableStringBuilder spannableContent = new SpannableStringBuilder(txt);
            if (boldArray != null) {
                StringUtil.applyBoldSpans(activity, spannableContent, boldArray, txt);
            }

            titleText.setText(spannableContent);

            txt = bannerJson.optString("text1");
            boldArray = bannerJson.optJSONArray("text1_bold_arr");
            JSONArray colorArray = bannerJson.optJSONArray("text1_color_arr");

            spannableContent = new SpannableStringBuilder(txt);
            if (boldArray != null) {
                StringUtil.applyBoldSpans(activity, spannableContent, boldArray, txt);
            }

            if (colorArray != null) {
                StringUtil.applyColorSpans(spannableContent, colorArray, txt, "#c1325c");
            }

            detailText1.setText(spannableContent);

            txt = bannerJson.optString("text2");
            boldArray = bannerJson.optJSONArray("text2_bold_arr");
            colorArray = bannerJson.optJSONArray("text2_color_arr");

            spannableContent = new SpannableStringBuilder(txt);
            if (boldArray != null) {
                StringUtil.applyBoldSpans(activity, spannableContent, boldArray, txt);
            }

            if (colorArray != null) {
                StringUtil.applyColorSpans(spannableContent, colorArray, txt, "#c1325c");
            }

            detailText2.setText(spannableContent);

            linkText.setText(bannerJson.optString("btn_title"));
            linkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle extras = new Bundle();
                    extras.putInt("from", 5);
                    extras.putInt("id_need_to_open", 43);
                    ((MainActivity) activity).openPage(38, extras);
                }
            });

        }
    }


    /**
     * Hands DisplayUtil.openRedirect a JSON object with redirect_to 70 and redirect_to_detail 60,
     * together with this screen's index and the gender.
     */
    private void openRedirectPage() {
        JSONObject coupon = new JSONObject();
        try {
            coupon.put("redirect_to", 70);
            coupon.put("redirect_to_detail", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DisplayUtil.openRedirect(activity, screenIndex, coupon, AppConstants.gender, null);
    }


    /**
     * Shown when the review-word response lacks popup_arr. Only button value 2 starts
     * RenviLinContainer; other values do nothing here.
     */
    private void showRenviLinDialog() {
        DialogHelper dlg = new DialogHelper();
        dlg.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    Intent intent = new Intent(activity, RenviLinContainer.class);
                    startActivity(intent);
                }
            }
        });
        dlg.showChoiceAlert(getContext(), getString(R.string.msg_moved_couple_review), false, "확인", "커플성공 리뷰 보기");
    }


    /**
     * Branch on the guide dialog's button: 1 continues the review flow, while 2 and 4 both log 88
     * and open page 39. In appMode 1 a follow-up dialog is built from renviLinToGo. A blank
     * title or message skips it and goes straight home.
     */
    private void showRewardDialog() {
        DialogHelper dlg = new DialogHelper();
        dlg.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Button 1 logs 89 and branches by gender. Gender 2 goes home after applyTabState,
                // and any gender other than 1 or 2 stops after the log.
                if (which == 1) {
                    saveLog(89);
                    if (AppConstants.gender == 1) {
                        String txt = JsonUtil.getString(renviLinToGo, "title");
                        String contents = JsonUtil.getString(renviLinToGo, "message");
                        String btn1 = JsonUtil.getStringOr(renviLinToGo, "btn1_title", "리뷰 작성하기");
                        String btn2 = JsonUtil.getStringOr(renviLinToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                        boolean btn1IsPositive = JsonUtil.getBoolean(renviLinToGo, "btn1_is_positive", true);

                        if (StringUtil.isBlank(txt) || StringUtil.isBlank(contents)) {
                            applyTabState();
                            TextUtil.moveToHome(activity);
                        } else {
                            // btn1IsPositive only swaps sides. Either way btn1 leads home after
                            // applyTabState with log 91, and btn2 opens page 39 with log 90. Both
                            // dialogs are non-cancelable, so the user must press one of the two
                            // buttons.
                            if (btn1IsPositive) {
                                new MaterialDialog.Builder(activity)
                                        .positiveColor(ContextCompat.getColor(activity, R.color.button_text_blue))
                                        .title(txt)
                                        .content(contents)
                                        .positiveText(btn1)
                                        .negativeText(btn2)
                                        .onPositive((dialogs, action) -> {
                                            onLeftCancel(dialogs, action);
                                        })
                                        .onNegative((dialogs, action) -> {
                                            onLeftOpen(dialogs, action);
                                        }).cancelable(false).show();
                            } else {
                                new MaterialDialog.Builder(activity)
                                        .positiveColor(ContextCompat.getColor(activity, R.color.button_text_blue))
                                        .title(txt)
                                        .content(contents)
                                        .positiveText(btn2)
                                        .negativeText(btn1)
                                        .onPositive((dialogs, action) -> {
                                            onRightOpen(dialogs, action);
                                        })
                                        .onNegative((dialogs, action) -> {
                                            onRightCancel(dialogs, action);
                                        }).cancelable(false).show();
                            }
                        }
                    } else if (AppConstants.gender == 2) {
                        applyTabState();
                        TextUtil.moveToHome(activity);
                    }
                } else if (which == 2) {
                    // Button values 2 and 4 take identical paths.
                    saveLog(88);
                    Bundle extras = new Bundle();
                    extras.putInt("from", screenIndex);
                    ((MainActivity) activity).openPage(39, extras);
                } else if (which == 4) {
                    saveLog(88);
                    Bundle extras = new Bundle();
                    extras.putInt("from", screenIndex);
                    ((MainActivity) activity).openPage(39, extras);
                }
            }

            private void onRightCancel(MaterialDialog dialogs, DialogAction action) {
                applyTabState();
                saveLog(91);
                TextUtil.moveToHome(activity);
            }

            private void onRightOpen(MaterialDialog dialogs, DialogAction action) {
                saveLog(90);
                Bundle extras = new Bundle();
                extras.putInt("from", screenIndex);
                ((MainActivity) activity).openPage(39, extras);
            }

            private void onLeftOpen(MaterialDialog dialogs, DialogAction action) {
                saveLog(90);
                Bundle extras = new Bundle();
                extras.putInt("from", screenIndex);
                ((MainActivity) activity).openPage(39, extras);
            }

            private void onLeftCancel(MaterialDialog dialogs, DialogAction action) {
                applyTabState();
                saveLog(91);
                TextUtil.moveToHome(activity);
            }
        });

        // infoList and renviLinBase come from the latest loadWordPleaseReview response.
        dlg.showReviewGuideDialog(getContext(), app, "COUPLE_REVIEW", infoList, renviLinBase);
    }

    /**
     * Assigned in bindReviewView when headerView exists; loadStarRank's response also reads it. A
     * click on reviewCtaLayout opens showOptionsDialog.
     */
    private AnyButton primaryButton;
    private LinearLayout reviewCtaLayout;

    /**
     * Saves a positive starLevel to preferences, then shows StarBenefitDialog with source 5. After
     * show(), its window is set to DisplayUtil's screen width through dpToPx minus 6 dp, with
     * wrapped height.
     */
    void showOptionsDialog() {
        if (starLevel > 0) {
            AppPrefs.saveStarLevel(activity, starLevel);
        }
        Dialog dlg = new StarBenefitDialog(activity, 5);
        dlg.show();
        if (dlg.getWindow() != null) {
            dlg.getWindow().setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPx(activity, 6.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Advances the popup chain from the popup that answered: 0 goes to 1; 1 goes to 4 if checked,
     * else 2; 2 goes to 3 if checked, else 4; 3 checked opens page 39; 4 checked opens the reward
     * dialog or popup 5, while 4 unchecked only logs; 5 checked opens RenviLinContainer, else the
     * reward dialog. For example, 1 unchecked then 2 checked logs 82 and 84 and shows popup 3.
     */
    @Override
    public void onOptionChosen(int position, boolean isChecked) {
        if (position == 0) {
            if (reviewTag.equals("COUPLE_REVIEW")) {
                saveLog(81);
                showPopupAt(1);
            }
        } else if (position == 1) {
            if (isChecked) {
                if (reviewTag.equals("COUPLE_REVIEW")) {
                    saveLog(83);
                }
                showPopupAt(4);
            } else {
                if (reviewTag.equals("COUPLE_REVIEW")) {
                    saveLog(82);
                }
                showPopupAt(2);
            }
        } else if (position == 2) {
            if (isChecked) {
                saveLog(84);
                showPopupAt(3);
            } else {
                saveLog(85);
                showPopupAt(4);
            }

        } else if (position == 3) {
            if (isChecked) {
                Bundle extras = new Bundle();
                extras.putInt("from", screenIndex);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openPage(39, extras);
                }
            }
        } else if (position == 4) {
            if (isChecked) {
                // With exactly 5 entries, the valid indexes are 0 to 4, so the chain ends in the
                // reward dialog instead of popup 5.
                if (this.popupArray.length() == 5) {
                    if (reviewTag.equals("COUPLE_REVIEW")) {
                        showRewardDialog();
                    }
                } else {
                    showPopupAt(5);
                }
                if (reviewTag.equals("COUPLE_REVIEW")) {
                    saveLog(87);
                }
            } else {
                if (reviewTag.equals("COUPLE_REVIEW")) {
                    saveLog(86);
                }
            }

        } else if (position == 5) {
            if (reviewTag.equals("COUPLE_REVIEW")) {
                if (isChecked) {
                    // Both the global AppConfig.openSortLatest and the sort_latest extra carry the
                    // newest-first flag to RenviLinContainer.
                    AppConfig.openSortLatest = true;
                    Intent intent = new Intent(activity, RenviLinContainer.class);
                    intent.putExtra("sort_latest", true);
                    startActivity(intent);
                } else {
                    showRewardDialog();
                }
            }
        }
    }

    /**
     * Shows popupArray entry index in a non-cancelable OptionDialog that reports to this fragment,
     * with selectedIndex set to index. Its window is sized like the one in showOptionsDialog. An
     * index past the array end makes optJSONObject pass null.
     */
    private void showPopupAt(int index) {
        OptionDialog dlg = new OptionDialog(activity, popupArray.optJSONObject(index));
        dlg.setCancelable(false);
        dlg.listener = this;
        dlg.selectedIndex = index;
        dlg.show();
        dlg.getWindow().setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPx(activity, 6.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Same setup as showPopupAt, with PresentDialog; it is used only for popup entry 0.
     */
    private void showInfoPopup(JSONObject shopInfo) {
        PresentDialog dlg = new PresentDialog(activity, shopInfo);
        dlg.setCancelable(false);
        dlg.listener = this;
        dlg.show();
        dlg.getWindow().setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPx(activity, 6.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends the stored user number unless it is 0 or negative, in which case AppConstants.userNo
     * is used. On success, heart_cnt becomes the global AppConstants.heartCount and the header
     * count is redrawn; errors are logged.
     */
    private void loadMyProfile() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        int userNo = AppPrefs.getUserNo(activity);
        Call<JsonObject> apiCall = service.getMyProfile("getMyProfile", userNo <= 0 ? AppConstants.userNo : userNo, "", "");
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "getMyProfile") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                restartDismissTimer();
                try {
                    AppConstants.heartCount = JsonUtil.getInt(jsonObject, "heart_cnt");
                    updateHeartCountText();
                } catch (Exception e) {
                    Logger.error(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects non-blank photo_list urls and the comma-separated photo numbers: photo 12,15 gives
     * [12, 15]. An empty photo still yields one empty entry, and blank urls are skipped, so the
     * two lists can differ in length. Page 42 opens for target_user_no only while an activity is
     * attached.
     */
    private void loadNextPhotoCharmTarget() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.getNextPhotoCharmTarget("getNextPhotoCharmTarget_v2", AppConstants.userNo);
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                restartDismissTimer();
                String photo = JsonUtil.getString(jsonObject, "photo");
                int targetUserNo = JsonUtil.getInt(jsonObject, "target_user_no");
                JSONArray photoList = JsonUtil.getArray(jsonObject, "photo_list");
                ArrayList<String> photoPaths = new ArrayList<>();
                ArrayList<String> photoNumbers = new ArrayList<>();
                for (int i = 0; i < photoList.length(); i++) {
                    String url = JsonUtil.getString(JsonUtil.getObject(photoList, i), "url");
                    if (!StringUtil.isBlank(url)) {
                        photoPaths.add(url);
                    }
                }
                String[] numbers = photo.split(",");
                for (String number : numbers) {
                    photoNumbers.add(number);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("from", screenIndex);
                bundle.putInt("user_no", targetUserNo);
                bundle.putString("is_more_alert_yn", "N");
                bundle.putStringArrayList("photo_paths", photoPaths);
                bundle.putStringArrayList("photo_paths_no", photoNumbers);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.openPage(42, bundle);
                }
            }
        });
    }

    /**
     * Starts the review prompt chain for tag. heart_received, popup_arr and info_list are
     * overwritten on every success, even with null. With popup_arr present, the FAQ ids default to
     * 41, show_review_after_faq to false and review_sort_latest to true, and popup entry 0 opens
     * first.
     */
    private void loadWordPleaseReview(String tag) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.getWordPleaseReview("review/getWordPleaseReview_v4", AppConstants.userNo, String.valueOf(tag), "store");
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "review/getWordPleaseReview_v4") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                restartDismissTimer();
                heartReceived = jsonObject.optBoolean("heart_received");
                popupArray = jsonObject.optJSONArray("popup_arr");
                infoList = jsonObject.optJSONArray("info_list");
                // Without popup_arr only the simple dialog is shown, and renviLinToGo,
                // renviLinBase and the FAQ fields keep their previous values.
                if (popupArray == null) {
                    showRenviLinDialog();
                } else {
                    renviLinToGo = jsonObject.optJSONObject("couple_review_to_go");
                    renviLinBase = jsonObject.optJSONObject("couple_review_base");
                    JSONObject faqJson = jsonObject.optJSONObject("go_to_faq");
                    manFaqValue = faqJson.optInt("man", 41);
                    womanFaqValue = faqJson.optInt("woman", 41);
                    showReviewAfterFaq = faqJson.optBoolean("show_review_after_faq", false);
                    reviewSortLatest = faqJson.optBoolean("review_sort_latest", true);
                    showInfoPopup(popupArray.optJSONObject(0));
                }
            }
        });
    }

    /**
     * Asks whether a like-once comparison is available. If it is, a compare dialog shows the
     * prices of the clicked sku, like_30_day and like_90_day. Button value 1 or -1 opens
     * like_once, 2 opens like_30_day, 3 opens like_90_day, and any other value does nothing. The
     * price lookup expects all three skus to be known to app.
     */
    private void loadLikeProduct(String sku) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.compareLikeOnce("compareLikeOnce30_v2", AppConstants.userNo, "click_product");
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "compareLikeOnce30_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                restartDismissTimer();
                if (jsonObject.optBoolean("available", false)) {
                    int[] prices = {app.findItemBySku(sku).price, app.findItemBySku("like_30_day").price, app.findItemBySku("like_90_day").price};
                    DialogHelper dlg = new DialogHelper();
                    dlg.setButtonListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.log("which : " + which);
                            Bundle data = new Bundle();
                            data.putInt("from", 5);
                            if (which != 1 && which != -1) {
                                if (which == 2) {
                                    data.putString("sku", "like_30_day");
                                    ((MainActivity) activity).openPage(6, data);
                                } else if (which == 3) {
                                    data.putString("sku", "like_90_day");
                                    ((MainActivity) activity).openPage(6, data);
                                }
                            } else {
                                data.putString("sku", "like_once");
                                ((MainActivity) activity).openPage(6, data);
                            }
                        }
                    });
                    dlg.showCompareDialog(getContext(), prices);
                } else {
                    // When no comparison is available, the clicked sku's detail page opens
                    // directly with source 5.
                    Bundle data = new Bundle();
                    data.putInt("from", 5);
                    data.putString("sku", sku);
                    ((MainActivity) activity).openPage(6, data);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Binds the common views first, then chooses the first header request.
        View rootView = inflater.inflate(R.layout.fragment_product_list, container, false);
        super.bindViews(rootView, inflater, container);

        Logger.debug("onCreateView ProductListFrag");
        screenName  = "ProductListFrag";
        // A null birthday skips the event check and loads the paid amount.
        if(AppConstants.birthday != null) {
            // This branch runs only for appMode 1 with joinState 0. The first four chars of
            // birthday are parsed as the year, and Integer.valueOf throws NumberFormatException if
            // they are not digits. A result of 24 or less takes the event path. Every other case
            // loads the paid amount.
            if ((AppConstants.gender == 1) && (AppConstants.joinState == 0) && (AppConstants.birthday.length() >= 4)) {
                String joinYear = AppConstants.birthday.substring(0, 4);

                // The parsed year goes through app.calculateAge; a result of 24 or less requests
                // the event, and anything higher requests the paid amount.
                if ((app.calculateAge(Integer.valueOf(joinYear)) <= 24)) {
                    loadEventFor20s();
                } else {
                    loadPaidAmount();
                }
            } else {
                loadPaidAmount();
            }
        } else {
            loadPaidAmount();
        }

        // Id 44 stays observed for the view's lifetime and is never removed, so every header text
        // update redraws the titles through bindHeaderText.
        EventHub.of(44).observe(getViewLifecycleOwner(), dataValue -> bindHeaderText(dataValue));

        return rootView;
    }

    /**
     * An available event stores the whole response as paidSummary and draws the reward block;
     * otherwise it falls back to loadPaidAmount. Failure has no override, so in that case no
     * header block is requested.
     */
    private void loadEventFor20s() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = service.getEventFor20s("added_area/event_for_20s", AppConstants.userNo);
        apiCall.enqueue(new ApiCallback(activity, "added_area/event_for_20s") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                boolean available = jsonObject.optBoolean("available", false);
                if (available) {
                    paidSummary = jsonObject;
                    bindRewardView();
                } else{
                    loadPaidAmount();
                }
            }
        });
    }

    /**
     * Groups thousands, so 1234567 becomes 1,234,567. heartCountView is null until onViewBound
     * runs, and the text is then skipped.
     */
    void updateHeartCountText() {

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatted = formatter.format(AppConstants.heartCount);

        if(heartCountView != null) {
            heartCountView.setText(formatted);
        }
    }

    /**
     * Creates the adapter and the header before any rows can arrive. The header is added before
     * setAdapter, which older Android versions require. The current global heart count is shown
     * right away, before loadMyProfile refreshes it.
     */
    @Override
    public void onViewBound(View view) {

        adapter = new ReviewItemAdapter(activity, new ArrayList<>());

        listView = (ListView) view.findViewById(R.id.list_review);
        headerView = View.inflate(activity, R.layout.item_coupon_apply, null);
        listView.addHeaderView(headerView);
        headerView.findViewById(R.id.text_see_other).setOnClickListener(this);

        titleLayout = (ConstraintLayout) headerView.findViewById(R.id.layout_banner);
        rewardLayout = (ConstraintLayout) headerView.findViewById(R.id.layout_reward_banner);
        reviewLayout = (ConstraintLayout) headerView.findViewById(R.id.layout_couple_review_guide);
        topStarLayout = (LinearLayout) headerView.findViewById(R.id.layout_couple_review_before_passing);

        headerText = (AnyTextView) headerView.findViewById(R.id.title_store);
        paidAmountView = (AnyTextView) headerView.findViewById(R.id.link_text_paid_amount);
        coupledCountView = (AnyTextView) headerView.findViewById(R.id.link_text_paid_coupled_count);

        stubView = (ViewStub) headerView.findViewById(R.id.layout_couple_review_link);
        messageView = (AnyTextView) headerView.findViewById(R.id.link_text_message);
        starIconView = (ImageView) headerView.findViewById(R.id.link_img_photo_review_icon);
        starInfoView = (AnyTextView) headerView.findViewById(R.id.link_text_card_detail);

        footerView = headerView.findViewById(R.id.layout_couple_review);
        subText = (AnyTextView) headerView.findViewById(R.id.title_store_sub);

        heartCountView = (TextView) headerView.findViewById(R.id.text_point);

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formatted = formatter.format(AppConstants.heartCount);

        heartCountView.setText(formatted);

        listView.setAdapter(adapter);

        // The adapter is new and starts empty. When the 500 ms check below skips the load, the
        // list shows only its header.
        adapter.clear();

        if(lastLoadTime == 0) {
            loadReviewList();
            lastLoadTime = System.currentTimeMillis();
        }else{
            // Loads only when the previous load is more than 500 ms old, and restarts that window
            // each time it loads.
            if(System.currentTimeMillis() - lastLoadTime > 500) {
                loadReviewList();
                lastLoadTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Only the header's text_see_other link is registered with this listener; it opens the review
     * tab.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.text_see_other) {
            openReviewTab();
        }
    }
}
