/*
 * Shows a paged list of notices fetched fifty at a time, where a row's toggle expands its body and
 * marks it read, and below the list a footer with support text and a strip of couple reviews.
 * onCreateView reads an optional notice id to open and starts the first load, and onScroll
 * requests the next page once the last row is visible. Each successful page appends rows, rebuilds
 * openedFlags to the new row count and advances page; while no reviews have arrived and none are
 * loading, it also builds the footer and loads reviews, and the footer is attached only when they
 * arrive. openItemPos, openedFlags and pendingOpenId are shared between the load callback, row
 * binding and toggle clicks.
 */
package app.profile;

import retrofit2.Call;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.model.FaqLink;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import app.view.CoupleReviewItemView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.ClickableLinkMovement;
import com.peldavio.someday.widget.AnyTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class NoticeFragment extends BaseFragment implements android.widget.AbsListView.OnScrollListener
{
	/**
	 * Zero-based page counter; the request offset is page*50, so the third load (page 2) asks for
	 * rows starting at 100.
	 */
	private int page = 0;
	/**
	 * endReached stops onScroll from loading more, and loading blocks a second request while one
	 * is in flight.
	 */
	private boolean endReached = false, loading = false;
	private ListView listView;
	private NoticeAdapter adapter;
	/**
	 * openItemPos is the row shown as opened, -1 for none; scrollPosition is the adapter index of
	 * the notice to open; pendingOpenId is that notice's id from the arguments, -1 when none.
	 */
	private int openItemPos = -1, scrollPosition = 0, pendingOpenId = -1;
	/**
	 * One expanded flag per adapter row; it is recreated after every page, so flags from earlier
	 * toggles are cleared and only openItemPos is marked again.
	 */
	private boolean[] openedFlags;
	private LinearLayout container2;
	/**
	 * Stays null until a reviews response arrives; together with reviewsLoading it keeps the
	 * footer from being built twice.
	 */
	private JSONArray arr;
	private View footerView;
	private boolean reviewsLoading = false;
	
	public static NoticeFragment newInstance(int screenIndex, Bundle args)
	{
		NoticeFragment fragment = new NoticeFragment();
		fragment.setArguments(args);
		fragment.screenIndex = screenIndex;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.notice_layout, container, false);
		
		super.bindViews(view, inflater, container);
		
		super.setBottomVisibility(View.GONE);
		super.setTitle(getString(R.string.tab_title_notice));
		super.setLeftButton(true, R.drawable.back_btn_normal);
		
		if (AppConfig.useBottomPadding)
		{
			view.findViewById(R.id.rlNotice).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0F));
		}
		
		screenName = "NoticeFragment";
		
		// A missing key gives -1, which never matches a notice id checked in the load callback.
		pendingOpenId = getArguments().getInt("id_need_to_open", -1);
		
		loadNotices();
		
		return view;
	}
	
	@Override
	public void onViewBound(View view)
	{
		listView = (ListView) view.findViewById(R.id.lvNotice);
		adapter = new NoticeAdapter(app, new ArrayList());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}
	
	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Example: first visible row 40 with 10 rows visible and 50 in total gives 50, which
		// reaches the total and starts the next load.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		
		if (endReached)
		{
			return;
		}
		
		// load the next page once the end of the list is visible
		if ((lastInScreen >= totalItemCount) && (totalItemCount != 0) && !loading)
		{
			// A total of zero is excluded so that an empty list does not start a load; the first
			// page is requested from onCreateView.
			loadNotices();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView absListView, int i)
	{
	}
	
	private void loadNotices()
	{
		// Set before the request and cleared in both callbacks, so onScroll cannot start an
		// overlapping page request.
		loading = true;
		
		// Offset and count are sent as strings; for page 1 this asks for 50 rows starting at
		// offset 50.
		Call<JsonObject> apiCall = ApiClient.getClient().create(ApiService.class)
			.getNoticeList("getNoticeList", "" + AppConstants.userNo, "" + (page * 50), "50");
		
		showLoading();
		
		apiCall.enqueue(new ApiCallback(app, "getNoticeList")
			{
				@Override
				public void onFailure(Call call, Throwable t)
				{
					super.onFailure(call, t);
					restartDismissTimer();
					loading = false;
				}
				
				@Override
				public void onSuccess(JSONObject resultObj)
				{
					super.onSuccess(resultObj);
					restartDismissTimer();
					loading = false;
					
					try
					{
						// list_cnt drives the loop below. If it exceeds the length of list_datas,
						// getJSONObject throws, the catch ends this page, and rows already added
						// stay, with the page counted as loaded.
						int listCount = resultObj.getInt("list_cnt");
						// A count of zero or less ends paging without resizing openedFlags or
						// advancing page.
						if (listCount <= 0)
						{
							endReached = true;
							return;
						}
						
						JSONArray listArr = resultObj.getJSONArray("list_datas");
						
						for (int nIdx = 0; nIdx < listCount; ++nIdx)
						{
							JSONObject obj = listArr.getJSONObject(nIdx);
							
							NoticeItem item = new NoticeItem();
							
							item.id = obj.getInt("no");
							
							// The match's index is the adapter size before it is added: with 50
							// rows loaded and the match fourth on this page, openItemPos and
							// scrollPosition both become 53.
							if (pendingOpenId == item.id)
							{
								scrollPosition = adapter.getCount();
								openItemPos = adapter.getCount();
							}
							
							item.isNew = obj.getInt("is_new") == 1;
							item.title = obj.getString("title");
							item.detail = obj.getString("detail");
							item.links = new ArrayList<>();
							JSONArray links = JsonUtil.getArray(obj, "link");
							for (int j = 0; j < links.length(); j++)
							{
								JSONObject link = JsonUtil.getObject(links, j);
								FaqLink faqLink = new FaqLink();
								faqLink.redirectTo = JsonUtil.getInt(link, "f_redirect_to");
								faqLink.redirectToDetail = JsonUtil.getString(link, "f_redirect_to_detail");
								faqLink.textToLink = JsonUtil.getString(link, "f_text_to_link");
								item.links.add(faqLink);
							}
							
							// Parses in the default locale and time zone; an unparsable date
							// leaves item.date null, which bindItem shows as an empty string.
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							
							try
							{
								item.date = df.parse(obj.getString("date"));
							}
							catch (ParseException e)
							{
								item.date = null;
								e.printStackTrace();
							}
							
							adapter.add(item);
						}
						
						adapter.notifyDataSetChanged();
						
						// A match at index 0 is opened but not scrolled to; the delayed run clears
						// scrollPosition and pendingOpenId after scrolling.
						if (pendingOpenId > -1 && scrollPosition > 0)
						{
							Handler scrollHandler = new Handler(Looper.getMainLooper());
							
							scrollHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										listView.smoothScrollToPositionFromTop(scrollPosition, 0);
										
										scrollPosition = 0;
										pendingOpenId = -1;
									}
								}, 500);
						}
						
						// Rebuilt all false at the new row count, for example 100 entries after
						// two full pages, then the opened row is marked again.
						openedFlags = new boolean[adapter.getCount()];
						if (openItemPos > -1)
						{
							openedFlags[openItemPos] = true;
						}
						
						++page;
						
						// A short page means the server has no more rows, so onScroll stops
						// loading.
						if (listCount < 50)
						{
							endReached = true;
						}
						
						// reviews not loaded yet: build the footer and fetch them
						if (arr == null && !reviewsLoading)
						{
							buildFooterView();
							loadCoupleReviews();
						}
					}
					catch (JSONException e)
					{
						Logger.logException(e);
						// On a parse error the flags are still resized and the page is counted, so
						// the next scroll asks for the following offset rather than this one
						// again.
						openedFlags = new boolean[adapter.getCount()];
						++page;
					}
				}
			});
	}
	
	/**
	 * links holds FaqLink entries; date is null when the server date could not be parsed.
	 */
	class NoticeItem
	{
		int id;
		boolean isNew;
		String title;
		Date date;
		String detail;
		List links;
	}
	
	/**
	 * Rows hold NoticeItem entries; getView keeps a NoticeViewHolder in each row's tag so that
	 * recycled rows skip the view lookups.
	 */
	public class NoticeAdapter extends ArrayAdapter
	{
		public NoticeAdapter(Context context, List items)
		{
			super(context, 0, items);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			NoticeViewHolder holder = null;
			if (view == null)
			{
				view = inflater.inflate(R.layout.notice_list_item_layout, parent, false);
				holder = new NoticeViewHolder(view, position);
				view.setTag(holder);
			}
			else
			{
				holder = (NoticeViewHolder) view.getTag();
			}
			
			// The position is rebound on every call because a recycled holder may have shown
			// another row.
			holder.bindItem(position);
			
			return view;
		}
		
		private class NoticeViewHolder implements View.OnClickListener
		{
			private TextView titleView, dateView, contentView;
			private ImageView arrowView, newBadge;
			private ImageButton toggleButton;
			private int position;
			private View expandView;
			
			public NoticeViewHolder(View view, int pos)
			{
				titleView = (TextView) view.findViewById(R.id.tvNoticeTitle);
				dateView = (TextView) view.findViewById(R.id.tvNoticeDate);
				newBadge = (ImageView) view.findViewById(R.id.ivNoticeNew);
				arrowView = (ImageView) view.findViewById(R.id.ivNoticeArrow);
				expandView = view.findViewById(R.id.LL_panel);
				contentView = (TextView) view.findViewById(R.id.tvNoticeContent);
				toggleButton = (ImageButton) view.findViewById(R.id.ibNoticeToggle);
				toggleButton.setOnClickListener(this);
			}
			
			/**
			 * The opened row gets the highlight colour and arrow, is expanded and is reported
			 * read; any other row stays expanded if its flag is set, and otherwise is reset to the
			 * default colour and arrow and collapsed.
			 */
			public void bindItem(int pos)
			{
				position = pos;
				
				NoticeItem item = (NoticeItem) getItem(position);
				
				titleView.setText(item.title);
				
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy.MM.dd");
				final String dateStr = item.date == null ? "" : fmt.format(item.date);
				dateView.setText(dateStr);
				
				newBadge.setVisibility(View.GONE);
				
				if (openItemPos == position)
				{
					titleView.setTextColor(Color.parseColor("#3a9bff"));
					arrowView.setImageResource(R.drawable.s_2);
				}
				
				if (openItemPos == position)
				{
					expandView.setVisibility(View.VISIBLE);
					
					// Runs on every bind of the opened row; the unread counter drops only once
					// because isNew is cleared straight after.
					readNotice(String.valueOf(item.id));
					
					if (item.isNew)
					{
						item.isNew = false;
						--AppConfig.newNoticeCount;
					}
					
					Log.i("SomeDay", "m_nOpenItem100 = " + openItemPos);
					Log.i("SomeDay", "m_pos1 = " + position);
				}
				else
				{
					Log.i("SomeDay", "m_nOpenItem200 = " + openItemPos);
					Log.i("SomeDay", "m_pos2 = " + position);
					
					if (openedFlags[position])
					{
						expandView.setVisibility(View.VISIBLE);
					}
					else
					{
						titleView.setTextColor(Color.parseColor("#454444"));
						arrowView.setImageResource(R.drawable.s_1);
						expandView.setVisibility(View.GONE);
					}
				}
				
				Log.i("SomeDay", "item.isNew(" + position + ") = " + item.isNew);
				if (item.isNew)
				{
					// The image span covers the last five characters: for title "Hi" the text "Hi
					// [NEW]" has length 8, so the span runs from 3 to 8 over "[NEW]" and keeps the
					// space.
					String titleWithNew = item.title + " [NEW]";
					SpannableString str = new SpannableString(titleWithNew);
					Drawable images = getResources().getDrawable(R.drawable.new_icon);
					images.setBounds(0, 0, images.getIntrinsicWidth(), images.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(images, ImageSpan.ALIGN_BASELINE);
					str.setSpan(span, titleWithNew.length() - 5, titleWithNew.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					titleView.setText(str);
				}
				
				// Html.fromHtml treats newlines as spaces, so they become <br> first; the
				// converted text is stored back into item.detail.
				item.detail = item.detail.replaceAll("\n", "<br>");
				
				SpannableString splitStr = new SpannableString(Html.fromHtml(item.detail));
				
				if (item.links != null && item.links.size() > 0)
				{
					// Each link with redirectTo above zero becomes a clickable span over the first
					// occurrence of textToLink in the rendered text.
					for (final FaqLink link : (List<FaqLink>) item.links)
					{
						final int nRedirectTo = link.redirectTo;
						final String sDetail = link.redirectToDetail;
						
						if (nRedirectTo > 0)
						{
							ClickableSpan clickedSpan = new ClickableSpan()
							{
								@Override
								public void onClick(View widget)
								{
									// The click passes redirect_to and redirect_to_detail to
									// DisplayUtil.handleRedirect together with the screen index
									// and redirect source.
									JSONObject obj = new JSONObject();
									
									try
									{
										obj.put("redirect_to", nRedirectTo);
										obj.put("redirect_to_detail", sDetail);
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
									
									DisplayUtil.handleRedirect(activity, screenIndex, obj, AppConstants.redirectSource, null);
								}
							};
							
							int start = splitStr.toString().indexOf(link.textToLink, 0);
							int end = start + link.textToLink.length();
							
							// If the text is not found, start is -1 and the loop ends, so any
							// links after it get no span.
							if ((start > -1) && (end > -1))
							{
								splitStr.setSpan(clickedSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							else
							{
								break;
							}
						}
					}
				}
				
				// A null result leaves the spans built above as the shown text; otherwise the text
				// returned by applyEventLinks is shown.
				if (StringUtil.applyEventLinks(activity, splitStr.toString(), splitStr) == null)
				{
					contentView.setText(splitStr, TextView.BufferType.SPANNABLE);
					contentView.setMovementMethod(ClickableLinkMovement.getInstance());
				}
				else
				{
					contentView.setText(StringUtil.applyEventLinks(activity, splitStr.toString(), splitStr), TextView.BufferType.SPANNABLE);
					contentView.setMovementMethod(ClickableLinkMovement.getInstance());
				}
			}
			
			@Override
			public void onClick(View view)
			{
				// Closing sets openItemPos to -1 even when another row was the opened one; opening
				// moves openItemPos here and leaves the previous row's flag set, so that row stays
				// expanded.
				if (openedFlags[position])
				{
					openItemPos = -1;
					openedFlags[position] = false;
				}
				else
				{
					openItemPos = position;
					openedFlags[position] = true;
				}
				
				// Rebinds every visible row, which re-runs the open, highlight and read logic in
				// bindItem.
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Reports the notice as read; the response is only used to restart the loading timer.
	 */
	private void readNotice(String id)
	{
		Call<JsonObject> apiCall = ApiClient.getClient().create(ApiService.class)
			.readNotice("read_notice", AppConstants.userNo, id);
		
		showLoading();
		
		apiCall.enqueue(new ApiCallback(activity, "read_notice")
			{
				@Override
				public void onFailure(Call call, Throwable t)
				{
					super.onFailure(call, t);
					restartDismissTimer();
				}
				
				@Override
				public void onSuccess(JSONObject resultObj)
				{
					super.onSuccess(resultObj);
					restartDismissTimer();
				}
			});
	}
	
	/**
	 * Inflates the footer with no parent, zeroes the title's top margin and keeps its review
	 * container in container2 for loadCoupleReviews; returns early with no footer when no inflater
	 * is available.
	 */
	private void buildFooterView()
	{
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (li == null)
			return;
		
		footerView = li.inflate(R.layout.coupon_footer, null, false);
		
		View title = footerView.findViewById(R.id.ll_title);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (title.getLayoutParams());
		lp.topMargin = 0;
		title.setLayoutParams(lp);
		
		container2 = (LinearLayout) footerView.findViewById(R.id.LL_container);
		
		TextView nickTxt = (TextView) footerView.findViewById(R.id.tv_coupon_nicknames);
		String nickText = "<b>" + "\ud604\uc7ac" + " " + "\uc378\ub370\uc774\uc5d0\uc11c" +
			" <font color='#ff1d1c'>" + "\ub9ce\uc740 \ucee4\ud50c\uc774 \uc798 \uc5f0\uacb0" + "</font>" +
			"\ub418\uace0 \uc788\uc2b5\ub2c8\ub2e4!</b>";
		nickTxt.setText(Html.fromHtml(nickText));
		
		View aos = (LinearLayout) footerView.findViewById(R.id.LL_about_some);
		TextView aosTxt1 = (AnyTextView) footerView.findViewById(R.id.aos_txt1);
		TextView aosTxt2 = (AnyTextView) footerView.findViewById(R.id.aos_txt2);
		TextView aosTxt3 = (AnyTextView) footerView.findViewById(R.id.aos_txt3);
		
		View vLayout = footerView.findViewById(R.id.LL_review);
		// INVISIBLE keeps the review block's space in the layout, unlike GONE.
		vLayout.setVisibility(View.INVISIBLE);
		View moreRevBtn2 = footerView.findViewById(R.id.LL_more_review_btn);
		moreRevBtn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent(activity, com.peldavio.someday.activity.RenviLinContainer.class);
					startActivity(intent);
				}
			});
		
		// With no support info the whole section is hidden and the more button gets no click
		// listener.
		if (AppConfig.csInfo != null)
		{
			String txt1 = AppConfig.csInfo.optString("text_cs1");
			String txt2 = AppConfig.csInfo.optString("text_cs2");
			String txtbtn = AppConfig.csInfo.optString("cs_btn_title");
			String col1 = AppConfig.csInfo.optString("text_cs1_bold_color");
			JSONArray boldArr1 = AppConfig.csInfo.optJSONArray("text_cs1_bold_arr");
			JSONArray boldArr2 = AppConfig.csInfo.optJSONArray("text_cs2_bold_arr");
			
			SpannableStringBuilder ssb = new SpannableStringBuilder(txt1);
			if (boldArr1 != null)
			{
				for (int nIdx = 0; nIdx < boldArr1.length(); ++nIdx)
				{
					String txtToBold = boldArr1.optString(nIdx);
					
					// Every phrase in boldArr1 gets both bold and col1; the second text below gets
					// bold only.
					TextUtil.applyBold(activity, ssb, txt1, txtToBold, TextUtil.boldFont);
					TextUtil.applyColor(ssb, txt1, txtToBold, col1);
				}
			}
			aosTxt1.setText(ssb);
			
			ssb = new SpannableStringBuilder(txt2);
			if (boldArr2 != null)
			{
				for (int nIdx = 0; nIdx < boldArr2.length(); ++nIdx)
				{
					String txtToBold = boldArr2.optString(nIdx);
					
					TextUtil.applyBold(activity, ssb, txt2, txtToBold, TextUtil.boldFont);
				}
			}
			aosTxt2.setText(ssb);
			
			aosTxt3.setText(txtbtn);
			
			View moreBtn1 = footerView.findViewById(R.id.LL_more_btn);
			moreBtn1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Bundle args = new Bundle();
						args.putInt("from", screenIndex);
						
						((MainActivity) activity).openPage(39, args);
					}
				});
		}
		else
		{
			aos.setVisibility(View.GONE);
		}
	}
	
	private void loadCoupleReviews()
	{
		// Returns when no footer was built or reviews were already added, so reviews are not added
		// twice.
		if (container2 == null || container2.getChildCount() > 0)
		{
			return;
		}
		
		ApiService service = ApiClient.getClient().create(ApiService.class);
		Call<JsonObject> request = service.getRenviLin("getRenviLin",
			AppConstants.userNo, "Y", 0, 0, 0);
		
		reviewsLoading = true;
		request.enqueue(new ApiCallback(app, "getRenviLin")
			{
				@Override
				public void onFailure(Call call, Throwable t)
				{
					super.onFailure(call, t);
					reviewsLoading = false;
				}
				
				@Override
				public void onSuccess(JSONObject result)
				{
					super.onSuccess(result);
					reviewsLoading = false;
					
					if (container2 == null)
					{
						return;
					}
					
					// arr is set before the loop, which tells the notice callback that reviews no
					// longer need loading.
					arr = JsonUtil.getArray(result, "list");
					for (int i = 0; i < arr.length(); i++)
					{
						final JSONObject revData = JsonUtil.getObject(arr, i);
						final CoupleReviewItemView view =
							new CoupleReviewItemView(getContext());
						view.setData(app,
							revData);
						container2.addView(view);
					}
					
					// The footer joins the list only after reviews arrive, so a failed request
					// leaves no footer.
					listView.addFooterView(footerView);
				}
			});
	}
}
