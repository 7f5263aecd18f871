/*
 * Shows and maintains the user's own profile screen. onCreateView inflates the layout, onViewBound
 * looks up the view fields, and each full onResume wires listeners, forwards to any pending
 * next_frg_id page, then calls loadMyProfile, plus loadCoupleRank when coupleRankFlag is 1. A
 * successful getMyProfile response is first bound into the views by bindMyProfile and then drives
 * the popup steps: a one-time availability report, the counter-gated meet-prevent word popup and
 * the photo-info popup. Clicks go through one onClick switch, which either opens a numbered page
 * directly or first asks user_detail whether the target screen is available. Static AppConstants
 * and AppConfig fields carry state shared with the rest of the app: userNo, joinState, photoUrls,
 * heartCount and skipResume.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.TextUtil;

import app.callback.DialogClickListener;
import app.renvilin.RenviLinFragment;
import app.dialog.StarBenefitDialog;

import retrofit2.Call;

import app.text.TypefaceSpan;

import com.squareup.picasso.Callback;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * My-info screen. On each onResume it loads and binds the user's profile from getMyProfile, routes tabs
 * and menu rows to numbered pages through MainActivity.openPage, and raises server-driven popups
 * after every successful load.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays true until the first successful getMyProfile response of this instance, and nothing
     * sets it back to true.
     */
    private boolean myInfoPopupPending = true;

    /**
     * Keeps a per-user counter in prefs that counts only while joinState is 2, and increments it
     * before checking it. The first qualifying load stores 1 and sends nothing. The second and
     * third store 2 and 3 and request getWordMyInfo. From the fourth on, the counter keeps rising
     * but no request is made. Any other join state neither counts nor requests.
     */
    private void checkMeetPreventPopup() {
        if (AppConstants.joinState != 2) return;
        int count = AppPrefs.getUserInt(getContext(), AppConstants.userNo, "POPUP_MY_INFO_FRIEND_MEET_PREVENT");
        count += 1;
        AppPrefs.putUserInt(getContext(), AppConstants.userNo, "POPUP_MY_INFO_FRIEND_MEET_PREVENT", count);
        // 2회, 3회째에만 팝업을 띄운다.
        if (count != 2 && count != 3) return;

        // The request carries the word key and AppConstants.userNo with two empty string
        // arguments. showLoading runs before enqueue, and both callbacks end the loading state
        // with restartDismissTimer.
        Call<JsonObject> message = 
                ApiClient.getInstance().create(ApiService.class)
                .request("getWordMyInfo", AppConstants.userNo, "", "");
        showLoading();
        message.enqueue(new ApiCallback(activity, "getWordMyInfo") {
            // 실패
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                restartDismissTimer();
            }
            // 성공
            @Override
            public void onSuccess(JSONObject jSend_Msg) {
                super.onSuccess(jSend_Msg);
                restartDismissTimer();
                // The comparison is written as "Y".equals, so a null display_yn, or any value
                // other than exactly Y, shows no alert.
                JSONObject info = JsonUtil.getObject(jSend_Msg, "info");
                String display_yn = JsonUtil.getString(info, "display_yn");
                String title = JsonUtil.getString(info, "title");
                String message = JsonUtil.getString(info, "message");
                if ("Y".equals(display_yn)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    // The one button of this alert opens page 25, which is the same page as menu
                    // row eight.
                    dialogHelper.setButtonListener( new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateToScreen25();
                        }
                    });
                    dialogHelper.buildAlert(getContext(), title, message, false,"확인");
                }
            }
        });
    }

    /**
     * Unlike checkMeetPreventPopup, this has no counter, so it asks the server again after every
     * successful profile load. The server's display_yn alone decides whether anything appears.
     */
    private void requestPhotoInfoPopup() {
        Call<JsonObject> message = 
                ApiClient.getInstance().create(ApiService.class)
                .request("getWordMyInfoPhoto",
                        AppConstants.userNo,
                        "", "");
        showLoading();
        message.enqueue(new ApiCallback(activity, "getWordMyInfoPhoto") {
            // 실패
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                restartDismissTimer();
            }
            // 성공
            @Override
            public void onSuccess(JSONObject jSend_Msg) {
                super.onSuccess(jSend_Msg);
                restartDismissTimer();
                // optJSONObject yields null when info is absent or not an object, and then the
                // popup is skipped. Missing fields fall back to defaults: display_yn to N (no
                // popup), texts to empty strings and id_need_to_open to 37.
                JSONObject info = jSend_Msg.optJSONObject("info");
                if (info != null) {
                    String display_yn = info.optString("display_yn", "N");
                    String title = info.optString("title", "");
                    String message = info.optString("message", "");
                    String btn_left = info.optString("btn_01", "");
                    String btn_right = info.optString("btn_02", "");
                    // Declared final so the listener can capture it. For example, a response
                    // without id_need_to_open sends 37 to page 38.
                    final int idNeedToOpen = info.optInt("id_need_to_open", 37);
                    if ("Y".equals(display_yn)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.setButtonListener( new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button index decides the action. 1 opens page 14, the same
                                // target as menu row two. 2 opens page 38 with this screen as from
                                // and the id to open. Any other index does nothing.
                                if (which == 1) {
                                    navigateToScreen14();
                                }
                                else if (which == 2) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from", screenIndex);
                                    bundle.putInt("id_need_to_open", idNeedToOpen);
                                    ((MainActivity) activity).openPage(38, bundle);
                                }
                            }
                        });
                        // The btn_02 text is passed before the btn_01 text.
                        dialogHelper.buildAlert(getContext(), title, message, false, btn_right, btn_left);
                    }
                }
            }
        });
    }

    private ConstraintLayout containerLayout;

	/**
	 * Tab rows. The first checks screen 5 with tab 1, the second checks screen 7 with tab 2, both
	 * through user_detail.
	 */
	private LinearLayout firstTabLayout;
	private LinearLayout secondTabLayout;
	
	/**
	 * Summary views that bindMyProfile fills from getMyProfile on every successful load.
	 */
	private CircleImageView profileImage;
	private TextView photoCountText;
	private TextView nicknameText;
	private ImageView profileProgressView;
	private TextView profileCompleteText;
	private TextView itemCountText;
	private TextView heartCountText;

	/**
	 * Opens the photo list page after a fresh getMyProfile request.
	 */
	private ImageButton photoListButton;
	
	/**
	 * Eight menu rows whose icon, title and listener are set again on every full onResume. In
	 * order, onClick maps them to pages 12, 14, 15, 19, 23, 17, 24 and 25.
	 */
	private ConstraintLayout menuItemOne;
	private ConstraintLayout menuItemTwo;
	private ConstraintLayout menuItemThree;
	private ConstraintLayout menuItemFour;
	private ConstraintLayout menuItemFive;
	private ConstraintLayout menuItemSix;
	private ConstraintLayout menuItemSeven;
	private ConstraintLayout menuItemEight;
	
	/**
	 * starStub is inflated at most once. starLayout and the three star views after it are looked
	 * up in bindMyProfile, so they remain null until a profile with star_level of at least 1 has
	 * been bound.
	 */
	private ViewStub starStub;
	private View starView;
	private LinearLayout starLayout;
	private AnyTextView starLevelText;
	private AnyTextView starCoupleCountText;
	private LinearLayout starDetailLayout;


	/**
	 * Filled only by loadCoupleRank. Each view is changed only when its text in the response is
	 * non-empty.
	 */
	private ConstraintLayout coupleRankLayout;
	private AnyTextView coupleRankText;
	private AnyTextView starInfoText;
	private AnyTextView coupleRankButton;

    /**
     * Open the same user_detail checks as the tabs, but with tab 0.
     */
    private ImageButton firstDetailButton;
    private ImageButton secondDetailButton;

	/**
	 * Builds two styled texts from the star/couple_rank response: message_v2, with bold_arr_v2 and
	 * colored_arr, goes into coupleRankText, and star_info_text, with its own bold and color
	 * arrays, goes into starInfoText. Each block runs only when its text is non-empty and only
	 * then changes visibility, so an empty field leaves its view as it was.
	 */
	private void loadCoupleRank() {
        ApiService mService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = mService.requestPath("star/couple_rank",AppConstants.userNo);
        call.enqueue(new ApiCallback(activity, "star/couple_rank") {
            // error시 응답
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
            // success 응답
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                String coupleRank = data.optString("message_v2","");
                if(!coupleRank.equals("")){
                // The bold font is created from the app assets on each response and shared by
                // every bold span in this block.
                Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                JSONArray colored_arr = data.optJSONArray("colored_arr");
                JSONArray bold_arr = data.optJSONArray("bold_arr_v2");
                coupleRankLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder spTest = new SpannableStringBuilder(coupleRank);
                String bold;

                if (bold_arr!=null){
                    for(int i=0;i<bold_arr.length();i++){
                        // Each phrase is located by its first occurrence, so a phrase that appears
                        // twice is styled only once. For example, bold A in xAyA spans indexes 1
                        // to 2.
                        bold = bold_arr.optString(i);
                        spTest.setSpan(new TypefaceSpan("", font), coupleRank.indexOf(bold), coupleRank.indexOf(bold)+bold.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    }
                }
                if (colored_arr!=null){
                    String colored;
                    for(int i=0;i<colored_arr.length();i++){
                        colored = colored_arr.optString(i);
                        // For the entry at index 1 only, the search uses the entry followed by the
                        // literal 회 suffix. This finds the occurrence that sits right before that
                        // suffix rather than the first one, while the span still covers only the
                        // entry's own length. For example, entry 3 in "3, 3회" colors the second 3.
                        if(i == 1){
                            spTest.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), coupleRank.indexOf(colored+"회"), coupleRank.indexOf(colored+"회")+colored.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                        spTest.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), coupleRank.indexOf(colored), coupleRank.indexOf(colored)+colored.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                coupleRankText.setText(spTest);
                // The listener is replaced on each successful response. It opens page 6 with this
                // screen as from and the fixed sku today_some_x_5.
                coupleRankButton.setOnClickListener(new View.OnClickListener(){


                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", screenIndex);
                        bundle.putString("sku", "today_some_x_5");
                        ((MainActivity) activity).openPage(6, bundle);
                    }
                });
                }
                // This block does not depend on message_v2, so star info is shown even when the
                // rank message was empty. Every colored entry here is searched directly, with no
                // suffix case.
                String starInfo = data.optString("star_info_text","");
                if(!starInfo.isEmpty()){
                    Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                    JSONArray colored_arr = data.optJSONArray("star_info_color_arr");
                    JSONArray bold_arr = data.optJSONArray("star_info_bold_arr");
                    SpannableStringBuilder spTest = new SpannableStringBuilder(starInfo);
                    String bold;
                    if (bold_arr!=null){
                        for(int i=0;i<bold_arr.length();i++){
                            bold = bold_arr.optString(i);
                            spTest.setSpan(new TypefaceSpan("", font), starInfo.indexOf(bold), starInfo.indexOf(bold)+bold.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        }
                    }
                    if (colored_arr!=null){
                        String colored;
                        for(int i=0;i<colored_arr.length();i++){
                            colored = colored_arr.optString(i);
                            spTest.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), starInfo.indexOf(colored), starInfo.indexOf(colored)+colored.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    starInfoText.setText(spTest);
                    starInfoText.setVisibility(View.VISIBLE);


                }


            }
        });

    }
    /**
     * Uses the logged-in user number from prefs when it is positive and otherwise falls back to
     * AppConstants.userNo. For example, a stored 0 sends AppConstants.userNo. On success the views
     * are bound before any popup step runs, so popups appear over a filled screen.
     */
    private void loadMyProfile() {
		ApiService mService = ApiClient.getInstance().create(ApiService.class);
		int userNo = AppPrefs.getLoginUserNo(activity);
		Call<JsonObject> call = mService.request("getMyProfile", (userNo > 0) ? userNo : AppConstants.userNo, "", "");
		showLoading();
		call.enqueue(new ApiCallback(activity, "getMyProfile") {
			// error시 응답
			@Override
			public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
				restartDismissTimer();
			}
			// success 응답
			@Override
			public void onSuccess(JSONObject data) {
                super.onSuccess(data);
				restartDismissTimer();
				bindMyProfile(data);
                // getMyProfile reloads on every onResume and on refreshMyProfile. This flag limits the
                // checkAvailablePopup report to the first successful load of this fragment instance.
                if (myInfoPopupPending) {
                    myInfoPopupPending = false;
                    app.checkAvailablePopup("my_info", 11, false, 0, 0, 0);
                }

                // Runs on every successful load; its own counter decides whether a request is
                // sent.
                checkMeetPreventPopup();

                // Runs on every successful load and may overlap the request from the step above,
                // since each calls showLoading independently.
                requestPhotoInfoPopup();
			}
		});
	}
	/**
	 * A ViewStub loses its parent once it has been inflated, so this inflates and looks up
	 * starLayout only on the first call. Later calls keep the same starLayout.
	 */
	private void inflateStarLayout(){
		if(starStub.getParent()!=null) {
			View v = starStub.inflate();
			starLayout =  (LinearLayout) v.findViewById(R.id.profileLayout);
        }
	}
    /**
     * Called from a full onResume and from onFragmentResumed, so the header and badge count are
     * rebuilt each time the screen comes back. The title is set only when an activity is attached.
     */
    private void setupActionBar() {
	    if (activity != null) {
            super.setTitle(activity.getString(R.string.subScreenTitle1));
        }
        try {
        	// Overlay on and left button off; the banner and bottom area are then hidden.
        	super.setOverlayVisible(true);

        	super.setLeftButton(false, 0);
        	// The badge text is empty when notiCount is 0 or less. Any error in this setup is
        	// only logged, so the caller carries on.
        	super.setHeader(true, R.drawable.icon_pin_orange, true, app.notiCount > 0 ? "" + app.notiCount : "");
        	super.setBannerVisible(false, "");
        	super.setBottomVisibility(View.GONE);
        }
        catch (Exception e) {
        	Logger.error(e);
        }
    }
    
    /**
     * Stores the bundle as arguments and from as screenIndex, which every opened page later
     * receives as its from value. A null bundle leaves getArguments null, so onResume skips its
     * forwarding step.
     */
    public static MyInfoFragment newInstance(int from, Bundle b) {
		MyInfoFragment newFragment = new MyInfoFragment();
		Logger.debug("MyInfoFragment, newInstance, b : " + ((b == null) ? "null" : b.toString()));
	    newFragment.setArguments(b);
        newFragment.screenIndex = from;
	    return newFragment;
    }

    /**
     * These openers pass no bundle, so the target page gets no from value. navigateToScreen14, 15
     * and 24 do pass it.
     */
    private void navigateToScreen19() {
        ((MainActivity) activity).openPage(19, null);
    }
    private void navigateToScreen23() {
        ((MainActivity) activity).openPage(23, null);
    }
    private void navigateToScreen25() {
        ((MainActivity) activity).openPage(25, null);
    }
    /**
     * Asks user_detail for screen 5 before opening it. f_join_state under data is parsed into
     * AppConstants.joinState, which checkMeetPreventPopup reads later. A missing data object or
     * field is only logged, and joinState keeps its old value.
     */
    private void openUserDetail5(int subMode) {
        Call<JsonObject> apiCall = ApiClient.getInstance()
                .create(ApiService.class)
                .requestScreen("user_detail", AppConstants.userNo, 5);
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                restartDismissTimer();
                try {
                    AppConstants.joinState = Integer.parseInt(data.getJSONObject("data").getString("f_join_state"));
                } catch (JSONException e) {
                    Logger.error(e);
                }
                // screen_available defaults to false when absent, so a response without it shows
                // the server's msg text instead of opening page 5.
                boolean screenAvailable = data.optBoolean("screen_available", false);
                if (screenAvailable) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    bundle.putInt("tab", subMode);
                    ((MainActivity) activity).openPage(5, bundle);
                } else {
                    String msg = data.optString("msg");
                    TextUtil.showMessage(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Same flow as openUserDetail5, but for screen and page 7. The second tab passes subMode 2 and
     * its detail button passes 0.
     */
    private void openUserDetail7(int subMode) {
        Call<JsonObject> apiCall = ApiClient.getInstance()
                .create(ApiService.class)
                .requestScreen("user_detail", AppConstants.userNo, 7);
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                restartDismissTimer();
                try {
                    AppConstants.joinState = Integer.parseInt(data.getJSONObject("data").getString("f_join_state"));
                } catch (JSONException e) {
                    Logger.error(e);
                }
                boolean screenAvailable = data.optBoolean("screen_available", false);
                if (screenAvailable) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    bundle.putInt("tab", subMode);
                    ((MainActivity) activity).openPage(7, bundle);
                } else {
                    String msg = data.optString("msg");
                    TextUtil.showMessage(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Clears skipResume so the first onResume after a fresh view always runs in full.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_myinfo, container, false);
        AppConfig.skipResume = false;

        super.bindViews(v, inflater, container);
        this.screenName = "MyInfoFrag";

        // With the bottom bar shown, the content area gets a bottom padding of 50dp, converted to
        // pixels by DisplayUtil.dpToPx.
        if (AppConfig.showBottomBar) {
            View appbaVarView = v.findViewById(R.id.contentLayout);
            int pixels = DisplayUtil.dpToPx(this.activity, 50.0F);
            appbaVarView.setPadding(0, 0, 0, pixels);
        }
        return v;
    }
	private void navigateToScreen17() {
		((MainActivity) activity).openPage(17, null);
	}
	private void navigateToScreen24() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", screenIndex);
        ((MainActivity) activity).openPage(24, bundle);
	}
	private void navigateToScreen12() {
        ((MainActivity) activity).openPage(12, null);
	}

    /**
     * Reloads without a resume. Because myInfoPopupPending is already false after the first load,
     * the availability report is not repeated, but the other two popup steps run again.
     */
    public void refreshMyProfile() {
        loadMyProfile();
    }

    /**
     * Every full resume reapplies icons, titles and listeners, then reloads the profile. Those
     * view fields must already have been set by onViewBound.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppConfig.showBottomBar) {
            this.setSpinnerVisible(true);
        }
        // When skipResume is set, this onResume stops after the spinner step: no action bar, listeners
        // or profile reload. The flag is cleared here, so only one resume is skipped. onCreateView
        // also clears it, so a freshly created view never skips.
        if (AppConfig.skipResume) {
            AppConfig.skipResume = false;
            return;
        }
        setupActionBar();

        firstTabLayout.setOnClickListener(this);
        secondTabLayout.setOnClickListener(this);
        photoListButton.setOnClickListener(this);
        
        ((ImageView) menuItemOne.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_01);
        ((ImageView) menuItemTwo.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_02);
        ((ImageView) menuItemThree.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_03);
        ((ImageView) menuItemFour.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_04);
        
        ((AnyTextView) menuItemOne.findViewById(R.id.titleView)).setText(R.string.subScreenTitle2);
        ((AnyTextView) menuItemTwo.findViewById(R.id.titleView)).setText(R.string.subScreenTitle11);
        ((AnyTextView) menuItemThree.findViewById(R.id.titleView)).setText(R.string.subScreenTitle13);
        ((AnyTextView) menuItemFour.findViewById(R.id.titleView)).setText(R.string.subScreenTitle10);
        
        menuItemOne.setOnClickListener(this);
        menuItemTwo.setOnClickListener(this);
        menuItemThree.setOnClickListener(this);
        menuItemFour.setOnClickListener(this);
        
        ((ImageView) menuItemFive.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_05);
        ((ImageView) menuItemSix.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_06);
        ((ImageView) menuItemSeven.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_07);
        ((ImageView) menuItemEight.findViewById(R.id.iconImage)).setImageResource(R.drawable.icon_myinfo_08);
        
        ((AnyTextView) menuItemFive.findViewById(R.id.titleView)).setText(R.string.subScreenTitle8);
        ((AnyTextView) menuItemSix.findViewById(R.id.titleView)).setText(R.string.subScreenTitle12);
        ((AnyTextView) menuItemSeven.findViewById(R.id.titleView)).setText(R.string.subScreenTitle14);
        ((AnyTextView) menuItemEight.findViewById(R.id.titleView)).setText(R.string.subScreenTitle7);
        
        menuItemFive.setOnClickListener(this);
        menuItemSix.setOnClickListener(this);
        menuItemSeven.setOnClickListener(this);
        menuItemEight.setOnClickListener(this);

        firstDetailButton.setOnClickListener(this);
        secondDetailButton.setOnClickListener(this);

        // A next_frg_id greater than 0 forwards to that page once. The key is removed before
        // openPage, so a later resume does not forward again, while the two boolean flags stay in
        // the arguments. The default -1, or 0, means no forwarding.
        if (getArguments() != null) {
        	int nextFrgId = getArguments().getInt("next_frg_id", -1);
        	boolean bShowItemInfo = getArguments().getBoolean("show_item_info", false);
        	boolean bOpenPrioritySet = getArguments().getBoolean("move_to_priority_set", false);
            if (nextFrgId > 0) {
            	Bundle bundle = new Bundle();
            	bundle.putInt("from", screenIndex);
            	bundle.putBoolean("show_item_info", bShowItemInfo);
            	bundle.putBoolean("move_to_priority_set", bOpenPrioritySet);
                getArguments().remove("next_frg_id");
                ((MainActivity) activity).openPage(nextFrgId, bundle);
            }
        }
        // The profile reloads even right after forwarding. Couple rank loads only when
        // AppConstants.coupleRankFlag equals exactly 1.
        loadMyProfile();
		if (AppConstants.coupleRankFlag == 1) {
			loadCoupleRank();
		}
    }

	/**
	 * Saves the level only when it is positive; the star layout click passes 0, so it shows the
	 * dialog without saving. The window is resized after show, to the screen width in pixels minus
	 * 6dp with a wrapped height. For example, a 360dp screen gives the pixel width of 360dp minus
	 * that of 6dp.
	 */
	public void showStarInfoDialog(int star){
		if(star > 0 ){
			AppPrefs.saveStarLevel(activity, star);
		}

		Dialog dialog = new StarBenefitDialog(activity, 11);
		dialog.show();
		if (dialog.getWindow()!=null) {
			Window window = dialog.getWindow();
			int x = DisplayUtil.dpToPx(activity, DisplayUtil.getScreenWidthDp(activity));
			window.setLayout(x - DisplayUtil.dpToPx(activity, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
	/**
	 * Looks up every view field except the star ones, which come from the stub in bindMyProfile.
	 * onResume and the callbacks use these fields without null checks.
	 */
	@Override
    public void onViewBound(View v) {
        containerLayout = (ConstraintLayout) v.findViewById(R.id.container);
    	firstTabLayout = (LinearLayout) v.findViewById(R.id.firstTabLayout);
    	secondTabLayout = (LinearLayout) v.findViewById(R.id.secondTabLayout);
    	
    	profileImage = (CircleImageView) v.findViewById(R.id.profileImage);
    	photoCountText = (TextView) v.findViewById(R.id.photoCountText);

    	nicknameText = (TextView) v.findViewById(R.id.nicknameText);
    	profileProgressView = (ImageView) v.findViewById(R.id.profileProgressView);
    	profileCompleteText = (TextView) v.findViewById(R.id.profileCompleteText);
    	itemCountText = (TextView) v.findViewById(R.id.itemCountText);
    	heartCountText = (TextView) v.findViewById(R.id.heartCountText);
    	
    	photoListButton = (ImageButton) v.findViewById(R.id.photoListButton);
    	
    	menuItemOne = (ConstraintLayout) v.findViewById(R.id.menuItemOne);
    	menuItemTwo = (ConstraintLayout) v.findViewById(R.id.menuItemTwo);
    	menuItemThree = (ConstraintLayout) v.findViewById(R.id.menuItemThree);
    	menuItemFour = (ConstraintLayout) v.findViewById(R.id.menuItemFour);
    	menuItemFive = (ConstraintLayout) v.findViewById(R.id.menuItemFive);
    	menuItemSix = (ConstraintLayout) v.findViewById(R.id.menuItemSix);
    	menuItemSeven = (ConstraintLayout) v.findViewById(R.id.menuItemSeven);
    	menuItemEight = (ConstraintLayout) v.findViewById(R.id.menuItemEight);
    	
    	starStub = (ViewStub) v.findViewById(R.id.starStub);
    	starView = v.findViewById(R.id.starView);

		coupleRankLayout = (ConstraintLayout) v.findViewById(R.id.coupleRankLayout);
    	coupleRankText = (AnyTextView) v.findViewById(R.id.coupleRankText);
    	coupleRankButton = (AnyTextView) v.findViewById(R.id.coupleRankDetailButton);
    	starInfoText = (AnyTextView) v.findViewById(R.id.starInfoText);
    	firstDetailButton = (ImageButton) v.findViewById(R.id.firstDetailButton);
       secondDetailButton = (ImageButton) v.findViewById(R.id.secondDetailButton);
    }

    /**
     * Only rebuilds the action bar. It does not reload the profile or reset listeners, unlike
     * onResume.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        this.setupActionBar();
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.firstTabLayout:
    		// Reset to 0 before the request is sent, whatever the server then answers.
    		RenviLinFragment.lastLoadTime = 0;
			openUserDetail5(1);
			break;
		case R.id.secondTabLayout:
            openUserDetail7(2);
			break;
        case R.id.firstDetailButton:
            openUserDetail5(0);
            break;
        case R.id.secondDetailButton:
            openUserDetail7(0);
            break;
    	case R.id.photoListButton:
			openPhotoList(); // 사진 리스트 보기
			break;
		case R.id.menuItemOne:
			navigateToScreen12();
			break;
		case R.id.menuItemTwo:
			navigateToScreen14();
			break;
		case R.id.menuItemThree:
			navigateToScreen15();
			break;
		case R.id.menuItemFour:
			navigateToScreen19();
			break;
		case R.id.menuItemFive:
            navigateToScreen23();
			break;
		case R.id.menuItemSix:
			navigateToScreen17();
			break;
		case R.id.menuItemSeven:
			navigateToScreen24();
			break;
		case R.id.menuItemEight:
			navigateToScreen25();
			break;
		default:
			break;
		}
    }

	/**
	 * Requests getMyProfile again instead of reusing the last bound data, so the photo page gets
	 * the current list. photo_cnt sets how many entries of the photo array are read, and each
	 * entry supplies url and p_no into parallel lists at the same index. A missing key, or a count
	 * larger than the array, raises JSONException, which is logged, and the page is not opened.
	 */
	private void openPhotoList() {
		ApiService mService = ApiClient.getInstance().create(ApiService.class);
		int userNo = AppPrefs.getLoginUserNo(activity);
		Call<JsonObject> call = mService.request("getMyProfile", (userNo > 0) ? userNo : AppConstants.userNo, "", "");
		showLoading();
		call.enqueue(new ApiCallback(activity, "getMyProfile") {
			// error시 응답
			@Override
			public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
				restartDismissTimer();
			}
			// success 응답
			@Override
			public void onSuccess(JSONObject data) {
                super.onSuccess(data);
				restartDismissTimer();
				try {
					int photoCnt = data.getInt("photo_cnt");
					String[] photoUrls = new String[data.getInt("photo_cnt")];
					ArrayList<String> photoPaths = new ArrayList<>();
					ArrayList<String> photoPathNo = new ArrayList<>();
					for (int i = 0; i < photoUrls.length; i++) {
						String photoNo = data.getJSONArray("photo").getJSONObject(i).getString("p_no");
						photoUrls[i] = data.getJSONArray("photo").getJSONObject(i).getString("url");
						Log.i("SomeDay", "photoUrls[i] = " + photoUrls[i]);
						photoPaths.add(photoUrls[i]);
						photoPathNo.add(photoNo);
					}
					
					Bundle bundle = new Bundle();
					bundle.putInt("from", screenIndex);
					bundle.putInt("user_no", AppConstants.userNo);
					bundle.putStringArrayList("photo_paths", photoPaths);
					bundle.putStringArrayList("photo_paths_no", photoPathNo);
					bundle.putInt("photo_cnt", photoCnt);
					// Opens page 42 only while an activity is attached, so a response that arrives
					// after detach is dropped.
					if(getActivity() != null) ((MainActivity) activity).openPage(42, bundle);
				} catch (JSONException e) {
					Logger.error(e);
				}
			}
		});
	}
	private void navigateToScreen14() {
    	Bundle bundle = new Bundle();
    	bundle.putInt("from", screenIndex);
	    ((MainActivity) activity).openPage(14, bundle);
	}
	private void navigateToScreen15() {
    	Bundle bundle = new Bundle();
    	bundle.putInt("from", screenIndex);
		((MainActivity) activity).openPage(15, bundle);
	}

	/**
	 * Clears the six shared AppConstants.photoUrls slots, then refills the first photo_cnt of
	 * them. For example, photo_cnt 2 fills slots 0 and 1 and leaves slots 2 to 5 as empty strings.
	 * Every read sits in one try block, so the first missing key or bad value stops binding there,
	 * the error is logged, and the views after that point keep their previous content.
	 */
	private void bindMyProfile(JSONObject data) {
		try {
			String url;
			for (int i = 0; i < 6; i++) {
				AppConstants.photoUrls[i] = "";
			}
			int photoCnt = data.getInt("photo_cnt");
			String[] photoUrls = new String[data.getInt("photo_cnt")];
			for (int i = 0; i < photoUrls.length; i++) {
				photoUrls[i] = data.getJSONArray("photo").getJSONObject(i).getString("url");
				AppConstants.photoUrls[i] = data.getJSONArray("photo").getJSONObject(i).getString("url");
			}
			// 대표 사진 보여주기
			if (photoCnt > 0) {
				url = photoUrls[0];
				Logger.debug("path : " + url);
				Picasso.get().load(url).placeholder(R.drawable.default_profile).into(profileImage, new Callback() {
					@Override
					public void onSuccess() {}

					@Override
					public void onError(Exception e) {
						Logger.error(e);
						tracker.logEvent("error", "mif picasso load error : " + e.toString());
						e.printStackTrace();
					}
				});
				photoCountText.setText(photoCnt + "");
			} else {
				Picasso.get()
						.load(R.drawable.default_profile)
						.into(profileImage);
				photoCountText.setText("0");
			}
			
			String nickname = data.getString("nickname");
			nicknameText.setText(nickname);
			
			profileCompleteText.setText(data.getString("profile_complete") + "%");
			
			// 프로그래스바 처리하기
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) profileProgressView.getLayoutParams();			
			// profile_complete serves both as the percent text and as the progress view's layout
			// weight. For example, 70 shows 70% and sets weight 70, and the bar's share of its row
			// depends on the other weights in that LinearLayout.
			param.weight = Integer.parseInt(data.getString("profile_complete"));
			profileProgressView.setLayoutParams(param);
			
			// Each count is a styled number followed by the same resource suffix at 14sp in a
			// second color. heart_cnt is shown through formatNumber and is also stored as an int
			// in AppConstants.heartCount.
			itemCountText.setText(TextUtil.styledText("" + data.getString("item_cnt"), 1, Color.parseColor("#ff1e1d"), (int) itemCountText.getTextSize()));
			itemCountText.append(TextUtil.styledText(getString(R.string.subScreenTitle15), 0, Color.parseColor("#4e4e4e"), TextUtil.spToPx(getResources(), 14)));
			heartCountText.setText(TextUtil.styledText("" + BaseFragment.formatNumber(data.getString("heart_cnt")), 1, Color.parseColor("#ff1e1d"), (int) heartCountText.getTextSize()));
			heartCountText.append(TextUtil.styledText(getString(R.string.subScreenTitle15), 0, Color.parseColor("#4e4e4e"), TextUtil.spToPx(getResources(), 14)));
			AppConstants.heartCount = JsonUtil.getInt(data, "heart_cnt");

		// optInt gives 0 when star_level is absent, so the star section appears only for level 1
		// or higher. The detail listener is attached again on each bind and opens the dialog
		// without saving a level.
		int starLv = data.optInt("star_level");
		if(starLv>=1) {
			int starCoupleCount = data.optInt("star_couple_count");
			inflateStarLayout();

			starView.setVisibility(View.VISIBLE);
			starLevelText =  (AnyTextView) starLayout.findViewById(R.id.subLevelText);
			starCoupleCountText =  (AnyTextView) starLayout.findViewById(R.id.starCountText);
			starDetailLayout =  (LinearLayout) starLayout.findViewById(R.id.starDetailLayout);

			starDetailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showStarInfoDialog(0);
				}
			});

			starLevelText.setText(String.format(getString(R.string.formatStarLevel), starLv));
			starCoupleCountText.setText(starCoupleCount+"");
		}

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error(e);
        } catch (Exception e) {
			Logger.error(e);
			e.printStackTrace();
		}
	}

	/**
	 * Does no clearing itself; it opens page 41 with this screen as from.
	 */
	@Override
	public void clearTitleAndInput() {
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		((MainActivity) activity).openPage(41, bundle);
	}
}
