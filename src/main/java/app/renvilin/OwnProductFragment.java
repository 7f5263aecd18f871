/*
 * Shows the user's owned items as a list and, when asked, a header of guide texts and three
 * review-task buttons. onViewBound sets up an empty adapter and asks app to load items;
 * reloadItems then fills the adapter from AppConstants.ownItems, keeping only items that match an
 * entry in app.storeItems. bindHeader builds the header once from a JSON object. Clicks on the
 * review tasks record the keys "3", "4" and "5" in the shared AppConfig.selectedKeys list, and
 * refreshReviewButtons reads that list to reveal the use button and call the parent StoreFragment.
 * Row clicks open other screens through MainActivity.openPage or openMainScreen, with a
 * confirmation dialog for some item codes.
 */
package app.renvilin;

import com.afollestad.materialdialogs.MaterialDialog;
import app.model.ItemCategory;
import app.model.ItemInfo;
import app.profile.BaseDialogFragment;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.TextUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.afollestad.materialdialogs.DialogAction;

public class OwnProductFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Public so other code can reach it; bindHeader and reloadItems add header views to it.
     */
    public ListView listView;
    private ItemAdapter adapter;
    /**
     * Placeholder header that exists only while AppConstants.ownItems is empty; it is null
     * otherwise, so reloadItems knows whether to inflate it or remove it.
     */
    private View emptyView = null;
    /**
     * Null until the first bindHeader call. refreshReviewButtons uses it as a guard because the
     * button fields below are set in the same step.
     */
    private View headerView = null;
    /**
     * Set by bindHeader; while false, recordSelection ignores review clicks.
     */
    private boolean selectable = false;
    /**
     * Header texts from bindHeader, kept so refreshReviewButtons can read "text4_2" later.
     */
    private JSONObject details;
    /**
     * When true, bindHeader shows the text4_2 text with a check icon, and recordSelection stops
     * recording clicks.
     */
    private boolean locked = false;
    private AnyTextView detailText;
    private AnyButton reviewButton;
    private AnyButton secondButton;
    private AnyButton thirdButton;
    private AnyButton useButton;


    /**
     * Sends a redirect request with two fixed numeric targets through DisplayUtil.sendRequest,
     * with no callback. It is used by the row action button for items whose openable flag is set.
     */
    private void postRedirect() {
        final JSONObject params = new JSONObject();

        // put with a constant string key and an int value does not throw here, but JSONException
        // is checked and must be caught; on failure the request still goes out with whatever was
        // added.
        try {
            params.put("redirect_to", 70);
            params.put("redirect_to_detail", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The null final argument means no handler is given for the response.
        DisplayUtil.sendRequest(activity, screenIndex, params, AppConstants.REDIRECT_API, null);
    }


    // Remembers which review task was opened and greys out its button.
    private void recordSelection(View v, String key) {
        // A locked header records nothing and keeps the button colour, so a completed task set
        // cannot change.
        if (locked) {
            return;
        }

        if (!selectable) {
            return;
        }

        // The list lives in AppConfig and is created on first use. Because it is shared,
        // selections outlive this fragment and its header view.
        if (AppConfig.selectedKeys == null) {
            AppConfig.selectedKeys = new ArrayList<>();
            AppConfig.selectedKeys.add(key);
        } else {
            // Duplicates are skipped, so repeated clicks on one button still leave a single entry
            // for refreshReviewButtons to find.
            if (!AppConfig.selectedKeys.contains(key)) {
                AppConfig.selectedKeys.add(key);
            }
        }

        // The grey marks a visited task. refreshReviewButtons replaces it with the gradient
        // colours once all three keys are present.
        v.setBackgroundColor(Color.parseColor("#b0b0b0"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.own_product_frag, container, false);
        // The base class gets the inflated view here; the list and adapter are set up in
        // onViewBound, not in this method.
        super.bindViews(v, inflater, container);

        Logger.log("onCreateView ProductOwnFrag");

        screenName = "ProductOwnFrag";

        return v;
    }

    @Override
    public void onViewBound(View v) {
        // The adapter starts empty. Rows appear only when reloadItems copies AppConstants.ownItems
        // into it.
        adapter = new ItemAdapter(activity, new ArrayList<Item>());
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        adapter.clear();

        // Loading is started here, but this method does not fill the adapter itself; reloadItems
        // does that.
        app.loadUserItems(activity);
    }

    @Override
    public void onClick(View view) {

    }

    // Once all three review tasks were opened, unlocks the use button.
    void refreshReviewButtons() {
        // Before bindHeader has run, the button and text fields are null, so the method returns
        // without doing anything.
        if (headerView == null) {
            return;
        }

        // All three task keys must be present and the parent must be a StoreFragment. For example,
        // keys ["3", "5"] leave the header unchanged.
        if (AppConfig.selectedKeys != null &&
                AppConfig.selectedKeys.contains("3") &&
                AppConfig.selectedKeys.contains("4") &&
                AppConfig.selectedKeys.contains("5") &&
                getParentFragment() instanceof StoreFragment) {

            // Restores the three task buttons from the grey set by recordSelection to their
            // gradient colours.
            reviewButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.gradient1));
            secondButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.gradient2));
            thirdButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.gradient3));

            if (details != null) {
                // Shows the same text4_2 text that bindHeader uses for the locked state, but
                // plain, without bold spans or the check icon.
                detailText.setText(details.optString("text4_2"));
            }

            // Matches what bindHeader shows for a selectable, locked header, so both paths end
            // with the same visible use button.
            useButton.setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.useButtonLayout).setVisibility(View.VISIBLE);

            ((StoreFragment) getParentFragment()).claimReward();
        }

    }

    /**
     * One listener handles all six header buttons and dispatches on the clicked view's id; it uses
     * the enclosing fragment's activity and screenIndex.
     */
    private class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.howtoButton) {
                // The first guide button starts a separate activity instead of opening a page
                // inside MainActivity.
                Intent cst = new Intent(activity, RenviLinContainer.class);

                startActivityWith(cst);
            } else if (v.getId() == R.id.howtoButton2) {
                // Each page request passes "from" so the opened page receives this screen's index,
                // plus an id to open.
                Bundle b = new Bundle();
                b.putInt("from", screenIndex);
                b.putInt("id_need_to_open", 69);

                ((MainActivity) activity).openPage(37, b);
            } else if (v.getId() == R.id.reviewButton) {
                // The key is recorded before navigating. Keys "3", "4" and "5" belong to the three
                // task buttons and are the ones refreshReviewButtons checks for.
                recordSelection(v, "3");

                Bundle b = new Bundle();
                b.putInt("from", screenIndex);
                b.putInt("id_need_to_open", 43);

                ((MainActivity) activity).openPage(38, b);
            } else if (v.getId() == R.id.secondButton) {
                recordSelection(v, "4");

                Bundle b = new Bundle();
                b.putInt("from", screenIndex);
                b.putInt("id_need_to_open", 37);

                ((MainActivity) activity).openPage(38, b);
            } else if (v.getId() == R.id.thirdButton) {
                recordSelection(v, "5");

                // Unlike the other two tasks, the third one goes through openMainScreen with page
                // 39 and passes no id_need_to_open.
                Bundle b = new Bundle();
                b.putInt("from", screenIndex);

                openMainScreen(39, b);
            } else if (v.getId() == R.id.useButton) {
                // The use button acts only inside a StoreFragment. It logs click code 79 and then
                // loads the "USE_REVIEW" words from the parent.
                if (getParentFragment() instanceof StoreFragment) {
                    StoreFragment f = (StoreFragment) getParentFragment();

                    f.logReviewButtonClick(79);
                    f.loadReviewWords("USE_REVIEW");
                }
            }
        }
    }

    /**
     * The flags and details are stored on every call, but the header views are built and filled
     * only on the first call. Later calls do not change the shown texts or visibility, though
     * recordSelection and refreshReviewButtons read the new values.
     */
    void bindHeader(boolean selectable, JSONObject details, boolean locked) {
        this.selectable = selectable;
        this.details = details;
        this.locked = locked;

        if (headerView == null) {
            headerView = View.inflate(activity, R.layout.own_product_header, null);
            // Added as a list header, so it scrolls with the rows and sits above any empty-state
            // header added later.
            listView.addHeaderView(headerView);

            AnyTextView text1 = (AnyTextView) headerView.findViewById(R.id.text1);
            AnyTextView text2 = (AnyTextView) headerView.findViewById(R.id.text2);
            AnyTextView text3 = (AnyTextView) headerView.findViewById(R.id.text3);
            View detailLayout = headerView.findViewById(R.id.detailLayout);
            detailText = (AnyTextView) headerView.findViewById(R.id.text4);
            AnyButton button1 = (AnyButton) headerView.findViewById(R.id.howtoButton);
            AnyButton button2 = (AnyButton) headerView.findViewById(R.id.howtoButton2);
            reviewButton = (AnyButton) headerView.findViewById(R.id.reviewButton);
            View buttonsLayout = headerView.findViewById(R.id.buttonsLayout);
            secondButton = (AnyButton) headerView.findViewById(R.id.secondButton);
            thirdButton = (AnyButton) headerView.findViewById(R.id.thirdButton);
            useButton = (AnyButton) headerView.findViewById(R.id.useButton);

            HeaderClickListener handler = new HeaderClickListener();

            button1.setOnClickListener(handler);
            button2.setOnClickListener(handler);
            reviewButton.setOnClickListener(handler);
            secondButton.setOnClickListener(handler);
            thirdButton.setOnClickListener(handler);
            useButton.setOnClickListener(handler);

            // optString returns an empty string for a missing key, so an absent text or button
            // label shows as empty instead of failing.
            String t1 = details.optString("text1");
            String t2 = details.optString("text2");
            String t3 = details.optString("text3");
            String t4 = details.optString("text4");
            String t4_2 = details.optString("text4_2");
            String b1 = details.optString("button1");
            String b2 = details.optString("button2");
            String b3 = details.optString("button3");
            String b4 = details.optString("button4");
            String b5 = details.optString("button5");
            String b6 = details.optString("button6");
            SpannableStringBuilder t;

            // These plain texts are replaced below by the styled versions built from the same
            // strings.
            text2.setText(t2);
            text3.setText(t3);

            // optJSONArray returns null when a key is missing or is not an array; each loop below
            // checks for that, so bold lists are optional.
            JSONArray t1b = details.optJSONArray("text1_bold_arr");
            JSONArray t2b = details.optJSONArray("text2_bold_arr");
            JSONArray t3b = details.optJSONArray("text3_bold_arr");
            JSONArray t4b = details.optJSONArray("text4_bold_arr");
            JSONArray t4_2b = details.optJSONArray("text4_2_bold_arr");
            JSONArray b3b = details.optJSONArray("button3_bold_arr");
            JSONArray b4b = details.optJSONArray("button4_bold_arr");
            JSONArray b5b = details.optJSONArray("button5_bold_arr");
            JSONArray b6b = details.optJSONArray("button6_bold_arr");

            // Each text follows the same pattern: wrap it in a builder and pass each string from
            // its _bold_arr to TextUtil.applyBold along with the original text.
            t = new SpannableStringBuilder(t1);

            if (t1b != null) {
                for (int i = 0; i < t1b.length(); i++) {
                    String bold = t1b.optString(i);
                    TextUtil.applyBold(activity, t, t1, bold, TextUtil.BOLD_STYLE);
                }
            }

            text1.setText(t);

            t = new SpannableStringBuilder(t2);

            if (t2b != null) {
                for (int i = 0; i < t2b.length(); i++) {
                    String bold = t2b.optString(i);
                    TextUtil.applyBold(activity, t, t2, bold, TextUtil.BOLD_STYLE);
                }
            }

            text2.setText(t);
            t = new SpannableStringBuilder(t3);

            if (t3b != null) {
                for (int i = 0; i < t3b.length(); i++) {
                    String bold = t3b.optString(i);
                    TextUtil.applyBold(activity, t, t3, bold, TextUtil.BOLD_STYLE);
                }
            }

            text3.setText(t);

            // The unlocked state shows text4 with its bold list; the locked state shows text4_2
            // with its bold list and a check icon.
            if (!locked) {
                t = new SpannableStringBuilder(t4);

                if (t4b != null) {
                    for (int i = 0; i < t4b.length(); i++) {
                        String bold = t4b.optString(i);
                        TextUtil.applyBold(activity, t, t4, bold, TextUtil.BOLD_STYLE);
                    }
                }
            } else {
                t = new SpannableStringBuilder(t4_2);

                if (t4_2b != null) {
                    for (int i = 0; i < t4_2b.length(); i++) {
                        String bold = t4_2b.optString(i);
                        TextUtil.applyBold(activity, t, t4_2, bold, TextUtil.BOLD_STYLE);
                    }
                }

                // Replace the first character with a check icon
                Drawable d = ContextCompat.getDrawable(activity, R.drawable.ico_popup_check_y_15);
                // ImageSpan draws the drawable within its bounds, so they are set to a 15dp square
                // before the span is made.
                d.setBounds(0, 0, DisplayUtil.dpToPx(activity, 15), DisplayUtil.dpToPx(activity, 15));
                ImageSpan i = new ImageSpan(d);

                // Spans characters 0 to 1, so the text's first character is drawn as the icon
                // instead.
                t.setSpan(i, 0, 1, 0);
            }

            detailText.setText(t);
            // The first two guide buttons take plain labels; only button3 to button6 support bold
            // lists.
            button1.setText(b1);
            button2.setText(b2);
            t = new SpannableStringBuilder(b3);

            if (b3b != null) {
                for (int i = 0; i < b3b.length(); i++) {
                    String bold = b3b.optString(i);
                    TextUtil.applyBold(activity, t, b3, bold, TextUtil.BOLD_STYLE);
                }
            }

            reviewButton.setText(t);

            t = new SpannableStringBuilder(b4);

            if (b4b != null) {
                for (int i = 0; i < b4b.length(); i++) {
                    String bold = b4b.optString(i);
                    TextUtil.applyBold(activity, t, b4, bold, TextUtil.BOLD_STYLE);
                }
            }

            secondButton.setText(t);

            t = new SpannableStringBuilder(b5);

            if (b5b != null) {
                for (int i = 0; i < b5b.length(); i++) {
                    String bold = b5b.optString(i);
                    TextUtil.applyBold(activity, t, b5, bold, TextUtil.BOLD_STYLE);
                }
            }

            thirdButton.setText(t);

            t = new SpannableStringBuilder(b6);

            if (b6b != null) {
                for (int i = 0; i < b6b.length(); i++) {
                    String bold = b6b.optString(i);
                    TextUtil.applyBold(activity, t, b6, bold, TextUtil.BOLD_STYLE);
                }
            }

            useButton.setText(t);

            // A selectable header shows the detail text and the first task button and hides
            // buttonsLayout. Otherwise the visibilities set in the layout file stay as they are.
            if (selectable) {
                detailText.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.VISIBLE);
                reviewButton.setVisibility(View.VISIBLE);
                buttonsLayout.setVisibility(View.GONE);

                // A header that is already locked shows the use button at once, without waiting
                // for refreshReviewButtons.
                if (locked) {
                    useButton.setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.useButtonLayout).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    void reloadItems() {
        // Returns until onViewBound has created the adapter, so an early call is ignored.
        if (adapter == null) {
            return;
        }

        adapter.clear();

        // Each owned item produces at most one row: the inner loop stops after the first store
        // category that matches.
        for (int i = 0; i < AppConstants.ownItems.size(); i++) {
            ItemInfo info = AppConstants.ownItems.get(i);

            // Only show items whose code matches a known category
            for (int j = 0; j < app.storeItems.size(); j++) {
                // The owned sku plus ".*" is used as a regular expression, so a store sku matches
                // when it starts with the owned sku. For example, owned "today_some" matches store
                // "today_some_x_5". Owned items with no match are skipped.
                if (((ItemCategory) app.storeItems.get(j)).sku.matches(info.sku + ".*")) {
                    Logger.log("HHHH:" + info.sku + " " + ((ItemCategory) app.storeItems.get(j)).sku);
                } else {
                    continue;
                }

                // The category used for the title is looked up again by the owned sku, not taken
                // from the store entry that matched above.
                ItemCategory category = app.findItemBySku(info.sku);
                Item item = new Item();

                Logger.log("free : " + info.isFree);

                // Copies ItemInfo into the row model. Note the renamed fields: enabled comes from
                // isFree, openable from starBenefit, and openId from faq.
                item.code = info.sku;
                item.title = category.name;
                item.startDate = info.buyDate;
                item.endDate = info.expirationDate;
                item.enabled = info.isFree;
                item.subtitle = info.freeText;
                item.openable = info.starBenefit;
                item.openId = info.faq;
                item.pinned = info.male20sEvent;
                item.summary = info.managerName;
                item.hasAction = info.noMissReward;

                adapter.add(item);

                break;
            }
        }

        // The adapter is told once after all adds rather than once per item.
        adapter.notifyDataSetChanged();

        // The empty state depends on the size of ownItems, not on how many rows were added. If
        // owned items exist but none match, the list shows no rows and no placeholder.
        if (AppConstants.ownItems.size() <= 0) {
            if (emptyView == null) {
                // Inflated once and added as a header; while it exists, later empty reloads only
                // make it visible again.
                emptyView = View.inflate(getContext(), R.layout.my_store_empty, null);
                listView.addHeaderView(emptyView);
            }

            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                // The placeholder is removed and set to null, so the next empty reload inflates
                // and adds a new one.
                listView.removeHeaderView(emptyView);

                emptyView = null;
            }
        }
    }


    /**
     * A row model filled only in reloadItems. bind and onClick read its code, title, dates,
     * enabled, subtitle, openable and openId fields.
     */
    public class Item {
        public String title;
        public String code;
        public Date startDate;
        public Date endDate;
        private boolean enabled;
        public String subtitle;
        public boolean openable;
        public int openId;
        private boolean pinned;
        public String summary;
        private boolean hasAction;
    }

    public class ItemAdapter extends ArrayAdapter<Item> {
        public ItemAdapter(Context context, List<Item> items) {
            // Resource 0 is passed because getView inflates own_product_list_row itself and never
            // uses ArrayAdapter's default view.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder h;

            // New views get a holder stored as their tag; recycled views reuse the stored holder
            // so findViewById runs once per view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.own_product_list_row, parent, false);

                h = new ItemHolder(convertView, position);
                convertView.setTag(h);
            } else {
                h = (ItemHolder) convertView.getTag();
            }

            // Binding runs on every call because a recycled view may have shown another position
            // before.
            h.bind(position);

            return convertView;
        }


        /**
         * Holds one row's views. It always listens to clickRow, but listens to actionButton only
         * when bind attaches it.
         */
        private class ItemHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView titleText;
            private TextView dateText;
            private RelativeLayout rowLayout;
            private LinearLayout clickRow;
            private AnyTextView actionButton;
            private AnyTextView statusText;
            private int position;

            ItemHolder(View convertView, int position) {
                icon = (ImageView) convertView.findViewById(R.id.icon);
                titleText = (TextView) convertView.findViewById(R.id.titleText);
                dateText = (TextView) convertView.findViewById(R.id.dateText);
                rowLayout = (RelativeLayout) convertView.findViewById(R.id.rowLayout);
                clickRow = (LinearLayout) convertView.findViewById(R.id.clickRow);
                actionButton = (AnyTextView) convertView.findViewById(R.id.actionButton);
                statusText = (AnyTextView) convertView.findViewById(R.id.statseText);

                // Set once here; the tag set in bind tells onClick which item the click is for.
                clickRow.setOnClickListener(this);
            }

            void bind(int position) {
                this.position = position;

                final Item item = getItem(position);

                // Both clickable views carry the current position as their tag, and onClick reads
                // it back with getTag to find the item.
                clickRow.setTag(position);
                actionButton.setTag(position);
                icon.setImageResource(app.getBadgeIconRes(item.code));
                titleText.setText(item.title);

                // These two exact titles, including their trailing spaces, get a "+" appended;
                // this replaces the text set just above.
                if ("오늘의 썸  ".equals(item.title) || "매력지수 TOP  ".equals(item.title)) {
                    titleText.setText(item.title + "+");
                } else {
                    titleText.setText(item.title);
                }

                if (item.startDate != null) {
                    // Both dates are shown in the Asia/Seoul time zone. Calendar.MONTH is
                    // zero-based, hence the +1, giving a year.MM.dd form.
                    Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                    calStart.setTimeInMillis(item.startDate.getTime());
                    Calendar calEnd = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                    calEnd.setTimeInMillis(item.endDate.getTime());

                    String strStart = String.format("%d.%02d.%02d", calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) + 1, calStart.get(Calendar.DAY_OF_MONTH));
                    String strEnd = String.format("%d.%02d.%02d", calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.DAY_OF_MONTH));

                    // Omit the year when both dates fall in the same year
                    if (calStart.get(Calendar.YEAR) == calEnd.get(Calendar.YEAR)) {
                        // When the years match, the year is dropped on both sides and only MM.dd
                        // remains.
                        strStart = String.format("%02d.%02d", calStart.get(Calendar.MONTH) + 1, calStart.get(Calendar.DAY_OF_MONTH));
                        strEnd = String.format("%02d.%02d", calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.DAY_OF_MONTH));
                    }

                    // Codes containing "30" or "90" get the period label; any other code gets the
                    // expiry label.
                    if (item.code.contains("30") || item.code.contains("90")) {
                        dateText.setText(getString(R.string.period) + " : " + strStart + " ~ " + strEnd);
                    } else {
                        dateText.setText(getString(R.string.expire_date) + " : " + strStart + " ~ " + strEnd);
                    }
                }

                // The status label is chosen by substring in this order; codes that match none of
                // these hide the label.
                if (item.code.contains("today_some") || item.code.contains("charm_point_top")) {
                    statusText.setText("사용하기");
                    statusText.setVisibility(View.VISIBLE);
                } else if (item.code.contains("my_charm_point_30_day")) {
                    statusText.setText("확인하기");
                    statusText.setVisibility(View.VISIBLE);
                } else if (item.code.contains("ideal_type_setting_30_day")) {
                    statusText.setText("설정하기");
                    statusText.setVisibility(View.VISIBLE);
                } else if (item.code.contains("power_search_")) {
                    statusText.setText("사용하기");
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }

                // Casts assume the row root sits in an AbsListView and clickRow sits in a
                // RelativeLayout; the heights are fixed below.
                AbsListView.LayoutParams lps = (AbsListView.LayoutParams) rowLayout.getLayoutParams();
                RelativeLayout.LayoutParams lps2 = (RelativeLayout.LayoutParams) clickRow.getLayoutParams();

                Logger.log("free : " + item.enabled);

                // The listener is cleared first so a recycled row does not keep the previous
                // item's action. Only the branches below that set it again make the button
                // clickable.
                actionButton.setOnClickListener(null);

                // Items that are not free hide the button. Among free items, openId above 0 wins
                // over openable; both show the more_view label.
                if (item.enabled) {
                    actionButton.setVisibility(View.VISIBLE);

                    if (item.openId > 0) {
                        actionButton.setText(R.string.more_view);
                        actionButton.setOnClickListener(this);
                    } else if (item.openable) {
                        actionButton.setText(R.string.more_view);
                        actionButton.setOnClickListener(this);
                    } else {
                        // like_30_day gets a label and a listener; like_90_day gets a label but
                        // stays unclickable.
                        if (item.code.equals("like_30_day")) {
                            actionButton.setText(R.string.like_30_day_action);
                            actionButton.setOnClickListener(this);
                        } else if (item.code.equals("like_90_day")) {
                            actionButton.setText(R.string.to_use);
                        } else {
                            // For other free codes, a non-empty subtitle becomes the button text,
                            // and an empty one hides the button.
                            if (!item.subtitle.isEmpty()) {
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText(item.subtitle);
                            } else {
                                actionButton.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    actionButton.setVisibility(View.GONE);
                }

                // Rows get fixed heights, 100.5dp for the outer layout and 100dp for the clickable
                // area, converted to pixels for this device.
                lps.height = DisplayUtil.dpToPx(activity, 100.5f);
                lps2.height = DisplayUtil.dpToPx(activity, 100.0f);

                rowLayout.setLayoutParams(lps);
                clickRow.setLayoutParams(lps2);
            }

            @Override
            public void onClick(View v) {
                // The action branch uses the same order as bind: openId opens page 38 with that
                // id, openable posts the redirect, and anything else opens page 37 with id 51. In
                // bind, the only other case that sets a listener is like_30_day.
                if (v.getId() == R.id.actionButton) {
                    int idx = (int) v.getTag();
                    Item item = getItem(idx);

                    if (item.openId > 0) {
                        Bundle b = new Bundle();
                        b.putInt("from", screenIndex);
                        b.putInt("id_need_to_open", item.openId);

                        ((MainActivity) activity).openPage(38, b);
                    } else if (item.openable) {
                        postRedirect();
                    } else {
                        Bundle b = new Bundle();
                        b.putInt("from", screenIndex);
                        b.putInt("id_need_to_open", 51);

                        ((MainActivity) getContext()).openPage(37, b);
                    }
                } else if (v.getId() == R.id.clickRow) {
                    // The position comes from the tag set in bind, so it matches the item
                    // currently shown in this row.
                    int idx = (int) v.getTag();
                    final Item item = getItem(idx);

                    Logger.log(item.code);

                    // Routes by code substring in this order; codes matching none of these
                    // branches do nothing when clicked.
                    if (item.code.contains("my_charm_point_30_day")) {
                        Bundle b = new Bundle();
                        b.putInt("from", screenIndex);
                        b.putInt("next_frg_id", 23);

                        openMainScreen(11, b);
                    } else if (item.code.contains("ideal_type_setting_30_day")) {
                        Bundle b = new Bundle();
                        b.putInt("from", screenIndex);
                        b.putInt("next_frg_id", 17);

                        openMainScreen(11, b);
                    } else if (item.code.contains("power_search_")) {
                        Bundle b = new Bundle();
                        b.putInt("from", screenIndex);
                        b.putInt("next_frg_id", 202);

                        openMainScreen(2, b);
                    } else if (item.code.contains("today_some") || item.code.contains("charm_point_top")) {
                        int hm;
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

                        // Current Seoul time as HHmm
                        hm = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);

                        // Before noon Seoul time (945 in the example) only a non-cancellable
                        // notice is shown and nothing is used; from noon on (1305) a confirm
                        // dialog is shown.
                        if (hm >= 0 && hm < 1200) {
                            new MaterialDialog.Builder(activity)
                                    .positiveColor(ContextCompat.getColor(activity, R.color.message_notice))
                                    .content("해당 아이템을 지금 사용해서 소개가 되면 다음 낮 12시에 바로 마감이 됩니다.\n\n다음 낮 12시 이후에 사용해 주세요.")
                                    .positiveText("확인")
                                    .cancelable(false)
                                    .show();
                        } else {
                            new MaterialDialog.Builder(activity)
                                    .positiveColor(ContextCompat.getColor(activity, R.color.message_notice))
                                    .title(R.string.couple_code_hint)
                                    .content(R.string.powerit_apply_question)
                                    .positiveText(R.string.confirm_yes)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction action) {
                                            // The activity field is checked for null in case the
                                            // fragment has lost it by the time the user confirms.
                                            MainActivity ma = (MainActivity) activity;

                                            if (ma != null) {
                                                if (item.code.contains("today_some")) {
                                                    // Only the exact codes "today_some_x_10",
                                                    // "today_some_x_5" and "today_some" give 10, 5 and
                                                    // 1. Any other code that contains "today_some"
                                                    // leaves bonus at 0, and nothing happens.
                                                    int bonus = 0;

                                                    if (item.code.equals("today_some_x_10")) {
                                                        bonus = 10;
                                                    } else if (item.code.equals("today_some_x_5")) {
                                                        bonus = 5;
                                                    } else if (item.code.equals("today_some")) {
                                                        bonus = 1;
                                                    }

                                                    if (bonus > 0) {
                                                        // The count is stored in a static field on
                                                        // MainActivity before page 2 opens with an empty
                                                        // bundle.
                                                        MainActivity.todaySomeBonusCount = bonus;

                                                        Bundle b = new Bundle();

                                                        ((MainActivity) activity).openPage(2, b);
                                                    }
                                                } else if (item.code.contains("charm_point_top")) {
                                                    // "charm_point_top" gives 1 and
                                                    // "charm_point_top_x_5" gives 5. Other codes
                                                    // containing the substring open nothing. The count
                                                    // is stored statically like the today_some bonus.
                                                    int bon = 0;

                                                    if (item.code.equals("charm_point_top")) {
                                                        bon = 1;
                                                    } else if (item.code.equals("charm_point_top_x_5")) {
                                                        bon = 5;
                                                    }

                                                    if (bon > 0) {
                                                        MainActivity.charmPointBonusCount = bon;

                                                        Bundle b = new Bundle();

                                                        ((MainActivity) activity).openPage(2, b);
                                                    }
                                                }
                                            }
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .show();
                        }
                    }

                }
            }
        }

    }

}
