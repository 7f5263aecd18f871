package app.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.LiveData;
import api.ApiCallback;
import api.ApiClient;
import api.ApiService;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.TextUtil;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyTextView;
import data.ApiResponse;
import dialog.DialogAction;
import dialog.Dialogs;
import loader.Loader;
import net.ApiCall;
import store.ItemCategory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// MatchUser, runPopupStep and checkUserStatus are declared in the other parts of this class.
public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {

	private static int cardSpacing;
	private ArrayList items;
	private Loader adapterHolder;
	private LinearLayout headerLayout;
	private TextView dateText;
	private TextView subtitleText;
	private ViewStub bannerStub;
	private LinearLayout bannerLayout2;
	private LinearLayout buttonRow;
	private AutoScrollViewPager bannerPager;
	private RelativeLayout bannerLayout;
	private ViewStub adStub;
	private ViewStub hiddenStub;
	private ViewStub photoStub3;
	private ViewStub emptyStub;
	private ViewStub photoStub5;
	private ViewStub photoStub6;
	private ViewStub photoStub7;
	private ViewStub filterStub;
	private ViewStub photoStub9;
	private ViewStub photoStub10;
	private ViewStub photoStub11;
	private ViewStub photoStub12;
	private ViewStub photoStub13;
	private ViewStub photoStub14;
	private ViewStub photoStub15;
	private LinearLayout dataLayout;
	private TextView countdownLabel;
	private LinearLayout bottomLayout;
	private Handler handler2;
	private ArrayList filterItems;
	private ArrayList cachedItems;
	private ArrayList extraItems;
	private ArrayList recentItems;
	private ArrayList avatarItems;
	private View bottomBar;
	private View headerView;
	private View footerView;
	private AnyTextView bottomText1;
	private StringBuilder logBuilder;
	private TextView bottomTextView;
	private SpannableStringBuilder pendingSpan;
	private boolean isFirstLoad = true;
	private StringBuilder dateTextBuilder;
	private int dayOffset;
	private int pageIndex = 1;
	private String headerTitle;
	private String headerText;
	private String alertTitle = "";
	private String alertText = "";
	private String nickTitle = "";
	private String endTime = "";
	private boolean hasItems;
	private boolean isLoaded;
	private boolean isLoaded2;
	private int currentIndex;
	private int retryCount;
	private int currentBannerIndex;
	private boolean bannerInited;
	private boolean hasChanges;
	private int countView1;
	private int countView2;
	private int countView3;
	private ArrayList coupons;
	private ArrayList avatarViews;
	private AnyTextView filterTabTwoSecondaryText;
	private AnyTextView filterTabThreeSecondaryText;
	private AnyTextView filterTabFourSecondaryText;
	private AnyTextView bonusText;
	private ViewStub filterStub2;
	private View filterView1;
	private LinearLayout filterLayoutB;
	private LinearLayout container3;
	private LinearLayout filterLayoutD;
	private AnyTextView countText2;
	private TextView countText;
	private AnyTextView countText22;
	private int accentColor;
	private int headerHeight;
	private int cardHeight;
	private AnyTextView bannerTextView;

	private void bindViews(View view) {
	    this.headerLayout = view.findViewById(R.id.header_layout);
	    this.dateText = view.findViewById(R.id.txt_date);
	    this.subtitleText = view.findViewById(R.id.txt_subtitle);
	    this.filterStub2 = view.findViewById(R.id.filter_stub_2);
	    this.bannerStub = view.findViewById(R.id.banner_stub);
	    if (AppConstants.eventMode == 3) {
	        ViewStub stub = view.findViewById(R.id.banner_stub_3in1);
	        // A ViewStub leaves its parent once inflated, so this check keeps a second bindViews
	        // call from inflating the same stub twice and finds the views already in the tree
	        // instead.
	        if (stub.getParent() != null) ((ViewStub) view.findViewById(R.id.banner_stub_3in1)).inflate();
	        this.bannerLayout2 = view.findViewById(R.id.banner_layout);
	        TextView daysText = view.findViewById(R.id.txt_5day);
	        TextView dateRange = view.findViewById(R.id.txt_date_ranges);
	        view.findViewById(R.id.btn_question).setOnClickListener(this);
	        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
	        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy.MM.dd");
	        try {
	            Date startDate = inputFormat.parse(AppConstants.eventStartDate);
	            String displayStart = outputFormat.format(startDate);
	            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
	            calendar.setTime(startDate);
	            // eventDays must be an integer string; only ParseException is caught, so a
	            // non-numeric value is not handled here. With eventDays "5", a start on day 1 of a
	            // month shows day 6 as the end.
	            calendar.add(Calendar.DATE, Integer.parseInt(AppConstants.eventDays));
	            String displayEnd = outputFormat.format(calendar.getTime());
	            daysText.setText(AppConstants.eventDays + "일간");
	            dateRange.setText("(" + displayStart + " ~ " + displayEnd + ")");
	        } catch (ParseException e) {
	            e.printStackTrace();
	        }
	        this.buttonRow = view.findViewById(R.id.btn_select_range);
	    }
	    this.bannerPager = view.findViewById(R.id.view_pager);
	    this.bannerLayout = view.findViewById(R.id.banner_layout_2);
	    this.adStub = view.findViewById(R.id.ad_stub_bldg);
	    this.hiddenStub = view.findViewById(R.id.hidden_stub_bldg);
	    this.photoStub3 = view.findViewById(R.id.photo_stub_bldg_3);
	    this.emptyStub = view.findViewById(R.id.empty_stub_bldg);
	    this.photoStub5 = view.findViewById(R.id.photo_stub_bldg_5);
	    this.photoStub6 = view.findViewById(R.id.photo_stub_bldg_6);
	    this.photoStub7 = view.findViewById(R.id.photo_stub_bldg_7);
	    this.filterStub = view.findViewById(R.id.filter_stub_bldg);
	    this.photoStub9 = view.findViewById(R.id.photo_stub_bldg_9);
	    this.photoStub10 = view.findViewById(R.id.photo_stub_bldg2);
	    this.photoStub11 = view.findViewById(R.id.photo_stub_bldg_3_2);
	    this.photoStub12 = view.findViewById(R.id.photo_stub_bldg_4_2);
	    this.photoStub13 = view.findViewById(R.id.photo_stub_bldg_5_2);
	    this.photoStub14 = view.findViewById(R.id.photo_stub_bldg_6_2);
	    this.photoStub15 = view.findViewById(R.id.photo_stub_bldg_7_2);
	    this.dataLayout = view.findViewById(R.id.data_layout);
	}

	private void openUserProfile(MatchUser user, View view, Dialogs dialogs, DialogAction action) {
	    // The dialogs and action are not used; only the user and view are passed on.
	    checkUserStatus(user, view);
	}

	private void loadLayoutConfig(LiveData data, ApiResponse response) {
	    if (response != null) {
	        // Called only for a non-null response, before the JSON is parsed.
	        data.n(this);
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            // These defaults apply only when the key is missing. "text_color" must be a string
	            // Color.parseColor accepts.
	            accentColor = Color.parseColor(json.optString("text_color", "#517DFF"));
	            headerHeight = DisplayUtil.dpToPx(activity, json.optInt("left_padding", 124));
	        } catch (JSONException ignored) {}
	    }
	}

	private void loadExamples(ApiResponse response) {
	    if (response != null) {
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            app.setExamples(json.optJSONArray("examples"));
	        } catch (JSONException ignored) {}
	    }
	}

	private void loadAlertText(ApiResponse response) {
	    if (response != null) {
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            // optString gives "" for a missing key, so a reply without a title or text clears
	            // the earlier value.
	            alertTitle = json.optString("title");
	            alertText = json.optString("text");
	        } catch (JSONException ignored) {}
	    }
	}

	private void loadNoticeText(ApiResponse response) {
	    if (response != null) {
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            // As with the alert text, a missing key clears the earlier value to "".
	            nickTitle = json.optString("title");
	            endTime = json.optString("text");
	        } catch (JSONException ignored) {}
	    }
	}

	private void loadReviewLimits(LiveData data, ApiResponse response) {
	    if (response != null) {
	        data.n(this);
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            JSONObject subObj = json.optJSONObject("min_max_values");
	            if (subObj != null) {
	                // The defaults 1 and 3 apply only when "min_max_values" exists. Without that
	                // object, the AppConfig limits keep their earlier values.
	                AppConfig.minReviewAccessCount = subObj.optInt("min_access_count_to_show_review_after_bouhgt_like_30_item", 1);
	                AppConfig.maxReviewAccessCount = subObj.optInt("max_access_count_to_show_review_after_bouhgt_like_30_item", 3);
	            }
	            // This resets pageIndex to 1 whenever the key is missing but the JSON parses.
	            pageIndex = json.optInt("update_alert_day_limit", 1);
	        } catch (JSONException ignored) {}
	    }
	}

	// Inflates one stub per filter item (or reuses the already inflated view) and collects its image view.
	private void collectAvatarViews() {
	    ArrayList<ViewStub> stubs = new ArrayList<>();
	    stubs.add(adStub);
	    stubs.add(hiddenStub);
	    stubs.add(photoStub3);
	    stubs.add(emptyStub);
	    stubs.add(photoStub5);
	    stubs.add(photoStub6);
	    stubs.add(photoStub7);
	    stubs.add(filterStub);
	    stubs.add(photoStub9);
	    stubs.add(photoStub10);
	    stubs.add(photoStub11);
	    stubs.add(photoStub12);
	    stubs.add(photoStub13);
	    stubs.add(photoStub14);
	    stubs.add(photoStub15);

	    ArrayList<Integer> imageIds = new ArrayList<>();
	    imageIds.add(R.id.img_ad_bldg);
	    imageIds.add(R.id.img_hidden_bldg);
	    imageIds.add(R.id.img_photo_bldg_3);
	    imageIds.add(R.id.img_empty_bldg);
	    imageIds.add(R.id.img_photo_bldg_5);
	    imageIds.add(R.id.img_photo_bldg_6);
	    imageIds.add(R.id.img_photo_bldg_7);
	    imageIds.add(R.id.img_filter_bldg);
	    imageIds.add(R.id.img_photo_bldg_9);
	    imageIds.add(R.id.img_photo_bldg2);
	    imageIds.add(R.id.img_photo_bldg_3_2);
	    imageIds.add(R.id.img_photo_bldg_4_2);
	    imageIds.add(R.id.img_photo_bldg_5_2);
	    imageIds.add(R.id.img_photo_bldg_6_2);
	    imageIds.add(R.id.img_photo_bldg_7_2);

	    // stubs and imageIds must stay in the same order so index i pairs each stub with its own
	    // image id. filterItems may hold at most 15 entries, one per stub.
	    avatarViews.clear();
	    for (int i = 0; i < filterItems.size(); i++) {
	        // A stub that was inflated earlier no longer has a parent, so its image is looked up
	        // in headerView instead of inflating again.
	        if (stubs.get(i).getParent() != null) {
	            View inflated = stubs.get(i).inflate();
	            avatarViews.add((ImageView) inflated.findViewById(imageIds.get(i)));
	        } else {
	            avatarViews.add((ImageView) headerView.findViewById(imageIds.get(i)));
	        }
	    }
	}

	private void fetchNoticeCount() {
	    ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);
	    ApiCall<com.google.gson.j_2> call = service.getNoticeCount("getNoticeCount", AppConstants.userNo, "", "");
	    showLoading();
	    call.enqueue(new ApiCallback(app, "getNoticeCount") {
	        @Override
	        public void onFailure(ApiCall call, Throwable t) {
	            super.onFailure(call, t);
	            // Both the failure and success paths restart the dismiss timer and refresh the
	            // notice, so the loading state started above is not left open.
	            restartDismissTimer();
	            app.refreshNotice();
	        }

	        @Override
	        public void onSuccess(JSONObject response) {
	            super.onSuccess(response);
	            restartDismissTimer();
	            // A missing "newcnt" counts as 0 and hides the new-notice marker.
	            AppConfig.newNoticeCount = response.optInt("newcnt", 0);
	            MainActivity main = (MainActivity) D();
	            // The marker is only toggled when D() returns an activity.
	            if (main != null) {
	                if (AppConfig.newNoticeCount > 0) main.setNewMoreVisible(true);
	                else main.setNewMoreVisible(false);
	            }
	            app.refreshNotice();
	        }
	    });
	}

	private void fetchRecommendItem(int type) {
	    ((ApiService) ApiClient.getInstance().create(ApiService.class))
	            .post("store/recommendItem", AppConstants.userNo)
	            .enqueue(new ApiCallback(app, "store/recommendItem") {
	        @Override
	        public void onSuccess(JSONObject response) {
	            super.onSuccess(response);
	            boolean available = response.optBoolean("available", false);
	            String message = response.optString("message", "");
	            if (available) {
	                DialogHelper dialog = new DialogHelper();
	                dialog.setButtonListener((d, w) -> {
	                    Bundle args = new Bundle();
	                    args.putInt("from", 2);
	                    String sku = "today_some";
	                    for (int i = 0; i < app.products.size(); i++) {
	                        // There is no break, so when several of these SKUs are in
	                        // app.products, the last one in list order wins. If none match,
	                        // "today_some" is sent.
	                        if (((ItemCategory) app.products.get(i)).sku.equals("today_some_m_l")
	                                || ((ItemCategory) app.products.get(i)).sku.equals("today_some_m_m")
	                                || ((ItemCategory) app.products.get(i)).sku.equals("today_some_m_h")
	                                || ((ItemCategory) app.products.get(i)).sku.equals("today_some_f")) {
	                            sku = ((ItemCategory) app.products.get(i)).sku;
	                            Logger.log("today_some_sku : " + sku);
	                        }
	                    }
	                    args.putString("sku", sku);
	                    ((MainActivity) activity).openPage(6, args);
	                });
	                dialog.showCancelableMessage(L(), message, false);
	                // The popup type is recorded only when the popup is actually shown. Otherwise
	                // the popup chain moves on to step 5.
	                AppPrefs.putInt(L(), AppConstants.userNo, "POPUP_TODAY_OPEN_ITEM_INDUCE", type);
	            } else {
	                runPopupStep(5);
	            }
	        }
	    });
	}

	private void sendUserNoList() {
	    ArrayList<String> numbers = new ArrayList<>();
	    for (MatchUser user : (ArrayList<MatchUser>) items) {
	        // Every element of items must be a MatchUser, or this cast fails. The list holds
	        // getPriority values in item order, as strings.
	        numbers.add(String.valueOf(MatchUser.getPriority(user)));
	    }
	    Logger.log("user_no_list : " + numbers.toString());
	    app.setUserNoList(numbers);
	}

	private void bindConsultBanner(View view) {
	    if (view == null) return;
	    JSONObject data = AppConfig.csBanner;
	    // The method does nothing until both the view and AppConfig.csBanner are set.
	    if (data == null) return;

	    String line1 = data.optString("text_cs1");
	    String line2 = data.optString("text_cs2");
	    String buttonText = data.optString("cs_btn_title");
	    String highlightColor = data.optString("text_cs1_bold_color");
	    JSONArray boldWords1 = data.optJSONArray("text_cs1_bold_arr");
	    JSONArray boldWords2 = data.optJSONArray("text_cs2_bold_arr");

	    SpannableStringBuilder span1 = new SpannableStringBuilder(line1);
	    if (boldWords1 != null) {
	        for (int i = 0; i < boldWords1.length(); i++) {
	            String word = boldWords1.optString(i);
	            TextUtil.applyFont(activity, span1, line1, word, TextUtil.boldFont);
	            // Words in the first line get both the bold font and highlightColor.
	            TextUtil.applyColor(span1, line1, word, highlightColor);
	        }
	    }

	    AnyTextView consultTxt1 = view.findViewById(R.id.txt_consult1);
	    AnyTextView consultTxt2 = view.findViewById(R.id.txt_consult2);
	    AnyTextView btnTxt = view.findViewById(R.id.txt_consult_btn);
	    RelativeLayout btnLayout = view.findViewById(R.id.btn_consult);

	    consultTxt1.setText(span1);

	    SpannableStringBuilder span2 = new SpannableStringBuilder(line2);
	    if (boldWords2 != null) {
	        for (int i = 0; i < boldWords2.length(); i++) {
	            String word = boldWords2.optString(i);
	            // Words in the second line get only the bold font, with no color.
	            TextUtil.applyFont(activity, span2, line2, word, TextUtil.boldFont);
	        }
	    }
	    consultTxt2.setText(span2);
	    btnTxt.setText(buttonText);
	    btnLayout.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Bundle args = new Bundle();
	            // The page opened is told which screen it came from, using the index set in
	            // newInstance.
	            args.putInt("from", screenIndex);
	            ((MainActivity) activity).openPage(39, args);
	        }
	    });
	}

	// Marks the matching entry in the match list as no longer public.
	private void markProfileHidden(int localIndex) {
	    // Returns without change when either list is missing or localIndex is past the end of
	    // items.
	    if (AppConfig.matchList == null || items == null || items.size() <= localIndex) return;
	    // An item is matched to a matchList entry by comparing MatchUser.getTimestamp with
	    // "match_no".
	    long matchNo = MatchUser.getTimestamp((MatchUser) items.get(localIndex));
	    int i = 0;
	    while (true) {
	        if (i < AppConfig.matchList.length()) {
	            JSONObject entry = AppConfig.matchList.optJSONObject(i);
	            if (entry != null && matchNo == entry.optLong("match_no")) {
	                try {
	                    // This edits the shared AppConfig.matchList entry in place, so every
	                    // reader of that list sees the profile as not public.
	                    entry.put("is_profile_public", false);
	                    if (AppConstants.userType == 2) {
	                        entry.put("photo_mosaic", false);
	                    }
	                } catch (JSONException ignored) {
	                }
	                // Only the first entry with this match_no is updated.
	                break;
	            }
	            i++;
	        } else break;
	    }
	}

	public static ScheduleFragment newInstance(int index, Bundle args) {
	    ScheduleFragment fragment = new ScheduleFragment();
	    fragment.T1(args);
	    // screenIndex is set after construction and is later passed as "from" when the consult
	    // page is opened.
	    fragment.screenIndex = index;
	    return fragment;
	}
}
