package app.profile;

import http.ApiCall;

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

import api.ApiCallback;
import api.ApiClient;
import api.ApiService;
import indicator.RingIndicatorView;
import loading.Loader;
import model.ApiResponse;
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

public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {

	// Items
	private ArrayList items;
	private ViewStub filterStub;
	private ArrayList filterItems;
	private int imageHeight;
	private int cardHeight;
	private int accentColor;
	// ListView
	private ListView listView;
	private int headerHeight;
	private View headerView;
	private AutoScrollViewPager bannerPager;
	private View footerView;
	private ViewStub bannerStub;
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
	private ArrayList coupons;
	private ArrayList cachedItems;
	// Loading
	private Loader loader;
	private ArrayList avatarViews;
	private Handler countdownHandler;
	private Handler handler2;
	private AnyTextView actionText;
	private AnyTextView filterTabThreePrimaryText;
	private int currentDateKey;
	private int selectedOption;
	private int ageMin;
	private int ageMax;
	private AnyTextView filterTabThreeSecondaryText;
	private AnyTextView filterTabFourTertiaryText;
	private AnyTextView countText2Bottom;
	private LinearLayout buttonRow;
	private AnyTextView ticketCountText;
	private ViewStub contentStub;
	private int scrollOffset;
	private TextView bottomTextView;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private int infoVisibility;
	final String[] weekdayNames = {"일", "월", "화", "수", "목", "금", "토"};
	private boolean isLoading = false;
	private TextView countdownLabel = null;
	private StringBuilder logBuilder = null;
	private StringBuilder hourBuilder = null;
	private SpannableStringBuilder pendingSpan = null;
	private int accentColorA = 0;
	private int secondaryColor = 0;
	private int tertiaryColor = 0;
	private int gravity = 17;
	private boolean isFirstLoad = true;
	private StringBuilder dateBuilder = null;
	private StringBuilder dateTextBuilder = null;
	private int cardLayoutRes = 0;
	private int pageIndex = 1;
	private String nickname = "";
	private int minWidth = 152;
	private boolean isLoaded2 = false;
	private int clickCount = 0;
	private boolean bannerInited = false;
	private int pendingCount = 0;
	private int offsetSmall = 0;
	private int offsetLarge = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Card layout depends on the user type
		if (AppConstants.userType == 2) {
			cardLayoutRes = 2131493118;
		} else {
			cardLayoutRes = 2131493115;
		}

		offsetSmall = DisplayUtil.dpToPx(activity, -2.0f);
		offsetLarge = DisplayUtil.dpToPx(activity, -4.0f);

		final String cachedIdsStr = AppPrefs.getCachedIds(activity);
		coupons = new ArrayList(Arrays.asList(cachedIdsStr.split(",")));
		// Cached ids older than 5 * 60 * 1000 = 300000 ms are dropped. A stored time of 0 disables
		// expiry.
		if (coupons.size() > 0) {
			long cachedTime = AppPrefs.getCachedTime(activity);
			// Cached ids expire after five minutes
			if (cachedTime > 0 && System.currentTimeMillis() - cachedTime > 5 * 60 * 1000) {
				AppPrefs.clearCachedIds(activity);
				coupons.clear();
			}
		}

		AppPrefs.markAsShown(activity);

		this.accentColorA = ContextCompat.getColor(activity, 2131100451);
		this.secondaryColor = ContextCompat.getColor(activity, 2131100452);
		this.tertiaryColor = ContextCompat.getColor(activity, 2131100401);
		this.items = new ArrayList();
		this.filterItems = new ArrayList();
		this.cachedItems = new ArrayList();

		this.avatarViews = new ArrayList();

		this.dateBuilder = new StringBuilder("남은 시간 ");
		this.dateTextBuilder = new StringBuilder();
		this.hourBuilder = new StringBuilder();
		this.logBuilder = new StringBuilder();
		this.pendingSpan = new SpannableStringBuilder();

		this.countdownHandler = new CountdownHandler(this);
		this.handler2 = new PollHandler(this);

		this.imageHeight = DisplayUtil.dpToPx(activity, 127.0f);
		this.cardHeight = DisplayUtil.dpToPx(activity, 165.0f);
		// Screens 360 wide or less set isLoaded2 once, at creation.
		if (DisplayUtil.screenWidth(activity) <= 360) {
			isLoaded2 = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (AppConfig.isTabMode) {
			view = inflater.inflate(2131493053, container, false);
		} else {
			view = inflater.inflate(2131493052, container, false);
		}
		super.setViewAndBind(view, inflater, container);

		super.screenName = "TodaySomeFrag";

		this.loader = new RingIndicatorView(this.app, 20.0f);

		return view;
	}

	public void requestCharmRateMatch(int orderNo) {
		PrefsHelper helper = new PrefsHelper(activity);
		ApiCall<com.google.gson.j_2> call = ApiClient.getRetrofit().create(ApiService.class)
				.requestMatchCharmRate("matchCharmRateTop", AppConstants.uid, "", orderNo, helper.getPrefs().getString("matched_partners_expected", ""));

		showLoading();

		call.enqueue(new ApiCallback(app, "matchCharmRateTop") {
			@Override
			public void onFailure(ApiCall call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				// This runs only on success, so after a failure the stored expected partners are
				// sent again on the next request.
				new PrefsHelper(ScheduleFragment.this.activity).putString("matched_partners_expected", null);
				try {
					int matchingState = result.getInt("match_status");
					// Status 0 resets the match flags and reloads from page 0. Status 2 opens page
					// 6 with a product sku. Status 4 shows a fixed text, and all other codes show
					// the server's match_msg. A missing key throws JSONException, which is only
					// logged.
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

	public void requestSomeMatch(int orderNo, int isNextTime) {
		ApiCall<com.google.gson.j_2> call = ApiClient.getRetrofit().create(ApiService.class)
				.requestMatchSomePlus("matchSomePlus", AppConstants.uid, "3", orderNo, isNextTime);

		// Ignore repeated requests within two seconds
		if (AppConfig.lastMatchRequestTime == 0L) {
			// The timestamp is static in AppConfig, so the 2000 ms window spans every caller of
			// this method. A rejected call returns before showLoading, and the built call is never
			// enqueued.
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
			public void onFailure(ApiCall call, Throwable t) {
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
	 * These view references are dropped so the fragment does not keep the old view tree alive
	 * after the view is destroyed. super runs last.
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
	 * When the banner is ready the list reloads in place with pendingCount 2. Otherwise page 48
	 * opens and receives the current age range.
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

	@Override
	public void onPause() {
		super.onPause();
		// Both loops repost themselves, so they must be cleared here or they keep ticking while
		// paused. onResume and onFragmentResumed start them again.
		this.countdownHandler.removeCallbacksAndMessages(null);
		this.handler2.removeCallbacksAndMessages(null);
		if (this.bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppConfig.isTabMode) {
			setTitle("매칭");
			if (getParentFragment() != null) {
				((TabsFragment) getParentFragment()).hideControls(false);
			}
		} else {
			super.setTitle(getString(2131821825));
		}
		super.setLeftButton(false, 0);
		super.setHeader(true, 2131230986, true, app.notiCount > 0 ? app.notiCount + "" : "");

		CaptureManager.startCapture(activity);
		// onDestroyView nulls headerView, so a recreated view gets its header inflated and added
		// to the new ListView here.
		if (headerView == null) {
			this.headerView = View.inflate(activity, 2131493119, null);
			this.listView = (ListView) this.rootView.findViewById(2131298127);
			this.listView.addHeaderView(headerView);
			bindViews(headerView);
			setScrollListener();
		}
		if (this.listAdapter == null) {
			this.listAdapter = new CardAdapter(getActivity(), this.items);
			this.listView.setAdapter(this.listAdapter);
		}
		final Activity activity = this.activity;
		activity.findViewById(2131297164).setOnClickListener(this);
		if (this.bannerPager != null) {
			this.bannerPager.startAutoScroll();
		}

		// gravity, 17, serves as the tick delay in milliseconds for the countdown loop. The poll
		// loop starts after 10 ms and then repeats every 1000 ms.
		this.countdownHandler.sendEmptyMessageDelayed(0, (long) this.gravity);
		this.handler2.sendEmptyMessageDelayed(0, 10);

		// Before noon the previous day's date is shown
		Calendar calendar1 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		// Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes
		// weekdayNames, which starts on Sunday. AM means 00:00 to 11:59 Seoul time whatever the
		// device zone is, so at 09:30 on 3/15 the header reads 3/14.
		if (calendar1.get(Calendar.AM_PM) == Calendar.AM) {
			calendar1.add(Calendar.DATE, -1);
		}
		dateText.setText(String.format("%d/%d(%s)",
				calendar1.get(Calendar.MONTH) + 1,
				calendar1.get(Calendar.DATE),
				weekdayNames[calendar1.get(Calendar.DAY_OF_WEEK) - 1]));

		// The bonus counters are zeroed right after the request. A later resume then does not
		// request the same bonus again, and they take priority over the normal list load.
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

		accentColor = Color.parseColor("#517DFF");
		headerHeight = DisplayUtil.dpToPx(activity, 124.0f);

		// Observers are tied to the view lifecycle owner, so they are removed when the view is
		// destroyed.
		LiveData liveData = EventHub.of(60);
		liveData.observe(this.getViewLifecycleOwner(), response -> onMatchEvent(this, liveData, (ApiResponse) response));

		EventHub.of(74).observe(this.getViewLifecycleOwner(), response -> onRefreshEvent(this, (ApiResponse) response));

		int listEvent;
		int secondListEvent;
		// User type 2 listens on events 52 and 54, and every other type listens on 51 and 53,
		// matching the card layout chosen in onCreate.
		if (AppConstants.userType == 2) {
			listEvent = 52;
			secondListEvent = 54;
		} else {
			listEvent = 51;
			secondListEvent = 53;
		}
		EventHub.of(listEvent).observe(this.getViewLifecycleOwner(), response -> onListEvent(this, (ApiResponse) response));
		EventHub.of(secondListEvent).observe(this.getViewLifecycleOwner(), response -> onSecondListEvent(this, (ApiResponse) response));

		LiveData statusData = EventHub.of(66);
		statusData.observe(this.getViewLifecycleOwner(), response -> onStatusEvent(this, statusData, (ApiResponse) response));
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);

		listView = (ListView) this.rootView.findViewById(2131298127);
		listView.setNestedScrollingEnabled(true);
	}

	@Override
	public void onViewBound(View bindView) {
		contentStub = (ViewStub) bindView.findViewById(2131299067);
	}

	@Override
	public void onClick(View view) {
		Bundle data = new Bundle();
		switch (view.getId()) {
			case 2131297164:
				openSomeScreen();
				break;
			case 2131297510: {
				data.putInt("from", screenIndex);
				Activity activity = this.activity;
				if (activity instanceof MainActivity) {
					((MainActivity) activity).openPage(8, data);
				}
				break;
			}
			case 2131297511:
				startActivity(new Intent(this.activity, RenviLinContainer.class));
				break;
			case 2131297752:
				showMatchInfo();
				break;
			case 2131297841:
				showHoldingConfirm();
				break;
			default:
				break;
		}
	}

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

	public void runPopupStep(int popupStep) {
		switch (popupStep) {
			case 1:
				// Each step either shows its popup or falls through to the next by recursion.
				// Steps 1 to 3 chain, and step 4 chains only into 5.
				if (!AppConfig.holdingIntroShown && AppConfig.holdingCountdown == -1) {
					showExpPopup();
				} else if (AppConfig.holdingCountdown > 0) {
					bindHeaderViews(false);
				} else {
					runPopupStep(2);
				}
				break;

			case 2:
				if (AppConfig.someVersion > AppPrefs.getSomeCount(activity) && !AppConfig.someNoticeShown) {
					showNewSomePopup();
				} else {
					runPopupStep(3);
				}
				break;
			case 3: {
				// This is true only if the popup was never marked shown and userType is 1. Other
				// user types are marked shown at once, so they never reach the count checks again.
				boolean condition = !AppPrefs.isPopupShown(activity);
				if (condition && AppConstants.userType != 1) {
					AppPrefs.setPopupShown(activity, true);
					condition = false;
				}

				int openCount;
				if (condition) {
					openCount = AppPrefs.getOpenCount(activity);
					int tier = AppConstants.tiers[0];
					// Tiers 1 and 2 use a limit of 7, and every other tier uses 6. An open count
					// from 1 up to one below the limit marks the popup shown for good. A count of
					// 0, or at or above the limit, still shows it unless currentDateKey has
					// reached the limit.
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
				app.checkAvailablePopup("some_list", screenIndex, condition, currentDateKey, openCount, 0);
				break;
			}
			case 4: {
				boolean checkVisible = true;
				if (AppConfig.isTabMode && getParentFragment() != null) {
					if (((TabsFragment) getParentFragment()).currentTab == 1) {
						checkVisible = false;
					}
				}
				int currentHour = StringUtil.getCurrentHour();
				int currentTime = (int) (System.currentTimeMillis() / 1000);

				// Only between 12:00 and 22:59, and not while the parent tab sits on tab 1.
				if (currentHour >= 12 && currentHour < 23 && checkVisible) {
					// The stored counter only goes up while it is below 3, so it stops at 2. The
					// first visit in the window stores 1. The second reads 1, stores 2 and is the
					// only pass that can see hourCount == 2. Later visits compute 3 and never fire
					// again.
					int hourCount = AppPrefs.getPrefInt(getContext(), AppConstants.uid, "POPUP_TODAY_OPEN_HOUR") + 1;
					if (hourCount < 3) {
						AppPrefs.setPrefInt(getContext(), AppConstants.uid, "POPUP_TODAY_OPEN_HOUR", hourCount);
					}
					int saveInduceTime = AppPrefs.getInduceTime(getContext(), AppConstants.uid, "POPUP_TODAY_OPEN_ITEM_INDUCE");
					if (saveInduceTime < 1) {
						saveInduceTime = 1540998000;
					}
					int dateTime2 = currentTime - saveInduceTime;

					// At most once every two days
					if (hourCount == 2 && dateTime2 > ((2 * 24) * 60 * 60)) {
						// 2 * 24 * 60 * 60 = 172800 seconds. Both times are epoch seconds held in
						// an int. A stored time below 1 falls back to the fixed value above.
						// Returning here skips step 5 for this pass.
						fetchRecommendItem(currentTime);
						return;
					}
				}

				runPopupStep(5);
				break;
			}
			case 5: {
				int induceCount = AppPrefs.getInduceCount(activity);
				String appVersion = TextUtil.getAppVersion(this.app);
				// pageIndex starts at 1, so with no other change this runs only while the stored
				// induce count is 0.
				if (!appVersion.equals(this.app.pendingMessage) && induceCount < pageIndex) {
					checkAppVersion(appVersion, induceCount);
				}
				break;
			}
		}
	}

	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();

		// A null handler means onCreate has not run yet, and everything below depends on state set
		// up there.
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
			super.setTitle(context.getString(2131821825));
		}
		super.setLeftButton(false, 0);
		super.setBannerVisible(false, "");
		if (app == null) {
			super.setHeader(true, 2131230986, true, "");
		} else {
			super.setHeader(true, 2131230986, true, app.notiCount > 0 ? app.notiCount + "" : "");
		}
		super.setOverlayVisible(true);

		// Only the first matching flag is acted on, and it is cleared first so the next resume
		// takes the normal path.
		if (MainActivity.currentInstance) {
			MainActivity.currentInstance = false;
			loadPhotoRateInfo();
		} else if (MainActivity.initialFlag) {
			MainActivity.initialFlag = false;
			loadProfiles();
		} else {
			if (AppConstants.userType == 2) {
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

	@Override
	public void onRetry() {
		showHoldingConfirm();
	}

	/**
	 * Ticker loop Handler
	 */
	private static class CountdownHandler extends Handler {
		/**
		 * The weak reference lets the fragment be collected while messages are still queued. Once
		 * it is gone the loop stops reposting.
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
	 * This ticks once a second. It refreshes the countdown only while AppConfig.holdingCountdown
	 * is 0 or more.
	 */
	private static class PollHandler extends Handler {
		private final WeakReference ref;

		PollHandler(ScheduleFragment fragment) {
			this.ref = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScheduleFragment fragment = (ScheduleFragment) ref.get();
			if (fragment != null) {
				ScheduleFragment.applyNoticeUpdate(fragment);
				if (AppConfig.holdingCountdown >= 0) {
					ScheduleFragment.updateCountdownFrom(fragment);
				}

				ScheduleFragment.getHandler2(fragment).sendEmptyMessageDelayed(0, 1000L);
			}
		}
	}

	public class CardAdapter extends ArrayAdapter {
		public CardAdapter(Context context, List list) {
			super(context, 0, list);
		}

		@Override
		public View getView(int position, View cardView, ViewGroup parent) {
			// Recycled views reuse their holder. bind gets the current position every time,
			// because the position given to the constructor belongs to the first use only.
			final ViewHolder viewHolder;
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
	}
}
