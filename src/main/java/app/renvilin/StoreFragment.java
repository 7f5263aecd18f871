/*
 * Runs a two-tab store screen whose pages are built by an inner pager adapter, highlights the
 * chosen tab, and attaches a pair of shared review footers to the newest page fragments. Server
 * config arrives through view-model LiveData and fills fields that later methods read: tab
 * visibility, banner flags and purchase-failure limits. So inflateReviewHeaders only sees the
 * banner flags delivered before it runs. Review prompts form a chain: loadReviewWords stores
 * reviewType and popupArray, each OptionDialog answer comes back to onOptionChosen, and that
 * method opens the next popup or a page while logging buttons through logReviewButtonClick.
 * faqOpenId carries a pending FAQ page from the review dialogs to onResume.
 */
package app.renvilin;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import app.dialog.OptionDialog;
import app.dialog.PresentDialog;

import app.profile.BaseDialogFragment;
import app.profile.BaseFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;
import com.peldavio.someday.widget.AnyTextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import app.widget.RenviLinItemView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends BaseFragment implements View.OnClickListener, PresentDialog.OnPresentConfirmListener, OptionDialog.OnOptionChosenListener {
    public LoopViewPager viewPager;
    private TextView[] tabTitles = new TextView[2];
    private ImageView[] tabIcons = new ImageView[2];
    /**
     * Static, so the value is shared by every StoreFragment instance and survives view recreation.
     * It is -1 until selectTab first runs, and isFirstTabSelected compares it with 0.
     */
    private static int selectedTab = -1;
    private StorePagerAdapter pagerAdapter;
    /**
     * Named crosswise: renviLinFragments holds the OwnProductFragment pages (tab 1) and
     * useReviewFragments holds the RenviLinFragment pages (tab 0). getItem keeps each list at
     * three entries or fewer, and callers treat the last entry as the current page.
     */
    private ArrayList<Fragment> renviLinFragments, useReviewFragments;
    /**
     * Indexed by tab and written by getItem, so each slot holds the fragment most recently built
     * for that tab, or null before any is built.
     */
    public Fragment[] tabFragments = new Fragment[2];
    /**
     * FAQ id to open on the next onResume. Values of 0 or less mean there is none, and onResume
     * resets it to -1 after opening page 38.
     */
    public int faqOpenId = -1;
    /**
     * pendingRenviLin is a one-shot request consumed by openPendingRenviLin, and sortLatest is
     * passed with it as the sort_latest extra.
     */
    public boolean pendingRenviLin = false, sortLatest = true;
    /**
     * reviewType keeps the type given to loadReviewWords, so the async response and onOptionChosen
     * can branch on it. enabledTabs is the raw body delivered by LiveData 3, and
     * updateRenviLinBadge searches it for the user's gender digit.
     */
    private String reviewType = "", enabledTabs = "2";
    /**
     * LiveData 66 sets these to 1 to show the customer-center banner below or above the review
     * list; inflateReviewHeaders checks the below flag first.
     */
    private int storeBelowRenviLinCs = 0, storeAboveRenviLinCs = 0;
    /**
     * True when the screen was opened with tab 1 in its arguments; loadCoupleReviews then puts the
     * footer on the first tab-0 page and clears the flag.
     */
    private boolean fromGift = false;
    /**
     * Two inflated copies of one footer layout, because a View can sit in only one parent:
     * footerView goes under a tab-0 list and footerViewAlt under a tab-1 list. A non-null
     * footerView marks both as already built.
     */
    public View footerView, footerViewAlt;
    /**
     * The review-row containers inside footerView and footerViewAlt; loadCoupleReviews fills both
     * with matching rows.
     */
    private LinearLayout renviLinContainer, renviLinContainerAlt;
    /**
     * Both come from the review-words response: popupArray holds the popup definitions indexed by
     * step number, and infoList feeds the usage-review guide dialog.
     */
    private JSONArray popupArray, infoList;
    public JSONArray renviLinList;
    /**
     * FAQ ids read from go_to_faq, defaulting to 41; the use-review dialog copies one of them into
     * faqOpenId depending on gender.
     */
    private int manFaqId, womanFaqId;
    private JSONObject renviLinToGo;
    /**
     * Set from USE_REVIEW responses and read by showUseReviewDialog: useReviewToGo supplies the
     * follow-up dialog's text and button order, and usageReviewBase goes to the guide dialog.
     */
    private JSONObject useReviewToGo, usageReviewBase;

    /**
     * Builds the fragment with its argument bundle and sets screenIndex directly on the instance.
     * onCreateView later reads the tab, gift_already_used_popup and include_today_some arguments
     * from that bundle.
     */
    public static StoreFragment newInstance(int index, Bundle args){
        StoreFragment instance = new StoreFragment();
        instance.setArguments(args);
        instance.screenIndex = index;
        return instance;
    }

    /**
     * Inflates the store layout, wires the LiveData observers and the pager, then picks the
     * starting tab from the arguments. The pager and its adapter must exist before selectTab runs,
     * because selectTab reads viewPager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        bindViews(view, inflater, container);
        setTitle(getString(R.string.title_store));
        setBottomVisibility(View.GONE);
        setOverlayVisible(true);
        screenName = "StoreFrag";

        // returnToMain is set by openMainPage; while it is on, the header gets 50 dp of bottom
        // padding.
        if(AppConfig.returnToMain) {
            view.findViewById(R.id.header_layout).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50));
        }

        // The keys 3, 66 and 70 select the config entries. The first two observers stay for the
        // view's lifetime and simply overwrite fields on each delivery.
        viewModel.getLiveData(3).observe(getViewLifecycleOwner(), response -> onTabVisibilityLoaded(response));
        viewModel.getLiveData(66).observe(getViewLifecycleOwner(), response -> onCouplePopupVisibilityLoaded(response));
        // Held in a final local so the lambda can pass the same LiveData to onIapFailConfigLoaded,
        // which removes the observer after the first delivery.
        final LiveData resp = viewModel.getLiveData(70);
        resp.observe(getViewLifecycleOwner(), response -> onIapFailConfigLoaded(resp, (ApiResponse) response));

        tracker.log("screen", "onCreateView StoreFragment");

        renviLinFragments = new ArrayList<>();
        useReviewFragments = new ArrayList<>();
        viewPager = view.findViewById(R.id.store_viewpager);
        // With this behavior only the visible page is moved to RESUMED. The adapter adds each page
        // it builds to renviLinFragments or useReviewFragments.
        pagerAdapter = new StorePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the looping position to a tab index; for example, position 0 gives 1
                // and position 3 gives 0 (see computePagerPosition).
                int caseId = computePagerPosition(position, 2);
                Logger.debug("onPageSelected " + caseId);
                // The selected tab gets the red title and a visible icon; the other tab gets the
                // grey title and a hidden icon.
                for (int i = 0; i < tabTitles.length; i++) {
                    if (i == computePagerPosition(position, 2)) {
                        tabTitles[i].setTextColor(Color.parseColor("#ff1e1d"));
                        tabIcons[i].setVisibility(View.VISIBLE);
                    } else {
                        tabTitles[i].setTextColor(Color.parseColor("#a0a0a0"));
                        tabIcons[i].setVisibility(View.GONE);
                    }
                }

                // On tab 1 the day-checked flag is cleared and the stored day decides the last
                // popup argument. With ownStoreMin 3 and ownStoreMax 7, day 5 passes 1 and day 8
                // passes 0; both ends of the range are inclusive.
                if (caseId == 1) {
                    AppPrefs.setStoreDayChecked(activity, false);
                    int day = AppPrefs.getStoreDay(activity);

                    if (AppConfig.ownStoreMin <= day && day <= AppConfig.ownStoreMax) {
                        app.checkAvailablePopup("store_own", screenIndex, false, 0, 0, 1);
                    } else {
                        app.checkAvailablePopup("store_own", screenIndex, false, 0, 0, 0);
                    }
                }
            }
        });

        // With no arguments, or with any tab value other than 1, the screen starts on tab 0.
        if (getArguments() != null) {
            Logger.info("getArguments().getInt(tab) = " + getArguments().getInt("tab"));
            if (getArguments().getInt("tab") == 1) {
                fromGift = true;
                selectTab(1);
                boolean presentUse = getArguments().getBoolean("gift_already_used_popup");
                boolean mysomedayAlso = getArguments().getBoolean("include_today_some");

                // The alert cannot be cancelled, so its confirm button, which opens the main page,
                // is the only way out. include_today_some selects the longer message.
                if (presentUse) {
                    String giftMessage = "선물받으신 아래 아이템은 바로 사용되었습니다.\n\n* 매력지수 TOP + (5명)\n\n오늘의 썸 리스트에서 확인해 보세요.";
                    if (mysomedayAlso) {
                        giftMessage = "선물받으신 아래 아이템은 바로 사용되었습니다.\n\n* 오늘의 썸 + (5명)\n* 매력지수 TOP + (5명)\n\n오늘의 썸 리스트에서 확인해 보세요.";
                    }

                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(giftMessage)
                            .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openMainPage();
                                }
                            })
                            .create()
                            .show();
                }
            } else {
                selectTab(0);
            }
        } else {
            selectTab(0);
        }

        return view;
    }

    /**
     * Stores the body as-is, even when it is empty. A null response keeps the previous value,
     * which starts as "2".
     */
    private void onTabVisibilityLoaded(ApiResponse response) {
        if (response != null) {
            enabledTabs = response.getBody();
        }
    }

    /**
     * Malformed JSON or a missing visibility object leaves both flags unchanged (0 at start). A
     * missing key inside visibility resets that flag to 0.
     */
    private void onCouplePopupVisibilityLoaded(ApiResponse response) {
        if (response != null) {
            try {
                JSONObject jData = new JSONObject(response.getBody());
                JSONObject jVisibility = jData.optJSONObject("visibility");
                if (jVisibility != null) {
                    storeBelowRenviLinCs = jVisibility.optInt("store_below_couple_review_cs", 0);
                    storeAboveRenviLinCs = jVisibility.optInt("store_above_couple_review_cs", 0);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Removing the observers first makes this run once per view, even if the LiveData delivers
     * again. A body without an iap_fail object throws from getJSONObject and leaves AppConfig
     * unchanged. Missing keys inside iap_fail fall back to 21600 seconds (6 × 3600), a count of 3
     * and the two warning strings.
     */
    private void onIapFailConfigLoaded(LiveData resp, ApiResponse response) {
        resp.removeObservers(getViewLifecycleOwner());
        if (response != null) {
            try {
                JSONObject jIap = new JSONObject(response.getBody()).getJSONObject("iap_fail");
                AppConfig.iapFailSeconds = jIap.optInt("sec", 6 * 3600);
                AppConfig.iapFailCount = jIap.optInt("cnt", 3);
                AppConfig.iapFailMsg1 = jIap.optString("msg1", getString(R.string.update_warning));
                AppConfig.iapFailMsg2 = jIap.optString("msg2", getString(R.string.update_warning2));
            } catch (JSONException e) {
            }
        }
    }

    /**
     * The flag is set before the activity starts, so the store screen's onCreateView and onResume
     * see it and add the header padding, spinner and bottom tabs.
     */
    private void openMainPage() {
        AppConfig.returnToMain = true;

        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("page_id", 2);
        startActivity(intent);
    }

    /**
     * Needs tabTitles already filled by onViewBound and an index of 0 or 1, since the other title
     * is read at 1 - index.
     */
    private void selectTab(int index){
        selectedTab = index;

        if (index == 0) {
            rootView.findViewById(R.id.couple_review_badge).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.own_product_badge).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.couple_review_badge).setVisibility(View.GONE);
            rootView.findViewById(R.id.own_product_badge).setVisibility(View.VISIBLE);
        }

        tabTitles[index].setTextColor(Color.parseColor("#ff1e1d"));
        tabTitles[1-index].setTextColor(Color.parseColor("#a0a0a0"));
        // If the pager already shows this index, only the pager position is left as it is.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(selectedTab);
        }
    }

    /**
     * Runs only when enabledTabs contains the gender digit: with the default "2", gender 2 updates
     * the title and gender 1 leaves it unchanged. The review count is formatted into the
     * couple_review_with_new string, every character from index 7 to the end is coloured red, and
     * the result is set on the tab-1 title.
     */
    private void updateRenviLinBadge() {
        int reviewCount = AppConstants.reviewItems.size();

        if (enabledTabs.contains(AppConstants.gender + "")) {
            String txt = String.valueOf(reviewCount);
            if (reviewCount > 0) {
                txt = "" + reviewCount;
            }
            txt = String.format(activity.getString(R.string.couple_review_with_new), BaseFragment.formatNumber(txt));
            SpannableStringBuilder builder = new SpannableStringBuilder(txt);
            builder.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 7, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabTitles[1].setText(builder);
        }
    }

    /**
     * Shows the popupArray entry at index as an OptionDialog that cannot be cancelled, with this
     * fragment as listener and selectedIndex recording which step is on screen. The window size is
     * set after show(): the width is a DisplayUtil value less 6 dp, and the height wraps the
     * content.
     */
    private void showPopupDialog(int index) {
        OptionDialog d = new OptionDialog(activity, popupArray.optJSONObject(index));
        d.setCancelable(false);
        d.listener = this;
        d.selectedIndex = index;
        d.show();

        d.getWindow().setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPx(activity, 6), RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the same setup as showPopupDialog for the first popup. A BadTokenException, which
     * Android throws when the activity window is no longer valid, is logged instead of crashing
     * the app.
     */
    private void showFirstPopupDialog(JSONObject dialogData) {
        PresentDialog d = new PresentDialog(activity, dialogData);
        d.setCancelable(false);
        d.listener = this;
        try {
            d.show();
            d.getWindow().setLayout(DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.dpToPx(activity, 6), RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
    }

    /**
     * Clears the flag before starting the activity, so repeated calls open it only once until
     * pendingRenviLin is set again.
     */
    public void openPendingRenviLin() {
        if (pendingRenviLin) {
            pendingRenviLin = false;
            Intent intent = new Intent(activity, RenviLinContainer.class);
            intent.putExtra("sort_latest", sortLatest);
            startActivity(intent);
        }
    }

    /**
     * Reloads the newest tab-1 page if any page has been built, then refreshes the tab badge.
     */
    public void refreshRenviLinState() {
        if (renviLinFragments.size() != 0) {
            ((OwnProductFragment)renviLinFragments.get(renviLinFragments.size() - 1)).reloadItems();
        }

        updateRenviLinBadge();
    }

    /**
     * Reads the static selectedTab, so the result reflects the last selectTab call made by any
     * instance.
     */
    public boolean isFirstTabSelected() {
        return selectedTab == 0;
    }

    /**
     * Runs only once, because later calls return while footerView exists. Both copies come from
     * the same layout (layout_couple_review_footer2 when marriageReview is 2) and get matching
     * listeners and texts. Banner flags and csBanner are read at this point, so later config
     * changes do not reach these views.
     */
    public void inflateReviewHeaders() {
        if (footerView != null) {
            return;
        }

        int layoutResId = R.layout.layout_couple_review_footer;
        if (AppConfig.marriageReview == 2) {
            layoutResId = R.layout.layout_couple_review_footer2;
        }

        // Each copy is inflated without a parent, so it can later be added to a list as a footer.
        footerView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null, false);
        footerViewAlt = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null, false);

        // With marriageReview above 0, both copies get the couple-list and gallery-settings click
        // handlers, and footerView's welcome and gift texts get highlighted spans. Otherwise the
        // marriage section is hidden in both copies.
        if(AppConfig.marriageReview > 0) {
            footerView.findViewById(R.id.couple_top_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RenviLinContainer.class);
                    if(AppConfig.marriageReview >= 1) {
                        intent.putExtra("marriage", true);
                    }
                    startActivity(intent);
                }
            });

            footerViewAlt.findViewById(R.id.couple_top_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, RenviLinContainer.class);
                    if(AppConfig.marriageReview >= 1) {
                        intent.putExtra("marriage", true);
                    }
                    startActivity(intent);
                }
            });

            footerView.findViewById(R.id.gallery_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    // Opens MainActivity page 37 with the source screen and item 83; the cast
                    // requires the host to be a MainActivity.
                    bundle.putInt("id_need_to_open", 83);
                    ((MainActivity) activity).openPage(37, bundle);
                }
            });

            footerViewAlt.findViewById(R.id.gallery_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    bundle.putInt("id_need_to_open", 83);
                    ((MainActivity) activity).openPage(37, bundle);
                }
            });

            AnyTextView couple_welcome = footerView.findViewById(R.id.couple_welcome);
            AnyTextView couple_gift = footerView.findViewById(R.id.couple_gift);

            // Only footerView's texts get the spans; footerViewAlt keeps the text from its layout.
            String txt = couple_welcome.getText().toString();
            SpannableStringBuilder builderWelcome = new SpannableStringBuilder(txt);
            TextUtil.applyColorSpan(activity, builderWelcome, txt, "결혼", TextUtil.highlightColor);
            TextUtil.applyColorSpan(activity, builderWelcome, txt, "수백 쌍", TextUtil.highlightColor);
            couple_welcome.setText(builderWelcome);

            txt = couple_gift.getText().toString();
            SpannableStringBuilder builderGift = new SpannableStringBuilder(txt);
            TextUtil.applyColorSpan(activity, builderGift, txt, "축의금 100만원", TextUtil.highlightColor);
            couple_gift.setText(builderGift);
        } else {
            footerView.findViewById(R.id.marriage_layout).setVisibility(View.GONE);
            footerViewAlt.findViewById(R.id.marriage_layout).setVisibility(View.GONE);
        }

        renviLinContainer = footerView.findViewById(R.id.couple_review_list_container);
        renviLinContainerAlt = footerViewAlt.findViewById(R.id.couple_review_list_container);

        ((TextView)footerView.findViewById(R.id.section_2_title)).setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));
        ((TextView)footerViewAlt.findViewById(R.id.section_2_title)).setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

        // Opens the couple list without the marriage extra.
        footerView.findViewById(R.id.section_pleaseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RenviLinContainer.class);
                startActivity(intent);
            }
        });

        footerViewAlt.findViewById(R.id.section_pleaseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RenviLinContainer.class);
                startActivity(intent);
            }
        });

        LinearLayout customerCenterLayout = null, customerCenterLayoutAlt = null;

        // The below banner wins when both flags are 1. When neither flag is 1, both layouts stay
        // null and no banner is shown.
        if (storeBelowRenviLinCs == 1) {
            customerCenterLayout = (LinearLayout) footerView.findViewById(R.id.customer_center_banner_below_review);
            customerCenterLayoutAlt = (LinearLayout) footerViewAlt.findViewById(R.id.customer_center_banner_below_review);
        } else if (storeAboveRenviLinCs == 1) {
            customerCenterLayout = (LinearLayout) footerView.findViewById(R.id.customer_center_banner_above_review);
            customerCenterLayoutAlt = (LinearLayout) footerViewAlt.findViewById(R.id.customer_center_banner_above_review);
        }

        // Both layouts come from the same layout file, so finding the first implies the Alt one
        // exists. They are made visible here, then hidden again if AppConfig.csBanner is null.
        if (customerCenterLayout != null) {
            customerCenterLayout.setVisibility(View.VISIBLE);
            customerCenterLayoutAlt.setVisibility(View.VISIBLE);

            final TextView textCs1 = (AnyTextView) customerCenterLayout.findViewById(R.id.cs_text1);
            final TextView textCs2 = (AnyTextView) customerCenterLayout.findViewById(R.id.cs_text2);
            final TextView btnCs = (AnyTextView) customerCenterLayout.findViewById(R.id.cs_btns);
            final TextView textCs1Alt = (AnyTextView) customerCenterLayoutAlt.findViewById(R.id.cs_text1);
            final TextView textCs2Alt = (AnyTextView) customerCenterLayoutAlt.findViewById(R.id.cs_text2);
            final TextView btnCsAlt = (AnyTextView) customerCenterLayoutAlt.findViewById(R.id.cs_btns);

            JSONObject jVisibility = AppConfig.csBanner;
            if (jVisibility != null) {
                String text1 = jVisibility.optString("text_cs1");
                String text2 = jVisibility.optString("text_cs2");
                String btnTitle = jVisibility.optString("cs_btn_title");
                String boldColor = jVisibility.optString("text_cs1_bold_color");
                JSONArray text1BoldArray = jVisibility.optJSONArray("text_cs1_bold_arr");
                JSONArray text2BoldArray = jVisibility.optJSONArray("text_cs2_bold_arr");

                // Each listed phrase in text1 gets the highlight colour plus the bold colour from
                // text_cs1_bold_color; phrases in text2 get only the highlight colour. The same
                // builder is set on both copies.
                SpannableStringBuilder ssb1 = new SpannableStringBuilder(text1);
                if (text1BoldArray != null) {
                    for (int i = 0; i < text1BoldArray.length(); i++) {
                        String bold = text1BoldArray.optString(i);
                        TextUtil.applyColorSpan(activity, ssb1, text1, bold, TextUtil.highlightColor);
                        TextUtil.applyBoldColor(ssb1, text1, bold, boldColor);
                    }
                }
                textCs1.setText(ssb1);
                textCs1Alt.setText(ssb1);

                SpannableStringBuilder ssb2 = new SpannableStringBuilder(text2);
                if (text2BoldArray != null) {
                    for (int i = 0; i < text2BoldArray.length(); i++) {
                        String bold = text2BoldArray.optString(i);
                        TextUtil.applyColorSpan(activity, ssb2, text2, bold, TextUtil.highlightColor);
                    }
                }
                textCs2.setText(ssb2);
                textCs2Alt.setText(ssb2);

                btnCs.setText(btnTitle);
                btnCsAlt.setText(btnTitle);
                // A tap anywhere on the banner background opens page 39 with the source screen.
                customerCenterLayout.findViewById(R.id.bgLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", screenIndex);
                        ((MainActivity) activity).openPage(39, bundle);
                    }
                });

                customerCenterLayoutAlt.findViewById(R.id.bgLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", screenIndex);
                        ((MainActivity) activity).openPage(39, bundle);
                    }
                });
            } else {
                customerCenterLayout.setVisibility(View.GONE);
                customerCenterLayoutAlt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps tab 0 to the couple-review title and icon and tab 1 to the own-product ones; selectTab
     * and onPageSelected index these arrays. The coupon tab's click is handled in onClick.
     */
    @Override
    public void onViewBound(View root) {
        tabTitles[0] = root.findViewById(R.id.tab_couple_review_title);
        tabTitles[1] = root.findViewById(R.id.tab_own_product_title);
        tabIcons[0] = root.findViewById(R.id.couple_review_badge);
        tabIcons[1] = root.findViewById(R.id.own_product_badge);
        root.findViewById(R.id.tab_couple_review).setOnClickListener(this);
        root.findViewById(R.id.tab_coupon).setOnClickListener(this);
    }

    /**
     * Passes the header data to the newest tab-1 page. At least one page must have been built, or
     * get(-1) throws.
     */
    public void updateReviewItem(boolean myProduct, JSONObject reviewItem, boolean isClub) {
        ((OwnProductFragment)renviLinFragments.get(renviLinFragments.size() - 1)).bindHeader(myProduct, reviewItem, isClub);
    }

    /**
     * Without a login token, the coupon tab switches locally to tab 1; with a token, it opens main
     * screen 5 with tab 1 in the bundle.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_couple_review:
                selectTab(0);
                break;
            case R.id.tab_coupon:
                PrefsHelper prefs = new PrefsHelper(activity);
                String authkey = prefs.getLoginToken();
                if (authkey == null) {
                    selectTab(1);
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("tab", 1);
                openMainScreen(5, bundle);
                break;
        }
    }

    /**
     * Sends heartCount with 0 as the last argument. The loading overlay stays until either
     * callback runs, and the result is otherwise only passed to ApiCallback.
     */
    public void updateHeartCount(final int heartCount) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.updateUserHeartCount("updateUserHeartCnt", AppConstants.userNo, heartCount, 0);
        showLoading();
        call.enqueue(new ApiCallback(activity, "updateUserHeartCnt") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject responseResult) {
                super.onSuccess(responseResult);
                hideLoading();
            }
        });
    }

    /**
     * The spinner and bottom tabs follow returnToMain. A positive faqOpenId, set by the use-review
     * dialog before leaving for the FAQ, opens page 38 with that id and is then reset so it fires
     * only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.info("onResume, m_FaqStore : " + faqOpenId);

        if (AppConfig.returnToMain) {
            setSpinnerVisible(true);
            ((MainActivity)activity).showBottomTabs();
        }

        if (faqOpenId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", screenIndex);
            bundle.putInt("id_need_to_open", faqOpenId);
            ((MainActivity)activity).openPage(38, bundle);
            faqOpenId = -1;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onBack() {
        Logger.debug("back");
    }

    /**
     * Loads only when inflateReviewHeaders has built the containers and they are still empty, so
     * repeat calls do not add duplicate rows.
     */
    public void loadCoupleReviews() {
        ViewGroup group = renviLinContainer;
        if (group != null && group.getChildCount() <= 0) {
            ApiService api = ApiClient.getInstance().create(ApiService.class);
            api.getRenviLin("getRenviLin", AppConstants.userNo, "Y", 0, 0, 0).enqueue(new ApiCallback(app, "getRenviLin") {
                @Override
                public void onSuccess(JSONObject responseResult) {
                    super.onSuccess(responseResult);
                    // The callback can arrive after the footers are gone or the fragment is
                    // detached, so the context and both containers are checked before rows are added.
                    if (getContext() != null && renviLinContainer != null && renviLinContainerAlt != null) {
                        renviLinList = JsonUtil.getArray(responseResult, "list");
                        // Each review is bound into two item views, one per footer copy, because
                        // one view cannot sit in two containers.
                        for (int i = 0; i < renviLinList.length(); i++) {
                            JSONObject reviewItem = JsonUtil.getObjectAt(renviLinList, i);
                            RenviLinItemView itemView = new RenviLinItemView(getContext());
                            RenviLinItemView itemViewAlt = new RenviLinItemView(getContext());
                            itemView.bind(app, reviewItem);
                            itemViewAlt.bind(app, reviewItem);
                            renviLinContainer.addView(itemView);
                            renviLinContainerAlt.addView(itemViewAlt);
                        }

                        // The full footer goes to a RenviLinFragment list, and the Alt copy
                        // goes to an OwnProductFragment list. When the screen was opened from the
                        // gift flow, the footer is attached to the first RenviLinFragment
                        // instead of the newest. fromGift is cleared so that happens once only.
                        if (useReviewFragments.size() > 0) {
                            if (fromGift) {
                                fromGift = false;
                                ((RenviLinFragment) useReviewFragments.get(0)).listView.addFooterView(footerView, null, false);
                            } else {
                                ((RenviLinFragment) useReviewFragments.get(useReviewFragments.size() - 1)).listView.addFooterView(footerView, null, false);
                            }
                        }

                        // The Alt footer goes to the newest tab-1 list with the default footer
                        // settings, whereas footerView was added as not selectable.
                        if (renviLinFragments.size() > 0) {
                            ((OwnProductFragment) renviLinFragments.get(renviLinFragments.size() - 1)).listView.addFooterView(footerViewAlt);
                        }
                    }
                }
            });
        }
    }

    /**
     * Restores the title and overlay only while the fragment is attached, then refreshes the
     * current page. On tab 1 for gender 1 it refreshes the newest page's review buttons, and on
     * tab 0 the newest page's heart text; the check uses the raw pager position.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if (isAdded()) {
            setTitle(getString(R.string.title_store));
            setOverlayVisible(true);
        }

        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 1 && AppConstants.gender == 1) {
                if (renviLinFragments != null && renviLinFragments.size() > 0) {
                    ((OwnProductFragment) renviLinFragments.get(renviLinFragments.size() - 1)).refreshReviewButtons();
                }
            } else if (viewPager.getCurrentItem() == 0) {
                if (useReviewFragments != null && useReviewFragments.size() > 0) {
                    ((RenviLinFragment) useReviewFragments.get(useReviewFragments.size() - 1)).updateHeartCountText();
                }
            }
        }
    }

    /**
     * reviewType is set before the request so the callback and later onOptionChosen calls can
     * branch on it. For USE_REVIEW the chain starts at popup 2 when entry 0 has an empty title,
     * otherwise at entry 0 in a PresentDialog. For COUPLE_REVIEW a response without popup_arr
     * shows a plain prompt. Any other type only stores popupArray and infoList.
     */
    public void loadReviewWords(String type) {
        reviewType = type;

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        String api_url = "review/getWordPleaseReview_v4";
        Call<JsonObject> call = api.getWordPleaseReview(api_url, AppConstants.userNo, String.valueOf(type), "store");
        showLoading();
        call.enqueue(new ApiCallback(activity, api_url) {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject responseResult) {
                super.onSuccess(responseResult);

                hideLoading();

                popupArray = responseResult.optJSONArray("popup_arr");
                infoList = responseResult.optJSONArray("info_list");

                if (reviewType.equals("USE_REVIEW")) {
                    useReviewToGo = responseResult.optJSONObject("use_review_to_go");
                    usageReviewBase = responseResult.optJSONObject("usage_review_base");
                    JSONObject faqJson = responseResult.optJSONObject("go_to_faq");
                    // Both ids default to 41 when the key is missing.
                    manFaqId = faqJson.optInt("man", 41);
                    womanFaqId = faqJson.optInt("woman", 41);
                    if (popupArray.optJSONObject(0).optString("title").equals("")) {
                        showPopupDialog(2);
                    } else {
                        showFirstPopupDialog(popupArray.optJSONObject(0));
                    }
                } else if (reviewType.equals("COUPLE_REVIEW")) {
                    if (popupArray == null) {
                        showRenviLinPrompt();
                    } else {
                        renviLinToGo = responseResult.optJSONObject("couple_review_to_go");
                        JSONObject faqJson = responseResult.optJSONObject("go_to_faq");
                        manFaqId = faqJson.optInt("man", 41);
                        womanFaqId = faqJson.optInt("woman", 41);
                        showFirstPopupDialog(popupArray.optJSONObject(0));
                    }
                }
            }
        });
    }

    /**
     * Requests reward 16. A non-empty message is shown in a dialog that cannot be cancelled and
     * user items are reloaded; an empty message only hides the loading overlay.
     */
    void claimReward() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        String api_url = "store/get_reward";
        Call<JsonObject> call = api.getReward(api_url, AppConstants.userNo, 16);
        showLoading();
        call.enqueue(new ApiCallback(activity, api_url) {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject responseResult) {
                super.onSuccess(responseResult);

                hideLoading();

                String message = responseResult.optString("message");
                if (!message.equals("")) {
                    new MaterialDialog.Builder(activity)
                            .contentColor(ContextCompat.getColor(activity, R.color.color_option_main))
                            .content(message)
                            .positiveText(R.string.confirm_yes)
                            .cancelable(false)
                            .show();

                    app.loadUserItems(activity);
                }
            }
        });
    }

    /**
     * Advances the review popup chain by step. Step 0 goes to 1 for couple reviews or 2 for usage
     * reviews; step 1 goes to 2 only when declined; step 2 goes to 3 when confirmed and 4 when
     * declined; step 3 opens page 39 when confirmed; steps 4 and 5 lead to the usage-review guide.
     * Log ids 66 to 72 are sent only for USE_REVIEW. Example: a USE_REVIEW user who declines step
     * 2 logs 68 and sees popup 4.
     */
    @Override
    public void onOptionChosen(int index, boolean isConfirmed) {
        if (index == 0) {
            if (reviewType.equals("COUPLE_REVIEW")) {
                showPopupDialog(1);
            } else if (reviewType.equals("USE_REVIEW")) {
                logReviewButtonClick(66);
                showPopupDialog(2);
            }
        } else if (index == 1) {
            if (!isConfirmed) {
                showPopupDialog(2);
            }
        } else if (index == 2) {
            if (isConfirmed) {
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButtonClick(67);
                }
                showPopupDialog(3);
            } else {
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButtonClick(68);
                }
                showPopupDialog(4);
            }
        } else if (index == 3) {
            if (isConfirmed) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", screenIndex);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openPage(39, bundle);
                }
            }
        } else if (index == 4) {
            if (isConfirmed) {
                // With exactly five popups there is no step 5. Otherwise step 5 is skipped and the
                // guide shown directly when its title is empty.
                if (popupArray.length() == 5) {
                    if (!reviewType.equals("COUPLE_REVIEW") && reviewType.equals("USE_REVIEW")) {
                        showUseReviewDialog();
                    }
                } else {
                    if (popupArray.optJSONObject(5).optString("title").equals("")) {
                        showUseReviewDialog();
                    } else {
                        showPopupDialog(5);
                    }
                }
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButtonClick(70);
                }
            } else {
                if (reviewType.equals("USE_REVIEW")) {
                    logReviewButtonClick(69);
                }
            }
        } else if (index == 5) {
            if (reviewType.equals("USE_REVIEW")) {
                if (isConfirmed) {
                    logReviewButtonClick(72);
                    showUseReviewDialog();
                } else {
                    logReviewButtonClick(71);
                    // Sets the review-request flag, then opens page 38 at FAQ item 22.
                    AppConfig.reviewOpenRequested = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    bundle.putInt("id_need_to_open", 22);
                    ((MainActivity)activity).openPage(38, bundle);
                }
            }
        }
    }

    /**
     * Each id is sent twice: as the analytics event button_review_<id> (for example,
     * button_review_66) and to Log/save_log. The loading overlay shows until the server answers.
     */
    void logReviewButtonClick(final int id) {
        app.analytics.logEvent("button_review_" + id, null);
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        String api_url = "Log/save_log";
        Call<JsonObject> call = api.saveLog(api_url, AppConstants.userNo, id);
        showLoading();
        call.enqueue(new ApiCallback(activity, api_url) {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject responseResult) {
                super.onSuccess(responseResult);
                hideLoading();
            }
        });
    }

    /**
     * In this listener only choice 2 opens the couple-review list; other choices do nothing here.
     */
    private void showRenviLinPrompt() {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 2) {
                    Intent intent = new Intent(activity, RenviLinContainer.class);
                    startActivity(intent);
                }
            }
        });
        dialogHelper.showChoiceAlert(getContext(), getString(R.string.couple_review_prompt), false, "확인", "커플성공 리뷰 보기");
    }

    /**
     * Shows the guide dialog built from infoList and usageReviewBase, so a USE_REVIEW call to
     * loadReviewWords must have completed first. Choice 1 logs 74 and branches by gender: gender 1
     * gets a follow-up dialog, and gender 2 goes straight to the FAQ with womanFaqId. Choices 2
     * and 4 log 73 and open page 39.
     */
    private void showUseReviewDialog() {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    logReviewButtonClick(74);
                    int type = AppConstants.gender;

                    if (type == 1) {
                        String title = JsonUtil.getString(useReviewToGo, "title");
                        String message = JsonUtil.getString(useReviewToGo, "message");
                        String btn1_title = JsonUtil.getStringOrDefault(useReviewToGo, "btn1_title", "리뷰 작성하기");
                        String btn2_title = JsonUtil.getStringOrDefault(useReviewToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                        boolean btn1_is_positive = JsonUtil.getBooleanOrDefault(useReviewToGo, "btn1_is_positive", true);

                        // btn1_is_positive only swaps which slot shows btn1. Either way btn1 logs
                        // 75 and leads to the FAQ with manFaqId, and btn2 logs 76 and opens page
                        // 39.
                        if (btn1_is_positive) {
                            new MaterialDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.color_option_main))
                                    .title(title)
                                    .content(message)
                                    .positiveText(btn1_title)
                                    .negativeText(btn2_title)
                                    .onPositive((dialog1, which1) -> {
                                        logReviewButtonClick(75);
                                        // Set before leaving so that onResume opens this FAQ id
                                        // when the store screen comes back.
                                        faqOpenId = manFaqId;
                                        TextUtil.moveToFaq(activity);
                                    })
                                    .onNegative((dialog1, which1) -> {
                                        logReviewButtonClick(76);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from", screenIndex);
                                        ((MainActivity) getActivity()).openPage(39, bundle);
                                    })
                                    .cancelable(false)
                                    .show();
                        } else {
                            new MaterialDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.color_option_main))
                                    .title(title)
                                    .content(message)
                                    .positiveText(btn2_title)
                                    .negativeText(btn1_title)
                                    .onPositive((dialog1, which1) -> {
                                        logReviewButtonClick(76);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("from", screenIndex);
                                        ((MainActivity) getActivity()).openPage(39, bundle);
                                    })
                                    .onNegative((dialog1, which1) -> {
                                        logReviewButtonClick(75);
                                        faqOpenId = manFaqId;
                                        TextUtil.moveToFaq(activity);
                                    })
                                    .cancelable(false)
                                    .show();
                        }
                    } else if (type == 2) {
                        faqOpenId = womanFaqId;
                        TextUtil.moveToFaq(activity);
                    }
                } else if (which == 2) {
                    logReviewButtonClick(73);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    ((MainActivity) getActivity()).openPage(39, bundle);
                } else if (which == 4) {
                    logReviewButtonClick(73);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    ((MainActivity) getContext()).openPage(39, bundle);
                }
            }
        });
        dialogHelper.showReviewGuideDialog(getContext(), this.app, "USE_REVIEW", infoList, usageReviewBase);
    }

    /**
     * Serves two pages. Each getItem call builds a new fragment and records it, so the lists and
     * tabFragments follow the most recent builds.
     */
    public class StorePagerAdapter extends FragmentStatePagerAdapter {

        public StorePagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            BaseDialogFragment fragment = null;

            // Tab 0 builds a RenviLinFragment and records it in useReviewFragments. Tab 1
            // builds an OwnProductFragment and records it in renviLinFragments. Other methods
            // depend on this crossed pairing when they cast list elements.
            int caseId = computePagerPosition(position, 2);
            switch (caseId) {
                case 0: {
                    fragment = new RenviLinFragment();
                    // Keeps the list at three entries or fewer by dropping index 2 before adding:
                    // [a, b, c] plus d becomes [a, b, d]. Index 0 therefore keeps the first-built
                    // page, which the gift path in loadCoupleReviews uses.
                    if (useReviewFragments.size() >= 3) {
                        useReviewFragments.remove(2);
                    }
                    useReviewFragments.add(fragment);
                    fragment.screenIndex = screenIndex;
                    break;
                }
                case 1: {
                    fragment = new OwnProductFragment();
                    if (renviLinFragments.size() >= 3) {
                        renviLinFragments.remove(2);
                    }
                    renviLinFragments.add(fragment);
                    fragment.screenIndex = screenIndex;
                    break;
                }
            }
            tabFragments[computePagerPosition(position, 2)] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return "OBJECT " + (position + 1);
        }

        /**
         * Nulls the "states" entry in the bundle that FragmentStatePagerAdapter builds, so
         * restoreState gets no saved page states under that key. A null bundle is returned
         * unchanged.
         */
        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }
    }

    // Maps a looping pager position to a tab index
    private int computePagerPosition(int position,int fragmentCount ) {
        // Shifts by one and wraps. Position 0 gives 2 + (−1) = 1, position 1 gives 0, position 2
        // gives 1 and position 3 gives 0, so consecutive pager positions alternate between the two
        // tab indexes.
        int case_pos = (position - 1) < 0 ? fragmentCount + (position - 1) : (position - 1) % fragmentCount;
        Log.i("case_position = ",case_pos + "");
        return case_pos;
    }
}
