/*
 * Shows a paged list of report-answer notifications from the "notification/list_report_answers"
 * endpoint, with a styled header of up to three lines above the rows. loadList fetches one page,
 * turns each entry into a NotificationItem, appends it to the adapter and advances page; binding
 * the last row calls loadMore, which stops once a page returns fewer than pageSize entries.
 * bindHeader needs headerJson, which it first loads asynchronously from EventHub and then
 * re-renders. A tapped row goes through markReadAndOpen; an unread row is opened only after
 * ReadCallback's read request succeeds. The fragment registers with its parent
 * NotificationTabsFragment under index 2 and unregisters on destroy.
 */
package app.notification;

import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import app.profile.BaseDialogFragment;

import app.text.TypefaceSpan;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.ClickableLinkMovement;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;

import com.google.gson.JsonObject;

import app.model.NotificationItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiCallback;

import app.api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.profile.EventHub;

public class NotificationListFragment extends BaseDialogFragment {

private final int sectionId = 2;
private ListView listView;
private NotificationListFragment.NotificationAdapter adapter;
private View headerView;
// 表头文案 JSON，为空时通过 fetchHeaderText 加载
private JSONObject headerJson;
/**
 * Passed unchanged to openLinkTarget for every row that is opened.
 */
private Bundle extras = new Bundle();
private SimpleDateFormat dateFormat;
private SimpleDateFormat timestampFormat;
/**
 * One-based number of the next page to request; reset to 1 on reload and incremented after each
 * successful response, even when its JSON fails to parse.
 */
private int page = 1;
/**
 * Set once a page comes back shorter than pageSize; loadMore then requests nothing more until a
 * reload.
 */
private boolean reachedEnd = false;
/**
 * True while a list request is in flight, so loadMore cannot start a second one.
 */
private boolean loading = false;
private int pageSize = 50;
/**
 * Both are replaced by every list response and choose and fill the header variant in bindHeader.
 */
private boolean unansweredExist = false;
private String registeredAt = "";

/*
	신고내역 답변 리스트
*/

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.tab_fragment_notification, container, false);
	super.bindViews(v, inflater, container);
	screenName = "NotificationFrag";
	// Both formats are built here, so the view must exist before loadList parses dates or the
	// adapter binds rows.
	dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	return v;
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The cast assumes the parent is a NotificationTabsFragment; any other parent type throws
	// ClassCastException.
	if (getParentFragment() != null) ((NotificationTabsFragment) getParentFragment()).addTabFragment(2, this);
}

@Override
public void onDestroy() {
	super.onDestroy();
	if (getParentFragment() != null) ((NotificationTabsFragment) getParentFragment()).removeTabFragment(2, this);
}

/**
 * With isReload false the current page is requested and appended; with true paging restarts at
 * page 1 and the existing rows are replaced when the response arrives.
 */
void loadList(boolean isReload) {
	if(isReload)
	{
		page = 1;
		reachedEnd = false;
	}
	loading = true;
	ApiService service = ApiClient.getInstance().create(ApiService.class);
	// The user number is sent twice, once as an int and once as a String, along with the page
	// number and page size.
	Call<JsonObject> call = service.listReportAnswers("notification/list_report_answers", AppConstants.userNo, String.valueOf(AppConstants.userNo), String.valueOf(page), String.valueOf(pageSize));
	showLoading();
	call.enqueue(new ApiCallback(activity, "notification/list_report_answers"){
		@Override
		public void onFailure(Call call, Throwable t) {
			super.onFailure(call, t);
			restartDismissTimer();
			// page is not advanced on failure, so the next loadMore asks for the same page again.
			loading = false;
		}

		@Override
		public void onSuccess(JSONObject result) {
			super.onSuccess(result);
			// Both outcomes call restartDismissTimer, pairing with the showLoading call made
			// before enqueue.
			restartDismissTimer();

			try {
				JSONArray jsonArray = result.getJSONArray("list_datas");

				// page still holds the number just requested, because it is incremented only after
				// parsing.
				if (page == 1) {
					adapter.clear();
				}

				unansweredExist = result.optBoolean("unanswered_exist");
				registeredAt = result.optString("registered_at");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					NotificationItem item = new NotificationItem();
					// getInt throws when no, type or sender_no is missing, which jumps to the
					// catch below and skips the rest of this page.
					item.no = jsonObject.getInt("no");
					item.type = jsonObject.getInt("type");
					item.senderNo = jsonObject.getInt("sender_no");
					item.nickname = jsonObject.optString("nickname");
                    item.photoUrl = jsonObject.optString("photo_url");
					item.content = jsonObject.optString("content", "");
					item.linkUrl = jsonObject.optString("link_url");
					// Only the value 1 counts as read; a missing field or any other number leaves
					// the item unread.
					item.isRead = jsonObject.optInt("is_read", 0) == 1;
					item.grade = jsonObject.optString("grade", "");
					item.joinState = jsonObject.optString("join_state", "");
					item.admYN = jsonObject.optString("admYN");
					item.matNo = jsonObject.optLong("mat_no", 0);
					item.photoIsPublic = jsonObject.optString("photo_is_public", "0");
					try {
						// A missing or malformed reg_date leaves regDate null, and the row then
						// shows an empty date.
						item.regDate = timestampFormat.parse(jsonObject.optString("reg_date"));
					} catch (ParseException e) {
						item.regDate = null;
						e.printStackTrace();
					}

					adapter.add(item);
				}

				adapter.notifyDataSetChanged();
				loading = false;
				page++;
				// With pageSize 50, a page of 50 entries keeps paging open; a page of 49 sets
				// reachedEnd.
				if (jsonArray.length() < pageSize) reachedEnd = true;

				// 有未答复记录或列表为空时刷新表头
				if (unansweredExist || adapter.getCount() <= 0) {
					// bindHeader removes any previous header before adding the new one, so
					// repeated responses keep only one header.
					bindHeader();
				}

			} catch (JSONException e) {
				Logger.logException(e);
				loading = false;
				// Even when parsing fails, page advances, so the next loadMore skips to the
				// following page.
				page++;
			}
		}
	});
}

// 将编号匹配的通知标记为已读
void markItemRead(int itemNo) {
	// Every row with a matching no is marked, so duplicate entries all turn read.
	for (int i = 0; i < adapter.getCount(); i++) {
		NotificationItem item = (NotificationItem) adapter.getItem(i);
		if (item != null && itemNo == item.no) item.isRead = true;
	}
}

void updateCount(int itemNo) {
	// Rows pick up the read background and grey date the next time they are bound after the
	// refresh.
	markItemRead(itemNo);
	adapter.notifyDataSetChanged();
}

private void openItem(int position) {
	// position is the adapter position; without a parent fragment nothing is opened.
	if (getParentFragment() != null) {
		((NotificationTabsFragment) getParentFragment()).openLinkTarget(position, extras, (NotificationItem) adapter.getItem(position));
	}
}

// 供 ReadCallback 及其 Runnable 使用
static NotificationAdapter getAdapter(NotificationListFragment fragment) {
	return fragment.adapter;
}

/**
 * Static bridge that lets the Runnable classes in this package reach the private openItem.
 */
static void openItemFromRunnable(NotificationListFragment fragment, int position) {
	fragment.openItem(position);
}

private void fetchHeaderText(int kind){
	LiveData data = EventHub.getById(kind);
	try {
		// getViewLifecycleOwner throws IllegalStateException when the fragment has no view; that
		// is swallowed and no header is loaded.
		data.observe(getViewLifecycleOwner(), resp -> onHeaderResponse(data, (ApiResponse) resp));
	} catch (IllegalStateException ignore) {}
}
private void onHeaderResponse(LiveData data, ApiResponse resp) {
	// Null values are skipped and the observer stays; the first non-null response removes all
	// observers for this owner, so the header is fetched only once.
	if (resp != null) {
		data.removeObservers(getViewLifecycleOwner());
		try {
			// If the content is not valid JSON, headerJson stays null and no header is shown.
			headerJson = new JSONObject(resp.getContent());
			bindHeader();
		} catch (JSONException ignored) {}
	}
}

private void loadMore() {
	// Called from getView on the last row, which can happen many times; reachedEnd and loading
	// keep this to a single request per page.
	if (reachedEnd) return;
	if (!loading) loadList(false);
}

private void bindHeader() {
	if (headerJson == null) {
		// onHeaderResponse calls bindHeader again once headerJson is set.
		fetchHeaderText(57);
	} else {
		if (headerView != null) listView.removeHeaderView(headerView);
		headerView = View.inflate(activity, R.layout.list_item_answer_header, null);

		ConstraintLayout headerLayout = (ConstraintLayout)headerView.findViewById(R.id.headerLayout);
		TextView tv1 = (AnyTextView)headerView.findViewById(R.id.tv1);
		TextView tv2 = (AnyTextView)headerView.findViewById(R.id.tv2);
		TextView tv3 = (AnyTextView)headerView.findViewById(R.id.tv3);

		JSONArray boldArr = null;
		JSONArray colorArr = null;
		String colorVal = null;
		String txt = "";
		Typeface boldTypeface = TextUtil.getTypeface(activity, TextUtil.FONT_BOLD);

		// The unanswered variant adds colour spans and the date; the plain variant leaves colorArr
		// null, so only bold spans apply.
		if (unansweredExist) {
			txt = headerJson.optString("text_unanswered_2", "");
			boldArr = headerJson.optJSONArray("bold_arr_unanswered_2");
			colorArr = headerJson.optJSONArray("color_arr");
			colorVal = headerJson.optString("color_val");
			txt = txt.replaceAll("_date_", registeredAt);
		} else {
			txt = headerJson.optString("text", "");
			boldArr = headerJson.optJSONArray("bold_arr");
		}

		// The limit of 3 gives at most three parts, and the third keeps any later newlines:
		// "a\nb\nc\nd" gives "a", "b" and "c\nd". With fewer parts, the remaining TextViews keep
		// the text from the layout.
		String[] wl = txt.split("\n", 3);
		int c = 0;
		for (String w : wl) {
			SpannableStringBuilder signUpSpannable = new SpannableStringBuilder(w);
			if (boldArr != null) {
				for (int i = 0; i < boldArr.length(); i++) {
					String v1 = boldArr.optString(i);
					// indexOf styles only the first occurrence: in "Hi World World", "World" gets
					// the span 3 to 8.
					if (w.contains(v1)) {
						signUpSpannable.setSpan(
								  new TypefaceSpan("", boldTypeface), w.indexOf(v1),
								  w.indexOf(v1)+v1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}

			if (colorArr != null) {
				for (int i = 0; i < colorArr.length(); i++) {
					String v = colorArr.optString(i);
					if(w.contains(v)) {
						// colorVal is a single colour applied to every phrase listed in color_arr.
						signUpSpannable.setSpan(
								  new ForegroundColorSpan(Color.parseColor(colorVal)), w.indexOf(v),
								  w.indexOf(v)+v.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			// c maps the part index 0, 1 and 2 onto tv1, tv2 and tv3.
			if (c ==0){
				tv1.setText(signUpSpannable);
			} else if (c ==1){
				tv2.setText(signUpSpannable);
			} else if (c ==2){
				tv3.setText(signUpSpannable);
			}
			c++;
		}

		listView.addHeaderView(headerView);
		// 답변이 0개일 때는 간격을 넓혀준다
		if (adapter.getCount() == 0) {
			listView.setDivider(null);
			listView.setDividerHeight(0);
			headerLayout.setPadding(0, DisplayUtil.dpToPx(activity, 50f), 0, DisplayUtil.dpToPx(activity, 20f));
		}
	}
}

@Override
public void onViewBound(View v) {
	// adapter is created here, so this must run before loadList, markItemRead or any other use of
	// adapter.
	listView = (ListView) v.findViewById(R.id.listView);
	adapter = new NotificationListFragment.NotificationAdapter(app, new ArrayList<NotificationItem>());
	listView.setAdapter(adapter);
}

private void markReadAndOpen(int i) {
	NotificationItem item = (NotificationItem) adapter.getItem(i);
	// Rows already read open at once with no request.
	if (item.isRead) {
		openItem(i);
		return;
	}
	// The counter drops before the server confirms, and it is not restored if the request fails.
	app.notiCount--;
	reportItemRead(item.no);

	Call<JsonObject> call = ApiClient.getInstance().
			  create(ApiService.class).
			  readNotification("notification/read", AppConstants.userNo, item.no);
	showLoading();
	// The row opens only from ReadCallback.onSuccess; on failure it stays closed.
	call.enqueue(new ReadCallback(this, activity, "notification/read", item, i));
}

private void reportItemRead(int itemNo) {
	if (getParentFragment() != null)
		((NotificationTabsFragment) getParentFragment()).updateBadgeState(2, 0, itemNo);
}

/**
 * A raw ArrayAdapter over NotificationItem, so every getItem result is cast.
 */
public class NotificationAdapter extends ArrayAdapter {

	public NotificationAdapter(Context context, List<NotificationItem> items) {
		super(context, 0, items);
	}
	boolean isLastPosition(int pos) {
		// Compares against the item count only; the list header does not shift adapter positions.
		return pos == getCount() - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationListFragment.NotificationAdapter.ViewHolder holder;

		if (convertView == null) {
			convertView = NotificationListFragment.this.inflater.inflate(R.layout.list_item_notification, parent, false);
			holder = new NotificationListFragment.NotificationAdapter.ViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (NotificationListFragment.NotificationAdapter.ViewHolder) convertView.getTag();
		}
		// bind runs for new and recycled views alike and updates the holder's position, so a click
		// always resolves the item currently shown.
		holder.bind(position);
		// Showing the last row asks for the next page; loadMore filters repeats.
		if (isLastPosition(position)) loadMore();

		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {

		private int position;
		private View row;
		private CircleImageView avatar;
		private TextView contentText;
		private TextView dateText;
		private AnyTextView statusText;

		ViewHolder(View v, int position) {
			row = v.findViewById(R.id.topFrame);
			avatar = (CircleImageView) v.findViewById(R.id.profileImage);
			contentText = (TextView) v.findViewById(R.id.textSecondLine);
			dateText = (TextView) v.findViewById(R.id.textRightMostLine);
			statusText = (AnyTextView) v.findViewById(R.id.statusText);

			View internalRow = v.findViewById(R.id.bottomFrame);
			// Only bottomFrame takes clicks; the rest of the row does not open the item.
			internalRow.setOnClickListener(this);
		}

		public void bind(int position) {
			this.position = position;
			NotificationItem item = (NotificationItem) getAdapter(NotificationListFragment.this).getItem(position);

			// Both branches set a colour because recycled views keep the previous row's
			// background.
			if (!item.isRead) {
				row.setBackgroundColor(Color.parseColor("#E7F3FF"));
			} else {
				row.setBackgroundColor(Color.parseColor("#FBFAFA"));
			}

			statusText.setBackgroundColor(ContextCompat.getColor(activity, R.color.dark_teal));
			statusText.setText("신고 내역 답변");
			statusText.setVisibility(View.VISIBLE);
			avatar.setVisibility(View.GONE);

			SpannableString htmlText = StringUtil.toLinkSpannable(activity, item.content, null);
			if (htmlText == null) {
				contentText.setText(item.content);
				// Clearing the movement method stops a recycled row that had links from keeping
				// link handling on plain text.
				contentText.setMovementMethod(null);
			} else {
				contentText.setText(htmlText, TextView.BufferType.SPANNABLE);
				contentText.setMovementMethod(ClickableLinkMovement.getInstance());
			}

			// A null regDate gives an empty date string.
			String itemDate = item.regDate != null ? dateFormat.format(item.regDate) : "";

			dateText.setText(itemDate);

			if (!item.isRead) {
				// Bold red only for unread items whose date StringUtil.isOldDate does not flag;
				// the other branches reset to grey because views are recycled, and the plain
				// setText above drops any earlier bold span.
				if (item.regDate != null && !StringUtil.isOldDate(item.regDate)) {
					// 시간 폰트 볼드 처리와 색을 빨강색으로 한다
					Typeface boldTypeface = TextUtil.getTypeface(activity, TextUtil.FONT_BOLD);
					SpannableStringBuilder spannableString = new SpannableStringBuilder(itemDate);
					spannableString.setSpan(new TypefaceSpan("", boldTypeface), 0, itemDate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					dateText.setText(spannableString);
					dateText.setTextColor(Color.parseColor("#C20049"));
				} else {
					dateText.setTextColor(Color.parseColor("#a3a3a3"));
				}
			} else {
				dateText.setTextColor(Color.parseColor("#a3a3a3"));
			}
		}
		@Override
		public void onClick(View v) {
			NotificationItem item = (NotificationItem) getAdapter(NotificationListFragment.this).getItem(position);
			// A null item is ignored instead of being passed to markReadAndOpen.
			if (item == null) {
				return;
			}

			markReadAndOpen(position);
		}
	};
}
}
