/*
 * Shows a paged list of reviews from getRenviLin in a RecyclerView. onCreateView reads
 * marriage_review and seq_type from the arguments, sets seqType to 1 when there are none, and
 * attaches an adapter over the reviews list. loadReviews runs from onResume and when scrolling
 * reaches the bottom. The loading flag stops a second request while one is pending, and each
 * non-empty reply moves page forward. ReviewHolder turns each JSON review into a masked name,
 * gender, age, region, message and dotted date.
 */
package app.profile;

import retrofit2.Call;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.Locale;

import app.model.Region;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.JsonUtil;
import app.util.Logger;
import com.google.gson.JsonObject;

public class RenviLinFragment extends BaseFragment {

    /**
     * Set while a request is pending and cleared in both callbacks, so a failure lets the same
     * page be retried.
     */
    private boolean loading = false;
    /**
     * The next page to request, starting at 1. Only a non-empty reply moves it forward, so an
     * empty last page is asked for again on later scrolls.
     */
    private int page = 1;
    /**
     * Holds the JSONObject items from every loaded page in order. It is only appended to, and the
     * adapter reads it directly.
     */
    private ArrayList reviews;
    private ReviewAdapter adapter;
    private Boolean marriageReview = false;
    private int seqType;

    public static RenviLinFragment newInstance(Bundle arguments) {
        RenviLinFragment f = new RenviLinFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.couple_review_fragment, container, false);
        super.bindViews(layout, inflater, container);

        if(getArguments() != null) {
            marriageReview = getArguments().getBoolean("marriage_review");
            seqType = getArguments().getInt("seq_type");
        } else {
            seqType = 1;
        }

        screenName = "RenviLinFragment";
        reviews = new ArrayList();

        RecyclerView listView = layout.findViewById(R.id.reviews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter = new ReviewAdapter());
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(1)) {
                    loadReviews();
                }
            }
        });

        return layout;
    }

    private void loadReviews() {
        if(loading) return;

        loading = true;

        // Reads page, seqType and marriageReview from fields that onCreateView sets. Android calls
        // onCreateView before onResume, so the first call sees them. marriageReview is sent as 1
        // or 0.
        final Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).getRenviLin("getRenviLin", AppConstants.userNo, "N", page, seqType,
                marriageReview ? 1 : 0);

        showLoading();
        call.enqueue(new ApiCallback(app, "getRenviLin") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                loading = false;
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                restartDismissTimer();

                // When list is missing, the adapter is still notified and loading is still
                // cleared, so scrolling can retry.
                JSONArray list = JsonUtil.getArray(response, "list");
                if(list != null) {
                    if(list.length() > 0) {
                        page++;
                    }

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = JsonUtil.getObject(list, i);
                        reviews.add(item);
                    }
                }
                // A full refresh rebinds every row, not only the newly appended ones.
                adapter.notifyDataSetChanged();

                loading = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A resume sends a request unless one is still pending. page and reviews are
        // kept, so it fetches the page after the last non-empty one and appends it.
        loadReviews();
    }

    // Adapters
    private class ReviewAdapter extends RecyclerView.Adapter<ReviewHolder> {

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        @Override
        public void onBindViewHolder(ReviewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.couple_review_item, parent, false);
            return new ReviewHolder(v);
        }
    }

    private class ReviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView profileImage;
        AnyTextView nicknameView;
        AnyTextView dateView;
        AnyTextView infoView;
        AnyTextView messageView;
        AnyTextView marriageBadge;

        private ReviewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profile_image);
            nicknameView = itemView.findViewById(R.id.label);
            infoView = itemView.findViewById(R.id.info_view);

            dateView = itemView.findViewById(R.id.date_view);
            messageView = itemView.findViewById(R.id.message_view);
            marriageBadge = itemView.findViewById(R.id.marriage_badge);

            // The message size comes from AppConfig.renviLinFontSize, in dip units.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppConfig.renviLinFontSize);
        }

        @Override
        public void onClick(View v) {
            Logger.debug("onClick : "+getAdapterPosition());
        }

        public void bindItem(int position) {
            // Each entry is a JSONObject, because loadReviews adds only those.
            JSONObject review = (JSONObject) reviews.get(position);

            boolean marriage = review.optBoolean("marriage", false);
            String f_nickname = review.optString("f_nickname");
            String f_sex = JsonUtil.getString(review, "f_sex");
            String f_review_day = JsonUtil.getString(review, "f_review_day");
            int f_age = review.optInt("global_age");
            String f_review_msg = JsonUtil.getString(review, "f_review_msg");
            int f_area_code1 = JsonUtil.getInt(review, "f_area_code1", 0);

            // Only the first character is shown. An empty nickname gives an empty name.
            String name = f_nickname.isEmpty() ? "" : f_nickname.substring(0, 1);
            // Only an f_sex of "1" selects the first label and the male drawable, and every other
            // value selects the second.
            String gender = f_sex.equals("1") ? "남" : "여";
            Region region = app.findCachedItem(f_area_code1);
            // This fallback label is kept when findCachedItem finds no region, for example when
            // f_area_code1 is missing and defaults to 0.
            String areaName = "미정";

            if(region != null) {
                areaName = region.name;
            }

            profileImage.setImageResource(gender.equals("남") ? R.drawable.profile_male : R.drawable.profile_female);

            nicknameView.setText(name);
            // Example: a nickname starting with K, f_sex "1", age 30 and region name R gives K***
            // (남/30세/R).
            infoView.setText(String.format(Locale.KOREA,"%s*** (%s/%d세/%s)", name, gender, f_age, areaName));
            messageView.setText(f_review_msg);
            // Each hyphen becomes a dot, so YYYY-MM-DD shows as YYYY.MM.DD.
            dateView.setText(f_review_day.replace("-", "."));

            if(marriage) {
                marriageBadge.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the badge's space, so rows with and without the badge keep the
                // same layout.
                marriageBadge.setVisibility(View.INVISIBLE);
            }
        }
    }
}
