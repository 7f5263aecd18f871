package app.profile;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.net.ApiCall;
import app.ui.Loader;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.ActionSheet;
import com.peldavio.someday.widget.AnyTextView;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {
    /**
     * These two fields are static, so a target set before this fragment exists is picked up by the
     * next updateMatchList.
     */
    private static int scrollTarget;
    private static int targetUserNo;
    private ArrayList matchList;
    private ViewStub contentStub;
    private String hourText;
    private String minuteText;
    private String secondText;
    private ListView listView;
    private ActionSheet actionSheet;
    private LinearLayout dateHeaderLayout;
    private TextView dateText;
    private ViewStub emptyStub;
    private View startDayView;
    private CardAdapter listAdapter;
    private ArrayList excludedUserNos;
    private Loader loader;
    private LinearLayout extraLayout;
    private AnyTextView extraTitleText;
    private int currentDateKey;
    private int startDayState;
    private int pendingCount;
    private AnyTextView extraSubtitleText;
    private ViewStub startDayStub;
    private int pendingWidth;
    private int lastScrollPosition;
    private int previousScroll;
    private ImageButton nextButton;
    private int infoVisibility;
    /**
     * Index 0 is Sunday, which matches Calendar.DAY_OF_WEEK - 1.
     */
    final String weekdayNames[] = new String[]{"일","월","화","수","목","금","토"};
    private boolean bottomTabsHidden = false;
    private boolean isLoading = false;
    private int currentBannerIndex = 0;
    private boolean isFirstLoad = true;
    private StringBuilder countdownBuilder = null;
    private StringBuilder dateTextBuilder = null;
    private String alertText = "";
    private int clickCount = 0;
    private boolean suppressLastMark = false;
    private boolean isLoadingMore = false;
    private int displayMode = 0;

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
     * The click is posted without waiting; the response is only passed to the base callback.
     */
    private void logBannerClick(int bannerNo) {
        ((ApiService) ApiClient.getInstance().create(ApiService.class)).postEvent("banner/logBannerClickEvent", AppConstants.appKey, bannerNo)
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

    private void setScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No child means the list is empty or not laid out yet. Paging and the tab logic
                // are both skipped.
                View firstChild = ScheduleFragment.getListView(ScheduleFragment.this).getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                // request the next page when close to the end of the loaded list
                if (AppConfig.profileList != null && ScheduleFragment.hasMorePages(ScheduleFragment.this)
                        && !ScheduleFragment.isLoadingMore(ScheduleFragment.this) && AppConfig.profileList.length() >= 1) {
                    int lastItem = ScheduleFragment.getListView(ScheduleFragment.this).getLastVisiblePosition();
                    // The next page is requested once the last visible position is within 20 of
                    // the end of profileList. The isLoadingMore check above keeps this from firing
                    // again on every scroll callback.
                    if (AppConfig.profileList.length() - lastItem <= 20) {
                        ScheduleFragment.loadNextPage(ScheduleFragment.this);
                    }
                }
                if (AppConfig.scrollEnabled) {
                    // This estimate assumes every row is as tall as the first visible child.
                    // Position 3, row height 200, top -50 and padding 0 give 3 * 200 + 50 = 650.
                    int scrollY = -firstChild.getTop() + ScheduleFragment.getListView(ScheduleFragment.this).getPaddingTop()
                            + ScheduleFragment.getListView(ScheduleFragment.this).getFirstVisiblePosition() * firstChild.getHeight();
                    Logger.debug("scrolly : " + scrollY + "previous " + ScheduleFragment.getCurrentScrollY(ScheduleFragment.this)
                            + " changed : " + ScheduleFragment.getChangedScrollY(ScheduleFragment.this));
                    // A jump of more than 100 px between two callbacks is not treated as a drag.
                    // It happens after a data reload, a setSelection or a fling across many rows,
                    // so both baselines are reset and the tabs are left as they are.
                    if (Math.abs(scrollY - ScheduleFragment.getCurrentScrollY(ScheduleFragment.this)) > 100) {
                        ScheduleFragment.setCurrentScrollY(ScheduleFragment.this, scrollY);
                        ScheduleFragment.setChangedScrollY(ScheduleFragment.this, scrollY);
                        return;
                    }
                    ScheduleFragment.setCurrentScrollY(ScheduleFragment.this, scrollY);
                    // The tabs toggle with a 200 px hysteresis. changedScrollY holds the furthest
                    // point reached in the current direction: the largest scrollY while hidden,
                    // the smallest while shown. For example, shown with a minimum of 300:
                    // scrolling to 520 gives 220 > 200, so the tabs hide and the baseline becomes
                    // 520.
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
                // State 0 is SCROLL_STATE_IDLE. The test compares the last visible data row, with
                // header and footer counts subtracted, against the adapter's last index.
                if (scrollState == 0 && ScheduleFragment.getListView(ScheduleFragment.this).getLastVisiblePosition()
                        - ScheduleFragment.getListView(ScheduleFragment.this).getHeaderViewsCount()
                        - ScheduleFragment.getListView(ScheduleFragment.this).getFooterViewsCount()
                        >= ScheduleFragment.getListAdapter(ScheduleFragment.this).getCount() - 1) {
                    // The flag is set even when scrolling is disabled. Only the actual hide waits
                    // 500 ms and depends on scrollEnabled.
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
        return fragment.lastScrollPosition;
    }

    static void setActionSheet(ScheduleFragment fragment, ActionSheet actionSheet) {
        fragment.actionSheet = actionSheet;
    }

    private void updateMatchList() {
        JSONArray array = AppConfig.profileList;
        if (array == null) {
            return;
        }
        setEmptyState(0);
        matchList.clear();
        int index = 0;
        Date date;
        while (true) {
            int length = array.length();
            // Resetting date before the exit check guarantees it is null when the loop ends, so
            // the header pass below starts with no previous date.
            date = null;
            if (index >= length) {
                break;
            }
            JSONObject object = array.optJSONObject(index);
            MatchUser user = new MatchUser();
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
            // When bonus_item is absent, the bonus fields keep MatchUser's defaults.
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
                // parse reads only the leading yyyy-MM-dd and ignores the rest, so the time of day
                // is dropped. Users registered on the same day therefore compare equal below. On a
                // ParseException regDate is left unset, but the user is still considered for the
                // list.
                MatchUser.setRegDate(user, format.parse(object.optString("reg_date", "2000-01-01 00:00:00")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            MatchUser.setLikeState(user, object.optInt("like_state"));
            // optInt returns 0 when like_state is absent, so senderNo is read in that case too.
            if (MatchUser.getLikeState(user) >= 0) {
                MatchUser.setSenderNo(user, object.optInt("sender_no"));
            }
            // The photo counts as public if either the user's flag or the admin flag equals 1.
            if (object.optInt("is_photo_public") != 1 && object.optInt("is_photo_public_admin") != 1) {
                MatchUser.setPhotoPublic(user, false);
            } else {
                MatchUser.setPhotoPublic(user, true);
            }
            // each character of the filter string enables one matching type
            int typeMatched;
            // A filter of "0000" or "1111" places no restriction on type unless bonusFilter is on.
            // With bonusFilter on, only the types whose flag is "1" pass here, plus bonus users
            // below. The filter must be at least 4 characters long or substring throws.
            if (!AppConfig.matchingTypeFilter.equals("0000") && !AppConfig.matchingTypeFilter.equals("1111") || AppConfig.bonusFilter) {
                typeMatched = 0;
                int next;
                for (int type = 0; type <= 3; type = next) {
                    String filter = AppConfig.matchingTypeFilter;
                    next = type + 1;
                    // A bonus user of type 3 never passes through its type flag. It can only get
                    // in through bonusFilter.
                    if (filter.substring(type, next).equals("1") && MatchUser.getMatchingType(user) == type
                            && (MatchUser.getMatchingType(user) != 3 || !MatchUser.isBonus(user))) {
                        typeMatched = 1;
                    }
                }
            } else {
                typeMatched = 1;
            }
            if (AppConfig.bonusFilter && MatchUser.isBonus(user)) {
                typeMatched = 1;
            }
            int viewMatched;
            int charmMatched;
            // With none of the four view/charm flags set, everyone passes. Otherwise a user passes
            // if any one of the enabled flags matches, whether a view flag or a charm flag.
            if (!AppConfig.viewedByMeFilter && !AppConfig.viewedBySomeFilter && !AppConfig.highCharmByMeFilter && !AppConfig.highCharmBySomeFilter) {
                viewMatched = 1;
                charmMatched = 1;
            } else {
                viewMatched = AppConfig.viewedByMeFilter && MatchUser.isViewedThreeTimesByMe(user) ? 1 : 0;
                if (AppConfig.viewedBySomeFilter && MatchUser.isViewedThreeTimesBySome(user)) {
                    viewMatched = 1;
                }
                charmMatched = AppConfig.highCharmByMeFilter && MatchUser.isHighCharmRateByMe(user) ? 1 : 0;
                if (AppConfig.highCharmBySomeFilter && MatchUser.isHighCharmRateBySome(user)) {
                    charmMatched = 1;
                }
            }
            int photoFilter = AppConfig.photoFilter;
            // photoFilter 0 or 3 admits everyone, 1 keeps only users without a public photo, and 2
            // keeps only users with one. Any other value admits nobody.
            boolean photoMatched = photoFilter != 0 && photoFilter != 3 ? photoFilter == 1 ? !MatchUser.isPhotoPublic(user)
                    : photoFilter == 2 ? MatchUser.isPhotoPublic(user) : false : true;
            int minAge = AppConfig.minAgeFilter;
            // minAge 0 turns the age filter off. Otherwise the range minAge..maxAgeFilter is
            // inclusive at both ends.
            int ageMatched = minAge == 0 || minAge <= MatchUser.getAge(user) && MatchUser.getAge(user) <= AppConfig.maxAgeFilter ? 1 : 0;
            if (typeMatched != 0 && (viewMatched != 0 || charmMatched != 0) && photoMatched && ageMatched != 0) {
                ArrayList list = excludedUserNos;
                if (list != null) {
                    // Excluded numbers are compared as decimal strings, so the list must hold
                    // entries like "123", not Integer objects.
                    if (!list.contains("" + MatchUser.getUserNo(user))) {
                        matchList.add(user);
                    }
                } else {
                    matchList.add(user);
                }
            }
            index++;
        }
        if (AppConstants.listMode == 2) {
            int todayCount = 0;
            int dateChanged = 0;
            for (MatchUser user : (ArrayList<MatchUser>) matchList) {
                if (matchList.indexOf(user) == 0) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                    calendar.setTime(MatchUser.getRegDate(user));
                    // Calendar field 2 is MONTH (0-based, hence +1), field 5 is DAY_OF_MONTH and
                    // field 7 is DAY_OF_WEEK (1 = Sunday, hence -1). Month index 2, day 5 and
                    // weekday 5 give "3/5(목)".
                    String label = String.format("%d/%d(%s)", Integer.valueOf(calendar.get(2) + 1),
                            Integer.valueOf(calendar.get(5)), weekdayNames[calendar.get(7) - 1]);
                    if (currentDateKey == 0) {
                        MatchUser.setShowDateHeader(user, true);
                        dateHeaderLayout.setVisibility(8);
                    } else if (!dateText.getText().toString().equals(label)) {
                        dateHeaderLayout.setVisibility(8);
                        MatchUser.setShowDateHeader(user, true);
                    } else {
                        // The pinned header already shows this date, so the first row hides its
                        // own header to avoid showing the date twice.
                        dateHeaderLayout.setVisibility(0);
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
                // Rows whose regDate equals the previous row's share one header. dateChanged
                // records that at least two dates appeared.
                if (date.compareTo(MatchUser.getRegDate(user)) == 0) {
                    MatchUser.setShowDateHeader(user, false);
                    continue;
                }
                date = MatchUser.getRegDate(user);
                MatchUser.setShowDateHeader(user, true);
                dateChanged = 1;
            }
            Logger.debug("today_cnt : " + todayCount);
            try {
                // An IllegalArgumentException from an inconsistent comparator is swallowed, and
                // matchList keeps whatever order it has at that point.
                Collections.sort(matchList, new MatchComparator(AppConfig.sortMode));
            } catch (IllegalArgumentException e) {}
            // In sort mode 0 the section ends at index todayCount - 1. With 3 today users that is
            // index 2.
            if (todayCount > 0 && AppConfig.sortMode == 0) {
                MatchUser.setSectionEnd((MatchUser) matchList.get(todayCount - 1), true);
            }
            int sortMode = AppConfig.sortMode;
            // Any sort mode above 0 always closes the section at the last row. Mode 0 does so only
            // when more than one date was seen and suppressLastMark is off.
            if (sortMode > 0) {
                if (matchList.size() > 0) {
                    ArrayList list = matchList;
                    MatchUser.setSectionEnd((MatchUser) list.get(list.size() - 1), true);
                }
            } else if (dateChanged != 0 && sortMode == 0 && matchList.size() > 0 && !suppressLastMark) {
                ArrayList list = matchList;
                MatchUser.setSectionEnd((MatchUser) list.get(list.size() - 1), true);
            }
        }
        listAdapter.notifyDataSetChanged();
        if (targetUserNo != 0) {
            // The search runs from the end, so if a user number appears twice, the later row wins.
            for (int size = matchList.size(); size > 0; size--) {
                MatchUser user = (MatchUser) matchList.get(size - 1);
                if (MatchUser.getUserNo(user) == targetUserNo) {
                    scrollTarget = matchList.indexOf(user);
                    break;
                }
            }
        }
        // The selection is applied only once per restoreScroll request. Both targets are cleared
        // whether or not it was applied.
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

    private void updateCountdown() {
        // seconds left in the current 24-hour cycle
        int remaining = 86400 - ((int) (System.currentTimeMillis() / 1000L) - 1587351600) % 86400;
        // remaining runs from 1 to 86400. If the elapsed remainder is 3661, remaining is 82739,
        // which gives hours 22, minutes 58 and seconds 59. A remainder of 0 gives "24:00:00".
        int hours = remaining / 3600;
        int minutes = remaining / 60 % 60;
        int seconds = remaining % 60;
        // The reload fires only if a tick lands on exactly 12:00:00 left while refreshAtNoon is
        // set. Clearing the flag keeps it to one reload.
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
        StringBuilder builder = this.countdownBuilder;
        // The first six characters are kept as a fixed prefix and only the time is rewritten. The
        // builder must already hold at least six characters, or delete throws.
        builder.delete(6, builder.length());
        this.countdownBuilder.append(hourText);
        this.countdownBuilder.append(":");
        this.countdownBuilder.append(minuteText);
        this.countdownBuilder.append(":");
        this.countdownBuilder.append(secondText);
    }

    static int getInfoVisibility(ScheduleFragment fragment) {
        return fragment.infoVisibility;
    }

    static void setClickCount(ScheduleFragment fragment, int clickCount) {
        fragment.clickCount = clickCount;
    }

    private void loadPhotoCharmTarget() {
        ApiCall<com.google.gson.j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .fetchPhotoCharmTarget("getNextPhotoCharmTarget_v2", AppConstants.appKey);
        // The progress indicator is shown before enqueue, and both onFailure and onSuccess hide
        // it.
        showProgress();
        call.enqueue(new ApiCallback(context, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(ApiCall failedCall, Throwable throwable) {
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
                    // photo is a comma-separated list of photo numbers. Paths with an empty url
                    // are skipped, so the two lists can differ in length.
                    String[] parts = photo.split(",");
                    for (String part : parts) {
                        photoNos.add(part);
                    }
                }
                // An empty photo means there is no target. The server's result_msg is shown
                // instead of opening the screen.
                if (photo.equals("")) {
                    new DialogHelper().showAlert(ScheduleFragment.this.L(), result.optString("result_msg"));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", ScheduleFragment.this.fromScreen);
                    bundle.putInt("user_no", userNo);
                    bundle.putString("is_more_alert_yn", "N");
                    bundle.putStringArrayList("photo_paths", photoPaths);
                    bundle.putStringArrayList("photo_paths_no", photoNos);
                    MainActivity mainActivity = (MainActivity) ScheduleFragment.this.D();
                    if (mainActivity != null) {
                        mainActivity.showScreen(42, bundle);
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

    private void loadStartDay() {
        // A positive state hides the stub and sends no request.
        if (startDayState > 0) {
            ViewStub stub = this.startDayStub;
            if (stub != null) {
                stub.setVisibility(8);
            }
            return;
        }
        ((ApiService) ApiClient.getInstance().create(ApiService.class)).fetchStartDay("getSomeStartDay_v2", AppConstants.appKey)
                .enqueue(new ApiCallback(context, "getSomeStartDay_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // approvalDay becomes "" when the field is absent.
                AppConstants.approvalDay = result.optString("approval_day", "");
                String text1 = result.optString("text1");
                String text2 = result.optString("text2");
                String text3 = result.optString("text3");
                JSONArray boldArray = result.optJSONArray("text2_bold_arr");
                SpannableStringBuilder builder = new SpannableStringBuilder(text2);
                // Every string in text2_bold_arr is bolded inside text2.
                if (boldArray != null) {
                    for (int i = 0; i < boldArray.length(); i++) {
                        String boldText = boldArray.optString(i);
                        TextUtil.applyFont(ScheduleFragment.this.activity, builder, text2, boldText, TextUtil.FONT_BOLD);
                    }
                }
                // A ViewStub leaves its parent when inflated, so a non-null parent means this is
                // the first response. The views and the bolded message are set up only then, while
                // later responses only update the title and bottom text.
                if (ScheduleFragment.getStartDayStub(ScheduleFragment.this) != null
                        && ScheduleFragment.getStartDayStub(ScheduleFragment.this).getParent() != null) {
                    View view = ScheduleFragment.getStartDayStub(ScheduleFragment.this).inflate();
                    ScheduleFragment.setStartDayView(ScheduleFragment.this, view.findViewById(2131297469));
                    ScheduleFragment.setStartDayTitleView(ScheduleFragment.this, (TextView) view.findViewById(2131298824));
                    ScheduleFragment.setStartDayTextView(ScheduleFragment.this, (TextView) view.findViewById(2131298970));
                    ScheduleFragment.setStartDaySubView(ScheduleFragment.this, (TextView) view.findViewById(2131298969));
                    ScheduleFragment.setPrevButton(ScheduleFragment.this, (ImageButton) view.findViewById(2131297510));
                    ScheduleFragment.setNextButton(ScheduleFragment.this, (ImageButton) view.findViewById(2131297511));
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

    static ActionSheet getActionSheet(ScheduleFragment fragment) {
        return fragment.actionSheet;
    }

    static void setStartDayView(ScheduleFragment fragment, View view) {
        fragment.startDayView = view;
    }
}
