/*
 * Shows another user's interview answers next to the viewer's own, inside a parent
 * ProfileFragment, along with a heart rating control, an appeal-point label and a support banner.
 * onCreateView binds the views and calls loadInterview, and loadProfileDelayed polls every 200 ms
 * until the parent holds the profile JSON. setProfile then starts a chain that runs in order: the
 * question list (AppConfig cache or "getInterviewQuestions"), the viewer's own history, then the
 * profiled user's history, ending in bindItems. Rating state passes through refreshRating and
 * showResult, which share heartZero and heartPercent with AppConfig and the last parsed result
 * with LifeCache. onDestroyView nulls the views and arrays, and the async callbacks check those
 * nulls before touching views.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.LifeCache;
import app.util.Logger;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;
import app.callback.DialogClickListener;
import app.dialog.ChoiceDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import app.model.InterviewHistory;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class ProfilePhotoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled from the charm-rate response, or copied from AppConfig when a recent request is
     * reused. submitRating sends both back as heart_zero (1/0) and heartPercent. In showResult,
     * heartZero true hides the rate message whenever no rating exists yet.
     */
    boolean heartZero = false;
    int heartPercent = 0;

    private TextView[] ratingLabels = new TextView[4];
    /**
     * Both arrays hold 22 slots to match the 22 layout ids in bindViews. The loaders write
     * question i into slot i, so a list longer than 22 throws ArrayIndexOutOfBoundsException.
     * bindItems renders all 22 slots, so every slot must hold an item.
     */
    private ItemViewHolder[] itemHolders = new ItemViewHolder[22];
    private InterviewItem[] interviewItems = new ProfilePhotoFragment.InterviewItem[22];

    /**
     * myHistory holds the viewer's own answers and is cleared before each rebuild. history holds
     * the profiled user's answers, and loadHistory only appends to it.
     */
    private List<InterviewHistory> myHistory = new ArrayList<>();
    private List<InterviewHistory> history = new ArrayList<>();
    private TextView appealLabel;
    private TextView appealPoint;
    private ColoredRatingBar ratingBar;
    private TextView rateText;
    private TextView rateMessage;
    /**
     * Read from the profile's "user_no" in setProfile and sent only to getInterviewHistory. The
     * rating calls take "user_no" from the parent fragment's arguments instead.
     */
    private int userNo;
    /**
     * Bound to ll_set_cs_banner in bindViews and filled by bindCsBannerFromCache. The local of the
     * same name in onCreateView is ll_cs_banner, a different view.
     */
    private LinearLayout csLayout;
    /**
     * Null until setProfile or the polling loop fills it. onRateClick and onAppealClick do nothing
     * while it is null.
     */
    private JSONObject profileJson = null;

    /**
     * Each tick asks getProfileOrNull(true), which returns null rather than an empty object while
     * the parent has no profile, and schedules the next tick. Even a tick that has just filled
     * profileJson reschedules, so the work happens on the following tick in the else branch. If
     * loadInterview already set the profile, the first tick goes straight to refreshInterview,
     * which runs setProfile and the load chain again.
     */
    private void loadProfileDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroyView nulls interviewItems, so a destroyed view ends the polling here.
                if (interviewItems == null) return;
                if (profileJson == null) {
                    profileJson = getProfileOrNull(true);
                    // keep polling until the parent fragment has the profile
                    loadProfileDelayed();
                } else {
                    onProfileAvailable();
                    refreshInterview();
                }
            }
        }, 200);
    }

    /**
     * Parses the cached question list into slots by position. AppConstants.gender == 1 selects
     * "answer_sample"; any other value selects "answer_sample_f". needPhoto is true only for
     * is_need_photo exactly 1. A JSONException stops the loop, leaving earlier slots filled and
     * later ones unchanged. The network branch of loadInterviewQuestions parses the same keys, so
     * a key change must be made in both places.
     */
    private void loadItemsFromCache() {
        if (interviewItems == null) return;
        try {
            JSONArray list = AppConfig.interviewQuestions.getJSONArray("list_data");
            for (int i = 0; i < list.length(); i++) {
                ProfilePhotoFragment.InterviewItem item = new ProfilePhotoFragment.InterviewItem();
                JSONObject o = list.getJSONObject(i);
                item.no = o.getInt("no");
                item.question = o.getString("question");
                item.detail = o.getString("detail");
                item.answerSample = AppConstants.gender == 1
                        ? o.getString("answer_sample")
                        : o.getString("answer_sample_f");
                item.needPhoto = o.getInt("is_need_photo") == 1;
                interviewItems[i] = item;
            }
        } catch (JSONException e) {
            restartDismissTimer();
            Logger.printException(e);
        }
    }

    /**
     * Called only after loadMyHistory has found the cache non-empty. Clears myHistory and rebuilds
     * it. Every entry needs answer1 through answer5 and a "photo" array, or getString/getJSONArray
     * throws. In that case the loop stops, keeping the entries already added.
     */
    private void loadMyHistoryFromCache() {
        try {
            JSONObject o = AppConfig.interviewHistory;
            myHistory.clear();
            JSONArray list = o.getJSONArray("list_data");
            for (int i = 0; i < list.length(); i++) {
                InterviewHistory h = new InterviewHistory();
                // The variable o is reused: it held the whole cache until list_data was taken, and
                // from here on it is the current entry.
                o = list.getJSONObject(i);
                h.no = o.getInt("no");
                h.questionNo = o.getInt("question_no");
                h.question = o.getString("question");
                h.answers[0] = o.getString("answer1");
                h.answers[1] = o.getString("answer2");
                h.answers[2] = o.getString("answer3");
                h.answers[3] = o.getString("answer4");
                h.answers[4] = o.getString("answer5");
                JSONArray photoList = o.getJSONArray("photo");
                for (int j = 0; j < photoList.length(); j++) {
                    h.photos[j] = photoList.getString(j);
                }
                myHistory.add(h);
            }
        } catch (JSONException e) {
            restartDismissTimer();
            Logger.printException(e);
        }
    }

    /**
     * With a non-empty cache, parsing and the next step, loadMyHistory, run synchronously.
     * Otherwise the list is fetched behind the loading indicator. On failure the chain stops
     * there, and no history is loaded or rendered.
     */
    private void loadInterviewQuestions() {
        JSONObject cache = AppConfig.interviewQuestions;
        if (cache != null && cache.length() > 0) {
            loadItemsFromCache();
            loadMyHistory();
        } else {
            Call<JsonObject> call =
                    ApiClient.getInstance().create(ApiService.class).request("getInterviewQuestions");
            showLoading();
            call.enqueue(new ApiCallback(activity, "getInterviewQuestions") {
                @Override
                public void onFailure(Call call, Throwable t) {
                    super.onFailure(call, t);
                    restartDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    restartDismissTimer();
                    try {
                        // The response is cached even when the view has already been destroyed.
                        // Only the parsing and the rest of the chain are skipped, so a later view
                        // reuses this response without another request.
                        AppConfig.interviewQuestions = json;
                        if (interviewItems == null) return;
                        JSONArray list = json.getJSONArray("list_data");
                        for (int i = 0; i < list.length(); i++) {
                            ProfilePhotoFragment.InterviewItem item = new ProfilePhotoFragment.InterviewItem();
                            JSONObject o = list.getJSONObject(i);
                            item.no = o.getInt("no");
                            item.question = o.getString("question");
                            item.detail = o.getString("detail");
                            item.answerSample = AppConstants.gender == 1
                                    ? o.getString("answer_sample")
                                    : o.getString("answer_sample_f");
                            item.needPhoto = o.getInt("is_need_photo") == 1;
                            interviewItems[i] = item;
                        }
                        loadMyHistory();
                    } catch (JSONException e) {
                        Logger.printException(e);
                    }
                }
            });
        }
    }

    /**
     * The second link of the chain. A cached, non-empty history is parsed synchronously. Otherwise
     * it is fetched with the viewer's own AppConstants.userNo and stored in
     * AppConfig.interviewHistory. Either way the chain continues to loadHistory. A JSONException
     * in the response prints and ends the chain, so nothing renders. Request failures are left to
     * ApiCallback's own handling.
     */
    private void loadMyHistory() {
        if (AppConfig.interviewHistory != null && AppConfig.interviewHistory.length() > 0) {
            loadMyHistoryFromCache();
            loadHistory();
        } else {
            ApiClient.getInstance().create(ApiService.class).requestWithToken("getMyInterviewHistory", AppConstants.userNo).enqueue(new ApiCallback(activity, "getMyInterviewHistory") {

                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    try {
                        AppConfig.interviewHistory = json;
                        myHistory.clear();
                        JSONArray list = json.getJSONArray("list_data");
                        for (int i = 0; i < list.length(); i++) {
                            InterviewHistory h = new InterviewHistory();
                            JSONObject o = list.getJSONObject(i);
                            h.no = o.getInt("no");
                            h.questionNo = o.getInt("question_no");
                            h.question = o.getString("question");
                            h.answers[0] = o.getString("answer1");
                            h.answers[1] = o.getString("answer2");
                            h.answers[2] = o.getString("answer3");
                            h.answers[3] = o.getString("answer4");
                            h.answers[4] = o.getString("answer5");
                            JSONArray photoList = o.getJSONArray("photo");
                            for (int j = 0; j < photoList.length(); j++) {
                                h.photos[j] = photoList.getString(j);
                            }
                            myHistory.add(h);
                        }
                        loadHistory();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The last link of the chain. It fetches the profiled user's history by userNo, with no cache,
     * and renders through bindItems. Each run of the chain appends the entries again. render takes
     * only the first entry per question number, so the repeats are never shown.
     */
    private void loadHistory() {
        ApiClient.getInstance().create(ApiService.class).requestWithUserNo("getInterviewHistory", userNo).enqueue(new ApiCallback(activity, "getInterviewHistory") {

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                try {
                    JSONArray list = json.getJSONArray("list_data");
                    for (int i = 0; i < list.length(); i++) {
                        InterviewHistory h = new InterviewHistory();
                        JSONObject o = list.getJSONObject(i);
                        h.no = o.getInt("no");
                        h.questionNo = o.getInt("question_no");
                        h.question = o.getString("question");
                        h.answers[0] = o.getString("answer1");
                        h.answers[1] = o.getString("answer2");
                        h.answers[2] = o.getString("answer3");
                        h.answers[3] = o.getString("answer4");
                        h.answers[4] = o.getString("answer5");
                        JSONArray photoList = o.getJSONArray("photo");
                        for (int j = 0; j < photoList.length(); j++) {
                            h.photos[j] = photoList.getString(j);
                        }
                        history.add(h);
                    }
                    bindItems();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onProfileAvailable() {
    }

    /**
     * Checks, in order: this fragment's own profileJson, then the parent ProfileFragment's
     * userProfile. When neither exists, fromThread picks the result. Example: the parent has not
     * loaded yet; true returns null, so the poll retries, while false would return an empty
     * JSONObject.
     */
    private JSONObject getProfileOrNull(boolean fromThread) {
        if (profileJson != null) {
            return profileJson;
        } else if (getParentFragment() instanceof ProfileFragment) {
            JSONObject pj = ((ProfileFragment) getParentFragment()).userProfile;
            if (pj != null) {
                return pj;
            } else if (fromThread) {
                return null;
            } else {
                return new JSONObject();
            }
        } else if (fromThread) {
            return null;
        } else {
            return new JSONObject();
        }
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_profile_interview, container, false);
        super.bindViews(view, inflater, container);
        // Views are bound before loadInterview, because a profile that is already present starts
        // the load chain at once, and that chain ends by rendering into the holders. A view made
        // again gets the arrays that onDestroyView nulled.
        ratingLabels = new TextView[4];
        itemHolders = new ItemViewHolder[22];
        interviewItems = new ProfilePhotoFragment.InterviewItem[22];
        bindViews(view);

        Logger.log("OnCreate Interview");

        // Proceeds only when the parent's userProfile is already set and the fragment is added.
        // Otherwise the polling started below picks the profile up later.
        loadInterview();

        screenName = "ProfileInterviewFragment";

        // The banner is shown or hidden from AppConfig.csInfo. The second pass runs only when
        // AppConfig.csBannerEnabled is set and fills the other banner held in the csLayout field.
        LinearLayout csLayout = view.findViewById(R.id.ll_cs_banner);
        bindCsBanner(csLayout);

        if (AppConfig.csBannerEnabled) {
            bindCsBannerFromCache();
        }

        // Started after loadInterview, so a profile present now is processed twice: once above and
        // once on the first tick through refreshInterview.
        loadProfileDelayed();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the arrays and the rating bar signals a dead view. The poll, the loaders and
        // bindItems check interviewItems or itemHolders, and showResult checks ratingBar.
        // onCreateView allocates fresh arrays.
        appealLabel = null;
        appealPoint = null;
        ratingBar = null;
        rateText = null;
        rateMessage = null;
        ratingLabels = null;
        itemHolders = null;
        interviewItems = null;
        super.onDestroyView();
    }

    /**
     * A rating bar above zero means a rate is already shown, so a second rating is not offered.
     * is_today_some is read with getBoolean: a missing key throws, is caught, and nothing opens.
     * from_search_result defaults to false. If neither is true, only an informational dialog
     * appears, whose OK just closes it.
     */
    private void onRateClick() {
        if (profileJson == null) return;
        if (ratingBar.getRating() > 0) return;

        try {
            boolean isTodaySome = profileJson.getBoolean("is_today_some");
            boolean isFromSearch = profileJson.optBoolean("from_search_result");

            if (isTodaySome || isFromSearch) {
                new ChoiceDialog(getContext(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ch_text_rate_dialog:
                                // The clicked view's tag must be a numeric String; anything else
                                // makes Integer.valueOf throw NumberFormatException, which is not
                                // caught here. The message is set at once, before the rating
                                // request completes.
                                submitRating(Integer.valueOf((String) v.getTag()));
                                rateMessage.setText(R.string.where_to_set_heart);
                                rateMessage.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }).show();

            } else {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.member_dialog_check_success)
                        .setPositiveButton(R.string.member_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With either 30-day flag, the point is read from the parent's userProfile, not from
     * profileJson, so the parent must be a ProfileFragment with userProfile set. bindViews makes
     * the label non-clickable when a flag is already present at bind time, so this branch runs
     * only if a flag arrives later. Without a flag, OK opens MainActivity page 5 and Cancel just
     * closes.
     */
    private void onAppealClick() {
        boolean isCharm = AppConstants.hasFlag("your_charm_point_30_day")
                || AppConstants.hasFlag("our_charm_point_30_day");
        if (isCharm) {
            if (profileJson == null) return;

            try {
                if (getParentFragment() != null) {
                    String strAppealPoint = ((ProfileFragment) getParentFragment()).userProfile.getString("appeal_point");
                    appealLabel.setText("매력지수 : ");
                    appealPoint.setText(strAppealPoint);
                    rateMessage.setText(R.string.where_to_set_heart);
                    rateMessage.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.msg_payment_charm)
                    .setPositiveButton(R.string.member_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getContext()).openPage(5, null);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();
        }
    }

    /**
     * Runs setProfile, which starts the load chain, and then refreshRating(false). Both run only
     * when a parent exists with userProfile set and the fragment is added.
     */
    public void loadInterview() {
        app.init(getContext());
        if (getParentFragment() == null) {
            return;
        }
        Logger.log("ProfileInterviewFragment, load Interview");
        if (((ProfileFragment) getParentFragment()).userProfile != null) {
            Logger.log("Interview isAdded : " + isAdded());
            if (isAdded()) {
                setProfile(((ProfileFragment) getParentFragment()).userProfile);
                refreshRating(false);
            }
        }
    }

    /**
     * Same steps as loadInterview; this is the path the polling loop takes once the profile
     * exists.
     */
    private void refreshInterview() {
        app.init(getContext());
        if (getParentFragment() == null) {
            return;
        }
        Logger.log("ProfileInterviewFragment, load Interview");
        if (((ProfileFragment) getParentFragment()).userProfile != null) {
            Logger.log("Interview isAdded : " + isAdded());
            if (isAdded()) {
                setProfile(((ProfileFragment) getParentFragment()).userProfile);
                refreshRating(false);
            }
        }
    }

    /**
     * Example: last request at t=1000 ms, now t=1150 ms, so elapsed is 150 ms. Without
     * showLoading, the values stored in AppConfig and LifeCache are shown again. At t=1250 ms, or
     * when lastRateRequestTime is 0, a new request is sent.
     */
    void refreshRating(boolean showLoading) {
        // a request made within the last 200 ms is reused unless a refresh is forced
        boolean isRecent = true;
        try {
            long curTime = System.currentTimeMillis();
            long elapsed_time = curTime - AppConstants.lastRateRequestTime;
            if (AppConstants.lastRateRequestTime == 0 || elapsed_time > 200) {
                isRecent = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isRecent && !showLoading) {
            heartZero = AppConfig.heartZero;
            heartPercent = AppConfig.heartPercent;
            showResult(LifeCache.cachedResult);
            return;
        }
        // The timestamp is set before the request is sent, and before the parent check. A call
        // within 200 ms then reuses LifeCache.cachedResult even if no response has arrived yet,
        // and showResult keeps retrying while that value is null.
        AppConstants.lastRateRequestTime = System.currentTimeMillis();

        if (getParentFragment() == null) {
            return;
        }
        int user_no = getParentFragment().getArguments().getInt("user_no");
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // The parent's "is_today_some" argument is sent as "Y" or "N"; a missing key reads as
        // false, which sends "N".
        String is_today_some = getParentFragment().getArguments().getBoolean("is_today_some") ? "Y" : "N";
        ApiCallback callback = new ApiCallback(activity, "get_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Missing keys fall back to false and 0. The parsed result is stored in
                // LifeCache.cachedResult, so calls within the 200 ms window show this same result.
                heartZero = json.optBoolean("heart_zero", false);
                heartPercent = json.optInt("heart_per", 0);
                AppConfig.heartZero = heartZero;
                AppConfig.heartPercent = heartPercent;
                ResponseParser.LifeResult result = LifeCache.cachedResult = ResponseParser.parseResult(json);
                showResult(result);
            }
        };
        api.getCharmRate("get_charm_rate_v2", AppConstants.userNo, user_no, is_today_some).enqueue(callback);
    }

    /**
     * profileJson is stored before user_no is read. A profile without an integer "user_no" keeps
     * profileJson set but never starts the load chain.
     */
    public void setProfile(JSONObject user) {
        try {
            profileJson = user;
            userNo = profileJson.getInt("user_no");
            loadInterviewQuestions();
        } catch (JSONException e) {
            restartDismissTimer();
            Logger.printException(e);
        }
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.rl_btn_set_charm_rate_v2:
                onRateClick();
                break;
            case R.id.ch_text_appeal_level:
                onAppealClick();
                break;
            default:
                break;
        }
    }

    /**
     * Rates below 1 only show an alert. prevlab is "PS" for profiles opened from search results
     * and empty otherwise. Zeroing lastRateRequestTime, before the parent check, makes the next
     * refreshRating by any caller send a new request.
     */
    private void submitRating(final int rate) {
        if (rate < 1) {
            DialogHelper dlg = new DialogHelper();
            dlg.showAlert(getContext(), getString(R.string.may_review_rate_one));
            return;
        }
        String prevlab = profileJson.optBoolean("from_search_result") ? "PS" : "";
        int heart_zero = heartZero ? 1 : 0;

        AppConstants.lastRateRequestTime = 0;
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        if (getParentFragment() == null) {
            return;
        }
        int user_no = getParentFragment().getArguments().getInt("user_no");
        Call<JsonObject> call = api.setCharmRate("set_charm_rate_v2", AppConstants.userNo, user_no, rate, prevlab, heart_zero, heartPercent);
        showLoading();
        call.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();
                if (ratingBar != null) {
                    // The text shows the raw rate and the bar half of it. Example: rate 7 gives
                    // "7" and 3.5 on the bar.
                    rateText.setText("" + rate);
                    ratingBar.setRating(rate / 2.0f);
                }
                AppConstants.rateCount++;

                // Forced refresh: showLoading true skips the 200 ms reuse and fetches the rating
                // result again.
                refreshRating(true);

                JSONObject induceLikeInfo = JsonUtil.getJsonObject(json, "induce_like_info");
                if (induceLikeInfo != null) {
                    String message = JsonUtil.getString(induceLikeInfo, "message");
                    String btn01 = JsonUtil.getString(induceLikeInfo, "btn_01");
                    String btn02 = JsonUtil.getString(induceLikeInfo, "btn_02");

                    // The follow-up dialog appears only when message, btn_01 and btn_02 are all
                    // non-blank. Otherwise the success handling ends here.
                    if (StringUtil.isBlank(message) || StringUtil.isBlank(btn01) || StringUtil.isBlank(btn02)) {
                        return;
                    }

                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.setButtonListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.log("which : " + which);
                            // Only which == 1 refreshes the parent's first tab; any other button
                            // just closes the dialog.
                            if (which == 1) {
                                try {
                                    ProfileFragment profileFragment = (ProfileFragment) getParentFragment();
                                    if (profileFragment != null) {
                                        profileFragment.refreshFirstTab();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    dialogHelper.showChoiceAlert(getActivity(), message, false, btn02, btn01);
                }
            }
        });
    }

    private void bindViews(android.view.View view) {
        // These four labels are set here and not touched by any other method in this class.
        ratingLabels[0] = (TextView) view.findViewById(R.id.tv_1_2_star);
        ratingLabels[1] = (TextView) view.findViewById(R.id.tv_3_4_star);
        ratingLabels[2] = (TextView) view.findViewById(R.id.tv_5_6_star);
        ratingLabels[3] = (TextView) view.findViewById(R.id.tv_7_8_star);

        int[] layoutIds = {
                R.id.layout_my_interview_1,
                R.id.layout_my_interview_2,
                R.id.layout_my_interview_3,
                R.id.layout_my_interview_4,
                R.id.layout_my_interview_5,
                R.id.layout_my_interview_6,
                R.id.layout_my_interview_7,
                R.id.layout_my_interview_8,
                R.id.layout_my_interview_9,
                R.id.layout_my_interview_10,
                R.id.layout_my_interview_11,
                R.id.layout_my_interview_12,
                R.id.layout_my_interview_13,
                R.id.layout_my_interview_14,
                R.id.layout_my_interview_15,
                R.id.layout_my_interview_16,
                R.id.layout_my_interview_17,
                R.id.layout_my_interview_18,
                R.id.layout_my_interview_19,
                R.id.layout_my_interview_20,
                R.id.layout_my_interview_21,
                R.id.layout_my_interview_22,
        };

        // Layout i+1 becomes itemHolders[i], so question slot i renders into
        // layout_my_interview_(i+1).
        for (int i = 0; i < layoutIds.length; i++) {
            itemHolders[i] = new ItemViewHolder(view.findViewById(layoutIds[i]), i);
        }

        appealLabel = (TextView) view.findViewById(R.id.ch_text_appeal_level);
        appealPoint = (TextView) view.findViewById(R.id.ch_text_appeal_point);
        appealPoint.setText("");

        ratingBar = (ColoredRatingBar) view.findViewById(R.id.rb_btn_set_charm_rate_v2);
        rateText = (TextView) view.findViewById(R.id.tv_btn_set_charm_rate_v2);
        rateMessage = (TextView) view.findViewById(R.id.ch_text_where_to_heart);

        // setOnClickListener makes the label clickable, so the setClickable calls below decide the
        // final state. With either 30-day flag, taps no longer reach onAppealClick. Without one,
        // the whole payment_appeal_title is drawn white and underlined as a link.
        appealLabel.setOnClickListener(this);
        if (AppConstants.hasFlag("your_charm_point_30_day")
                || AppConstants.hasFlag("our_charm_point_30_day")) {
            appealLabel.setClickable(false);
        } else {
            String label = getString(R.string.payment_appeal_title);
            SpannableStringBuilder builder = TextUtil.makeTextSpan(label.substring(0, label.length()),
                    Typeface.NORMAL, Color.WHITE, (int) appealLabel.getTextSize());
            builder.setSpan(new UnderlineSpan(), 0, label.length(), 0);
            appealLabel.setText(builder);
            appealLabel.setClickable(true);
        }
        view.findViewById(R.id.rl_btn_set_charm_rate_v2).setOnClickListener(this);
        csLayout = view.findViewById(R.id.ll_set_cs_banner);
    }

    /**
     * Requires csLayout to be bound first, which bindViews does in onCreateView. optString gives
     * "" for missing keys, and only non-empty texts replace what the layout already shows. Every
     * entry of text_cs1_bold_arr is made bold and colored; text_cs2 entries are only made bold.
     * The layout becomes visible only when AppConfig.csInfo is non-null.
     */
    private void bindCsBannerFromCache() {
        TextView tv1 = csLayout.findViewById(R.id.tv_cs_text_01);
        TextView tv2 = csLayout.findViewById(R.id.tv_cs_text_02);
        TextView tv3 = csLayout.findViewById(R.id.tv_cs_btn);

        JSONObject csTextJSON = AppConfig.csInfo;
        if (csTextJSON != null) {
            String csText01 = csTextJSON.optString("text_cs1");
            String csText02 = csTextJSON.optString("text_cs2");
            String csBtnTitle = csTextJSON.optString("cs_btn_title");
            String textCs01BoldColor = csTextJSON.optString("text_cs1_bold_color");

            JSONArray textCs01BoldArray = csTextJSON.optJSONArray("text_cs1_bold_arr");
            JSONArray textCs02BoldArray = csTextJSON.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder builder1 = new SpannableStringBuilder();
            builder1.append(csText01);
            if (textCs01BoldArray != null) {
                for (int i = 0; i < textCs01BoldArray.length(); i++) {
                    String boldText = textCs01BoldArray.optString(i);
                    TextUtil.applyBoldSpan(activity, builder1, csText01, boldText, TextUtil.defaultStyle);
                    TextUtil.applyColorSpan(builder1, csText01, boldText, textCs01BoldColor);
                }
            }
            if (builder1.toString().length() > 0) {
                tv1.setText(builder1);
            }

            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            builder2.append(csText02);
            if (textCs02BoldArray != null) {
                for (int i = 0; i < textCs02BoldArray.length(); i++) {
                    String boldText = textCs02BoldArray.optString(i);
                    TextUtil.applyBoldSpan(activity, builder2, csText02, boldText, TextUtil.defaultStyle);
                }
            }
            if (builder2.toString().length() > 0) {
                tv2.setText(builder2);
            }

            if (csBtnTitle.length() > 0) {
                tv3.setText(csBtnTitle);
            }

            // Opens MainActivity page 39 with from=3; activity is cast without a type check here.
            csLayout.findViewById(R.id.rl_cs_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("from", 3);
                    ((MainActivity) activity).openPage(39, args);
                }
            });
            csLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike bindCsBannerFromCache, it sets all three texts even when empty and hides the banner
     * when AppConfig.csInfo is null. rootView must be non-null whenever csInfo is set, because the
     * null check covers only the hide branch.
     */
    private void bindCsBanner(View rootView) {
        JSONObject csTextJSON = AppConfig.csInfo;
        if (csTextJSON != null) {
            String csText01 = csTextJSON.optString("text_cs1");
            String csText02 = csTextJSON.optString("text_cs2");
            String csBtnTitle = csTextJSON.optString("cs_btn_title");
            String textCs01BoldColor = csTextJSON.optString("text_cs1_bold_color");

            JSONArray textCs01BoldArray = csTextJSON.optJSONArray("text_cs1_bold_arr");
            JSONArray textCs02BoldArray = csTextJSON.optJSONArray("text_cs2_bold_arr");
            SpannableStringBuilder builder1 = new SpannableStringBuilder(csText01);
            if (textCs01BoldArray != null) {
                for (int i = 0; i < textCs01BoldArray.length(); i++) {
                    String boldText = textCs01BoldArray.optString(i);
                    TextUtil.applyBoldSpan(activity, builder1, csText01, boldText, TextUtil.defaultStyle);
                    TextUtil.applyColorSpan(builder1, csText01, boldText, textCs01BoldColor);
                }
            }
            AnyTextView cs_text_01 = rootView.findViewById(R.id.tv_cs_text_01);
            AnyTextView cs_text_02 = rootView.findViewById(R.id.tv_cs_text_02);
            AnyTextView cs_btn = rootView.findViewById(R.id.tv_cs_btn);
            RelativeLayout cs_btn_rl = rootView.findViewById(R.id.rl_cs_btn);
            cs_text_01.setText(builder1);

            SpannableStringBuilder builder2 = new SpannableStringBuilder(csText02);
            if (textCs02BoldArray != null) {
                for (int i = 0; i < textCs02BoldArray.length(); i++) {
                    String boldText = textCs02BoldArray.optString(i);
                    TextUtil.applyBoldSpan(activity, builder2, csText02, boldText, TextUtil.defaultStyle);
                }
            }

            cs_text_02.setText(builder2);
            cs_btn.setText(csBtnTitle);
            cs_btn_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("from", 3);

                    // The page opens only when the host activity is a MainActivity; other hosts
                    // ignore the tap.
                    if(activity instanceof MainActivity)
                        ((MainActivity)activity).openPage(39, args);
                }
            });
            rootView.setVisibility(View.VISIBLE);
        } else if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * A null result is retried every 500 ms from LifeCache.cachedResult, with no limit, until a
     * response fills it. Code 0 shows a stored rating or the prompt to rate. Code 4 always shows
     * the prompt, with the server's own message when present. Any other code leaves the views
     * unchanged.
     */
    private void showResult(ResponseParser.LifeResult result) {
        if (result == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult(LifeCache.cachedResult);
                }
            }, 500);
            return;
        }

        // Checked after the null retry, so a result that arrives after onDestroyView ends the
        // retries here without touching views.
        if (ratingBar == null) return;

        if (result.code == 0) {
            try {
                if (!isAdded()) return;
                Log.i("SomeDay", "Interview_result.res_data = " + result.data.toString());

                JSONObject response = result.data;

                if (AppConstants.hasFlag("your_charm_point_30_day") || AppConstants.hasFlag("our_charm_point_30_day")) {
                    String strAppealPoint = response.getString("appeal_point");
                    appealLabel.setText("매력지수 : ");
                    appealPoint.setText(strAppealPoint);
                }

                // Requires both "rate" and have_rate "Y". Example: rate 6 puts 3.0 on the bar and
                // "6" in the text.
                if (response.has("rate") && JsonUtil.getString(response, "have_rate").equals("Y")) {
                    ratingBar.setRating(response.getInt("rate") / 2.0f);
                    rateText.setText("" + response.getInt("rate"));
                    rateMessage.setText(R.string.where_to_set_heart);
                    rateMessage.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setRating(0.0f);
                    rateText.setText(R.string.set_heart_now);
                    if (heartZero) {
                        rateMessage.setVisibility(View.GONE);
                    } else if (getParentFragment() != null) {
                        // heartMessageMatch is colored in three parts: characters 0–11 dark, 12–16
                        // accent, 17 to the end dark. Example: a 20-character message splits 12, 5
                        // and 3. Below 17 characters, substring throws
                        // StringIndexOutOfBoundsException, which this JSONException catch does not
                        // handle.
                        String msgText = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                        if (msgText != null) {
                            rateMessage.setText(TextUtil.makeTextSpan(msgText.substring(0, 12),
                                    Typeface.NORMAL, Color.parseColor("#393939"), (int) rateMessage.getTextSize()));
                            rateMessage.append(TextUtil.makeTextSpan(msgText.substring(12, 17),
                                    Typeface.NORMAL, Color.parseColor("#fd5249"), (int) rateMessage.getTextSize()));
                            rateMessage.append(TextUtil.makeTextSpan(msgText.substring(17, msgText.length()),
                                    Typeface.NORMAL, Color.parseColor("#393939"), (int) rateMessage.getTextSize()));
                        }
                        // The message is made visible even when heartMessageMatch is null, keeping
                        // whatever text it last had.
                        rateMessage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (result.code == 4) {
            if (isAdded()) {
                ratingBar.setRating(0.0f);
                rateText.setText(R.string.set_heart_now);
                if (heartZero) {
                    rateMessage.setVisibility(View.GONE);
                } else {
                    // result.data must be non-null here. heart_msg is preferred, with
                    // heart_msg_color_part colored inside it. An empty heart_msg falls back to the
                    // parent's heartMessageMatch, split the same way as above.
                    JSONObject resData = result.data;
                    String heartMsg = resData.optString("heart_msg", "");
                    String heartMsgColorPart = resData.optString("heart_msg_color_part", "");
                    if (heartMsg.isEmpty()) {
                        if (getParentFragment() != null) {
                            String msgText = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                            if (msgText != null) {
                                rateMessage.setText(TextUtil.makeTextSpan(msgText.substring(0, 12),
                                        Typeface.NORMAL, Color.parseColor("#393939"), (int) rateMessage.getTextSize()));
                                rateMessage.append(TextUtil.makeTextSpan(msgText.substring(12, 17),
                                        Typeface.NORMAL, Color.parseColor("#fd5249"), (int) rateMessage.getTextSize()));
                                rateMessage.append(TextUtil.makeTextSpan(msgText.substring(17, msgText.length()),
                                        Typeface.NORMAL, Color.parseColor("#393939"), (int) rateMessage.getTextSize()));
                            }
                            rateMessage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(heartMsg);
                        TextUtil.applyColorSpan(builder, heartMsg, heartMsgColorPart, "#fd5249");
                        rateMessage.setText(builder);
                        rateMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Called only at the end of loadHistory, when both histories are in place. It renders every
     * slot, including ones no question filled.
     */
    private void bindItems() {
        if (interviewItems == null) return;
        if (itemHolders == null) return;

        for (int i = 0; i < interviewItems.length; i++) {
            ProfilePhotoFragment.InterviewItem item = interviewItems[i];
            itemHolders[i].render(item);
        }
    }

    /**
     * One question from list_data. Its no is matched against InterviewHistory.questionNo in
     * render.
     */
    class InterviewItem {
        int no;
        String question;
        String detail;
        String answerSample;
        boolean needPhoto;
    }

    /**
     * Wraps one of the 22 interview layouts. currentHistory is the profiled user's entry last
     * matched by render and is the photo source for openPhoto.
     */
    private class ItemViewHolder implements android.view.View.OnClickListener {
        private ImageView[] photoViews = new ImageView[5];
        private android.view.View photoLayout;
        private InterviewHistory currentHistory;
        private TextView titleText;
        private TextView answerText;

        public ItemViewHolder(android.view.View view, int position) {
            titleText = (TextView) view.findViewById(R.id.tv_interview_title);
            answerText = (TextView) view.findViewById(R.id.tv_interview_answer);
            photoLayout = view.findViewById(R.id.ll_photo);

            // The photo row is one fifth of the screen width minus 60 dp, using integer division.
            // Example: a 1080 px screen where 60 dp is 180 px gives 900 / 5 = 180 px.
            photoLayout.getLayoutParams().height =
                    (TextUtil.getScreenSize(activity).x - TextUtil.dpToPx(getResources(), 60)) / 5;

            photoViews[0] = (ImageView) view.findViewById(R.id.img_1);
            photoViews[1] = (ImageView) view.findViewById(R.id.img_2);
            photoViews[2] = (ImageView) view.findViewById(R.id.img_3);
            photoViews[3] = (ImageView) view.findViewById(R.id.img_4);
            photoViews[4] = (ImageView) view.findViewById(R.id.img_5);

            view.findViewById(R.id.rl_img_1).setOnClickListener(this);
            view.findViewById(R.id.rl_img_2).setOnClickListener(this);
            view.findViewById(R.id.rl_img_3).setOnClickListener(this);
            view.findViewById(R.id.rl_img_4).setOnClickListener(this);
            view.findViewById(R.id.rl_img_5).setOnClickListener(this);
        }

        /**
         * The answer appears only after the viewer has answered the same question. Otherwise a
         * prompt linking to page 15 is shown and the photos are hidden. It then shows the first of
         * the profiled user's entries with this question number, or a grey placeholder when none
         * matches.
         */
        private void render(InterviewItem item) {
            titleText.setText(String.format(getString(R.string.my_interview_title), item.question));

            // isUnAnswer stays true unless some answer is non-blank in any of the viewer's entries
            // with this question number; every such entry is checked.
            boolean isUnAnswer = true;
            for (int i = 0; i < myHistory.size(); i++) {
                InterviewHistory history = myHistory.get(i);
                if (history.questionNo == item.no) {
                    for (int j = 0; j < history.answers.length; j++) {
                        if (!StringUtil.isBlank(history.answers[j])) {
                            isUnAnswer = false;
                        }
                    }
                }
            }

            if (isUnAnswer) {
                // Only the first 11 characters get the color and underline, but the whole text
                // view opens the page.
                SpannableStringBuilder builder = new SpannableStringBuilder("내 답변을 먼저 등록해야 보실 수 있어요.");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2551ce")), 0, 11,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new UnderlineSpan(), 0, 11, 0);
                answerText.setText(builder);
                photoLayout.setVisibility(android.view.View.GONE);
                answerText.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        Bundle args = new Bundle();
                        args.putInt("from", 3);
                        ((MainActivity) activity).openPage(15, args);
                    }
                });
                return;
            }

            // Non-blank answers are joined with ", ". Example: "A", "", "B" builds "A, B, ", which
            // is trimmed below to "A, B".
            StringBuilder tempBuilder = new StringBuilder();
            boolean isMatched = false;
            InterviewHistory matchedHistory = null;

            for (int i = 0; i < history.size(); i++) {
                InterviewHistory h = history.get(i);
                if (item.no == h.questionNo) {
                    matchedHistory = h;
                    for (int j = 0; j < h.answers.length; j++) {
                        if (!StringUtil.isBlank(h.answers[j])) {
                            tempBuilder.append(h.answers[j]);
                            tempBuilder.append(", ");
                        }
                    }

                    isMatched = true;
                    break;
                }
            }

            if (!isMatched) {
                answerText.setText("미답변");
                answerText.setTextColor(Color.parseColor("#b8b8b8"));
                return;
            }

            // Set only on a match; the no-match return above keeps the previous value.
            currentHistory = matchedHistory;

            // Any non-blank answer leaves at least three characters, such as "x, ", so only a
            // non-empty join has its trailing ", " cut.
            if (tempBuilder.toString().length() >= 3) {
                tempBuilder = new StringBuilder(tempBuilder.substring(0, tempBuilder.length() - 2));
            }

            answerText.setText(tempBuilder.toString());
            answerText.setTextColor(Color.parseColor("#434343"));

            boolean hasImage = false;

            // Slot i loads into photoViews[i], so photos must have at most five slots. Empty slots
            // are cleared, and the row is only ever made visible here, never hidden.
            for (int i = 0; i < matchedHistory.photos.length; i++) {
                String url = matchedHistory.photos[i];
                if (url != null && url.length() > 0) {
                    Picasso.get().load(url).placeholder(R.drawable.interview_photo_placeholder).into(photoViews[i]);
                    hasImage = true;
                } else {
                    photoViews[i].setImageBitmap(null);
                }
            }

            if (hasImage) {
                photoLayout.setVisibility(android.view.View.VISIBLE);
            }
        }

        @Override
        public void onClick(android.view.View view) {
            // Maps the five tap areas to photo slots 0 through 4.
            switch (view.getId()) {
                case R.id.rl_img_1:
                    openPhoto(0);
                    break;
                case R.id.rl_img_2:
                    openPhoto(1);
                    break;
                case R.id.rl_img_3:
                    openPhoto(2);
                    break;
                case R.id.rl_img_4:
                    openPhoto(3);
                    break;
                case R.id.rl_img_5:
                    openPhoto(4);
                    break;
                default:
                    break;
            }
        }

        /**
         * Acts only on a slot that holds a URL. The gallery receives the non-empty URLs in slot
         * order, with the tapped photo's position in that list as "index".
         */
        private void openPhoto(int index) {
            if (currentHistory == null) return;

            String url = currentHistory.photos[index];
            if (url != null && url.length() > 0) {
                ArrayList<String> paths = new ArrayList<>();
                int galleryIndex = 0;
                for (int i = 0; i < currentHistory.photos.length; i++) {
                    if (!TextUtils.isEmpty(currentHistory.photos[i])) {
                        // Example: photos "a", "", "c", "", "" with slot 2 tapped give paths [a,
                        // c] and galleryIndex 1, because only the non-empty slot 0 precedes it.
                        if (i < index) galleryIndex++;
                        paths.add(currentHistory.photos[i]);
                        Log.i("SomeDay", "m_history.photoUrl[i]" + currentHistory.photos[i]);
                    }
                }
                Bundle args = new Bundle();
                args.putInt("from", 3);
                args.putStringArrayList("photo_paths", paths);
                args.putInt("index", galleryIndex);
                args.putString("is_can_charm", "N");
                ((MainActivity) activity).openPage(42, args);
            }
        }
    }
}
