package app.profile;

import app.alert.DialogAction;
import app.alert.Dialogs;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.dialog.ExpiredItemDialog;
import app.loader.Loader;
import app.net.ApiCall;

import app.util.AppConfig;
import app.util.AppPrefs;
import app.util.AppState;
import app.util.CaptureManager;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.StringUtil;
import app.util.TextUtil;
import app.util.UserSession;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopPagerAdapter;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.j_2;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that loads the day's cards and the rotating banner, and checks with the server before
 * it opens a profile or uses an item. The static getters and setters take the fragment as an
 * argument so that callers outside an instance can read and change its private fields.
 */
public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {

    private static int listPadding;
    private static int cardSpacing;
    private ArrayList items;
    private ViewStub bannerStub;
    private int cardHeight;
    private int accentColor;
    private int currentDateKey;
    private AutoScrollViewPager bannerPager;
    private LinearLayout emptyStateLayout;
    private TextView countText;
    private View mainContent;
    private View bottomBar;
    private ViewStub filterStub;
    private AnyTextView bannerTextView;
    private AnyTextView bonusText;
    private ArrayList coupons;
    private Loader adapterHolder;
    private Handler countdownHandler;
    private Handler handler2;
    private LinearLayout bannerLayout2;
    private AnyTextView matchText;
    private int todaySomeCount;
    private AnyTextView pCountText;
    private AnyTextView messageText;
    private TextView bottomTextView;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private int infoVisibility;
    private boolean isLoading = false;
    private TextView countdownLabel = null;
    private int gravity = 17;
    private StringBuilder dateTextBuilder = null;
    private String alertTitle = "";
    private String alertText = "";
    private String nickTitle = "";
    private String endTime = "";
    private boolean middleCsAvailable = false;
    private boolean isLoaded2 = false;
    private int currentBannerIndex = 0;
    private boolean bannerInited = false;
    private int countView1 = 0;
    private int countView2 = 0;
    private int countView3 = 0;

    /**
     * Title "4" only shows a notice. Title "3" shows a dialog, and confirming it opens the profile
     * only when the duration is 1. Any other title asks the server before the profile opens.
     */
    private void onItemClick(int position, View view) {
        MatchUser matchUser = (MatchUser) items.get(position);
        if ("4".equals(matchUser.getTitle())) {
            new Dialogs.DialogBuilder(activity)
                    .contentColor(ContextCompat.getColor(activity, 2131100425))
                    .content(matchUser.getLocation() + " " + getString(2131820687))
                    .positiveText(2131820801).cancelable(false).show();
            return;
        }
        if ("3".equals(matchUser.getTitle())) {
            // Every literal "nick" in both texts is replaced with this user's location.
            alertText = alertText.replace("nick", matchUser.getLocation());
            endTime = endTime.replace("nick", matchUser.getLocation());
            if (matchUser.getDuration() == 1) {
                new Dialogs.DialogBuilder(activity)
                        .title(nickTitle)
                        .contentColor(ContextCompat.getColor(activity, 2131100425))
                        .content(endTime)
                        .positiveText(2131820801)
                        .onPositive((dialog, which) -> openUserProfile(matchUser, view, dialog, which))
                        .cancelable(false).show();
            } else {
                new Dialogs.DialogBuilder(activity).title(alertTitle)
                        .contentColor(ContextCompat.getColor(activity, 2131100425))
                        .content(alertText)
                        .positiveText(2131820801)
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

    private void checkItemAvailability(final int position, final String sku) {
        ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);
        ApiCall<j_2> call = service.checkIfUserHasItems("checkIfUserHasItems", UserSession.sessionId, sku);
        showLoading();

        call.enqueue(new ApiCallback(app, "checkIfUserHasItems") {
            @Override
            public void onFailure(ApiCall call, Throwable error) {
                super.onFailure(call, error);
                // The timer is restarted on failure as well as on success, so the loading shown
                // before the call is handled either way.
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                restartDismissTimer();

                // The defaults decide what happens when a field is missing. No "available" field
                // means no item, which opens the item page with this sku. No amount means 1, and
                // no time flag means the item can be used now.
                final boolean available = json.optBoolean("available", false);
                final int amountToMatch = json.optInt("amount_to_match", 1);
                final boolean availableTimeToUse = json.optBoolean("available_time_to_use", true);
                final String msgUseLater = json.optString("msg_use_later");

                if (available) {
                    if (availableTimeToUse) {
                        ScheduleFragment.showChoiceDialogFrom(ScheduleFragment.this, position, amountToMatch);
                    } else {
                        new Dialogs.DialogBuilder(ScheduleFragment.this.activity)
                                .contentColor(ContextCompat.getColor(ScheduleFragment.this.activity, 2131100425))
                                .content(msgUseLater)
                                .positiveText("확인").negativeText("보유 아이템 보기")
                                .onNegative(new Dialogs.OnButtonClickListener() {
                                    @Override
                                    public void onClick(Dialogs dialog, DialogAction which) {
                                        Bundle args = new Bundle();
                                        args.putInt("from", ScheduleFragment.this.screenIndex);
                                        args.putInt("tab", 1);
                                        // The owned-items page opens only when the host is
                                        // MainActivity. Otherwise the button just closes the
                                        // dialog.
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

    private void checkAppVersion(final String store, final int currentVersion) {
        ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);
        // Sent as the device OS: 1 for the primary store build, otherwise 3.
        int deviceOs = AppConfig.primaryStore ? 1 : 3;
        ApiCall<j_2> call = service.checkVersion("app/check_version", UserSession.sessionId, store, deviceOs, currentVersion);
        call.enqueue(new ApiCallback(app, "app/check_version") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                String title = json.optString("title");
                String msg = json.optString("msg");
                String btn = json.optString("btn");
                String btn2 = json.optString("btn2");
                // Cancelable defaults to false, so without that field the dialog can be closed
                // only through its buttons.
                boolean dialogCancelable = json.optBoolean("cancelable", false);
                boolean availableVersion = json.optBoolean("available", false);

                if (availableVersion) { // 새로운 버전이 있다면
                    Dialogs.DialogBuilder builder = new Dialogs.DialogBuilder(ScheduleFragment.this.activity)
                            .title(title)
                            .contentColor(ContextCompat.getColor(ScheduleFragment.this.activity, 2131100425))
                            .content(msg).positiveText(btn).cancelable(dialogCancelable)
                            .onPositive(new Dialogs.OnButtonClickListener() { // 업데이트 페이지로 이동
                                @Override
                                public void onClick(Dialogs dialog, DialogAction which) {
                                    TextUtil.openStore(activity);
                                }
                            });
                    // 추가 버튼이 있다면
                    if (!btn2.equals("")) {
                        builder.negativeText(btn2).onNegative(new Dialogs.OnButtonClickListener() {
                            @Override
                            public void onClick(Dialogs dialog, DialogAction which) {
                                Bundle args = new Bundle();
                                args.putInt("from", screenIndex);
                                ((MainActivity) activity).openPage(39, args);
                            }
                        });
                    }
                    builder.show();
                    // This runs only when the server reports a newer version. The stored value is
                    // one past the version that was sent, so sending 57 stores 58.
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

    private void checkUserStatus(final MatchUser matchUser, final View view) {
        int userNo = AppPrefs.getUserNo(activity);
        // The user's priority is what gets sent as the profile index.
        int profileIndex = matchUser.getPriority();
        ApiCall<j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getUserStatus("user/user_status_v2", userNo, profileIndex, 0);
        showLoading();

        call.enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override
            public void onFailure(ApiCall call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                restartDismissTimer();
                // Both flags default to false, so a response missing either one blocks opening the
                // profile. available_u is checked first and shows the server's own message. A
                // failed available_p shows the user's location followed by a fixed string.
                boolean availableU = json.optBoolean("available_u", false);
                boolean availableP = json.optBoolean("available_p", false);

                if (!availableU) {
                    String message = json.optString("msg", "");
                    new DialogHelper().showAlert(activity, message);
                    return;
                }

                if (!availableP) {
                    new DialogHelper().showAlert(getContext(), matchUser.getLocation() + " " + getString(2131820687));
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

    private void showExpPopup() {
        ApiCall<j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getExpPopup("item_exp/exp_popup", UserSession.sessionId, UserSession.gender, UserSession.status);
        call.enqueue(new ApiCallback(app, "item_exp/exp_popup") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                // The popup is marked as shown, in memory and in prefs, as soon as a response
                // arrives and before its content is checked. The flag is set even when no dialog
                // follows.
                AppState.expPopupShown = true;
                AppPrefs.setExpPopupShown(activity);
                boolean recommendLike30 = json.optBoolean("recommend_like_30");
                boolean recommendIdeal30 = json.optBoolean("recommend_ideal_30");
                if (recommendLike30 || recommendIdeal30) {
                    // No dialog is shown while the activity is finishing, because a window cannot
                    // be added for an activity that is going away.
                    if (!activity.isFinishing()) {
                        ExpiredItemDialog dialog = new ExpiredItemDialog(activity, json, recommendLike30, recommendIdeal30);
                        dialog.setCancelable(false);
                        dialog.show();

                        // The width is the screen width minus 6dp, both converted to pixels. On a
                        // 360dp screen at density 3 that is 1080 - 18 = 1062 px. The height wraps
                        // the content.
                        Window window = dialog.getWindow();
                        window.setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidthDp(activity))
                                - DisplayUtil.dpToPx(activity, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    // Popup step 3 runs only when neither recommendation is present. The dialog
                    // branch does not advance the steps here.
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

    private void loadBannerList() {
        ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);

        // A null region list counts as not matching, so flag 0 is sent.
        boolean isDomestic = UserSession.bannerRegions != null && UserSession.bannerRegions.contains(StringUtil.getRegion());
        int flag = isDomestic ? 1 : 0;

        service.getBannerList("banner/getBannerList", UserSession.sessionId, flag).enqueue(new ApiCallback(app, "banner/getBannerList") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                JSONArray listData = json.optJSONArray("list_data");

                // The list is cleared before it is refilled, so a reload replaces the earlier
                // banners instead of adding to them.
                getUserPhotoSlots(ScheduleFragment.this).clear();

                for (int i = 0; i < listData.length(); i++) {
                    JSONObject itemJson = listData.optJSONObject(i);
                    getUserPhotoSlots(ScheduleFragment.this).add(itemJson);
                }

                // With two or more banners, the like list is rebuilt from the avatar views, one
                // per banner. There must be at least as many avatar views as banners.
                if (getUserPhotoSlots(ScheduleFragment.this).size() >= 2) {
                    reloadAvatars(ScheduleFragment.this);
                    getLikeList(ScheduleFragment.this).clear();
                    for (int i = 0; i < getUserPhotoSlots(ScheduleFragment.this).size(); i++) {
                        getLikeList(ScheduleFragment.this).add(getAvatarViews(ScheduleFragment.this).get(i));
                    }
                }

                if (getUserPhotoSlots(ScheduleFragment.this).size() > 0) {
                    // The adapter and the three lists are created on the first load only. Later
                    // loads reuse them and refresh only their contents.
                    if (getPagerAdapter(ScheduleFragment.this) == null) {
                        ScheduleFragment.setPagerAdapter(ScheduleFragment.this, new ScheduleFragment.BannerPagerAdapter());
                        ScheduleFragment.setFirstList(ScheduleFragment.this, new ArrayList());
                        ScheduleFragment.setSecondList(ScheduleFragment.this, new ArrayList());
                        ScheduleFragment.setThirdList(ScheduleFragment.this, new ArrayList());
                    }

                    getMosaicItems(ScheduleFragment.this).clear();
                    getPageItems(ScheduleFragment.this).clear();
                    getItemViews(ScheduleFragment.this).clear();
                    // The three lists are rebuilt in step with the banner list, one entry per
                    // banner, so one index points to the same banner in each list. The mosaic list
                    // only gets a null placeholder.
                    for (int i = 0; i < getUserPhotoSlots(ScheduleFragment.this).size(); i++) {
                        getMosaicItems(ScheduleFragment.this).add(null);

                        // The fromHtml overload that takes flags exists only from API 24, so older
                        // devices use the one-argument form.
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

                    // The looping wrapper is also created once and keeps wrapping the same
                    // adapter.
                    if (getActionSheet(ScheduleFragment.this) == null) {
                        ScheduleFragment.setActionSheet(ScheduleFragment.this, new LoopPagerAdapter(getPagerAdapter(ScheduleFragment.this)));
                    }

                    // A single banner gets the plain adapter, with no looping, no dots and no
                    // auto-scroll. Two or more banners get the looping wrapper, start on dot 0 and
                    // advance every 5000 ms.
                    if (getUserPhotoSlots(ScheduleFragment.this).size() == 1) {
                        getBannerPager(ScheduleFragment.this).setAdapter(getPagerAdapter(ScheduleFragment.this));
                    } else {
                        getBannerPager(ScheduleFragment.this).setAdapter(getActionSheet(ScheduleFragment.this));
                        updateDotIndicatorFrom(ScheduleFragment.this, 0);
                        getBannerPager(ScheduleFragment.this).setInterval(5000L);
                        getBannerPager(ScheduleFragment.this).startAutoScroll();
                        getBannerPager(ScheduleFragment.this).c(new ViewPager.OnPageChangeListener() {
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
                                // With 3 banners, page 7 gives 7 % 3 = 1, so the second dot is
                                // lit.
                                updateDotIndicatorFrom(ScheduleFragment.this, actualPosition);
                            }
                        });
                    }

                } else {
                    // With no banners, the overlay is hidden and no adapter is set.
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

    private void loadFirstCards() {
        final int userNo = AppPrefs.getUserNo(activity);
        // A userNo of 0 means no user is stored. The event is logged only if a tracker exists. The
        // intro is started, and finishAffinity closes this activity and every one below it in the
        // task, so Back cannot return here.
        if (userNo == 0) {
            if (tracker != null) {
                tracker.logEvent("error", "TodaySomeFrag getSomeList : userNo is missing");
            }
            Intent i = new Intent(activity, IntroActivity.class);
            activity.startActivity(i);
            activity.finishAffinity();
            return;
        }

        ApiCall<j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getFirstCards("cards/first", userNo, 0, 0);
        showLoading();

        final ScheduleFragment fragment = this;

        call.enqueue(new ApiCallback(app, "cards/first") {
            @Override
            public void onFailure(ApiCall call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                restartDismissTimer();

                AppState.itemExpPopupLimit = json.optInt("item_exp_popup_limit", 0);

                // The height falls back to 152 when the field is absent.
                setPageHeight(fragment, json.optInt("some_plus_btn_h", 152));
                AppState.showDistance = json.optBoolean("show_distance", false);

                setMiddleCsAvailable(fragment, json.optBoolean("middle_cs_available", false));
                setIsLoaded(fragment, json.optBoolean("top_cs_available", false));
                AppState.captureOn = json.optBoolean("capture_on", false);
                if (AppState.captureOn) {
                    CaptureManager.enable(activity);
                }
                // -1 is stored when the server omits marriage_review.
                AppState.marriageReview = json.optInt("marriage_review", -1);

                AppState.serviceNoticeOn = ScheduleFragment.isLoadingOf(fragment);

                setAvatarUrl(fragment, json.optString("mosaic_photo_press_message"));
                setPhotoName(fragment, json.optString("mosaic_photo_press_title"));

                setScrollOffset(fragment, json.optInt("some_age_min"));
                setPhotoCount(fragment, json.optInt("some_age_max"));

                int cardsCount = json.optInt("cards_cnt");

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
                // Photo charm info is stored only when it is present; otherwise the earlier value
                // is kept. The consult banner is bound only for membership type 3.
                if (photoCharmInfo != null) {
                    AppState.photoCharmInfo = photoCharmInfo;

                    if (UserSession.membershipType == 3) {
                        bindConsultBannerOf(fragment, getLeftPhotoLayout(fragment));
                    }
                }
                JSONObject photoCharmMoreInfo = JsonUtil.getObject(json, "photo_charm_more_info");

                // The banner is applied only when some text or a non-empty photo charm object
                // exists, and also there is at least one card or the membership type is 3.
                if ((!message.equals("") || !secondMessage.equals("")
                        || (photoCharmInfo != null && photoCharmInfo.length() > 0))
                        && (cardsCount > 0 || UserSession.membershipType == 3)) {
                    applyBanner(fragment, message, secondMessage, thirdMessage, message2BoldArr,
                            photoCharmInfo, photoCharmMoreInfo, true);
                }

                // 0 and 8 are View.VISIBLE and View.GONE. The bottom bar shows only for gender 2
                // with more than two cards, while the counts and filters below need only two
                // cards.
                if (cardsCount > 2 && UserSession.gender == 2) {
                    setBottomVisibility(0);
                } else {
                    setBottomVisibility(8);
                }

                reloadProfiles(fragment);
                if (!json.optString("ideal_type_item_text_1", "").equals("")) {
                    applyJsonState(fragment, json);
                }

                // Popup step 1 runs here, once the card fields above are stored.
                runPopupStep(1);

                refreshPhotos(fragment);
                fetchNoticeCountOf(fragment);

                app.onCardsLoaded();

                if (UserSession.gender == 2 && cardsCount >= 2) {
                    refreshEvent(fragment);

                    getMatchText(fragment).setText("" + getScrollPosition(fragment));
                    getPCountText(fragment).setText("" + getLastScrollPosition(fragment));
                    getMessageText(fragment).setText("" + getPreviousScroll(fragment));
                    getCountText(fragment).setText("" + getScrollDelta(fragment));

                    // each character from index 1 to 3 marks whether that filter is selected
                    String filter = AppState.filterFlags;
                    // AppState.filterFlags is read only at indexes 1 to 3, so it must be at least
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

                    // The extra filter is checked apart from the three flag characters and is
                    // marked on the footer layout.
                    if (AppState.extraFilterOn) {
                        getFooterLayout(fragment).setSelected(true);
                        updateFilterColorsFrom(fragment, getFooterLayout(fragment));
                    }
                }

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
}
