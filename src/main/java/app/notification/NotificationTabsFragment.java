/*
 * Shows a four-tab notification screen on a looping pager, and the tab index 0..3 ties together
 * the title and icon arrays, the per-tab fragment lists and the adapter's pages. A tab becomes
 * current through a header click (selectTab), a swipe (onPageSelected, which maps raw pager
 * positions through wrapPosition) or the first choice made from the arguments or app.notiCount.
 * Each load goes through refreshTab, which stamps lastRefreshTime so that onResume skips a reload
 * within five seconds of the last one. A LiveData response gives expiry hours for two badge icons,
 * which are checked against counts and times stored in AppPrefs. openLinkTarget turns a
 * notification's linkUrl code into a MainActivity page number plus bundle extras, and onCreate
 * reports the system notification setting to the server when it differs from the stored one.
 */
package app.notification;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.CaptureManager;
import app.util.Logger;

import app.profile.BaseDialogFragment;
import app.profile.BaseFragment;

import app.model.NotificationItem;

import retrofit2.Call;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

/**
 * Receives the clicks of the four tab headers itself; the package-private methods (selectTab,
 * addTabFragment, removeTabFragment, refreshCounts, updateBadgeState, openLinkTarget) are this
 * fragment's entry points for other classes in the package.
 */
public class NotificationTabsFragment extends BaseFragment implements android.view.View.OnClickListener {
    /**
     * Indexed by tab number 0..3 and filled in onViewBound; selectTab, onPageSelected and
     * updateUnreadCount read these slots without null checks, so they must run after binding.
     */
    private TextView[] titleArr = new TextView[4];
    private ImageView[] iconArr = new ImageView[4];
    public LoopViewPager viewPager;
    private NotificationTabsFragment.TabPagerAdapter pagerAdapter;
    /**
     * Written by the adapter's getItem under the wrapped tab index, so a recreated page overwrites
     * the slot that held its earlier instance.
     */
    public Fragment[] pages = new Fragment[4];
    private ImageView alertIcon;
    private ImageView chatIcon;
    /**
     * Static, so the last chosen tab is shared by every instance of this fragment and outlives any
     * single instance.
     */
    private static int selectedTab = -1;
    /**
     * Each list holds the registered fragments of one tab and is created in onCreateView.
     * addTabFragment and removeTabFragment check for null, but refreshTab and refreshCounts
     * iterate the lists directly and so need onCreateView to have run first.
     */
    private ArrayList tabZeroFragments;
    private ArrayList tabOneFragments;
    private ArrayList tabTwoFragments;
    private ArrayList tabThreeFragments;
    /**
     * Seconds since the epoch cast to int; it stays 0 until the first refreshTab, so the first
     * onResume always passes the five-second check.
     */
    private int lastRefreshTime = 0;

    /**
     * Only a MainActivity host can open pages; with any other host the request does nothing.
     */
    private void openMainActivityTab(int tabNumber, Bundle bundle) {
        if (this.activity instanceof MainActivity) {
            ((MainActivity) this.activity).openPage(tabNumber, bundle);
        }
    }

    /**
     * Chooses the starting tab: an explicit "tab" argument wins, then tab 3 when app.notiCount is
     * positive, and otherwise tab 0.
     */
    private void selectInitialTab() {
        int tab = -1;
        if (this.getArguments() != null) {
            tab = this.getArguments().getInt("tab", -1);
        }
        // Values outside 0..3, including the -1 default for a missing key, fall through to the
        // count-based choice.
        if (tab >= 0 && tab <= 3) {
            this.selectTab(tab);
        } else if (app.notiCount > 0) {
            // selectTab returns early when the pager is already on the target, so this case calls
            // refreshTab directly, with refresh=false, to make sure the tab still loads.
            if (this.viewPager.getCurrentItem() == 3) {
                this.refreshTab(3, false);
            } else {
                this.selectTab(3);
            }
        } else if (this.viewPager.getCurrentItem() == 0) {
            this.refreshTab(0, false);
        } else {
            this.selectTab(0);
        }
    }

    /**
     * Sets the alert and chat badge icons. Each icon is shown only while its stored answer count
     * is positive and, when both a stored time and an expiry in hours are known, only until that
     * many hours have passed since the stored time.
     */
    private void updateBadges(LiveData liveData, ApiResponse apiResponse) {
        if (apiResponse != null) {
            // A non-null response ends the observation, so the badges are computed once for each
            // view; a null value leaves the observer in place to wait for the next emission.
            liveData.removeObservers(this.getViewLifecycleOwner());

            try {
                // A missing key gives 0 hours, which takes the branch that keeps the icon visible
                // however old the stored time is.
                JSONObject e = new JSONObject(apiResponse.getJson());
                int aliveHoursAsk = e.optInt("n_tag_alive_hours_ask_answers", 0);
                int aliveHoursReport = e.optInt("n_tag_alive_hours_report_answers", 0);
                if (AppPrefs.getAskAnswerCount(this.activity) > 0) {
                    int currentTimeMillis = (int) (System.currentTimeMillis() / 1000L);
                    int alertCheckTime = AppPrefs.getAskAnswerTime(this.activity);
                    if (alertCheckTime > 0 && aliveHoursAsk > 0) {
                        // Times are in seconds, so hours are multiplied by 3600: with
                        // aliveHoursAsk 24 the limit is 86400, and a time stamped 90000 seconds
                        // ago hides the icon while one stamped 3600 seconds ago keeps it.
                        if (currentTimeMillis - alertCheckTime > aliveHoursAsk * 3600) {
                            this.alertIcon.setVisibility(View.GONE);
                        } else {
                            this.alertIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.alertIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.alertIcon.setVisibility(View.GONE);
                }

                // Same rule as the alert icon, but using the report count and time and the report
                // expiry hours to drive the chat icon.
                if (AppPrefs.getReportAnswerCount(this.activity) > 0) {
                    int currentTimeMillis = (int) (System.currentTimeMillis() / 1000L);
                    int reportCheckTime = AppPrefs.getReportAnswerTime(this.activity);
                    if (reportCheckTime > 0 && aliveHoursReport > 0) {
                        if (currentTimeMillis - reportCheckTime > aliveHoursReport * 3600) {
                            this.chatIcon.setVisibility(View.GONE);
                        } else {
                            this.chatIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.chatIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.chatIcon.setVisibility(View.GONE);
                }
            } catch (JSONException ignored) {
            }

        }
    }

    private void refreshTab(int tabNo, boolean refresh) {
        // The time is stamped before loading, even when tabNo is outside 0..3 and nothing loads.
        // onResume uses it to skip reloads within 5 seconds.
        this.lastRefreshTime = (int) (System.currentTimeMillis() / 1000L);
        if (tabNo == 0) {
            // The raw lists are cast to the tab's element type here; addTabFragment casts each
            // fragment when adding it, so the element types line up.
            for (NotificationFragment fragment : (ArrayList<NotificationFragment>) this.tabZeroFragments) {
                fragment.loadNotifications(refresh);
            }
        } else if (tabNo == 1) {
            for (FriendsTabFragment fragment : (ArrayList<FriendsTabFragment>) this.tabOneFragments) {
                fragment.loadList(refresh);
            }
        } else if (tabNo == 2) {
            for (NotificationListFragment fragment : (ArrayList<NotificationListFragment>) this.tabTwoFragments) {
                fragment.loadList(refresh);
            }
        } else if (tabNo == 3) {
            for (NotificationFragment2 fragment : (ArrayList<NotificationFragment2>) this.tabThreeFragments) {
                fragment.loadList(refresh);
            }
        }
    }

    /**
     * screenIndex is passed on to every page that the adapter creates; a null bundle makes
     * onCreateView choose the tab at once rather than after the delayed selectInitialTab.
     */
    public static NotificationTabsFragment newInstance(int fromWhere, Bundle bundle) {
        NotificationTabsFragment f = new NotificationTabsFragment();
        f.setArguments(bundle);
        f.screenIndex = fromWhere;
        return f;
    }

    /**
     * Sends the new status to the server and stores it locally only when the call succeeds, so
     * after a failure the stored value still differs and the next onCreate sends it again.
     */
    private void postSysNotificationStatus(String str, int i) {
        ApiClient.getInstance().create(ApiService.class).setAlertStatus("setAlertStatus", AppConstants.userNo, str, i, 3).enqueue(new ApiCallback(this.activity, "setAlertStatus") {
            @Override
            public void onFailure(Call apiCall, Throwable th) {
                super.onFailure(apiCall, th);
            }

            @Override
            public void onSuccess(JSONObject jSONObject) {
                super.onSuccess(jSONObject);
                AppPrefs.setSysNotiStatus(NotificationTabsFragment.this.activity, i);
            }
        });
    }

    /**
     * Writes the unread total into the fourth tab's title; a positive argument overrides
     * app.notiCount, so updateUnreadCount(0) shows the global count.
     */
    private void updateUnreadCount(int i) {
        String str = String.valueOf(app.notiCount);
        if (i > 0) {
            str = "" + i;
        }
        String str2 = String.format(this.activity.getString(R.string.notification_unread_count), new Object[]{formatNumber(str)});
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str2);
        // Colours the text from character 4 to the end, which assumes the formatted resource
        // string has the number at or after that position.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(-65536), 4, str2.length(), 33);
        this.titleArr[3].setText(spannableStringBuilder);
    }

    // Maps a looping pager position to a tab index.
    private int wrapPosition(int i, int count) {
        // Worked values for count 4: position 0 gives -1 plus 4, which is 3; position 1 gives 0;
        // position 5 gives 4 mod 4, which is 0. A raw position n therefore maps to tab (n - 1) mod
        // 4.
        int i2 = i - 1;
        if (i2 < 0) {
            i2 += count;
        } else {
            i2 %= count;
        }
        int wrappedPosition = i2;
        Log.i("case_position = ", "" + wrappedPosition);
        return wrappedPosition;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Compares the stored status with the current system setting, using 1 for enabled and 0
        // for disabled, and posts only when they differ.
        int i = AppPrefs.getSysNotiStatus(this.activity);
        int i2 = NotificationManagerCompat.from(this.activity).areNotificationsEnabled() ? 1 : 0;

        if (i != i2) {
            postSysNotificationStatus("sys_noti", i2);
        }
    }

    /**
     * Maps the numeric string code in item.linkUrl to a MainActivity page number, adding extras to
     * the bundle for some codes. Code "0" does nothing and an unknown code is only logged. Any
     * exception, including one from a null linkUrl or a null bundle, is caught and logged, so the
     * call never throws.
     */
    void openLinkTarget(int i, Bundle bundle, NotificationItem item) {
        Logger.d("moveToSomewhere : " + i);

        try {
            // "from" is put before any code is checked, so the caller's bundle is changed even
            // when the code is "0" or unknown.
            bundle.putInt("from", this.screenIndex);
            if (item.linkUrl.equals("0")) {
                return;
            }
            if (item.linkUrl.equals("1")) {
                this.openMainActivityTab(37, bundle);
                return;
            }
            if (item.linkUrl.equals("2")) {
                this.openMainActivityTab(39, bundle);
                return;
            }
            // Codes "4", "6" and "7" pass a "tab" extra, so the same page numbers (5 and 7) open
            // on different sub-tabs than codes "8" and "5" do.
            if (item.linkUrl.equals("4")) {
                bundle.putInt("tab", 1);
                this.openMainActivityTab(5, bundle);
                return;
            }
            if (item.linkUrl.equals("5")) {
                this.openMainActivityTab(7, bundle);
                return;
            }
            if (item.linkUrl.equals("6")) {
                bundle.putInt("tab", 2);
                this.openMainActivityTab(7, bundle);
                return;
            }
            if (item.linkUrl.equals("7")) {
                bundle.putInt("tab", 1);
                this.openMainActivityTab(7, bundle);
                return;
            }
            if (item.linkUrl.equals("8")) {
                this.openMainActivityTab(5, bundle);
                return;
            }
            if (item.linkUrl.equals("9")) {
                this.openMainActivityTab(8, bundle);
                return;
            }
            if (item.linkUrl.equals("10")) {
                this.openMainActivityTab(11, bundle);
                return;
            }
            if (item.linkUrl.equals("11")) {
                this.openMainActivityTab(12, bundle);
                return;
            }
            if (item.linkUrl.equals("12")) {
                this.openMainActivityTab(14, bundle);
                return;
            }
            if (item.linkUrl.equals("13")) {
                this.openMainActivityTab(15, bundle);
                return;
            }
            if (item.linkUrl.equals("14")) {
                this.openMainActivityTab(19, bundle);
                return;
            }
            if (item.linkUrl.equals("15")) {
                this.openMainActivityTab(23, bundle);
                return;
            }
            if (item.linkUrl.equals("16")) {
                this.openMainActivityTab(17, bundle);
                return;
            }
            if (item.linkUrl.equals("17")) {
                this.openMainActivityTab(24, bundle);
                return;
            }
            if (item.linkUrl.equals("18")) {
                this.openMainActivityTab(25, bundle);
                return;
            }
            if (item.linkUrl.equals("19")) {
                this.openMainActivityTab(30, bundle);
                return;
            }
            if (item.linkUrl.equals("20")) {
                this.openMainActivityTab(32, bundle);
                return;
            }

            // Codes "21" and "3" both open page 3 with the sender's details; the value of
            // item.today is stored under both "today" and "is_today_some".
            if (item.linkUrl.equals("21") || item.linkUrl.equals("3")) {
                int targetNo = item.senderNo;
                String targetName = item.nickname;
                boolean isHoney = item.today;
                bundle.putLong("match_number", item.matNo);
                bundle.putInt("user_no", targetNo);
                bundle.putString("user_name", targetName);
                bundle.putBoolean("today", isHoney);
                bundle.putBoolean("is_today_some", isHoney);
                bundle.putBoolean("from_noti_list", true);
                this.openMainActivityTab(3, bundle);
                return;
            }

            if (item.linkUrl.equals("22")) {
                this.openMainActivityTab(38, bundle);
                return;
            }
            if (item.linkUrl.equals("23")) {
                // The target for code "23" depends on the global app type: type 4 opens page 50,
                // and every other type opens page 2.
                if (AppConstants.appType == 4) {
                    this.openMainActivityTab(50, bundle);
                    return;
                } else {
                    this.openMainActivityTab(2, bundle);
                    return;
                }
            }
            // Every other code is logged and ignored; only "24" reaches the steps below, which
            // open page 15 with sub-tab 2 and a salary-option flag.
            if (!item.linkUrl.equals("24")) {
                Log.i("SomeDay", "item.linkUrl_else = " + item.linkUrl);
                return;
            }
            bundle.putInt("selected_tab", 2);
            bundle.putBoolean("open_salary_option", true);
            this.openMainActivityTab(15, bundle);
        } catch (Exception e) {
            Logger.e(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the pager and wires page changes. It then chooses the starting tab, at once or
        // after a delay, and starts observing the badge LiveData.
        View inflaterView = inflater.inflate(R.layout.notification_tabs_fragment, container, false);

        super.bindViews(inflaterView, inflater, container);
        this.screenName = "NotificationFrag";
        // The lists are created before the adapter is attached, so fragments created by the
        // adapter find non-null lists whenever they register.
        this.tabZeroFragments = new ArrayList();
        this.tabThreeFragments = new ArrayList();
        this.tabOneFragments = new ArrayList();
        this.tabTwoFragments = new ArrayList();
        this.viewPager = (LoopViewPager) inflaterView.findViewById(R.id.view_pager);
        this.pagerAdapter = new NotificationTabsFragment.TabPagerAdapter(getChildFragmentManager(), 1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The raw pager position is wrapped first, so all of the logic below works with
                // tab numbers 0..3.
                int wrappedPosition = wrapPosition(position, 4);

                // Raw positions 0 and 7 skip all of this: no time stamp, no highlight change and
                // no refresh.
                if (position != 0 && (position != 7)) {
                    if (wrappedPosition == 1) {
                        // Records when the friends tab (1) and the reports tab (2) were last
                        // opened; tabs 0 and 3 record nothing.
                        AppPrefs.setFriendsTabTime(NotificationTabsFragment.this.activity, (int) (System.currentTimeMillis() / 1000L));
                    } else if (wrappedPosition == 2) {
                        AppPrefs.setReportsTabTime(NotificationTabsFragment.this.activity, (int) (System.currentTimeMillis() / 1000L));
                    }

                    Logger.d("onPageSelected " + wrappedPosition);

                    for (int i = 0; i < titleArr.length; ++i) {
                        if (i == wrappedPosition) {
                            titleArr[i].setTextColor(Color.parseColor("#ff1e1d"));
                            iconArr[i].setVisibility(View.VISIBLE);
                        } else {
                            titleArr[i].setTextColor(Color.parseColor("#a0a0a0"));
                            iconArr[i].setVisibility(View.GONE);
                        }
                    }

                    // Selecting a page by swiping always forces a reload, and the call also
                    // updates lastRefreshTime.
                    refreshTab(wrappedPosition, true);
                }
            }
        });
        // With arguments, the choice is deferred 200 ms on the main looper and left to
        // selectInitialTab; otherwise the tab is chosen here from app.notiCount and set on the
        // pager directly.
        if (this.getArguments() != null) {

            final NotificationTabsFragment selt = this;

            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    selt.selectInitialTab();
                }
            }, 200L);
        } else {
            if (app.notiCount > 0) {
                selectedTab = 3;
            } else {
                selectedTab = 0;
            }

            this.viewPager.setCurrentItem(selectedTab);
        }

        // Reads slot 59 of the shared view model; updateBadges removes this observer after the
        // first non-null response.
        LiveData data = this.viewModel.getLiveData(59);

        // Badge icons are driven by LiveData slot 59, observed with getViewLifecycleOwner() as the owner.
        data.observe(this.getViewLifecycleOwner(), (v) -> {
            this.updateBadges(data, (ApiResponse) v);
        });

        return inflaterView;
    }

    /**
     * Does nothing when the pager already shows the requested index; otherwise it stores the
     * choice in the static selectedTab, recolours the titles, shows only the matching icon and
     * moves the pager.
     */
    void selectTab(int selectTab) {
        if (this.viewPager.getCurrentItem() != selectTab) {
            selectedTab = selectTab;

            for (int i = 0; i < 4; ++i) {
                if (i == selectTab) {
                    this.titleArr[i].setTextColor(Color.parseColor("#ff1e1d"));
                } else {
                    this.titleArr[i].setTextColor(Color.parseColor("#a0a0a0"));
                }
            }

            // Any value other than 0, 1 or 2 takes the last branch and shows the fourth icon.
            if (selectTab == 0) {
                this.rootView.findViewById(R.id.tab1Icon).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.tab2Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab3Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab4Icon).setVisibility(View.GONE);
            } else if (selectTab == 1) {
                this.rootView.findViewById(R.id.tab1Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab2Icon).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.tab3Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab4Icon).setVisibility(View.GONE);
            } else if (selectTab == 2) {
                this.rootView.findViewById(R.id.tab1Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab2Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab3Icon).setVisibility(View.VISIBLE);
                this.rootView.findViewById(R.id.tab4Icon).setVisibility(View.GONE);
            } else {
                this.rootView.findViewById(R.id.tab1Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab2Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab3Icon).setVisibility(View.GONE);
                this.rootView.findViewById(R.id.tab4Icon).setVisibility(View.VISIBLE);
            }

            // The tab number is passed to the pager as the item index, the same value that was
            // compared with getCurrentItem at the start.
            this.viewPager.setCurrentItem(selectedTab);
        }
    }

    /**
     * Adds a fragment to its tab's list after casting it to that tab's type, so a fragment of the
     * wrong type throws ClassCastException. Calls made before onCreateView, or with a position
     * outside 0..3, are ignored.
     */
    void addTabFragment(int position, Fragment fragment) {
        if (position == 0) {
            if (this.tabZeroFragments != null) {
                this.tabZeroFragments.add((NotificationFragment) fragment);
            }
        } else if (position == 1) {
            if (this.tabOneFragments != null) {
                this.tabOneFragments.add((FriendsTabFragment) fragment);
            }
        } else if (position == 2) {
            if (this.tabTwoFragments != null) {
                this.tabTwoFragments.add((NotificationListFragment) fragment);
            }
        } else if (position == 3) {
            if (this.tabThreeFragments != null) {
                this.tabThreeFragments.add((NotificationFragment2) fragment);
            }
        }

    }

    /**
     * Removes by equality and without casting; an absent fragment, a null list or a position
     * outside 0..3 leaves the lists unchanged.
     */
    void removeTabFragment(int position, Fragment fragment) {
        if (position == 0) {
            if (this.tabZeroFragments != null) {
                this.tabZeroFragments.remove(fragment);
            }
        } else if (position == 1) {
            if (this.tabOneFragments != null) {
                this.tabOneFragments.remove(fragment);
            }
        } else if (position == 2) {
            if (this.tabTwoFragments != null) {
                this.tabTwoFragments.remove(fragment);
            }
        } else if (position == 3) {
            if (this.tabThreeFragments != null) {
                this.tabThreeFragments.remove(fragment);
            }
        }

    }

    /**
     * Passes tabNo on to the registered fragments of tabs 0, 1 and 2; the tab 3 fragments are not
     * called here.
     */
    void refreshCounts(int tabNo) {
        for (NotificationFragment fragment : (ArrayList<NotificationFragment>) this.tabZeroFragments) {
            fragment.updateCount(tabNo);
        }

        for (FriendsTabFragment fragment : (ArrayList<FriendsTabFragment>) this.tabOneFragments) {
            fragment.updateCount(tabNo);
        }

        for (NotificationListFragment fragment : (ArrayList<NotificationListFragment>) this.tabTwoFragments) {
            fragment.updateCount(tabNo);
        }

    }

    /**
     * Updates the fourth tab title, then clears at most one stored answer count, checking the ask
     * count before the report count. A count is cleared only when it equals unreadCount1 and
     * unreadCount1 is positive, and clearing it hides the matching icon.
     */
    void updateBadgeState(int tabNo, int unreadCount, int unreadCount1) {
        this.updateUnreadCount(unreadCount);
        if (AppPrefs.getAskAnswerCount(this.activity) == unreadCount1 && unreadCount1 > 0) {
            AppPrefs.setAskAnswerCount(this.activity, 0);
            this.alertIcon.setVisibility(View.GONE);
        } else if (AppPrefs.getReportAnswerCount(this.activity) == unreadCount1 && unreadCount1 > 0) {
            AppPrefs.setReportAnswerCount(this.activity, 0);
            this.chatIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(this.getString(R.string.page_title_notification));
        super.setLeftButton(true, R.drawable.ic_back_arrow);
        super.setBottomVisibility(8);
        super.setHeader(false, 0, false, "");
        super.setOverlayVisible(false);
        if (AppConfig.spinnerEnabled) {
            super.setSpinnerVisible(true);
        }

        // With 5 seconds as the limit, a resume 3 seconds after a load skips the reload, while one
        // 6 seconds after it, or any resume before the first load, reloads the pager's current
        // item.
        int now = (int) (System.currentTimeMillis() / 1000L);

        if (now - this.lastRefreshTime > 5) {
            this.refreshTab(this.viewPager.getCurrentItem(), true);
        }

    }


    @Override
    public void onViewBound(View rootView) {
        this.titleArr[0] = (TextView) rootView.findViewById(R.id.tabTitle1);
        this.titleArr[1] = (TextView) rootView.findViewById(R.id.tabTitle2);
        this.titleArr[2] = (TextView) rootView.findViewById(R.id.tabTitle3);
        this.titleArr[3] = (TextView) rootView.findViewById(R.id.tabTitle4);
        this.iconArr[0] = (ImageView) rootView.findViewById(R.id.tab1Icon);
        this.iconArr[1] = (ImageView) rootView.findViewById(R.id.tab2Icon);
        this.iconArr[2] = (ImageView) rootView.findViewById(R.id.tab3Icon);
        this.iconArr[3] = (ImageView) rootView.findViewById(R.id.tab4Icon);
        rootView.findViewById(R.id.tab1).setOnClickListener(this);
        rootView.findViewById(R.id.tab2).setOnClickListener(this);
        rootView.findViewById(R.id.tab3).setOnClickListener(this);
        rootView.findViewById(R.id.tab4).setOnClickListener(this);
        this.alertIcon = (ImageView) rootView.findViewById(R.id.alertIcon);
        this.chatIcon = (ImageView) rootView.findViewById(R.id.chatIcon);
        this.updateUnreadCount(0);
    }

    @Override
    public void onClick(View view) {
        // Each header maps to tab index 0..3; clicks on any other view change nothing.
        switch (view.getId()) {
            case R.id.tab1:
                this.selectTab(0);
                break;
            case R.id.tab2:
                this.selectTab(1);
                break;
            case R.id.tab3:
                this.selectTab(2);
                break;
            case R.id.tab4:
                this.selectTab(3);
            default:
        }

    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        super.setTitle(this.getString(R.string.page_title_notification));
        super.setLeftButton(true, R.drawable.ic_back_arrow);
        super.setHeader(false, 0, false, "");
        super.setOverlayVisible(false);
        CaptureManager.refresh(this.activity);
    }


    /**
     * Inner class, so getItem can reach the outer fragment's screenIndex, pages and wrapPosition.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        @Override
        public Parcelable saveState() {
            Bundle state;

            state = (Bundle) super.saveState();

            if (state != null) {
                // Never maintain any states from the base class, just null it out
                state.putParcelableArray("states", null);
            }
            return state;
        }

        @Override
        public Fragment getItem(int position) {
            BaseDialogFragment fragment = null;

            switch (wrapPosition(position, 4)) {
                case 0:
                    fragment = new NotificationFragment();
                    ((NotificationFragment) fragment).screenIndex = NotificationTabsFragment.this.screenIndex;
                    break;
                case 1:
                    fragment = new FriendsTabFragment();
                    ((FriendsTabFragment) fragment).screenIndex = NotificationTabsFragment.this.screenIndex;
                    break;
                case 2:
                    fragment = new NotificationListFragment();
                    ((NotificationListFragment) fragment).screenIndex = NotificationTabsFragment.this.screenIndex;
                    break;
                case 3:
                    fragment = new NotificationFragment2();
                    ((NotificationFragment2) fragment).screenIndex = NotificationTabsFragment.this.screenIndex;
                    break;
            }

            // The wrapped index used here is the same one used in the switch, so pages[k] always
            // holds the last page created for tab k.
            NotificationTabsFragment.this.pages[wrapPosition(position, 4)] = fragment;

            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }


}
