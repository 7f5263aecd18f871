/*
 * Shows a paged list of notifications and registers itself as tab 0 of its parent tabs fragment.
 * loadNotifications fetches pages from the notification list endpoint, drops filtered rows and
 * fills NotificationAdapter. The adapter's getView asks for the next page when the last row is
 * drawn. A header built from a separately requested JSON block is placed above the list. Tapping a
 * row runs status checks or dialogs; for an unread row it then sends a read request before the
 * parent opens the row's link target. The loading and endReached flags and pageNumber are shared
 * by the loading paths.
 */
package app.notification;

import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.ClickableLinkMovement;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.profile.BaseDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

import app.model.NotificationItem;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.text.TypefaceSpan;

public class NotificationFragment extends BaseDialogFragment {

    private ListView listView;
    private ImageView emptyImage;

    NotificationAdapter adapter;
    private SimpleDateFormat displayDateFormat, dateOnlyFormat, dateTimeFormat;
    /**
     * Format strings indexed by notification type, replaced on every successful page load and read
     * by the view holder for types outside 2 to 8.
     */
    private JSONArray messageFormats;
    private View headerView;
    /**
     * Stays null until the response to request 47 parses; showHeaderView builds the header only
     * once it is set.
     */
    private JSONObject headerData;
    /**
     * Empty bundle passed unchanged to openLinkTarget for every opened row.
     */
    private Bundle extraArgs = new Bundle();
    private final int initialOffset = 0;
    /**
     * Next page to request, starting at 1; advanced after every successful response, even one
     * whose JSON fails to parse, and set back to 1 by a reset.
     */
    private int pageNumber = 1;
    /**
     * Once true, checkLoadMore sends no more requests; only a short page sets it.
     */
    private boolean endReached = false;
    /**
     * True from the start of a request until its callback runs, so checkLoadMore never sends a
     * second request while one is in flight.
     */
    private boolean loading = false;
    private int pageSize = 50;
    /**
     * Filled by loadHeaderText and used as the title and message template of the dialog for rows
     * with joinState "3"; both stay empty until that response parses.
     */
    private String headerTitle = "";
    private String headerText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent must be a NotificationTabsFragment or the cast throws; index 0 matches the
        // removal in onDestroy.
        if (getParentFragment() != null) {
            ((NotificationTabsFragment) getParentFragment()).addTabFragment(0, this);
        }
    }

    /**
     * A reset only rewinds pageNumber; the adapter is cleared when the page 1 response arrives, so
     * old rows stay visible until then.
     */
    void loadNotifications(boolean reset){
        if (reset) {
            pageNumber = 1;
        }
        loading = true;
        
        String method = "notification/list_all";
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // User number and gender come from static AppConstants and are sent as strings, along with
        // the page number and page size.
        String userNo = "" + AppConstants.userNo;
        String serviceType = String.valueOf(AppConstants.gender);
        String pgNo = String.valueOf(pageNumber);
        String pgCount = String.valueOf(pageSize);

        Call<JsonObject> apiCall = apiService.getNotificationList(
            method, userNo, serviceType, pgNo, pgCount);

        showLoading();

        apiCall.enqueue(new ApiCallback(activity, method) {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                restartDismissTimer();
                loading = false;
                // The empty image replaces the list only when no rows are loaded, so a failure on
                // a later page keeps the rows already shown.
                if (adapter != null && adapter.getCount()==0){
                    listView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }

            }
            
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();
                try {
                    JSONArray list = response.getJSONArray("list_datas");
                    messageFormats = response.optJSONArray("msg_format_arr");
                    if(pageNumber==1){
                        adapter.clear();
                    }
                    // Counts rows dropped by the filter below; the end-of-list test subtracts it
                    // from the page size.
                    int cnt = 0;
                    
                    String blockedUsers = AppPrefs.getBlockedUsers(activity);
                    // The blocked list is a comma-separated string, and each sender number is
                    // compared as its decimal string: sender 123 is dropped when the string is
                    // "45,123".
                    List<String> ids = new ArrayList<>(Arrays.asList(blockedUsers.split(",")));
                    
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        
                        NotificationItem listItem = new NotificationItem();
                        listItem.no = item.getInt("no");
                        listItem.type = item.getInt("type");
                        listItem.senderNo = item.getInt("sender_no");
                        listItem.nickname = item.optString("nickname");
                        listItem.photoUrl = item.optString("photo_url");
                        listItem.content = item.optString("content", "");
                        listItem.linkUrl = item.optString("link_url");
                        listItem.isRead = item.optInt("is_read", 0) == 1;
                        listItem.grade = item.optString("grade", "");
                        listItem.joinState = item.optString("join_state", "");
                        listItem.couple = item.optBoolean("couple", false);
                        listItem.admYN = item.optString("admYN");
                        listItem.matNo = item.optLong("mat_no", 0);
                        listItem.photoIsPublic = item.optString("photo_is_public","0");

                        // A row is skipped when admYN is "N" and mat_no is 0 (a missing mat_no
                        // reads as 0), or when its sender is blocked.
                        if (("N".equals(listItem.admYN) && listItem.matNo == 0) || ids.contains(""+listItem.senderNo)){
                            cnt++;
                            continue;
                        }

                        try {
                            // A missing or malformed reg_date throws ParseException and goes to
                            // the catch below.
                            listItem.regDate = dateTimeFormat.parse(item.optString("reg_date"));
                            // today is only computed when matchdate is present.
                            if (!"".equals(item.optString("matchdate"))) {
                                listItem.matchDate = dateOnlyFormat.parse(item.optString("matchdate"));
                                Calendar calNow = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                                Calendar calItem = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                                calItem.setTime(listItem.matchDate);
                                listItem.today = false;
                                // Before noon the match date is compared with the previous day
                                if (calNow.get(Calendar.HOUR_OF_DAY) < 12) {
                                    calNow.add(Calendar.DATE, -1);
                                }
                                // Each key joins the year, the zero-based month and the day with
                                // "-" separators, so 5 March 2024 becomes "2024-2-5". Both sides are
                                // built the same way.
                                String sDate = "" + calNow.get(Calendar.YEAR) + "-" + calNow.get(Calendar.MONTH) + "-" + calNow.get(Calendar.DATE);
                                String sItem = "" + calItem.get(Calendar.YEAR) + "-" + calItem.get(Calendar.MONTH) + "-" + calItem.get(Calendar.DATE);
                                // Example: at 09:00 Seoul time, an item whose matchdate is
                                // yesterday matches after the step back and gets today = true; at
                                // 13:00 the same item gets false.
                                if (sDate.equals(sItem)) {
                                    listItem.today = true;
                                }
                            }
                        } catch (ParseException e) {
                            // When parsing fails, regDate is null and today keeps its
                            // default, but the row is still added.
                            listItem.regDate = null;
                            e.printStackTrace();
                        }
                        
                        // Rows whose dates failed to parse are still added.
                        adapter.add(listItem);
                    }
                    adapter.notifyDataSetChanged();
                    loading = false;
                    pageNumber++;
                    // With pageSize 50 and 3 rows filtered, the threshold is 47: a page of 48 rows
                    // keeps paging, but a page of 40 rows sets endReached.
                    if (list.length() < pageSize-cnt) {
                        endReached = true;
                    }
                } catch (JSONException e) {
                    // The page still advances on a JSON error, so the next load asks for the
                    // following page instead of retrying this one.
                    Logger.error(e);
                    loading = false;
                    pageNumber++;
                }
                // The empty check runs after both the parsed and the failed case, so a first page
                // that is empty or fully filtered shows the empty image.
                if (adapter!=null && adapter.getCount()==0){
                    listView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getParentFragment() != null) {
            ((NotificationTabsFragment) getParentFragment()).removeTabFragment(0, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.item_list, container, false);

        super.bindViews(contentView, inflater, container);

        screenName = "NotificationFrag";
        // displayDateFormat renders row dates, dateOnlyFormat parses matchdate and dateTimeFormat
        // parses reg_date; all use the device's default time zone.
        displayDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // While headerData is null this only sends request 47; handleHeaderResponse calls it again
        // once the data has arrived.
        showHeaderView();

        return contentView;
    }

    /**
     * Marks every row with that number, duplicates included, without refreshing the list;
     * updateCount adds the refresh.
     */
    void markRead(int notificationNo){
        for (int i = 0; i < adapter.getCount(); i++) {
            NotificationItem item = adapter.getItem(i);
            if (item==null) continue;
            if (notificationNo == item.no) {
                item.isRead = true;
            }
        }
    }

    void updateCount(int notificationNo) {
        markRead(notificationNo);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewBound(View contentView) {
        listView = contentView.findViewById(R.id.listView);
        emptyImage = contentView.findViewById(R.id.img_empty);
        // The adapter starts empty, and the ListView keeps this same instance as rows are added.
        adapter = new NotificationAdapter(app, new ArrayList<>());
        listView.setAdapter(adapter);

        // Request 54 when gender is 2, otherwise 53; the response supplies the dialog title and
        // text.
        int apiNo = AppConstants.gender==2?54:53;
        LiveData data = viewModel.request(apiNo);
        // This observer stays for the view's lifetime, so each new emission overwrites headerTitle
        // and headerText.
        data.observe(getViewLifecycleOwner(), apiResponse -> loadHeaderText((ApiResponse) apiResponse));

    }

    private void loadHeaderText(ApiResponse apiResponse) {
        if (apiResponse != null) {
            try {
                // A body that does not parse as a JSON object is ignored, and the previous strings
                // are kept.
                JSONObject headerJsonData = new JSONObject(apiResponse.getBody());
                headerTitle = headerJsonData.optString("title");
                headerText = headerJsonData.optString("text");
            } catch (JSONException e) {}
        }
    }

    private void handleHeaderResponse(LiveData data, int apiNo, ApiResponse apiResponse) {
        if (apiResponse != null) {
            // Observers are removed after the first non-null response, so the header is built once
            // per request; null emissions keep the observer waiting.
            data.removeObservers(getViewLifecycleOwner());
            final int nonNullApiNo = apiNo;
        
            // Only response 47 is used as header data.
            if (nonNullApiNo == 47) {
                try {
                    headerData = new JSONObject(apiResponse.getBody());
                    showHeaderView();
                } catch (JSONException e) {}
            }
        }
    }

    private void checkLoadMore(){
        // endReached is checked before loading, so a finished list never sends another request.
        if (endReached) return;
        if (!loading) {
            loadNotifications(false);
        }
    }

    private void requestHeaderData(int apiNo) {
        LiveData data = viewModel.request(apiNo);
        try {
            // getViewLifecycleOwner throws IllegalStateException when the fragment has no view;
            // that case is swallowed and no observer is attached.
            data.observe(getViewLifecycleOwner(), apiResponse -> handleHeaderResponse(data, apiNo, (ApiResponse) apiResponse));
        } catch (IllegalStateException e) {}
    }

    /**
     * Does nothing without a parent fragment; otherwise it hands over the position, extraArgs and
     * the row itself.
     */
    void openItem(int position){
        if (getParentFragment() != null) {
            ((NotificationTabsFragment) getParentFragment()).openLinkTarget(position, extraArgs, adapter.getItem(position));
        }
    }

    /**
     * A read row opens at once. An unread row lowers the app's notification count, updates the
     * badge and sends the read request. NotificationReadCallback then marks the row read and opens
     * it after the server answers.
     */
    private void onItemClicked(int position) {
        NotificationItem item = adapter.getItem(position);
        if (item.isRead) {
            openItem(position);
        }
        else {
            app.notiCount--;
            updateBadge(item.no);
            String method = "notification/read";
            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            String userNo = "" + AppConstants.userNo;
            int notiNo = item.no;
            Call<JsonObject> apiCall = apiService.readNotification(
                method, userNo, notiNo);
            showLoading();
            apiCall.enqueue(new NotificationReadCallback(this, activity, method, item, position));
        }
    }

    private void showHeaderView() {
        if (headerData==null) {
            requestHeaderData(47);
        }
        else {
            if (headerView!=null) {
                // The previous header is removed before a new one is added, so rebuilding never
                // stacks two headers.
                listView.removeHeaderView(headerView);
            }
            headerView = View.inflate(activity, R.layout.notification_header, null);
            AnyTextView headerText1 = headerView.findViewById(R.id.headerText1);
            AnyTextView headerText2 = headerView.findViewById(R.id.headerText2);
            AnyTextView headerButton = headerView.findViewById(R.id.headerButton);

            String html1 = headerData.optString("text_cs1");
            String html2 = headerData.optString("text_cs2");
            String buttonTitle = headerData.optString("cs_btn_title");
            String color = headerData.optString("text_cs1_bold_color");
            JSONArray boldArr1 = headerData.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArr2 = headerData.optJSONArray("text_cs2_bold_arr");
            String strBold = "";
            SpannableStringBuilder bold;

            // Each string in a bold array is styled inside the text: text_cs1 matches get the bold
            // font and text_cs1_bold_color, text_cs2 matches only the bold font.
            bold = new SpannableStringBuilder(html1);
            if (boldArr1!= null) {
                for (int i=0; i<boldArr1.length(); i++) {
                    strBold = boldArr1.optString(i);
                    TextUtil.applyBoldSpan(activity, bold, html1, strBold, TextUtil.boldFont);
                    TextUtil.applyBoldColor(bold, html1, strBold, color);
                }
            }
            // When a text is empty, the layout's own text is left in place.
            if (bold.toString().length() > 0) headerText1.setText(bold);

            bold = new SpannableStringBuilder(html2);
            if (boldArr2 != null) {
                for (int i=0; i<boldArr2.length(); i++) {
                    strBold = boldArr2.optString(i);
                    TextUtil.applyBoldSpan(activity, bold, html2, strBold, TextUtil.boldFont);
                }
            }
            if (bold.toString().length() > 0) headerText2.setText(bold);
            if (buttonTitle.length() > 0) headerButton.setText(buttonTitle);

            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle extras = new Bundle();
                    // The current screenIndex is passed as "from" to page 39; the activity must be
                    // a MainActivity for the cast.
                    extras.putInt("from", screenIndex);
                    ((MainActivity)activity).openPage(39, extras);
                }
            });

            listView.addHeaderView(headerView);
        }
    }

    /**
     * Adapter over NotificationItem rows that reuses row views through ViewHolder and triggers
     * paging from getView.
     */
    public class NotificationAdapter extends ArrayAdapter<NotificationItem> {

        public NotificationAdapter(Context context, List<NotificationItem> objects) {
            super(context, 0, objects);
        }

        boolean isLastPosition(int position) {
            // With 10 rows only position 9 matches; an empty adapter yields -1, which no drawn
            // position equals.
            return position == getCount()-1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets a holder stored as its tag; recycled views reuse that holder,
            // and bind overwrites every field it shows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_notification, parent, false);
                holder = new ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.bind(position);

            // Drawing the last row asks for the next page; checkLoadMore drops the call while a
            // request is running or the end is reached.
            if (isLastPosition(position)) {
                checkLoadMore();
            }

            return convertView;
        }

        /**
         * Holds one row view's widgets; position is updated on every bind so a click acts on the
         * row currently shown, not the one the view was created for.
         */
        private class ViewHolder implements View.OnClickListener {
            private View root;
            private CircleImageView avatar;
            private TextView contentText;
            private TextView dateText;
            private AnyTextView tagText;
            private int position;

            ViewHolder(View view, int position) {
                root = view.findViewById(R.id.root);
                avatar = view.findViewById(R.id.imageView);
                contentText = view.findViewById(R.id.textView);
                dateText = view.findViewById(R.id.timeText);
                tagText = view.findViewById(R.id.tag);
                // Only the rootTouchContainer view receives row clicks.
                view.findViewById(R.id.rootTouchContainer).setOnClickListener(this);
            }

            /**
             * Only rows with couple set go on to the status check; for others, confirming just
             * closes the dialog.
             */
            private void onDialogConfirm(NotificationItem item, View view, MaterialDialog dialogs, DialogAction which){
                if (item.couple) {
                    checkUserStatus(item, view, position);
                }
            }

            public void bind(int position) {
                this.position = position;
                NotificationItem item = getItem(position);
                // Both branches set a color because views are recycled, so no stale background
                // stays behind.
                if (!item.isRead){
                    root.setBackgroundColor(Color.parseColor("#E7F3FF"));
                }
                else {
                    root.setBackgroundColor(Color.parseColor("#FBFAFA"));
                }
                int tagBackgroundColor = 0; 
                String tagTitle = "";
                // Types 7 and 8 get a colored tag with a fixed title; every other type hides the
                // tag a recycled view may still show.
                switch (item.type) {
                    case 7:
                        tagBackgroundColor = R.color.colorNotiTagBlue;
                        tagTitle = "1:1 문의 답변";
                        tagText.setBackgroundColor(ContextCompat.getColor(activity, tagBackgroundColor));
                        tagText.setText(tagTitle);
                        tagText.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        tagBackgroundColor = R.color.colorNotiTagYellow;
                        tagTitle = "신고 내역 답변";
                        tagText.setBackgroundColor(ContextCompat.getColor(activity, tagBackgroundColor));
                        tagText.setText(tagTitle);
                        tagText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        tagText.setVisibility(View.GONE);
                        break;
                }

                // When photoIsPublic is "0", types 0, 1, 9, 10, 11 and 13 load the photo and all
                // other types hide the avatar; any other value shows the ic_blind icon for every
                // type.
                if ("0".equals(item.photoIsPublic)){
                    switch (item.type) {
                        case 0:
                        case 1:
                        case 9:
                        case 10:
                        case 11:
                        case 13:
                            avatar.setVisibility(View.VISIBLE);
                            String path = item.photoUrl;
                            Logger.debug("path : " + path);
                            // The image is resized to 320 by 320, with the same placeholder shown
                            // while loading and on error.
                            Picasso.get().load(path).resize(320, 320).error(R.drawable.style_image_placeholder).placeholder(R.drawable.style_image_placeholder).into(avatar);
                            break;
                        default:
                            avatar.setVisibility(View.GONE);
                            break;
                    }
                }
                else {
                    // The pending load for this recycled view is cancelled so an earlier request
                    // cannot replace the icon.
                    Picasso.get().cancelRequest(avatar);
                    avatar.setImageResource(R.drawable.ic_blind);
                    avatar.setVisibility(View.VISIBLE);
                }


                // Types 2 to 8 show content with clickable links; when toLinkedText returns null
                // the text is set plain and link handling is cleared.
                if (2<=item.type && item.type<=8) {
                    SpannableString ss = StringUtil.toLinkedText(activity, item.content, null);
                    if (ss==null) {
                        contentText.setText(item.content);
                        contentText.setMovementMethod(null);
                    }
                    else {
                        contentText.setText(ss, TextView.BufferType.SPANNABLE);
                        contentText.setMovementMethod(ClickableLinkMovement.getInstance());
                    }
                }
                else {
                    // Uses the format at the index equal to the type, with every "nn" replaced by
                    // the nickname; a missing or empty entry falls back to the raw content. Link
                    // handling is cleared so a recycled link row does not keep it.
                    String contentFormat = messageFormats.optString(item.type, "");
                    if (contentFormat.equals("")) {
                        contentText.setText(item.content);
                    } else {
                        contentText.setText(contentFormat.replace("nn", item.nickname));
                    }
                    contentText.setMovementMethod(null);
                }
                // A row whose reg_date failed to parse shows an empty date.
                String sDate = item.regDate != null ? displayDateFormat.format(item.regDate) : "";
                dateText.setText(sDate);
                // An unread row from an earlier day gets a bold, colored date; an unread row from
                // today and any read row get grey.
                if (!item.isRead) {
                    if (item.regDate != null && !StringUtil.isToday(item.regDate)) {
                        Typeface typeface = TextUtil.getTypeface(activity, TextUtil.boldFont);
                        SpannableStringBuilder ss = new SpannableStringBuilder(sDate);
                        ss.setSpan(new TypefaceSpan("", typeface), 0, sDate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        dateText.setText(ss);
                        dateText.setTextColor(Color.parseColor("#C20049"));
                    }
                    else {
                        dateText.setTextColor(Color.parseColor("#a3a3a3"));
                    }
                }
                else {
                    dateText.setTextColor(Color.parseColor("#a3a3a3"));
                }
            }

            @Override
            public void onClick(View view) {
                // The position is the one stored by the last bind.
                final NotificationItem item = getItem(position);
                if (item == null) return;
                // The order of checks matters: admYN "Y" skips all of them, and joinState "3" is
                // tested before the restriction, so a row with joinState "3" and grade "2" gets
                // the dialog.
                if ("Y".equals(item.admYN)) {
                    onItemClicked(position);
                }
                else if("3".equals(item.joinState)){
                    // Every "nick" in the header text becomes the row's nickname.
                    String msg = headerText.replace("nick", item.nickname);
                    new MaterialDialog.Builder(activity)
                            .title(headerTitle)
                            .titleColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                            .content(msg)
                            .positiveText(R.string.OK)
                            .onPositive((dialogs, which) -> onDialogConfirm(item, view, dialogs, which))
                            .cancelable(false)
                            .show();
                }
                else if ("4".equals(item.joinState) || "2".equals(item.grade)) {
                    // A restricted row only shows this alert; the OK button takes no further
                    // action.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(item.nickname + " " + getString(R.string.error_msg_restricted_case))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .show();

                }
                else {
                    checkUserStatus(item, view, position);
                }
            }
        }
    }

    /**
     * Passes its argument as the third value of updateBadgeState for tab 0; does nothing when
     * there is no parent fragment.
     */
    private void updateBadge(int count) {
        if (getParentFragment() == null) return;
        ((NotificationTabsFragment) getParentFragment()).updateBadgeState(0, 0, count);
    }

    private void checkUserStatus(NotificationItem item, View view, int position) {
        String method = "user/user_status_v2";
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The user number comes from AppPrefs here, while the list request uses AppConstants;
        // serviceType is always 0.
        int userNo = AppPrefs.getUserNo(activity);
        int targetUserNo = item.senderNo;
        int serviceType = 0;
        Call<JsonObject> apiCall = apiService.getUserStatus(
            method, userNo, targetUserNo, serviceType);

        showLoading();

        apiCall.enqueue(new ApiCallback(app, method) {
            
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                super.onFailure(apiCall, t);
                restartDismissTimer();
            }
            
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();
                boolean localAvailable = false;
                boolean partnerAvailable = false;
                localAvailable = response.optBoolean("available_u", false);
                partnerAvailable = response.optBoolean("available_p", false);

                // The user's own availability is checked first and shows the server's msg, then
                // the partner's; only when both are true does onItemClicked run. Missing flags
                // read as false, so a response without available_u shows the first alert.
                if (!localAvailable) {
                    String m = response.optString("msg", "");
                    DialogHelper help = new DialogHelper();
                    help.showAlert(activity, m);
                }
                else if (!partnerAvailable) {
                    DialogHelper help = new DialogHelper();
                    help.showAlert(getContext(), item.nickname + " " + getString(R.string.error_msg_restricted_case));
                }
                else {
                    onItemClicked(position);
                }
            }
        });
    }
}
