/*
 * Shows the list of heart-earning actions loaded from the server, with a header and footer section
 * that hold a best-review block and a list of couple reviews. Taps on a list row are dispatched by
 * the row's save_type to a page of MainActivity, a dialog, a chat opening or one of two review
 * flows. A review flow starts in loadReviewPage, which stores reviewType and the server's popup
 * steps. onOptionChosen then moves through those steps, logging a button number at each one, and
 * ends in a guide dialog from showRenviLinFlow or showUseReviewFlow. That guide dialog can write
 * target pages into the parent HeartTabFragment and return to the home screen. The static
 * layoutFlip counter is shared by every instance and decides whether the best-review block sits in
 * the header or the footer.
 */
package app.dorteza;

import app.util.DisplayUtil;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import app.dialog.CopyDialog;
import app.dialog.OptionDialog;
import app.dialog.PresentDialog;

import app.profile.BaseFragment;

import retrofit2.Call;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.view.CoupleReviewItemView;

import app.model.SelectOption;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.BestReviewActivity;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * Receives callbacks from the list (row clicks, scroll state), from CopyDialog (onSelected) and
 * from OptionDialog (onOptionChosen) on this one object, so all review-step state lives in the
 * fields below.
 */
public class GatherHeartFragment extends BaseFragment implements
        CopyDialog.Callback,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        PresentDialog.OnPresentConfirmListener,
        OptionDialog.OnOptionChosenListener {

    // ─── State ────────────────────────────────────────────────────────────────
    private ListView listView;
    /**
     * Holds one HeartAction per server row; its positions exclude the list header, so clicked
     * positions must be shifted before use.
     */
    private HeartActionAdapter actionAdapter;
    /**
     * Added as the list header in onViewBound; may also host the best-review block when layoutFlip
     * is odd.
     */
    private LinearLayout topSectionView;
    /**
     * coupleSectionView is the list footer; bestReviewView is the containerBestReview view taken
     * from either the footer or the header by inflateHeaderAndFooter.
     */
    private View coupleSectionView, bestReviewView;
    /**
     * Last response of getWordBestReview_v2, kept so bindDisplayInfo can read it after the request
     * completes.
     */
    private JSONObject displayInfo;
    /**
     * bestReviewContainer receives best-review item views; renviLinContainer receives
     * couple-review items, and once it holds children loadCoupleReviews stops requesting again.
     */
    private LinearLayout bestReviewContainer, renviLinContainer;
    private TextView coupleTitleView;
    private ImageButton coupleButton;

    /**
     * infoList is handed to the guide dialogs; popupArray holds the step objects that showPopup
     * and showUsageReviewDialog open by index, 0 to 5.
     */
    private JSONArray infoList, popupArray;
    /**
     * The *ToGo objects supply the title, message and button texts of the final dialog for gender
     * 1; the *Base objects are passed to showReviewGuideDialog.
     */
    private JSONObject renviLinToGo, useReviewToGo, usageReviewBase, renviLinBase;
    /**
     * Read from go_to_faq with 41 as the default when a key is missing; later written into the
     * parent fragment's pageMode.
     */
    private int manTargetPage, womanTargetPage;

    /**
     * Chooses the log number at step 0 of onOptionChosen: 46 or 33 when true, 47 or 34/93 when
     * false.
     */
    private boolean heartReceived = false;
    /**
     * Set by loadReviewPage to "COUPLE_REVIEW" or "USE_REVIEW"; every type-specific branch
     * compares against those two strings, so any other value skips those branches.
     */
    private String reviewType = "";
    /**
     * 0 for entries from the list rows and review buttons, 1 only after the buttonFacebook choice
     * alert; with 1, use-review log numbers are shifted up by 59 (34 becomes 93, 44 becomes 103).
     */
    private int useReviewVariant = 0;

    /**
     * Public so the owner can set it before the view is created; the value 2 moves the best-review
     * block into the header.
     */
    public int pageMode = 0;

    /**
     * Only a COUPLE_REVIEW response sets these two flags (defaults false and true);
     * pushStateToParent copies them to the parent.
     */
    private boolean showReviewAfterFaq = false;
    private boolean reviewSortLatest = true;

    // Alternates where the best review block is placed between fragment instances
    private static int layoutFlip;

    /**
     * Sets screenName and may nudge the shared layoutFlip before views are bound, then starts the
     * best-review and couple-review requests, which finish asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gather_heart, container, false);
        screenName = "GatherHeartFrag";
        // An even counter would put the best-review block in the footer; with pageMode 2 it is
        // bumped to odd so the block lands in the header. Example: layoutFlip 4 becomes 5,
        // inflateHeaderAndFooter uses the header and leaves 6.
        if (pageMode == 2 && layoutFlip % 2 == 0) layoutFlip++;
        super.bindViews(root, inflater, container);
        Logger.info("OnCreate gatherHeartFragment");
        // bindDisplayInfo later dereferences bestReviewView, which only inflateHeaderAndFooter
        // assigns.
        loadBestReview();
        // Does nothing unless renviLinContainer already exists and is empty, so it depends on the
        // header and footer having been inflated.
        loadCoupleReviews();
        return root;
    }

    /**
     * Builds the list: header and footer views must be inflated before they are added, and the
     * adapter must exist before loadHeartActionList fills it.
     */
    @Override
    public void onViewBound(View view) {
        super.onViewBound(view);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        inflateHeaderAndFooter();
        actionAdapter = new HeartActionAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(actionAdapter);
        listView.setOnItemClickListener(this);
        listView.addHeaderView(topSectionView);
        listView.addFooterView(coupleSectionView);

        // Starts the request that clears and refills actionAdapter from the server list.
        loadHeartActionList();
    }

    /**
     * Fires setProfilePublic without waiting for its reply, records matchNo globally, then opens
     * page 3 with the partner's number, nickname, isTodaySome flag and matching type.
     */
    private void openMatchChat(boolean isTodaySome, int matchingSN, String fName, long matchNo, int matchingType){
        setProfilePublic(matchingSN,matchNo);
        Bundle args = new Bundle();
        args.putInt("from", screenIndex);
        args.putInt("user_no", matchingSN);
        args.putString("user_name", fName);
        args.putBoolean("is_today_some", isTodaySome);
        // AppConfig.matchNo is a shared global, so the most recently opened match overwrites any
        // earlier value.
        AppConfig.matchNo = matchNo;
        args.putInt("matchingType", matchingType);
        ((MainActivity) activity).openPage(3, args);
    }


    // ─── Navigation ───────────────────────────────────────────────────────────

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // Converts the list position into an adapter index: with one header, the first action row
        // arrives as 1 and becomes 0; the header itself becomes -1.
        if (listView.getHeaderViewsCount() > 0) pos -= listView.getHeaderViewsCount();
        // Rejects header taps (negative) and footer taps (equal to the count) before any item is
        // read.
        if (pos < 0 || pos >= actionAdapter.getCount()) return;
        Logger.debug("onItemClick, m_adpGather.getCount() : " + actionAdapter.getCount());
        Logger.debug("onItemClick, position: " + pos);
        HeartAction mHeart = (HeartAction) actionAdapter.getItem(pos);
        int saveType = mHeart.saveType;
        String actionTitle = mHeart.message;
        // Grayed rows only show the reward alert; neither switch below runs for them.
        if (mHeart.grayed) {
            showRewardAlert();
            return;
        }
        // The first switch covers save types 1 to 8 and the second covers 16 to 18, 23, 24 and 27
        // to 30; the sets do not overlap, so a row runs at most one branch and unknown types do
        // nothing.
        switch (saveType) {
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", screenIndex);
                ((MainActivity) getActivity()).openPage(2, bundle);
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", screenIndex);
                ((MainActivity) getActivity()).openPage(15, bundle);
                break;
            }
            case 3: {
                Bundle bundle = new Bundle();
                bundle.putInt("from", screenIndex);
                bundle.putString("title",getString(R.string.viewLikeMa) );
                ((MainActivity) getActivity()).openPage(29, bundle);
                break;
            }
            case 4:
                ((MainActivity) getActivity()).openPage(8, null);
                break;
            case 5: {
                // Logs button 45 and resets the variant, the same steps as the buttonWriteRenviLin
                // button in bindDisplayInfo.
                logButtonTap(45);
                useReviewVariant = 0;
                loadReviewPage("COUPLE_REVIEW");
                break;
            }
            case 6:
                // Logs button 32 and resets the variant, matching the buttonUseReview button.
                logButtonTap(32);
                useReviewVariant = 0;
                loadReviewPage("USE_REVIEW");
                break;
            // Save types 7 and 8 both open page 24.
            case 7:
            case 8:
                Bundle args = new Bundle();
                args.putInt("from", screenIndex);
                ((MainActivity) this.activity).openPage(24, args);
                break;
        }
        switch (saveType) {
            case 23: {
                // A missing or empty like_me_list ends the click with no action.
                JSONArray arr = JsonUtil.getArray(mHeart.source, "like_me_list");
                if (arr == null || arr.length() <= 0) return;
                // Opens the chat for the first entry whose open_date is empty; the break leaves
                // only the loop, and when every entry has a date nothing happens.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsn = JsonUtil.getObjectAt(arr, i);
                    int f_user_no = JsonUtil.getInt(jsn, "f_user_no");
                    int matchingType = JsonUtil.getInt(jsn, "matching_type");
                    // The flag arrives as an int; 1 means true and a missing key defaults to 0,
                    // false.
                    boolean isTodaySome = JsonUtil.getIntDefault(jsn, "isTodaySome", 0) == 1;
                    long match_no = JsonUtil.getLongDefault(jsn, "match_no", 0L);
                    String f_nickname = JsonUtil.getStringDefault(jsn, "f_nickname", "");
                    String open_date = JsonUtil.getStringDefault(jsn, "open_date", "");

                    if (StringUtil.isEmpty(open_date)) {
                        openMatchChat(isTodaySome, f_user_no, f_nickname, match_no, matchingType);
                        break;
                    }
                }
                break;
            }
            case 24:
                loadNextPhotoCharmTarget();
                break;
            case 27: {
                // Save type 27 shows the row message in a dialog that cannot be cancelled; OK runs
                // openNextFragment.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
                GatherHeartFragment self = this;
                builder.titleColor(ContextCompat.getColor(this.activity, R.color.dkColor));
                builder.content(mHeart.message);
                builder.positiveText(R.string.ok);
                builder.onPositive((d, which) -> {
                    self.openNextFragment(d, which);
                });
                builder.cancelable(false);
                builder.show();
                break;
            }
            // Save types 28, 29 and 30 all open page 19.
            case 28:
            case 29:
            case 30:
            {
                Bundle b = new Bundle();
                b.putInt("from", screenIndex);
                ((MainActivity) this.activity).openPage(19, b);
                break;
            }
            case 16:
            case 17:
                // Save types 16 and 17 show the row message; only OK sends the heart update and
                // then opens the address built from the row's url and fbPageId.
                new AlertDialog.Builder(this.getActivity())
                        .setMessage(actionTitle)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The save type itself is sent as the updateHeartCount argument,
                                // so row 16 sends 16 and row 17 sends 17.
                                updateHeartCount(saveType);
                                Intent intent = null;
                                // Any exception while building or starting the intent is printed
                                // and swallowed; the heart update request has already been sent by
                                // then.
                                try {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(TextUtil.buildFacebookUrl(getContext(), mHeart.url, mHeart.fbPageId)));
                                    startIntent(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
                break;
            case 18: {
                // With no_review set, save type 18 only shows its message; otherwise CopyDialog
                // opens and its choice comes back through onSelected.
                if (mHeart.noReview) {

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
                    builder.titleColor(ContextCompat.getColor(this.activity, R.color.dkColor));
                    builder.content(mHeart.message);
                    builder.positiveText(R.string.ok);
                    builder.cancelable(false);
                    builder.show();
                    break;
                }
                CopyDialog copyDialog = new CopyDialog(getActivity(), null);
                // Setting the listener to this fragment routes the dialog's selection to
                // onSelected.
                copyDialog.listener = this;
                copyDialog.setData(actionTitle, mHeart.heartCount, mHeart.url);
                copyDialog.show();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onSelected(String code) {
        // Sends the update for save type 18, then opens the url of the first saveType 18 row.
        updateHeartCount(18);
        Intent intent;
        int position = actionAdapter.findPositionOfSaveType(18);
        intent = new Intent(Intent.ACTION_VIEW);
        Logger.debug("m_adpGather.getCount() : " + actionAdapter.getCount());
        Logger.debug("position : " + position);
        // position is -1 when no saveType 18 row exists, and the count check guards a list that
        // changed since; in both cases the fixed address below is used. Example: an empty adapter
        // gives count 0 and position -1, so the fixed address is opened.
        if (actionAdapter.getCount() > position && position > -1) {
            intent.setData(Uri.parse(((HeartAction) actionAdapter.getItem(position)).url));
        } else {
            intent.setData(Uri.parse("https://social.example/posts/1000"));
        }
        // Only ActivityNotFoundException is caught; it is logged and no screen opens.
        try {
            startIntent(intent);
        } catch (ActivityNotFoundException exception) {
            Logger.error(exception);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Dropping focus on every scroll-state change keeps a focused view from holding focus
        // while rows scroll.
        if (view.hasFocus())
            view.clearFocus();
    }

    /**
     * Shows the loading indicator, then rebuilds actionAdapter from list_datas; both success and
     * failure restart the dismiss timer.
     */
    public void loadHeartActionList() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getHeartActionList("store/getHeartActionList_v6", AppConstants.userNo, AppConstants.gender);
        this.showLoading();

        call.enqueue(new ApiCallback(this.activity, "store/getHeartActionList_v6") {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                GatherHeartFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                GatherHeartFragment.this.restartDismissTimer();
                // Cleared before parsing, so if parsing fails midway the list keeps only the rows
                // added before the failure.
                actionAdapter.clear();
                try {
                    JSONArray arrAction = json.getJSONArray("list_datas");
                    boolean isExistCouponCode = false;
                    for (int i = 0; i < arrAction.length(); i++) {
                        JSONObject obj_json = arrAction.getJSONObject(i);
                        HeartAction action = new HeartAction();
                        // save_type, title and heart_cnt use get* and throw JSONException when
                        // missing, which stops the remaining rows; the opt* fields default to ""
                        // or false.
                        action.saveType = obj_json.getInt("save_type");
                        action.title = obj_json.getString("title");
                        action.message = obj_json.optString("message");
                        action.noReview = obj_json.optBoolean("no_review");
                        action.underlined = obj_json.optBoolean("underline");
                        action.url = obj_json.optString("url");
                        action.fbPageId = obj_json.optString("fb_page_id");
                        action.heartCount = obj_json.getInt("heart_cnt");
                        action.grayed = obj_json.optBoolean("gray");
                        // The whole row is kept so save type 23 can later read its like_me_list.
                        action.source = obj_json;

                        actionAdapter.add(action);
                        if (action.saveType == 18)
                            isExistCouponCode = true;
                    }
                    actionAdapter.notifyDataSetChanged();
                    // Without a saveType 18 row the dividers in both header and footer are hidden;
                    // after a JSONException this check is skipped.
                    if (!isExistCouponCode) {
                        hideActionSection();
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        });
    }


    // ─── Private helpers ──────────────────────────────────────────────────────

    private void openNextFragment(MaterialDialog dialog, DialogAction which) {
        // Opens main screen 11 and asks it for next_frg_id 14; called from the OK button of the
        // save type 27 dialog.
        Bundle args = new Bundle();
        args.putInt("from", screenIndex);
        args.putInt("next_frg_id", 14);
        openMainScreen(11, args);
    }

    /**
     * Has no failure override, so on failure displayInfo keeps its earlier value and nothing is
     * bound.
     */
    private void loadBestReview() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.getWordBestReview("getWordBestReview_v2", AppConstants.userNo, 1).enqueue(new ApiCallback(app, "getWordBestReview_v2") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Stored before binding because bindDisplayInfo reads the field rather than a
                // parameter.
                displayInfo = json;
                bindDisplayInfo();
            }
        });
    }

    private void loadCoupleReviews() {
        // Skips the request when the container was not created yet or already holds items, so a
        // second call does not append the same reviews twice.
        if (renviLinContainer == null || renviLinContainer.getChildCount() > 0) {
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.getRenviLin("getRenviLin", AppConstants.userNo, "Y", 0, 0, 0).enqueue(new ApiCallback(app, "getRenviLin") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Checked again because the response can arrive after the view state changed.
                if (renviLinContainer == null) return;
                JSONArray arr = JsonUtil.getArray(json, "list");
                // Each list object becomes one CoupleReviewItemView appended in response order.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = JsonUtil.getObjectAt(arr, i);
                    CoupleReviewItemView v = new CoupleReviewItemView(GatherHeartFragment.this.getContext());
                    v.bind(app, item);
                    renviLinContainer.addView(v);
                }
            }
        });
    }

    /**
     * Shown when a COUPLE_REVIEW response has no popup_arr; only the button reported as 2 opens
     * RenviLinContainer, the other just closes.
     */
    private void showCoupleSuccessDialog() {
        DialogHelper helperDialog = new DialogHelper();
        helperDialog.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 2: {
                        Intent intent = new Intent(activity, RenviLinContainer.class);
                        startIntent(intent);
                        break;
                    }
                }
            }
        });
        helperDialog.showChoiceAlert(getContext(), getString(R.string.renviLinNotRegistered), false, "확인", "커플성공 리뷰 보기");
    }

    /**
     * A title-only alert that must be dismissed with OK; used for every grayed row.
     */
    private void showRewardAlert() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
        builder.titleColor(ContextCompat.getColor(this.activity, R.color.dkColor));
        builder.title(R.string.rewardNotGained);
        builder.positiveText(R.string.ok);
        builder.cancelable(false);
        builder.show();

    }

    /**
     * Loads the next photo target and opens page 42 with its user number and two photo lists.
     */
    private void loadNextPhotoCharmTarget() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getNextPhotoCharmTarget("getNextPhotoCharmTarget_v2", AppConstants.userNo);
        this.showLoading();

        call.enqueue(new ApiCallback(this.activity, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                GatherHeartFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                GatherHeartFragment.this.restartDismissTimer();

                String photo = JsonUtil.getString(json, "photo");
                int targetUserNo = JsonUtil.getInt(json, "target_user_no");
                JSONArray photolst = JsonUtil.getArray(json, "photo_list");
                ArrayList<String> photoPaths = new ArrayList<>();
                ArrayList<String> photoPathsNo = new ArrayList<>();
                // Entries whose url is empty are skipped, so photoPaths can be shorter than
                // photo_list.
                for (int i = 0; i < photolst.length(); i++) {
                    String url = JsonUtil.getString(JsonUtil.getObjectAt(photolst, i), "url");
                    if (!StringUtil.isEmpty(url)) photoPaths.add(url);
                }
                // photo is a comma-separated string; "3,7" yields ["3","7"], and an empty string
                // still yields one empty element because String.split returns the whole input when
                // no separator is found.
                String[] photoNos = photo.split(",");
                for (String photoNo : photoNos) photoPathsNo.add(photoNo);

                Bundle b = new Bundle();
                b.putInt("from", screenIndex);
                b.putInt("user_no", targetUserNo);
                b.putString("is_more_alert_yn", "N");
                b.putStringArrayList("photo_paths", photoPaths);
                b.putStringArrayList("photo_paths_no", photoPathsNo);
                MainActivity activity = (MainActivity) GatherHeartFragment.this.getActivity();
                // getActivity returns null once the fragment is detached, so a late response opens
                // nothing.
                if (activity != null) {
                    activity.openPage(42, b);
                }
            }
        });
    }


    // ─── Network / API calls ──────────────────────────────────────────────────

    private void loadReviewPage(String reviewType) {
        // Stored before the request because the callback and every later dialog step branch on
        // this field; a second call before the reply overwrites it.
        this.reviewType = reviewType;
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getWordPleaseReview("review/getWordPleaseReview_v4", AppConstants.userNo, String.valueOf(reviewType), "gather_heart");
        this.showLoading();
        call.enqueue(new ApiCallback(this.activity, "review/getWordPleaseReview_v4") {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                GatherHeartFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                GatherHeartFragment.this.restartDismissTimer();
                // These three fields are replaced on each response, so a new flow never sees a
                // previous flow's steps.
                heartReceived = json.optBoolean("heart_received");
                popupArray = json.optJSONArray("popup_arr");
                infoList = json.optJSONArray("info_list");
                if (GatherHeartFragment.this.reviewType.equals("USE_REVIEW")) {
                    useReviewToGo = json.optJSONObject("use_review_to_go");
                    usageReviewBase = json.optJSONObject("usage_review_base");
                    JSONObject goToFaq = json.optJSONObject("go_to_faq");
                    // Missing man or woman keys fall back to page 41.
                    manTargetPage = goToFaq.optInt("man", 41);
                    womanTargetPage = goToFaq.optInt("woman", 41);

                    // When the first step's title is empty the step-0 dialog is skipped and option
                    // step 2 opens directly; otherwise step 0 opens as a PresentDialog.
                    if (popupArray.optJSONObject(0).optString("title").equals(""))
                        showPopup(2);
                    else
                        showUsageReviewDialog(popupArray.optJSONObject(0));
                } else if (GatherHeartFragment.this.reviewType.equals("COUPLE_REVIEW")) {
                    // A missing popup_arr means no flow steps, so only the couple success dialog
                    // is shown.
                    if (popupArray == null) {
                        showCoupleSuccessDialog();
                    } else {
                        renviLinToGo = json.optJSONObject("couple_review_to_go");
                        renviLinBase = json.optJSONObject("couple_review_base");
                        JSONObject goToFaq = json.optJSONObject("go_to_faq");
                        manTargetPage = goToFaq.optInt("man", 41);
                        womanTargetPage = goToFaq.optInt("woman", 41);
                        // Only this branch reads these two flags, so a USE_REVIEW response leaves
                        // their previous values in place.
                        showReviewAfterFaq = goToFaq.optBoolean("show_review_after_faq", false);
                        reviewSortLatest = goToFaq.optBoolean("review_sort_latest", true);
                        showUsageReviewDialog(popupArray.optJSONObject(0));
                    }
                }


            }
        });
    }

    /**
     * Sends flag 1 with the partner and match numbers; on success the matched badge is refreshed.
     */
    private void setProfilePublic(int otherUserNo,long matchNo) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.setProfilePublic("setProfilePublic_v2", AppConstants.userNo, otherUserNo, 1,matchNo);
        this.showLoading();
        call.enqueue(new ApiCallback(this.activity, "setProfilePublic_v2") {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                GatherHeartFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                GatherHeartFragment.this.restartDismissTimer();
                app.refreshMatchedBadge();
            }
        });
    }

    /**
     * Hides the first R.id.divider found inside the header and inside the footer; called when no
     * saveType 18 row exists.
     */
    private void hideActionSection() {
        LinearLayout divider = (LinearLayout) topSectionView.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
        divider = (LinearLayout) coupleSectionView.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
    }

    /**
     * The value is sent as the second request argument; callers pass save type numbers (16, 17 or
     * 18), and the reply is only used to restart the dismiss timer.
     */
    private void updateHeartCount(int amount) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.updateUserHeartCnt("updateUserHeartCnt", AppConstants.userNo, amount, 0);
        this.showLoading();

        call.enqueue(new ApiCallback(this.activity, "updateUserHeartCnt") {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                GatherHeartFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                GatherHeartFragment.this.restartDismissTimer();
            }
        });
    }

    private void returnToHomeScreen() {
        // lastActionTime is updated only outside debug builds; returning home happens either way.
        if (!Logger.isDebug) {
            AppConfig.lastActionTime = System.currentTimeMillis();
        }
        TextUtil.goHome(this.activity);
    }

    /**
     * Records the tap in two places: an analytics event named by the number (45 gives
     * "button_review_45") and a server log with the same number.
     */
    private void logButtonTap(int buttonNumber) {
        app.analytics.logEvent("button_review_" + buttonNumber, null);

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.saveLog("Log/save_log", AppConstants.userNo, buttonNumber);
        // The loading indicator is shown for every logged tap, including taps logged while a
        // dialog is open.
        this.showLoading();

        call.enqueue(new ApiCallback(this.activity, "Log/save_log") {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                GatherHeartFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                GatherHeartFragment.this.restartDismissTimer();
            }
        });
    }

    /**
     * Opens the OptionDialog built from popupArray at this index, cannot be cancelled, and keeps
     * the same number on the dialog as selectedIndex.
     */
    private void showPopup(int index) {
        OptionDialog popup = new OptionDialog(this.activity, this.popupArray.optJSONObject(index));
        popup.setCancelable(false);
        popup.listener = this;
        popup.selectedIndex = index;
        popup.show();

        Window window = popup.getWindow();
        // Width is the screen width converted by DisplayUtil minus 6 dp converted the same way;
        // height wraps content.
        window.setLayout(DisplayUtil.dpToPx(this.activity, DisplayUtil.getScreenWidthDp(this.activity)) - DisplayUtil.dpToPx(this.activity, 6.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Steps through the review popups: 0 goes to 1 for couple or 2 for use; 1 goes to 4 on the
     * second option, else 2; 2 goes to 3 on the second option, else 4; 3 opens page 39 on the
     * second option; 4 and 5 end the flow. Trace for COUPLE_REVIEW without a heart: step 0 logs 47
     * and shows 1, second option logs 49 and shows 4, second option with five popups runs
     * showRenviLinFlow and logs 51.
     */
    @Override
    public void onOptionChosen(int index, boolean secondOptionChosen) {
        // For use reviews, heartReceived wins over the variant: 33 when received, otherwise 34 or
        // 93.
        if (index == 0) {
            if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                if (heartReceived) logButtonTap(46);
                else logButtonTap(47);
                this.showPopup(1);
            } else if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                if (heartReceived) logButtonTap(33);
                else if (useReviewVariant == 0) logButtonTap(34);
                else logButtonTap(93);
                this.showPopup(2);
            }
        } else if (index == 1) {
            if (secondOptionChosen) {
                if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                    logButtonTap(49);
                }
                this.showPopup(4);
            } else {
                if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                    logButtonTap(48);
                }
                this.showPopup(2);
            }
        } else if (index == 2) {
            if (secondOptionChosen) {
                if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                    if (useReviewVariant == 0) logButtonTap(35);
                    else logButtonTap(94);
                }
                this.showPopup(3);
            } else {
                if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                    if (useReviewVariant == 0) logButtonTap(36);
                    else logButtonTap(95);
                }
                this.showPopup(4);
            }
        } else if (index == 3) {
            if (secondOptionChosen) {
                Bundle args = new Bundle();
                args.putInt("from", screenIndex);

                // Checked with instanceof here, unlike the direct casts elsewhere.
                if (this.activity instanceof MainActivity) {
                    ((MainActivity) this.activity).openPage(39, args);
                }
            }

        } else if (index == 4) {
            if (secondOptionChosen) {
                // Exactly five popups means indexes 0 to 4 and no step 5, so the guide flow opens
                // directly; any other length shows step 5.
                if (this.popupArray.length() == 5) {
                    if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                        this.showRenviLinFlow();
                    } else if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                        this.showUseReviewFlow();
                    }
                } else {
                    showPopup(5);
                }

                // The log is written after the next dialog opens, for both outcomes of the length
                // check.
                if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                    if (useReviewVariant == 0) logButtonTap(38);
                    else logButtonTap(97);
                } else if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                    logButtonTap(51);
                }
            } else {
                // The first option at step 4 logs 37/96 or 50 and ends the flow without opening
                // anything.
                if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                    if (useReviewVariant == 0) logButtonTap(37);
                    else logButtonTap(96);
                } else if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                    logButtonTap(50);
                }
            }
        } else if (index == 5) {
            if (this.reviewType.equals("COUPLE_REVIEW")) { // renviLin
                if (secondOptionChosen) {
                    // The global sort flag is set and the same value is passed as an intent extra
                    // to RenviLinContainer.
                    AppConfig.sortLatest = true;
                    Intent intent = new Intent(this.activity, RenviLinContainer.class);
                    intent.putExtra("sort_latest", true);
                    this.startIntent(intent);
                } else {
                    // The first option at step 5 for couple reviews opens the guide flow with no
                    // log.
                    this.showRenviLinFlow();
                }
            } else if (this.reviewType.equals("USE_REVIEW")) { // usageReview
                if (secondOptionChosen) {
                    // The second option at step 5 logs 40 or 99 and opens the use-review guide;
                    // the first logs 39 or 98 and opens page 38 with id_need_to_open 22.
                    if (useReviewVariant == 0) logButtonTap(40);
                    else logButtonTap(99);
                    this.showUseReviewFlow();
                } else {
                    if (useReviewVariant == 0) logButtonTap(39);
                    else logButtonTap(98);
                    AppConfig.sortLatest = true;
                    Bundle args = new Bundle();
                    args.putInt("from", screenIndex);
                    args.putInt("id_need_to_open", 22);
                    ((MainActivity) this.activity).openPage(38, args);
                }
            }
        }

    }

    /**
     * Opens a non-cancelable PresentDialog for one popup object and sizes it the same way as
     * showPopup.
     */
    private void showUsageReviewDialog(JSONObject reviewData) {
        PresentDialog dialog = new PresentDialog(this.activity, reviewData);
        dialog.setCancelable(false);
        dialog.listener = this;
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(DisplayUtil.dpToPx(this.activity, DisplayUtil.getScreenWidthDp(this.activity)) - DisplayUtil.dpToPx(this.activity, 6.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens the couple-review guide dialog; its button callback decides the ending: 1 leads to
     * home or page 39, 2 and 4 open page 39.
     */
    private void showRenviLinFlow() {
        DialogHelper helperDialog = new DialogHelper();
        helperDialog.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 1:
                        // Logged for every gender, before the gender check; genders other than 1
                        // and 2 stop after this log.
                        logButtonTap(53);
                        if (AppConstants.gender == 1) {
                            String title = JsonUtil.getString(renviLinToGo, "title");
                            String message = JsonUtil.getString(renviLinToGo, "message");
                            String goToFaqText = JsonUtil.getStringDefault(renviLinToGo, "btn1_title", "리뷰 작성하기");
                            String goToNsText = JsonUtil.getStringDefault(renviLinToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                            boolean isPositiveToFaq = JsonUtil.getBooleanDefault(renviLinToGo, "btn1_is_positive", true);

                            // An empty title or message skips the final dialog: the state goes to
                            // the parent and the app returns home.
                            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(message)) {
                                GatherHeartFragment.this.pushStateToParent();
                                GatherHeartFragment.this.returnToHomeScreen();
                            } else if (isPositiveToFaq) {

                                MaterialDialog.Builder builder = new MaterialDialog.Builder(GatherHeartFragment.this.activity);
                                builder.titleColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.dkColor));
                                builder.title(title);
                                builder.content(message);
                                builder.positiveText(goToFaqText);
                                builder.negativeText(goToNsText);
                                // The parent receives the target page before the home screen is
                                // opened.
                                builder.onPositive((d, w) -> {
                                    GatherHeartFragment.this.pushStateToParent();
                                    logButtonTap(55);
                                    GatherHeartFragment.this.returnToHomeScreen();
                                });
                                builder.onNegative((d, w) -> {
                                    logButtonTap(54);
                                    Bundle args = new Bundle();
                                    args.putInt("from", screenIndex);
                                    ((MainActivity) activity).openPage(39, args);
                                });
                                builder.cancelable(false);
                                builder.show();
                            } else {

                                MaterialDialog.Builder builder = new MaterialDialog.Builder(GatherHeartFragment.this.activity);
                                builder.titleColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.dkColor));
                                builder.title(title);
                                builder.content(message);
                                builder.positiveText(goToNsText);
                                builder.negativeText(goToFaqText);
                                builder.onPositive((d, w) -> {
                                    logButtonTap(54);
                                    Bundle args = new Bundle();
                                    args.putInt("from", screenIndex);
                                    ((MainActivity) activity).openPage(39, args);
                                });
                                builder.onNegative((d, w) -> {
                                    GatherHeartFragment.this.pushStateToParent();
                                    logButtonTap(55);
                                    GatherHeartFragment.this.returnToHomeScreen();
                                });
                                builder.cancelable(false);
                                builder.show();
                            }
                        } else if (AppConstants.gender == 2) {
                            // Gender 2 skips the final dialog and goes home with the state pushed.
                            pushStateToParent();
                            returnToHomeScreen();
                        }
                        break;
                    case 2:
                        // Buttons 2 and 4 behave the same: log 52 and open page 39.
                        logButtonTap(52);

                        Bundle args_woman = new Bundle();
                        args_woman.putInt("from", screenIndex);
                        ((MainActivity) activity).openPage(39, args_woman);
                        break;
                    case 4:
                        logButtonTap(52);

                        Bundle args_man = new Bundle();
                        args_man.putInt("from", screenIndex);
                        ((MainActivity) activity).openPage(39, args_man);
                        break;
                }
            }
        });
        helperDialog.showReviewGuideDialog(getContext(), this.app, "COUPLE_REVIEW", this.infoList, this.renviLinBase);
    }

    /**
     * Opens the use-review guide dialog; unlike the couple flow it writes only the parent's
     * pageMode, not the two review flags, and its log numbers depend on useReviewVariant.
     */
    private void showUseReviewFlow() {
        DialogHelper helperDialog = new DialogHelper();
        helperDialog.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 1:
                        // Logged before the gender check: 42 for variant 0, 101 for variant 1.
                        if (useReviewVariant == 0) logButtonTap(42);
                        else logButtonTap(101);

                        if (AppConstants.gender == 1) {
                            String title = JsonUtil.getString(useReviewToGo, "title");
                            String message = JsonUtil.getString(useReviewToGo, "message");
                            String goToFaqText = JsonUtil.getStringDefault(useReviewToGo, "btn1_title", "리뷰 작성하기");
                            String goToNsText = JsonUtil.getStringDefault(useReviewToGo, "btn2_title", "아쉬운 점은 1:1 문의/제안");
                            boolean isPositiveToFaq = JsonUtil.getBooleanDefault(useReviewToGo, "btn1_is_positive", true);

                            // Gender 1 with an empty title or message sets the parent's page to
                            // manTargetPage and goes home without a dialog.
                            if (StringUtil.isEmpty(title) || StringUtil.isEmpty(message)) {
                                if (getParentFragment() != null)
                                    ((HeartTabFragment) getParentFragment()).pageMode = manTargetPage;
                                GatherHeartFragment.this.returnToHomeScreen();
                            } else if (isPositiveToFaq) {

                                MaterialDialog.Builder builder = new MaterialDialog.Builder(GatherHeartFragment.this.activity);
                                builder.titleColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.dkColor));
                                builder.title(title);
                                builder.content(message);
                                builder.positiveText(goToFaqText);
                                builder.negativeText(goToNsText);
                                // The review label always runs the home path with log 44 or 103;
                                // the inquiry label always opens page 39 with 43 or 102.
                                builder.onPositive((d, w) -> {
                                    if (getParentFragment() != null)
                                        ((HeartTabFragment) getParentFragment()).pageMode = manTargetPage;

                                    if (useReviewVariant == 0) logButtonTap(44);
                                    else logButtonTap(103);

                                    GatherHeartFragment.this.returnToHomeScreen();
                                });
                                builder.onNegative((d, w) -> {
                                    if (useReviewVariant == 0) logButtonTap(43);
                                    else logButtonTap(102);

                                    Bundle args = new Bundle();
                                    args.putInt("from", screenIndex);
                                    ((MainActivity) activity).openPage(39, args);
                                });
                                builder.cancelable(false);
                                builder.show();
                            } else {

                                MaterialDialog.Builder builder = new MaterialDialog.Builder(GatherHeartFragment.this.activity);
                                builder.titleColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.dkColor));
                                builder.title(title);
                                builder.content(message);
                                // Here the review label moves to the negative button, and the
                                // actions move with it.
                                builder.negativeText(goToFaqText);
                                builder.positiveText(goToNsText);
                                builder.onPositive((d, w) -> {
                                    if (useReviewVariant == 0) logButtonTap(43);
                                    else logButtonTap(102);

                                    Bundle args = new Bundle();
                                    args.putInt("from", screenIndex);
                                    ((MainActivity) activity).openPage(39, args);
                                });
                                builder.onNegative((d, w) -> {
                                    if (getParentFragment() != null)
                                        ((HeartTabFragment) getParentFragment()).pageMode = manTargetPage;

                                    if (useReviewVariant == 0) logButtonTap(44);
                                    else logButtonTap(103);

                                    GatherHeartFragment.this.returnToHomeScreen();
                                });
                                builder.cancelable(false);
                                builder.show();
                            }

                        } else if (AppConstants.gender == 2) {
                            // Mode 2 uses womanTargetPage here, as pushStateToParent also does.
                            if (getParentFragment() != null)
                                ((HeartTabFragment) getParentFragment()).pageMode = womanTargetPage;
                            // Goes home with the parent's page set to womanTargetPage and no
                            // dialog.
                            GatherHeartFragment.this.returnToHomeScreen();
                        }
                        break;
                    case 2:
                        // Buttons 2 and 4 behave the same: log 41 or 100 and open page 39.
                        if (useReviewVariant == 0) logButtonTap(41);
                        else logButtonTap(100);

                        Bundle args_woman = new Bundle();
                        args_woman.putInt("from", screenIndex);
                        ((MainActivity) activity).openPage(39, args_woman);
                        break;
                    case 4:
                        if (useReviewVariant == 0) logButtonTap(41);
                        else logButtonTap(100);

                        Bundle args_man = new Bundle();
                        args_man.putInt("from", screenIndex);
                        ((MainActivity) activity).openPage(39, args_man);
                        break;
                }
            }
        });
        helperDialog.showReviewGuideDialog(getContext(), this.app, "USE_REVIEW", this.infoList, this.usageReviewBase);
    }

    /**
     * Writes the target page and the two couple-review flags into the parent; without a parent
     * nothing is stored, but callers still return home.
     */
    private void pushStateToParent() {
        if (getParentFragment() != null) {
            // Only gender 2 selects womanTargetPage; every other gender gets manTargetPage.
            // The parent is assumed to be a HeartTabFragment, and the cast fails otherwise.
            if (AppConstants.gender == 2)
                ((HeartTabFragment) getParentFragment()).pageMode = womanTargetPage;
            else
                ((HeartTabFragment) getParentFragment()).pageMode = manTargetPage;

            ((HeartTabFragment) getParentFragment()).showReviewAfterFaq = showReviewAfterFaq;
            ((HeartTabFragment) getParentFragment()).reviewSortLatest = reviewSortLatest;
        }
    }

    // ─── Header / Footer inflation ────────────────────────────────────────────


    private void inflateHeaderAndFooter() {
        // Inflates the header and footer without a parent, places the best-review block by
        // layoutFlip, and wires the couple and customer-service parts of the footer.
        topSectionView = (LinearLayout) View.inflate(this.getActivity(), R.layout.section_gather_heart_top, null);

        coupleSectionView = LinearLayout.inflate(this.getActivity(), R.layout.section_couple_review, null);
        // An even counter uses the footer's block with a 36 px top margin; an odd one uses the
        // header's block with a 36 px bottom margin. Example: 0 uses the footer and leaves 1, so
        // the next instance uses the header.
        if (layoutFlip % 2 == 0) {
            bestReviewView = coupleSectionView.findViewById(R.id.containerBestReview);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bestReviewView.getLayoutParams();
            linearParams.topMargin = 36;
            bestReviewView.setLayoutParams(linearParams);
        } else {
            bestReviewView = topSectionView.findViewById(R.id.containerBestReview);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) bestReviewView.getLayoutParams();
            linearParams.topMargin = 0;
            linearParams.bottomMargin = 36;
            bestReviewView.setLayoutParams(linearParams);
        }
        // Incremented on every inflation, so consecutive instances alternate placement.
        layoutFlip++;

        // Stays hidden until bindDisplayInfo sees is_display equal to "Y".
        bestReviewView.setVisibility(View.GONE);
        bestReviewContainer = (LinearLayout) bestReviewView.findViewById(R.id.bestReviewContainer);
        View title = coupleSectionView.findViewById(R.id.renviLinTitle);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        // LayoutParams margins are in pixels, so 36 is not scaled by density.
        linearParams.topMargin = 36;

        title.setLayoutParams(linearParams);
        renviLinContainer = (LinearLayout) coupleSectionView.findViewById(R.id.renviLinContainer);
        coupleTitleView = (TextView) coupleSectionView.findViewById(R.id.textViewTitle);
        coupleButton = (ImageButton) coupleSectionView.findViewById(R.id.buttonRenviLin);
        View v = coupleSectionView.findViewById(R.id.renviLinMoreBtnBlock);

        // INVISIBLE keeps the more-button block's space in the layout while hiding it.
        v.setVisibility(View.INVISIBLE);
        coupleTitleView.setText(Html.fromHtml(
                "<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"
        ));

        // Opens RenviLinContainer when the couple button is tapped.
        coupleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RenviLinContainer.class);
                GatherHeartFragment.this.startIntent(intent);
            }
        });


        LinearLayout csLayout = (LinearLayout) coupleSectionView.findViewById(R.id.csContentPlace);
        AnyTextView csText1 = (AnyTextView) coupleSectionView.findViewById(R.id.csContent1);
        AnyTextView csText2 = (AnyTextView) coupleSectionView.findViewById(R.id.csContent2);
        AnyTextView csBtn = (AnyTextView) coupleSectionView.findViewById(R.id.csBtnAsk);
        View csBtnArea = coupleSectionView.findViewById(R.id.buttonRenviLin);
        // csBtnArea is the same buttonRenviLin view as coupleButton, so this listener replaces the
        // one above; both start RenviLinContainer.
        csBtnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RenviLinContainer.class);

                GatherHeartFragment.this.startIntent(intent);
            }
        });
        // Without the global csInfo the whole customer-service area is hidden, and btnPresentCheck
        // gets no listener.
        if (AppConfig.csInfo != null) {

            String text1 = AppConfig.csInfo.optString("text_cs1");
            String text2 = AppConfig.csInfo.optString("text_cs2");
            String btnTitle = AppConfig.csInfo.optString("cs_btn_title");
            String text1_bold_color = AppConfig.csInfo.optString("text_cs1_bold_color");

            JSONArray text1_bold_arr = AppConfig.csInfo.optJSONArray("text_cs1_bold_arr");
            JSONArray text2_bold_arr = AppConfig.csInfo.optJSONArray("text_cs2_bold_arr");

            // Each entry of the bold array is a substring of the text; text1 entries get the
            // shared span and a color span in text1_bold_color, text2 entries get the shared span
            // only.
            SpannableStringBuilder sb1 = new SpannableStringBuilder(text1);
            if (text1_bold_arr != null) {
                for (int i = 0; i < text1_bold_arr.length(); i++) {
                    String score = text1_bold_arr.optString(i);
                    TextUtil.applySpan(this.activity, sb1, text1, score, TextUtil.spanColor);
                    TextUtil.applyColorSpan(sb1, text1, score, text1_bold_color);
                }
            }
            csText1.setText(sb1);

            SpannableStringBuilder sb2 = new SpannableStringBuilder(text2);
            if (text2_bold_arr != null) {
                for (int i = 0; i < text2_bold_arr.length(); i++) {
                    String score = text2_bold_arr.optString(i);
                    TextUtil.applySpan(this.activity, sb2, text2, score, TextUtil.spanColor);
                }
            }
            csText2.setText(sb2);

            csBtn.setText(btnTitle);
            // The present-check button opens page 39, the same page the review flows use for
            // inquiries.
            coupleSectionView.findViewById(R.id.btnPresentCheck).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    args.putInt("from", screenIndex);

                    ((MainActivity) activity).openPage(39, args);
                }
            });
        } else {
            csLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the best-review block from displayInfo and wires its buttons; every text field is
     * optional and blank values leave the layout's text.
     */
    private void bindDisplayInfo() {

        // A missing is_display counts as "N".
        String isDisplay = JsonUtil.getStringDefault(displayInfo, "is_display", "N");
        Logger.debug("is_display : " + isDisplay);
        // Only "Y" shows the block, but only "N" stops here; any other value hides the block and
        // still binds everything below.
        bestReviewView.setVisibility("Y".equals(isDisplay) ? View.VISIBLE : View.GONE);
        if (isDisplay.equals("N")) return;

        ((AnyTextView) bestReviewView.findViewById(R.id.textViewReviewTitle)).setText(displayInfo.optString("title"));
        View containerOption = (LinearLayout) bestReviewView.findViewById(R.id.containerOption);
        // show_present_part defaults to true; false hides the option area, and nothing here shows
        // it again.
        if (!displayInfo.optBoolean("show_present_part", true)) {
            containerOption.setVisibility(View.GONE);
        }
        String productHeart = JsonUtil.getString(displayInfo, "product_heart");
        // Every "pp" in the item name becomes "+", so "pppp" becomes "++".
        String productItem = JsonUtil.getString(displayInfo, "product_item").replace("pp", "+");

        String productHeartCnt = JsonUtil.getString(displayInfo, "product_heart_cnt");
        String productItemCnt = JsonUtil.getString(displayInfo, "product_item_cnt");
        String desc_0 = JsonUtil.getString(displayInfo, "desc_0");
        String desc_0_01 = JsonUtil.getString(displayInfo, "desc_0_01");
        String desc_0_02 = JsonUtil.getString(displayInfo, "desc_0_02");
        String desc_0_03 = JsonUtil.getString(displayInfo, "desc_0_03");
        String desc_0_04 = JsonUtil.getString(displayInfo, "desc_0_04");
        String canBestReview = JsonUtil.getString(displayInfo, "can_best_review");
        String canBestReviewMsg = JsonUtil.getString(displayInfo, "can_best_review_msg");
        String noReview = JsonUtil.getString(displayInfo, "no_review");
        String reviewFacebook = JsonUtil.getString(displayInfo, "review_facebook");
        JSONArray reviewArr = JsonUtil.getArray(displayInfo, "best_reviews");

        // Each best review is appended with at most four lines; the container is not cleared
        // first.
        for (int i = 0; i < reviewArr.length(); i++) {
            JSONObject json = JsonUtil.getObjectAt(reviewArr, i);
            CoupleReviewItemView v = new CoupleReviewItemView(getContext());
            v.setMaxLines(4);
            v.bind(app, json);
            bestReviewContainer.addView(v);
        }
        // bestReview below is the same textViewMoreBtn view, so its listener replaces this one and
        // the can_best_review check applies.
        bestReviewView.findViewById(R.id.textViewMoreBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BestReviewActivity.class);
                GatherHeartFragment.this.startIntent(intent);
            }
        });
        TextView productHeartText = ((TextView) bestReviewView.findViewById(R.id.productHeart));
        TextView productHeartCntText = ((TextView) bestReviewView.findViewById(R.id.productHeartCnt));
        TextView productItemText = ((TextView) bestReviewView.findViewById(R.id.productItem));
        TextView productItemCntText = ((TextView) bestReviewView.findViewById(R.id.productItemCnt));

        TextView desc_0Text = ((TextView) bestReviewView.findViewById(R.id.desc_0));

        TextView desc_1Text = ((TextView) bestReviewView.findViewById(R.id.desc_1));
        TextView desc_2Text = ((TextView) bestReviewView.findViewById(R.id.desc_2));
        TextView desc_3Text = ((TextView) bestReviewView.findViewById(R.id.desc_3));
        TextView descBottomText = ((TextView) bestReviewView.findViewById(R.id.descBottom));

        // Blank values keep the layout's text; the two counts get a fixed suffix appended.
        if(!TextUtil.isBlank(productHeart)) {
            productHeartText.setText(productHeart);
        }

        if(!TextUtil.isBlank(productHeartCnt)) {
            productHeartCntText.setText(productHeartCnt + "명씩");
        }

        if(!TextUtil.isBlank(productItem)) {
            productItemText.setText(productItem);
        }

        if(!TextUtil.isBlank(productItemCnt)) {
            productItemCntText.setText(productItemCnt + "명씩");
        }

        // desc_0 is set as HTML, then four parts from desc_0_01 to desc_0_04 are passed to
        // setTextWithSpans, alternating bold and light.
        if(!TextUtil.isBlank(desc_0)) {
            desc_0Text.setText(Html.fromHtml(desc_0));
            List<SelectOption> optionList = new ArrayList<SelectOption>();
            optionList.add(new SelectOption("bold", desc_0_01, ""));
            optionList.add(new SelectOption("light", desc_0_02, ""));
            optionList.add(new SelectOption("bold", desc_0_03, ""));
            optionList.add(new SelectOption("light", desc_0_04, ""));
            TextUtil.setTextWithSpans(getContext(), optionList, desc_0Text);
        }


        String desc_1 = JsonUtil.getString(displayInfo, "desc_1");
        String desc_2 = JsonUtil.getString(displayInfo, "desc_2");
        String desc_3 = JsonUtil.getString(displayInfo, "desc_3");
        String descBottom = JsonUtil.getString(displayInfo, "desc_bottom");
        // Each empty description falls back to built-in HTML text with colored highlights.
        desc_1Text.setText(Html.fromHtml(desc_1.isEmpty() ? "<font color='#c20049'>매주 10명씩</font>에게 드리는 선물!" : desc_1));
        desc_2Text.setText(Html.fromHtml(desc_2.isEmpty() ? "당첨자는 <font color='#c20049'>매주 월요일</font>에 발표!" : desc_2));
        desc_3Text.setText(Html.fromHtml(desc_3.isEmpty() ? "<font color='#c20049'>모두에게 하트 30개</font> 드려요!" : desc_3));
        descBottomText.setText(Html.fromHtml(descBottom.isEmpty() ? " • 사용 리뷰, 커플성공 리뷰 <font color='#c20049'><b>각 1회씩 당첨</b></font>될 수 있습니다.<br> • 2019.10.15 이전의 리뷰 작성자도 <font color='#c20049'><b>재등록하면 당첨</b></font>됩니다.<br> • 리뷰에 회원님의 닉네임을 작성하지 않으셔도 됩니다" : descBottom));

        ImageButton useReview = (ImageButton) bestReviewView.findViewById(R.id.buttonUseReview);
        ImageButton renviLin = (ImageButton) bestReviewView.findViewById(R.id.buttonWriteRenviLin);
        ImageButton bestReview = (ImageButton) bestReviewView.findViewById(R.id.textViewMoreBtn);
        ImageButton facebook = (ImageButton) bestReviewView.findViewById(R.id.buttonFacebook);

        // Same log number (32) and review type as list save type 6.
        useReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logButtonTap(32);

                useReviewVariant = 0;
                loadReviewPage("USE_REVIEW");
            }
        });
        // Same log number (45) and review type as list save type 5.
        renviLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logButtonTap(45);

                useReviewVariant = 0;
                loadReviewPage("COUPLE_REVIEW");
            }
        });
        bestReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read once at bind time; "Y" opens BestReviewActivity, anything else
                // shows can_best_review_msg.
                if ("Y".equals(canBestReview)) {
                    Intent intent = new Intent(getContext(), BestReviewActivity.class);
                    GatherHeartFragment.this.startIntent(intent);
                } else {
                    new DialogHelper().showAlert(getContext(), canBestReviewMsg);
                }
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no_review "Y", a choice alert offers writing a review; only button 1 logs
                // 92, sets variant 1 and starts the use-review flow.
                if ("Y".equals(noReview)) {
                    DialogHelper helperDialog = new DialogHelper();
                    helperDialog.setButtonListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 1:
                                    logButtonTap(92);

                                    useReviewVariant = 1;
                                    GatherHeartFragment.this.loadReviewPage("USE_REVIEW");
                                    break;
                            }
                        }
                    });
                    helperDialog.showChoiceAlert(getContext(), reviewFacebook, false, "리뷰 작성하기", "확인");
                } else {

                    // Otherwise CopyDialog opens with the review text and 30 as its heart count;
                    // its choice comes back to onSelected.
                    CopyDialog copyDialog = new CopyDialog(GatherHeartFragment.this.getActivity(), null);
                    copyDialog.listener = GatherHeartFragment.this;
                    copyDialog.setData(reviewFacebook, 30, "https://social.example/posts/1000");
                    copyDialog.show();
                }
            }
        });
    }

    // ─── Adapter ──────────────────────────────────────────────────────────────

    public class HeartActionAdapter extends ArrayAdapter {
        /**
         * Passes 0 as the layout id because getView inflates rows itself.
         */
        public HeartActionAdapter(Context context, List items) {
            super(context, 0, items);
        }

        /**
         * Returns the first index whose saveType matches, or -1 when none does. Example: rows
         * typed [6, 18, 18] give 1 for 18 and -1 for 23.
         */
        public int findPositionOfSaveType(int saveType) {
            int result = -1;
            // Reads the fragment's actionAdapter field, which is this adapter once onViewBound has
            // assigned it.
            for (int i = 0; i < GatherHeartFragment.this.actionAdapter.getCount(); i++) {
                HeartAction item = (HeartAction) GatherHeartFragment.this.actionAdapter.getItem(i);
                if (item.saveType == saveType) {
                    result = i;
                    break;
                }
            }
            Logger.info(result + " is position of save_type " + saveType);
            return result;
        }

        /**
         * Caches the title and count views of one row so recycled rows skip findViewById.
         */
        private class ActionViewHolder {
            private TextView titleView;
            private TextView countView;

            public ActionViewHolder(View root, int position) {
                titleView = (TextView) root.findViewById(R.id.tvInstaTitle);
                countView = (TextView) root.findViewById(R.id.tvHeartStorage);
            }

            /**
             * Resets color and icon in both branches because views are recycled; setting the plain
             * title first also removes an underline left by an earlier row.
             */
            public void bind(int position) {
                HeartAction action = (HeartAction) HeartActionAdapter.this.getItem(position);
                this.titleView.setText(action.title);

                if (action.grayed) {
                    this.titleView.setTextColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.p161));
                    this.countView.setTextColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.p161));
                    countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_storage_icon_gray, 0, 0, 0);
                } else {
                    this.titleView.setTextColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.dkColor));
                    this.countView.setTextColor(ContextCompat.getColor(GatherHeartFragment.this.activity, R.color.dkLink));
                    countView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart_storage_icon, 0, 0, 0);

                    // Underline applies only to active rows; grayed rows show plain gray text.
                    if (action.underlined) {
                        SpannableStringBuilder text = TextUtil.createSpannable(action.title, 0, titleView.getCurrentTextColor(), (int) titleView.getTextSize());
                        text.setSpan(new UnderlineSpan(), 0, action.title.length(), 0);
                        this.titleView.setText(text);
                    }
                }
                // The count is the heart number followed by the countHeartStored string.
                this.countView.setText(action.heartCount + GatherHeartFragment.this.getString(R.string.countHeartStored));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionViewHolder holder;
            // A new row is inflated only when no recycled view is offered; otherwise its holder is
            // taken from the tag.
            if (convertView == null) {
                convertView = GatherHeartFragment.this.inflater.inflate(R.layout.content_item, parent, false);
                holder = new ActionViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ActionViewHolder) convertView.getTag();
            }
            holder.bind(position);
            return convertView;
        }
    }

    // ─── Data model ───────────────────────────────────────────────────────────

    public class HeartAction {
        /**
         * The full server row, kept for fields without their own member, such as like_me_list.
         */
        public JSONObject source;
        /**
         * Selects the branch in onItemClick and the row lookup in findPositionOfSaveType.
         */
        public int saveType;
        public String title;
        public String message;
        public String url;
        public String fbPageId;
        /**
         * Shown in the row and passed to CopyDialog for save type 18.
         */
        public int heartCount;
        public boolean underlined;
        /**
         * For save type 18, true shows only the message instead of CopyDialog.
         */
        public boolean noReview;
        /**
         * True makes the row gray and turns its tap into the reward alert.
         */
        public boolean grayed;
    }

}
