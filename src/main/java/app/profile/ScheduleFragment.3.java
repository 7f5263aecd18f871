package app.profile;

import app.dialog.LimitedOfferDialog;

import app.network.ApiCall;

import app.callback.DialogClickListener;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.ResponseParser;
import app.util.TextUtil;

import app.popup.DialogAction;
import app.popup.Dialogs;

import app.loader.Loader;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment with a list, a header (offer countdown, banner, four filter tabs) and server actions on
 * list items. The static methods taking a ScheduleFragment let nested and outside classes in the
 * package read or set its private state and call its private methods.
 */
public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {

    /**
     * Static, so the saved scroll position is shared by every instance and lasts as long as the
     * class stays loaded.
     */
    private static int savedScrollX;
    private static int savedScrollY;
    private ArrayList items;
    private ViewStub contentStub;
    private LinearLayout countdownLayout;
    private AnyTextView charmTitleText;
    private AnyTextView actionButtonText;
    private ArrayList filterItems;
    private ArrayList firstList;
    private ArrayList secondList;
    private int itemHeight;
    private ArrayList thirdList;
    private int offset;
    private BannerPagerAdapter pagerAdapter;
    private int extraOffset;
    private ListView listView;
    private View headerView;
    private RelativeLayout bannerLayout;
    private LinearLayout filterLayout;
    private ViewStub hiddenStub;
    private LinearLayout headerLayout;
    private LinearLayout dataLayout;
    private ArrayList cached;
    private Loader adapterHolder;
    private LinearLayout filterTabOneLayout;
    private LinearLayout filterTabTwoLayout;
    private LinearLayout filterTabThreeLayout;
    private LinearLayout filterTabFourLayout;
    private AnyTextView filterTabOnePrimaryText;
    private AnyTextView filterTabTwoPrimaryText;
    private AnyTextView filterTabThreePrimaryText;
    private AnyTextView filterTabFourPrimaryText;
    private AnyTextView filterTabOneSecondaryText;
    private AnyTextView filterTabTwoSecondaryText;
    private AnyTextView filterTabThreeSecondaryText;
    private AnyTextView filterTabFourSecondaryText;
    private AnyTextView filterTabOneTertiaryText;
    private AnyTextView filterTabTwoTertiaryText;
    private AnyTextView filterTabThreeTertiaryText;
    private AnyTextView filterTabFourTertiaryText;
    private ViewStub bannerStub;
    private int pendingWidth;
    private int pendingHeight;
    private int firstVisible = 0;
    private int lastVisible = 0;
    private TextView countdownLabel = null;
    private StringBuilder textBuilder = null;
    private int total = 0;
    private int clickCount = 0;
    private int countView = 0;
    private boolean isFirst = true;
    private StringBuilder labelBuilder = null;
    private StringBuilder countdownBuilder = null;
    private int lastPosition = 0;
    private String str = "";
    private int theme = 1;
    private boolean isLoaded = false;
    private boolean hasChanges = false;
    private int currentIndex = 0;

    /**
     * Sends setProfilePublic_v2 with the priority and timestamp of items[position]. position must
     * be a valid index when this is called. The success handler works on getUserList, which it
     * checks against position again.
     */
    private void updateProfileVisibility(int position, View view, boolean isHiddenCandidate) {
        // The item values are read here, before enqueueing, so the request carries the item as it
        // was at call time.
        ApiCall<com.google.gson.j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).setProfilePublic("setProfilePublic_v2", AppConstants.memberId, MatchUser.getPriority((MatchUser)items.get(position)), 1, MatchUser.getTimestamp((MatchUser)items.get(position)));
        showLoading();
        // Both outcomes call restartDismissTimer after the base handler, so it runs after
        // showLoading whether or not the request succeeds.
        call.enqueue(new ApiCallback(app, "setProfilePublic_v2") {
            @Override
            public void onFailure(ApiCall call, Throwable t) {
                super.onFailure(call, t);
                ScheduleFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                ScheduleFragment.this.restartDismissTimer();

                // The slot is marked before branching, so it is marked on both paths.
                ScheduleFragment.markProfileHiddenAt(ScheduleFragment.this, position);
                // optBoolean returns false for a missing or non-boolean key, which leads to the
                // in-place update. When true, the list reloads from page 0.
                if (response.optBoolean("hidden_p")) {
                    ScheduleFragment.setRefreshing2(ScheduleFragment.this, true);
                    ScheduleFragment.setPageIndex(ScheduleFragment.this, 0);
                    ScheduleFragment.refreshPhotos(ScheduleFragment.this);
                } else {
                    ScheduleFragment.this.app.notifyProfileChanged();
                    // Guards the get(position) calls below against a list that no longer reaches
                    // position.
                    if (ScheduleFragment.getUserList(ScheduleFragment.this).size() <= position) {
                        return;
                    }
                    // This is a toggle, so a second success on the same item flips the flag back.
                    MatchUser.setDeleted((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position), !MatchUser.getDeleted((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position)));

                    // A non-cancelled item only needs a redraw. A cancelled one is un-cancelled
                    // first.
                    if (!MatchUser.getCancelled((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position))) {
                        ScheduleFragment.getCardAdapter(ScheduleFragment.this).notifyDataSetChanged();
                        return;
                    }

                    MatchUser.setCancelled((MatchUser)ScheduleFragment.getUserList(ScheduleFragment.this).get(position), Boolean.FALSE);
                    // Redraws only the passed view when isHiddenCandidate is set. Otherwise the
                    // whole adapter is refreshed.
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
     * Does nothing when serviceNoticeConfig is null, and the layout keeps its current visibility.
     * Missing keys read as "", and empty strings skip setText, so the layout's own text stays.
     */
    private void bindServiceNotice() {
        TextView lifeStatus1 = (AnyTextView)dataLayout.findViewById(2131296440);
        TextView lifeStatus2 = (AnyTextView)dataLayout.findViewById(2131296441);
        TextView lifeButtonText = (AnyTextView)dataLayout.findViewById(2131296443);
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
            // A missing bold array means no highlighting. The plain text is still shown.
            int arrCount = boldArray1 != null ? boldArray1.length() : 0;

            // Highlight each listed phrase with the bold font and the configured color
            for (int i = 0; i < arrCount; i++) {
                currentStr = boldArray1.optString(i);
                TextUtil.setFontSpan(activity, ssb, noticeText1, currentStr, TextUtil.boldFont);
                TextUtil.setColorSpan(ssb, noticeText1, currentStr, boldColor);
            }
            // Empty when text_cs1 is missing or empty.
            if (ssb.toString().length() > 0) {
                lifeStatus1.setText(ssb);
            }

            ssb = new SpannableStringBuilder();
            currentStr = "";
            ssb.clear();
            ssb.append(noticeText2);
            arrCount = boldArray2 != null ? boldArray2.length() : 0;

            // The second text gets only the bold font. The configured color applies to the first
            // text only.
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

            dataLayout.findViewById(2131297270).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The target page receives the screen index as "from".
                    bundle.putInt("from", screenIndex);
                    ((MainActivity)activity).openPage(39, bundle);
                }
            });

            // Shown only after the config was present and bound.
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
     * actionType 1 requests a match with -1 as the second argument, and 2 requests a charm-rate
     * match. Any other value makes the positive button do nothing. The dialog can't be cancelled,
     * so one of the two buttons must be used.
     */
    private void showChoiceDialog(final int actionType, final int position) {
        new Dialogs.DialogBuilder(activity)
                .setThemeColor(ContextCompat.getColor(activity, 2131100425))
                .setContent(2131820630)
                .setPositiveText(2131821864)
                .setNegativeText(2131821721)
                .setOnPositive(new Dialogs.OnButtonClickListener() {
                    @Override
                    public void onClick(Dialogs dialog, DialogAction which) {
                        if (actionType == 1) {
                            requestSomeMatch(position, -1);
                        } else if (actionType == 2) {
                            requestCharmRateMatch(position);
                        }
                    }
                })
                .setOnNegative(new Dialogs.OnButtonClickListener() {
                    @Override
                    public void onClick(Dialogs dialog, DialogAction which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tab", 1);
                        Activity currentActivity = activity;
                        // The page switch happens only when the host is a MainActivity. Otherwise
                        // the button just closes the dialog.
                        if (currentActivity instanceof MainActivity) {
                            ((MainActivity)currentActivity).openPage(5, bundle);
                        }
                    }
                })
                .setCancelable(false)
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
     * showDialog true opens the offer dialog. false runs popup step 2 instead.
     */
    private void bindHeaderViews(boolean showDialog) {
        // An inflated ViewStub is replaced and loses its parent, and inflating it again throws.
        // The checks limit inflation to the first bind.
        if (headerView.findViewById(2131297210) != null && headerView.findViewById(2131297210).getParent() != null) {
            ((ViewStub)headerView.findViewById(2131297210)).inflate();
        }
        // Looked up after the possible inflate, so views from the stub's layout can be found.
        countdownLayout = (LinearLayout)headerView.findViewById(2131297209);
        countdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleFragment.accessShowInfoDialog(ScheduleFragment.this);
            }
        });

        bannerLayout.setVisibility(View.GONE);

        TextView titleView = (AnyTextView)headerView.findViewById(2131296763);
        TextView primaryView = (AnyTextView)headerView.findViewById(2131296761);
        TextView tertiaryView = (AnyTextView)headerView.findViewById(2131296764);
        actionButtonText = (AnyTextView)headerView.findViewById(2131296648);
        TextView secondaryView = (AnyTextView)headerView.findViewById(2131296765);
        ImageView imageView = (ImageView)headerView.findViewById(2131297015);
        charmTitleText = (AnyTextView)headerView.findViewById(2131296647);

        titleView.setText(AppConfig.offerTitle);
        primaryView.setText(AppConfig.offerSubtitle);
        tertiaryView.setText(AppConfig.offerDescription);
        actionButtonText.setText(AppConfig.firstButtonText);
        secondaryView.setText(AppConfig.offerNote);
        Context context = imageView.getContext();
        // getIdentifier returns 0 when no drawable in this package has the configured name.
        imageView.setImageResource(context.getResources().getIdentifier(AppConfig.offerImageName, "drawable", context.getPackageName()));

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
     * The layout is set after show(), so it is applied to the window the dialog has just set up.
     * Width is the screen width minus 6 dp. At density 3.0 and a 360 dp screen that is 1080 − 18 =
     * 1062 px.
     */
    private void showInfoDialog() {
        Dialog dialog = new LimitedOfferDialog(this.activity, 0, AppConstants.memberId, AppConstants.memberType, AppConfig.offerDialogTitle, AppConfig.offerDialogMessage, AppConfig.offerDialogDetail, AppConfig.offerDialogButtonText, AppConfig.firstDeadline, AppConfig.secondDeadline, AppConfig.offerDialogNotice, theme);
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
     * Reads isSelected, so call it after the tab's selection state changes. Selected tabs use one
     * color for all three texts. Unselected tabs give the secondary text its own color. Views that
     * aren't one of the four tabs are ignored.
     */
    private void updateFilterColors(View selectedLayout) {
        Logger.debug("updateFrontFilterUI" + selectedLayout);

        if (selectedLayout.isSelected()) {
            if (selectedLayout == filterTabOneLayout) {
                filterTabOnePrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabOneSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabOneTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
            } else if (selectedLayout == filterTabTwoLayout) {
                filterTabTwoPrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabTwoSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabTwoTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
            } else if (selectedLayout == filterTabThreeLayout) {
                filterTabThreePrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabThreeSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabThreeTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
            } else if (selectedLayout == filterTabFourLayout) {
                filterTabFourPrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabFourSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
                filterTabFourTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100480));
            }

        } else {
            if (selectedLayout == filterTabOneLayout) {
                filterTabOnePrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
                filterTabOneSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100451));
                filterTabOneTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
            } else if (selectedLayout == filterTabTwoLayout) {
                filterTabTwoPrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
                filterTabTwoSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100451));
                filterTabTwoTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
            } else if (selectedLayout == filterTabThreeLayout) {
                filterTabThreePrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
                filterTabThreeSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100451));
                filterTabThreeTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
            } else if (selectedLayout == filterTabFourLayout) {
                filterTabFourPrimaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
                filterTabFourSecondaryText.setTextColor(ContextCompat.getColor(activity, 2131100451));
                filterTabFourTertiaryText.setTextColor(ContextCompat.getColor(activity, 2131100429));
            }
        }
    }

    static int getOffset(ScheduleFragment fragment) {
        return fragment.offset;
    }

    static void setThirdList(ScheduleFragment fragment, ArrayList list) {
        fragment.thirdList = list;
    }

    static void accessUpdateFilterColors(ScheduleFragment fragment, View selectedLayout) {
        fragment.updateFilterColors(selectedLayout);
    }

    /**
     * index must be valid in filterItems. Its "btn_color" goes through Color.parseColor, which
     * throws on an empty or malformed string. cached holds one ImageView per dot.
     */
    private void updateDotIndicator(int index) {
        String btnColor = ((JSONObject)filterItems.get(index)).optString("btn_color");
        // The selected dot is filled with the color. Every other dot gets a 1 dp stroke in the
        // same color.
        for (int i = 0; i < cached.size(); i++) {
            if (i == index) {
                ((ImageView)cached.get(i)).setBackground(ContextCompat.getDrawable(activity, 2131231657));
                // The background is fetched after setBackground so that the new drawable is the
                // one tinted.
                Drawable shape = ((ImageView)cached.get(i)).getBackground();
                // Only these three drawable types are recolored. Any other type keeps its resource
                // colors.
                if (shape instanceof ShapeDrawable) {
                    ((ShapeDrawable)shape).getPaint().setColor(Color.parseColor(btnColor));
                } else if (shape instanceof GradientDrawable) {
                    ((GradientDrawable)shape).setColor(Color.parseColor(btnColor));
                } else if (shape instanceof ColorDrawable) {
                    ((ColorDrawable)shape).setColor(Color.parseColor(btnColor));
                }
            } else {
                ((ImageView)cached.get(i)).setBackground(ContextCompat.getDrawable(activity, 2131231656));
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
     * Deadlines are Unix times in seconds, compared with the current time in seconds. A running
     * first deadline is shown and the method returns. Otherwise the second deadline is shown, and
     * a passed first deadline is cleared so the button switches text.
     */
    private void updateCountdown() {

        // A second deadline of 0 hides the countdown and becomes -1. Expiry sets it back to 0
        // below, so the call after expiry hides the layout.
        if (AppConfig.secondDeadline == 0) {
            AppConfig.secondDeadline = -1;
            View layout = countdownLayout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            return;
        }

        // A first deadline that is positive but already past falls through to the second
        // countdown. The block at the end of the method then clears it.
        if (AppConfig.firstDeadline > 0) {
            int timeRemaining = AppConfig.firstDeadline - (int)((System.currentTimeMillis()) / 1000);

            if (timeRemaining > 0) {
                if (charmTitleText != null) {
                    int hours, min, sec = 0;
                    String h = "";
                    String m = "";
                    String s = "";

                    // Example: 3725 s left gives hours 1, min 2, sec 5, shown as "01:02:05". Hours
                    // don't roll into days, so 100 hours shows "100:00:00".
                    hours = timeRemaining / (60 * 60);
                    min = (timeRemaining / 60) % 60;
                    sec = timeRemaining % 60;

                    // Values of 10 or more print the same with or without "%02d". The fixed locale
                    // keeps the digits ASCII whatever the device locale is.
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

                // The builder is reused on every tick, so it is emptied before the new text is
                // added.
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

    static int getLastPosition(ScheduleFragment fragment) {
        return fragment.lastPosition;
    }

    static void setCurrentIndex(ScheduleFragment fragment, int index) {
        fragment.currentIndex = index;
    }

    static void accessUpdateCountdown(ScheduleFragment fragment) {
        fragment.updateCountdown();
    }

    /**
     * Only which == 1 sends requestHolding. Any other button value does nothing.
     */
    private void showHoldingConfirm() {
        DialogHelper dialog = new DialogHelper();
        dialog.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                if (which == 1) {
                    ApiCall<com.google.gson.j_2> call = ((ApiService) ApiClient.getInstance().create(ApiService.class)).requestHolding("requestHolding", AppConstants.memberId, "R", "");
                    ScheduleFragment.this.showLoading();
                    call.enqueue(new ApiCallback(ScheduleFragment.this.app, "requestHolding") {
                        @Override
                        public void onFailure(ApiCall call, Throwable t) {
                            super.onFailure(call, t);
                            ScheduleFragment.this.restartDismissTimer();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            ScheduleFragment.this.restartDismissTimer();

                            ResponseParser.LifeResult ar = ResponseParser.parse(response);

                            try {
                                // before_join_state falls back to 2 when missing. An exception
                                // while hiding views is logged, and the message dialog below still
                                // runs.
                                AppConstants.beforeJoinState = JsonUtil.getInt(ar.data, "before_join_state", 2);
                                ScheduleFragment.getFilterLayout(ScheduleFragment.this).setVisibility(View.GONE);

                                View optionLayout1 = (LinearLayout)ScheduleFragment.getHeaderView(ScheduleFragment.this).findViewById(2131297455);
                                View optionLayout2 = (LinearLayout)ScheduleFragment.getHeaderView(ScheduleFragment.this).findViewById(2131297456);
                                optionLayout1.setVisibility(View.GONE);
                                optionLayout2.setVisibility(View.GONE);
                                ScheduleFragment.getHeaderView(ScheduleFragment.this).findViewById(2131297135).setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(e);
                            }
                            String message = ar.message;

                            // A null or empty message shows no dialog and so no page switch.
                            if (message != null && !"".equals(message)) {
                                DialogHelper messageDialog = new DialogHelper();
                                messageDialog.setButtonListener(new DialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from", screenIndex);
                                        MainActivity mainActivity = (MainActivity)activity;
                                        // Casting null is allowed, so this check covers a null
                                        // activity field.
                                        if (mainActivity != null) {
                                            mainActivity.openPage(41, bundle);
                                        }
                                    }
                                });
                                messageDialog.showAlert(ScheduleFragment.this.L(), ar.message);
                            }
                        }
                    });
                }
            }
        });
        dialog.showChoiceAlert(D(), m0(2131821916), false, "확인", "취소");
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

}
