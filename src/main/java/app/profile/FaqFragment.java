/*
 * Shows a paged FAQ list whose rows expand to show an HTML answer, followed by a footer of couple
 * reviews and a customer-service block. loadFaqList fetches 50 entries at offset page*50, appends
 * them to the adapter, grows checked to match and advances page. onScroll asks for the next page
 * once the last row is in view, unless a request is in flight or endReached is set. Row taps flip
 * checked and openItemPos and then redraw the list, and every bind of an expanded row calls
 * readFaq. The footer is built after the first page that parses fully, and it joins the list only
 * when the reviews request succeeds.
 */
package app.profile;

import retrofit2.Call;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.StringUtil;
import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.ClickableLinkMovement;
import com.peldavio.someday.widget.AnyTextView;

import app.model.FaqLink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.view.CoupleReviewItemView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.gson.JsonObject;

public class FaqFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * One FAQ entry as parsed from list_datas. bind rewrites detail in place, and links holds
     * phrases of the answer that are turned into in-app redirects.
     */
    class FaqItem {
        int no;
        String title;
        String detail;
        String titleColor;
        List<FaqLink> links;
    }

    /**
     * A raw ArrayAdapter over FaqItem objects. The resource id 0 passed to super is never used,
     * because getView inflates faq_item itself.
     */
    public class FaqAdapter extends ArrayAdapter {

        public FaqAdapter(Context context, List list) {
            super(context, 0, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FaqViewHolder holder;
            if (view == null) {
                // A holder is created only for a freshly inflated row, and recycled rows reuse
                // theirs, so anything that depends on position must be set in bind rather than in
                // the constructor.
                view = inflater.inflate(R.layout.faq_item, viewGroup, false);
                holder = new FaqViewHolder(view, i);
                view.setTag(holder);
            } else {
                holder = (FaqViewHolder) view.getTag();
            }

            holder.bind(i);
            return view;
        }

        /**
         * Caches a row's views and handles taps on its click area. position is refreshed on every
         * bind, so a recycled holder acts on the row it currently shows.
         */
        private class FaqViewHolder implements View.OnClickListener {
            private int position;
            private TextView questionView;
            private ImageView arrowView;
            private View answerBlock;
            private TextView answerView;

            public FaqViewHolder(View view, int position) {
                questionView = view.findViewById(R.id.question);
                arrowView = view.findViewById(R.id.arrow);
                answerBlock = view.findViewById(R.id.answer_block);
                answerView = view.findViewById(R.id.answer);

                View clickView = view.findViewById(R.id.click_area);
                clickView.setOnClickListener(this);
            }

            /**
             * Expands the row when it is openItemPos or its checked flag is set, and otherwise
             * collapses it. It then rebuilds the answer text with redirect spans and auto-links.
             * checked must hold at least pos+1 flags when this runs.
             */
            public void bind(int pos) {
                this.position =  pos ;
                FaqItem item = (FaqItem) getItem(pos);
                questionView.setText("Q. " + item.title);

                // Both expanded branches send a read request for the entry each time the row is
                // bound, including rebinds after scrolling or notifyDataSetChanged.
                if (openItemPos == position) {
                    questionView.setTextColor(Color.parseColor("#3a9bff"));
                    arrowView.setImageResource(R.drawable.faq_arrow_up_ic);
                    answerBlock.setVisibility(View.VISIBLE);
                    readFaq(item.no);

                    Log.i("SomeDay", "m_nOpenItem10 = " + openItemPos);
                    Log.i("SomeDay", "m_pos1 = " + position);
                } else {
                    Log.i("SomeDay", "m_nOpenItem20 = " + openItemPos);
                    Log.i("SomeDay", "m_pos2 = " + position);

                    if (checked[position]) {
                        questionView.setTextColor(Color.parseColor("#3a9bff"));
                        arrowView.setImageResource(R.drawable.faq_arrow_up_ic);
                        answerBlock.setVisibility(View.VISIBLE);
                        readFaq(item.no);
                    } else {
                        // A blank title_color_02 falls back to the default grey. A value that is
                        // not blank must be a colour string that Color.parseColor accepts, or it
                        // throws IllegalArgumentException.
                        if (StringUtil.isBlank(item.titleColor))
                            questionView.setTextColor(Color.parseColor("#454444"));
                        else
                            questionView.setTextColor(Color.parseColor(item.titleColor));
                        arrowView.setImageResource(R.drawable.faq_arrow_down_ic);
                        answerBlock.setVisibility(View.GONE);
                    }
                }

                // Html.fromHtml treats raw newlines as plain whitespace, so they become br tags
                // first. The result is stored back into the item, so later binds find no newlines
                // left.
                item.detail = item.detail.replaceAll("\n", "<br>");
                SpannableString ss = new SpannableString(Html.fromHtml(item.detail));

                // Add Link
                if (item.links != null && item.links.size() > 0) {
                    for (FaqLink link : item.links) {
                        // These are copied into finals so that the anonymous span below can
                        // capture them.
                        final int redirectTo = link.redirectTo;
                        final String redirectDetail = link.redirectDetail;

                        // A link whose redirectTo is zero or less adds no span.
                        if (redirectTo > 0) {
                            int start = 0;
                            int end = 0;
                            String checkStr = ss.toString();

                            // Mark every occurrence of the link text, searching on after each match
                            do {
                                // A new span object is made on each pass, because a single span
                                // instance covers only one range in a Spannable, and setting it
                                // again would move it.
                                ClickableSpan clickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View textView) {
                                        JSONObject linkObj = new JSONObject();
                                        try {
                                            linkObj.put("redirect_to", redirectTo);
                                            linkObj.put("redirect_to_detail", redirectDetail);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Sends the target code and detail to sendRedirect along
                                        // with this screen's index. A JSONException while building
                                        // the object is only logged, and the redirect still goes
                                        // out with whatever was put.
                                        DisplayUtil.sendRedirect(activity, screenIndex, linkObj, AppConstants.redirectAction, null);
                                    }
                                };

                                // The search runs over the plain text of the converted HTML, so
                                // the offsets line up with ss. For example, linkText "help" in
                                // "help me, help" gives spans 0-4 and then 9-13, and the next
                                // search, from 13, returns -1.
                                start = checkStr.indexOf(link.linkText, end);
                                end = start + link.linkText.length();

                                // The loop exits when there is no match, or when the link text is
                                // empty and end would not move forward.
                                if (start > -1 && end > start)
                                    ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                else
                                    break;
                            } while (true);
                        }
                    }
                }

                // Auto Link
                SpannableString spanned = StringUtil.makeLinkable(activity, ss.toString(), ss);
                // When makeLinkable returns null, the text with only the redirect spans is shown.
                // In both cases ClickableLinkMovement is installed so that the spans receive taps.
                if (spanned == null) {
                    answerView.setText(ss, TextView.BufferType.SPANNABLE);
                    answerView.setMovementMethod(ClickableLinkMovement.getInstance());
                } else {
                    answerView.setText(spanned, TextView.BufferType.SPANNABLE);
                    answerView.setMovementMethod(ClickableLinkMovement.getInstance());
                }
            }

            /**
             * Toggles this row. Closing any row clears openItemPos, whichever row held it, and
             * opening makes this row the open one. Rows opened earlier keep their checked flag, so
             * several answers can be expanded at once.
             */
            @Override
            public void onClick(View v) {
                if (checked[position]) {
                    openItemPos = -1;
                    checked[position] = false;
                } else {
                    openItemPos = position;
                    checked[position] = true;
                }

                // Rebinds the visible rows, and that rebind is what actually applies the new
                // expanded state.
                notifyDataSetChanged();
            }
        }
    }

    private ListView listView;
    private FaqAdapter adapter;

    private View rootView2;
    private View footerView;
    private LinearLayout reviewContainer;
    private JSONArray coupleReviews;

    /**
     * The zero-based index of the next page to request. It advances only after a page with entries
     * has been processed.
     */
    private int page = 0;
    /**
     * The list_cnt of the most recent response.
     */
    private int listCount;

    /**
     * Set once a response returns fewer than 50 entries, or none. After that, onScroll stops
     * paging for good.
     */
    private boolean endReached = false;
    /**
     * Prevents page requests from overlapping. Both the success and the failure callbacks clear
     * it.
     */
    private boolean loading = false;

    /**
     * One expanded flag per adapter position. loadFaqList grows it after each page.
     */
    private boolean[] checked;
    /**
     * The adapter position of the row most recently opened, or -1. It is first set from itemToOpen
     * when that entry arrives.
     */
    private int openItemPos = -1;

    /**
     * The entry number taken from the id_need_to_open argument. It is sent with every page
     * request, and the row whose no matches it is expanded and scrolled to.
     */
    private int itemToOpen = -1;

    public FaqFragment() {

    }

    /**
     * screenIndex is later passed into link redirects and, as from, to the page opened by the
     * customer-service logo.
     */
    public static FaqFragment newInstance(int position, Bundle args) {
        FaqFragment f = new FaqFragment();
        f.setArguments(args);
        f.screenIndex = position;
        return f;
    }

    @Override
    public void onViewBound(View rootView) {
        listView = rootView.findViewById(R.id.list_view);

        // The adapter starts empty, and rows come only from loadFaqList.
        adapter =  new FaqAdapter(app, new ArrayList());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        // Without this key, itemToOpen stays -1.
        if (getArguments() != null && getArguments().containsKey("id_need_to_open"))
            itemToOpen = getArguments().getInt("id_need_to_open", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView2 = inflater.inflate(R.layout.faq_screen, container, false);
        super.bindViews(rootView2, inflater, container);
        super.setBottomVisibility(View.GONE);
        super.setTitle(getString(R.string.faq));
        super.setLeftButton(true, R.drawable.common_back_ic);

        // Extra bottom padding when the config flag is set
        if (AppConfig.hasBottomPadding) {
            // Adds 50dp of bottom padding to the list area, converted to pixels for this device.
            View listArea = rootView2.findViewById((R.id.list_area));
            listArea.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0f));
        }

        this.screenName = "FaqFrag";

        // The first page is requested as soon as the view exists, and onScroll requests the later
        // ones.
        loadFaqList();
        return rootView2;
    }

    private void loadFaqList() {
        loading = true;
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // The offset and page size are sent as strings. For example, page 2 asks for offset "100"
        // with count "50".
        Call<JsonObject> call = service.requestFaqList("getFaqList", AppConstants.userNo, page * 50 + "", "50", itemToOpen);

        showLoading();
        call.enqueue(new ApiCallback(app, "getFaqList") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();
                loading = false;

                try {
                    // The loop is driven by list_cnt, not by the array length, so a count larger
                    // than list_datas makes getJSONObject throw and lands in the catch below.
                    int listCnt = result.getInt("list_cnt");
                    listCount = listCnt;

                    // An empty page ends paging without changing page or checked.
                    if (listCnt <= 0) {
                        endReached = true;
                        return;
                    }

                    JSONArray listDatasArr = result.getJSONArray("list_datas");
                    for (int i = 0; i < listCnt; i++) {
                        JSONObject listObj = listDatasArr.getJSONObject(i);
                        FaqItem item = new FaqItem();

                        item.no = listObj.getInt("no");
                        item.title = listObj.getString("title");
                        item.detail = listObj.getString("detail");
                        // getString throws when title_color_02 is absent, which drops this entry
                        // and the rest of the page into the catch. The link fields are read
                        // through JsonUtil instead.
                        item.titleColor = listObj.getString("title_color_02");

                        // Link
                        item.links = new ArrayList<>();
                        JSONArray linksArr = JsonUtil.getArray(listObj, "link");
                        for (int j = 0; j < linksArr.length(); j++) {
                            JSONObject linkObj = JsonUtil.getObject(linksArr, j);
                            FaqLink faqLink = new FaqLink();

                            faqLink.redirectTo = JsonUtil.getInt(linkObj, "f_redirect_to");
                            faqLink.redirectDetail = JsonUtil.getString(linkObj, "f_redirect_to_detail");
                            faqLink.linkText = JsonUtil.getString(linkObj, "f_text_to_link");
                            item.links.add(faqLink);
                        }

                        adapter.add(item);
                        // The position within the whole adapter is stored, not the index within this response.
                        if (item.no == itemToOpen)
                            openItemPos = adapter.getCount() - 1;

                        Log.i("SomeDay", "item.no = " + listObj.getInt("no"));
                    }

                    // Scroll to target item
                    if (openItemPos > -1) {
                        // This runs whenever openItemPos is set, including when a tap set it
                        // rather than itemToOpen.
                        listView.setSelection(openItemPos);
                    }

                    adapter.notifyDataSetChanged();

                    // Check
                    Log.i("SomeDay", "m_adapter.getCount() = " + adapter.getCount());

                    // This is sized after every row of the page has been added, because bind
                    // indexes checked by adapter position. Growing it on each page keeps
                    // earlier toggles, and the targeted row is set again.
                    checked = checked == null ? new boolean[adapter.getCount()] : Arrays.copyOf(checked, adapter.getCount());
                    if (openItemPos > -1)
                        checked[openItemPos] = true;

                    // page advances only here and in the catch, so a failed request is retried at
                    // the same offset on the next scroll.
                    page += 1;

                    // A short page marks the end. For example, 37 entries sets endReached, while
                    // exactly 50 leaves it false and the next scroll asks again.
                    if (listCnt < 50) endReached = true;

                    // Load Couple Review after finished loading FAQ list
                    if (footerView == null) {
                        // If no inflater is available, footerView stays null, and the next page
                        // tries to build the footer again.
                        buildFooterView();
                        loadCoupleReviews();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The rows added before the broken item stay, so the page counts as loaded:
                    // the flags cover them and the next load asks for the page after it.
                    checked = checked == null ? new boolean[adapter.getCount()] : Arrays.copyOf(checked, adapter.getCount());
                    page += 1;
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
                loading = false;
            }
        });
    }

    /**
     * Reports entry no as read. Apart from the shared ApiCallback handling, the reply is ignored,
     * and showLoading and restartDismissTimer bracket the request as they do in loadFaqList.
     */
    private void readFaq(int no) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> readFaqCall = service.requestReadFaq("read_Faq", no, AppConstants.userNo + "");

        showLoading();
        readFaqCall.enqueue(new ApiCallback(activity, "read_Faq") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
        });
    }

    // Build couple review footer view
    private void buildFooterView() {
        // If the inflater is null, the footer is skipped entirely.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        // The footer is inflated with no parent. The cast below requires couple_divider to sit in
        // a LinearLayout, or it throws ClassCastException.
        footerView = inflater.inflate(R.layout.faq_footer, null, false);

        View dividerView = footerView.findViewById(R.id.couple_divider);
        LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
        dividerParams.topMargin = 0;
        dividerView.setLayoutParams(dividerParams);

        reviewContainer = footerView.findViewById(R.id.couple_review_container);
        TextView titleTv = footerView.findViewById(R.id.couple_title_tv);
        // Sets a fixed headline with bold markup and one red phrase.
        titleTv.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));

        footerView.findViewById(R.id.icon_rank1).setVisibility(View.INVISIBLE);

        // Bottom links
        View bottomBtn = footerView.findViewById(R.id.couple_more_link);
        bottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full couple review screen as its own activity.
                Intent intent = new Intent(activity, RenviLinContainer.class);
                startActivity(intent);
            }
        });

        LinearLayout csLayout = footerView.findViewById(R.id.cs_block);
        AnyTextView csText1 = footerView.findViewById(R.id.cs_text1);
        AnyTextView csText2 = footerView.findViewById(R.id.cs_text2);
        AnyTextView csButton = footerView.findViewById(R.id.cs_button);

        // optString returns "" for a missing key, so any absent text shows as empty rather than
        // failing.
        JSONObject csInfo = AppConfig.csInfo;
        if (csInfo != null) {
            String text1 = csInfo.optString("text_cs1");
            String text2 = csInfo.optString("text_cs2");
            String btnTitle = csInfo.optString("cs_btn_title");
            String text1BoldColor = csInfo.optString("text_cs1_bold_color");

            JSONArray text1BoldArr = csInfo.optJSONArray("text_cs1_bold_arr");
            JSONArray text2BoldArr = csInfo.optJSONArray("text_cs2_bold_arr");

            // Each phrase in text_cs1_bold_arr gets both the highlight and the bold colour, while
            // the text2 phrases below get only the highlight.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text1);
            if (text1BoldArr != null) {
                for (int i = 0; i < text1BoldArr.length(); i++) {
                    String boldString = text1BoldArr.optString(i);
                    TextUtil.applyHighlight(activity, ssb, text1, boldString, TextUtil.highlightColor);
                    TextUtil.applyBoldColor(ssb, text1, boldString, text1BoldColor);
                }
            }

            csText1.setText(ssb);

            ssb = new SpannableStringBuilder(text2);
            if (text2BoldArr != null) {
                for (int i = 0; i < text2BoldArr.length(); i++) {
                    String boldString = text2BoldArr.optString(i);
                    TextUtil.applyHighlight(activity, ssb, text2, boldString, TextUtil.highlightColor);
                }
            }

            csText2.setText(ssb);
            csButton.setText(btnTitle);

            // Cs logo
            View csLogoBtn = footerView.findViewById(R.id.cs_logo);
            csLogoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // activity must be a MainActivity, because the cast throws otherwise. Page 39
                    // receives this screen's index under from.
                    Bundle b = new Bundle();
                    b.putInt("from", FaqFragment.this.screenIndex);
                    ((MainActivity) activity).openPage(39, b);
                }
            });

        } else {
            // Without csInfo, the whole customer-service block is hidden, but the review part of
            // the footer still shows.
            csLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the footer was built and its review container is still empty, which keeps the
     * reviews from being added twice.
     */
    private void loadCoupleReviews() {
        if (reviewContainer == null) return;

        int renviLinChildCount = reviewContainer.getChildCount();
        if (renviLinChildCount <= 0) {

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            Call<JsonObject> call = service.requestCoupleReviews("getRenviLin", AppConstants.userNo, "Y", 0, 0, 0);

            call.enqueue(new ApiCallback(app, "getRenviLin") {
                @Override
                public void onSuccess(JSONObject r) {
                    super.onSuccess(r);

                    if (reviewContainer == null) return;
                    coupleReviews = JsonUtil.getArray(r, "list");

                    // Adds one CoupleReviewItemView per entry. The footer is attached to the list
                    // only after this loop, so without a successful reply the list has no footer.
                    for (int i = 0; i < coupleReviews.length(); i++) {
                        JSONObject item = JsonUtil.getObject(coupleReviews, i);
                        CoupleReviewItemView itemView = new CoupleReviewItemView(getContext());
                        itemView.bind(FaqFragment.this.app, item);

                        reviewContainer.addView(itemView);
                    }

                    // Add footer view to list
                    listView.addFooterView(footerView);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with rows 40 to 49 visible out of 50, 50 >= 50 triggers a load. Once the
        // footer is attached it counts in totalItemCount, so the footer itself must come into
        // view.
        int lastVisibleItem = firstVisibleItem + visibleItemCount;

        if (endReached) return;

        // A total of zero is skipped, so an empty list never requests pages from scroll callbacks.
        // The first page comes from onCreateView.
        if (lastVisibleItem >= totalItemCount && totalItemCount != 0) {
            if (!loading) {
                loadFaqList();
            }
        }
    }
}
