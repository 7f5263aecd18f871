/*
 * Shows a viewed user's charm rating, love-style type bars and a paged list of that user's survey
 * answers in one scrolling list, all filled from API calls. onCreateView binds the views and calls
 * loadProfileDelayed. That fills m_jsObj from the cache, the parent ProfileFragment or an empty
 * object, and 200 ms later refreshProfile hands the parent's userProfile to showProfile and starts
 * loadCharmRate. showProfile picks which header sections appear and may start the love-style and
 * survey history requests. Survey pages of 30 rows feed SurveyAdapter, whose getView asks for the
 * next page when the last row binds, while m_bLoading, m_nCurPage and m_callHistory keep one
 * history request current.
 */
package app.profile;

import app.util.DialogHelper;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.JsonUtil;
import app.util.LifeCache;
import app.util.Logger;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import app.dialog.ChoiceDialog;

import retrofit2.Call;

import app.model.SurveyItem;
import app.model.SurveyOption;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.ColoredRatingBar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

/**
 * 프로필 "마음" 탭
 */
public class ProfileRankingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index 0 is the result layout, 1 the survey layout and 2 the not-participated text, which
     * showLoveStylesState casts to TextView. initViews first looks index 2 up in the root view,
     * then replaces it with the header's view of the same id.
     */
    private View[] m_arrSection = new View[3];
    /**
     * Index 0 is the not-answered block and index 1 the answer list area. showSurveyState,
     * showNotAnswered and showProfile always set one of them visible and the other gone.
     */
    private View[] m_arrToggle = new View[3];
    private View m_rlResult2Empty = null;

    private TextView mEmptyNicknameView = null;
    private TextView m_txtNick;

    /**
     * Positions match the tab numbers that onClick passes to selectTab: 0 all, 1 day, 2 week, 3
     * month.
     */
    private TextView[] m_arrTabs = new TextView[4];

    private ListView m_lvResult2;
    private View mHeaderView;
    private View mFooterView;

    /**
     * Six percentage labels and six bar images, one pair per love-style type 0 to 5, filled by
     * updateResultBars. Each bar image's LinearLayout weight is that type's checked ratio.
     */
    private TextView m_txtAnswers[] = new TextView[6];
    private ImageView m_imgAnswers[] = new ImageView[6];
    private String mNick;

    private RelativeLayout m_rlRange;
    private TextView m_tvRangeHint;
    private ColoredRatingBar m_rbCharm;
    private TextView mRatingTxt;
    private TextView mRatingHintTxt;

    /**
     * Both come from the get_charm_rate_v2 response in loadCharmRate and are sent back with
     * set_charm_rate_v2. mbHeartZero also hides the rating hint when no rating exists.
     */
    boolean mbHeartZero = false;
    int mHeartPer = 0;

    /**
     * Starts at 0, so tapping the first tab right after creation is ignored by the equality check
     * in selectTab.
     */
    private int m_nSelectedTab = 0;

    /**
     * Counts the survey history pages requested so far. Each request increments it first, so page
     * n asks for offset (n - 1) * 30, and a failed current request rolls it back by one.
     */
    private int m_nCurPage = 0;
    /**
     * While set, loadSurveyHistory returns at once without sending anything.
     */
    private boolean m_bLoading = false;
    /**
     * Holds the last history call issued. Both callbacks compare their own call to it, so answers
     * from replaced requests are ignored.
     */
    private Call<JsonObject> m_callHistory = null;

    private int m_nUserNo = 0;
    /**
     * Holds the largest option count seen across loaded survey items, and each ViewHolder keeps at
     * least this many option rows. Only reloadSurveyFromTab resets it.
     */
    private int m_nOptCnt = 0;

    private SurveyAdapter m_adapter;
    /**
     * Set by loadProfileDelayed and showProfile. The rating and charm-point handlers read it and
     * return early while it is null.
     */
    private JSONObject m_jsObj = null;
    private boolean m_bSurveyMode = false;
    private boolean m_bLoveStylesMode = false;
    private TextView m_txtAppealLabel;
    private TextView m_txtAppealPoint;

    /**
     * Allows applyMindResult exactly one delayed retry on a null result. It is never reset, so
     * later null results are ignored for the rest of this fragment's life.
     */
    private int retryCount = 0;

    /**
     * Runs on the main thread after 200 ms. A first run that finds m_jsObj null fills it from
     * getProfileOrEmpty, which never returns null, so the rescheduled run 200 ms later takes the
     * else branch. If m_jsObj was already set, the first run goes there directly.
     */
    private void loadProfileDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_jsObj == null) {
                    m_jsObj = getProfileOrEmpty();
                    loadProfileDelayed(); // 다시 딜레이 걸기
                } else {
                    onEmptyLoad();
                    refreshProfile();
                }
            }
        }, 200);
    }

    /**
     * Fetches the shown user's love-style answers by m_nUserNo and turns them into the six type
     * bars. A failure only restarts the dismiss timer, and a JSONException from updateResultBars
     * is printed without further handling.
     */
    private void loadLoveStylesHistory() {
        ApiService svc = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> callApi = svc.getVoteHistory("getLoveStylesVoteHistory", m_nUserNo);
        showLoading();

        callApi.enqueue(new ApiCallback(activity, "getLoveStylesVoteHistory") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonDataStr) {
                super.onSuccess(jsonDataStr);

                restartDismissTimer();

                try {
                    updateResultBars(jsonDataStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 설문 목록 로딩
    private void loadSurveyHistory(final int nSuvNo) {
        // At most one history request runs at a time. The flag is cleared when the request answers,
        // or by a tab change, whose new request replaces it.
        if (m_bLoading) return;
        m_bLoading = true;

        mFooterView.findViewById(R.id.layout_profile_loading).setVisibility(View.GONE);
        m_rlResult2Empty.setVisibility(View.GONE);
        mEmptyNicknameView.setVisibility(View.GONE);

        // Sends 1 when Logger debug logging is enabled and 2 otherwise.
        int isTest = !Logger.debugEnabled ? 2 : 1;

        ApiService service = ApiClient.getInstance().create(ApiService.class);

        // Incremented before the call is built, so the first page uses offset (1 - 1) * 30 = 0 and
        // the second uses offset 30.
        m_nCurPage++;

        // The tab argument is the selected tab minus one, as a string, so tab 0 sends "-1" and tab
        // 3 sends "2". The limit is always 30 rows.
        Call<JsonObject> callApi = service.getSurveyVoteAll("getSurveyVoteAllHistory_v2", AppConstants.userNo, m_nUserNo, (m_nCurPage - 1) * 30, 30, (m_nSelectedTab - 1) + "", isTest);
        // Recorded before enqueue so both callbacks can tell whether a newer request has replaced
        // this one.
        m_callHistory = callApi;
        showLoading();

        callApi.enqueue(new ApiCallback(activity, "getSurveyVoteAllHistory_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();

                // The failed page is asked for again by the next load.
                if (callApi == m_callHistory) {
                    m_bLoading = false;
                    m_nCurPage--;
                }
            }

            @Override
            public void onSuccess(JSONObject jsonDataStr) {
                super.onSuccess(jsonDataStr);

                restartDismissTimer();

                // The answer to a request that a tab change replaced is dropped.
                if (callApi != m_callHistory) return;

                m_bLoading = false;

                try {
                    Log.e("SomeDay", "getSurveyHistory, jsonDataStr = " + jsonDataStr.toString());
                    Log.e("SomeDay", "getSurveyHistory, m_nSelectedTab = " + m_nSelectedTab);
                    Log.e("SomeDay", "getSurveyHistory, m_nCurPage = " + m_nCurPage);

                    JSONArray arrPost = jsonDataStr.getJSONArray("list_data");
                    // The empty state appears only when this page is empty and the adapter holds
                    // nothing yet. An empty later page adds nothing and shows no empty view.
                    if (arrPost.length() == 0 && (m_adapter.getCount() < 1)) {

                        // '전체' 탭만 빈 화면 처리
                        if (m_nSelectedTab == 0) {
                            showNotAnswered();
                        } else {
                            // 나머지 탭은 빈 결과 안내 표시
                            m_rlResult2Empty.setVisibility(View.VISIBLE);
                            mEmptyNicknameView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }

                    // Index, within this response's list_data array, of the survey matching
                    // nSuvNo; it stays -1 when nSuvNo is 0 or no row matches.
                    int nFocusIdx = -1;
                    for (int i = 0; i < arrPost.length(); i++) {
                        SurveyItem item = new SurveyItem();

                        JSONObject jsPostData = arrPost.getJSONObject(i);
                        item.no = jsPostData.getInt("no");
                        // Requiring nSuvNo > 0 keeps the 0 that most callers pass from focusing
                        // any row.
                        if (item.no == nSuvNo && nSuvNo > 0) {
                            nFocusIdx = i;
                        }
                        item.question = jsPostData.getString("question");
                        item.isMyVote = jsPostData.getBoolean("is_my_vote");
                        item.isPartnerVote = jsPostData.getBoolean("is_partner_vote");
                        item.voteUserCount = jsPostData.getInt("vote_user_cnt");
                        item.voteType = jsPostData.getInt("vote_type");
                        item.voteSecret = jsPostData.getString("vote_secret");


                        //option
                        JSONArray arrOpts = jsPostData.getJSONArray("vote_option");
                        for (int k = 0; k < arrOpts.length(); k++) {
                            SurveyOption opt = new SurveyOption();
                            JSONObject optData = arrOpts.getJSONObject(k);
                            opt.no = optData.getInt("no");
                            opt.content = optData.getString("content");
                            opt.isMySelected = optData.getBoolean("is_my_selected");
                            opt.isPartnerSelected = optData.getBoolean("is_partner_selected");
                            opt.selectedUserCount = optData.getInt("selected_user_cnt");

                            item.options.add(opt);
                        }


                        // Tracks the widest survey so that new and recycled rows get enough option
                        // views. For example, items with 3, 5 and 4 options raise a smaller
                        // m_nOptCnt to 5.
                        if (item.options.size() > m_nOptCnt) {
                            m_nOptCnt = item.options.size();
                        }

                        // 비공개 설문은 최근 참여 설문에서 제외
                        if ("0".equals(item.voteSecret))
                            m_adapter.add(item);
                    }

                    m_adapter.notifyDataSetChanged();

                    // Only reloadSurveyFromTab passes a nonzero survey number, so only its first
                    // page can scroll the list here.
                    if (nFocusIdx >= 0) {

                        m_lvResult2.setSelection(nFocusIdx);

                    }


                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        });
    }

    /**
     * Never returns null. It prefers the cached profile, then the parent ProfileFragment's
     * userProfile, and otherwise gives an empty JSONObject.
     */
    private JSONObject getProfileOrEmpty() {
        if (m_jsObj != null) return m_jsObj;

        if (getParentFragment() instanceof ProfileFragment) {
            JSONObject fromParent = ((ProfileFragment) getParentFragment()).userProfile;
            if (fromParent != null) return fromParent;
        }
        return new JSONObject();
    }

    //마음 진단 진입
    private void openDiagnosis() {
        // Clears the stored "onAgainDiagnosis" flag before opening page 29 with from set to 3 and
        // the love-styles title.
        helper.putBoolean("onAgainDiagnosis", false);
        Bundle b = new Bundle();
        b.putInt("from", 3);
        b.putString("title", getString(R.string.title_love_styles));
        ((MainActivity) getActivity()).openPage(29, b);
    }


    // 평가
    private void showRatingDialog() {
        // Without a loaded profile there is nothing to rate. A bar that already shows stars, for
        // example after a successful sendCharmRate, also blocks the dialog.
        if (m_jsObj == null)
            return;

        if (m_rbCharm.getRating() > 0)
            return;

        try {
            // getBoolean throws if is_today_some is missing, which lands in the catch and shows
            // nothing. from_search_result uses optBoolean and defaults to false.
            boolean todaysome = m_jsObj.getBoolean("is_today_some");
            boolean fromsearch = m_jsObj.optBoolean("from_search_result");

            // Rating is offered only for a today match or a profile reached from search results.
            // Otherwise an informational alert with a no-op OK button appears.
            if (false == todaysome && false == fromsearch) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.charm_setup_alert)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                ChoiceDialog dialog = new ChoiceDialog(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.ch_text_rate_dialog) {
                            // The chosen view's tag carries the score as a String, parsed here.
                            // sendCharmRate rejects values below 1.
                            sendCharmRate((Integer.valueOf((String) v.getTag())));
                        }
                    }
                });
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 매력지수 설명 팝업
    private void showCharmPointDialog() {
        // Without either 30-day charm-point flag the user is asked to open page 5. With one of
        // them, the parent's appeal_point is shown in place.
        if (!AppConstants.hasFlag("your_charm_point_30_day")
                && !AppConstants.hasFlag("our_charm_point_30_day")) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.show_setup_point_desc_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) getActivity()).openPage(5, null);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            if (m_jsObj == null)
                return;

            try {
                if (null != getParentFragment()) {
                    // Reads appeal_point from the parent's userProfile rather than m_jsObj, and
                    // the cast expects a ProfileFragment parent. A missing key throws a
                    // JSONException, which is only printed.
                    String point = ((ProfileFragment) getParentFragment()).userProfile.getString("appeal_point");
                    m_txtAppealLabel.setText("매력지수 : ");
                    m_txtAppealPoint.setText(point);

                    mRatingHintTxt.setText(R.string.charm_already_setup_v2);
                    mRatingHintTxt.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reloadSurveys() {
        loadSurveyHistory(0);
    }


    /**
     * 탭 설정
     */
    private void selectTab(int nTab) {
        Logger.info("Mind onTabSelected : " + nTab);

        // Re-selecting the current tab does nothing, so the list is not cleared and reloaded.
        if (m_nSelectedTab == nTab) {
            return;
        }

        m_nSelectedTab = nTab;

        // Repaints every tab so that only the chosen one has the highlighted colors.
        for (int i = 0; i < m_arrTabs.length; i++) {
            if (i == m_nSelectedTab) {
                m_arrTabs[i].setBackgroundColor(Color.parseColor("#12aeff"));
                m_arrTabs[i].setTextColor(Color.parseColor("#fefefe"));
            } else {
                m_arrTabs[i].setBackgroundColor(Color.parseColor("#e2e2e2"));
                m_arrTabs[i].setTextColor(Color.parseColor("#8a8a8a"));
            }
        }

        // 새로 로딩.
        m_adapter.clear();
        m_adapter.notifyDataSetChanged();
        m_nCurPage = 0;
        // Clearing the adapter, zeroing the page and clearing m_bLoading lets the new first page
        // load even while a request for the old tab is pending. That older answer is dropped later
        // because m_callHistory now points at the new call.
        m_bLoading = false;
        loadSurveyHistory(0);
    }

    private void refreshProfile() {

        // phoneCertHelper is initialised with the activity even when there is no parent and the
        // method returns early.
        phoneCertHelper.init(getActivity());

        if (null == getParentFragment()) return;

        // showProfile and loadCharmRate run only when the parent has a userProfile and this
        // fragment is attached; otherwise the tab stays unfilled.
        if (null != ((ProfileFragment) getParentFragment()).userProfile) {
            Logger.debug("Mind isAdded : " + isAdded());

            if (isAdded()) {
                showProfile(((ProfileFragment) getParentFragment()).userProfile);
                loadCharmRate(false);
            }

        }
    }

    private void sendCharmRate(final int point) {
        // Scores below 1 show an alert, and nothing is sent.
        if (point < 1) {
            new DialogHelper().showAlert(getActivity(), getString(R.string.charm_point_msg1));
            return;
        }
        String from = "";
        // "PS" marks a rating given from search results; otherwise from stays empty.
        if (m_jsObj.optBoolean("from_search_result"))
            from = "PS";
        int heartZero = mbHeartZero ? 1 : 0;
        // Zeroed while the rating is sent. The loadCharmRate call on success sets it to the
        // current time again.
        AppConstants.lastUpdateTime = 0;
        ApiService svc = ApiClient.getInstance().create(ApiService.class);

        // Sends the heart flag as 1 or 0 plus the heart percent stored by the last loadCharmRate.
        // Before the first charm-rate answer arrives, these are 0 and 0.
        Call<JsonObject> callApi = svc.setCharmRate("set_charm_rate_v2", AppConstants.userNo, m_nUserNo, point, from, heartZero, mHeartPer);
        showLoading();

        callApi.enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonDataStr) {
                super.onSuccess(jsonDataStr);

                restartDismissTimer();

                mRatingTxt.setText(point + "");
                // The bar shows half the score in stars while the text shows the raw score; for
                // example, a score of 7 fills 3.5 stars and shows "7".
                m_rbCharm.setRating(point / 2.0f);

                AppConstants.charmRateCount++;
                mRatingHintTxt.setText(R.string.charm_already_setup_v2);
                mRatingHintTxt.setVisibility(View.VISIBLE);

                // Reloads the charm rate so the server's answer for the new rating is applied
                // through applyMindResult.
                loadCharmRate(true);

                JSONObject jsInduceLikeInfo = JsonUtil.getObject(jsonDataStr, "induce_like_info");
                if (jsInduceLikeInfo != null) {
                    String title = JsonUtil.getString(jsInduceLikeInfo, "message");
                    String btnTail = JsonUtil.getString(jsInduceLikeInfo, "btn_01");
                    String btnHead = JsonUtil.getString(jsInduceLikeInfo, "btn_02");

                    // The follow-up dialog appears only when induce_like_info has a non-empty
                    // message, btn_01 and btn_02. btn_02 is passed to showChoiceAlert before
                    // btn_01.
                    if (!StringUtil.isEmpty(title) && !StringUtil.isEmpty(btnTail) && !StringUtil.isEmpty(btnHead)) {
                        DialogHelper dialog = new DialogHelper();
                        dialog.setButtonListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Logger.debug("which : " + which);
                                try {
                                    // Only which == 1 acts, refreshing the parent
                                    // ProfileFragment's first tab. Other values are only logged.
                                    switch (which) {
                                        case 1:
                                            ProfileFragment parent = (ProfileFragment) getParentFragment();
                                            if (parent != null) {
                                                parent.refreshFirstTab();
                                            }
                                    }
                                } catch (Exception e) {
                                    Logger.error(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.showChoiceAlert(getContext(), title, false, btnHead, btnTail);
                    }
                }
            }
        });
    }

    private void initViews(View view) {

        m_lvResult2 = (ListView) view.findViewById(R.id.lv_result_2);

        // Header and footer are added before setAdapter below, which ListView requires on older
        // Android versions. The header holds the tabs, type bars and empty views, so most lookups
        // below go through mHeaderView.
        mHeaderView = View.inflate(getActivity(), R.layout.lv20_header_layout, null);
        m_lvResult2.addHeaderView(mHeaderView);

        mFooterView = View.inflate(getActivity(), R.layout.list_footer_list_load, null);
        m_lvResult2.addFooterView(mFooterView);

        // The footer's loading indicator starts hidden. Its refresh button reaches reloadSurveys
        // through onClick.
        mFooterView.findViewById(R.id.layout_profile_loading).setVisibility(View.GONE);
        mFooterView.findViewById(R.id.ib_refresh).setOnClickListener(this);

        // section
        m_arrSection[0] = view.findViewById(R.id.layout_result);
        m_arrSection[1] = view.findViewById(R.id.layout_survey);
        m_arrSection[2] = view.findViewById(R.id.rl_result_2_fail);

        // The two id arrays are parallel: entry i of each belongs to love-style type i in
        // updateResultBars.
        int answersId[] = {R.id.tv_feature_0, R.id.tv_feature_1, R.id.tv_feature_2, R.id.tv_feature_3, R.id.tv_feature_4, R.id.tv_feature_5};
        int abilitysId[] = {R.id.img_love_types_0, R.id.img_love_types_1, R.id.img_love_types_2, R.id.img_love_types_3, R.id.img_love_types_4, R.id.img_love_types_5};

        for (int i = 0; i < m_txtAnswers.length; i++) {
            m_txtAnswers[i] = mHeaderView.findViewById(answersId[i]);
            m_imgAnswers[i] = mHeaderView.findViewById(abilitysId[i]);
        }

        m_arrToggle[0] = mHeaderView.findViewById(R.id.rl_result_1);
        m_arrToggle[1] = mHeaderView.findViewById(R.id.layout_result_all);

        m_txtNick = mHeaderView.findViewById(R.id.tv_nick);
        m_arrSection[2] = mHeaderView.findViewById(R.id.rl_result_2_fail);
        m_rlRange = mHeaderView.findViewById(R.id.rl_range);
        m_tvRangeHint = mHeaderView.findViewById(R.id.tv_range_hint);

        m_rlResult2Empty = mHeaderView.findViewById(R.id.rl_result_2_none);

        mEmptyNicknameView = mHeaderView.findViewById(R.id.tv_nick_2);

        m_arrTabs[0] = mHeaderView.findViewById(R.id.btn_tab_all);
        m_arrTabs[1] = mHeaderView.findViewById(R.id.btn_tab_day);
        m_arrTabs[2] = mHeaderView.findViewById(R.id.btn_tab_week);
        m_arrTabs[3] = mHeaderView.findViewById(R.id.btn_tab_month);

        // Backed by an empty list. loadSurveyHistory adds items page by page.
        m_adapter = new SurveyAdapter(getActivity(), new ArrayList<>());
        m_lvResult2.setAdapter(m_adapter);

        mHeaderView.findViewById(R.id.btn_tab_all).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_tab_day).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_tab_week).setOnClickListener(this);
        mHeaderView.findViewById(R.id.btn_tab_month).setOnClickListener(this);
        mHeaderView.findViewById(R.id.ib_love_type_diagnosis).setOnClickListener(this);
        mHeaderView.findViewById(R.id.ib_action).setOnClickListener(this);


        m_txtAppealLabel = (TextView) view.findViewById(R.id.appeal_label);
        m_txtAppealPoint = (TextView) view.findViewById(R.id.iv_appeal_point);

        m_txtAppealLabel.setOnClickListener(this);
        // Without either 30-day charm-point flag, the label shows the underlined string in white
        // and is clickable, which leads to showCharmPointDialog. With a flag, it is not clickable.
        if (!AppConstants.hasFlag("your_charm_point_30_day")
                && !AppConstants.hasFlag("our_charm_point_30_day")) {
            String text = getString(R.string.whats);
            text = text.substring(0, text.length());
            SpannableStringBuilder b = TextUtil.styledText(text, Typeface.NORMAL, Color.WHITE, (int) m_txtAppealLabel.getTextSize());
            b.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            m_txtAppealLabel.setText(b);
            m_txtAppealLabel.setClickable(true);
        } else {
            m_txtAppealLabel.setClickable(false);
        }

        m_rbCharm = (ColoredRatingBar) view.findViewById(R.id.rb_charm);
        mRatingTxt = (TextView) view.findViewById(R.id.tv_rating);
        mRatingHintTxt = (TextView) view.findViewById(R.id.tv_rating_hint2);

        view.findViewById(R.id.btn_rating).setOnClickListener(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_mind, container, false);
        super.bindViews(view, inflater, container);

        initViews(view);

        Logger.debug("ProfileMindFragment, OnCreate Mind");
        screenName = "ProfileMindFragment";

        loadProfileDelayed();


        return view;
    }

    // 매력지수를 불러옴
    public void loadCharmRate(boolean bEvent) {
        // Stamped before any check, so it changes even when there is no parent and no request is
        // made.
        AppConstants.lastUpdateTime = System.currentTimeMillis();
        if ((null == getParentFragment())) {
            return;
        }

        // The parent's user_no replaces m_nUserNo only when it is positive, so a missing key
        // (getInt gives 0) keeps the number set by showProfile.
        int userNo = getParentFragment().getArguments().getInt("user_no");

        if (userNo > 0) {
            m_nUserNo = userNo;
        }
        ApiService svc = ApiClient.getInstance().create(ApiService.class);
        // Sent as "Y" or "N"; a missing is_today_some argument counts as false.
        String todaySome = getParentFragment().getArguments().getBoolean("is_today_some") ? "Y" : "N";


        Call<JsonObject> callApi = svc.getCharmRate("get_charm_rate_v2", AppConstants.userNo, m_nUserNo, todaySome);

        callApi.enqueue(new ApiCallback(activity, "get_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject jsonDataStr) {
                super.onSuccess(jsonDataStr);

                //전역변수로 빼서 적용시킴.

                mbHeartZero = jsonDataStr.optBoolean("heart_zero", false);
                // Absent keys give false and 0. The same values go to AppConfig and stay here for
                // sendCharmRate.
                mHeartPer = jsonDataStr.optInt("heart_per", 0);

                AppConfig.heartZero = mbHeartZero;
                AppConfig.heartPercent = mHeartPer;

                // Stored in LifeCache.result before being applied, so the delayed retry in
                // applyMindResult can read it from there.
                ResponseParser.LifeResult result = LifeCache.result = ResponseParser.parse(jsonDataStr);

                applyMindResult(result);

            }
        });
    }


    /**
     * Unlike selectTab, this also resets m_nOptCnt and keeps the current tab. Its argument reaches
     * loadSurveyHistory as the survey number to scroll to once the first page arrives.
     */
    public void reloadSurveyFromTab(int nTab) {
        m_nOptCnt = 0;
        m_adapter.clear();
        m_adapter.notifyDataSetChanged();
        m_nCurPage = 0;
        m_bLoading = false;
        loadSurveyHistory(nTab);
    }

    public void applyMindResult(final ResponseParser.LifeResult jr1) {
        // API 미준비 상태일 경우
        if (jr1 == null) {
            // A null result schedules one re-read of LifeCache.result after 500 ms. Because
            // retryCount stays 1, a second null ends quietly.
            if (retryCount == 0) {
                retryCount = 1;

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyMindResult(LifeCache.result);
                    }
                }, 500);
            }
            // retryCount == 1일 경우 아무것도 안 함 (가만히 종료)
        } else {
            switch (jr1.code) {
                case 0:

                    try {

                        // The response or retry can arrive after the fragment is detached.
                        // Returning here keeps the setters below off views that are no longer
                        // shown.
                        if (!isAdded() || m_rbCharm == null) {
                            return;
                        }
                        Log.i("SomeDay", "Mind_result.res_data = " + jr1.data.toString());
                        JSONObject json1 = jr1.data;

                        // With either 30-day flag, the appeal point from the result replaces the
                        // label text set in initViews.
                        if (AppConstants.hasFlag("your_charm_point_30_day")
                                || AppConstants.hasFlag("our_charm_point_30_day")) {
                            String apealPoint = json1.getString("appeal_point");
                            m_txtAppealLabel.setText("매력지수 : ");
                            m_txtAppealPoint.setText(apealPoint);
                        }

                        //하트
                        if (json1.has("rate") && JsonUtil.getString(json1, "have_rate").equals("Y")) {
                            // have_rate must be exactly "Y". The rate then shows as stars at half
                            // its value and as full text; for example, rate 9 gives 4.5 stars and
                            // "9".
                            m_rbCharm.setRating(json1.getInt("rate") / 2.0f);
                            mRatingTxt.setText(json1.getInt("rate") + "");

                            mRatingHintTxt.setText(R.string.charm_already_setup_v2);
                            mRatingHintTxt.setVisibility(View.VISIBLE);
                        } else {
                            m_rbCharm.setRating(0f);
                            mRatingTxt.setText(R.string.none);
                            if (mbHeartZero) {
                                mRatingHintTxt.setVisibility(View.GONE);
                            } else {
                                if (getParentFragment() != null) {
                                    String mHeartMsg = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                                    if (mHeartMsg != null) {
                                        // The parent's match message is colored by fixed
                                        // positions: characters 0 to 11 dark, 12 to 16 red, the
                                        // rest dark. It must be at least 17 characters long for
                                        // these substrings.
                                        mRatingHintTxt.setText(TextUtil.styledText(mHeartMsg.substring(0, 12), Typeface.NORMAL, Color.parseColor("#393939"), (int) mRatingHintTxt.getTextSize()));
                                        mRatingHintTxt.append(TextUtil.styledText(mHeartMsg.substring(12, 17), Typeface.NORMAL, Color.parseColor("#fd5249"), (int) mRatingHintTxt.getTextSize()));
                                        mRatingHintTxt.append(TextUtil.styledText(mHeartMsg.substring(17, mHeartMsg.length()), Typeface.NORMAL, Color.parseColor("#393939"), (int) mRatingHintTxt.getTextSize()));
                                        mRatingHintTxt.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger.error(e);

                        // Any exception while applying a code-0 result starts IntroActivity and
                        // finishes the current activity stack with finishAffinity.
                        Intent intentIntro = new Intent(activity, IntroActivity.class);
                        activity.startActivity(intentIntro);
                        activity.finishAffinity();
                    }

                    break;
                // Code 4 always clears the bar and the rating text. The hint then comes from
                // heart_msg when the server sends one, or else from the parent's match message
                // split at 12 and 17 as in code 0.
                case 4:
                    if (!isAdded() || m_rbCharm == null) {
                        return;
                    }

                    m_rbCharm.setRating(0f);
                    mRatingTxt.setText(R.string.none);
                    if (mbHeartZero) {
                        mRatingHintTxt.setVisibility(View.GONE);
                    } else {
                        JSONObject jsObj = jr1.data;

                        String heartMsg = jsObj.optString("heart_msg", "");
                        String heartColor = jsObj.optString("heart_msg_color_part", "");

                        if (heartMsg.isEmpty()) {
                            if (getParentFragment() != null) {
                                String mHeartMsg = ((ProfileFragment) getParentFragment()).heartMessageMatch;
                                if (mHeartMsg != null) {
                                    mRatingHintTxt.setText(TextUtil.styledText(mHeartMsg.substring(0, 12), Typeface.NORMAL, Color.parseColor("#393939"), (int) mRatingHintTxt.getTextSize()));
                                    mRatingHintTxt.append(TextUtil.styledText(mHeartMsg.substring(12, 17), Typeface.NORMAL, Color.parseColor("#fd5249"), (int) mRatingHintTxt.getTextSize()));
                                    mRatingHintTxt.append(TextUtil.styledText(mHeartMsg.substring(17, mHeartMsg.length()), Typeface.NORMAL, Color.parseColor("#393939"), (int) mRatingHintTxt.getTextSize()));
                                    mRatingHintTxt.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            builder.append(heartMsg);
                            // Colors the part of heart_msg named by heart_msg_color_part red.
                            TextUtil.highlightText(builder, heartMsg, heartColor, "#fd5249");
                            mRatingHintTxt.setText(builder);
                            mRatingHintTxt.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 연애진단 타입 front 처리
    private void showLoveStylesState() {
        try {
            if (!m_bLoveStylesMode) {
                // content_16 is formatted with the nickname, and everything after mNick.length()
                // is appended unbolded. The formatted text must therefore start with the nickname
                // for the split to line up.
                String content2 = String.format(getString(R.string.content_16), mNick);

                // 설문에 참여하지 않은 상태
                TextView title = (TextView) m_arrSection[2];
                title.setText(TextUtil.styledText(mNick, Typeface.BOLD, Color.parseColor("#cccccc"), (int) title.getTextSize()));
                title.append(TextUtil.styledText(content2.substring(mNick.length(), content2.length()), Typeface.NORMAL, Color.parseColor("#cccccc"), (int) title.getTextSize()));

                m_arrSection[0].setVisibility(View.GONE);
                m_arrSection[1].setVisibility(View.GONE);
                m_arrSection[2].setVisibility(View.VISIBLE);

            } else {
                // 설문에 참여한 상태
                m_arrSection[0].setVisibility(View.GONE);
                m_arrSection[1].setVisibility(View.VISIBLE);
                m_arrSection[2].setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
        }
    }

    private void showSurveyState() {
        String content212 = String.format(getString(R.string.content_212), mNick);

        // Outside survey mode, the not-answered block shows with the nickname text. In survey
        // mode, the answer list is shown and its first page is requested.
        if (!m_bSurveyMode) {
            m_arrToggle[0].setVisibility(View.VISIBLE);
            m_rlRange.setVisibility(View.GONE);
            m_tvRangeHint.setVisibility(View.GONE);
            m_arrToggle[1].setVisibility(View.GONE);

            m_txtNick.setText(TextUtil.styledText(mNick, Typeface.BOLD, Color.parseColor("#cccccc"), (int) m_txtNick.getTextSize()));
            m_txtNick.append(TextUtil.styledText(content212.substring(mNick.length(), content212.length()), Typeface.NORMAL, Color.parseColor("#cccccc"), (int) m_txtNick.getTextSize()));
        } else {
            m_arrToggle[0].setVisibility(View.GONE);
            m_arrToggle[1].setVisibility(View.VISIBLE);

            loadSurveyHistory(0);
        }
    }

    /**
     * For each type 0 to 5, the share of rows with is_check 1 becomes both the label and the bar
     * weight. For example, four type-0 rows with three checked give 0.75, "75%" and weight 0.75,
     * while 2 of 3 gives 66.67, cut to "66%" by the int cast. Rows with other type values count
     * only toward isCheckCount.
     */
    private void updateResultBars(JSONObject jsonDataStr) throws JSONException {
        int isCheckCount      = 0;
        int friendCheckCnt    = 0, friendCnt    = 0;
        int devotionCheckCnt  = 0, devotionCnt  = 0;
        int logicCheckCnt     = 0, logicCnt     = 0;
        int ownershipCheckCnt = 0, ownershipCnt = 0;
        int passionCheckCnt   = 0, passionCnt   = 0;
        int harmonyCheckCnt   = 0, harmonyCnt   = 0;

        // getJSONArray throws when list_data is missing, and loadLoveStylesHistory catches and
        // prints that before any label changes.
        JSONArray arr = jsonDataStr.getJSONArray("list_data");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            int type    = o.getInt("type");
            int isCheck = o.getInt("is_check");

            if (isCheck == 1) isCheckCount++;

            if (type == 0) { if (isCheck == 1) friendCheckCnt++;    friendCnt++; }
            else if (type == 1) { if (isCheck == 1) devotionCheckCnt++;  devotionCnt++; }
            else if (type == 2) { if (isCheck == 1) logicCheckCnt++;     logicCnt++; }
            else if (type == 3) { if (isCheck == 1) ownershipCheckCnt++; ownershipCnt++; }
            else if (type == 4) { if (isCheck == 1) passionCheckCnt++;   passionCnt++; }
            else if (type == 5) { if (isCheck == 1) harmonyCheckCnt++;   harmonyCnt++; }
        }

        Logger.debug("isCheckCount : "    + isCheckCount);
        Logger.debug("friendCheckCnt : "  + friendCheckCnt);
        Logger.debug("devotionCheckCnt : " + devotionCheckCnt);
        Logger.debug("logicCheckCnt : "   + logicCheckCnt);
        Logger.debug("ownershipCheckCnt : " + ownershipCheckCnt);
        Logger.debug("passionCheckCnt : " + passionCheckCnt);
        Logger.debug("playCheckCnt : " + harmonyCheckCnt);

        // is_check가 하나도 없으면 섹션을 "설문 미참여" 상태로 전환
        if (isCheckCount < 1) {
            // After switching to the not-participated section, the bars are still filled below.
            m_bLoveStylesMode = false;
            showLoveStylesState();
        }

        float nd1 = (float)friendCheckCnt   / (float)friendCnt;
        float nd2 = (float)devotionCheckCnt / (float)devotionCnt;
        float nd3 = (float)logicCheckCnt    / (float)logicCnt;
        float nd4 = (float)ownershipCheckCnt/ (float)ownershipCnt;
        float nd5 = (float)passionCheckCnt  / (float)passionCnt;
        float nd6 = (float)harmonyCheckCnt  / (float)harmonyCnt;

        int nPercent1 = (int)(nd1 * 100);
        int nPercent2 = (int)(nd2 * 100);
        int nPercent3 = (int)(nd3 * 100);
        int nPercent4 = (int)(nd4 * 100);
        int nPercent5 = (int)(nd5 * 100);
        int nPercent6 = (int)(nd6 * 100);

        m_txtAnswers[0].setText(nPercent1 + "%");
        m_txtAnswers[1].setText(nPercent2 + "%");
        m_txtAnswers[2].setText(nPercent3 + "%");
        m_txtAnswers[3].setText(nPercent4 + "%");
        m_txtAnswers[4].setText(nPercent5 + "%");
        m_txtAnswers[5].setText(nPercent6 + "%");

        // Each bar's weight is set on its params and reapplied with setLayoutParams so the next
        // layout pass uses it.
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) m_imgAnswers[0].getLayoutParams();
        p1.weight = nd1; m_imgAnswers[0].setLayoutParams(p1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) m_imgAnswers[1].getLayoutParams();
        p2.weight = nd2; m_imgAnswers[1].setLayoutParams(p2);
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) m_imgAnswers[2].getLayoutParams();
        p3.weight = nd3; m_imgAnswers[2].setLayoutParams(p3);
        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) m_imgAnswers[3].getLayoutParams();
        p4.weight = nd4; m_imgAnswers[3].setLayoutParams(p4);
        LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) m_imgAnswers[4].getLayoutParams();
        p5.weight = nd5; m_imgAnswers[4].setLayoutParams(p5);
        LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) m_imgAnswers[5].getLayoutParams();
        p6.weight = nd6; m_imgAnswers[5].setLayoutParams(p6);
    }


    private void onEmptyLoad() {
    }

    // 설문 결과가 없을 때 미참여 안내 표시
    private void showNotAnswered() {
        try {
            // Same layout as showSurveyState's first branch, but it also shows the nickname view
            // and hides both empty-result views. Any exception is logged, and the views not yet
            // set stay as they were.
            m_arrToggle[0].setVisibility(View.VISIBLE);
            m_arrToggle[1].setVisibility(View.GONE);
            m_rlRange.setVisibility(View.GONE);
            m_txtNick.setVisibility(View.VISIBLE);
            m_tvRangeHint.setVisibility(View.GONE);
            m_rlResult2Empty.setVisibility(View.GONE);
            mEmptyNicknameView.setVisibility(View.GONE);

            String content212 = String.format(getString(R.string.content_212), mNick);
            m_txtNick.setText(TextUtil.styledText(mNick, Typeface.BOLD, Color.parseColor("#cccccc"), (int) m_txtNick.getTextSize()));
            m_txtNick.append(TextUtil.styledText(content212.substring(mNick.length(), content212.length()), Typeface.NORMAL, Color.parseColor("#cccccc"), (int) m_txtNick.getTextSize()));
        } catch (Exception e) {
            Logger.error(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The refresh button asks for the next page, tabs reload from page one, and ib_action
        // opens page 8.
        switch (v.getId()) {
            case R.id.ib_refresh:
                reloadSurveys();
                break;
            case R.id.btn_tab_all:
                selectTab(0);
                break;
            case R.id.btn_tab_day:
                selectTab(1);
                break;
            case R.id.btn_tab_week:
                selectTab(2);
                break;
            case R.id.btn_tab_month:
                selectTab(3);
                break;
            case R.id.btn_rating:
                showRatingDialog();
                break;
            case R.id.appeal_label:
                showCharmPointDialog();
                break;
            case R.id.ib_action:
                ((MainActivity) getActivity()).openPage(8, null);
                break;

            case R.id.ib_love_type_diagnosis: {
                // 연애타입진단 진입
                openDiagnosis();
                Log.i("SomeDay", "onClick = ib_love_type_diagnosis");
            }
            break;

        }
    }

    //프로필 최초 진입시 표출
    public void showProfile(JSONObject jsObj) {

        try {
            Logger.debug("showProfile");

            JSONObject jsonObject = jsObj;
            Logger.debug("jsObj : " + jsObj.toString());

            // Both flags use getBoolean, so a profile lacking either key throws before anything is
            // stored, and the catch leaves the tab unchanged.
            m_bSurveyMode = jsObj.getBoolean("is_survey_vote");
            m_bLoveStylesMode = jsObj.getBoolean("is_love_styles_vote");


            m_jsObj = jsObj;
            // Later history, rating and adapter-click code uses the user number and nickname saved
            // here.
            m_nUserNo = jsonObject.getInt("user_no");
            mNick = jsonObject.getString("nickname");

            String content209 = String.format(getString(R.string.content_212), mNick);
            mEmptyNicknameView.setText(TextUtil.styledText(mNick, Typeface.BOLD, Color.parseColor("#cccccc"), (int) mEmptyNicknameView.getTextSize()));
            mEmptyNicknameView.append(TextUtil.styledText(content209.substring(mNick.length(), content209.length()), Typeface.NORMAL, Color.parseColor("#cccccc"), (int) mEmptyNicknameView.getTextSize()));


            // This branch tests the global AppConstants.isSurveyVote, while showSurveyState then
            // checks this profile's is_survey_vote.
            if (AppConstants.isSurveyVote) {
                showSurveyState();
            } else {
                m_arrToggle[0].setVisibility(View.VISIBLE);
                m_rlRange.setVisibility(View.VISIBLE);

                m_tvRangeHint.setVisibility(View.VISIBLE);

                m_arrToggle[1].setVisibility(View.GONE);
                // A fixed prompt goes into the nickname view. Whenever a parent exists, its
                // diagnosis message replaces content209, even if that message is blank.
                m_txtNick.setText("\uba3c\uc800 \ucc38\uc5ec\ud574\uc57c\n\uc0c1\ub300\ubc29\uc758 \ub2f5\ubcc0\uc744 \ubcf4\uc2e4 \uc218 \uc788\uc5b4\uc694.");
                TextView text101 = mHeaderView.findViewById(R.id.tv_range_hint);

                String mHeartMsg = content209;
                if (getParentFragment() != null) {
                    mHeartMsg = ((ProfileFragment) getParentFragment()).heartMessageDiagnosis;
                }

                if (!TextUtil.isBlank(mHeartMsg)) {
                    // Split at 10 and 15: characters 0 to 9 dark, 10 to 14 red, the rest dark. The
                    // message needs at least 15 characters.
                    text101.setText(TextUtil.styledText(mHeartMsg.substring(0, 10), Typeface.NORMAL, Color.parseColor("#393939"), (int) text101.getTextSize()));
                    text101.append(TextUtil.styledText(mHeartMsg.substring(10, 15), Typeface.NORMAL, Color.parseColor("#fd5249"), (int) text101.getTextSize()));
                    text101.append(TextUtil.styledText(mHeartMsg.substring(15, mHeartMsg.length()), Typeface.NORMAL, Color.parseColor("#393939"), (int) text101.getTextSize()));
                }
            }


            // With the global love-styles flag set, history is requested and this profile's
            // is_love_styles_vote picks the section. Otherwise the result section is shown with
            // the event message.
            if (AppConstants.isLoveStylesVote) {
                loadLoveStylesHistory();
                showLoveStylesState();
            } else {
                m_arrSection[0].setVisibility(View.VISIBLE);
                m_arrSection[1].setVisibility(View.GONE);
                m_arrSection[2].setVisibility(View.GONE);
                TextView title = (TextView) mHeaderView.findViewById(R.id.tv_love_types_title);

                String mEventMsg = content209;
                if (getParentFragment() != null) {
                    mEventMsg = ((ProfileFragment) getParentFragment()).heartMessageEvent;
                }

                // The event message is split at 9, 14 and 21 into dark, red, dark and blue parts,
                // so it needs at least 21 characters.
                if (title != null && !TextUtil.isBlank(mEventMsg)) {
                    title.setText(TextUtil.styledText(mEventMsg.substring(0, 9), Typeface.NORMAL, Color.parseColor("#393939"), (int) title.getTextSize()));
                    title.append(TextUtil.styledText(mEventMsg.substring(9, 14), Typeface.NORMAL, Color.parseColor("#fd5249"), (int) title.getTextSize()));
                    title.append(TextUtil.styledText(mEventMsg.substring(14, 21), Typeface.NORMAL, Color.parseColor("#393939"), (int) title.getTextSize()));
                    title.append(TextUtil.styledText(mEventMsg.substring(21, mEventMsg.length()), Typeface.NORMAL, Color.parseColor("#12aeff"), (int) title.getTextSize()));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refetches the love-style answers and re-picks the section from the current
     * m_bLoveStylesMode.
     */
    public void reloadHistory() {
        loadLoveStylesHistory();
        showLoveStylesState();

    }

    /**
     * Raw ArrayAdapter of SurveyItem objects. Resource id 0 is passed because getView inflates its
     * own rows.
     */
    public class SurveyAdapter extends ArrayAdapter {
        public SurveyAdapter(Context context, List list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;

            // A new row gets a holder with m_nOptCnt option views. A recycled row's holder first
            // adds views if m_nOptCnt has grown since it was made.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_mind_survey, parent, false);
                h = new ViewHolder(convertView, position, parent);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
                h.ensureOptionViews(convertView, parent);
            }

            h.bindSurvey(position);


            //Prefetch, Load more
            if (position >= m_adapter.getCount() - 1) {
                // Paging runs when the last item binds and the adapter holds at least m_nCurPage *
                // 30 items. For example, after one page, 30 kept items give 30 >= 30 and load page
                // 2, while 28 kept items stop paging. Private surveys skipped from a page lower
                // the count, and m_bLoading blocks repeat calls.
                if (m_adapter.getCount() >= m_nCurPage * 30) {
                    loadSurveyHistory(0);
                }
            }


            return convertView;
        }

        private class ViewHolder implements View.OnClickListener {
            private int position;
            private TextView txtQuestion;
            private LinearLayout layoutChoices, layoutNoPost;

            /**
             * Inflates as many option rows as m_nOptCnt holds at this moment; ensureOptionViews
             * adds more later.
             */
            public ViewHolder(View v, int position, ViewGroup parent) {
                txtQuestion = (TextView) v.findViewById(R.id.tv_qustion);
                layoutChoices = (LinearLayout) v.findViewById(R.id.layout_choices);
                layoutNoPost = (LinearLayout) v.findViewById(R.id.layout_none_post);

                for (int i = 0; i < m_nOptCnt; i++) {
                    View optView = inflater.inflate(R.layout.list_item_mind_survey_option, parent, false);
                    layoutChoices.addView(optView);
                }

                v.findViewById(R.id.ib_action).setOnClickListener(this);
            }

            public void bindSurvey(int position) {
                // Stored on every bind so the action button opens the item this recycled row now
                // shows.
                this.position = position;

                SurveyItem item = (SurveyItem) getItem(position);

                txtQuestion.setText("Q. " + item.question);

                // Items the viewer has not voted on show the no-post layout instead of the
                // options.
                if (!item.isMyVote) {
                    layoutChoices.setVisibility(View.GONE);
                    layoutNoPost.setVisibility(View.VISIBLE);
                } else {
                    layoutChoices.setVisibility(View.VISIBLE);
                    layoutNoPost.setVisibility(View.GONE);

                    for (int i = 0; i < layoutChoices.getChildCount(); i++) {
                        View optView = layoutChoices.getChildAt(i);

                        // Rows beyond this item's option count stay attached but hidden, since a
                        // holder keeps the widest count seen.
                        if (i >= item.options.size()) {
                            optView.setVisibility(View.GONE);
                        } else {
                            optView.setVisibility(View.VISIBLE);

                            SurveyOption opt = item.options.get(i);
                            TextView txtOpt = (TextView) optView.findViewById(R.id.tv_content);
                            TextView txtRate = (TextView) optView.findViewById(R.id.tv_rate);

                            String colorTxtBasic = "#2b2b2b";

                            // The partner's choice gets a blue bar with white rate and option
                            // text. Other options keep dark text and a transparent bar.
                            if (opt.isPartnerSelected) {
                                txtRate.setTextColor(Color.WHITE);
                                optView.findViewById(R.id.left_rate).setBackgroundColor(Color.parseColor("#5ac7ff"));

                                colorTxtBasic = "#ffffff";
                            } else {
                                txtRate.setTextColor(Color.parseColor("#2b2b2b"));
                                optView.findViewById(R.id.left_rate).setBackgroundColor(Color.TRANSPARENT);
                            }

                            // The percent is selectedUserCount over voteUserCount, rounded; for
                            // example, 3 of 8 gives 37.5 and shows 38.
                            String percent = String.format(getString(R.string.rate_percent), Math.round(((float) opt.selectedUserCount / (float) item.voteUserCount) * 100));
                            txtRate.setText(percent);

                            SpannableStringBuilder sb;
                            // The viewer's own choice gets a fixed suffix after the option text,
                            // colored red.
                            if (opt.isMySelected) {
                                sb = new SpannableStringBuilder(opt.content + " (\ub098\uc758 \uc120\ud0dd)");
                                TextUtil.highlightText(sb, opt.content + " (\ub098\uc758 \uc120\ud0dd)", opt.content, colorTxtBasic);
                                TextUtil.highlightText(sb, opt.content + " (\ub098\uc758 \uc120\ud0dd)", " (\ub098\uc758 \uc120\ud0dd)", "#f23c3c");
                            } else {
                                sb = new SpannableStringBuilder(opt.content);
                                TextUtil.highlightText(sb, opt.content, opt.content, colorTxtBasic);
                            }

                            txtOpt.setText(sb);
                        }
                    }
                }
            }

            /**
             * Adds only the missing views, so a holder made when m_nOptCnt was 3 gains 2 when it
             * reaches 5. It never removes views.
             */
            public void ensureOptionViews(View root, ViewGroup parent) {
                if (layoutChoices.getChildCount() < m_nOptCnt) {
                    int missing = m_nOptCnt - layoutChoices.getChildCount();
                    for (int i = 0; i < missing; i++) {
                        View optView = inflater.inflate(R.layout.list_item_mind_survey_option, parent, false);
                        layoutChoices.addView(optView);
                    }

                    root.setTag(this);

                }
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ib_action) {
                    // getItem uses the position from the last bind, not the one passed at
                    // construction.
                    SurveyItem item = (SurveyItem) getItem(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("title", mNick);
                    bundle.putInt("from", 3);
                    bundle.putString("question", item.question + "");
                    bundle.putInt("survey_no", item.no);
                    bundle.putInt("vote_type", item.voteType);
                    // The second putInt for "from" replaces the earlier 3, so the opened page
                    // receives ProfileFragment.FROM_PROFILE along with the question, options and
                    // user number.
                    bundle.putInt("from", ProfileFragment.FROM_PROFILE);
                    bundle.putInt("user_no", m_nUserNo);

                    ArrayList<Integer> optsNo = new ArrayList<>();
                    ArrayList<String> options = new ArrayList<>();

                    for (int i = 0; i < item.options.size(); i++) {
                        optsNo.add(item.options.get(i).no);
                        options.add(item.options.get(i).content);
                    }
                    bundle.putIntegerArrayList("option_nos", optsNo);
                    bundle.putStringArrayList("option_contents", options);
                    ((MainActivity) activity).openPage(9, bundle);
                }
            }
        }
    }
}
