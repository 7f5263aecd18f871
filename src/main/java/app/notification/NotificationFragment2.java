package app.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.ClickableLinkMovement;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.profile.BaseDialogFragment;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.text.TypefaceSpan;
import app.model.NotificationItem;
import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiResponse;
import app.api.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class NotificationFragment2 extends BaseDialogFragment implements ClickableLinkMovement.OnLinkClickListener {

    private final int tabIndex = 3;

    private Bundle extras = new Bundle();

    private int page = 1;
    private boolean endReached = false;
    private boolean loading = false;
    private int pageSize = 50;
    private int lastNotificationNo = 0;
    private ListView listView;
    private ImageView emptyImage;
    private NotificationAdapter adapter;
    private JSONArray msgFormats;
    private JSONObject headerNotice;
    private String noticeTitle = "";
    private String noticeText = "";
    private SimpleDateFormat regDateFormat
            , matchDateFormat, displayDateFormat;
    private JSONObject csInfo;
    private AnyTextView csText1View, csText2View, csButtonView;
    private View headerView;

    public class NotificationAdapter extends ArrayAdapter {

        public NotificationAdapter(Context context, List notifications) {
            super(context, 0, notifications);
        }

        boolean isLastPosition(int position) {
            if (position == (this.getCount() - 1)) {
                return true;
            } else {
                return false;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            NotificationAdapter.ViewHolder holder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_notification, parent, false);
                holder = new NotificationAdapter.ViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (NotificationAdapter.ViewHolder) convertView.getTag();
            }

            holder.bind(position);
            if (isLastPosition(position)) {
                loadMoreIfIdle();
            }
            return convertView;
        }

        private class ViewHolder implements View.OnClickListener {

            private TextView contentView, dateView;
            private CircleImageView photoView;
            private View rowView;
            private AnyTextView replyView;
            private int position;

            ViewHolder(View view, int position) {
                rowView = view.findViewById(R.id.rowLyt);
                photoView = view.findViewById(R.id.photoView);
                contentView = view.findViewById(R.id.contentView);
                dateView = view.findViewById(R.id.dateView);
                replyView = view.findViewById(R.id.replyView);
                view.findViewById(R.id.rowClickArea).setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                NotificationItem item = (NotificationItem) adapter.getItem(position);

                if (!item.isRead) {
                    rowView.setBackgroundColor(Color.parseColor("#E7F3FF"));
                } else {
                    rowView.setBackgroundColor(Color.parseColor("#FBFAFA"));
                }

                if (item.type == 7) {
                    replyView.setBackgroundColor(ContextCompat.getColor(activity, R.color.qna_reply_background));
                    replyView.setText("1:1 문의 답변");
                    replyView.setVisibility(View.VISIBLE);
                } else if (item.type == 8) {
                    replyView.setBackgroundColor(ContextCompat.getColor(activity, R.color.report_reply_background));
                    replyView.setText("신고 내역 답변");
                    replyView.setVisibility(View.VISIBLE);
                } else {
                    replyView.setVisibility(View.GONE);
                }

                if ("0".equals(item.photoIsPublic)) {
                    if (item.type == 0
                            || item.type == 1
                            || item.type == 9
                            || item.type == 10
                            || item.type == 11
                            || item.type == 13
                    ) {
                        photoView.setVisibility(View.VISIBLE);
                        String path = item.photoUrl;
                        Logger.debug("path : " + path);
                        Picasso.get().load(path)
                                .resize(320, 320)
                                .placeholder(R.drawable.camera_r)
                                .error(R.drawable.camera_r)
                                .into(photoView);
                    } else {
                        photoView.setVisibility(View.GONE);
                    }
                } else {
                    Picasso.get().cancelRequest(photoView);
                    photoView.setImageResource(R.drawable.ic_lock_photo);
                    photoView.setVisibility(View.VISIBLE);
                }

                //Content
                if (2 <= item.type && item.type <= 8) {
                    SpannableString span = StringUtil.buildLinkText(activity, item.content, null);
                    if (span == null) {
                        contentView.setText(item.content);
                        contentView.setMovementMethod(null);
                    } else {
                        contentView.setText(span, TextView.BufferType.SPANNABLE);
                        ClickableLinkMovement cont = new ClickableLinkMovement();
                        cont.listener = NotificationFragment2.this;
                        cont.position = this.position;
                        contentView.setMovementMethod(cont);
                    }
                } else {
                    String msgFormat = msgFormats.optString(item.type, "");
                    if (msgFormat.equals("")) {
                        contentView.setText(item.content);
                    } else {
                        contentView.setText(msgFormat.replace("nn", item.nickname));
                    }
                    contentView.setMovementMethod(null);
                }

                // Date
                String dateString = item.regDate == null ? "" : displayDateFormat.format(item.regDate);
                dateView.setText(dateString);
                if (!item.isRead) {
                    if (item.regDate == null || StringUtil.isOld(item.regDate)) {
                        dateView.setTextColor(Color.parseColor("#a3a3a3"));
                    } else {
                        Typeface fontBold = TextUtil.getTypeface(activity, TextUtil.BOLD_FONT);
                        SpannableStringBuilder strSpanBuilder = new SpannableStringBuilder(dateString);
                        TypefaceSpan typefaceBoldSpan = new TypefaceSpan("", fontBold);
                        strSpanBuilder.setSpan(typefaceBoldSpan, 0, dateString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        dateView.setText(strSpanBuilder);
                        dateView.setTextColor(Color.parseColor("#C20049"));
                    }
                } else {
                    dateView.setTextColor(Color.parseColor("#a3a3a3"));
                }
            }

            @Override
            public void onClick(View view) {
                handleItemAction(position);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        super.bindViews(view, inflater, container);
        if (getParentFragment() != null)
            ((NotificationTabsFragment) getParentFragment()).addTabFragment(tabIndex, this);
        screenName = "NotificationFrag";
        displayDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        matchDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        regDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getParentFragment() != null)
            ((NotificationTabsFragment) getParentFragment()).removeTabFragment(tabIndex, this);
    }

    void loadList(boolean first) {

        loading = true;

        if (first) {
            page = 1;
        }

        final ApiService service = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> apiCall = service.getUnreadNotifications("notification/list_unread",
                AppConstants.userNo,
                String.valueOf(AppConstants.gender),
                String.valueOf(page),
                String.valueOf(pageSize));
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "notification/list_unread"){
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
                loading = false;
                if(adapter != null && adapter.getCount() == 0){
                    listView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                int total = 0;
                restartDismissTimer();
                // a repeated first item ends the whole parse, skipping the paging updates below
                parseList:
                try {
                    JSONArray arr = response.getJSONArray("list_datas");
                    msgFormats = response.optJSONArray("msg_format_arr");
                    if (page == 1) {
                        // refresh
                        lastNotificationNo = 0;
                        adapter.clear();
                    }
                    String blockedSenders = AppPrefs.getBlockedSenders(activity);
                    List<String> blockedNos = new ArrayList<>(Arrays.asList(blockedSenders.split(",")));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (i == 0) {
                            if (lastNotificationNo == obj.optInt("no", 0)) {
                                break parseList;
                            } else {
                                lastNotificationNo = obj.optInt("no", 0);
                            }
                        }

                        NotificationItem item = new NotificationItem();
                        item.no = obj.getInt("no");
                        item.type = obj.getInt("type");
                        item.senderNo = obj.getInt("sender_no");
                        item.nickname = obj.optString("nickname");
                        item.photoUrl = obj.optString("photo_url");
                        item.content = obj.optString("content", "");
                        item.linkUrl = obj.optString("link_url");
                        item.isRead = (obj.optInt("is_read", 0) == 1) ? true : false;
                        item.grade = obj.optString("grade", "");
                        item.joinState = obj.optString("join_state", "");
                        item.couple = obj.optBoolean("couple", false);
                        item.admYN = obj.optString("admYN");
                        item.matNo = obj.optLong("mat_no", 0);
                        item.photoIsPublic = obj.optString("photo_is_public", "0");
                        if (("N".equals(item.admYN)) && item.matNo == 0) {
                            total++;
                            continue;
                        }

                        if (blockedNos.contains("" + item.senderNo)) {
                            total++;
                        } else {
                            try {
                                item.regDate = regDateFormat.parse(obj.optString("reg_date"));
                                if (!"".equals(obj.optString("matchdate"))) {
                                    item.matchDate = matchDateFormat.parse(obj.optString("matchdate"));
                                    Calendar current = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                                    Calendar match = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                                    match.setTime(item.matchDate);
                                    item.today = false;
                                    if (current.get(Calendar.HOUR_OF_DAY) < 12) {
                                        current.add(Calendar.DATE, -1);
                                    }
                                    String nowString = "" + current.get(Calendar.YEAR) + "-" + current.get(Calendar.MONTH) + "-" + current.get(Calendar.DATE);
                                    String matString = "" + match.get(Calendar.YEAR) + "-" + match.get(Calendar.MONTH) + "-" + match.get(Calendar.DATE);
                                    if (nowString.equals(matString)) {
                                        item.today = true;
                                    }
                                }
                            } catch (ParseException e) {
                                item.regDate = null;
                                e.printStackTrace();
                            }

                            adapter.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    loading = false;
                    page++;
                    // 새로온 알림이 20개 이하인 경우
                    if(app.notiCount  <= 20)
                        showPageRange(adapter.getCount(), -1);
                    if (arr.length() < (pageSize - total)) endReached = true;
                } catch (JSONException e) {
                    loading = false;
                    page++;
                    Logger.error(e);
                }
                if(adapter != null){
                    if(adapter.getCount() == 0){
                        listView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    } else {
                        bindHeader();
                    }
                }
            }
        });

    }

    @Override
    public void onViewBound(View v) {

        listView = v.findViewById(R.id.listView);
        emptyImage = v.findViewById(R.id.emptyImage);
        adapter = new NotificationAdapter(app, new ArrayList<>());
        listView.setAdapter(adapter);

        int event;
        if (AppConstants.gender == 2) {
            event = 54;
        } else {
            event = 53;
        }
        LiveData<ApiResponse> apiResponse1 = viewModel.getEvent(event);
        apiResponse1.observe(getViewLifecycleOwner(), response -> applyNoticeText(response));

    }

    private void applyNoticeText(ApiResponse apiResponse){
        if(apiResponse != null){
            try {
                JSONObject data = new JSONObject(apiResponse.getBody());
                noticeTitle = data.optString("title");
                noticeText = data.optString("text");
            } catch (JSONException e) {}
        }
    }

    @Override
    public void onLinkClick(int position) {
        handleItemAction(position);
    }


    private void handleItemAction(int position) {
        if (adapter.getCount() == 0) {
            return;
        } else if (adapter.getCount() == position) {
            position -= 1;
        }
        NotificationItem notificationItem = (NotificationItem) adapter.getItem(position);
        if (notificationItem != null) {
            if ("Y".equals(notificationItem.admYN)) {
                readItem(position);
            } else if ("3".equals(notificationItem.joinState)) {
                String customText = noticeText.replace("nick", notificationItem.nickname);
                int itemPosition = position;
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                        .title(noticeTitle)
                        .contentColor(ContextCompat.getColor(activity, R.color.comm_black_color))
                        .content(customText)
                        .positiveText(R.string.dialog_ok)
                        .onPositive((dialog, which) -> {
                            onDialogConfirmed(notificationItem, itemPosition, dialog, which);
                        })
                        .cancelable(false);
                dialogBuilder.show();
            } else if ("4".equals(notificationItem.joinState) || "2".equals(notificationItem.grade)) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(notificationItem.nickname + " " + getString(R.string.dialogue_profile_not21))
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                checkUserStatus(notificationItem, position);
            }
        }
    }

    private void onDialogConfirmed(NotificationItem item, int position, MaterialDialog dialog, DialogAction which) {
        if (item.couple) {
            checkUserStatus(item, position);
        }
    }

    // 스크롤시
    private void loadMoreIfIdle() {
        if (endReached) return;
        if (!loading) {
            loadList(false);
        }
    }


    private void requestData(int event){
        LiveData<ApiResponse> requestLiveData = viewModel.getEvent(event);
        try {
            requestLiveData.observe(getViewLifecycleOwner(), apiResponse -> {
                if (apiResponse != null) {
                    responseRequestData(requestLiveData, event, apiResponse);
                }
            });
        } catch (IllegalStateException e) {

        }
    }

    private void responseRequestData(LiveData<ApiResponse> requestLiveData, int event, ApiResponse apiResponse){
        requestLiveData.removeObservers(getViewLifecycleOwner());
        try {
            if(event == 71){
                JSONObject data = new JSONObject(apiResponse.getBody());
                headerNotice = data.optJSONObject("header_noti_unread");
                if (headerNotice != null) {
                    requestData(47);
                }
            } else if(event == 47){
                csInfo = new JSONObject(apiResponse.getBody());
                bindHeader();
            }

        } catch (JSONException jE) {
        }
    }

    private void readItem(int position) {
        if(adapter == null) return;
        if (adapter.getCount() <= position) return;
        NotificationItem item = (NotificationItem) adapter.getItem(position);


        if(item.isRead){
            openDetail(position, false);
            return;
        }

        final ApiService service = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> apiCall = service.markNotificationRead("notification/read",
                AppConstants.userNo, item.no);
        showLoading();
        apiCall.enqueue(new ReadNotificationCallback(NotificationFragment2.this, activity, "notification/read", item, position));
    }

    private void checkUserStatus(NotificationItem item, int position) {
        int userNo = AppPrefs.getUserNo(activity);
        int targetNo = item.senderNo;
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.getUserStatus("user/user_status_v2",
                userNo, targetNo, 0);
        showLoading();
        call.enqueue(new ApiCallback(app, "user/user_status_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                restartDismissTimer();
                boolean userStatus = response.optBoolean("available_u", false);
                boolean partnerUserStatus = response.optBoolean("available_p", false);
                if (!userStatus) {
                    String msg = response.optString("msg", "");
                    new DialogHelper().showAlert(activity, msg);
                } else if (!partnerUserStatus) {
                    new DialogHelper().showAlert(getContext(), item.nickname + " " + getString(R.string.dialogue_profile_not21));
                } else {
                    readItem(position);
                }
            }
        });
    }

    void openDetail(int position, boolean isOpened) {
        if (adapter.getCount() == 0) {
            return;
        }
        NotificationItem item;
        if (adapter.getCount() < position) {
            item = (NotificationItem) adapter.getItem(adapter.getCount() - 1);
        } else if (adapter.getCount() == position) {
            item = (NotificationItem) adapter.getItem(position - 1);
        } else if (position < 0) {
            return;
        } else {
            item = (NotificationItem) adapter.getItem(position);
        }

        loadList(isOpened);
        if (getParentFragment() != null)
            ((NotificationTabsFragment) getParentFragment()).openLinkTarget(position, extras, item);
    }


    void showPage(int resId) {
        if (getParentFragment() != null)
            ((NotificationTabsFragment) getParentFragment()).refreshCounts(resId);
    }

    void showPageRange(int start, int end) {
        if (getParentFragment() != null)
            ((NotificationTabsFragment) getParentFragment()).updateBadgeState(tabIndex, start, end);
    }

    private void bindHeader(){
        if(headerNotice == null || csInfo == null){
            requestData(71);
        } else {
            if(headerView != null){
                listView.removeHeaderView(headerView);
            }
            headerView = View.inflate(activity, R.layout.cohpy_header, null);
            TextView headerNoticeTv = headerView.findViewById(R.id.headerNoticeTv);
            ConstraintLayout headerTextLyt = headerView.findViewById(R.id.headerTextLyt);

            Typeface boldTypefaceStyle = TextUtil.getTypeface(activity, TextUtil.BOLD_FONT);
            String text = headerNotice.optString("text", "");
            JSONArray textBoldArr = headerNotice.optJSONArray("text_bold_arr");
            JSONArray colorArr = headerNotice.optJSONArray("color_arr");
            JSONArray underlineArr = headerNotice.optJSONArray("underline_arr");
            String colorVal = headerNotice.optString("color_val");
            SpannableStringBuilder headerSpannableStringBuilder = new SpannableStringBuilder(text);
            if(textBoldArr != null){
                for(int i = 0 ; i < textBoldArr.length() ; i++){
                    String boldText = textBoldArr.optString(i);
                    if(text.contains(boldText)){
                        headerSpannableStringBuilder.setSpan(new TypefaceSpan("", boldTypefaceStyle), text.indexOf(boldText), text.indexOf(boldText) + boldText.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            if(colorArr != null){
                for(int i = 0 ; i < colorArr.length() ; i++){
                    String highlightText = colorArr.optString(i);
                    if(text.contains(highlightText)){
                        headerSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colorVal)), text.indexOf(highlightText), text.indexOf(highlightText) + highlightText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }if(underlineArr != null){
                for(int i = 0 ; i < underlineArr.length() ; i++){
                    String underlineText = underlineArr.optString(i);
                    if(text.contains(underlineText)){
                        headerSpannableStringBuilder.setSpan(new UnderlineSpan(), text.indexOf(underlineText), text.indexOf(underlineText) + underlineText.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            headerNoticeTv.setText(headerSpannableStringBuilder);

            headerTextLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getParentFragment() != null){
                        ((NotificationTabsFragment) getParentFragment()).selectTab(0);
                    }
                }
            });

            //header inner
            csText1View = headerView.findViewById(R.id.csText1View);
            csText2View = headerView.findViewById(R.id.csText2View);
            csButtonView = headerView.findViewById(R.id.csButtonView);

            String csText1 = csInfo.optString("text_cs1");
            String csText2 = csInfo.optString("text_cs2");
            String csButtonName = csInfo.optString("cs_btn_title");
            String highlightColorHex = csInfo.optString("text_cs1_bold_color");
            JSONArray cs1BoldArr = csInfo.optJSONArray("text_cs1_bold_arr");
            JSONArray cs2BoldArr = csInfo.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder csText1_ss = new SpannableStringBuilder(csText1);
            if(cs1BoldArr != null){
                for(int i = 0 ; i < cs1BoldArr.length() ;i ++){
                    String word = cs1BoldArr.optString(i);
                    TextUtil.applyBoldSpan(activity, csText1_ss, csText1, word, TextUtil.BOLD_FONT);
                    TextUtil.applyColorSpan(csText1_ss, csText1, word, highlightColorHex);
                }
            }
            if (csText1_ss.toString().length() > 0) {
                csText1View.setText(csText1_ss);
            }

            SpannableStringBuilder csText2_ss = new SpannableStringBuilder(csText2);
            if(cs2BoldArr != null){
                for(int i = 0 ; i < cs2BoldArr.length() ;i ++){
                    TextUtil.applyBoldSpan(activity, csText2_ss, csText2, cs2BoldArr.optString(i), TextUtil.BOLD_FONT);
                }
            }
            if (csText2_ss.toString().length() > 0) {
                csText2View.setText(csText2_ss);
            }

            if(csButtonName.length() > 0){
                csButtonView.setText(csButtonName);
            }

            csButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", screenIndex);
                    ((MainActivity) activity).openPage(39, bundle);
                }
            });

            listView.addHeaderView(headerView);

        }

    }

}
