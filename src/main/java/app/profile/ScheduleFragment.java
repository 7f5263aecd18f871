package app.profile;

import H4.e_2;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.LiveData;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.data.ApiResponse;
import app.util.ActionSheetHelper;
import app.util.AppConfig;
import app.util.JsonUtil;
import app.util.StringUtil;
import app.util.TextUtil;
import app.util.UserInfo;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.ActionSheet;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 이상형 정보 배너, 노출설정 필터, 카드 리스트를 담당한다.
 */
public class ScheduleFragment extends BaseFragment
        implements View.OnClickListener,
        ActionSheetHelper.ActionSheetListener {

    /** 노출설정 필터 항목을 토글하고 선택 상태를 설정값에 반영한다. */
    private class ToggleHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Selection is flipped before the colours are updated and the bits are read, so both
            // see the state after this click.
            v.setSelected(!v.isSelected());
            ScheduleFragment.updateFilterColorsFrom(ScheduleFragment.this, v);
            // Always four characters, and the first is always "0"; the other three follow layouts
            // 2, 3 and 4 in that order. For example, layouts 2 and 4 selected gives "0101".
            // Readers of AppConfig.filterBits rely on this position order.
            String bits = "0"
                    + (ScheduleFragment.getFilterBit2Layout(ScheduleFragment.this).isSelected() ? "1" : "0")
                    + (ScheduleFragment.getFilterBit3Layout(ScheduleFragment.this).isSelected() ? "1" : "0")
                    + (ScheduleFragment.getFilterBit4Layout(ScheduleFragment.this).isSelected() ? "1" : "0");
            // Both settings are written before the refresh or count update below, so those calls
            // see the new filter.
            AppConfig.filterBits = bits;
            AppConfig.filterEnabled = ScheduleFragment.getFilterEnabledLayout(ScheduleFragment.this).isSelected();
            // With cards present, the pending position goes back to 1 and the list is reloaded.
            // With no cards, only the counts are refreshed.
            if (ScheduleFragment.hasListItems(ScheduleFragment.this)) {
                ScheduleFragment.setPendingPosition(ScheduleFragment.this, 1);
                ScheduleFragment.refreshListProfiles(ScheduleFragment.this);
            } else {
                ScheduleFragment.applyCountUpdate(ScheduleFragment.this);
            }
        }
    }

    /**
     * Static, so this value is shared by every instance and outlives a single fragment.
     */
    private static int savedListTop;
    /**
     * Static like savedListTop. It keeps the last opened profile's user number after this fragment
     * is replaced.
     */
    private static int selectedUserNo;
    private ArrayList cardList;
    private ViewStub bannerStub;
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
    private ListView listView;
    private ActionSheet actionSheet;
    private int bannerHeight;
    private View headerView;
    private AutoScrollViewPager bannerPager;
    private View footerView;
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
    private TextView countText;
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
    private e_2 loader;
    private ArrayList tabTexts;
    private ViewStub filterStub;
    private Handler countdownHandler;
    private LinearLayout filterFirstLayout;
    private Handler timerHandler;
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
    private ImageButton prevButton;
    private int tabWidth;
    private ImageButton nextButton;
    private int tabHeight;
    final String[] weekDays = {"일", "월", "화", "수", "목", "금", "토"};
    private boolean isLoading = false;
    private int selectedIndex = 0;
    private int scrollOffset = 0;
    private TextView toastText = null;
    private boolean isRefreshing = false;
    private StringBuilder dateBuilder = null;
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
    private boolean isFirstLoad = false;
    private int retryCount = 0;
    private boolean isPopupShown = false;
    private boolean isEmpty = false;
    private int todayCount = 0;
    private int someCount = 0;
    private int todaySomeCount = 0;

    static int getFirstVisiblePosition(ScheduleFragment fragment) {
        return fragment.firstVisiblePosition;
    }

    static void setEmptyMessage(ScheduleFragment fragment, String message) {
        fragment.emptyMessage = message;
    }

    /**
     * Hides the progress indicator on both failure and success. The banner is applied only when
     * both info objects are present; showMessage is false, so no message text is built and the
     * list scrolls to the rank section instead.
     */
    private void requestPhotoRateInfo() {
        Call<com.google.gson.j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .request("get_photo_rate_info", UserInfo.sessionKey);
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

    static void setScrollOffset(ScheduleFragment fragment, int offset) {
        fragment.scrollOffset = offset;
    }

    /**
     * Stops both handlers and the banner auto-scroll before leaving for the profile screen.
     * Passing null removes every pending callback and message. The pager is null until the banner
     * has been built.
     */
    private void onCardClicked(MatchItem item, View view) {
        isTimerActive = false;
        countdownHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        AutoScrollViewPager pager = bannerPager;
        if (pager != null) {
            pager.stopAutoScroll();
        }
        moveToProfile(item);
        // Stored after navigation is requested. Because the field is static, it survives the
        // fragment being recreated.
        selectedUserNo = MatchItem.getUserNo(item);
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
     * The card info goes through the global AppConfig.selectedCardInfo, not the bundle, and is set
     * before showFragment so the next screen can read it.
     */
    private void moveToProfile(MatchItem item) {
        Bundle bundle = new Bundle();
        bundle.putInt("from", screenIndex);
        bundle.putInt("user_no", MatchItem.getUserNo(item));
        bundle.putString("user_name", MatchItem.getUserName(item));
        bundle.putBoolean("is_today_some", MatchItem.isTodaySome(item));
        bundle.putBoolean("sub_area_1_public", MatchItem.isSubArea1Public(item));
        bundle.putBoolean("sub_area_2_public", MatchItem.isSubArea2Public(item));
        AppConfig.selectedCardInfo = MatchItem.getCardInfo(item);
        bundle.putInt("matchingType", MatchItem.getMatchingType(item));
        ((MainActivity) activity).showFragment(3, bundle);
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
     * A ViewStub leaves the hierarchy once inflated, so a null parent means this banner already
     * exists. Later calls return early and never update its texts.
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
        // optBoolean never yields null, so the unboxing at the confirm button cannot throw.
        Boolean priorityEnabled = json.optBoolean("priority_set", false);

        // 제목
        SpannableStringBuilder titleBuilder = new SpannableStringBuilder(title);
        titleBuilder.setSpan(new UnderlineSpan(), 0, title.length(), 0);
        tvTitle.setText(titleBuilder);

        // ON/OFF 상태 문구는 빨간색으로 강조
        SpannableStringBuilder subtitleBuilder = new SpannableStringBuilder(subtitle);
        // The contains check keeps indexOf from returning -1. Only the first occurrence is
        // coloured; 5 and 6 are the lengths of "ON 상태" and "OFF 상태". With EXCLUSIVE_INCLUSIVE,
        // text inserted at the span's end also takes the colour.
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
        if (subtitle2Bold != null) {
            for (int i = 0; i < subtitle2Bold.length(); i++) {
                String keyword = subtitle2Bold.optString(i);
                TextUtil.appendStyled(activity, subtitle2Builder, subtitle2, keyword, TextUtil.defaultStyle);
            }
        }
        tvSubtitle2.setText(subtitle2Builder);

        btnConfirm.setText(confirmText);

        // Any "OFF" in the subtitle counts, not only "OFF 상태". The title, subtitle and confirm
        // button all branch on this value.
        boolean isOff = subtitle.contains("OFF");


        // Title and subtitle open page 11 with show_item_info false when OFF and true when ON.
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

        // When OFF, or when ON with priority already set, this opens page 11 with show_item_info
        // false. Only ON without priority sends move_to_priority_set instead.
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
     * Same once-only guard as the banner stub: after the first inflate, later calls return without
     * rebinding views.
     */
    private void inflateFilter() {
        if (filterStub.getParent() == null) {
            return;
        }
        View view = filterStub.inflate();
        filterFirstLayout = (LinearLayout) view.findViewById(2131297191);
        filterSecondLayout = (LinearLayout) view.findViewById(2131297192);
        filterThirdLayout = (LinearLayout) view.findViewById(2131297193);
        filterFourthLayout = (LinearLayout) view.findViewById(2131297194);
        // One handler serves all four layouts because it rebuilds the whole bit string from every
        // layout's selection on each click.
        ToggleHandler toggleHandler = new ToggleHandler();
        filterFirstLayout.setOnClickListener(toggleHandler);
        filterSecondLayout.setOnClickListener(toggleHandler);
        filterThirdLayout.setOnClickListener(toggleHandler);
        filterFourthLayout.setOnClickListener(toggleHandler);
        firstLabelText = (AnyTextView) view.findViewById(2131296613);
        secondLabelText = (AnyTextView) view.findViewById(2131296614);
        thirdLabelText = (AnyTextView) view.findViewById(2131296615);
        fourthLabelText = (AnyTextView) view.findViewById(2131296616);
        firstCountText = (AnyTextView) view.findViewById(2131296609);
        secondCountText = (AnyTextView) view.findViewById(2131296610);
        thirdCountText = (AnyTextView) view.findViewById(2131296611);
        fourthCountText = (AnyTextView) view.findViewById(2131296612);
        firstInfoText = (AnyTextView) view.findViewById(2131296617);
        secondInfoText = (AnyTextView) view.findViewById(2131296618);
        thirdInfoText = (AnyTextView) view.findViewById(2131296619);
        fourthInfoText = (AnyTextView) view.findViewById(2131296620);
        // Forwards the click to a view in the hosting activity. callOnClick runs that view's
        // listener directly.
        view.findViewById(2131296296).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ScheduleFragment.this.activity.findViewById(2131297164).callOnClick();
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
     * The footer is inflated once and reused, so every later call rebinds the same views. When
     * showMessage is true and message is not empty, boldWords must not be null. charmInfo must
     * never be null because it is read directly further down.
     */
    private void applyBanner(String title, String message, String extraMessage, JSONArray boldWords, JSONObject charmInfo, JSONObject charmMoreInfo, boolean showMessage) {
        if (footerView == null) {
            View inflated = footerView = View.inflate(activity, 2131493117, null);
            ListView list = listView;
            if (list == null) {
                return;
            }
            list.addFooterView(inflated);
        }
        new SpannableStringBuilder();
        View closeButton = (ImageButton) footerView.findViewById(2131297841);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }
        View rankLayout = (LinearLayout) footerView.findViewById(2131297455);
        LinearLayout rankMoreLayout = (LinearLayout) footerView.findViewById(2131297456);
        // Only this status hides the rank section; the rest of the footer is still filled in.
        if (UserInfo.memberStatus == 3) {
            rankLayout.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) footerView.findViewById(2131297293);
        TextView messageView = (TextView) footerView.findViewById(2131297294);
        AnyTextView anchorText = (AnyTextView) footerView.findViewById(2131296507);
        TextView rankText = (TextView) footerView.findViewById(2131298891);
        TextView rankUpText = (TextView) footerView.findViewById(2131298892);
        int totalCount = JsonUtil.getInt(charmInfo, "total_count", 0);
        int rank = JsonUtil.getInt(charmInfo, "rank", 0);
        int moreRank = JsonUtil.getInt(charmMoreInfo, "rank", 0);
        int moreTotalCount = JsonUtil.getInt(charmMoreInfo, "total_count", 0);
        if (showMessage) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // An empty message falls back to a string resource coloured by fixed character offsets
            // 0–13, 13–15, 15–49, 49–52 and 52 to the end. The resource must be at least 52
            // characters long, and changing its wording requires changing these offsets.
            if (message.equals("")) {
                String string = activity.getString(2131821844);
                builder.append(string);
                TextUtil.applyColor(builder, string, string.substring(0, 13), -7829368);
                TextUtil.applyColor(builder, string, string.substring(13, 15), -65536);
                TextUtil.applyColor(builder, string, string.substring(15, 49), -7829368);
                TextUtil.applyColor(builder, string, string.substring(49, 52), -65536);
                TextUtil.applyColor(builder, string, string.substring(52), -7829368);
            } else {
                // The title is set only in this branch. In the fallback branch, the title view
                // keeps whatever it already shows.
                titleView.setText(title);
                builder.append(message);
                for (int i = 0; i < boldWords.length(); i++) {
                    TextUtil.applyColorHex(builder, message, boldWords.optString(i), "#ff0000");
                }
                if (!StringUtil.isEmpty(extraMessage)) {
                    builder.append(TextUtil.styledText(extraMessage, 0, Color.parseColor("#ff1e1d"), TextUtil.dpToPx(activity.getResources(), 13)));
                }
            }
            messageView.setText(builder);
        }
        String totalText = TextUtil.formatNumber(String.valueOf(totalCount));
        // The gap to the next rank. For example, total 25 and more-total 30 give "5". If
        // moreTotalCount is smaller, the result is negative and is shown as is.
        String neededText = TextUtil.formatNumber(String.valueOf(moreTotalCount - totalCount));
        String rankValue = TextUtil.formatNumber(String.valueOf(rank));
        String moreRankValue = TextUtil.formatNumber(String.valueOf(moreRank));
        String rankHtml = String.format("<font color='#ff1e1d'>%s</font>\uc7a5 / <font color='#ff1e1d'>%s</font>\uc704", totalText,
                rankValue);
        // With a total below 1, only the count is shown and the rank is left out.
        String countHtml = totalCount < 1 ? String.format("<font color='#ff1e1d'>%s</font>\uc7a5", totalText) : rankHtml;
        String rankUpHtml = String.format("(<font color='#ff1e1d'>%s</font>\uc7a5\ub9cc \ub354 \ub3c4\uc640\uc8fc\uc2dc\uba74 <font color='#ff1e1d'>%s</font>\uc704\ub85c \uc0c1\uc2b9!)",
                neededText, moreRankValue);
        rankText.setText(Html.fromHtml(countHtml));
        rankUpText.setText(Html.fromHtml(rankUpHtml));
        // The rank-up line shows only when rank is above 1 and the total is at least 1. For
        // example, rank 1 or a total of 0 hides it.
        rankUpText.setVisibility(rank > 1 && totalCount >= 1 ? View.VISIBLE : View.GONE);
        // The scroll is posted so it runs after the pending layout. Read straight after the footer
        // is added, anchorText.getBottom() may still be 0. The extra 160 is added in pixels.
        if (!showMessage) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    ScheduleFragment.getListView(ScheduleFragment.this).scrollTo(0, anchorText.getBottom() + 160);
                    rankUpText.requestFocus();
                }
            });
        }
        TextView csFirstText = (AnyTextView) footerView.findViewById(2131296440);
        TextView csSecondText = (AnyTextView) footerView.findViewById(2131296441);
        TextView csButtonText = (AnyTextView) footerView.findViewById(2131296443);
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
                // Each listed word is styled and then coloured with text_cs1_bold_color. The
                // second text's words are styled only, without a colour.
                TextUtil.appendStyled(activity, builder, csText1, word, TextUtil.defaultStyle);
                TextUtil.applyColorHex(builder, csText1, word, csBoldColor);
            }
        }
        // Empty server text leaves the layout's default text in place. The same applies to the
        // second text and the button title below.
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
        footerView.findViewById(2131297270).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", ScheduleFragment.this.screenIndex);
                ((MainActivity) ScheduleFragment.this.activity).showFragment(39, bundle);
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
}
