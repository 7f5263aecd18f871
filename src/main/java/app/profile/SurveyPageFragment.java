/*
 * Shows a paged list of survey questions fetched from the server and opens a detail page when a
 * row is tapped. loadSurveyPage requests one page at a time, parses the reply into SurveyItem
 * rows, appends them to the adapter and advances m_list_page. The adapter's getView starts the
 * next request when the last loaded row is drawn, and m_bReqList keeps requests from overlapping.
 * When SurveyFragment2.beforeSurveyNo is positive, one large request is made instead and the list
 * scrolls to that survey. Each successful list load also refreshes a heart count shown in the
 * footer.
 */
package app.profile;

import retrofit2.Call;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConstants;
import app.util.Logger;
import app.model.SurveyItem;
import app.model.SurveyOption;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.gson.JsonObject;

public class SurveyPageFragment extends BaseFragment implements View.OnClickListener {
    private ListView m_survey_list;
    private SurveyAdapter m_adapter;
    private View m_footer_view;
    private int m_selected_tab = -1;                    // 선택된 탭
    private int m_list_page = 0;                        // 스크롤 페이지 번호
    /**
     * True while a list request is in flight; it is set before enqueue and cleared in both
     * callbacks, so getView cannot fire duplicate page loads.
     */
    private boolean m_bReqList = false;
    private boolean m_bLoaded = false;
    /**
     * Each request asks for one more item than this, 31, so that a full reply signals that more
     * pages exist.
     */
    private int m_list_page_item_count = 30;            // 페이지당 로딩 아이템 수

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_list, container, false);
        super.bindViews(view, inflater, container);

        super.setTitle(getString(R.string.menu_msg_vote));
        super.setOverlayVisible(true);

        // resetSurveys uses m_adapter and m_footer_view, so it relies on onViewBound having run
        // during bindViews above.
        resetSurveys(0);
        screenName = "SurveyPageFragment";
        return view;
    }

    /**
     * Only stores the value; it takes effect in the next request built by loadSurveyPage.
     */
    public void setSelectedTab(int tab) {
        m_selected_tab = tab;
    }

    @Override
    public void onViewBound(View root) {
        m_survey_list = root.findViewById(R.id.survey_list);

        m_footer_view = View.inflate(getHostActivity(), R.layout.status_bar_item, null);
        // The footer row holds the loading indicator, the reload button and the heart count, and
        // it is added before setAdapter.
        m_survey_list.addFooterView(m_footer_view);
        m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

        m_footer_view.findViewById(R.id.reload_btn).setOnClickListener(this);

        m_adapter = new SurveyAdapter(getHostActivity(), new ArrayList<SurveyItem>());
        m_survey_list.setAdapter(m_adapter);
    }

    /**
     * Scans the adapter linearly and stops at the first item with the matching number; the list is
     * refreshed even when nothing matches.
     */
    public void markVoted(int no) {
        // 해당 설문을 찾아서 응답상태로 UI를 리프레시한다.
        for(int i = 0; i < m_adapter.getCount(); i++) {
            if(((SurveyItem)m_adapter.getItem(i)).no == no) {
                ((SurveyItem)m_adapter.getItem(i)).isVote = true;
                break;
            }
        }
        m_adapter.notifyDataSetChanged();
    }

    public class SurveyAdapter extends ArrayAdapter {
        public SurveyAdapter(Context context, List<SurveyItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.debug("SurveyAdapter getView, position : " + position);

            SurveyViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.survey_list_item, parent, false);
                // A holder is created only for a fresh row; recycled rows reuse the holder stored
                // in their tag and are rebound below.
                viewHolder = new SurveyViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SurveyViewHolder) convertView.getTag();
            }
            viewHolder.bind(position);

            // 다음 페이지 로딩 처리
            if(position == m_list_page * m_list_page_item_count - 1 && !m_bReqList) {
                // Fires when the row being drawn is the last loaded one. After page 0, m_list_page
                // is 1, so row 29 triggers the next load; after page 1, row 59 does. While
                // m_list_page is 0 the target is -1 and never matches.
                loadSurveyPage();
            }

            return convertView;
        }

        private class SurveyViewHolder implements View.OnClickListener {
            private TextView voteButton;
            private TextView questionView;
            /**
             * Updated by bind on every getView call, so clicks on a recycled row open the item the
             * row currently shows.
             */
            private int position;

            public SurveyViewHolder(View view, int position) {
                this.questionView = (TextView) view.findViewById(R.id.question);
                this.voteButton = (TextView) view.findViewById(R.id.vote_btn);

                view.findViewById(R.id.question_layout).setOnClickListener(this);
                view.findViewById(R.id.vote_btn_layout).setOnClickListener(this);
            }

            /**
             * Unvoted items show the vote label on red and voted items the finished label on grey.
             */
            public void bind(int position) {
                this.position = position;
                SurveyItem item = (SurveyItem)getItem(position);
                this.questionView.setText("Q. " + item.question);

                // 상태에 따른 동작 설정
                if(!item.isVote) {
                    this.voteButton.setBackgroundColor(Color.parseColor("#ff1e1d"));
                    this.voteButton.setText(R.string.vote);
                } else {
                    this.voteButton.setBackgroundColor(Color.parseColor("#c5c5c5"));
                    this.voteButton.setText(R.string.vote_finish2);
                }
            }

            @Override
            public void onClick(View v) {
                Logger.debug("onClick : " + v.getId());
                switch (v.getId()) {
                    case R.id.question_layout:
                    case R.id.vote_btn_layout:
                        // 해당 설문이 응답된 설문인지 체크해서 어떤 페이지로 이동시킬 것인지 결정
                        helper.sendEvent("onVote", position);
                        openSurveyDetail(position);
                        break;
                }
            }
        }
    }

    /**
     * The tab ids pass 0 to 3 to resetSurveys, while the footer's reload button requests the
     * current page again without clearing the list.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.select_all:
                resetSurveys(0);
                break;
            case R.id.select_easy:
                resetSurveys(1);
                break;
            case R.id.select_middle:
                resetSurveys(2);
                break;
            case R.id.select_hard:
                resetSurveys(3);
                break;

            case R.id.reload_btn:
                reloadSurveys();
                break;
        }
    }

    // 새로 로딩
    private void reloadSurveys() {
        loadSurveyPage();
    }

    // 설문 리셋
    private void resetSurveys(int tab) {
        // Clears all rows and restarts at page 0; the tab argument is not stored here, so
        // m_selected_tab keeps its value.
        m_adapter.clear();
        m_adapter.notifyDataSetChanged();

        m_list_page = 0;
        loadSurveyPage();
    }

    // 하트 설정 값을 쿼리
    private void loadHeartCount() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getHeartSaveList("heart_savelist", AppConstants.userNo, AppConstants.userNo);
        call.enqueue(new ApiCallback(activity, "heart_savelist") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                try {
                    String result_msg = json.getString("result_msg");
                    // The count is read from the object under key "3"; a missing key or field
                    // lands in the catch and leaves the footer text unchanged.
                    JSONObject result_data = json.getJSONObject("3");
                    String heart_cnt = result_data.getString("heart_cnt");


                    TextView heart_count = (TextView) m_footer_view.findViewById(R.id.heart_count);
                    heart_count.setText("하트 " + heart_cnt + "개");


                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Logger.error(ex);
                }
            }
        });
    }

    /// 최초 설문 리스트 로딩
    private void loadSurveyPage() {

        // Hidden while the request runs; the success handler decides whether to show it again.
        m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);

        String offset;
        String count;
        // With a pending survey number from SurveyFragment2, one request fetches up to 500 items
        // from the start so that the target row can be found in a single reply.
        if(SurveyFragment2.beforeSurveyNo > 0) {
            offset = "0";
            count = "500";
        } else {
            if(m_list_page == 0) {
                offset = "0";
                count = String.valueOf(m_list_page_item_count + 1);
            } else {
                // The offset equals m_list_page times the page size: page 1 gives 30 and page 2
                // gives 60, and the extra item in count only probes for more.
                offset = String.valueOf(m_list_page_item_count + (m_list_page - 1) * m_list_page_item_count);
                count = String.valueOf(m_list_page_item_count + 1);
            }
        }

        // user_type is 1 in debug mode and 2 otherwise; the tab sent is "-1" for tab 0 and the tab
        // minus one for any other value.
        int user_type = 2;
        if(Logger.debugMode) user_type = 1;
        // 설문리스트 불러오기
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getSurveyQuestions("getSurveyQuestions", ""+AppConstants.userNo, offset, count, (m_selected_tab == 0) ? "-1" : ""+(m_selected_tab - 1), user_type);
        // Set before enqueue, so getView calls made while waiting cannot start a second request.
        m_bReqList = true;
        showLoading();
        call.enqueue(new ApiCallback(app, "getSurveyQuestions") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // Clearing the flag on failure lets a later scroll or the reload button retry,
                // since m_list_page has not advanced.
                m_bReqList = false;
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);


                m_bReqList = false;
                restartDismissTimer();
                // The heart count refresh is chained to every successful list load.
                loadHeartCount();

                try {
                    m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
                    JSONArray list_data = json.getJSONArray("list_data");
                    int count = list_data.length();

                    // An empty reply means there is nothing more to load.
                    if(count < 1) {
                        // 모두 다 로딩한 상태
                        m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                        return;
                    }

                    int i_count;
                    if(m_list_page == 0) {
                        // On the first page, 31 items mean at least one more page exists, so only
                        // 30 are added and the footer stays visible; a reply of 12 items adds all
                        // 12 and hides the footer.
                        if(count == m_list_page_item_count + 1) {
                            i_count = m_list_page_item_count;
                            // 더 로딩할 게 있는 상태
                            m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);

                        } else {
                            i_count = count;
                            // 다 로딩된 상태
                            m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                        }
                    } else {
                        // Later pages add at most 30 items, and the footer is hidden only when
                        // fewer than 10 arrive.
                        i_count = Math.min(count, m_list_page_item_count);
                        if(count < 10) {
                            // 다 로딩된 상태
                            m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                        } else {
                            // 더 로딩할 게 있는 상태
                            m_footer_view.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
                        }
                    }

                    int m_list_selected_index = -1;
                    for (int i = 0; i < i_count; i++) {
                        SurveyItem item = new SurveyItem();
                        JSONObject one = list_data.getJSONObject(i);
                        item.no = one.getInt("no");
                        item.question = one.getString("question");
                        item.isVote = one.getBoolean("is_vote");
                        item.voteType = one.getInt("vote_type");

                        JSONArray vote_option = one.getJSONArray("vote_option");
                        for(int io = 0; io < vote_option.length(); io++) {
                            SurveyOption so = new SurveyOption();

                            JSONObject sone = vote_option.getJSONObject(io);

                            so.no = sone.getInt("no");
                            so.content = sone.getString("content");

                            item.options.add(so);
                        }

                        if(item.no == SurveyFragment2.beforeSurveyNo) {
                            // Read before the add below, so it equals the index the matching item
                            // is about to get.
                            m_list_selected_index = m_adapter.getCount();

                            final Handler handler = new Handler(Looper.getMainLooper());

                            // Clears the pending survey number on the main thread 1.5 seconds
                            // later, so later loads return to normal paging.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SurveyFragment2.beforeSurveyNo = -1;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, 1500);
                        }

                        // add item to adapter
                        m_adapter.add(item);
                    }

                    // notify adapter
                    m_adapter.notifyDataSetChanged();

                    // Advances only after a non-empty reply is parsed; an empty reply or a JSON
                    // error thrown earlier leaves the page number unchanged.
                    m_list_page++;

                    Logger.debug("m_list_selected_index : " + m_list_selected_index);

                    if(m_list_selected_index > -1) {
                        // Scrolls to the survey remembered in SurveyFragment2.
                        m_survey_list.setSelection(m_list_selected_index);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Logger.error(ex);
                }
            }
        });
    }

    private void openSurveyDetail(int position) {

        // Ignores positions past the adapter's end, such as the footer row.
        if(m_adapter.getCount() > position) {
            SurveyItem selected_item = (SurveyItem)m_adapter.getItem(position);

            Bundle args = new Bundle();
            args.putString("title", getString(R.string.menu_msg_vote));
            args.putInt("from", 8);
            args.putString("question", ""+selected_item.question);
            args.putInt("survey_no", selected_item.no);
            args.putInt("vote_type", selected_item.voteType);
            args.putInt("selected_tab", m_selected_tab);


            // The options are sent as two parallel lists of equal length, holding numbers and
            // contents by matching index.
            ArrayList<Integer> option_nos = new ArrayList<>();
            ArrayList<String> option_contents =  new ArrayList<>();
            for(int j = 0; j < selected_item.options.size(); j++) {
                option_nos.add(selected_item.options.get(j).no);
                option_contents.add(""+selected_item.options.get(j).content);
            }
            args.putIntegerArrayList("option_nos", option_nos);
            args.putStringArrayList("option_contents", option_contents);

            // Voted surveys open page 10 and unvoted ones page 9, both with "from" set to 8.
            if(selected_item.isVote) {
                ((MainActivity)getHostActivity()).openPage(10, args);
            } else {
                ((MainActivity)getHostActivity()).openPage(9, args);
            }
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // The title and overlay are restored only while the fragment is visible.
        if(isFragmentVisible()) {
            super.setTitle(getString(R.string.menu_msg_vote));
            super.setOverlayVisible(true);
        }
    }
}
