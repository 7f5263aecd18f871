/*
 * Shows a member's profile photos in a swipeable, zoomable pager with a star rating bar. It either
 * lets the user rate another member's photos or shows how others rated the user's own photos.
 * Photo paths and matching user numbers come from the fragment arguments or from the next-target
 * request. The rated-info and photo-charm requests then fill charmList, whose entry at the pager's
 * current position drives the rating bar, score text and summary. A score is sent once the finger
 * lifts and 700 ms pass with no new touch; success moves to the next photo or, after the last one,
 * loads another member.
 */
package app.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import retrofit2.Call;
import app.callback.DialogClickListener;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Callback;
import app.lifecycle.LifecycleHelper;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.CaptureManager;
import app.util.DialogHelper;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.ResponseParser;
import app.util.StringUtil;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;
import com.bogdwellers.pinchtozoom.view.ImageViewPager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class PhotoCharmFragment extends BaseFragment implements LifecycleHelper.Listener {
    private ImageViewPager photoPager = null;
    /**
     * The adapter reads photoPaths on every getCount, so replacing photoPaths has to be followed
     * by notifyDataSetChanged, as clearView does.
     */
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Holds rating data for each photo, indexed by pager position. It is null until a request
     * returns, and updateRatingDisplay does nothing while it is null.
     */
    private JSONArray charmList = null;
    /**
     * Holds the reward settings from the rated-info response; showHeartCount reads the male and
     * female heart counts from it.
     */
    private JSONObject saveInfo = null;
    private ImageMatrixTouchHandler zoomTouchListener;
    private LifecycleHelper lifecycleHelper;
    /**
     * Holds photo URLs or local file paths; photoUserNos holds the user number string for the
     * photo at the same index.
     */
    private ArrayList photoPaths =  new ArrayList();
    private ArrayList photoUserNos =  new ArrayList();
    /**
     * Names the member whose photos are shown. It is -1 until set from the arguments or a
     * next-target response, and comparing it with AppConstants.userNo selects the own-photo view.
     */
    private int targetUserNo = -1;
    /**
     * With "Y", submitCharm asks before loading another member after the last photo; any other
     * value loads the next member without asking.
     */
    private String isMoreAlertYn = "Y";
    /**
     * When false, applyControlState hides the profile button, summary and stats, and skips the
     * delayed data request.
     */
    private boolean canCharm = true;
    private TextView hintText;
    private AnyButton hintButton;
    private ColoredRatingBar ratingBar = null;
    private TextView pageCounter;
    private AnyButton profileButton;
    private AnyTextView summaryText = null;
    private int screenWidth;
    /**
     * Cleared once the user accepts the continue question, so later list ends load the next member
     * without asking again.
     */
    private boolean canShowMore = true;
    private ConstraintLayout rootLayout;
    /**
     * Main-thread handler holding the pending submitCharmTask, so touch events and
     * scheduleCharmSubmit can cancel and repost it.
     */
    private Handler handler3 = new Handler(Looper.getMainLooper());
    // 별점 조작이 끝난 뒤 현재 사진의 점수가 바뀌었으면 저장
    private Runnable submitCharmTask = new Runnable() {
        @Override
        public void run() {
            // Doubles the star rating onto the score scale of the server fields: 3.5 stars become
            // 7, and the cast drops any fraction left after doubling.
            int userRate = (int) (PhotoCharmFragment.this.ratingBar.getRating() * 2);
            int currentPosition = photoPager.getCurrentItem();
            double charm;
            int charmedUserNo = 0;

            // Nothing is sent when the pager position has no matching user number.
            if (photoUserNos != null && photoUserNos.size() > currentPosition) {
                try {
                    // A user number that does not parse as an integer sends the app to the intro
                    // screen instead of rating.
                    charmedUserNo = Integer.parseInt((String) photoUserNos.get(currentPosition));
                } catch (NumberFormatException e) {
                    goToIntro();
                    return;
                }

                // The score the user gave this photo earlier, or 0 when the entry or field is
                // absent.
                charm = JsonUtil.optDouble(JsonUtil.getObjectAt(charmList, currentPosition), "f_charm", 0);
                Logger.log("f_charm : " + charm + ", charm : " + userRate);

                // Sends only a new, non-zero score: stored 7 with 3.5 stars gives 7 and nothing is
                // sent; 4 stars gives 8 and it is sent.
                if (charm != userRate && userRate > 0) {
                    submitCharm(charmedUserNo, userRate);
                }
            }
        }
    };

    private AnyTextView scoreText;
    private LinearLayout statsLayout;

    /**
     * Only the user's own photo view shows this hint and button; the button's visibility later
     * decides whether hint clicks open the info dialog.
     */
    private void showRateHint() {
        if (AppConstants.userNo == targetUserNo) {
            hintText.setText("사진평가를 더 빠르게 많이 받는 방법?");
            hintText.setVisibility(View.VISIBLE);
            hintButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 사진 평가 보상 하트 개수 안내 표시
     */
    private void showHeartCount() {
        // Gender 1 uses the male count, and any other gender value uses the female count.
        int target = JsonUtil.optInt(saveInfo, "f_heart_cnt_male");
        int weman = JsonUtil.optInt(saveInfo, "f_heart_cnt_female");

        if (AppConstants.gender != 1) {
            target = weman;
        }

        // A count below 1, including a missing field read as 0, hides the reward hint.
        if (target < 1) {
            hintText.setVisibility(View.INVISIBLE);
        } else {
            hintText.setText(Html.fromHtml("사진 평가를 해주시면 50장당 <font color='#FFA127'>하트 " + target + "개</font>를 드려요!"));
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task, so the intro screen is
     * left on its own.
     */
    private void goToIntro() {
        Intent i = new Intent(activity, IntroActivity.class);
        activity.startActivity(i);
        activity.finishAffinity();
    }

    /**
     * Asks for the next member to rate. On code 0 it replaces both photo lists, clears charmList,
     * resets the pager and then loads the user's ratings for the new photos. Any other code shows
     * the server message when there is one.
     */
    private void fetchNextTarget() {
        Call<JsonObject> request = ApiClient.getInstance().create(ApiService.class).getNextPhotoCharmTarget("getNextPhotoCharmTarget_v2", AppConstants.userNo);
        showLoading();
        request.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2") {

            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();

                ResponseParser.LifeResult result = ResponseParser.parse(json);
                if (result.code == 0) {
                    // The "photo" field holds comma-separated user numbers, so "12,34" becomes the
                    // list ["12","34"] in photoUserNos.
                    String charmedUser = JsonUtil.getString(json, "photo");
                    targetUserNo = JsonUtil.optInt(json, "target_user_no");
                    JSONArray temp = JsonUtil.getArray(json, "photo_list");
                    String photoPath = null;
                    JSONObject object = null;
                    ArrayList paths = new ArrayList();

                    for (int i = 0; i < temp.length(); i++) {
                        object = JsonUtil.getObjectAt(temp, i);
                        photoPath = JsonUtil.getString(object, "url");

                        // Empty URLs are skipped, so photoPaths can hold fewer entries than
                        // photo_list.
                        if (!StringUtil.isEmpty(photoPath)) {
                            paths.add(photoPath);
                        }
                    }

                    String[] temp2 = charmedUser.split(",");
                    photoPaths = paths;
                    photoUserNos = new ArrayList(Arrays.asList(temp2));
                    // Cleared before clearView, so that page changes caused by resetting the pager
                    // find no old ratings and return early.
                    charmList = null;
                    clearView();
                    fetchRatedInfo();
                } else if (!StringUtil.isEmpty(result.message)) {
                    new DialogHelper().showAlert(getContext(), result.message);
                }
            }
        });
    }

    /**
     * Used for the user's own photos: sends targetUserNo and the joined user numbers. Only
     * result_value 0 stores the averages and counts list and refreshes the display; any other
     * result leaves the view unchanged.
     */
    private void fetchPhotoCharm() {
        String temp = joinPhotoUserNos();
        Call<JsonObject> request = ApiClient.getInstance().create(ApiService.class).getPhotoCharm("getPhotoCharm", targetUserNo, temp);
        showLoading();
        request.enqueue(new ApiCallback(activity, "getPhotoCharm") {

            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();

                if (json.optInt("result_value", -1) == 0) {
                    charmList = JsonUtil.getArray(json, "list");
                    updateRatingDisplay();
                    showHeartCount();
                    showRateHint();
                }
            }
        });
    }

    /**
     * Loads the user's earlier scores for the current photos, along with the heart reward settings
     * and the stats message. This response is used without checking a result code.
     */
    private void fetchRatedInfo() {
        String temp = joinPhotoUserNos();
        Call<JsonObject> request = ApiClient.getInstance().create(ApiService.class).getPhotosRatedInfo("photo/photos_rated_info", AppConstants.userNo, temp, System.currentTimeMillis());
        showLoading();
        request.enqueue(new ApiCallback(activity, "photo/photos_rated_info") {

            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();

                charmList = JsonUtil.getArray(json, "list");
                saveInfo = JsonUtil.getObject(json, "save_info");
                // canBackPressed tests this message, so an empty value here blocks the back check.
                statsCountsMsg = JsonUtil.getString(json, "st_counts_msg");

                showHeartCount();
                updateRatingDisplay();
                showRateHint();
            }
        });
    }

    /**
     * Sends one score for the photo owner photoUserNo under targetUserNo. MainActivity.cachedFlag
     * is set before the request goes out, whatever the result.
     */
    private void submitCharm(int photoUserNo, int charm) {
        MainActivity.cachedFlag = true;
        Call<JsonObject> request =
                ApiClient.getInstance().create(ApiService.class).setPhotoCharm("setPhotoCharm", AppConstants.userNo,
                        String.valueOf(photoUserNo), String.valueOf(targetUserNo), String.valueOf(charm));
        showLoading();
        request.enqueue(new ApiCallback(activity, "setPhotoCharm") {

            @Override
            public void onFailure(Call call, Throwable error) {
                super.onFailure(call, error);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                restartDismissTimer();

                // Position and page count are read when the response arrives, not when the score
                // was sent.
                int currentPosition = photoPager.getCurrentItem();
                int count = photoPager.getAdapter().getCount();
                ResponseParser.LifeResult result = ResponseParser.parse(json);

                if (!StringUtil.isEmpty(result.message)) {
                    new DialogHelper().showAlert(getContext(), result.message);
                }

                statsCountsMsg = JsonUtil.getString(json, "st_counts_msg");

                // With 3 photos at position 1, 3 > 2 holds, so the pager moves to page 2 and the
                // ratings are reloaded. At position 2, 3 > 3 fails and the end-of-list branch
                // runs.
                if (count > currentPosition + 1) {
                    photoPager.setCurrentItem(currentPosition + 1);
                    fetchRatedInfo();
                } else if ("Y".equals(isMoreAlertYn) && canShowMore) {
                    DialogHelper dialog = new DialogHelper();
                    dialog.setButtonListener(new DialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only choice 1 loads the next member. The other choice keeps the last
                            // photo and leaves canShowMore set, so the question can come back
                            // after the next rating.
                            if (which == 1) {
                                canShowMore = false;
                                fetchNextTarget();
                            }
                        }
                    });
                    dialog.showChoiceAlert(getContext(), "다른 회원의 프로필 사진도 계속 보시겠습니까?", true, "확인", "취소");
                } else {
                    fetchNextTarget();
                }
            }
        });
    }

    /**
     * Asks whether the rate-more suggestion is available and stores the answer in
     * AppConfig.suggestRateMoreState as 1 or 0. Both numbers are passed to the server as given.
     */
    private void checkAlert(int my_no, int target_user_no) {
        Call<JsonObject> request =
                ApiClient.getInstance().create(ApiService.class).checkAlert("alert/check_alert", AppConstants.userNo, "gallery_suggest_rate_more",
                        my_no, target_user_no);
        request.enqueue(new ApiCallback(activity, "alert/check_alert") {

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                if (json.optBoolean("available", false)) {
                    AppConfig.suggestRateMoreState = 1;
                } else {
                    AppConfig.suggestRateMoreState = 0;
                }
            }
        });
    }

    /**
     * Joins the user numbers with "|". ["12","34"] builds "12|34|", and the trailing bar is then
     * dropped to give "12|34". A null or empty list returns "".
     */
    private String joinPhotoUserNos() {
        String temp = "";

        if (photoUserNos != null) {

            for (Iterator iterator = photoUserNos.iterator(); iterator.hasNext(); ) {
                String userNo = (String) iterator.next();
                temp = temp + userNo + "|";
            }
        }

        if (!StringUtil.isEmpty(temp)) {
            temp = temp.substring(0, temp.length() - 1);
        }

        return temp;
    }

    /**
     * Runs once the views are bound, and again from showRateInfoDialog after the flags are reset.
     */
    private void applyControlState() {
        if (!canCharm) {
            profileButton.setVisibility(View.INVISIBLE);
            summaryText.setVisibility(View.INVISIBLE);
            statsLayout.setVisibility(View.INVISIBLE);
        }

        if (canCharm) {
            // After 400 ms, own photos load averages through fetchPhotoCharm. Other members'
            // photos hide the score text and load the user's earlier scores.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (targetUserNo == AppConstants.userNo) {
                        fetchPhotoCharm();
                    } else {
                        scoreText.setVisibility(View.GONE);
                        fetchRatedInfo();
                    }
                }
            }, 400);
        }

        if (app != null) {
            // Calls CaptureManager.block and pauses capture watching when the photos belong to
            // another member or the gender value is 2, the same rule onResume applies.
            if (AppConstants.userNo != targetUserNo || AppConstants.gender == 2) {
                CaptureManager.block(activity);

                if (lifecycleHelper != null) {
                    lifecycleHelper.pause();
                }
            }
        }
    }

    /**
     * Resets the view for a newly loaded photo list to page 1 with an empty rating; the profile
     * button shows only when app.isVisibleInSomeList holds for the target.
     */
    private void clearView() {
        boolean profiled = app.isVisibleInSomeList(targetUserNo);
        profileButton.setVisibility(profiled ? View.VISIBLE : View.GONE);
        pageCounter.setText("1 / " + photoPaths.size());
        pagerAdapter.notifyDataSetChanged();
        photoPager.setCurrentItem(0);
        ratingBar.setRating(0);
        scoreText.setText("0.0");
    }

    /**
     * Fills the rating area from the charmList entry at the current page. Own photos show
     * read-only averages and a summary; another member's photos show the user's earlier score on
     * an editable bar.
     */
    private void updateRatingDisplay() {
        final String FEMALE = "여자", MALE = "남자";

        if (charmList == null) {
            return;
        }

        int currentPosition = photoPager.getCurrentItem();

        if (targetUserNo == AppConstants.userNo) {
            profileButton.setVisibility(View.GONE);
            ratingBar.setIndicator(true);

            final JSONObject temp = JsonUtil.getObjectAt(charmList, currentPosition);
            double user_charm = JsonUtil.getDouble(temp, "avg_charm");
            int counts = JsonUtil.optInt(temp, "counts");

            if (counts > 0) {
                // Rounds before halving: an average of 7.4 rounds to 7 and shows 3.5 stars, while
                // the score text keeps 7.4.
                ratingBar.setRating((float) (Math.round(user_charm) / 2.0));
                scoreText.setText(String.valueOf(user_charm));
                String message = "이 사진을 " + counts + "명의 " + (AppConstants.gender == 1 ? FEMALE : MALE) + "들은 이렇게 바라봅니다!";
                String target = counts + "명";
                // Wraps the "N명" part of the message in a color tag; with counts 5 the text "5명"
                // is highlighted.
                String messageHighlight = message.replace(target, "<font color='#ffa126'>" + target + "</font>");

                // At 100 or more the message uses a fixed 100 with "이상", so 250 ratings still show
                // 100.
                if (counts >= 100) {
                    message = "이 사진을 " + 100 + "명 이상의 " + (AppConstants.gender == 1 ? FEMALE : MALE) + "들은 이렇게 바라봅니다!";
                    target = 100 + "명 이상";
                    messageHighlight = message.replace(target, "<font color='#ffa126'>" + target + "</font>");
                }

                summaryText.setText(Html.fromHtml(messageHighlight));
            } else {
                // With no ratings yet, the bar is cleared and the score shows "?".
                summaryText.setText("이 사진은 아직 회원들이 평가하지 않았습니다.");
                ratingBar.setRating(0);
                scoreText.setText("?");
            }
        } else {
            profileButton.setVisibility(app.isVisibleInSomeList(targetUserNo) ? View.VISIBLE : View.GONE);
            ratingBar.setIndicator(false);

            JSONObject temp = JsonUtil.getObjectAt(charmList, currentPosition);
            // The user's earlier score for this photo, 0 if none, shown with the same
            // round-then-halve rule.
            double charm = JsonUtil.optDouble(temp, "point", 0);
            ratingBar.setRating((float) (Math.round(charm) / 2.0));
            scoreText.setText(String.valueOf(charm));
            summaryText.setText("이 분이 프로필 사진을 잘 선택하게 도와주세요!");
        }
    }

    /**
     * Empty target of the root layout click listener.
     */
    private static void noOp(View view) {
    }

    public static PhotoCharmFragment newInstance(int screenNo, Bundle extras) {
        PhotoCharmFragment f = new PhotoCharmFragment();
        f.setArguments(extras != null ? extras : new Bundle());
        // screenIndex is set directly; arguments carry the photo paths, user numbers, index and
        // flags. Without them (page 25 from my info) the next member's photos are fetched to rate.
        f.screenIndex = screenNo;
        return f;
    }

    /**
     * Set from the latest rated-info or setPhotoCharm response.
     */
    private String statsCountsMsg = "";

    /**
     * Returns true only after a response has supplied a non-empty stats message.
     */
    public boolean canBackPressed() {
        Logger.log("canBackPressed, m_st_counts_msg : " + statsCountsMsg);

        return !StringUtil.isEmpty(statsCountsMsg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The helper gets this fragment as its Listener, so its capture events arrive in
        // onCaptureDetected and onCaptureReset.
        lifecycleHelper = new LifecycleHelper(activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View v = layoutinflater.inflate(R.layout.fragment_photo_charm, viewgroup, false);
        super.bindViews(v, layoutinflater, viewgroup);
        screenName = "GalleryFragment";
        screenWidth = (activity.getResources().getDisplayMetrics()).widthPixels;
        Log.i("SomeDay", "width = " + screenWidth);

        // Runs only while the cached state is unknown (-1) and the gender value is 2; once the
        // state is set to 0 or 1, later instances skip the request.
        if (AppConfig.suggestRateMoreState == -1 && AppConstants.gender == 2) {
            checkAlert(0, 0);
        }

        return v;
    }

    @Override
    public void onViewBound(View v) {
        rootLayout = v.findViewById(R.id.root_layout);
        // A click listener makes the root view consume taps, so they do not reach views under this
        // fragment.
        rootLayout.setOnClickListener(dummy -> noOp(dummy));
        zoomTouchListener = new ImageMatrixTouchHandler(activity);

        // Lists come from the arguments. When the paths are absent, an empty list keeps the pager
        // count at 0 until the next-target response replaces it.
        photoPaths = getArguments().getStringArrayList("photo_paths");
        photoUserNos = getArguments().getStringArrayList("photo_paths_no");
        if (photoPaths == null) { photoPaths = new ArrayList(); fetchNextTarget(); }
        targetUserNo = getArguments().getInt("user_no", -1);
        isMoreAlertYn = getArguments().getString("is_more_alert_yn", "Y");
        // A missing key counts as "Y"; any other value turns rating off.
        canCharm = getArguments().getString("is_can_charm", "Y").equals("Y");
        Logger.log("m_target_user_no : " + targetUserNo);
        Logger.log("m_is_can_charm : " + canCharm);
        hintText = (TextView) v.findViewById(R.id.hint_text);
        hintButton = (AnyButton) v.findViewById(R.id.hint_button);
        pageCounter = (TextView) v.findViewById(R.id.page_counter);
        profileButton = (AnyButton) v.findViewById(R.id.profile_btn);
        summaryText = (AnyTextView) v.findViewById(R.id.summary);
        statsLayout = (LinearLayout) v.findViewById(R.id.stats_layout);
        scoreText = (AnyTextView) v.findViewById(R.id.avg_score);

        final StringBuilder sb = new StringBuilder();
        // The index argument is 0-based, so index 2 with 5 photos shows "3 / 5".
        sb.append(getArguments().getInt("index", 0) + 1).append(" / ").append(photoPaths.size());
        pageCounter.setText(sb);

        profileButton.setVisibility(View.GONE);
        ratingBar = (ColoredRatingBar) v.findViewById(R.id.ratingbar);
        photoPager = (ImageViewPager) v.findViewById(R.id.photo_pager);

        hintText.setVisibility(View.INVISIBLE);
        hintButton.setVisibility(View.GONE);
        pagerAdapter = new PhotoPagerAdapter();
        photoPager.setAdapter(pagerAdapter);
        photoPager.setCurrentItem(getArguments().getInt("index"));
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the counter and shows the rating data for the newly selected photo.
                pageCounter.setText(Integer.toString(position + 1) + " / " + photoPager.getAdapter().getCount());
                updateRatingDisplay();
            }
        });

        v.findViewById(R.id.profile_back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });
        profileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((MainActivity) activity).removeFragmentById(43);
                        ((MainActivity) activity).removeFragmentById(42);
                        ((MainActivity) activity).removeFragmentById(3);

                        // Passes the target member number under both user_no and user_name, with
                        // from set to 2.
                        Bundle extras = new Bundle();
                        extras.putInt("from", 2);
                        extras.putInt("user_no", targetUserNo);
                        extras.putInt("user_name", targetUserNo);
                        extras.putBoolean("is_today_some", app.isTodaySome(targetUserNo));
                        ((MainActivity) activity).openPage(3, extras);
                    }
                });
            }
        });
        // Down and move events cancel a pending submission, and up schedules one 700 ms later.
        // Returning false lets the rating bar still handle the touch itself.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log("event.getAction() : " + event.getAction());

                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    handler3.removeCallbacks(submitCharmTask);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scheduleCharmSubmit();
                }

                return false;
            }
        });
        ratingBar.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingChangeListener() {

            @Override
            public void onRatingChanged(final ColoredRatingBar ratingBar, float rating, boolean fromUser) {
                // Shows the doubled value live while the bar changes, so 4.5 stars display "9.0".
                scoreText.setText(String.valueOf(rating * 2));
            }
        });
        hintText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the dialog only while the hint button is visible, which happens only in
                // the own-photo view.
                if (hintButton.getVisibility() == View.VISIBLE) {
                    showRateInfoDialog();
                }
            }
        });
        hintButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hintButton.getVisibility() == View.VISIBLE) {
                    showRateInfoDialog();
                }
            }
        });

        applyControlState();
    }

    /**
     * Builds one page per entry of photoPaths, each a square image sized to the screen width.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            ImageView image = (ImageView) v.findViewById(R.id.fullscreen_image);
            // Clearing the image before removing the page drops its reference to the loaded
            // bitmap.
            image.setImageResource(0);
            container.removeView(v);
        }

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged, which
            // clearView relies on when the whole photo list is replaced.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View v = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_photo_pager, null);
            final ImageView image = (ImageView) v.findViewById(R.id.fullscreen_image);

            // A width of 0 or less gives a black background; otherwise grey shows until the photo
            // loads. Both sides of the layout use the width, so a 1080-pixel screen gives a 1080
            // by 1080 image.
            if (screenWidth <= 0) {
                image.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                image.setBackgroundColor(Color.parseColor("#999999"));
            }

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(screenWidth, screenWidth);
            image.setLayoutParams(layoutParam);
            container.addView(v);

            // Paths containing "http" load as URLs; any other path loads as a local file.
            if (((String) photoPaths.get(position)).contains("http")) {
                Picasso.get().load((String) photoPaths.get(position)).into(image, new Callback() {

                    @Override
                    public void onSuccess() {
                        // Zoom is attached only after a successful load, so a failed load keeps
                        // the grey background and no zoom.
                        image.setOnTouchListener(zoomTouchListener);
                        image.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            } else {
                Picasso.get().load(new File((String) photoPaths.get(position))).into(image, new Callback() {

                    @Override
                    public void onSuccess() {
                        image.setOnTouchListener(zoomTouchListener);
                        image.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }

            return v;
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }
    }

    /**
     * Called when the helper detects a capture. Shows a dialog that cannot be cancelled, saying
     * only the user's own profile editing screen can be captured, never the screens others see.
     */
    @Override
    public void onCaptureDetected(String path) {

        new MaterialDialog.Builder(activity)
                .contentColor(ContextCompat.getColor(activity, R.color.sd_text_black))
                .content("혹시 사진이 캡처되서 놀라셨나요?\n\n"
                        + "안심하세요!\n회원님이 본인 프로필을 확인하고, 수정하는 이 화면만 캡처가 됩니다.\n\n"
                        + "그리고 상대가 보는 회원님의 프로필, 사진 화면은 절대로 캡처되지 않습니다.\n\n"
                        + "썸데이는 회원님의 개인정보를 소중하게 생각하며, 안심하시고 서비스를 이용하셔도 좋습니다.")
                .title(R.string.alert)
                .positiveText("확인")
                .cancelable(false)
                .show();
    }

    @Override
    public void onCaptureReset() {

    }

    /**
     * Spinner and overlay errors are logged and ignored. Capture is blocked and watching paused
     * for another member's photos or gender value 2; otherwise watching resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            super.setSpinnerVisible(false);
            super.setOverlayVisible(false);
        } catch (Exception e) {
            Logger.logError(e);
        }

        if (app != null) {
            if (AppConstants.userNo != targetUserNo) {
                CaptureManager.block(activity);

                if (lifecycleHelper != null) {
                    lifecycleHelper.pause();
                }
            } else if (AppConstants.gender == 2) {
                CaptureManager.block(activity);

                if (lifecycleHelper != null) {
                    lifecycleHelper.pause();
                }
            } else {
                if (lifecycleHelper != null) {
                    lifecycleHelper.resume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Watching stops whenever the fragment leaves the foreground.
        if (lifecycleHelper != null) {
            lifecycleHelper.pause();
        }
    }

    /**
     * Each call restarts the 700 ms wait, so only the last lift inside that window sends a score.
     */
    protected void scheduleCharmSubmit() {
        handler3.removeCallbacks(submitCharmTask);
        handler3.postDelayed(submitCharmTask, 700);
    }

    /**
     * MainActivity calls this when a charm page opened from here closes, so the ratings and the
     * reward info are read again.
     */
    public void refresh(int type, int chargePoint) {
        fetchRatedInfo();
    }

    public String getStatsCountsMsg() {
        return statsCountsMsg;
    }

    /**
     * Explains how to get more ratings. Choice 1 switches from the user's own photos to rating
     * others: targetUserNo is reset to -1, the hint is hidden, the flags return to their defaults,
     * the controls are reapplied and the next member is fetched.
     */
    private void showRateInfoDialog() {
        DialogHelper dialog = new DialogHelper();
        dialog.setButtonListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    targetUserNo = -1;
                    hintText.setVisibility(View.INVISIBLE);
                    hintButton.setVisibility(View.GONE);
                    isMoreAlertYn = "Y";
                    canCharm = true;
                    applyControlState();
                    fetchNextTarget();
                }
            }
        });

        dialog.buildAlert(getContext(),
                "사진평가 받기 안내",
                "사진평가를 더 빠르게 많이 받을 수 있는 방법을 알려드립니다.\n\n"
                        + "1. 이성의 사진을 평가해 주세요.\n"
                        + "2. 썸데이에 자주 접속해 주세요.",
                false,
                "사진 평가하기",
                "확인"
        );
    }
}
