/*
 * Shows a scrollable list of match cards with a header (date, countdowns, rotating banners, filter
 * tabs) and a footer (rank and consult texts), and sends card actions to the server before it
 * opens a profile or uses an item. onCreate builds the colors, text buffers and two ticker
 * handlers. onResume attaches the header and adapter, re-registers the event observers and picks
 * one load path. Server pages land in AppConfig.profileList, which updateMatchList filters into
 * items for CardAdapter to bind row by row. After the first load, runPopupStep moves through a
 * chain of popups. Static package-level accessors forward to private fields and methods so the
 * nested handlers, listeners and adapters can reach them.
 */
package app.profile;

import retrofit2.Call;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyTextView;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import indicator.RingIndicatorView;
import app.loader.Loader;
import app.api.ApiResponse;
import app.dibs.TabsFragment;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.CaptureManager;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.StringUtil;
import app.util.TextUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.RelativeLayout;
import app.util.JsonUtil;
import com.peldavio.someday.R;
import com.peldavio.someday.custom.LoopPagerAdapter;
import com.peldavio.someday.widget.AnyButton;
import org.json.JSONArray;
import android.widget.ImageView;
import app.util.DialogHelper;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.model.ItemCategory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.dialog.LimitedOfferDialog;
import app.callback.DialogClickListener;
import app.util.ResponseParser;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Window;
import java.util.Locale;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.AbsListView;
import java.text.DateFormat;
import java.util.Collections;
import app.dialog.ExpiredItemDialog;
import android.os.Build;
import android.view.WindowManager;
import androidx.viewpager.widget.ViewPager;
import com.peldavio.someday.activity.IntroActivity;
import android.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import image.MosaicTransform;
import android.view.Gravity;
import androidx.viewpager.widget.PagerAdapter;
import java.util.Comparator;

/**
 * 이상형 정보 배너, 노출설정 필터, 카드 리스트를 담당한다.
 *
 * Fragment with a list, a header (offer countdown, banner, four filter tabs) and server actions on
 * list items. The static methods taking a ScheduleFragment let nested and outside classes in the
 * package read or set its private state and call its private methods.
 *
 * Fragment that loads the day's cards and the rotating banner, and checks with the server before
 * it opens a profile or uses an item. The static getters and setters take the fragment as an
 * argument so that callers outside an instance can read and change its private fields.
 *
 * Fragment showing the match card list. It also serves as click listener and item action listener.
 */
public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {

	// Items
	private ArrayList items;
	/**
	 * Stub for the filter tab bar. inflateFilter inflates it once, collectAvatarViews also uses it
	 * as the eighth banner image stub, and getFilterLayout hands it out as a plain View so callers
	 * can hide the bar.
	 */
	private ViewStub filterStub;
	/**
	 * Banner JSON objects from banner/getBannerList, in server order. The pager's page count, each
	 * page's texts and button color, and the dot indicator colors are all read from this list by
	 * position.
	 */
	private ArrayList filterItems;
	/**
	 * Card background and tag spacer height in px (127 dp), used by CardAdapter when a card has no
	 * appeal tags. Read through getTabIndex.
	 */
	private int imageHeight;
	/**
	 * Card background and tag spacer height in px (165 dp), used when a card has appeal tags. Read
	 * through getOffset.
	 */
	private int cardHeight;
	/**
	 * Text color for the appeal tags on each card, read through getLastPosition. onResume resets
	 * it to the default blue, and the event 60 handler can replace it with the server's
	 * text_color.
	 */
	private int accentColor;
	// ListView
	private ListView listView;
	private int headerHeight;
	/**
	 * List header inflated in onResume. onResume rebuilds the header while this is null, so
	 * onDestroyView clears it to make the next view get a fresh header with its stubs resolved
	 * again.
	 */
	private View headerView;
	/**
	 * Rotating banner pager. onPause and onCardClicked stop its auto-scroll, and both resume paths
	 * start it again.
	 */
	private AutoScrollViewPager bannerPager;
	/**
	 * The one page listener on the banner pager. loadBannerList removes the previous listener
	 * before it adds a new one, so each page change updates the dots once.
	 */
	private ViewPager.OnPageChangeListener bannerPageListener;
	/**
	 * Rank footer added to the list by the first applyBanner call and reused by every later call.
	 */
	private View footerView;
	private ViewStub bannerStub;
	/**
	 * Date label in the header. updateMatchList compares its text with the first card's date label
	 * to decide whether that card draws its own date line.
	 */
	private TextView dateText;
	private View bannerView;
	private TextView countText;
	private View filterView1;
	private View bottomBar;
	private AnyTextView countText2;
	private String statusMessage;
	private AnyTextView bonusText;
	// Adapter
	private CardAdapter listAdapter;
	/**
	 * Excluded user numbers kept as strings, read from the comma-separated cached id preference.
	 * updateMatchList leaves out any card whose user_no appears here.
	 */
	private ArrayList coupons;
	private ArrayList cachedItems;
	// Loading
	private Loader loader;
	/**
	 * Image views found in the inflated banner stubs, one per banner, rebuilt by
	 * collectAvatarViews and copied into cached to serve as the pager's dot indicators.
	 */
	private ArrayList avatarViews;
	/**
	 * Fast ticker that copies dateBuilder into the subtitle and reschedules itself every gravity
	 * milliseconds.
	 */
	private Handler countdownHandler;
	/**
	 * One-second ticker that rebuilds dateBuilder and advances the offer countdown.
	 */
	private Handler handler2;
	private AnyTextView actionText;
	private AnyTextView filterTabThreePrimaryText;
	/**
	 * Date key compared with 6 or 7 in popup step 3; a value of 0 also makes the first card draw
	 * its own date line and hides the header date row.
	 */
	private int currentDateKey;
	private int selectedOption;
	/**
	 * Age bounds sent to page 48 by openSomeScreen. loadFirstCards fills them from some_age_min
	 * and some_age_max through setScrollOffset and setPhotoCount.
	 */
	private int ageMin;
	private int ageMax;
	private AnyTextView filterTabThreeSecondaryText;
	private AnyTextView filterTabFourTertiaryText;
	private AnyTextView countText2Bottom;
	private LinearLayout buttonRow;
	private AnyTextView ticketCountText;
	/**
	 * Stub for the start-day notice, set in onViewBound. loadStartDay hides it when startDayState
	 * is above 0 and otherwise inflates it once.
	 */
	private ViewStub contentStub;
	/**
	 * Last estimated scroll offset in px of the list, read and written by the scroll listener
	 * through getCurrentScrollY and setCurrentScrollY.
	 */
	private int scrollOffset;
	private TextView bottomTextView;
	/**
	 * Start-day buttons, set when loadStartDay inflates the notice; both use this fragment as
	 * click listener, and onDestroyView clears them.
	 */
	private ImageButton prevButton;
	private ImageButton nextButton;
	private int infoVisibility;

	/**
	 * Weekday labels indexed by Calendar.DAY_OF_WEEK minus 1, so index 0 pairs with Sunday.
	 */
	final String[] weekdayNames = {"일", "월", "화", "수", "목", "금", "토"};
	/**
	 * When true, CardAdapter stops adding appeal tags once their combined length passes 12
	 * characters.
	 */
	private boolean isLoading = false;
	private TextView countdownLabel = null;
	private StringBuilder logBuilder = null;
	private StringBuilder hourBuilder = null;
	private SpannableStringBuilder pendingSpan = null;
	private int accentColorA = 0;
	private int secondaryColor = 0;
	private int tertiaryColor = 0;
	/**
	 * Delay in ms between CountdownHandler messages, and also the first delay after each resume.
	 */
	private int gravity = 17;
	/**
	 * CountdownHandler writes the countdown into the subtitle only while this is true.
	 * clearTitleAndInput turns it off before leaving, and onFragmentResumed turns it back on.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Holds a six-character prefix followed by HH:mm:ss. updateDayCountdown replaces everything
	 * after the prefix on each one-second tick.
	 */
	private StringBuilder dateBuilder = null;
	private StringBuilder dateTextBuilder = null;
	/**
	 * Card row layout chosen in onCreate from AppConstants.gender. CardAdapter inflates it through
	 * getLastIndex.
	 */
	private int cardLayoutRes = 0;
	/**
	 * Day limit for the update alert, from update_alert_day_limit (default 1). Popup step 5 runs
	 * the version check only while the stored induce count is below it.
	 */
	private int pageIndex = 1;
	private String nickname = "";
	private int minWidth = 152;
	private boolean isLoaded2 = false;
	/**
	 * Page number sent to cards/first by loadSomeList. Page 0 replaces AppConfig.profileList and
	 * any higher page appends to it; loadNextPage increments it and a failed request rolls it
	 * back.
	 */
	private int clickCount = 0;
	/**
	 * When true, the some button reloads the list in place with mode 2 instead of opening page 48.
	 */
	private boolean bannerInited = false;
	/**
	 * Mode sent with each loadSomeList request: 1 after a filter change or a pending match, 2 from
	 * the some button.
	 */
	private int pendingCount = 0;
	/**
	 * Negative line spacing in px (-2 dp here, -4 dp for offsetLarge) for the two card title
	 * lines; CardAdapter applies the larger one only to the cancelled color state.
	 */
	private int offsetSmall = 0;
	private int offsetLarge = 0;

    private static int savedListTop;
    private static int selectedUserNo;
    private ArrayList cardList;
    private LinearLayout headerLayout;
    private String headerTitle;
    private AnyTextView headerTitleText;
    private String headerSubTitle;
    private AnyTextView headerSubTitleText;
    private String headerDescription;
    private ArrayList todayCards;
    private ArrayList someCards;
    private ArrayList todaySomeCards;
    private int bannerCount;
    private ArrayList bannerItems;
    private int bannerPosition;
    private BannerPagerAdapter pagerAdapter;
    private int bannerWidth;
    private LoopPagerAdapter actionSheet;
    private int bannerHeight;
    private RelativeLayout bannerLayout;
    private LinearLayout emptyLayout;
    private ViewStub noticeStub;
    private TextView emptyTitleText;
    private ViewStub guideStub;
    private TextView emptyMessageText;
    private ViewStub eventStub;
    private LinearLayout countLayout;
    private ViewStub couponStub;
    private View dividerView;
    private ViewStub rewardStub;
    private ViewStub inviteStub;
    private View popupView;
    private ViewStub reviewStub;
    private View overlayView;
    private String emptyTitle;
    private ViewStub premiumStub;
    private AnyTextView popupTitleText;
    private String emptyMessage;
    private ViewStub todayStub;
    private AnyTextView popupMessageText;
    private CardAdapter cardAdapter;
    private ViewStub someStub;
    private ArrayList popupItems;
    private ViewStub matchStub;
    private ViewStub chargeStub;
    private ViewStub attendanceStub;
    private ViewStub surveyStub;
    private ViewStub noticeBannerStub;
    private LinearLayout tabLayout;
    private ArrayList tabViews;
    private ArrayList tabTexts;
    private LinearLayout filterFirstLayout;
    private LinearLayout filterSecondLayout;
    private LinearLayout filterThirdLayout;
    private LinearLayout filterFourthLayout;
    private AnyTextView firstLabelText;
    private AnyTextView secondLabelText;
    private AnyTextView thirdLabelText;
    private int firstVisibleTop;
    private AnyTextView fourthLabelText;
    private int firstVisiblePosition;
    private AnyTextView firstCountText;
    private int itemCount;
    private AnyTextView secondCountText;
    private int pageCount;
    private AnyTextView thirdCountText;
    private AnyTextView fourthCountText;
    private AnyTextView firstInfoText;
    private AnyTextView secondInfoText;
    private AnyTextView thirdInfoText;
    private LinearLayout titleLayout;
    private AnyTextView fourthInfoText;
    private ViewStub titleStub;
    private int tabIndex;
    private TextView titleText;
    private int tabCount;
    private int tabWidth;
    private int tabHeight;
    final String[] weekDays = {"일", "월", "화", "수", "목", "금", "토"};
    private int selectedIndex = 0;
    private TextView toastText = null;
    private boolean isRefreshing = false;
    private StringBuilder timeBuilder = null;
    private SpannableStringBuilder messageBuilder = null;
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    private int resetHour = 17;
    private boolean isTimerActive = true;
    private StringBuilder countdownBuilder = null;
    private StringBuilder remainBuilder = null;
    private int requestCount = 0;
    private int page = 1;
    private String areaCode = "";
    private String subAreaCode = "";
    private String ageRange = "";
    private String keyword = "";
    private int currentPage = 1;
    private int bannerOffset = 152;
    private boolean isBannerShown = false;
    private boolean isFilterChanged = false;
    private int retryCount = 0;
    private boolean isPopupShown = false;
    private boolean isEmpty = false;
    private int todayCount = 0;
    private int someCount = 0;
    private int todaySomeCount = 0;

	private static int cardSpacing;
	private Loader adapterHolder;
	private TextView subtitleText;
	private LinearLayout bannerLayout2;
	private ViewStub adStub;
	private ViewStub hiddenStub;
	private ViewStub photoStub3;
	private ViewStub emptyStub;
	private ViewStub photoStub5;
	private ViewStub photoStub6;
	private ViewStub photoStub7;
	private ViewStub photoStub9;
	private ViewStub photoStub10;
	private ViewStub photoStub11;
	private ViewStub photoStub12;
	private ViewStub photoStub13;
	private ViewStub photoStub14;
	private ViewStub photoStub15;
	private LinearLayout dataLayout;
	private LinearLayout bottomLayout;
	private ArrayList extraItems;
	private ArrayList recentItems;
	private ArrayList avatarItems;
	private AnyTextView bottomText1;
	private int dayOffset;
	private String headerText;
	private String alertTitle = "";
	private String alertText = "";
	private String nickTitle = "";
	private String endTime = "";
	/**
	 * has_more from the last page. The scroll listener asks for another page only while this is
	 * true.
	 */
	private boolean hasItems;
	/**
	 * top_cs_available from cards/first. When true the service notice block is bound, and
	 * AppConfig.serviceNoticeOn mirrors it.
	 */
	private boolean isLoaded;
	private int currentIndex;
	private int currentBannerIndex;
	private boolean hasChanges;
	private int countView1;
	private int countView2;
	private int countView3;
	private AnyTextView filterTabTwoSecondaryText;
	private AnyTextView filterTabFourSecondaryText;
	private ViewStub filterStub2;
	private LinearLayout filterLayoutB;
	private LinearLayout container3;
	private LinearLayout filterLayoutD;
	private AnyTextView countText22;
	private AnyTextView bannerTextView;

    private static int savedScrollX;
    private static int savedScrollY;
    private LinearLayout countdownLayout;
    private AnyTextView charmTitleText;
    private AnyTextView actionButtonText;
    private ArrayList firstList;
    private ArrayList secondList;
    private int itemHeight;
    private ArrayList thirdList;
    private int offset;
    private int extraOffset;
    private LinearLayout filterLayout;
    private ArrayList cached;
    private LinearLayout filterTabOneLayout;
    private LinearLayout filterTabTwoLayout;
    private LinearLayout filterTabThreeLayout;
    private LinearLayout filterTabFourLayout;
    private AnyTextView filterTabOnePrimaryText;
    private AnyTextView filterTabTwoPrimaryText;
    private AnyTextView filterTabFourPrimaryText;
    private AnyTextView filterTabOneSecondaryText;
    private AnyTextView filterTabOneTertiaryText;
    private AnyTextView filterTabTwoTertiaryText;
    private AnyTextView filterTabThreeTertiaryText;
    private int pendingWidth;
    private int pendingHeight;
    private int firstVisible = 0;
    private int lastVisible = 0;
    private StringBuilder textBuilder = null;
    private int total = 0;
    private int countView = 0;
    private boolean isFirst = true;
    private StringBuilder labelBuilder = null;
    private int lastPosition = 0;
    private String str = "";
    private int theme = 1;
    /**
     * Index in items to jump to after a rebuild, or -1 for none. As a static int it starts at 0,
     * so the first rebuild in a process also passes the -1 check.
     */
    private static int scrollTarget;
    /**
     * User number whose card updateMatchList should find and scroll to; 0 means none. It is
     * cleared together with scrollTarget.
     */
    private static int targetUserNo;
    private ArrayList matchList;
    private String hourText;
    private String minuteText;
    private String secondText;
    private LinearLayout dateHeaderLayout;
    private View startDayView;
    private ArrayList excludedUserNos;
    private LinearLayout extraLayout;
    private AnyTextView extraTitleText;
    private int startDayState;
    private AnyTextView extraSubtitleText;
    private ViewStub startDayStub;
    /**
     * Scroll offset where the bottom tabs last changed state or where the scroll turned, the
     * reference point for the 200 px threshold in the scroll listener.
     */
    private int lastScrollPosition;
    private int previousScroll;
    /**
     * Whether the activity's bottom tabs are currently hidden, as tracked by the scroll listener.
     */
    private boolean bottomTabsHidden = false;
    /**
     * When true, a date-sorted list does not mark its last card as a section end even if the dates
     * changed.
     */
    private boolean suppressLastMark = false;
    /**
     * True while a loadSomeList request is in flight. The scroll listener checks it so the same
     * page is not asked for twice.
     */
    private boolean isLoadingMore = false;
    private int displayMode = 0;

    private static int listPadding;
    private LinearLayout emptyStateLayout;
    private View mainContent;
    private AnyTextView matchText;
    private AnyTextView pCountText;
    private AnyTextView messageText;
    /**
     * middle_cs_available from cards/first. When true each card row looks up its consult banner
     * area and fills it on section-end cards.
     */
    private boolean middleCsAvailable = false;
    private int selectedPosition;
    private AnyTextView subTextView;
    private boolean dataChanged = false;
	private Handler handler;
	private Handler delayHandler;
	private boolean firstLoad = true;
	private StringBuilder queryBuilder = null;
	private StringBuilder filterBuilder = null;
	private int columnCount;
	private String filterKey = "";
	private String sortKey = "";
	private String dateKey = "";
	private static int ITEMS_PER_PAGE;


	/**
	 * Runs before any view exists. It picks the card layout, loads and ages out the excluded ids,
	 * reads the card colors, and builds the reusable text buffers and the two tickers that the
	 * resume paths start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Card layout depends on the user's sex
		if (AppConstants.gender == 2) {
			cardLayoutRes = R.layout.item_schedule_card_guest;
		} else {
			cardLayoutRes = R.layout.item_schedule_card;
		}

		// Negative extra line spacing for the card title lines. CardAdapter applies offsetSmall to
		// every card and offsetLarge only to the cancelled state, which tightens that title more.
		offsetSmall = DisplayUtil.dpToPx(activity, -2.0f);
		offsetLarge = DisplayUtil.dpToPx(activity, -4.0f);

		// Comma-separated user numbers. split keeps them as strings, matching the "" + userNo
		// lookup that updateMatchList uses to exclude cards.
		final String cachedIdsStr = AppPrefs.getCachedIds(activity);
		coupons = new ArrayList(Arrays.asList(cachedIdsStr.split(",")));
		if (coupons.size() > 0) {
			// A stored time of 0 skips the expiry check. Example: ids saved six minutes ago give
			// 360000 ms, above the 300000 ms limit, so both the preference and the in-memory list
			// are cleared.
			long cachedTime = AppPrefs.getCachedTime(activity);
			// Cached ids expire after five minutes
			if (cachedTime > 0 && System.currentTimeMillis() - cachedTime > 5 * 60 * 1000) {
				AppPrefs.clearCachedIds(activity);
				coupons.clear();
			}
		}

		AppPrefs.markAsShown(activity);

		// CardAdapter reads these three colors through getFirstVisible, getTodayColor and
		// getTotalCount: the first letter of each interview line and the two region badge states.
		this.accentColorA = ContextCompat.getColor(activity, R.color.filter_accent);
		this.secondaryColor = ContextCompat.getColor(activity, R.color.schedule_secondary);
		this.tertiaryColor = ContextCompat.getColor(activity, R.color.schedule_tertiary);
		this.items = new ArrayList();
		this.filterItems = new ArrayList();
		this.cached = new ArrayList();

		this.avatarViews = new ArrayList();

		// The prefix is six characters long, which is why updateDayCountdown deletes from index 6
		// before it appends the time.
		this.dateBuilder = new StringBuilder("남은 시간 ");
		this.dateTextBuilder = new StringBuilder();
		this.countdownBuilder = new StringBuilder();
		this.logBuilder = new StringBuilder();
		this.pendingSpan = new SpannableStringBuilder();

		// Both tickers hold the fragment through a weak reference, so a queued message does not
		// keep a destroyed fragment reachable.
		this.countdownHandler = new CountdownHandler(this);
		this.handler2 = new PollHandler(this);

		// Converted to px once here. CardAdapter switches between these two heights depending on
		// whether a card has appeal tags.
		this.imageHeight = DisplayUtil.dpToPx(activity, 127.0f);
		this.cardHeight = DisplayUtil.dpToPx(activity, 165.0f);
		if (DisplayUtil.screenWidth(activity) <= 360) {
			isLoaded2 = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Match mode uses a separate tab layout. The header, adapter and listeners are attached
		// later in onResume, once rootView exists.
		if (AppConfig.isMatchMode) {
			view = inflater.inflate(R.layout.fragment_schedule_tab, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_schedule, container, false);
		}
		super.bindViews(view, inflater, container);

		super.screenName = "TodaySomeFrag";

		this.loader = new RingIndicatorView(this.app, 20.0f);

		return view;
	}

	/**
	 * Asks the server for a charm-rate match. orderNo is the amount_to_match value that
	 * checkItemAvailability passed through the confirm dialog, or the pending bonus count from
	 * onResume; the stored expected-partner list goes with it.
	 */
	public void requestCharmRateMatch(int orderNo) {
		PrefsHelper helper = new PrefsHelper(activity);
		// The expected-partner preference is sent here and set to null on success, so each stored
		// list is used by at most one successful match.
		Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class)
				.requestMatchCharmRate("matchCharmRateTop", AppConstants.userNo, "", orderNo, helper.getPrefs().getString("matched_partners_expected", ""));

		showLoading();

		call.enqueue(new ApiCallback(app, "matchCharmRateTop") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				// Both outcomes end the loading indicator that showLoading started.
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				new PrefsHelper(ScheduleFragment.this.activity).putString("matched_partners_expected", null);
				try {
					// getInt throws when match_status is missing; that lands in the catch below
					// and nothing is shown.
					int matchingState = result.getInt("match_status");
					// Status 0 means the match was made: the pending-match flags are cleared and
					// the list reloads from page 0. Status 2 opens the store page (6) on the
					// charm_point_top item, 4 shows a fixed no-candidate toast, and 1 or any other
					// value shows the server's match_msg.
					if (matchingState == 0) {
						MainActivity.initialFlag = false;
						AppConfig.matchPending = false;
						AppConfig.clearMatchState();
						setPageIndex(ScheduleFragment.this, 0);
						refreshPhotos(ScheduleFragment.this);
					} else if (matchingState == 1) {
						Toast.makeText(app, result.getString("match_msg"), Toast.LENGTH_SHORT).show();
					} else if (matchingState == 2) {
						Bundle data = new Bundle();
						data.putInt("from", 2);
						data.putString("sku", "charm_point_top");
						((MainActivity) getActivity()).openPage(6, data);
					} else if (matchingState == 4) {
						Toast.makeText(app, "현재 매칭 가능한 회원이 존재하지 않습니다", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(app, result.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.error(e);
				}
			}
		});
	}

	/**
	 * Asks for an extra some-match of the given amount. isNextTime is passed through unchanged;
	 * every caller in this class passes -1.
	 */
	public void requestSomeMatch(int orderNo, int isNextTime) {
		// The call object is built before the throttle check but enqueued only when the check lets
		// it through.
		Call<JsonObject> call = ApiClient.getRetrofit().create(ApiService.class)
				.requestMatchSomePlus("matchSomePlus", AppConstants.userNo, "3", orderNo, isNextTime);

		// Ignore repeated requests within two seconds
		if (AppConfig.lastMatchRequestTime == 0L) {
			// The first request only stamps the time. A second request 1500 ms later is dropped
			// without a loading indicator; one 2500 ms later goes out and restamps. The stamp
			// lives in AppConfig, so it survives a new fragment instance.
			AppConfig.lastMatchRequestTime = System.currentTimeMillis();
		} else if ((System.currentTimeMillis() - AppConfig.lastMatchRequestTime) < 2000L) {
			DebugLog.log("api", "matchSomePlus in 2sec again : TodaySomeFragment");
			return;
		} else {
			AppConfig.lastMatchRequestTime = System.currentTimeMillis();
		}
		showLoading();

		call.enqueue(new ApiCallback(app, "matchSomePlus") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				try {
					int matchingState = result.getInt("match_status");
					Logger.debug("getPaidMatchingUsers_response = " + result.toString());
					Logger.debug("getPaidMatchingUsers_matchingState = " + matchingState);
					// Same status handling as requestCharmRateMatch, except that status 2 opens
					// the store on the today_some item.
					if (matchingState == 0) {
						MainActivity.initialFlag = false;
						AppConfig.matchPending = false;
						AppConfig.clearMatchState();
						setPageIndex(ScheduleFragment.this, 0);
						refreshPhotos(ScheduleFragment.this);
					} else if (matchingState == 1) {
						Toast.makeText(app, result.getString("match_msg"), Toast.LENGTH_SHORT).show();
					} else if (matchingState == 2) {
						Bundle data = new Bundle();
						data.putInt("from", 2);
						data.putString("sku", "today_some");
						((MainActivity) getActivity()).openPage(6, data);
					} else if (matchingState == 4) {
						Toast.makeText(app, "현재 매칭 가능한 회원이 존재하지 않습니다", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(app, result.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					Logger.error(e);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Drops references to views of the destroyed tree. Because headerView becomes null, the next
	 * onResume inflates a new header, binds its views and reattaches the adapter to the new list.
	 */
	@Override
	public void onDestroyView() {
		filterView1 = null;
		bottomBar = null;

		countText2 = null;
		bonusText = null;
		headerView = null;
		listView = null;
		footerView = null;

		bottomTextView = null;
		prevButton = null;
		nextButton = null;
		bannerView = null;
		countdownLabel = null;
		countText = null;

		super.onDestroyView();
	}

	/**
	 * Handles the main some button. With bannerInited the list reloads in place with mode 2;
	 * otherwise page 48 opens with the screen width and the age range that loadFirstCards stored.
	 */
	public void openSomeScreen() {
		if (bannerInited) {
			pendingCount = 2;
			loadSomeList();
		} else {
			final Bundle data = new Bundle();
			data.putInt("from", screenIndex);
			data.putInt("screen_width", DisplayUtil.screenWidth(this.activity));
			data.putInt("some_age_min", ageMin);
			data.putInt("some_age_max", ageMax);

			Activity activity = this.activity;
			if (activity instanceof MainActivity) {
				((MainActivity) activity).openPage(48, data);
			}
		}
	}

	/**
	 * Stops both ticker loops and the banner auto-scroll. onResume and onFragmentResumed start
	 * them again, so each start pairs with this stop.
	 */
	@Override
	public void onPause() {
		super.onPause();
		this.countdownHandler.removeCallbacksAndMessages(null);
		this.handler2.removeCallbacksAndMessages(null);
		if (this.bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
	}

	/**
	 * Sets the title bar, builds the header and adapter once per view, restarts the tickers,
	 * writes the header date, picks one load path and re-registers the event observers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Match mode shows the parent's tab controls; the cast assumes the parent is a
		// TabsFragment.
		if (AppConfig.isMatchMode) {
			setTitle("매칭");
			if (getParentFragment() != null) {
				((TabsFragment) getParentFragment()).hideControls(false);
			}
		} else {
			super.setTitle(getString(R.string.page_title_today_some));
		}
		super.setLeftButton(false, 0);
		super.setHeader(true, R.drawable.ic_header_noti, true, app.notiCount > 0 ? app.notiCount + "" : "");

		CaptureManager.startCapture(activity);
		// The header is built once per view. addHeaderView runs before setAdapter on this path,
		// and bindViews resolves the header stubs that the loaders inflate later.
		if (headerView == null) {
			this.headerView = View.inflate(activity, R.layout.header_schedule, null);
			this.listView = (ListView) this.rootView.findViewById(R.id.schedule_list);
			this.listView.addHeaderView(headerView);
			bindViews(headerView);
			setScrollListener();
			// An adapter that survived an earlier view is attached to the new list instead of
			// being replaced.
			if (this.listAdapter != null) {
				this.listView.setAdapter(this.listAdapter);
			}
		}
		// The adapter wraps the same items list that updateMatchList clears and refills, so
		// notifyDataSetChanged is enough to redraw it.
		if (this.listAdapter == null) {
			this.listAdapter = new CardAdapter(getActivity(), this.items);
			this.listView.setAdapter(this.listAdapter);
		}
		final Activity activity = this.activity;
		activity.findViewById(R.id.main_btn_some).setOnClickListener(this);
		if (this.bannerPager != null) {
			this.bannerPager.startAutoScroll();
		}

		// Starts the fast subtitle ticker after gravity ms and the one-second ticker after 10 ms.
		this.countdownHandler.sendEmptyMessageDelayed(0, (long) this.gravity);
		this.handler2.sendEmptyMessageDelayed(0, 10);

		// Before noon the previous day's date is shown
		Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		if (calendar1.get(Calendar.AM_PM) == Calendar.AM) {
			calendar1.add(Calendar.DATE, -1);
		}
		// Calendar months are zero-based, hence the plus one; the weekday label comes from
		// weekdayNames.
		dateText.setText(String.format("%d/%d(%s)",
				calendar1.get(Calendar.MONTH) + 1,
				calendar1.get(Calendar.DATE),
				weekdayNames[calendar1.get(Calendar.DAY_OF_WEEK) - 1]));

		// Exactly one load path runs per resume: a pending bonus some-match, else a pending
		// charm-point match, else the pending-match list reload, else a fresh cards/first load.
		// Each bonus counter is zeroed after its request is sent, so it fires once.
		if (MainActivity.todaySomeBonusCount >= 1) {
			// Open Today's Some Bonus match
			loadBannerList();

			requestSomeMatch(MainActivity.todaySomeBonusCount, -1);
			MainActivity.todaySomeBonusCount = 0;
		} else if (MainActivity.charmPointBonusCount >= 1) {
			// Open Charm Point Bonus match
			requestCharmRateMatch(MainActivity.charmPointBonusCount);
			MainActivity.charmPointBonusCount = 0;
		} else {
			// A pending match reloads page 0 of the list in mode 1 together with the banners;
			// otherwise loadFirstCards runs, and it requests the list itself at the end.
			if (AppConfig.matchPending) {
				loadBannerList();
				this.clickCount = 0;
				pendingCount = 1;
				loadSomeList();
			} else {
				this.clickCount = 0;
				loadFirstCards();
			}
		}

		// Defaults reset on every resume; the event 60 handler below can override both.
		accentColor = Color.parseColor("#517DFF");
		headerHeight = DisplayUtil.dpToPx(activity, 124.0f);

		LiveData liveData = EventHub.of(60);
		// Each observer is removed before it is added again because onResume runs many times for
		// the same view lifecycle owner; without removal one event would run its handler once per
		// earlier resume.
		liveData.removeObservers(this.getViewLifecycleOwner());
		// loadLayoutConfig removes this observer on the first non-null response, so the layout
		// config is applied once per registration.
		liveData.observe(this.getViewLifecycleOwner(), response -> onMatchEvent(this, liveData, (ApiResponse) response));

		EventHub.of(74).removeObservers(this.getViewLifecycleOwner());
		EventHub.of(74).observe(this.getViewLifecycleOwner(), response -> onRefreshEvent(this, response));

		int listEvent;
		int secondListEvent;
		// Women (gender 2) listen on events 52 and 54, and men on 51 and 53,
		// matching the card layout chosen in onCreate.
		if (AppConstants.gender == 2) {
			listEvent = 52;
			secondListEvent = 54;
		} else {
			listEvent = 51;
			secondListEvent = 53;
		}
		EventHub.of(listEvent).removeObservers(this.getViewLifecycleOwner());
		EventHub.of(listEvent).observe(this.getViewLifecycleOwner(), response -> onListEvent(this, response));
		EventHub.of(secondListEvent).removeObservers(this.getViewLifecycleOwner());
		EventHub.of(secondListEvent).observe(this.getViewLifecycleOwner(), response -> onSecondListEvent(this, response));

		LiveData statusData = EventHub.of(66);
		statusData.removeObservers(this.getViewLifecycleOwner());
		// loadReviewLimits also removes its observer on the first non-null response.
		statusData.observe(this.getViewLifecycleOwner(), response -> onStatusEvent(this, statusData, (ApiResponse) response));
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);

		listView = (ListView) this.rootView.findViewById(R.id.schedule_list);
		listView.setNestedScrollingEnabled(true);
	}

	@Override
	public void onViewBound(View bindView) {
		// Only the start-day stub is needed this early; the header views are bound later in
		// onResume.
		contentStub = (ViewStub) bindView.findViewById(R.id.schedule_content_stub);
	}

	/**
	 * One click handler for the some button, the two start-day buttons, the match-info header
	 * button and the footer close button.
	 */
	@Override
	public void onClick(View view) {
		Bundle data = new Bundle();
		switch (view.getId()) {
			case R.id.main_btn_some:
				openSomeScreen();
				break;
			// The start-day back button opens page 8 only when the host is MainActivity.
			case R.id.start_day_btn_prev: {
				data.putInt("from", screenIndex);
				Activity activity = this.activity;
				if (activity instanceof MainActivity) {
					((MainActivity) activity).openPage(8, data);
				}
				break;
			}
			// The start-day next button starts a separate activity instead of opening a page.
			case R.id.start_day_btn_next:
				startActivity(new Intent(this.activity, RenviLinContainer.class));
				break;
			case R.id.card_btn_match_info:
				showMatchInfo();
				break;
			// The footer close button asks to confirm a holding request.
			case R.id.footer_btn_close:
				showHoldingConfirm();
				break;
			default:
				break;
		}
	}

	/**
	 * Turns off the subtitle countdown writes before leaving for page 41; onFragmentResumed turns
	 * them back on. The null check is made on the cast value, so a null activity skips both steps.
	 */
	@Override
	public void clearTitleAndInput() {
		final Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		Activity activity = this.activity;
		if ((MainActivity) activity != null) {
			isFirstLoad = false;
			((MainActivity) activity).openPage(41, bundle);
		}
	}

	/**
	 * Popup chain after the first load. Steps 1 and 2 either show a popup whose completion moves
	 * on or fall through to the next step; step 3 hands off to app.checkAvailablePopup and calls
	 * no further step; step 4 either fetches an item offer or runs step 5, and step 5 calls
	 * nothing after it.
	 */
	public void runPopupStep(int popupStep) {
		switch (popupStep) {
			case 1:
				// Step 1: the expiry popup is requested only when it has not been shown and no
				// offer deadline is set (-1). A running offer (above 0) draws the countdown
				// header, which then continues with step 2; a deadline of 0 falls through to step
				// 2.
				if (!AppConfig.expPopupShown && AppConfig.secondDeadline == -1) {
					showExpPopup();
				} else if (AppConfig.secondDeadline > 0) {
					bindHeaderViews(false);
				} else {
					runPopupStep(2);
				}
				break;

			case 2:
				// Step 2 shows the new-some notice once per AppConfig.someVersion; its confirm
				// button runs step 3.
				if (AppConfig.someVersion > AppPrefs.getSomeCount(activity) && !AppConfig.someNoticeShown) {
					showNewSomePopup();
				} else {
					runPopupStep(3);
				}
				break;
			case 3: {
				// This is true only if the popup was never marked shown and the user is a man (gender
				// 1). Women are marked shown at once, so they never reach the count checks again.
				boolean condition = !AppPrefs.isPopupShown(activity);
				if (condition && AppConstants.gender != 1) {
					AppPrefs.setPopupShown(activity, true);
					condition = false;
				}

				int openCount;
				// Tier 1 or 2 uses a threshold of 7, other tiers 6. Example: tier 3 with openCount
				// 4 marks the popup shown and sends false; tier 1 with openCount 0 and
				// currentDateKey 7 sends false without marking it shown.
				if (condition) {
					openCount = AppPrefs.getOpenCount(activity);
					int tier = AppConstants.tiers[0];
					if (tier != 1 && tier != 2) {
						if (openCount != 0 && openCount < 6) {
							AppPrefs.setPopupShown(activity, true);
							condition = false;
						} else if (currentDateKey >= 6) {
							condition = false;
						}
					} else if (openCount != 0 && openCount < 7) {
						AppPrefs.setPopupShown(activity, true);
						condition = false;
					} else if (currentDateKey >= 7) {
						condition = false;
					}
				} else {
					openCount = 0;
				}
				// The flag, date key and open count are handed to the app, which decides what to
				// show; the chain ends here.
				app.checkAvailablePopup("some_list", screenIndex, condition, currentDateKey, openCount, 0);
				break;
			}
			// Step 4: in match mode with the parent's tab 1 active, the time-window check is
			// skipped and step 5 runs.
			case 4: {
				boolean checkVisible = true;
				if (AppConfig.isMatchMode && getParentFragment() != null) {
					if (((TabsFragment) getParentFragment()).currentTab == 1) {
						checkVisible = false;
					}
				}
				int currentHour = StringUtil.getCurrentHour();
				int currentTime = (int) (System.currentTimeMillis() / 1000);

				// Window is hours 12 to 22. hourCount is stored only while below 3, so the stored
				// value stops at 2, and the offer fetch can happen only on the call that moves it
				// from 1 to 2, provided more than 172800 s (two days) have passed since the stored
				// induce time.
				if (currentHour >= 12 && currentHour < 23 && checkVisible) {
					int hourCount = AppPrefs.getPrefInt(getContext(), AppConstants.userNo, "POPUP_TODAY_OPEN_HOUR") + 1;
					if (hourCount < 3) {
						AppPrefs.setPrefInt(getContext(), AppConstants.userNo, "POPUP_TODAY_OPEN_HOUR", hourCount);
					}
					int saveInduceTime = AppPrefs.getInduceTime(getContext(), AppConstants.userNo, "POPUP_TODAY_OPEN_ITEM_INDUCE");
					if (saveInduceTime < 1) {
						// A missing or zero stored time is replaced by a fixed value before the
						// two-day check.
						saveInduceTime = 1540998000;
					}
					int dateTime2 = currentTime - saveInduceTime;

					// At most once every two days
					if (hourCount == 2 && dateTime2 > ((2 * 24) * 60 * 60)) {
						fetchRecommendItem(currentTime);
						return;
					}
				}

				runPopupStep(5);
				break;
			}
			// Step 5: the version check runs when the app version differs from app.pendingMessage
			// and the stored induce count is below pageIndex, the update_alert_day_limit value.
			case 5: {
				int induceCount = AppPrefs.getInduceCount(activity);
				String appVersion = TextUtil.getAppVersion(this.app);
				if (!appVersion.equals(this.app.pendingMessage) && induceCount < pageIndex) {
					checkAppVersion(appVersion, induceCount);
				}
				break;
			}
		}
	}

	/**
	 * Runs when this fragment becomes the shown page again. A null countdownHandler means onCreate
	 * has not run, so nothing is restarted; otherwise tickers, banner scroll, capture and header
	 * are reset and one reload is chosen.
	 */
	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();

		if (countdownHandler == null) {
			return;
		}

		isFirstLoad = true;
		this.countdownHandler.sendEmptyMessageDelayed(0, (long) gravity);
		this.handler2.sendEmptyMessageDelayed(0, 10);
		if (this.bannerPager != null) {
			bannerPager.startAutoScroll();
		}
		CaptureManager.startCapture(this.activity);
		Context context = this.activity;
		if (context != null) {
			super.setTitle(context.getString(R.string.page_title_today_some));
		}
		super.setLeftButton(false, 0);
		super.setBannerVisible(false, "");
		if (app == null) {
			super.setHeader(true, R.drawable.ic_header_noti, true, "");
		} else {
			super.setHeader(true, R.drawable.ic_header_noti, true, app.notiCount > 0 ? app.notiCount + "" : "");
		}
		super.setOverlayVisible(true);

		// cachedFlag takes priority and reloads only the photo-rate footer; initialFlag only
		// rebuilds the list from the cards already in AppConfig. Otherwise gender 2 reloads
		// cards/first only when reloadCards is set, and any other gender reloads page 0 of the
		// list in the current mode.
		if (MainActivity.cachedFlag) {
			MainActivity.cachedFlag = false;
			loadPhotoRateInfo();
		} else if (MainActivity.initialFlag) {
			MainActivity.initialFlag = false;
			loadProfiles();
		} else {
			if (AppConstants.gender == 2) {
				if (AppConfig.reloadCards) {
					AppConfig.reloadCards = false;
					clickCount = 0;
					loadFirstCards();
				} else {
					setBottomVisibility(0);
				}
			} else {
				clickCount = 0;
				loadSomeList();
			}
		}
	}

	/**
	 * The base class retry action shares the holding confirmation used by the footer close button.
	 */
	@Override
	public void onRetry() {
		showHoldingConfirm();
	}

	/**
	 * Ticker loop Handler
	 */
	private static class CountdownHandler extends Handler {
		/**
		 * Weak, so the looping handler never keeps the fragment reachable; once it is collected,
		 * nothing reschedules and the loop ends.
		 */
		private final WeakReference ref;

		CountdownHandler(ScheduleFragment fragment) {
			this.ref = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScheduleFragment fragment = (ScheduleFragment) ref.get();
			if (fragment != null) {
				if (ScheduleFragment.isFirstLoadOf(fragment)) {
					ScheduleFragment.getSubtitleText(fragment).setText(ScheduleFragment.getDateBuilder(fragment));
				}
				ScheduleFragment.getHandler(fragment).sendEmptyMessageDelayed(0, ScheduleFragment.getGravity(fragment));
			}
		}
	}

	/**
	 * This ticks once a second. It refreshes the countdown only while AppConfig.secondDeadline
	 * is 0 or more.
	 */
	private static class PollHandler extends Handler {
		private final WeakReference ref;

		/**
		 * Same weak-reference pattern as CountdownHandler, so a pending tick cannot keep the
		 * fragment alive.
		 */
		PollHandler(ScheduleFragment fragment) {
			this.ref = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScheduleFragment fragment = (ScheduleFragment) ref.get();
			if (fragment != null) {
				// updateDayCountdown rebuilds dateBuilder here on each tick, and CountdownHandler
				// is what puts that text on screen.
				ScheduleFragment.applyNoticeUpdate(fragment);
				if (AppConfig.secondDeadline >= 0) {
					ScheduleFragment.updateCountdownFrom(fragment);
				}

				// Reschedules every 1000 ms whichever deadline branch ran.
				ScheduleFragment.getHandler2(fragment).sendEmptyMessageDelayed(0, 1000L);
			}
		}
	}

    static int getFirstVisiblePosition(ScheduleFragment fragment) {
        return fragment.firstVisiblePosition;
    }

    static void setEmptyMessage(ScheduleFragment fragment, String message) {
        fragment.emptyMessage = message;
    }

    /**
     * Reloads only the charm footer. Both info objects must be present; applyBanner then runs with
     * showMessage false, which leaves the message text alone and scrolls the list down to the
     * footer.
     */
    private void requestPhotoRateInfo() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .request("get_photo_rate_info", AppConstants.userNo);
        showProgress();
        call.enqueue(new ApiCallback(context, "get_photo_rate_info") {
            @Override
            public void onFailure(Call failedCall, Throwable error) {
                super.onFailure(failedCall, error);
                ScheduleFragment.this.hideProgress();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                ScheduleFragment.this.hideProgress();
                JSONObject photoCharmInfo = json.optJSONObject("photo_charm_info");
                JSONObject photoCharmMoreInfo = json.optJSONObject("photo_charm_more_info");
                if (photoCharmInfo != null && photoCharmMoreInfo != null) {
                    ScheduleFragment.applyBannerOf(ScheduleFragment.this, "", "", "", null, photoCharmInfo, photoCharmMoreInfo, false);
                }
            }
        });
    }

    static View getDividerView(ScheduleFragment fragment) {
        return fragment.dividerView;
    }

    /**
     * Writes ageMin. loadFirstCards passes some_age_min here, and openSomeScreen sends it on to
     * page 48.
     */
    static void setScrollOffset(ScheduleFragment fragment, int offset) {
        fragment.ageMin = offset;
    }

    /**
     * Stops both tickers and the banner scroll before leaving for the profile page, then records
     * the chosen user in a static field that outlives this fragment instance.
     */
    private void onCardClicked(MatchUser item, View view) {
        isTimerActive = false;
        countdownHandler.removeCallbacksAndMessages(null);
        handler2.removeCallbacksAndMessages(null);
        AutoScrollViewPager pager = bannerPager;
        if (pager != null) {
            pager.stopAutoScroll();
        }
        moveToProfile(item);
        selectedUserNo = MatchUser.getUserNo(item);
    }

    public static void onResponseReceived(ScheduleFragment fragment, ApiResponse response) {
        fragment.handleResponse(response);
    }

    static ImageButton getPrevButton(ScheduleFragment fragment) {
        return fragment.prevButton;
    }

    static void setSelectedIndex(ScheduleFragment fragment, int index) {
        fragment.selectedIndex = index;
    }

    /**
     * Opens the profile page (3). The full card JSON goes through the static
     * AppConfig.selectedCardInfo instead of the bundle, so the profile page reads it from there.
     */
    private void moveToProfile(MatchUser item) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", screenIndex);
        bundle.putInt("user_no", MatchUser.getUserNo(item));
        bundle.putString("user_name", MatchUser.getUserName(item));
        bundle.putBoolean("is_today_some", MatchUser.isTodaySome(item));
        bundle.putBoolean("sub_area_1_public", MatchUser.isSubArea1Public(item));
        bundle.putBoolean("sub_area_2_public", MatchUser.isSubArea2Public(item));
        AppConfig.selectedCardInfo = MatchUser.getCardInfo(item);
        bundle.putInt("matchingType", MatchUser.getMatchingType(item));
        ((MainActivity) activity).openPage(3, bundle);
    }

    public static void onResultReceived(ScheduleFragment fragment, ApiResponse response) {
        fragment.handleResult(response);
    }

    static ImageButton getNextButton(ScheduleFragment fragment) {
        return fragment.nextButton;
    }

    static void setPageCount(ScheduleFragment fragment, int pageCount) {
        fragment.pageCount = pageCount;
    }

    /**
     * Fills the ideal-type banner from the server texts. The stub inflates once; on later calls
     * its parent is null and the method returns, so the first texts stay in place.
     */
    private void buildIdealTypeBanner(JSONObject json) {
        if (bannerStub.getParent() == null) return;
        View inflatedView = bannerStub.inflate();

        AnyTextView tvTitle = inflatedView.findViewById(R.id.textViewDialogTitle);
        AnyTextView tvSubtitle = inflatedView.findViewById(R.id.textViewDialogSubtitle);
        AnyTextView tvSubtitle2 = inflatedView.findViewById(R.id.textViewDialogSubtitle2);
        AnyButton btnConfirm = inflatedView.findViewById(R.id.buttonConfirmDialog);

        // 서버에서 받은 문구 파싱
        String title = json.optString("ideal_type_item_text_1", "");
        String subtitle = json.optString("ideal_type_item_text_2", "");
        String subtitle2 = json.optString("ideal_type_item_text_3", "");
        JSONArray subtitle2Bold = json.optJSONArray("ideal_type_item_text_3_bold_arr");
        String confirmText = json.optString("ideal_type_item_text_4", "");
        Boolean priorityEnabled = json.optBoolean("priority_set", false);

        // 제목
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);
        titleBuilder.setSpan(new UnderlineSpan(), 0, title.length(), 0);
        tvTitle.setText(titleBuilder);

        // ON/OFF 상태 문구는 빨간색으로 강조
        SpannableStringBuilder subtitleBuilder = new SpannableStringBuilder(subtitle);
        // Span ends are indexOf plus the phrase length, five characters for the ON phrase and six
        // for the OFF phrase; only the first occurrence is colored.
        if (subtitle.contains("ON 상태")) {
            subtitleBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), subtitle.indexOf("ON 상태"), subtitle.indexOf("ON 상태")+5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (subtitle.contains("OFF 상태")) {
            subtitleBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FD213D")), subtitle.indexOf("OFF 상태"), subtitle.indexOf("OFF 상태")+6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        subtitleBuilder.setSpan(new UnderlineSpan(), 0, subtitle.length(), 0);
        tvSubtitle.setText(subtitleBuilder);

        // 두번째 서브타이틀
        SpannableStringBuilder subtitle2Builder = new SpannableStringBuilder(subtitle2);
        // Each listed word gets the default bold style inside the third line; a null list leaves
        // it plain.
        if (subtitle2Bold != null) {
            for (int i = 0; i < subtitle2Bold.length(); i++) {
                String keyword = subtitle2Bold.optString(i);
                TextUtil.appendStyled(activity, subtitle2Builder, subtitle2, keyword, TextUtil.defaultStyle);
            }
        }
        tvSubtitle2.setText(subtitle2Builder);

        btnConfirm.setText(confirmText);

        // The banner acts as OFF whenever the subtitle contains OFF anywhere, not only in the
        // colored phrase.
        boolean isOff = subtitle.contains("OFF");


        // Title and subtitle both open page 11 aimed at screen 17, asking for the item info only
        // when the setting is on.
        tvTitle.setOnClickListener(v -> {
            if (isOff) {
                Bundle extras = new Bundle();
                extras.putInt("from", screenIndex);
                extras.putInt("next_frg_id", 17);
                extras.putBoolean("show_item_info", false);
                openPage(11, extras);
                return;
            }

            Bundle extras = new Bundle();
            extras.putInt("from", screenIndex);
            extras.putInt("next_frg_id", 17);
            extras.putBoolean("show_item_info", true);
            openPage(11, extras);
        });

        tvSubtitle.setOnClickListener(v -> {
            if (isOff) {
                Bundle extras = new Bundle();
                extras.putInt("from", screenIndex);
                extras.putInt("next_frg_id", 17);
                extras.putBoolean("show_item_info", false);
                openPage(11, extras);
                return;
            }

            Bundle extras = new Bundle();
            extras.putInt("from", screenIndex);
            extras.putInt("next_frg_id", 17);
            extras.putBoolean("show_item_info", true);
            openPage(11, extras);
        });

        // Confirm button: OFF opens page 11 without the item info; ON without priority_set jumps
        // to the priority setting; ON with priority set opens without the item info.
        btnConfirm.setOnClickListener(v -> {
            if (isOff) {
                Bundle extras = new Bundle();
                extras.putInt("from", screenIndex);
                extras.putInt("next_frg_id", 17);
                extras.putBoolean("show_item_info", false);
                openPage(11, extras);
            } else {
                if (!priorityEnabled) {
                    Bundle extras = new Bundle();
                    extras.putInt("from", screenIndex);
                    extras.putInt("next_frg_id", 17);
                    extras.putBoolean("move_to_priority_set", true);
                    openPage(11, extras);
                } else {
                    Bundle extras = new Bundle();
                    extras.putInt("from", screenIndex);
                    extras.putInt("next_frg_id", 17);
                    extras.putBoolean("show_item_info", false);
                    openPage(11, extras);
                }
            }
        });
    }

    public static void onLiveDataResult(ScheduleFragment fragment, LiveData liveData, ApiResponse response) {
        fragment.handleLiveDataResult(liveData, response);
    }

    static ListView getListView(ScheduleFragment fragment) {
        return fragment.listView;
    }

    static void setItemCount(ScheduleFragment fragment, int itemCount) {
        fragment.itemCount = itemCount;
    }

    /**
     * Inflates the filter tab bar once; a second call returns early because the stub has left its
     * parent. All four tabs share one ToggleClickListener.
     */
    private void inflateFilter() {
        if (filterStub.getParent() == null) {
            return;
        }
        View view = filterStub.inflate();
        filterTabOneLayout = (LinearLayout) view.findViewById(R.id.filter_tab_layout_1);
        filterTabTwoLayout = (LinearLayout) view.findViewById(R.id.filter_tab_layout_2);
        filterTabThreeLayout = (LinearLayout) view.findViewById(R.id.filter_tab_layout_3);
        filterTabFourLayout = (LinearLayout) view.findViewById(R.id.filter_tab_layout_4);
        ToggleClickListener toggleHandler = new ToggleClickListener();
        filterTabOneLayout.setOnClickListener(toggleHandler);
        filterTabTwoLayout.setOnClickListener(toggleHandler);
        filterTabThreeLayout.setOnClickListener(toggleHandler);
        filterTabFourLayout.setOnClickListener(toggleHandler);
        filterTabOnePrimaryText = (AnyTextView) view.findViewById(R.id.filter_label_text_1);
        filterTabTwoPrimaryText = (AnyTextView) view.findViewById(R.id.filter_label_text_2);
        filterTabThreePrimaryText = (AnyTextView) view.findViewById(R.id.filter_label_text_3);
        filterTabFourPrimaryText = (AnyTextView) view.findViewById(R.id.filter_label_text_4);
        filterTabOneSecondaryText = (AnyTextView) view.findViewById(R.id.filter_count_text_1);
        filterTabTwoSecondaryText = (AnyTextView) view.findViewById(R.id.filter_count_text_2);
        filterTabThreeSecondaryText = (AnyTextView) view.findViewById(R.id.filter_count_text_3);
        filterTabFourSecondaryText = (AnyTextView) view.findViewById(R.id.filter_count_text_4);
        filterTabOneTertiaryText = (AnyTextView) view.findViewById(R.id.filter_info_text_1);
        filterTabTwoTertiaryText = (AnyTextView) view.findViewById(R.id.filter_info_text_2);
        filterTabThreeTertiaryText = (AnyTextView) view.findViewById(R.id.filter_info_text_3);
        filterTabFourTertiaryText = (AnyTextView) view.findViewById(R.id.filter_info_text_4);
        // The in-bar some button replays a click on the activity's main some button, so both reach
        // onClick and openSomeScreen.
        view.findViewById(R.id.filter_btn_some).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ScheduleFragment.this.activity.findViewById(R.id.main_btn_some).callOnClick();
            }
        });
    }

    static LinearLayout getEmptyLayout(ScheduleFragment fragment) {
        return fragment.emptyLayout;
    }

    static void setBannerOffset(ScheduleFragment fragment, int offset) {
        fragment.bannerOffset = offset;
    }

    /**
     * The footer is inflated once and reused, so every later call rebinds the same views.
     * boldWords may be null. A null charmInfo is read as an empty object in the footer texts.
     */
    private void applyBanner(String title, String message, String extraMessage, JSONArray boldWords, JSONObject charmInfo, JSONObject charmMoreInfo, boolean showMessage) {
        if (footerView == null) {
            // The footer is built and attached on the first call only; when listView is null the
            // footer view is kept but not attached.
            View inflated = footerView = View.inflate(activity, R.layout.footer_schedule_rank, null);
            ListView list = listView;
            if (list == null) {
                return;
            }
            list.addFooterView(inflated);
        }
        new SpannableStringBuilder();
        // The close button routes through this fragment's onClick, which shows the holding
        // confirmation.
        View closeButton = (ImageButton) footerView.findViewById(R.id.footer_btn_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        View rankLayout = (LinearLayout) footerView.findViewById(R.id.rank_layout);
        LinearLayout rankMoreLayout = (LinearLayout) footerView.findViewById(R.id.rank_more_layout);
        // memberStatus 3 hides the rank block.
        if (AppConstants.memberStatus == 3) {
            rankLayout.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) footerView.findViewById(R.id.footer_title_text);
        TextView messageView = (TextView) footerView.findViewById(R.id.footer_message_text);
        AnyTextView anchorText = (AnyTextView) footerView.findViewById(R.id.footer_anchor_text);
        TextView rankText = (TextView) footerView.findViewById(R.id.rank_text);
        TextView rankUpText = (TextView) footerView.findViewById(R.id.rank_up_text);
        int totalCount = JsonUtil.getInt(charmInfo, "total_count", 0);
        int rank = JsonUtil.getInt(charmInfo, "rank", 0);
        int moreRank = JsonUtil.getInt(charmMoreInfo, "rank", 0);
        int moreTotalCount = JsonUtil.getInt(charmMoreInfo, "total_count", 0);
        if (showMessage) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // With no server message the default string is colored in five fixed ranges (0-13,
            // 13-15, 15-49, 49-52, 52 to end) alternating between two colors; the resource text
            // must be at least 52 characters long for these substrings.
            if (message.equals("")) {
                String string = activity.getString(R.string.rank_footer_default_msg);
                builder.append(string);
                TextUtil.applyColor(builder, string, string.substring(0, 13), -7829368);
                TextUtil.applyColor(builder, string, string.substring(13, 15), -65536);
                TextUtil.applyColor(builder, string, string.substring(15, 49), -7829368);
                TextUtil.applyColor(builder, string, string.substring(49, 52), -65536);
                TextUtil.applyColor(builder, string, string.substring(52), -7829368);
            } else {
                titleView.setText(title);
                builder.append(message);
                // Each listed word is colored red inside the message; the extra message is
                // appended after it in its own color and a 13 dp size.
                for (int i = 0; boldWords != null && i < boldWords.length(); i++) {
                    TextUtil.applyColorHex(builder, message, boldWords.optString(i), "#ff0000");
                }
                if (!StringUtil.isEmpty(extraMessage)) {
                    builder.append(TextUtil.styledText(extraMessage, 0, Color.parseColor("#ff1e1d"), TextUtil.dpToPx(activity.getResources(), 13)));
                }
            }
            messageView.setText(builder);
        }
        // neededText is how many more counts are needed to reach the next rank. Example: a total
        // of 1200 and a more_info total of 1500 give 300.
        String totalText = TextUtil.formatNumber(String.valueOf(totalCount));
        String neededText = TextUtil.formatNumber(String.valueOf(moreTotalCount - totalCount));
        String rankValue = TextUtil.formatNumber(String.valueOf(rank));
        String moreRankValue = TextUtil.formatNumber(String.valueOf(moreRank));
        String rankHtml = String.format("<font color='#ff1e1d'>%s</font>\uc7a5 / <font color='#ff1e1d'>%s</font>\uc704", totalText,
                rankValue);
        // With a total below 1 only the count is shown; otherwise both the count and the rank.
        String countHtml = totalCount < 1 ? String.format("<font color='#ff1e1d'>%s</font>\uc7a5", totalText) : rankHtml;
        String rankUpHtml = String.format("(<font color='#ff1e1d'>%s</font>\uc7a5\ub9cc \ub354 \ub3c4\uc640\uc8fc\uc2dc\uba74 <font color='#ff1e1d'>%s</font>\uc704\ub85c \uc0c1\uc2b9!)",
                neededText, moreRankValue);
        rankText.setText(Html.fromHtml(countHtml));
        rankUpText.setText(Html.fromHtml(rankUpHtml));
        // The rank-up line shows only when a higher rank exists (rank above 1) and at least one
        // has been counted; rank 1 hides it.
        rankUpText.setVisibility(rank > 1 && totalCount >= 1 ? View.VISIBLE : View.GONE);
        if (!showMessage) {
            // Posted so it runs after the footer is laid out and anchorText has a real bottom; the
            // list scrolls 160 px past it.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    ScheduleFragment.getListView(ScheduleFragment.this).scrollTo(0, anchorText.getBottom() + 160);
                    rankUpText.requestFocus();
                }
            });
        }
        // A null charmInfo is swapped for an empty object here so the optString reads below return
        // empty strings.
        if (charmInfo == null) {
            charmInfo = new JSONObject();
        }
        TextView csFirstText = (AnyTextView) footerView.findViewById(R.id.cs_text_first);
        TextView csSecondText = (AnyTextView) footerView.findViewById(R.id.cs_text_second);
        TextView csButtonText = (AnyTextView) footerView.findViewById(R.id.cs_button_text);
        String csText1 = charmInfo.optString("text_cs1");
        String csText2 = charmInfo.optString("text_cs2");
        String csButtonTitle = charmInfo.optString("cs_btn_title");
        String csBoldColor = charmInfo.optString("text_cs1_bold_color");
        JSONArray csBoldWords1 = charmInfo.optJSONArray("text_cs1_bold_arr");
        JSONArray csBoldWords2 = charmInfo.optJSONArray("text_cs2_bold_arr");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(csText1);
        if (csBoldWords1 != null) {
            for (int i = 0; i < csBoldWords1.length(); i++) {
                String word = csBoldWords1.optString(i);
                TextUtil.appendStyled(activity, builder, csText1, word, TextUtil.defaultStyle);
                TextUtil.applyColorHex(builder, csText1, word, csBoldColor);
            }
        }
        // Empty server text leaves the layout's own text in place instead of blanking it.
        if (builder.toString().length() > 0) {
            csFirstText.setText(builder);
        }
        SpannableStringBuilder builder2 = new SpannableStringBuilder();
        builder2.append(csText2);
        if (csBoldWords2 != null) {
            for (int i = 0; i < csBoldWords2.length(); i++) {
                String word = csBoldWords2.optString(i);
                TextUtil.appendStyled(activity, builder2, csText2, word, TextUtil.defaultStyle);
            }
        }
        if (builder2.toString().length() > 0) {
            csSecondText.setText(builder2);
        }
        if (csButtonTitle.length() > 0) {
            csButtonText.setText(csButtonTitle);
        }
        // The consult button opens page 39; it is set on every call, replacing the earlier
        // listener.
        footerView.findViewById(R.id.cs_button_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", ScheduleFragment.this.screenIndex);
                ((MainActivity) ScheduleFragment.this.activity).openPage(39, bundle);
            }
        });
    }

    public static void onLiveDataUpdate(ScheduleFragment fragment, LiveData liveData, ApiResponse response) {
        fragment.handleLiveDataUpdate(liveData, response);
    }

    static int getFirstVisibleTop(ScheduleFragment fragment) {
        return fragment.firstVisibleTop;
    }

    static void setFilterChanged(ScheduleFragment fragment, boolean changed) {
        fragment.isFilterChanged = changed;
    }

	/**
	 * Resolves the header views that later loaders fill. Most banner image slots are ViewStubs
	 * kept unresolved here and inflated on demand by collectAvatarViews.
	 */
	private void bindViews(View view) {
	    this.headerLayout = view.findViewById(R.id.header_layout);
	    this.dateText = view.findViewById(R.id.txt_date);
	    this.subtitleText = view.findViewById(R.id.txt_subtitle);
	    this.filterStub2 = view.findViewById(R.id.filter_stub_2);
	    this.bannerStub = view.findViewById(R.id.banner_stub);
	    // eventMode 3 shows an event banner whose end date is the start date plus eventDays; for
	    // example eventDays "5" shows a five-day label and a range ending five days after the
	    // start. A start date that cannot be parsed is logged and the texts stay as laid out.
	    if (AppConstants.eventMode == 3) {
	        ViewStub stub = view.findViewById(R.id.banner_stub_3in1);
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

	/**
	 * Matches the dialog callback shape used in onItemClick; the dialog and action arguments are
	 * not used.
	 */
	private void openUserProfile(MatchUser user, View view, MaterialDialog dialogs, DialogAction action) {
	    checkUserStatus(user, view);
	}

	/**
	 * Event 60 handler. The observer is removed on the first non-null response, then the tag color
	 * and header padding are read, falling back to the default blue and 124 dp.
	 */
	private void loadLayoutConfig(LiveData data, ApiResponse response) {
	    if (response != null) {
	        data.removeObservers(getViewLifecycleOwner());
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            accentColor = Color.parseColor(json.optString("text_color", "#517DFF"));
	            headerHeight = DisplayUtil.dpToPx(activity, json.optInt("left_padding", 124));
	        } catch (JSONException ignored) {}
	    }
	}

	/**
	 * Event 74 handler; it hands the examples array to the app and keeps its observer.
	 */
	private void loadExamples(ApiResponse response) {
	    if (response != null) {
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            app.setExamples(json.optJSONArray("examples"));
	        } catch (JSONException ignored) {}
	    }
	}

	/**
	 * Stores the title and text shown for f_join_state 3 cards; onItemClick replaces the word nick
	 * in the text with the card's nickname.
	 */
	private void loadAlertText(ApiResponse response) {
	    if (response != null) {
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            alertTitle = json.optString("title");
	            alertText = json.optString("text");
	        } catch (JSONException ignored) {}
	    }
	}

	/**
	 * Stores the title and text for the like_state 1 notice in onItemClick, where nick is also
	 * replaced by the nickname.
	 */
	private void loadNoticeText(ApiResponse response) {
	    if (response != null) {
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            nickTitle = json.optString("title");
	            endTime = json.optString("text");
	        } catch (JSONException ignored) {}
	    }
	}

	/**
	 * Event 66 handler: stores the review access bounds in AppConfig (defaults 1 and 3) and the
	 * update-alert day limit in pageIndex (default 1).
	 */
	private void loadReviewLimits(LiveData data, ApiResponse response) {
	    if (response != null) {
	        data.removeObservers(getViewLifecycleOwner());
	        try {
	            JSONObject json = new JSONObject(response.getJson());
	            JSONObject subObj = json.optJSONObject("min_max_values");
	            if (subObj != null) {
	                AppConfig.minReviewAccessCount = subObj.optInt("min_access_count_to_show_review_after_bouhgt_like_30_item", 1);
	                AppConfig.maxReviewAccessCount = subObj.optInt("max_access_count_to_show_review_after_bouhgt_like_30_item", 3);
	            }
	            pageIndex = json.optInt("update_alert_day_limit", 1);
	        } catch (JSONException ignored) {}
	    }
	}

	// Inflates one stub per filter item (or reuses the already inflated view) and collects its image view.
	private void collectAvatarViews() {
	    // The two lists are parallel: the stub at index i holds the image with the id at index i.
	    // filterItems must not hold more than 15 entries, the length of both lists.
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

	    // Rebuilt from scratch on each call so its order always matches filterItems.
	    avatarViews.clear();
	    for (int i = 0; i < filterItems.size(); i++) {
	        if (stubs.get(i).getParent() != null) {
	            View inflated = stubs.get(i).inflate();
	            avatarViews.add((ImageView) inflated.findViewById(imageIds.get(i)));
	        } else {
	            avatarViews.add((ImageView) headerView.findViewById(imageIds.get(i)));
	        }
	    }
	}

	/**
	 * Refreshes the new-notice marker in the activity. The matched badge is refreshed on both
	 * outcomes.
	 */
	private void fetchNoticeCount() {
	    ApiService service = ApiClient.getInstance().create(ApiService.class);
	    Call<JsonObject> call = service.getNoticeCount("getNoticeCount", AppConstants.userNo, "", "");
	    showLoading();
	    call.enqueue(new ApiCallback(app, "getNoticeCount") {
	        @Override
	        public void onFailure(Call call, Throwable t) {
	            super.onFailure(call, t);
	            restartDismissTimer();
	            app.refreshMatchedBadge();
	        }

	        @Override
	        public void onSuccess(JSONObject response) {
	            super.onSuccess(response);
	            restartDismissTimer();
	            AppConfig.newNoticeCount = response.optInt("newcnt", 0);
	            MainActivity main = (MainActivity) getActivity();
	            // The marker is only toggled when getActivity() returns an activity.
	            if (main != null) {
	                if (AppConfig.newNoticeCount > 0) main.setNewMoreVisible(true);
	                else main.setNewMoreVisible(false);
	            }
	            app.refreshMatchedBadge();
	        }
	    });
	}

	/**
	 * Shows a store offer when the server says one is available. type is the current time in
	 * seconds from step 4; it is saved as the new induce time only when the dialog is shown, so
	 * the two-day window restarts then. Without an offer the chain goes on to step 5.
	 */
	private void fetchRecommendItem(int type) {
	    ApiClient.getInstance().create(ApiService.class)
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
	                    for (int i = 0; i < app.storeItems.size(); i++) {
	                        // There is no break, so when several of these SKUs are in
	                        // app.storeItems, the last one in list order wins. If none match,
	                        // "today_some" is sent.
	                        if (((ItemCategory) app.storeItems.get(i)).sku.equals("today_some_m_l")
	                                || ((ItemCategory) app.storeItems.get(i)).sku.equals("today_some_m_m")
	                                || ((ItemCategory) app.storeItems.get(i)).sku.equals("today_some_m_h")
	                                || ((ItemCategory) app.storeItems.get(i)).sku.equals("today_some_f")) {
	                            sku = ((ItemCategory) app.storeItems.get(i)).sku;
	                            Logger.log("today_some_sku : " + sku);
	                        }
	                    }
	                    args.putString("sku", sku);
	                    ((MainActivity) activity).openPage(6, args);
	                });
	                // The dialog's button opens the store page (6) on the chosen sku; cancelling
	                // it does nothing more.
	                dialog.showCancelableMessage(getContext(), message, false);
	                AppPrefs.putInt(getContext(), AppConstants.userNo, "POPUP_TODAY_OPEN_ITEM_INDUCE", type);
	            } else {
	                runPopupStep(5);
	            }
	        }
	    });
	}

	/**
	 * Sends the shown user numbers to the app in list order; getPriority returns the user_no
	 * stored by setUserNo.
	 */
	private void sendUserNoList() {
	    ArrayList<String> numbers = new ArrayList<>();
	    for (MatchUser user : (ArrayList<MatchUser>) items) {
	        numbers.add(String.valueOf(MatchUser.getPriority(user)));
	    }
	    Logger.log("user_no_list : " + numbers.toString());
	    app.setSomeListUserNos(numbers);
	}

	private void bindConsultBanner(View view) {
	    if (view == null) return;
	    JSONObject data = AppConfig.csBanner;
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
	            TextUtil.applyFont(activity, span2, line2, word, TextUtil.boldFont);
	        }
	    }
	    consultTxt2.setText(span2);
	    btnTxt.setText(buttonText);
	    btnLayout.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            Bundle args = new Bundle();
	            args.putInt("from", screenIndex);
	            ((MainActivity) activity).openPage(39, args);
	        }
	    });
	}

	// Marks the matching entry in the match list as no longer public.
	private void markProfileHidden(int localIndex) {
	    // match_no is kept in the timestamp field. Only the first entry with that number is
	    // changed, and gender 2 also clears its photo_mosaic. After loadSomeList,
	    // AppConfig.matchList is the same array as profileList, so the next list rebuild sees the
	    // change.
	    if (AppConfig.matchList == null || items == null || items.size() <= localIndex) return;
	    long matchNo = MatchUser.getTimestamp((MatchUser) items.get(localIndex));
	    int i = 0;
	    while (true) {
	        if (i < AppConfig.matchList.length()) {
	            JSONObject entry = AppConfig.matchList.optJSONObject(i);
	            if (entry != null && matchNo == entry.optLong("match_no")) {
	                try {
	                    entry.put("is_profile_public", false);
	                    if (AppConstants.gender == 2) {
	                        entry.put("photo_mosaic", false);
	                    }
	                } catch (JSONException ignored) {
	                }
	                break;
	            }
	            i++;
	        } else break;
	    }
	}

	/**
	 * Factory that sets screenIndex, the value every page-opening bundle from this fragment sends
	 * as from.
	 */
	public static ScheduleFragment newInstance(int index, Bundle args) {
	    ScheduleFragment fragment = new ScheduleFragment();
	    fragment.setArguments(args);
	    fragment.screenIndex = index;
	    return fragment;
	}

    /**
     * Sends a profile-public change for one card: its user_no, a fixed 1 and its match_no. The
     * callback finds the card by position again, so the size check below guards against a list
     * that shrank while the request was in flight.
     */
    private void updateProfileVisibility(int position, View view, boolean isHiddenCandidate) {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).setProfilePublic("setProfilePublic_v2", AppConstants.userNo, MatchUser.getPriority((MatchUser)items.get(position)), 1, MatchUser.getTimestamp((MatchUser)items.get(position)));
        showLoading();
        call.enqueue(new ApiCallback(app, "setProfilePublic_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                ScheduleFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                ScheduleFragment.this.restartDismissTimer();

                // The cached JSON is updated first so a later rebuild agrees with the local
                // change.
                ScheduleFragment.markProfileHiddenAt(ScheduleFragment.this, position);
                // hidden_p reloads everything from page 0. Otherwise the profile-public flag flips
                // in place; a card without mosaic is only redrawn, while a card with mosaic loses
                // it and then goes through onItemClick when isHiddenCandidate, or is redrawn.
                if (response.optBoolean("hidden_p")) {
                    ScheduleFragment.setRefreshing2(ScheduleFragment.this, true);
                    ScheduleFragment.setPageIndex(ScheduleFragment.this, 0);
                    ScheduleFragment.refreshPhotos(ScheduleFragment.this);
                } else {
                    ScheduleFragment.this.app.refreshMatchedBadge();
                    if (ScheduleFragment.getUserList(ScheduleFragment.this).size() <= position) {
                        return;
                    }
                    MatchUser.setDeleted((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position), !MatchUser.getDeleted((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position)));

                    if (!MatchUser.getCancelled((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position))) {
                        ScheduleFragment.getCardAdapter(ScheduleFragment.this).notifyDataSetChanged();
                        return;
                    }

                    MatchUser.setCancelled((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position), Boolean.FALSE);
                    if (isHiddenCandidate) {
                        ScheduleFragment.applySlotView(ScheduleFragment.this, position, view);
                    } else {
                        ScheduleFragment.getCardAdapter(ScheduleFragment.this).notifyDataSetChanged();
                    }
                }
            }
        });
    }

    static RelativeLayout getBannerLayout(ScheduleFragment fragment) {
        return fragment.bannerLayout;
    }

    static Loader getAdapterHolder(ScheduleFragment fragment) {
        return fragment.adapterHolder;
    }

    static void accessUpdateProfileVisibility(ScheduleFragment fragment, int position, View view, boolean isHiddenCandidate) {
        fragment.updateProfileVisibility(position, view, isHiddenCandidate);
    }

    /**
     * Fills the service notice block under the header from AppConfig.serviceNoticeConfig and shows
     * it; without the config the block keeps its current visibility. dataLayout must already be
     * bound by bindViews.
     */
    private void bindServiceNotice() {
        TextView lifeStatus1 = (AnyTextView)dataLayout.findViewById(R.id.cs_text_first);
        TextView lifeStatus2 = (AnyTextView)dataLayout.findViewById(R.id.cs_text_second);
        TextView lifeButtonText = (AnyTextView)dataLayout.findViewById(R.id.cs_button_text);
        JSONObject noticeConfig = AppConfig.serviceNoticeConfig;
        if (noticeConfig != null) {
            String noticeText1 = noticeConfig.optString("text_cs1");
            String noticeText2 = noticeConfig.optString("text_cs2");
            String buttonTitle = noticeConfig.optString("cs_btn_title");

            String boldColor = noticeConfig.optString("text_cs1_bold_color");
            JSONArray boldArray1 = noticeConfig.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArray2 = noticeConfig.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            String currentStr = "";
            ssb.clear();
            ssb.append(noticeText1);
            int arrCount = boldArray1 != null ? boldArray1.length() : 0;

            // Highlight each listed phrase with the bold font and the configured color
            for (int i = 0; i < arrCount; i++) {
                currentStr = boldArray1.optString(i);
                TextUtil.setFontSpan(activity, ssb, noticeText1, currentStr, TextUtil.boldFont);
                TextUtil.setColorSpan(ssb, noticeText1, currentStr, boldColor);
            }
            // Empty text keeps the layout's default text.
            if (ssb.toString().length() > 0) {
                lifeStatus1.setText(ssb);
            }

            ssb = new SpannableStringBuilder();
            currentStr = "";
            ssb.clear();
            ssb.append(noticeText2);
            arrCount = boldArray2 != null ? boldArray2.length() : 0;

            for (int i = 0; i < arrCount; i++) {
                currentStr = boldArray2.optString(i);
                TextUtil.setFontSpan(activity, ssb, noticeText2, currentStr, TextUtil.boldFont);
            }
            if (ssb.toString().length() > 0) {
                lifeStatus2.setText(ssb);
            }

            if (buttonTitle.length() > 0) {
                lifeButtonText.setText(buttonTitle);
            }

            dataLayout.findViewById(R.id.cs_button_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    ((MainActivity)activity).openPage(39, bundle);
                }
            });

            // The block is made visible only after all its texts and the button listener are set.
            dataLayout.setVisibility(View.VISIBLE);
        }
    }

    static int getExtraOffset(ScheduleFragment fragment) {
        return fragment.extraOffset;
    }

    static ViewStub getBannerStub(ScheduleFragment fragment) {
        return fragment.bannerStub;
    }

    static void accessBindServiceNotice(ScheduleFragment fragment) {
        fragment.bindServiceNotice();
    }

    /**
     * actionType picks the request, 1 for some-match and 2 for charm-rate; position carries
     * amount_to_match, not a list index. Example: a card's today button calls
     * checkItemAvailability(1, "today_some"); with amount 3, yes sends requestSomeMatch(3, -1). No
     * opens page 5 on tab 1.
     */
    private void showChoiceDialog(final int actionType, final int position) {
        new MaterialDialog.Builder(activity)
                .positiveColor(ContextCompat.getColor(activity, R.color.dialog_content_text))
                .content(R.string.card_choice_message)
                .positiveText(R.string.card_choice_yes)
                .negativeText(R.string.card_choice_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (actionType == 1) {
                            requestSomeMatch(position, -1);
                        } else if (actionType == 2) {
                            requestCharmRateMatch(position);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tab", 1);
                        Activity currentActivity = activity;
                        if (currentActivity instanceof MainActivity) {
                            ((MainActivity)currentActivity).openPage(5, bundle);
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    static StringBuilder getTextBuilder(ScheduleFragment fragment) {
        return fragment.textBuilder;
    }

    static boolean getLoaded(ScheduleFragment fragment) {
        return fragment.isLoaded;
    }

    static void accessShowChoiceDialog(ScheduleFragment fragment, int actionType, int position) {
        fragment.showChoiceDialog(actionType, position);
    }

    /**
     * Shows the limited-offer countdown in the header in place of the banner. The stub inflates
     * once; texts and image come from AppConfig offer fields, the image found by drawable name (0
     * when the name is unknown).
     */
    private void bindHeaderViews(boolean showDialog) {
        if (headerView.findViewById(R.id.card_header_countdown_stub) != null && headerView.findViewById(R.id.card_header_countdown_stub).getParent() != null) {
            ((ViewStub)headerView.findViewById(R.id.card_header_countdown_stub)).inflate();
        }
        countdownLayout = (LinearLayout)headerView.findViewById(R.id.card_header_countdown_layout);
        // Tapping the countdown opens the same info dialog that the showDialog flag would.
        countdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleFragment.accessShowInfoDialog(ScheduleFragment.this);
            }
        });

        bannerLayout.setVisibility(View.GONE);

        TextView titleView = (AnyTextView)headerView.findViewById(R.id.card_header_title_text);
        TextView primaryView = (AnyTextView)headerView.findViewById(R.id.card_header_primary_text);
        TextView tertiaryView = (AnyTextView)headerView.findViewById(R.id.card_header_tertiary_text);
        actionButtonText = (AnyTextView)headerView.findViewById(R.id.card_header_action_text);
        TextView secondaryView = (AnyTextView)headerView.findViewById(R.id.card_header_secondary_text);
        ImageView imageView = (ImageView)headerView.findViewById(R.id.card_header_image);
        charmTitleText = (AnyTextView)headerView.findViewById(R.id.card_header_charm_title);

        titleView.setText(AppConfig.offerTitle);
        primaryView.setText(AppConfig.offerSubtitle);
        tertiaryView.setText(AppConfig.offerDescription);
        actionButtonText.setText(AppConfig.firstButtonText);
        secondaryView.setText(AppConfig.offerNote);
        Context context = imageView.getContext();
        imageView.setImageResource(context.getResources().getIdentifier(AppConfig.offerImageName, "drawable", context.getPackageName()));

        // With showDialog the chain stops at the info dialog; without it popup step 2 follows.
        if (showDialog) {
            showInfoDialog();
        } else {
            runPopupStep(2);
        }
    }

    static BannerPagerAdapter getPagerAdapter(ScheduleFragment fragment) {
        return fragment.pagerAdapter;
    }

    static void setFirstList(ScheduleFragment fragment, ArrayList list) {
        fragment.firstList = list;
    }

    static void accessBindHeaderViews(ScheduleFragment fragment, boolean showDialog) {
        fragment.bindHeaderViews(showDialog);
    }

    /**
     * Dialog width is the screen width less 6 dp. Example: a 360 dp screen at density 3 gives 1080
     * - 18 = 1062 px.
     */
    private void showInfoDialog() {
        Dialog dialog = new LimitedOfferDialog(this.activity, 0, AppConstants.userNo, AppConstants.nickname, AppConfig.offerDialogTitle, AppConfig.offerDialogMessage, AppConfig.offerDialogDetail, AppConfig.offerDialogButtonText, AppConfig.firstDeadline, AppConfig.secondDeadline, AppConfig.offerDialogNotice, theme);
        dialog.show();

        Window window = dialog.getWindow();
        Activity activity = this.activity;
        int width = DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidthDp(activity)) - DisplayUtil.dpToPx(this.activity, 6.0f);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static StringBuilder getLabelBuilder(ScheduleFragment fragment) {
        return fragment.labelBuilder;
    }

    static void setSecondList(ScheduleFragment fragment, ArrayList list) {
        fragment.secondList = list;
    }

    static void accessShowInfoDialog(ScheduleFragment fragment) {
        fragment.showInfoDialog();
    }

    /**
     * Colors one tab by its selected state. Selected tabs use one color for all three texts;
     * unselected ones use the accent color for the count line only. Needs the tab views bound by
     * inflateFilter.
     */
    private void updateFilterColors(View selectedLayout) {
        Logger.debug("updateFrontFilterUI" + selectedLayout);

        if (selectedLayout.isSelected()) {
            if (selectedLayout == filterTabOneLayout) {
                filterTabOnePrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabOneSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabOneTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
            } else if (selectedLayout == filterTabTwoLayout) {
                filterTabTwoPrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabTwoSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabTwoTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
            } else if (selectedLayout == filterTabThreeLayout) {
                filterTabThreePrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabThreeSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabThreeTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
            } else if (selectedLayout == filterTabFourLayout) {
                filterTabFourPrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabFourSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
                filterTabFourTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_selected));
            }

        } else {
            if (selectedLayout == filterTabOneLayout) {
                filterTabOnePrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
                filterTabOneSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_accent));
                filterTabOneTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
            } else if (selectedLayout == filterTabTwoLayout) {
                filterTabTwoPrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
                filterTabTwoSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_accent));
                filterTabTwoTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
            } else if (selectedLayout == filterTabThreeLayout) {
                filterTabThreePrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
                filterTabThreeSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_accent));
                filterTabThreeTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
            } else if (selectedLayout == filterTabFourLayout) {
                filterTabFourPrimaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
                filterTabFourSecondaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_accent));
                filterTabFourTertiaryText.setTextColor(ContextCompat.getColor(activity, R.color.filter_text_normal));
            }
        }
    }

    /**
     * Returns cardHeight, the card height used when a card has appeal tags.
     */
    static int getOffset(ScheduleFragment fragment) {
        return fragment.cardHeight;
    }

    static void setThirdList(ScheduleFragment fragment, ArrayList list) {
        fragment.thirdList = list;
    }

    static void accessUpdateFilterColors(ScheduleFragment fragment, View selectedLayout) {
        fragment.updateFilterColors(selectedLayout);
    }

    /**
     * Colors the dots after the banner index changes. The current dot gets the filled drawable
     * tinted with that banner's btn_color; the rest get a 1 dp outline in the same color. cached
     * and filterItems must be the same length, and the off drawable is cast to GradientDrawable.
     */
    private void updateDotIndicator(int index) {
        String btnColor = ((JSONObject)filterItems.get(index)).optString("btn_color");
        for (int i = 0; i < cached.size(); i++) {
            if (i == index) {
                ((ImageView)cached.get(i)).setBackground(ContextCompat.getDrawable(activity, R.drawable.dot_indicator_on));
                Drawable shape = ((ImageView)cached.get(i)).getBackground();
                if (shape instanceof ShapeDrawable) {
                    ((ShapeDrawable)shape).getPaint().setColor(Color.parseColor(btnColor));
                } else if (shape instanceof GradientDrawable) {
                    ((GradientDrawable)shape).setColor(Color.parseColor(btnColor));
                } else if (shape instanceof ColorDrawable) {
                    ((ColorDrawable)shape).setColor(Color.parseColor(btnColor));
                }
            } else {
                ((ImageView)cached.get(i)).setBackground(ContextCompat.getDrawable(activity, R.drawable.dot_indicator_off));
                ((GradientDrawable)((ImageView)cached.get(i)).getBackground()).setStroke(DisplayUtil.dpToPx(activity, 1.0f), Color.parseColor(btnColor));
            }
        }
    }

    static int getItemHeight(ScheduleFragment fragment) {
        return fragment.itemHeight;
    }

    static void setPagerAdapter(ScheduleFragment fragment, BannerPagerAdapter adapter) {
        fragment.pagerAdapter = adapter;
    }

    static void accessUpdateDotIndicator(ScheduleFragment fragment, int index) {
        fragment.updateDotIndicator(index);
    }

    /**
     * Offer countdown on AppConfig deadlines in epoch seconds. secondDeadline 0 means just
     * expired: it becomes -1 and the countdown hides. While firstDeadline is still ahead it is
     * shown and nothing else runs; otherwise the second deadline is shown and set to 0 once it
     * passes, so the next tick hides it.
     */
    private void updateCountdown() {

        if (AppConfig.secondDeadline == 0) {
            AppConfig.secondDeadline = -1;
            View layout = countdownLayout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            return;
        }

        if (AppConfig.firstDeadline > 0) {
            int timeRemaining = AppConfig.firstDeadline - (int)((System.currentTimeMillis()) / 1000);

            if (timeRemaining > 0) {
                if (charmTitleText != null) {
                    int hours, min, sec = 0;
                    String h = "";
                    String m = "";
                    String s = "";

                    // Example: 3725 s left gives 1 h, 2 min and 5 s, shown as 01:02:05. Hours of
                    // 100 or more print with all their digits.
                    hours = timeRemaining / (60 * 60);
                    min = (timeRemaining / 60) % 60;
                    sec = timeRemaining % 60;

                    if (hours < 10) {
                        h = String.format(Locale.KOREA, "%02d", hours);
                    } else {
                        h = Integer.toString(hours);
                    }
                    if (min < 10) {
                        m = String.format(Locale.KOREA, "%02d", min);
                    } else {
                        m = Integer.toString(min);
                    }
                    if (sec < 10) {
                        s = String.format(Locale.KOREA, "%02d", sec);
                    } else {
                        s = Integer.toString(sec);
                    }

                    // Shown as HH:mm:ss
                    countdownBuilder.delete(0, countdownBuilder.length());
                    countdownBuilder.append(h).append(":").append(m).append(":").append(s);
                    charmTitleText.setText(countdownBuilder);
                }
                return;
            }
        }

        // Reached when there is no first deadline or it has passed.
        int timeRemaining = AppConfig.secondDeadline - (int)((System.currentTimeMillis()) / 1000);

        if (timeRemaining > 0) {
            if (charmTitleText != null) {
                int hours, min, sec = 0;
                String h = "";
                String m = "";
                String s = "";

                hours = timeRemaining / (60 * 60);
                min = (timeRemaining / 60) % 60;
                sec = timeRemaining % 60;

                if (hours < 10) {
                    h = String.format(Locale.KOREA, "%02d", hours);
                } else {
                    h = Integer.toString(hours);
                }
                if (min < 10) {
                    m = String.format(Locale.KOREA, "%02d", min);
                } else {
                    m = Integer.toString(min);
                }
                if (sec < 10) {
                    s = String.format(Locale.KOREA, "%02d", sec);
                } else {
                    s = Integer.toString(sec);
                }

                countdownBuilder.delete(0, countdownBuilder.length());
                countdownBuilder.append(h).append(":").append(m).append(":").append(s);
                charmTitleText.setText(countdownBuilder);
            }

        } else {
            AppConfig.secondDeadline = 0;
        }

        // Once the first deadline has passed, the button switches to the second text
        if (AppConfig.firstDeadline > 0 && AppConfig.firstDeadline - (int)((System.currentTimeMillis()) / 1000) <= 0) {
            AppConfig.firstDeadline = 0;
            if (actionButtonText != null) {
                actionButtonText.setText(AppConfig.secondButtonText);
            }
        }

    }

    /**
     * Returns accentColor, the tag text color, which CardAdapter applies to each tag.
     */
    static int getLastPosition(ScheduleFragment fragment) {
        return fragment.accentColor;
    }

    static void setCurrentIndex(ScheduleFragment fragment, int index) {
        fragment.currentIndex = index;
    }

    static void accessUpdateCountdown(ScheduleFragment fragment) {
        fragment.updateCountdown();
    }

    /**
     * Asks for confirmation and then sends requestHolding. On success the filter and rank blocks
     * are hidden and, when the server sent a message, a dialog shows it and its button opens page
     * 41.
     */
    private void showHoldingConfirm() {
        DialogHelper dialog = new DialogHelper();
        dialog.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // Only which == 1 sends the request; any other button closes without action.
                if (which == 1) {
                    Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).requestHolding("requestHolding", AppConstants.userNo, "R", "");
                    ScheduleFragment.this.showLoading();
                    call.enqueue(new ApiCallback(ScheduleFragment.this.app, "requestHolding") {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            super.onFailure(call, t);
                            ScheduleFragment.this.restartDismissTimer();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            ScheduleFragment.this.restartDismissTimer();

                            ResponseParser.LifeResult ar = ResponseParser.parse(response);

                            // Any exception while hiding these views is logged, and the message
                            // dialog still follows.
                            try {
                                AppConstants.beforeJoinState = JsonUtil.getInt(ar.data, "before_join_state", 2);
                                ScheduleFragment.getFilterLayout(ScheduleFragment.this).setVisibility(View.GONE);

                                // rank_layout and rank_more_layout are looked up in the header
                                // view here.
                                View optionLayout1 = (LinearLayout)ScheduleFragment.getHeaderView(ScheduleFragment.this).findViewById(R.id.rank_layout);
                                View optionLayout2 = (LinearLayout)ScheduleFragment.getHeaderView(ScheduleFragment.this).findViewById(R.id.rank_more_layout);
                                optionLayout1.setVisibility(View.GONE);
                                optionLayout2.setVisibility(View.GONE);
                                ScheduleFragment.getHeaderView(ScheduleFragment.this).findViewById(R.id.card_header_option_extra).setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(e);
                            }
                            String message = ar.message;

                            if (message != null && !"".equals(message)) {
                                DialogHelper messageDialog = new DialogHelper();
                                messageDialog.setButtonListener(new DialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from", screenIndex);
                                        MainActivity mainActivity = (MainActivity)activity;
                                        if (mainActivity != null) {
                                            mainActivity.openPage(41, bundle);
                                        }
                                    }
                                });
                                messageDialog.showAlert(ScheduleFragment.this.getContext(), ar.message);
                            }
                        }
                    });
                }
            }
        });
        dialog.showChoiceAlert(getActivity(), getString(R.string.card_cancel_confirm), false, "확인", "취소");
    }

    static int getCountView(ScheduleFragment fragment) {
        return fragment.countView;
    }

    static void setHasChanges(ScheduleFragment fragment, boolean hasChanges) {
        fragment.hasChanges = hasChanges;
    }

    static int getSavedScrollX() {
        return savedScrollX;
    }

    static int getTotal(ScheduleFragment fragment) {
        return fragment.total;
    }

    static void setPendingWidth(ScheduleFragment fragment, int pendingWidth) {
        fragment.pendingWidth = pendingWidth;
    }

    static int getSavedScrollY() {
        return savedScrollY;
    }

    static int getClickCount(ScheduleFragment fragment) {
        return fragment.clickCount;
    }

    static void setPendingHeight(ScheduleFragment fragment, int pendingHeight) {
        fragment.pendingHeight = pendingHeight;
    }

    static void setScrollTarget(int scrollTarget) {
        ScheduleFragment.scrollTarget = scrollTarget;
    }

    static int getDisplayMode(ScheduleFragment fragment) {
        return fragment.displayMode;
    }

    static void setPreviousScroll(ScheduleFragment fragment, int previousScroll) {
        fragment.previousScroll = previousScroll;
    }

    static void setTargetUserNo(int targetUserNo) {
        ScheduleFragment.targetUserNo = targetUserNo;
    }

    static boolean isLoadingMore(ScheduleFragment fragment) {
        return fragment.isLoadingMore;
    }

    static void setInfoVisibility(ScheduleFragment fragment, int infoVisibility) {
        fragment.infoVisibility = infoVisibility;
    }

    /**
     * Records a banner click; the result is ignored.
     */
    private void logBannerClick(int bannerNo) {
        ApiClient.getInstance().create(ApiService.class).postEvent("banner/logBannerClickEvent", AppConstants.userNo, bannerNo)
                .enqueue(new ApiCallback(context, "banner/logBannerClickEvent") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });
    }

    static int getPendingWidth(ScheduleFragment fragment) {
        return fragment.pendingWidth;
    }

    static void setLoading(ScheduleFragment fragment, boolean loading) {
        fragment.isLoading = loading;
    }

    /**
     * The scroll listener does two jobs: paging in more cards near the end and hiding or showing
     * the bottom tabs by scroll direction.
     */
    private void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = ScheduleFragment.getListView(ScheduleFragment.this).getChildAt(0);
                // Nothing can be measured until the list has a child.
                if (firstChild == null) {
                    return;
                }
                // request the next page when close to the end of the loaded list
                if (AppConfig.profileList != null && ScheduleFragment.hasMorePages(ScheduleFragment.this)
                        && !ScheduleFragment.isLoadingMore(ScheduleFragment.this) && AppConfig.profileList.length() >= 1) {
                    // Example: 50 loaded cards and last visible position 31 leave 19, at most 20,
                    // so the next page loads. isLoadingMore and hasMorePages keep this from firing
                    // again until the page lands. The position also counts the header row.
                    int lastItem = ScheduleFragment.getListView(ScheduleFragment.this).getLastVisiblePosition();
                    if (AppConfig.profileList.length() - lastItem <= 20) {
                        ScheduleFragment.loadNextPage(ScheduleFragment.this);
                    }
                }
                if (AppConfig.scrollEnabled) {
                    // Offset estimate that treats every row as tall as the first visible one.
                    int scrollY = -firstChild.getTop() + ScheduleFragment.getListView(ScheduleFragment.this).getPaddingTop()
                            + ScheduleFragment.getListView(ScheduleFragment.this).getFirstVisiblePosition() * firstChild.getHeight();
                    Logger.debug("scrolly : " + scrollY + "previous " + ScheduleFragment.getCurrentScrollY(ScheduleFragment.this)
                            + " changed : " + ScheduleFragment.getChangedScrollY(ScheduleFragment.this));
                    // A jump of more than 100 px, such as a setSelection, resets both reference
                    // points without toggling the tabs.
                    if (Math.abs(scrollY - ScheduleFragment.getCurrentScrollY(ScheduleFragment.this)) > 100) {
                        ScheduleFragment.setCurrentScrollY(ScheduleFragment.this, scrollY);
                        ScheduleFragment.setChangedScrollY(ScheduleFragment.this, scrollY);
                        return;
                    }
                    ScheduleFragment.setCurrentScrollY(ScheduleFragment.this, scrollY);
                    // Hysteresis of 200 px. While hidden, the reference follows the deepest point
                    // and the tabs return after scrolling up more than 200 px from it; while
                    // shown, it follows the highest point and they hide after scrolling down more
                    // than 200 px. Example: shown with reference 300, reaching 520 hides them.
                    if (ScheduleFragment.isBottomTabsHidden(ScheduleFragment.this)) {
                        if (ScheduleFragment.getChangedScrollY(ScheduleFragment.this) < scrollY) {
                            ScheduleFragment.setChangedScrollY(ScheduleFragment.this, scrollY);
                        }
                        if (ScheduleFragment.getChangedScrollY(ScheduleFragment.this) - scrollY > 200) {
                            ScheduleFragment.setBottomTabsHidden(ScheduleFragment.this, false);
                            ScheduleFragment.setChangedScrollY(ScheduleFragment.this, scrollY);
                            ((MainActivity) ScheduleFragment.this.activity).showBottomTabs();
                        }
                    } else {
                        if (ScheduleFragment.getChangedScrollY(ScheduleFragment.this) > scrollY) {
                            ScheduleFragment.setChangedScrollY(ScheduleFragment.this, scrollY);
                        }
                        if (scrollY - ScheduleFragment.getChangedScrollY(ScheduleFragment.this) > 200) {
                            ScheduleFragment.setBottomTabsHidden(ScheduleFragment.this, true);
                            ScheduleFragment.setChangedScrollY(ScheduleFragment.this, scrollY);
                            ((MainActivity) ScheduleFragment.this.activity).hideBottomTabs(250);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last card visible the tabs are marked hidden, and
                // hidden 500 ms later when scroll hiding is on.
                if (scrollState == 0 && ScheduleFragment.getListView(ScheduleFragment.this).getLastVisiblePosition()
                        - ScheduleFragment.getListView(ScheduleFragment.this).getHeaderViewsCount()
                        - ScheduleFragment.getListView(ScheduleFragment.this).getFooterViewsCount()
                        >= ScheduleFragment.getListAdapter(ScheduleFragment.this).getCount() - 1) {
                    ScheduleFragment.setBottomTabsHidden(ScheduleFragment.this, true);
                    if (AppConfig.scrollEnabled) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) ScheduleFragment.this.activity).hideBottomTabs(250);
                            }
                        }, 500L);
                    }
                }
            }
        });
    }

    static int getLastScrollPosition(ScheduleFragment fragment) {
        return fragment.pendingHeight;
    }

    static void setActionSheet(ScheduleFragment fragment, LoopPagerAdapter actionSheet) {
        fragment.actionSheet = actionSheet;
    }

    /**
     * Rebuilds items from AppConfig.profileList: each JSON card becomes a MatchUser and is kept
     * only if it passes the like, view/charm, photo, age and excluded-id filters; for gender 2 it
     * then gets date headers, sorting and section-end marks. Finally the list redraws and may jump
     * to a saved user.
     */
    private void updateMatchList() {
        JSONArray array = AppConfig.profileList;
        if (array == null) {
            return;
        }
        // State 0 also requests the start-day notice again, once per rebuild.
        setEmptyState(0);
        items.clear();
        int index = 0;
        Date date;
        while (true) {
            int length = array.length();
            date = null;
            if (index >= length) {
                break;
            }
            JSONObject object = array.optJSONObject(index);
            MatchUser user = new MatchUser();
            MatchUser.setCardInfo(user, object);
            MatchUser.setUserNo(user, object.optInt("user_no"));
            MatchUser.setMatchingType(user, object.optInt("matching_type"));
            MatchUser.setCharmRate(user, object.optDouble("charm_rate"));
            MatchUser.setIncome(user, object.optInt("income"));
            MatchUser.setAge(user, object.optInt("age"));
            MatchUser.setLikeState2(user, object.optInt("like_state_2"));
            MatchUser.setLikeRefused(user, object.optBoolean("like_refused"));
            MatchUser.setDistance(user, object.optDouble("distance"));
            MatchUser.setAppealTags(user, object.optJSONArray("appeal_tags"));
            MatchUser.setViewedThreeTimesByMe(user, object.optBoolean("view_3_times_by_me"));
            MatchUser.setViewedThreeTimesBySome(user, object.optBoolean("view_3_times_by_some"));
            MatchUser.setHighCharmRateByMe(user, object.optBoolean("high_charm_rate_by_me"));
            MatchUser.setHighCharmRateBySome(user, object.optBoolean("high_charm_rate_by_some"));
            MatchUser.setName(user, object.optString("name"));
            MatchUser.setNickname(user, object.optString("nickname"));
            MatchUser.setContactType(user, object.optString("contact_type"));
            MatchUser.setContactValue(user, object.optString("contact_value"));
            MatchUser.setPhotoUrl(user, object.optString("photo_url"));
            MatchUser.setBirthday(user, object.optString("birthday"));
            MatchUser.setHeight(user, object.optString("height"));
            // Area codes go into the fixed two-slot arrays; CardAdapter treats a code above 0 as
            // present.
            MatchUser.getAreaCodes(user)[0] = object.optInt("area_code1");
            MatchUser.getAreaCodes(user)[1] = object.optInt("area_code2");
            MatchUser.getSubAreaCodes(user)[0] = object.optInt("sub_area_code1");
            MatchUser.getSubAreaCodes(user)[1] = object.optInt("sub_area_code2");
            MatchUser.setSubArea1Public(user, object.optBoolean("sub_area_1_public", false));
            MatchUser.setSubArea2Public(user, object.optBoolean("sub_area_2_public", false));
            MatchUser.setProfilePublic(user, object.optBoolean("is_profile_public", true));
            MatchUser.setPhotoMosaic(user, object.optBoolean("photo_mosaic", false));
            MatchUser.setMatchNo(user, object.optLong("match_no", 0L));
            MatchUser.setDDay(user, object.optString("d_day", ""));
            MatchUser.setInterview1(user, object.optString("interview_1", ""));
            MatchUser.setInterview2(user, object.optString("interview_2", ""));
            MatchUser.setAgePublic(user, object.optBoolean("is_age_public", false));
            JSONObject bonusItem = object.optJSONObject("bonus_item");
            if (bonusItem != null) {
                MatchUser.setBonus(user, bonusItem.optBoolean("is_bonus"));
                MatchUser.setBonusMessage(user, bonusItem.optString("message"));
            }
            MatchUser.setFJoinState(user, object.optString("f_join_state"));
            MatchUser.setTodaySome(user, object.optBoolean("isTodaySome"));
            MatchUser.setSectionEnd(user, false);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Only the yyyy-MM-dd part is read, so cards from the same day compare equal when
                // date headers are decided.
                MatchUser.setRegDate(user, format.parse(object.optString("reg_date", "2000-01-01 00:00:00")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            MatchUser.setLikeState(user, object.optInt("like_state"));
            // sender_no is kept only when like_state is 0 or more; CardAdapter compares it with
            // the own user number to choose the status icon.
            if (MatchUser.getLikeState(user) >= 0) {
                MatchUser.setSenderNo(user, object.optInt("sender_no"));
            }
            // The photo counts as public if either the user flag or the admin flag is 1; it is
            // stored inverted in pinned.
            if (object.optInt("is_photo_public") != 1 && object.optInt("is_photo_public_admin") != 1) {
                MatchUser.setPhotoPublic(user, false);
            } else {
                MatchUser.setPhotoPublic(user, true);
            }
            // each character of the filter string enables one matching type
            int typeMatched;
            // Example: filter "0101" without like4 keeps like_state_2 values 1 and 3, but drops a
            // refused card of type 3. "0000" and "1111" without like4 keep every type. With like4
            // on, a refused card is kept regardless of type.
            if (!AppConfig.filterLikeState.equals("0000") && !AppConfig.filterLikeState.equals("1111") || AppConfig.filterLike4) {
                typeMatched = 0;
                int next;
                for (int type = 0; type <= 3; type = next) {
                    String filter = AppConfig.filterLikeState;
                    next = type + 1;
                    if (filter.substring(type, next).equals("1") && MatchUser.getLikeState2(user) == type
                            && (MatchUser.getLikeState2(user) != 3 || !MatchUser.isLikeRefused(user))) {
                        typeMatched = 1;
                    }
                }
            } else {
                typeMatched = 1;
            }
            if (AppConfig.filterLike4 && MatchUser.isLikeRefused(user)) {
                typeMatched = 1;
            }
            int viewMatched;
            int charmMatched;
            // With none of the four view/charm filters set both checks pass. Otherwise a card
            // needs at least one active flag from either group that it actually has.
            if (!AppConfig.filterViewedByMe && !AppConfig.filterViewedBySome && !AppConfig.filterHighCharmByMe && !AppConfig.filterHighCharmBySome) {
                viewMatched = 1;
                charmMatched = 1;
            } else {
                viewMatched = AppConfig.filterViewedByMe && MatchUser.isViewedThreeTimesByMe(user) ? 1 : 0;
                if (AppConfig.filterViewedBySome && MatchUser.isViewedThreeTimesBySome(user)) {
                    viewMatched = 1;
                }
                charmMatched = AppConfig.filterHighCharmByMe && MatchUser.isHighCharmRateByMe(user) ? 1 : 0;
                if (AppConfig.filterHighCharmBySome && MatchUser.isHighCharmRateBySome(user)) {
                    charmMatched = 1;
                }
            }
            int photoFilter = AppConfig.filterCardOpen;
            // filterCardOpen 0 or 3 keeps all cards, 1 keeps non-public profiles, 2 keeps public
            // ones, and any other value keeps none.
            boolean photoMatched = photoFilter != 0 && photoFilter != 3 ? photoFilter == 1 ? !MatchUser.isProfilePublic(user)
                    : photoFilter == 2 ? MatchUser.isProfilePublic(user) : false : true;
            int minAge = AppConfig.filterAgeMin;
            // filterAgeMin 0 switches the age check off. Example: a range of 25 to 30 keeps age 30
            // and drops 31.
            int ageMatched = minAge == 0 || minAge <= MatchUser.getAge(user) && MatchUser.getAge(user) <= AppConfig.filterAgeMax ? 1 : 0;
            if (typeMatched != 0 && (viewMatched != 0 || charmMatched != 0) && photoMatched && ageMatched != 0) {
                // Excluded ids are compared as strings; a null list means nothing is excluded.
                ArrayList list = coupons;
                if (list != null) {
                    if (!list.contains("" + MatchUser.getUserNo(user))) {
                        items.add(user);
                    }
                } else {
                    items.add(user);
                }
            }
            index++;
        }
        // Date headers: the first card compares its date label with the header date, and each
        // later card shows a header only when its date differs from the previous card's.
        if (AppConstants.gender == 2) {
            int todayCount = 0;
            int dateChanged = 0;
            for (MatchUser user : (ArrayList<MatchUser>) items) {
                if (items.indexOf(user) == 0) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                    calendar.setTime(MatchUser.getRegDate(user));
                    String label = String.format("%d/%d(%s)", Integer.valueOf(calendar.get(2) + 1),
                            Integer.valueOf(calendar.get(5)), weekdayNames[calendar.get(7) - 1]);
                    // With currentDateKey 0 the first card always draws its own date and the
                    // header date row is hidden.
                    if (currentDateKey == 0) {
                        MatchUser.setShowDateHeader(user, true);
                        headerLayout.setVisibility(8);
                    } else if (!dateText.getText().toString().equals(label)) {
                        headerLayout.setVisibility(8);
                        MatchUser.setShowDateHeader(user, true);
                    } else {
                        headerLayout.setVisibility(0);
                        MatchUser.setShowDateHeader(user, false);
                    }
                } else {
                    MatchUser.setShowDateHeader(user, true);
                }
                if (MatchUser.isTodaySome(user)) {
                    todayCount++;
                }
                if (date == null) {
                    date = MatchUser.getRegDate(user);
                    continue;
                }
                if (date.compareTo(MatchUser.getRegDate(user)) == 0) {
                    MatchUser.setShowDateHeader(user, false);
                    continue;
                }
                date = MatchUser.getRegDate(user);
                MatchUser.setShowDateHeader(user, true);
                dateChanged = 1;
            }
            Logger.debug("today_cnt : " + todayCount);
            // Sorting happens after the header flags were set, so those flags follow the input
            // order.
            try {
                Collections.sort(items, new ItemComparator(AppConfig.orderBy));
            } catch (IllegalArgumentException e) {}
            // In date order, marks the end of the today-some block at index todayCount - 1.
            // Example: 3 today cards mark items[2].
            if (todayCount > 0 && AppConfig.orderBy == 0) {
                MatchUser.setSectionEnd((MatchUser) items.get(todayCount - 1), true);
            }
            int sortMode = AppConfig.orderBy;
            // Any other sort marks only the last card; date order marks it only when dates changed
            // and suppressLastMark is off.
            if (sortMode > 0) {
                if (items.size() > 0) {
                    ArrayList list = items;
                    MatchUser.setSectionEnd((MatchUser) list.get(list.size() - 1), true);
                }
            } else if (dateChanged != 0 && sortMode == 0 && items.size() > 0 && !suppressLastMark) {
                ArrayList list = items;
                MatchUser.setSectionEnd((MatchUser) list.get(list.size() - 1), true);
            }
        }
        // The adapter shares the items list, so this redraw shows the new content.
        listAdapter.notifyDataSetChanged();
        if (targetUserNo != 0) {
            // Searched from the end, so with duplicate user numbers the last one wins.
            for (int size = items.size(); size > 0; size--) {
                MatchUser user = (MatchUser) items.get(size - 1);
                if (MatchUser.getUserNo(user) == targetUserNo) {
                    scrollTarget = items.indexOf(user);
                    break;
                }
            }
        }
        // scrollTarget is cleared even when no restore was asked for, so each target is used at
        // most once.
        if (-1 != scrollTarget) {
            if (AppConfig.restoreScroll) {
                AppConfig.restoreScroll = false;
                listView.setSelection(scrollTarget);
            }
            scrollTarget = -1;
            targetUserNo = 0;
        }
    }

    static int getPreviousScroll(ScheduleFragment fragment) {
        return fragment.previousScroll;
    }

    static void setBottomTabsHidden(ScheduleFragment fragment, boolean hidden) {
        fragment.bottomTabsHidden = hidden;
    }

    /**
     * Builds the daily countdown text into dateBuilder, and once a day at the 12:00:00 mark
     * reloads the cards.
     */
    private void updateDayCountdown() {
        // seconds left in the current 24-hour cycle
        int remaining = 86400 - ((int) (System.currentTimeMillis() / 1000L) - 1587351600) % 86400;
        // remaining runs from 1 to 86400. Example: 3600 s into the cycle leaves 82800, shown as
        // 23:00:00; a remainder of 0 gives 86400 and shows 24:00:00.
        int hours = remaining / 3600;
        int minutes = remaining / 60 % 60;
        int seconds = remaining % 60;
        // The reload runs only on a tick that lands exactly on 12:00:00 while refreshAtNoon is
        // set, and it clears the flag.
        if (hours == 12 && minutes == 0 && seconds == 0 && AppConfig.refreshAtNoon) {
            AppConfig.refreshAtNoon = false;
            reloadMatches();
        }
        if (hours < 10) {
            hourText = String.format(Locale.KOREA, "%02d", Integer.valueOf(hours));
        } else {
            hourText = Integer.toString(hours);
        }
        if (minutes < 10) {
            minuteText = String.format(Locale.KOREA, "%02d", Integer.valueOf(minutes));
        } else {
            minuteText = Integer.toString(minutes);
        }
        if (seconds < 10) {
            secondText = String.format(Locale.KOREA, "%02d", Integer.valueOf(seconds));
        } else {
            secondText = Integer.toString(seconds);
        }
        StringBuilder builder = this.dateBuilder;
        // Keeps the six-character prefix set in onCreate.
        builder.delete(6, builder.length());
        this.dateBuilder.append(hourText);
        this.dateBuilder.append(":");
        this.dateBuilder.append(minuteText);
        this.dateBuilder.append(":");
        this.dateBuilder.append(secondText);
    }

    static int getInfoVisibility(ScheduleFragment fragment) {
        return fragment.infoVisibility;
    }

    static void setClickCount(ScheduleFragment fragment, int clickCount) {
        fragment.clickCount = clickCount;
    }

    /**
     * Loads the next photo-charm target and opens page 42 with its photo URLs and the
     * comma-separated photo numbers; an empty photo field shows the server's result_msg instead.
     */
    private void loadPhotoCharmTarget() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .fetchPhotoCharmTarget("getNextPhotoCharmTarget_v2", AppConstants.userNo);
        showProgress();
        call.enqueue(new ApiCallback(context, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                ScheduleFragment.this.hideProgress();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                ScheduleFragment.this.hideProgress();
                String photo = JsonUtil.getString(result, "photo");
                int userNo = JsonUtil.getInt(result, "target_user_no");
                JSONArray photoArray = JsonUtil.getJSONArray(result, "photo_list");
                ArrayList<String> photoPaths = new ArrayList<>();
                ArrayList<String> photoNos = new ArrayList<>();
                if (photoArray != null) {
                    for (int i = 0; i < photoArray.length(); i++) {
                        String url = JsonUtil.getString(JsonUtil.getJSONObject(photoArray, i), "url");
                        if (!StringUtil.isEmpty(url)) {
                            photoPaths.add(url);
                        }
                    }
                    String[] parts = photo.split(",");
                    for (String part : parts) {
                        photoNos.add(part);
                    }
                }
                if (photo.equals("")) {
                    new DialogHelper().showAlert(ScheduleFragment.this.getContext(), result.optString("result_msg"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", ScheduleFragment.this.screenIndex);
                    bundle.putInt("user_no", userNo);
                    bundle.putString("is_more_alert_yn", "N");
                    bundle.putStringArrayList("photo_paths", photoPaths);
                    bundle.putStringArrayList("photo_paths_no", photoNos);
                    MainActivity mainActivity = (MainActivity) ScheduleFragment.this.getActivity();
                    if (mainActivity != null) {
                        mainActivity.openPage(42, bundle);
                    }
                }
            }
        });
    }

    static boolean isLoading(ScheduleFragment fragment) {
        return fragment.isLoading;
    }

    static void setStartDayState(ScheduleFragment fragment, int startDayState) {
        fragment.startDayState = startDayState;
    }

    /**
     * A state above 0 hides the start-day stub without any request. Otherwise the texts are
     * fetched; the stub inflates once, and later responses update only the title and the bottom
     * line.
     */
    private void loadStartDay() {
        if (startDayState > 0) {
            ViewStub stub = this.contentStub;
            if (stub != null) {
                stub.setVisibility(8);
            }
            return;
        }
        ApiClient.getInstance().create(ApiService.class).fetchStartDay("getSomeStartDay_v2", AppConstants.userNo)
                .enqueue(new ApiCallback(context, "getSomeStartDay_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // approval_day is stored globally even when the stub was already inflated.
                AppConstants.approvalDay = result.optString("approval_day", "");
                String text1 = result.optString("text1");
                String text2 = result.optString("text2");
                String text3 = result.optString("text3");
                JSONArray boldArray = result.optJSONArray("text2_bold_arr");
                SpannableStringBuilder builder = new SpannableStringBuilder(text2);
                if (boldArray != null) {
                    for (int i = 0; i < boldArray.length(); i++) {
                        String boldText = boldArray.optString(i);
                        TextUtil.applyFont(ScheduleFragment.this.activity, builder, text2, boldText, TextUtil.FONT_BOLD);
                    }
                }
                // getStartDayStub returns contentStub, the stub bound in onViewBound.
                if (ScheduleFragment.getStartDayStub(ScheduleFragment.this) != null
                        && ScheduleFragment.getStartDayStub(ScheduleFragment.this).getParent() != null) {
                    View view = ScheduleFragment.getStartDayStub(ScheduleFragment.this).inflate();
                    ScheduleFragment.setStartDayView(ScheduleFragment.this, view.findViewById(R.id.start_day_layout));
                    ScheduleFragment.setStartDayTitleView(ScheduleFragment.this, (TextView) view.findViewById(R.id.start_day_title));
                    ScheduleFragment.setStartDayTextView(ScheduleFragment.this, (TextView) view.findViewById(R.id.start_day_text));
                    ScheduleFragment.setStartDaySubView(ScheduleFragment.this, (TextView) view.findViewById(R.id.start_day_sub));
                    ScheduleFragment.setPrevButton(ScheduleFragment.this, (ImageButton) view.findViewById(R.id.start_day_btn_prev));
                    ScheduleFragment.setNextButton(ScheduleFragment.this, (ImageButton) view.findViewById(R.id.start_day_btn_next));
                    ScheduleFragment.getPrevButton(ScheduleFragment.this).setOnClickListener(ScheduleFragment.this);
                    ScheduleFragment.getNextButton(ScheduleFragment.this).setOnClickListener(ScheduleFragment.this);
                    ScheduleFragment.getStartDayMessageView(ScheduleFragment.this).setText(builder);
                    ScheduleFragment.getStartDayView(ScheduleFragment.this).setVisibility(0);
                }
                Typeface typeface = TextUtil.getTypeface(ScheduleFragment.this.activity, TextUtil.FONT_TITLE);
                ScheduleFragment.getStartDayTitleView(ScheduleFragment.this).setTypeface(typeface);
                ScheduleFragment.getStartDayTitleView(ScheduleFragment.this).setText(text1);
                ScheduleFragment.getStartDayBottomView(ScheduleFragment.this).setText(text3);
            }
        });
    }

    static LoopPagerAdapter getActionSheet(ScheduleFragment fragment) {
        return fragment.actionSheet;
    }

    static void setStartDayView(ScheduleFragment fragment, View view) {
        fragment.startDayView = view;
    }

    /**
     * Gatekeeper for a card tap. f_join_state "4" only explains that the card cannot be opened;
     * "3" shows a notice, and only a like_state 1 card's notice leads on to the profile; other
     * states go to the server status check.
     */
    private void onItemClick(int position, View view) {
        MatchUser matchUser = (MatchUser) items.get(position);
        if ("4".equals(matchUser.getTitle())) {
            new MaterialDialog.Builder(activity)
                    .contentColor(ContextCompat.getColor(activity, R.color.dialog_content_text))
                    .content(matchUser.getLocation() + " " + getString(R.string.location_unavailable_msg))
                    .positiveText(R.string.dialog_btn_ok).cancelable(false).show();
            return;
        }
        if ("3".equals(matchUser.getTitle())) {
            // The nick placeholder is replaced in the stored alert and notice fields themselves.
            alertText = alertText.replace("nick", matchUser.getLocation());
            endTime = endTime.replace("nick", matchUser.getLocation());
            if (matchUser.getDuration() == 1) {
                new MaterialDialog.Builder(activity)
                        .title(nickTitle)
                        .contentColor(ContextCompat.getColor(activity, R.color.dialog_content_text))
                        .content(endTime)
                        .positiveText(R.string.dialog_btn_ok)
                        .onPositive((dialog, which) -> openUserProfile(matchUser, view, dialog, which))
                        .cancelable(false).show();
            } else {
                new MaterialDialog.Builder(activity).title(alertTitle)
                        .contentColor(ContextCompat.getColor(activity, R.color.dialog_content_text))
                        .content(alertText)
                        .positiveText(R.string.dialog_btn_ok)
                        .cancelable(false)
                        .show();
            }
            return;
        }
        checkUserStatus(matchUser, view);
    }

    static AutoScrollViewPager getBannerPager(ScheduleFragment fragment) {
        return fragment.bannerPager;
    }

    static void setPrevButton(ScheduleFragment fragment, ImageButton button) {
        fragment.prevButton = button;
    }

    static ArrayList getCoupons(ScheduleFragment fragment) {
        return fragment.coupons;
    }

    static void setNextButton(ScheduleFragment fragment, ImageButton button) {
        fragment.nextButton = button;
    }

    /**
     * Asks whether the user holds the item named by sku. Available and usable now leads to the
     * confirm dialog; available but not now shows msg_use_later with a shortcut to owned items;
     * not available opens the store on that sku.
     */
    private void checkItemAvailability(final int position, final String sku) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.checkIfUserHasItems("checkIfUserHasItems", AppConstants.userNo, sku);
        showLoading();

        call.enqueue(new ApiCallback(app, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                restartDismissTimer();

                final boolean available = json.optBoolean("available", false);
                final int amountToMatch = json.optInt("amount_to_match", 1);
                final boolean availableTimeToUse = json.optBoolean("available_time_to_use", true);
                final String msgUseLater = json.optString("msg_use_later");

                if (available) {
                    if (availableTimeToUse) {
                        // position here is the action type (1 or 2), and amount_to_match becomes
                        // the second argument, as showChoiceDialog expects.
                        ScheduleFragment.showChoiceDialogFrom(ScheduleFragment.this, position, amountToMatch);
                    } else {
                        new MaterialDialog.Builder(ScheduleFragment.this.activity)
                                .contentColor(ContextCompat.getColor(ScheduleFragment.this.activity, R.color.dialog_content_text))
                                .content(msgUseLater)
                                .positiveText("확인").negativeText("보유 아이템 보기")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Bundle args = new Bundle();
                                        args.putInt("from", ScheduleFragment.this.screenIndex);
                                        args.putInt("tab", 1);
                                        if (ScheduleFragment.this.activity instanceof MainActivity) {
                                            ((MainActivity) ScheduleFragment.this.activity).openPage(5, args);
                                        }
                                    }
                                })
                                .cancelable(false).show();
                    }
                } else {
                    // no more items : open itemsPage
                    Bundle args = new Bundle();
                    args.putInt("from", 2);
                    args.putString("sku", sku);
                    ((MainActivity) ScheduleFragment.this.activity).openPage(6, args);
                }
            }
        });
    }

    static boolean getIsLoading(ScheduleFragment fragment) {
        return fragment.isLoading;
    }

    static void setTodaySomeCount(ScheduleFragment fragment, int count) {
        fragment.todaySomeCount = count;
    }

    /**
     * store receives the app version string from step 5 and currentVersion the stored induce
     * count. deviceOs is 1 for the primary store build and 3 otherwise.
     */
    private void checkAppVersion(final String store, final int currentVersion) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        int deviceOs = AppConfig.primaryStore ? 1 : 3;
        Call<JsonObject> call = service.checkVersion("app/check_version", AppConstants.userNo, store, deviceOs, currentVersion);
        call.enqueue(new ApiCallback(app, "app/check_version") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                String title = json.optString("title");
                String msg = json.optString("msg");
                String btn = json.optString("btn");
                String btn2 = json.optString("btn2");
                boolean dialogCancelable = json.optBoolean("cancelable", false);
                boolean availableVersion = json.optBoolean("available", false);

                if (availableVersion) { // 새로운 버전이 있다면
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(ScheduleFragment.this.activity)
                            .title(title)
                            .contentColor(ContextCompat.getColor(ScheduleFragment.this.activity, R.color.dialog_content_text))
                            .content(msg).positiveText(btn).cancelable(dialogCancelable)
                            .onPositive(new MaterialDialog.SingleButtonCallback() { // 업데이트 페이지로 이동
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    TextUtil.openStore(activity);
                                }
                            });
                    // 추가 버튼이 있다면
                    if (!btn2.equals("")) {
                        builder.negativeText(btn2).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Bundle args = new Bundle();
                                args.putInt("from", screenIndex);
                                ((MainActivity) activity).openPage(39, args);
                            }
                        });
                    }
                    builder.show();
                    // The count is raised only when the update dialog was shown.
                    AppPrefs.setVersionCheck(activity, currentVersion + 1);
                }
            }
        });
    }

    static int getCurrentBannerIndex(ScheduleFragment fragment) {
        return fragment.currentBannerIndex;
    }

    static void setCountText(ScheduleFragment fragment, TextView view) {
        fragment.countText = view;
    }

    /**
     * Checks viewer and target with the server before a profile opens. available_u false shows the
     * server msg; available_p false shows the nickname with the unavailable text; both true go on
     * to onCardClicked.
     */
    private void checkUserStatus(final MatchUser matchUser, final View view) {
        int userNo = AppPrefs.getUserNo(activity);
        int profileIndex = matchUser.getPriority();
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getUserStatus("user/user_status_v2", userNo, profileIndex, 0);
        showLoading();

        call.enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                restartDismissTimer();
                boolean availableU = json.optBoolean("available_u", false);
                boolean availableP = json.optBoolean("available_p", false);

                if (!availableU) {
                    String message = json.optString("msg", "");
                    new DialogHelper().showAlert(activity, message);
                    return;
                }

                if (!availableP) {
                    new DialogHelper().showAlert(getContext(), matchUser.getLocation() + " " + getString(R.string.location_unavailable_msg));
                    return;
                }

                ScheduleFragment.openUserProfileOf(ScheduleFragment.this, matchUser, view);
            }
        });
    }

    static LinearLayout getEmptyStateLayout(ScheduleFragment fragment) {
        return fragment.emptyStateLayout;
    }

    static void setCountdownLabel(ScheduleFragment fragment, TextView view) {
        fragment.countdownLabel = view;
    }

    /**
     * Popup step 1. The shown flag is set as soon as the server answers, so the popup is requested
     * once. A recommendation shows the dialog and the chain stops; no recommendation goes to step
     * 3. A finishing activity gets neither.
     */
    private void showExpPopup() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getExpPopup("item_exp/exp_popup", AppConstants.userNo, AppConstants.gender, AppConstants.memberStatus);
        call.enqueue(new ApiCallback(app, "item_exp/exp_popup") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                AppConfig.expPopupShown = true;
                AppPrefs.setExpPopupShown(activity);
                boolean recommendLike30 = json.optBoolean("recommend_like_30");
                boolean recommendIdeal30 = json.optBoolean("recommend_ideal_30");
                if (recommendLike30 || recommendIdeal30) {
                    if (!activity.isFinishing()) {
                        ExpiredItemDialog dialog = new ExpiredItemDialog(activity, json, recommendLike30, recommendIdeal30);
                        dialog.setCancelable(false);
                        dialog.show();

                        Window window = dialog.getWindow();
                        window.setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidthDp(activity))
                                - DisplayUtil.dpToPx(activity, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    runPopupStep(3);
                }
            }
        });
    }

    static Handler getCountdownHandler(ScheduleFragment fragment) {
        return fragment.countdownHandler;
    }

    static void setBottomTextView(ScheduleFragment fragment, TextView view) {
        fragment.bottomTextView = view;
    }

    /**
     * Loads banners into filterItems and builds the pager. flag is 1 when the device region is
     * listed in AppConstants.bannerRegions.
     */
    private void loadBannerList() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);

        boolean isDomestic = AppConstants.bannerRegions != null && AppConstants.bannerRegions.contains(StringUtil.getRegion());
        int flag = isDomestic ? 1 : 0;

        service.getBannerList("banner/getBannerList", AppConstants.userNo, flag).enqueue(new ApiCallback(app, "banner/getBannerList") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                JSONArray listData = json.optJSONArray("list_data");

                // filterItems is cleared and refilled, so the pager always reflects the latest
                // response.
                getUserPhotoSlots(ScheduleFragment.this).clear();

                for (int i = 0; i < listData.length(); i++) {
                    JSONObject itemJson = listData.optJSONObject(i);
                    getUserPhotoSlots(ScheduleFragment.this).add(itemJson);
                }

                // Dots exist only for two or more banners; cached takes the first
                // filterItems.size() image views.
                if (getUserPhotoSlots(ScheduleFragment.this).size() >= 2) {
                    reloadAvatars(ScheduleFragment.this);
                    getLikeList(ScheduleFragment.this).clear();
                    for (int i = 0; i < getUserPhotoSlots(ScheduleFragment.this).size(); i++) {
                        getLikeList(ScheduleFragment.this).add(getAvatarViews(ScheduleFragment.this).get(i));
                    }
                }

                if (getUserPhotoSlots(ScheduleFragment.this).size() > 0) {
                    // The three parallel lists are created together with the adapter, once;
                    // firstList gets one null per banner so instantiateItem can set its view by
                    // position.
                    if (getPagerAdapter(ScheduleFragment.this) == null) {
                        ScheduleFragment.setPagerAdapter(ScheduleFragment.this, new ScheduleFragment.BannerPagerAdapter());
                        ScheduleFragment.setFirstList(ScheduleFragment.this, new ArrayList());
                        ScheduleFragment.setSecondList(ScheduleFragment.this, new ArrayList());
                        ScheduleFragment.setThirdList(ScheduleFragment.this, new ArrayList());
                    }

                    getMosaicItems(ScheduleFragment.this).clear();
                    getPageItems(ScheduleFragment.this).clear();
                    getItemViews(ScheduleFragment.this).clear();
                    for (int i = 0; i < getUserPhotoSlots(ScheduleFragment.this).size(); i++) {
                        getMosaicItems(ScheduleFragment.this).add(null);

                        // API 24 and later use the flags overload of Html.fromHtml, older versions
                        // the single-argument one.
                        if (Build.VERSION.SDK_INT >= 24) {
                            getPageItems(ScheduleFragment.this).add(Html.
                                    fromHtml(((JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(i)).optString("row_1_html"), 63));
                            getItemViews(ScheduleFragment.this).add(
                                    Html.fromHtml(((JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(i)).optString("row_2_html"), 63));
                        } else {
                            getPageItems(ScheduleFragment.this).add(
                                    Html.fromHtml(((JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(i)).optString("row_1_html")));
                            getItemViews(ScheduleFragment.this).add(
                                    Html.fromHtml(((JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(i)).optString("row_2_html")));
                        }

                    }

                    if (getActionSheet(ScheduleFragment.this) == null) {
                        ScheduleFragment.setActionSheet(ScheduleFragment.this, new LoopPagerAdapter(getPagerAdapter(ScheduleFragment.this)));
                    }

                    // One banner uses the plain adapter with no dots or auto-scroll; more use the
                    // looping adapter, start with dot 0 and scroll every 5 s.
                    if (getUserPhotoSlots(ScheduleFragment.this).size() == 1) {
                        getBannerPager(ScheduleFragment.this).setAdapter(getPagerAdapter(ScheduleFragment.this));
                    } else {
                        getBannerPager(ScheduleFragment.this).setAdapter(getActionSheet(ScheduleFragment.this));
                        updateDotIndicatorFrom(ScheduleFragment.this, 0);
                        getBannerPager(ScheduleFragment.this).setInterval(5000L);
                        getBannerPager(ScheduleFragment.this).startAutoScroll();
                        if (bannerPageListener != null) {
                            getBannerPager(ScheduleFragment.this).removeOnPageChangeListener(bannerPageListener);
                        }
                        bannerPageListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {
                                // do nothing
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                                // do nothing
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // the pager loops, so map the page back to a banner index
                                final int actualPosition = i % getUserPhotoSlots(ScheduleFragment.this).size();
                                updateDotIndicatorFrom(ScheduleFragment.this, actualPosition);
                            }
                        };
                        getBannerPager(ScheduleFragment.this).addOnPageChangeListener(bannerPageListener);
                    }

                } else {
                    // With no banners the banner area is hidden.
                    ScheduleFragment.getOverlayLayout(ScheduleFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }

    static Handler getHandler2(ScheduleFragment fragment) {
        return fragment.handler2;
    }

    static void setMiddleCsAvailable(ScheduleFragment fragment, boolean available) {
        fragment.middleCsAvailable = available;
    }

    /**
     * Main first load. A missing user number sends the app back to the intro and clears the task.
     * On success it stores many flags, draws the footer and ideal-type banner, rebuilds the list,
     * starts the popup chain, requests page data and sets up the filter tabs.
     */
    private void loadFirstCards() {
        final int userNo = AppPrefs.getUserNo(activity);
        if (userNo == 0) {
            if (tracker != null) {
                tracker.logEvent("error", "TodaySomeFrag getSomeList : userNo is missing");
            }
            Intent i = new Intent(activity, IntroActivity.class);
            activity.startActivity(i);
            activity.finishAffinity();
            return;
        }

        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getFirstCards("cards/first", userNo, 0, 0);
        showLoading();

        final ScheduleFragment fragment = this;

        call.enqueue(new ApiCallback(app, "cards/first") {
            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                restartDismissTimer();

                AppConfig.itemExpPopupLimit = json.optInt("item_exp_popup_limit", 0);

                // some_plus_btn_h goes into bannerOffset, defaulting to 152.
                setPageHeight(fragment, json.optInt("some_plus_btn_h", 152));
                AppConfig.showDistance = json.optBoolean("show_distance", false);

                setMiddleCsAvailable(fragment, json.optBoolean("middle_cs_available", false));
                setIsLoaded(fragment, json.optBoolean("top_cs_available", false));
                AppConfig.captureOn = json.optBoolean("capture_on", false);
                if (AppConfig.captureOn) {
                    CaptureManager.enable(activity);
                }
                AppConfig.marriageReview = json.optInt("marriage_review", -1);

                AppConfig.serviceNoticeOn = ScheduleFragment.isLoadingOf(fragment);

                setAvatarUrl(fragment, json.optString("mosaic_photo_press_message"));
                setPhotoName(fragment, json.optString("mosaic_photo_press_title"));

                // These age bounds are what openSomeScreen later sends to page 48.
                setScrollOffset(fragment, json.optInt("some_age_min"));
                setPhotoCount(fragment, json.optInt("some_age_max"));

                int cardsCount = json.optInt("cards_cnt");

                // filter_like_count_1 to _4 are stored in pendingWidth, pendingHeight,
                // previousScroll and countView, and below they fill filter tabs one to four in
                // that order.
                setPendingWidth(fragment, json.optInt("filter_like_count_1"));
                setPendingHeight(fragment, json.optInt("filter_like_count_2"));
                setPreviousScroll(fragment, json.optInt("filter_like_count_3"));
                setScrollDelta(fragment, json.optInt("filter_like_count_4"));

                setTodaySomeCount(fragment, json.optInt("today_some_cnt"));

                final String message = json.optString("bottom_message1");
                String secondMessage = json.optString("bottom_message2");
                String thirdMessage = json.optString("bottom_message3");
                JSONArray message2BoldArr = json.optJSONArray("bottom_message2_bold_arr");
                JSONObject photoCharmInfo = JsonUtil.getObject(json, "photo_charm_info");
                if (photoCharmInfo != null) {
                    AppConfig.csBanner = photoCharmInfo;

                    // memberType 3 also fills the consult block under the header right away.
                    if (AppConstants.memberType == 3) {
                        bindConsultBannerOf(fragment, getLeftPhotoLayout(fragment));
                    }
                }
                JSONObject photoCharmMoreInfo = JsonUtil.getObject(json, "photo_charm_more_info");

                // The footer is drawn when any message or charm info exists and there are cards or
                // memberType is 3.
                if ((!message.equals("") || !secondMessage.equals("")
                        || (photoCharmInfo != null && photoCharmInfo.length() > 0))
                        && (cardsCount > 0 || AppConstants.memberType == 3)) {
                    applyBanner(fragment, message, secondMessage, thirdMessage, message2BoldArr,
                            photoCharmInfo, photoCharmMoreInfo, true);
                }

                // The bottom bar shows only for gender 2 with more than two cards.
                if (cardsCount > 2 && AppConstants.gender == 2) {
                    setBottomVisibility(0);
                } else {
                    setBottomVisibility(8);
                }

                // Rebuilds from whatever AppConfig.profileList holds now; the page request below
                // replaces it when it lands.
                reloadProfiles(fragment);
                if (!json.optString("ideal_type_item_text_1", "").equals("")) {
                    applyJsonState(fragment, json);
                }

                // The popup chain starts at step 1 after every successful first load.
                runPopupStep(1);

                refreshPhotos(fragment);
                fetchNoticeCountOf(fragment);

                app.refreshMatchedBadge();

                // Filter tabs are built only for gender 2 with at least two cards, and their
                // selection is restored from the saved filter state.
                if (AppConstants.gender == 2 && cardsCount >= 2) {
                    refreshEvent(fragment);

                    getMatchText(fragment).setText("" + getScrollPosition(fragment));
                    getPCountText(fragment).setText("" + getLastScrollPosition(fragment));
                    getMessageText(fragment).setText("" + getPreviousScroll(fragment));
                    getCountText(fragment).setText("" + getScrollDelta(fragment));

                    // each character from index 1 to 3 marks whether that filter is selected
                    String filter = AppConfig.filterLikeState;
                    // AppConfig.filterLikeState is read only at indexes 1 to 3, so it must be at least
                    // four characters long or substring throws StringIndexOutOfBoundsException.
                    // For example, "0101" selects the bottom and left layouts and leaves the right
                    // one unselected.
                    for (int i = 1; i <= 3; i++) {
                        if (filter.substring(i, i + 1).equals("1")) {
                            if (i == 1) {
                                getBottomLayout(fragment).setSelected(true);
                                updateFilterColorsFrom(fragment, getBottomLayout(fragment));
                                continue;
                            } else if (i == 2) {
                                getRightLayout(fragment).setSelected(true);
                                updateFilterColorsFrom(fragment, getRightLayout(fragment));
                                continue;
                            } else if (i == 3) {
                                getLeftLayout(fragment).setSelected(true);
                                updateFilterColorsFrom(fragment, getLeftLayout(fragment));
                            }
                        }
                    }

                    if (AppConfig.filterLike4) {
                        getFooterLayout(fragment).setSelected(true);
                        updateFilterColorsFrom(fragment, getFooterLayout(fragment));
                    }
                }

                // top_cs_available also fills the service notice block.
                if (isLoadingOf(fragment)) {
                    refreshServiceNotice(fragment);
                }
            }
        });
    }

    static int getGravity(ScheduleFragment fragment) {
        return fragment.gravity;
    }

    static void setBannerInited(ScheduleFragment fragment, boolean inited) {
        fragment.bannerInited = inited;
    }


	/**
	 * Loads page clickCount of today's cards (pendingCount tells the server why: 1 after a filter
	 * change or a new match, 2 from the filter button) into AppConfig.profileList, which the filter
	 * screen and the app read too, and redraws the list.
	 */
	private void loadSomeList() {
		isLoadingMore = true;
		// Remembered so a failure rolls back only the page it asked for. Example: page 2 fails
		// while clickCount is still 2, so it drops to 1 and the next near-end scroll asks for page
		// 2 again.
		final int requestedPage = clickCount;
		ApiClient.getInstance().create(ApiService.class)
				.getFirstCards("cards/first", AppConstants.userNo, clickCount, pendingCount)
				.enqueue(new ApiCallback(app, "cards/first") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				isLoadingMore = false;
				if (requestedPage > 0 && clickCount == requestedPage) {
					clickCount--;
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				isLoadingMore = false;
				JSONArray cards = json.optJSONArray("cards");
				if (cards == null) {
					cards = new JSONArray();
				}
				// A later page is added to the cards already loaded.
				if (clickCount > 0 && AppConfig.profileList != null) {
					for (int i = 0; i < cards.length(); i++) {
						AppConfig.profileList.put(cards.opt(i));
					}
				} else {
					AppConfig.profileList = cards;
				}
				// All four globals point to the same array, so later edits such as
				// markProfileHidden show in each.
				AppConfig.users = AppConfig.matchList = AppConfig.todaySomeList = AppConfig.profileList;
				hasItems = json.optBoolean("has_more", false);
				// Before onResume has made the adapter, the data is only stored.
				if (listAdapter != null) {
					updateMatchList();
					sendUserNoList();
				}
			}
		});
	}

	/** Popup step 2: says once per AppConfig.someVersion that today's some has changed, then step 3. */
	private void showNewSomePopup() {
		// Marked before showing, so leaving the dialog still counts as shown.
		AppConfig.someNoticeShown = true;
		AppPrefs.setSomeCount(activity, AppConfig.someVersion);
		new MaterialDialog.Builder(activity)
				.content(R.string.schedule_new_some_notice)
				.positiveText(R.string.Confirm)
				.onPositive((dialog, which) -> runPopupStep(3))
				.cancelable(false)
				.show();
	}

	/** Called when the list is rebuilt; state 0 asks the server again for the start-day notice. */
	private void setEmptyState(int state) {
		startDayState = state;
		// Any call with 0 triggers the start-day request again.
		loadStartDay();
	}

	// The pieces of this class reached the members above under the names below.
	static void onMatchEvent(ScheduleFragment fragment, LiveData liveData, ApiResponse response) { fragment.loadLayoutConfig(liveData, response); }
	static void onRefreshEvent(ScheduleFragment fragment, ApiResponse response) { fragment.loadExamples(response); }
	static void onListEvent(ScheduleFragment fragment, ApiResponse response) { fragment.loadAlertText(response); }
	static void onSecondListEvent(ScheduleFragment fragment, ApiResponse response) { fragment.loadNoticeText(response); }
	static void onStatusEvent(ScheduleFragment fragment, LiveData liveData, ApiResponse response) { fragment.loadReviewLimits(liveData, response); }
	private void handleLiveDataResult(LiveData liveData, ApiResponse response) { loadLayoutConfig(liveData, response); }
	private void handleResponse(ApiResponse response) { loadExamples(response); }
	private void handleResult(ApiResponse response) { loadAlertText(response); }
	private void handleLiveDataUpdate(LiveData liveData, ApiResponse response) { loadReviewLimits(liveData, response); }
	private void loadPhotoRateInfo() { requestPhotoRateInfo(); }
	private void loadProfiles() { updateMatchList(); }
	private void showMatchInfo() { showInfoDialog(); }
	private void reloadMatches() { loadFirstCards(); }
	static void reloadProfiles(ScheduleFragment fragment) { fragment.updateMatchList(); }
	static void refreshPhotos(ScheduleFragment fragment) { fragment.loadSomeList(); }
	/**
	 * Page advance for the scroll listener: the page number moves first, and loadSomeList rolls it
	 * back if the request fails.
	 */
	static void loadNextPage(ScheduleFragment fragment) { fragment.clickCount++; fragment.loadSomeList(); }
	static boolean hasMorePages(ScheduleFragment fragment) { return fragment.hasItems; }
	static void applyCountUpdate(ScheduleFragment fragment) { fragment.loadFirstCards(); }
	/**
	 * Sets the page number; callers set 0 before refreshPhotos so the list replaces instead of
	 * appending.
	 */
	static void setPageIndex(ScheduleFragment fragment, int page) { fragment.clickCount = page; }
	/**
	 * Sets the mode sent with the next loadSomeList request.
	 */
	static void setPendingPosition(ScheduleFragment fragment, int mode) { fragment.pendingCount = mode; }
	static void setRefreshing2(ScheduleFragment fragment, boolean refreshing) { fragment.isRefreshing = refreshing; }
	static boolean isFirstLoadOf(ScheduleFragment fragment) { return fragment.isFirstLoad; }
	static TextView getSubtitleText(ScheduleFragment fragment) { return fragment.subtitleText; }
	static StringBuilder getDateBuilder(ScheduleFragment fragment) { return fragment.dateBuilder; }
	static Handler getHandler(ScheduleFragment fragment) { return fragment.countdownHandler; }
	/**
	 * Runs updateDayCountdown for PollHandler.
	 */
	static void applyNoticeUpdate(ScheduleFragment fragment) { fragment.updateDayCountdown(); }
	static void updateCountdownFrom(ScheduleFragment fragment) { fragment.updateCountdown(); }
	static void updateFilterColorsFrom(ScheduleFragment fragment, View layout) { fragment.updateFilterColors(layout); }
	static void updateDotIndicatorFrom(ScheduleFragment fragment, int index) { fragment.updateDotIndicator(index); }
	static void applyBannerOf(ScheduleFragment fragment, String title, String message, String extraMessage, JSONArray boldWords, JSONObject charmInfo, JSONObject charmMoreInfo, boolean showMessage) { fragment.applyBanner(title, message, extraMessage, boldWords, charmInfo, charmMoreInfo, showMessage); }
	static void applyBanner(ScheduleFragment fragment, String title, String message, String extraMessage, JSONArray boldWords, JSONObject charmInfo, JSONObject charmMoreInfo, boolean showMessage) { fragment.applyBanner(title, message, extraMessage, boldWords, charmInfo, charmMoreInfo, showMessage); }
	static void applyJsonState(ScheduleFragment fragment, JSONObject json) { fragment.buildIdealTypeBanner(json); }
	static void bindConsultBannerOf(ScheduleFragment fragment, View view) { fragment.bindConsultBanner(view); }
	static void refreshServiceNotice(ScheduleFragment fragment) { fragment.bindServiceNotice(); }
	static void refreshEvent(ScheduleFragment fragment) { fragment.inflateFilter(); }
	static void fetchNoticeCountOf(ScheduleFragment fragment) { fragment.fetchNoticeCount(); }
	static void reloadAvatars(ScheduleFragment fragment) { fragment.collectAvatarViews(); }
	static void updateIndex(ScheduleFragment fragment, int bannerNo) { fragment.logBannerClick(bannerNo); }
	static void markProfileHiddenAt(ScheduleFragment fragment, int position) { fragment.markProfileHidden(position); }
	static void toggleProfileVisibility(ScheduleFragment fragment, int position, View view, boolean isHiddenCandidate) { fragment.updateProfileVisibility(position, view, isHiddenCandidate); }
	static void showChoiceDialogFrom(ScheduleFragment fragment, int actionType, int position) { fragment.showChoiceDialog(actionType, position); }
	/**
	 * Reached after the server status check passes; opens the profile through onCardClicked.
	 */
	static void openUserProfileOf(ScheduleFragment fragment, MatchUser user, View view) { fragment.onCardClicked(user, view); }
	/**
	 * Runs the card tap checks again for one position.
	 */
	static void applySlotView(ScheduleFragment fragment, int position, View view) { fragment.onItemClick(position, view); }
	/**
	 * Starts the item check; the first argument is the action type (1 or 2) and travels on to
	 * showChoiceDialog.
	 */
	static void applySlotText(ScheduleFragment fragment, int actionType, String sku) { fragment.checkItemAvailability(actionType, sku); }
	static ArrayList getUserList(ScheduleFragment fragment) { return fragment.items; }
	/**
	 * True when the filtered list has cards; the filter toggle then reloads only the list instead
	 * of the whole first load.
	 */
	static boolean hasAvatarsOf(ScheduleFragment fragment) { return !fragment.items.isEmpty(); }
	static CardAdapter getCardAdapter(ScheduleFragment fragment) { return fragment.listAdapter; }
	static CardAdapter getListAdapter(ScheduleFragment fragment) { return fragment.listAdapter; }
	static int getLastIndex(ScheduleFragment fragment) { return fragment.cardLayoutRes; }
	static int getTabIndex(ScheduleFragment fragment) { return fragment.imageHeight; }
	static View getHeaderView(ScheduleFragment fragment) { return fragment.headerView; }
	/**
	 * Returns the filter stub. A ViewStub forwards visibility changes to its inflated view, so
	 * setting GONE here hides the inflated tab bar.
	 */
	static View getFilterLayout(ScheduleFragment fragment) { return fragment.filterStub; }
	static View getOverlayLayout(ScheduleFragment fragment) { return fragment.bannerLayout; }
	static View getLeftPhotoLayout(ScheduleFragment fragment) { return fragment.dataLayout; }
	static ArrayList getUserPhotoSlots(ScheduleFragment fragment) { return fragment.filterItems; }
	static ArrayList getAvatarViews(ScheduleFragment fragment) { return fragment.avatarViews; }
	static ArrayList getLikeList(ScheduleFragment fragment) { return fragment.cached; }
	static ArrayList getMosaicItems(ScheduleFragment fragment) { return fragment.firstList; }
	static ArrayList getPageItems(ScheduleFragment fragment) { return fragment.secondList; }
	static ArrayList getItemViews(ScheduleFragment fragment) { return fragment.thirdList; }
	static boolean isBottomTabsHidden(ScheduleFragment fragment) { return fragment.bottomTabsHidden; }
	static int getCurrentScrollY(ScheduleFragment fragment) { return fragment.scrollOffset; }
	static void setCurrentScrollY(ScheduleFragment fragment, int scrollY) { fragment.scrollOffset = scrollY; }
	static int getChangedScrollY(ScheduleFragment fragment) { return fragment.lastScrollPosition; }
	static void setChangedScrollY(ScheduleFragment fragment, int scrollY) { fragment.lastScrollPosition = scrollY; }
	static ViewStub getStartDayStub(ScheduleFragment fragment) { return fragment.contentStub; }
	static View getStartDayView(ScheduleFragment fragment) { return fragment.startDayView; }
	static void setStartDayTitleView(ScheduleFragment fragment, TextView view) { fragment.titleText = view; }
	static TextView getStartDayTitleView(ScheduleFragment fragment) { return fragment.titleText; }
	static void setStartDayTextView(ScheduleFragment fragment, TextView view) { fragment.emptyMessageText = view; }
	static TextView getStartDayMessageView(ScheduleFragment fragment) { return fragment.emptyMessageText; }
	static void setStartDaySubView(ScheduleFragment fragment, TextView view) { fragment.bottomTextView = view; }
	static TextView getStartDayBottomView(ScheduleFragment fragment) { return fragment.bottomTextView; }
	static void setPageHeight(ScheduleFragment fragment, int height) { fragment.bannerOffset = height; }
	static void setIsLoaded(ScheduleFragment fragment, boolean topCsAvailable) { fragment.isLoaded = topCsAvailable; }
	static boolean isLoadingOf(ScheduleFragment fragment) { return fragment.isLoaded; }
	static boolean hasItemsOf(ScheduleFragment fragment) { return fragment.middleCsAvailable; }
	static void setPhotoName(ScheduleFragment fragment, String title) { fragment.headerTitle = title; }
	static String getSubline(ScheduleFragment fragment) { return fragment.headerTitle; }
	static void setAvatarUrl(ScheduleFragment fragment, String message) { fragment.headerText = message; }
	static String getHeadline(ScheduleFragment fragment) { return fragment.headerText; }
	static void setPhotoCount(ScheduleFragment fragment, int ageMax) { fragment.ageMax = ageMax; }
	static int getScrollPosition(ScheduleFragment fragment) { return fragment.pendingWidth; }
	static void setScrollDelta(ScheduleFragment fragment, int count) { fragment.countView = count; }
	static int getScrollDelta(ScheduleFragment fragment) { return fragment.countView; }
	static AnyTextView getMatchText(ScheduleFragment fragment) { return fragment.filterTabOneSecondaryText; }
	static AnyTextView getPCountText(ScheduleFragment fragment) { return fragment.filterTabTwoSecondaryText; }
	static AnyTextView getMessageText(ScheduleFragment fragment) { return fragment.filterTabThreeSecondaryText; }
	static AnyTextView getCountText(ScheduleFragment fragment) { return fragment.filterTabFourSecondaryText; }
	static LinearLayout getFooterLayout(ScheduleFragment fragment) { return fragment.filterTabOneLayout; }
	static LinearLayout getBottomLayout(ScheduleFragment fragment) { return fragment.filterTabTwoLayout; }
	static LinearLayout getRightLayout(ScheduleFragment fragment) { return fragment.filterTabThreeLayout; }
	static LinearLayout getLeftLayout(ScheduleFragment fragment) { return fragment.filterTabFourLayout; }
	static StringBuilder getMessageBuilder(ScheduleFragment fragment) { return fragment.dateTextBuilder; }
	static StringBuilder getLogBuilder(ScheduleFragment fragment) { return fragment.logBuilder; }
	static SpannableStringBuilder getSpanText(ScheduleFragment fragment) { return fragment.pendingSpan; }
	static int getFirstVisible(ScheduleFragment fragment) { return fragment.accentColorA; }
	static int getTodayColor(ScheduleFragment fragment) { return fragment.secondaryColor; }
	static int getTotalCount(ScheduleFragment fragment) { return fragment.tertiaryColor; }
	static int getLikeCountValue(ScheduleFragment fragment) { return fragment.offsetSmall; }
	static int getViewCountValue(ScheduleFragment fragment) { return fragment.offsetLarge; }
	/**
	 * A new mosaic transform per call, used for cards whose photo is under mosaic.
	 */
	static Transformation getController(ScheduleFragment fragment) { return new MosaicTransform(); }

	/**
	 * Shared by the four filter tabs: flips the tapped tab, recolors it, rebuilds the saved filter
	 * state and reloads.
	 */
	private class ToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			boolean on = !v.isSelected();
			v.setSelected(on);
			updateFilterColorsFrom(ScheduleFragment.this, v);
			// one flag per filter layout, "1" when selected
			String temp = ""+"0";
			temp = temp + (getBottomLayout(ScheduleFragment.this).isSelected() ? "1" : "0");
			temp = temp + (getRightLayout(ScheduleFragment.this).isSelected() ? "1" : "0");
			temp = temp + (getLeftLayout(ScheduleFragment.this).isSelected() ? "1" : "0");
			AppConfig.filterLikeState = temp;
			AppConfig.filterLike4 = getFooterLayout(ScheduleFragment.this).isSelected();

			// With cards showing, only the list reloads in mode 1; with none, the whole first load
			// runs.
			if(hasAvatarsOf(ScheduleFragment.this)){
				setPendingPosition(ScheduleFragment.this,1);
				refreshPhotos(ScheduleFragment.this);
			} else {
				applyCountUpdate(ScheduleFragment.this);
			}
		}
	}

	/**
	 * Pages for the banner pager, one per filterItems entry; their texts come from the parallel
	 * lists built in loadBannerList.
	 */
	private class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return getUserPhotoSlots(ScheduleFragment.this).size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}


		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			View view = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.list_item_banner, collection, false);
			JSONObject bannerItem = (JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(position);
			ConstraintLayout gradientLayout = (ConstraintLayout)view.findViewById(R.id.hbanner_layout);

			// The position is stored as the tag so the shared click handler can find its banner.
			gradientLayout.setTag(position);
			gradientLayout.setOnClickListener(this);

			TextView bannerTextView = (TextView) view.findViewById(R.id.hbanner_text);
			TextView bannerTextView2 = (TextView) view.findViewById(R.id.hbanner_text2);
			bannerTextView.setText((CharSequence) getPageItems(ScheduleFragment.this).get(position));
			bannerTextView2.setText((CharSequence) getItemViews(ScheduleFragment.this).get(position));
			TextView uBannerLink = (TextView)view.findViewById(R.id.hbanner_calltoaction);
			uBannerLink.setText(bannerItem.optString("btn_title"));
			// btn_color must be a color string that Color.parseColor accepts.
			uBannerLink.setBackgroundColor(Color.
					parseColor(bannerItem.optString("btn_color")));
			ImageView imageView = (ImageView)view.findViewById(R.id.hbanner_image);
			Picasso.get().
					load(bannerItem.optString("img_path"))
					.placeholder(R.drawable.ic_update)
					.into(imageView);

			collection.addView(view);

			// Keeps the page view in firstList at its position; the null fill from loadBannerList
			// makes set valid.
			getMosaicItems(ScheduleFragment.this).set(position,view);

			return view;
		}

		// removes the page view once the pager drops it
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public void onClick(View clickedView) {

			if (clickedView.getId() == R.id.hbanner_layout) {

				// Logs the click with the banner's no, then lets DisplayUtil open the banner's
				// target.
				int movedPos = (Integer)clickedView.getTag();
				JSONObject bannerItem = (JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(movedPos);
				int itemNo = bannerItem.optInt("no");
				updateIndex(ScheduleFragment.this, itemNo);
				DisplayUtil.openBanner(activity, screenIndex, (JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(movedPos), AppConstants.BANNER_TYPE,ScheduleFragment.this);

			}

		}
	}




	/**
	 * Per-card data built from one profileList entry. The static accessors below each reach one of
	 * these fields, and several accessor names share one field.
	 */
	private class MatchUser {
		private String label;
		private String subtitle;
		private int step;
		private int progress;
		private String author;
		private String summary;
		private int rank;
		private double rating;
		private String category;
		private String remark;
		private Date dueDate;
		private boolean locked;
		private double price;
		private String color;
		private boolean reminded;
		private boolean notify;
		private int duration;
		private String title;
		private JSONArray items;
		private boolean archived;
		private boolean checked;
		private boolean hidden;
		private boolean enabled;
		private boolean favorite;
		private boolean selected;
		private boolean visible;
		private boolean shared;
		private boolean repeating;
		private int colorIndex;
		private String owner;
		private boolean deleted;
		private boolean active;
		private int sortOrder;
		private String location;
		private int priority;
		private int[] bounds = {0,0};
		private int[] range = {0,0};
		private Boolean cancelled;
		private Boolean approved;
		private String url;
		private String note;
		private long timestamp;
		private boolean pinned;
		private JSONObject cardInfo;

		// The fields above keep their decompiled names; these accessors are named after the server
		// key each value is read from in updateMatchList. getVisible, getChecked and getRepeating
		// all mean "last card of its section".
		static void setUserNo(MatchUser user, int value) { user.priority = value; }
		static int getUserNo(MatchUser user) { return user.priority; }
		static int getPriority(MatchUser user) { return user.priority; }
		int getPriority() { return priority; }
		static void setMatchingType(MatchUser user, int value) { user.step = value; }
		static int getMatchingType(MatchUser user) { return user.step; }
		static void setCharmRate(MatchUser user, double value) { user.rating = value; }
		static void setIncome(MatchUser user, int value) { user.rank = value; }
		static void setDistance(MatchUser user, double value) { user.price = value; }
		static void setAge(MatchUser user, int value) { user.progress = value; }
		static int getAge(MatchUser user) { return user.progress; }
		static int getProgress(MatchUser user) { return user.progress; }
		static void setLikeState2(MatchUser user, int value) { user.colorIndex = value; }
		static int getLikeState2(MatchUser user) { return user.colorIndex; }
		static int getColorIndex(MatchUser user) { return user.colorIndex; }
		static void setLikeRefused(MatchUser user, boolean value) { user.selected = value; }
		static boolean isLikeRefused(MatchUser user) { return user.selected; }
		static boolean getSelected(MatchUser user) { return user.selected; }
		static void setAppealTags(MatchUser user, JSONArray value) { user.items = value; }
		static JSONArray getItems(MatchUser user) { return user.items; }
		static void setViewedThreeTimesByMe(MatchUser user, boolean value) { user.reminded = value; }
		static boolean isViewedThreeTimesByMe(MatchUser user) { return user.reminded; }
		static void setViewedThreeTimesBySome(MatchUser user, boolean value) { user.notify = value; }
		static boolean isViewedThreeTimesBySome(MatchUser user) { return user.notify; }
		static void setHighCharmRateByMe(MatchUser user, boolean value) { user.archived = value; }
		static boolean isHighCharmRateByMe(MatchUser user) { return user.archived; }
		static void setHighCharmRateBySome(MatchUser user, boolean value) { user.favorite = value; }
		static boolean isHighCharmRateBySome(MatchUser user) { return user.favorite; }
		static void setName(MatchUser user, String value) { user.remark = value; }
		static String getUserName(MatchUser user) { return user.remark; }
		static void setNickname(MatchUser user, String value) { user.location = value; }
		static String getLocation(MatchUser user) { return user.location; }
		String getLocation() { return location; }
		static void setContactType(MatchUser user, String value) { user.author = value; }
		static String getAuthor(MatchUser user) { return user.author; }
		static void setContactValue(MatchUser user, String value) { user.summary = value; }
		static String getSummary(MatchUser user) { return user.summary; }
		static void setPhotoUrl(MatchUser user, String value) { user.note = value; }
		static String getTag2(MatchUser user) { return user.note; }
		static void setBirthday(MatchUser user, String value) { user.owner = value; }
		static void setHeight(MatchUser user, String value) { user.color = value; }
		static int[] getAreaCodes(MatchUser user) { return user.bounds; }
		static int[] getBounds(MatchUser user) { return user.bounds; }
		static int[] getSubAreaCodes(MatchUser user) { return user.range; }
		static int[] getRange(MatchUser user) { return user.range; }
		static void setSubArea1Public(MatchUser user, boolean value) { user.enabled = value; }
		static boolean isSubArea1Public(MatchUser user) { return user.enabled; }
		static boolean getEnabled(MatchUser user) { return user.enabled; }
		static void setSubArea2Public(MatchUser user, boolean value) { user.hidden = value; }
		static boolean isSubArea2Public(MatchUser user) { return user.hidden; }
		static boolean getHidden(MatchUser user) { return user.hidden; }
		/**
		 * Profile-public and deleted share one field, so setDeleted in updateProfileVisibility
		 * flips what isProfilePublic reports.
		 */
		static void setProfilePublic(MatchUser user, boolean value) { user.deleted = value; }
		static boolean isProfilePublic(MatchUser user) { return user.deleted; }
		static void setDeleted(MatchUser user, boolean value) { user.deleted = value; }
		static boolean getDeleted(MatchUser user) { return user.deleted; }
		/**
		 * Photo mosaic and cancelled share one Boolean; CardAdapter reads it to choose the mosaic
		 * transform and the action area.
		 */
		static void setPhotoMosaic(MatchUser user, boolean value) { user.cancelled = value; }
		static void setCancelled(MatchUser user, Boolean value) { user.cancelled = value; }
		static Boolean getCancelled(MatchUser user) { return user.cancelled; }
		static void setMatchNo(MatchUser user, long value) { user.timestamp = value; }
		static long getTimestamp(MatchUser user) { return user.timestamp; }
		static void setDDay(MatchUser user, String value) { user.category = value; }
		static String getCategory(MatchUser user) { return user.category; }
		static void setInterview1(MatchUser user, String value) { user.label = value; }
		static String getLabel(MatchUser user) { return user.label; }
		static void setInterview2(MatchUser user, String value) { user.url = value; }
		static String getUrl(MatchUser user) { return user.url; }
		/**
		 * Stored inverted: locked is true when the age is not public.
		 */
		static void setAgePublic(MatchUser user, boolean value) { user.locked = !value; }
		static boolean getLocked(MatchUser user) { return user.locked; }
		/**
		 * Stored inverted: pinned is true when the photo is not public.
		 */
		static void setPhotoPublic(MatchUser user, boolean value) { user.pinned = !value; }
		static boolean getPinned(MatchUser user) { return user.pinned; }
		static void setBonus(MatchUser user, boolean value) { user.shared = value; }
		static boolean getDone(MatchUser user) { return user.shared; }
		static void setBonusMessage(MatchUser user, String value) { user.subtitle = value; }
		static String getSubtitle(MatchUser user) { return user.subtitle; }
		static void setFJoinState(MatchUser user, String value) { user.title = value; }
		String getTitle() { return title; }
		static void setTodaySome(MatchUser user, boolean value) { user.checked = value; }
		static boolean isTodaySome(MatchUser user) { return user.checked; }
		static void setSectionEnd(MatchUser user, boolean value) { user.visible = value; }
		static boolean getVisible(MatchUser user) { return user.visible; }
		static boolean getChecked(MatchUser user) { return user.visible; }
		static boolean getRepeating(MatchUser user) { return user.visible; }
		static void setRegDate(MatchUser user, Date value) { user.dueDate = value; }
		static Date getRegDate(MatchUser user) { return user.dueDate; }
		static Date getDueDate(MatchUser user) { return user.dueDate; }
		/**
		 * like_state is also what getDuration returns; CardAdapter uses -1, 0 and 1 to pick the
		 * status icon and the locked states.
		 */
		static void setLikeState(MatchUser user, int value) { user.duration = value; }
		static int getLikeState(MatchUser user) { return user.duration; }
		static int getDuration(MatchUser user) { return user.duration; }
		int getDuration() { return duration; }
		static void setSenderNo(MatchUser user, int value) { user.sortOrder = value; }
		static int getSortOrder(MatchUser user) { return user.sortOrder; }
		/**
		 * Whether the card draws its own date line.
		 */
		static void setShowDateHeader(MatchUser user, boolean value) { user.active = value; }
		static boolean getActive(MatchUser user) { return user.active; }
		static void setCardInfo(MatchUser user, JSONObject value) { user.cardInfo = value; }
		static JSONObject getCardInfo(MatchUser user) { return user.cardInfo; }

	}
	/**
	 * Orders cards by AppConfig.orderBy; updateMatchList catches IllegalArgumentException around
	 * the sort.
	 */
	class ItemComparator implements Comparator {

		private int sortField;

		public ItemComparator(int sortType) {

			this.sortField = sortType;
		}

		public int compareField(MatchUser item1, MatchUser item2) {

			// 0: newest reg date first. 1: birthday string, larger first. 2: distance, smaller
			// first, so 3 sorts before 5. 3: charm rate, larger first. 4: income, larger first.
			// Any other value returns 1 for every pair.
			if(sortField == 0) {

				return item2.dueDate.compareTo(item1.dueDate);
			} else if(sortField == 1) {

				return item2.owner.compareTo(item1.owner);
			} else if(sortField == 2) {

				if(item2.price == item1.price) {
					return 0;
				} else {
					return ((item2.price - item1.price) < 0) ? 1:-1;
				}
			} else if(sortField == 3) {

				if(item2.rating == item1.rating) {
					return 0;
				} else {
					return ((item2.rating - item1.rating) > 0) ? 1:-1;
				}
			} else if(sortField == 4) {

				if(item2.rank == item1.rank) {
					return 0;
				} else {
					return (item2.rank - item1.rank);
				}
			} else {
				return 1;
			}
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			MatchUser item1 = (MatchUser) obj1;
			MatchUser item2 = (MatchUser) obj2;

			return compareField(item1, item2);
		}
	}


    /**
     * ArrayAdapter over the shared items list; getView inflates the card itself, so the resource
     * id passed up is 0.
     */
    public class CardAdapter extends ArrayAdapter {
		public CardAdapter(Context context, List list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View cardView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// New rows get a ViewHolder stored as the tag; recycled rows reuse it and are fully
			// rebound.
			if (cardView == null) {
				ScheduleFragment fragment = ScheduleFragment.this;
				cardView = fragment.inflater.inflate(ScheduleFragment.getLastIndex(fragment), parent, false);
				viewHolder = new ViewHolder(cardView, position);
				cardView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) cardView.getTag();
			}
			viewHolder.bind(position);

			return cardView;
		}


        private class ViewHolder implements View.OnClickListener {
            private int position;

            private ConstraintLayout bannerLayout;
            private AnyTextView tagView1;
            private AnyTextView tagView2;
            private AnyTextView tagView3;
            private View tagsSpacer;
            private View footerDivider;

            private View cardBackground;
            private TextView titleLeft;
            private TextView titleRight;
            private TextView subtitle;
            private TextView dateText;
            private ImageView thumbnail;
            private AnyTextView detailText;
            private TextView summaryText;
            private AnyTextView dDayBadge;
            private TextView startText;
            private TextView endText;
            private TextView statusText;
            private ImageView statusIcon;
            private ConstraintLayout actionLayout;
            private ImageButton moreButton;

            private ConstraintLayout bottomLayout;
            private ConstraintLayout marriageLayout;

            private AnyTextView priceText1;
            private AnyTextView priceText2;

            private ImageButton prevButton;
            private ImageButton nextButton;
            private AnyButton reviewButton;
            private ImageView reviewIcon;
            private LinearLayout extraLayout;

            /**
             * Finds the card views once per row. Optional views exist only in some layouts, so
             * they are looked up only when layoutType, marriageMode or middle_cs_available says
             * they are present.
             */
            ViewHolder(View root, int index) {
                bannerLayout = root.findViewById(R.id.container_banner);

                if(AppConstants.layoutType == 2) {
                    tagView1 = root.findViewById(R.id.tv_category_1);
                    tagView2 = root.findViewById(R.id.tv_category_2);
                    tagView3 = root.findViewById(R.id.tv_category_3);
                    tagsSpacer = root.findViewById(R.id.tags_spacer);
                    footerDivider = root.findViewById(R.id.footer_top_divider);
                }

                cardBackground = root.findViewById(R.id.ivBg);

                titleLeft = root.findViewById(R.id.tv_request_title_left);
                titleRight = root.findViewById(R.id.tvRight);
                subtitle = root.findViewById(R.id.tvCategory);
                dateText = root.findViewById(R.id.tv3);
                thumbnail = root.findViewById(R.id.iv_main_img);
                detailText = root.findViewById(R.id.tv4);
                summaryText = root.findViewById(R.id.tv5);
                dDayBadge = root.findViewById(R.id.tvDday_a);
                startText = root.findViewById(R.id.tvConsultingFeeTitle);
                endText = root.findViewById(R.id.tvConsultingFee);
                statusText = root.findViewById(R.id.tvStatus);
                statusIcon = root.findViewById(R.id.iv_status);
                actionLayout = root.findViewById(R.id.next_action_container);
                moreButton = root.findViewById(R.id.button2);
                bottomLayout = root.findViewById(R.id.bottom_btn_container);

                if(AppConfig.marriageMode > 0) {
                    marriageLayout = root.findViewById(R.id.container3);
                    priceText1 = root.findViewById(R.id.addtion_message);
                    priceText2 = root.findViewById(R.id.addtion_message2);

                    // The layout's own texts get a few phrases highlighted once, when the holder
                    // is created.
                    String priceStr = priceText1.getText().toString();
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(priceStr);
                    TextUtil.highlightText(activity, spanBuilder, priceStr, "결혼", TextUtil.highlightColor);
                    TextUtil.highlightText(activity, spanBuilder, priceStr, "수백 쌍", TextUtil.highlightColor);
                    priceText1.setText(spanBuilder);

                    priceStr = priceText2.getText().toString();
                    SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder(priceStr);
                    TextUtil.highlightText(activity, spanBuilder2, priceStr, "축의금 100만원", TextUtil.highlightColor);
                    priceText2.setText(spanBuilder2);
                }

                prevButton = root.findViewById(R.id.button_prev);
                nextButton = root.findViewById(R.id.button_next);

                if(AppConfig.marriageMode >= 1) {
                    reviewButton = root.findViewById(R.id.btn_review_check);
                    reviewIcon = root.findViewById(R.id.iv_service_couple);
                }

                // The holder is the click listener for every button in the row and finds its card
                // by the position set in bind.
                root.findViewById(R.id.nextAction).setOnClickListener(this);
                moreButton.setOnClickListener(this);
                root.findViewById(R.id.next).setOnClickListener(this);

                if(hasItemsOf(ScheduleFragment.this)) {
                    extraLayout = root.findViewById(R.id.item_container);
                }
            }

            public void bind(int index) {
                // position is updated on every bind so a recycled row's clicks act on the card it
                // now shows.
                position = index;
                MatchUser match = (MatchUser) getUserList(ScheduleFragment.this).get(index);

                if(AppConstants.layoutType == 2) {
                    ViewGroup.LayoutParams cardParams = cardBackground.getLayoutParams();
                    ViewGroup.LayoutParams spacerParams = tagsSpacer.getLayoutParams();

                    // No appeal tags hides the tag area and uses the shorter height.
                    if(MatchUser.getItems(match) == null) {
                        if(bannerLayout.getVisibility() != View.GONE) {
                            bannerLayout.setVisibility(View.GONE);
                        }

                        cardParams.height = getTabIndex(ScheduleFragment.this);
                        spacerParams.height = getTabIndex(ScheduleFragment.this);

                        cardBackground.setLayoutParams(cardParams);
                        tagsSpacer.setLayoutParams(spacerParams);
                    } else {
                        if(bannerLayout.getVisibility() != View.VISIBLE) {
                            bannerLayout.setVisibility(View.VISIBLE);
                        }

                        cardParams.height = getOffset(ScheduleFragment.this);
                        spacerParams.height = getOffset(ScheduleFragment.this);

                        cardBackground.setLayoutParams(cardParams);
                        tagsSpacer.setLayoutParams(spacerParams);
                    }

                    int visibleCount = 0;
                    if(MatchUser.getItems(match) != null) {
                        int totalLength = 0;
                        for(int j = 0; j < MatchUser.getItems(match).length(); j++) {
                            String itemLabel = MatchUser.getItems(match).optString(j);
                            totalLength += itemLabel.length();

                            // With isLoading on, tags stop once their total length passes 12.
                            // Example: lengths 4, 5 and 6 show two tags, since 4 + 5 + 6 = 15.
                            if(totalLength > 12 && isLoading(ScheduleFragment.this)) {
                                break;
                            }

                            visibleCount++;
                            if(j == 0) {
                                tagView1.setText(itemLabel);
                                tagView1.setVisibility(View.VISIBLE);
                                tagView1.setTextColor(getLastPosition(ScheduleFragment.this));
                            } else if(j == 1) {
                                tagView2.setText(itemLabel);
                                tagView2.setVisibility(View.VISIBLE);
                                tagView2.setTextColor(getLastPosition(ScheduleFragment.this));
                            } else if(j == 2) {
                                tagView3.setText(itemLabel);
                                tagView3.setVisibility(View.VISIBLE);
                                tagView3.setTextColor(getLastPosition(ScheduleFragment.this));
                            }
                        }
                    }

                    // Tags not filled this time are hidden, because a recycled row may still show
                    // earlier ones.
                    if(visibleCount == 2) {
                        tagView3.setVisibility(View.GONE);
                    } else if(visibleCount == 1) {
                        tagView2.setVisibility(View.GONE);
                        tagView3.setVisibility(View.GONE);
                    } else if(visibleCount == 0) {
                        tagView1.setVisibility(View.GONE);
                        tagView2.setVisibility(View.GONE);
                        tagView3.setVisibility(View.GONE);
                    }
                }

                // The date line appears only on cards flagged to show it, and only while dateMode
                // is 0.
                if(!MatchUser.getActive(match) || AppConfig.dateMode != 0) {
                    dateText.setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                    cal.setTime(MatchUser.getDueDate(match));
                    dateText.setText(String.format("%d/%d(%s)",
                            cal.get(Calendar.MONTH) + 1,
                            cal.get(Calendar.DAY_OF_MONTH),
                            weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]));
                }

                // A hidden photo stays locked while like_state is below 1.
                if(MatchUser.getPinned(match) && MatchUser.getDuration(match) < 1) {
                    thumbnail.setImageResource(R.drawable.locked_pic);
                } else if(!Logger.skipImages) {
                    if(MatchUser.getTag2(match) != null) {
                        String url = MatchUser.getTag2(match);
                        if(StringUtil.isBlank(url)) {
                            url = null;
                        }

                        // Mosaic cards load through the mosaic transform; the others are fitted to
                        // the view.
                        if(MatchUser.getCancelled(match)) {
                            Picasso.get()
                                    .load(url)
                                    .transform(getController(ScheduleFragment.this))
                                    .placeholder(R.drawable.loading_grey)
                                    .into(thumbnail);
                        } else {
                            Picasso.get()
                                    .load(url)
                                    .fit()
                                    .placeholder(R.drawable.loading_grey)
                                    .into(thumbnail, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Logger.logException(e);
                                            tracker.log("error", "picasso load error : " + e.toString());
                                            e.printStackTrace();
                                        }
                                    });
                        }
                    } else {
                        Picasso.get()
                                .load(R.drawable.loading_grey)
                                .fit()
                                .into(thumbnail);
                    }
                }

                // Any "--" in the d_day text is shown as "+".
                subtitle.setText(MatchUser.getCategory(match).replace("--", "+"));

                detailText.setText(MatchUser.getLocation(match));
                getMessageBuilder(ScheduleFragment.this).delete(0, getMessageBuilder(ScheduleFragment.this).length());

                // Area text: the first area name, with its sub-area when public, then the second
                // area after a comma in the same way. A code of 0 leaves that part out.
                if(MatchUser.getBounds(match)[0] > 0) {
                    getMessageBuilder(ScheduleFragment.this).append(app.findCachedItem(MatchUser.getBounds(match)[0]).name);
                    if(MatchUser.getEnabled(match)) {
                        getMessageBuilder(ScheduleFragment.this).append(" ");
                        getMessageBuilder(ScheduleFragment.this).append(app.getCachedItem(MatchUser.getBounds(match)[0], MatchUser.getRange(match)[0]).name);
                    }
                }

                if(MatchUser.getBounds(match)[1] > 0) {
                    getMessageBuilder(ScheduleFragment.this).append(", ");
                    getMessageBuilder(ScheduleFragment.this).append(app.findCachedItem(MatchUser.getBounds(match)[1]).name);
                    if(MatchUser.getHidden(match)) {
                        getMessageBuilder(ScheduleFragment.this).append(" ");
                        getMessageBuilder(ScheduleFragment.this).append(app.getCachedItem(MatchUser.getBounds(match)[1], MatchUser.getRange(match)[1]).name);
                    }
                }

                getLogBuilder(ScheduleFragment.this).delete(0, getLogBuilder(ScheduleFragment.this).length());
                // A hidden age with like_state below 1 shows the locked text instead of the age.
                if(MatchUser.getLocked(match) && MatchUser.getDuration(match) < 1) {
                    getLogBuilder(ScheduleFragment.this).append(getString(R.string.intro_locked));
                    getLogBuilder(ScheduleFragment.this).append("(");
                    getLogBuilder(ScheduleFragment.this).append(getString(R.string.intro_cancel_info4));
                    getLogBuilder(ScheduleFragment.this).append(")・");
                    getLogBuilder(ScheduleFragment.this).append(getMessageBuilder(ScheduleFragment.this));
                } else {
                    getLogBuilder(ScheduleFragment.this).append(MatchUser.getProgress(match));
                    getLogBuilder(ScheduleFragment.this).append("세");
                    getLogBuilder(ScheduleFragment.this).append("・");
                    getLogBuilder(ScheduleFragment.this).append(getMessageBuilder(ScheduleFragment.this));
                }
                summaryText.setText(getLogBuilder(ScheduleFragment.this).toString());

                if(AppConfig.showRegionBadge) {
                    int[] userRegion = AppConstants.userRegion;
                    // compareRegions returns -1 for no badge, 0 for today, and 10, 20, 30 or 40
                    // for the four elapsed-time labels.
                    int dDayType = TextUtil.compareRegions(userRegion[0], userRegion[1], MatchUser.getRange(match)[0], MatchUser.getRange(match)[1]);
                    if(dDayType == -1) {
                        dDayBadge.setVisibility(View.GONE);
                    } else {
                        dDayBadge.setVisibility(View.VISIBLE);
                        if(dDayType == 0) {
                            dDayBadge.setBackgroundResource(R.drawable.round_bg_today);
                            dDayBadge.setTextColor(getTodayColor(ScheduleFragment.this));
                            dDayBadge.setText(R.string.today);
                        } else {
                            dDayBadge.setBackgroundResource(R.drawable.round_bg_hour);
                            dDayBadge.setTextColor(getTotalCount(ScheduleFragment.this));

                            if(dDayType == 10) {
                                dDayBadge.setText(R.string.late_2h);
                            } else if(dDayType == 20) {
                                dDayBadge.setText(R.string.late_24h);
                            } else if(dDayType == 30) {
                                dDayBadge.setText(R.string.late_14D);
                            } else if(dDayType == 40) {
                                dDayBadge.setText(R.string.late_30D);
                            }
                        }
                    }
                } else {
                    dDayBadge.setVisibility(View.GONE);
                }

                getSpanText(ScheduleFragment.this).delete(0, getSpanText(ScheduleFragment.this).length());
                getSpanText(ScheduleFragment.this).append(MatchUser.getLabel(match));
                // Only the first character of the label is colorized; an empty label is left
                // plain. The span builder is shared and is cleared before each use.
                if (!MatchUser.getLabel(match).isEmpty()) {
                    TextUtil.colorizeText(getSpanText(ScheduleFragment.this), MatchUser.getLabel(match), MatchUser.getLabel(match).substring(0, 1), getFirstVisible(ScheduleFragment.this));
                }
                startText.setText(getSpanText(ScheduleFragment.this));

                // like_state 1 hides the second interview line.
                if(MatchUser.getDuration(match) == 1) {
                    if(endText.getVisibility() != View.GONE) {
                        endText.setVisibility(View.GONE);
                    }
                } else {
                    getSpanText(ScheduleFragment.this).delete(0, getSpanText(ScheduleFragment.this).length());
                    getSpanText(ScheduleFragment.this).append(MatchUser.getUrl(match));
                    TextUtil.colorizeText(getSpanText(ScheduleFragment.this), MatchUser.getUrl(match), MatchUser.getUrl(match).substring(0, 1), getFirstVisible(ScheduleFragment.this));
                    endText.setText(getSpanText(ScheduleFragment.this));

                    if(endText.getVisibility() != View.VISIBLE) {
                        endText.setVisibility(View.VISIBLE);
                    }
                }

                // Status by like_state: -1 nothing; 0 an arrow icon chosen by own send, refusal,
                // or neither; 1 the heart icon with the contact, shown as a phone number for
                // contact_type 1 and as text with a message icon for 2.
                if(MatchUser.getDuration(match) == -1) {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                } else if(MatchUser.getDuration(match) == 0) {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);

                    if(MatchUser.getSortOrder(match) == AppConstants.userNo) {
                        statusIcon.setImageResource(R.drawable.send1_g);
                    } else if(MatchUser.getSelected(match)) {
                        statusIcon.setImageResource(R.drawable.send2);
                    } else {
                        statusIcon.setImageResource(R.drawable.send2_g);
                    }
                } else if(MatchUser.getDuration(match) == 1) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.ic_heart_pick);
                    statusText.setVisibility(View.VISIBLE);

                    if(MatchUser.getAuthor(match).equals("1")) {
                        statusText.setText(formatPhoneNumber(MatchUser.getSummary(match)));
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tel_sm, 0, 0, 0);
                    } else if(MatchUser.getAuthor(match).equals("2")) {
                        statusText.setText(MatchUser.getSummary(match));
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sms_sm, 0, 0, 0);
                    }
                }

                // The action area shows only for public profiles without mosaic.
                if(MatchUser.getDeleted(match)) {
                    if(MatchUser.getCancelled(match)) {
                        actionLayout.setVisibility(View.GONE);
                    } else {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    actionLayout.setVisibility(View.GONE);
                }

                // Section-end cards carry the bottom buttons; memberStatus 3 and 4 hide them.
                if(MatchUser.getVisible(match)) {
                    prevButton.setOnClickListener(this);
                    nextButton.setOnClickListener(this);

                    if(AppConstants.memberStatus != 3 && AppConstants.memberStatus != 4) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }

                    if(AppConfig.marriageMode >= 1) {
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.VISIBLE);
                        }

                        if(reviewButton != null) {
                            reviewButton.setOnClickListener(this);
                            reviewIcon.setOnClickListener(this);
                        }
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);

                    if(marriageLayout != null) {
                        marriageLayout.setVisibility(View.GONE);
                    }
                }

                // layoutType 2 shows the marriage area here, but the section-end check further
                // down decides again.
                if(AppConstants.layoutType == 2 && marriageLayout != null) {
                    marriageLayout.setVisibility(View.VISIBLE);
                }

                // Consult banner on section-end cards when middle_cs_available.
                if(hasItemsOf(ScheduleFragment.this) && extraLayout != null) {
                    if(MatchUser.getChecked(match)) {
                        bindConsultBannerOf(ScheduleFragment.this, extraLayout);
                        extraLayout.setVisibility(View.VISIBLE);
                    } else {
                        extraLayout.setVisibility(View.GONE);
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.GONE);
                        }
                    }
                }

                if(AppConstants.layoutType == 2) {
                    if(MatchUser.getRepeating(match)) {
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.GONE);
                        }
                    }
                }

                titleLeft.setLineSpacing(getLikeCountValue(ScheduleFragment.this), 1.0F);
                titleRight.setLineSpacing(getLikeCountValue(ScheduleFragment.this), 1.0F);
                // like_state_2 picks the title row look; 9 is the matched look, and values 1 to 6
                // each set background, title texts and colors.
                int colorIndex = MatchUser.getColorIndex(match);
                if(colorIndex != 9) {
                    switch(colorIndex) {
                        default:
                            break;

                        case 1:
                            cardBackground.setBackgroundResource(R.drawable.bg_card_matched);
                            titleLeft.setTextColor(Color.parseColor("#2b2b2b"));
                            titleLeft.setText(R.string.list_title_complete);
                            titleRight.setTextColor(Color.parseColor("#2b2b2b"));
                            titleRight.setText(R.string.list_subtitle_complete);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 2:
                            cardBackground.setBackgroundResource(R.drawable.bg_card_matched);
                            titleLeft.setTextColor(Color.parseColor("#2b2b2b"));
                            titleLeft.setText(R.string.list_title_eliminated);
                            titleRight.setTextColor(Color.parseColor("#2b2b2b"));
                            titleRight.setText(R.string.list_subtitle_complete);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 3:
                            cardBackground.setBackgroundColor(Color.parseColor("#5ad3d4"));
                            titleLeft.setTextColor(Color.parseColor("#ffffff"));
                            titleLeft.setText(R.string.list_title_pending2);
                            titleRight.setTextColor(Color.parseColor("#ffffff"));
                            titleRight.setText(R.string.list_subtitle_wait_completed);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 4:
                            cardBackground.setBackgroundColor(Color.parseColor("#41beff"));
                            titleLeft.setTextColor(Color.parseColor("#ffffff"));
                            titleLeft.setText(R.string.list_title_pending3);
                            titleRight.setTextColor(Color.parseColor("#ffffff"));
                            titleRight.setText(R.string.list_subtitle_opening_in_progress);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 5:
                            // Only this state uses the larger negative line spacing.
                            titleLeft.setLineSpacing(getViewCountValue(ScheduleFragment.this), 1.0F);
                            titleRight.setLineSpacing(getViewCountValue(ScheduleFragment.this), 1.0F);
                            cardBackground.setBackgroundColor(Color.parseColor("#ff9900"));
                            titleLeft.setTextColor(Color.parseColor("#ffffff"));
                            titleLeft.setText(R.string.list_title_cancelled);
                            titleRight.setTextColor(Color.parseColor("#ffffff"));
                            titleRight.setText(R.string.list_subtitle_cancelled);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 6:
                            cardBackground.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorFreeze));
                            titleLeft.setTextColor(ContextCompat.getColor(activity, R.color.secondary_black2));
                            titleLeft.setText(R.string.list_title_stopped);
                            titleRight.setTextColor(ContextCompat.getColor(activity, R.color.secondary_black2));
                            titleRight.setText(R.string.list_subtitle_stopped);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } else {
                    cardBackground.setBackgroundResource(R.drawable.bg_card_matched);
                    titleLeft.setTextColor(Color.parseColor("#2b2b2b"));
                    titleLeft.setText(R.string.list_title_matched);
                    titleRight.setVisibility(View.GONE);
                    if(footerDivider != null) {
                        footerDivider.setVisibility(View.GONE);
                    }
                }
            }

                /**
                 * Handles every button in the row. A stale position, past the end of the list,
                 * only triggers a redraw.
                 */
                @Override
                public void onClick(final View v) {
                    if(getUserList(ScheduleFragment.this).size() <= position) {
                        getCardAdapter(ScheduleFragment.this).notifyDataSetChanged();
                        return;
                    }

                    MatchUser match = (MatchUser) getUserList(ScheduleFragment.this).get(position);
                    switch(v.getId()) {
                        case R.id.btn_review_check:
                            Intent intent = new Intent(activity, RenviLinContainer.class);
                            if(AppConfig.marriageMode >= 1) {
                                intent.putExtra("marriage", true);
                            }

                            startActivity(intent);
                            break;

                        case R.id.iv_service_couple:
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", screenIndex);
                            bundle.putInt("id_need_to_open", 83);
                            ((MainActivity) activity).openPage(37, bundle);
                            break;

                        // nextAction with mosaic toggles visibility at once; without mosaic it
                        // falls through to the next and button2 handling.
                        case R.id.nextAction:
                            if(MatchUser.getCancelled(match)) {
                                toggleProfileVisibility(ScheduleFragment.this, position, v, false);
                                break;
                            }
                        case R.id.next:
                        case R.id.button2:
                            // Order: no action area and no mosaic opens the card; a bonus card
                            // asks first and then toggles; while the stored count is below 2 and
                            // not yet shown this run, a mosaic card shows the press notice
                            // instead; otherwise it toggles.
                            if(actionLayout.getVisibility() != View.VISIBLE && !MatchUser.getCancelled(match)) {
                                applySlotView(ScheduleFragment.this, position, v);
                            } else if(MatchUser.getDone(match)) {
                                new AlertDialog.Builder(getActivity()).setMessage(MatchUser.getSubtitle(match))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                toggleProfileVisibility(getOwnerCardAdapter().getOwnerFragment(),
                                                        position, v, true);
                                            }
                                        }).show();
                            } else if(AppPrefs.getNoticeCount(activity) < 2 && !app.noticeShown && MatchUser.getCancelled(match)) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                // The notice is shown and counted only when the title from
                                // cards/first is non-empty.
                                if(getSubline(ScheduleFragment.this) != null && getHeadline(ScheduleFragment.this) != null &&
                                        !getSubline(ScheduleFragment.this).equals("")) {
                                    builder.setTitle(getSubline(ScheduleFragment.this));
                                    builder.setMessage(getHeadline(ScheduleFragment.this)).setPositiveButton(R.string.Confirm, null).show();
                                    app.noticeShown = true;
                                    AppPrefs.addNoticeCount(activity);
                                }
                            } else {
                                toggleProfileVisibility(ScheduleFragment.this, position, v, true);
                            }
                            break;

                        // The today and charm buttons check item ownership with action types 1 and
                        // 2.
                        case R.id.button_prev:
                            applySlotText(ScheduleFragment.this, 1, "today_some");
                            break;

                        case R.id.button_next:
                            applySlotText(ScheduleFragment.this, 2, "charm_point_top");
                            break;

                        default:
                            break;
                    }
                }

                final CardAdapter getOwnerCardAdapter() {
                    return CardAdapter.this;
                }
            }

        ScheduleFragment getOwnerFragment() {
            return ScheduleFragment.this;
        }
        }
}
