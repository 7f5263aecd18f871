/*
 * Shows a list of best reviews built from locally stored text 36, and refreshes that text from the
 * server. onCreate observes viewModel.getText(36) and re-renders the list on every non-null value.
 * initViews adds the header and adapter, then observeLastId reads the newest stored text 36 once,
 * keeps its id and calls ApiRequest, which inserts the server rows through the same view model.
 * renderViews flattens the stored JSON into ReviewItem rows, and ReviewAdapter binds each row to
 * li_review_header_list. onCreate also sends one screen-access log request.
 */
package com.peldavio.someday.activity;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;
import app.util.AppConstants;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.TextUtil;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  베스트 리뷰 화면
*/
public class BestReviewActivity extends BaseActivity {

    private Context 		context;
    private ListView listView;
    private ReviewAdapter reviewAdapter;

    private View 					headerView = null;

    /**
     * Set only in observeLastId, just before each request, and used as the starting point for
     * fetchText; stays 0 when no text 36 is stored yet.
     */
    private int last_id = 0; //이전에 가져왔던 마지막 번호

    /**
     * 서버에서 텍스트 데이터를 가져와 저장한다
     */
    private void ApiRequest() {
        // Asks for type 36 entries after last_id. Every value in the reply that is itself a JSON
        // object becomes one ApiResponse row.
        ApiClient.getInstance().create(ApiService.class)
                .fetchText("text/fetch_text",last_id,36)
                .enqueue(new ApiCallback(this, "text/fetch_text") {

                    @Override
                    public void onSuccess(JSONObject mJObject) {
                        super.onSuccess(mJObject);

                        Iterator<String> iterator = mJObject.keys();
                        while(iterator.hasNext()) {
                            String key_name = iterator.next();
                            JSONObject jobj = mJObject.optJSONObject(key_name);
                            // Values that are not objects are skipped, so only row objects are
                            // stored.
                            if (jobj == null) continue;

                            // A missing id or updated_at falls back to 0, and a missing string
                            // falls back to empty.
                            ApiResponse response = new ApiResponse(
                                    0,
                                    jobj.optInt("id", 0),
                                    jobj.optString("tag_name",""),	//이름
                                    jobj.optString("value_text",""),		//JSON
                                    jobj.optInt("updated_at")	//갱신시간
                            );

                            // The list is not touched here; it is redrawn only through the
                            // getText(36) observer set in onCreate.
                            viewModel.insert(response);
                        }

                    }
                });
    }

    /**
     * Reads the newest stored text 36 a single time: the observer removes itself on its first
     * value. Without that removal, each later emission, such as one following ApiRequest's
     * inserts, would start another request.
     */
    private void observeLastId() {
        LiveData<ApiResponse> data = viewModel.getLastText(36);
        data.observe(this,(ApiResponse response) -> {

            if (response != null) {
                last_id = response.getId(); //마지막 번호 저장
            }
            else {
                last_id = 0;
            }

            //관찰 해지 처리
            data.removeObservers(this);

            //데이터 가져오기 처리
            ApiRequest();
        });
    }

    /**
     * Rebuilds the whole list from one stored text, clearing the adapter first so repeated
     * emissions replace rows instead of appending them. value_text is read as
     * {list:[{start_end_date, reviews:[...]}]}. Each review becomes one row, and only the first
     * review of a group carries that group's date as its section line. Example: groups of 3 and 2
     * reviews give 5 rows, with dates on rows 0 and 3. Relies on initViews having already created
     * reviewAdapter.
     */
    private void renderViews(ApiResponse response)
    {
        if (response == null) return;

        try {

            reviewAdapter.clear();
            JSONObject root = new JSONObject(response.getValueText());

            JSONArray list = JsonUtil.getJSONArray(root, "list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++)
                {
                    JSONObject obj = JsonUtil.getJSONObject(list, i);

                    String start_end_date = JsonUtil.getString(obj, "start_end_date");

                    JSONArray reviews = JsonUtil.getJSONArray(obj, "reviews");
                    if (reviews != null) {
                        for (int j = 0; j < reviews.length(); j++)
                        {
                            JSONObject review = JsonUtil.getJSONObject(reviews, j);

                            ReviewItem reviewItem = new ReviewItem();

                            if (j == 0) {
                                // Later rows in the group keep the empty default date, so bind
                                // hides their section line.
                                reviewItem.date = start_end_date;
                            }
                            reviewItem.review = review;

                            // put review
                            reviewAdapter.add(reviewItem);
                        }
                    }
                }

                reviewAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
        }
    }

    private void clickEvent() {
        //백버튼
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initViews() {

        // Inflated without a parent and added before the adapter is set. Positions passed to the
        // adapter do not count this header.
        headerView = View.inflate(getContext(),R.layout.header_best_review,null);

        listView = 	findViewById(R.id.listView);
        listView.addHeaderView(headerView);

        //어댑터 설정
        ArrayList<ReviewItem> reviewList = new ArrayList<ReviewItem>();
        // The adapter uses this list as its backing store, and renderViews fills it through clear
        // and add.
        reviewAdapter = new ReviewAdapter(getContext(),reviewList);
        listView.setAdapter(reviewAdapter);

        //제목 설정
        ((TextView)findViewById(R.id.tv_title)).setText("베스트 리뷰");

        //클릭 이벤트
        clickEvent();

        //리스트 데이터 관찰 :  현재 앱에 저장되어있는 Apitext 데이터중에 36번 읽기
        observeLastId();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bestreview);

        context = this;

        //리뷰 데이터 가져오기
        LiveData<ApiResponse> data = viewModel.getText(36);
        data.observe(this, response -> {

            if (response == null) {
                return;
            }

            renderViews(response);

        });

        logScreenAccess();

    }

    /**
     * Logs this screen for AppConstants.userNo. The callback does nothing beyond passing the
     * result to ApiCallback.
     */
    private void logScreenAccess() {
        ApiClient.getInstance().create(ApiService.class)
                .screenAccess("Log/screenAccess", AppConstants.userNo, (long)1,3)
                .enqueue(new ApiCallback(app, "Log/screenAccess") {
                    @Override
                    public void onSuccess(JSONObject mJObject) {
                        super.onSuccess(mJObject);
                    }
                });
    }

    // 리뷰 리스트 어댑터
    public class ReviewAdapter extends ArrayAdapter
    {
        /**
         * Created lazily on the first inflation, then reused for every later row.
         */
        private LayoutInflater inflater;

        public ReviewAdapter(Context context, List<ReviewItem> list)
        {
            super(context, 0, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Holder pattern: each inflated row looks up its views once and keeps them in its tag,
            // so a recycled row only needs bind.
            ReviewViewHolder viewHolder;
            if (convertView == null) {
                // inflate the layout
                if (inflater == null) {
                    inflater = (LayoutInflater)
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }

                convertView = inflater.inflate(R.layout.li_review_header_list, parent, false);
                viewHolder = new ReviewViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                // recycle the already inflated view
                viewHolder = (ReviewViewHolder) convertView.getTag();
            }
            // update the item view
            viewHolder.bind(position);
            return convertView;
        }

        private class ReviewViewHolder
        {
            private TextView line_title_tv;
            private TextView title_tv;
            private ImageView best_review_iv;

            private TextView title_tv2;
            private TextView name_sex_tv;
            private TextView content_tv;

            public ReviewViewHolder(View itemView, int position)
            {
                line_title_tv = itemView.findViewById(R.id.line_title_tv);
                title_tv = itemView.findViewById(R.id.title_tv);
                content_tv = itemView.findViewById(R.id.content_tv);
                name_sex_tv = itemView.findViewById(R.id.name_sex_tv);
                title_tv2 = itemView.findViewById(R.id.review_title_2);
                best_review_iv = itemView.findViewById(R.id.best_review_iv);

            }

            /**
             * Fills one row from its review JSON. The initial is the first character of
             * f_nickname, and f_sex "1" means 남 while any other value means 여; that choice also
             * picks the man or woman icon. Example: nickname "Abc", sex "1", mage "30" gives "A***
             * (남/30세/area)", where area is the name app.findCachedItem returns for f_area_code1.
             */
            public void bind(int position)
            {
                final ReviewItem item = (ReviewItem) getItem(position);

                Logger.log("pos : " + position);

                line_title_tv.setText(item.date);
                // The section line is shown only on rows that carry a group date.
                line_title_tv.setVisibility(!TextUtil.isEmpty(item.date)?View.VISIBLE:View.GONE);

                final JSONObject review = item.review;

                final String nickname = JsonUtil.getString(review, "f_nickname");
                String sex = JsonUtil.getString(review, "f_sex");
                // Dashes become dots, so yyyy-MM-dd shows as yyyy.MM.dd.
                String review_day = JsonUtil.getString(review, "f_review_day").replace("-", ".");
                String age = JsonUtil.getString(review, "mage");
                String reviewmsg = JsonUtil.getString(review, "f_review_msg");
                int user_area_code = JsonUtil.getInt(review, "f_area_code1", 0);

                Logger.log("pos : " + position + ", nickname : " + nickname);

                String title_tv = nickname.substring(0, 1);
                String male_female = sex.equals("1")?"남":"여";

                best_review_iv.setImageResource(male_female.equals("남")?R.drawable.ic_best_man:R.drawable.ic_best_woman);
                this.title_tv.setText(title_tv);
                // The joined text goes through Html.fromHtml, so markup inside the values is
                // rendered rather than shown literally.
                name_sex_tv.setText(Html.fromHtml(String.format("%s*** (%s/%s세/%s)", title_tv, male_female, age, app.findCachedItem(user_area_code).name)));
                content_tv.setText(review_day);
                title_tv2.setText(reviewmsg);
            }
        }
    }

    // 데이터 객체
    public class ReviewItem {
        /**
         * Empty by default, which bind treats as having no section line.
         */
        public String date = "";
        public JSONObject review;
    }

}
