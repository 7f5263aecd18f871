/*
 * Shows a profile screen with a header and a paged list of the surveys the user has voted on. The
 * header holds either an explainer or six percentage bars built from the user's love-style
 * diagnosis history, with four tabs that filter the list. reloadData and refreshVoteHistory call
 * loadVoteHistory, which fills the bars and can chain into loadSurveys. Surveys load in blocks of
 * pageSize. The fields page, loading, listCall, selectedTab and maxOptionCount are shared by
 * loadSurveys, selectTab, the adapter's getView and the row holders. Each row can toggle its
 * secret flag through a vote request or open a detail page.
 */
package app.profile;

import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.profile.BaseFragment;
import app.model.SurveyItem;
import app.model.SurveyOption;
import app.text.TypefaceSpan;
import app.util.AppConstants;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 마인드 변화 설문 목록 화면
 * 
 */
public class SurveyFragment extends BaseFragment implements View.OnClickListener
{	
	private ListView listView;
	private View headerView, footerView;
	private LinearLayout summaryLayout;
	private AnyTextView emptyText;
	private TextView titleText, descText;
	
	/**
	 * Index 0 is the explainer group and index 1 is the vote history container; onCreateView and
	 * refreshVoteHistory show one and hide the other depending on AppConstants.isLoveStylesVote.
	 */
	private View[] resultViews = new View[2];
	/**
	 * Index 0 is the valid-state group and index 1 is the invalid-state group; onCreateView makes
	 * one of them visible depending on AppConstants.isSurveyVote.
	 */
	private View[] stateViews = new View[2];
	/**
	 * The order is all, today, recent, total, which matches the indices that onClick passes to
	 * selectTab.
	 */
	private TextView[] tabViews = new TextView[4];
	/**
	 * percentTexts and barImages run in parallel: slot i shows the diagnosis items whose "type" is
	 * i, for types 0 to 5.
	 */
	private TextView[] percentTexts = new TextView[6];
	private ImageView[] barImages = new ImageView[6];
	
	/**
	 * -1 means no tab has been tapped yet; loadSurveys sends the same filter for -1 and for tab 0.
	 */
	private int selectedTab = -1;
	/**
	 * Counts the responses kept since the last reset; loadSurveys turns it into the request
	 * offset, and getView compares it with the row count.
	 */
	private int page = 0;
	private int pageSize = 30;
	/**
	 * The largest option count seen in any parsed survey, including surveys the list does not
	 * show; it only grows, and every row holder keeps at least this many option views.
	 */
	private int maxOptionCount = 0;
	/**
	 * Set while a list request is in flight, so getView does not start a second one.
	 */
	private boolean loading = false;
	/**
	 * The latest list request; onSuccess compares against it to tell a current answer from a
	 * replaced one.
	 */
	private Call<JsonObject> listCall;
	
	private SurveyAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The visibility steps below use resultViews, headerView, summaryLayout and listView,
		// which in this class only onViewBound assigns, so binding has to happen before them.
		View rootViewGroup = inflater.inflate(R.layout.fragment_survey, container, false);
		super.bindViews(rootViewGroup, inflater, container);
		
		super.setTitle(getString(R.string.title_keyword));
		super.setOverlayVisible(true);
		super.setLeftButton(true, R.drawable.btn_06_11menubutton);
		
		// Without a love-style diagnosis only the explainer shows; the retry link, summary and
		// empty text are hidden. The diagnosed branch leaves those three parts as the layout
		// defines them.
		if(!AppConstants.isLoveStylesVote)
		{
			// 미진단
			resultViews[0].setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.againTextView).setVisibility(View.GONE);
			summaryLayout.setVisibility(View.GONE);
			this.emptyText.setVisibility(View.GONE);
		}
		else
		{
			// 진단완료
			resultViews[0].setVisibility(View.GONE);
			resultViews[1].setVisibility(View.VISIBLE);
		}
		
		// The footer with the reload and my-page buttons is added only after a survey vote, so
		// reloadImageView clicks can only come from this branch.
		if(AppConstants.isSurveyVote == false)
		{
			// 미투표
			stateViews[0].setVisibility(View.VISIBLE);
		}
		else
		{
			// 투표완료
			stateViews[1].setVisibility(View.VISIBLE);
			
			// Inflated with no parent because ListView.addFooterView attaches it itself.
			footerView = View.inflate(activity, R.layout.view_footerview, null);
			listView.addFooterView(footerView);
			footerView.findViewById(R.id.mindChartImageView).setVisibility(View.GONE);
			
			footerView.findViewById(R.id.reloadImageView).setOnClickListener(this);
			footerView.findViewById(R.id.myPageImageView).setOnClickListener(this);
			
			TextView footerTextView = (TextView) footerView.findViewById(R.id.descTextView2);
			String myPageButtonMsg = ((MainActivity) activity).heartMessages[3];
			// The message is drawn in three colours, so it needs more than 15 characters for
			// substring(10, 15). For example, a 20-character message gives characters 0–9 dark,
			// 10–14 red and 15–19 dark; a shorter message leaves the footer text as the layout
			// defines it.
			if(!StringUtil.isEmpty(myPageButtonMsg) && myPageButtonMsg.length() > 15)
			{
				footerTextView.setText(TextUtil.createStyledText(myPageButtonMsg.substring(0, 10), 0, Color.parseColor("#393939"), (int)footerTextView.getTextSize()));
				footerTextView.append(TextUtil.createStyledText(myPageButtonMsg.substring(10, 15), 0, Color.parseColor("#fd5249"), (int)footerTextView.getTextSize()));
				footerTextView.append(TextUtil.createStyledText(myPageButtonMsg.substring(15, myPageButtonMsg.length()), 0, Color.parseColor("#393939"), (int)footerTextView.getTextSize()));
			}
		}
		
		screenName = "ProfileMindModifyFragment";
		
		return rootViewGroup;
	}
	
	/**
	 * Does nothing once the fragment is detached. When a diagnosis exists, the history load runs
	 * first and starts the survey load itself; otherwise the surveys load directly, but only after
	 * a survey vote.
	 */
	public void reloadData(JSONObject jsonObject)
	{
		if(isAdded() == false)
		{
			return;
		}
		
		if(AppConstants.isLoveStylesVote)
		{
			this.loadVoteHistory(true);
		}
		else if(AppConstants.isSurveyVote)
		{
			this.loadSurveys();
		}
	}
	
	/**
	 * Brings the header in line with the current diagnosis flag, reloads only the bars without
	 * chaining to the survey list, and scrolls back to the top.
	 */
	public void refreshVoteHistory()
	{
		if(isAdded() == false)
		{
			return;
		}
		
		if(AppConstants.isLoveStylesVote == false)
		{
			resultViews[0].setVisibility(View.VISIBLE);
			resultViews[1].setVisibility(View.GONE);
			headerView.findViewById(R.id.againTextView).setVisibility(View.GONE);
			summaryLayout.setVisibility(View.GONE);
			this.emptyText.setVisibility(View.GONE);
		}
		else
		{
			resultViews[0].setVisibility(View.GONE);
			resultViews[1].setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.againTextView).setVisibility(View.VISIBLE);
			summaryLayout.setVisibility(View.VISIBLE);
			this.emptyText.setVisibility(View.VISIBLE);
		}
		
		this.loadVoteHistory(false);
		listView.smoothScrollToPosition(0);
	}
	
	@Override
	public void onViewBound(View bindingView)
	{
		listView = (ListView) bindingView.findViewById(R.id.listView);
		
		// The header is added before setAdapter further down, an order that older platform
		// versions require for ListView headers.
		headerView = View.inflate(getActivity(), R.layout.view_header_survey, null);
		listView.addHeaderView(headerView);
		
		summaryLayout = (LinearLayout) headerView.findViewById(R.id.summaryLayout);
		emptyText = (AnyTextView) headerView.findViewById(R.id.emptyResultTextView);
		
		AnyTextView myTextView2 = (AnyTextView) headerView.findViewById(R.id.myTextView2);
		AnyTextView myTextView3 = (AnyTextView) headerView.findViewById(R.id.myTextView3);
		AnyTextView myTextView4 = (AnyTextView) headerView.findViewById(R.id.myTextView4);
		AnyTextView myTextView5 = (AnyTextView) headerView.findViewById(R.id.myTextView5);
		AnyTextView myTextView6 = (AnyTextView) headerView.findViewById(R.id.myTextView6);
		AnyTextView myTextView7 = (AnyTextView) headerView.findViewById(R.id.myTextView7);
		
		Typeface mediumTypeface = TextUtil.getTypeface(this.activity, TextUtil.FONT_MEDIUM);
		
		String TEXT1 = this.getString(R.string.words_romance);
		SpannableStringBuilder ssb1 = new SpannableStringBuilder(TEXT1);
		// Each of these six labels has the same shape: the span starts at a four-character marker,
		// a bullet, a space and two characters, and covers exactly those four characters. The
		// string resource must contain the marker, because indexOf returns -1 otherwise and
		// setSpan rejects that range.
		ssb1.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")), TEXT1.indexOf("· 친구"), TEXT1.indexOf("· 친구") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb1.setSpan(new TypefaceSpan("", mediumTypeface), TEXT1.indexOf("· 친구"), TEXT1.indexOf("· 친구") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		myTextView2.setText(ssb1);
		
		String TEXT2 = this.getString(R.string.words_mission);
		SpannableStringBuilder ssb2 = new SpannableStringBuilder(TEXT2);
		ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")), TEXT2.indexOf("· 헌신"), TEXT2.indexOf("· 헌신") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb2.setSpan(new TypefaceSpan("", mediumTypeface), TEXT2.indexOf("· 헌신"), TEXT2.indexOf("· 헌신") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		myTextView3.setText(ssb2);
		
		String TEXT3 = this.getString(R.string.words_passion);
		SpannableStringBuilder ssb3 = new SpannableStringBuilder(TEXT3);
		ssb3.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")), TEXT3.indexOf("· 논리"), TEXT3.indexOf("· 논리") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb3.setSpan(new TypefaceSpan("", mediumTypeface), TEXT3.indexOf("· 논리"), TEXT3.indexOf("· 논리") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		myTextView4.setText(ssb3);
		
		String TEXT4 = this.getString(R.string.words_size);
		SpannableStringBuilder ssb4 = new SpannableStringBuilder(TEXT4);
		ssb4.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")), TEXT4.indexOf("· 소유"), TEXT4.indexOf("· 소유") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb4.setSpan(new TypefaceSpan("", mediumTypeface), TEXT4.indexOf("· 소유"), TEXT4.indexOf("· 소유") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		myTextView5.setText(ssb4);
		
		String TEXT5 = this.getString(R.string.words_marriage);
		SpannableStringBuilder ssb5 = new SpannableStringBuilder(TEXT5);
		ssb5.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")), TEXT5.indexOf("· 정열"), TEXT5.indexOf("· 정열") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb5.setSpan(new TypefaceSpan("", mediumTypeface), TEXT5.indexOf("· 정열"), TEXT5.indexOf("· 정열") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		myTextView6.setText(ssb5);
		
		String TEXT6 = this.getString(R.string.words_freedom);
		SpannableStringBuilder ssb6 = new SpannableStringBuilder(TEXT6);
		ssb6.setSpan(new ForegroundColorSpan(Color.parseColor("#2b2b2b")), TEXT6.indexOf("· 유희"), TEXT6.indexOf("· 유희") + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ssb6.setSpan(new TypefaceSpan("", mediumTypeface), TEXT6.indexOf("· 유희"), TEXT6.indexOf("· 유희") + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		myTextView7.setText(ssb6);
		
		String TEXT = this.getString(R.string.label_empty_message_for_love_styles_vote);
		SpannableStringBuilder ssb = new SpannableStringBuilder(TEXT);
		// Only two phrases are set in the medium typeface, with lengths 10 and 11 that match their
		// literal texts.
		ssb.setSpan(new TypefaceSpan("", mediumTypeface), TEXT.indexOf("사람마다 다른 성향"), TEXT.indexOf("사람마다 다른 성향") + 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		ssb.setSpan(new TypefaceSpan("", mediumTypeface), TEXT.indexOf("본인과 잘 맞는 상대"), TEXT.indexOf("본인과 잘 맞는 상대") + 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		this.emptyText.setText(ssb);
		
		// These two groups come from the fragment's root view rather than from the header.
		resultViews[0] = bindingView.findViewById(R.id.explainLoveViewGroup);
		resultViews[1] = bindingView.findViewById(R.id.voteHistoryContainerViewGroup);
		
		int[] percentViewIds = new int[] {R.id.subject0TextView, R.id.subject1TextView, R.id.subject2TextView, R.id.subject3TextView, R.id.subject4TextView, R.id.subject5TextView};
		int[] barImageIds = new int[] {R.id.meterImageView0, R.id.meterImageView1, R.id.meterImageView2, R.id.meterImageView3, R.id.meterImageView4, R.id.meterImageView5};
		
		// Both id arrays hold six entries in the same order, so slot i of percentTexts and slot i
		// of barImages belong to the same diagnosis type.
		for(int i = 0; i < this.percentTexts.length; i++)
		{
			percentTexts[i] = (TextView) headerView.findViewById(percentViewIds[i]);
			barImages[i] = (ImageView) headerView.findViewById(barImageIds[i]);
		}
		
		titleText = (TextView) headerView.findViewById(R.id.msg1TextView);
		String titleMessage = ((MainActivity) activity).heartMessages[2];
		// Splits the message into four coloured pieces at fixed offsets, which needs at least 21
		// characters. For example, a 25-character message yields 9 dark, 5 red, 7 dark and 4 blue
		// characters.
		if(titleMessage != null)
		{
			titleText.setText(TextUtil.createStyledText(titleMessage.substring(0, 9), 0, Color.parseColor("#393939"), (int)titleText.getTextSize()));
			titleText.append(TextUtil.createStyledText(titleMessage.substring(9, 14), 0, Color.parseColor("#fd5249"), (int)titleText.getTextSize()));
			titleText.append(TextUtil.createStyledText(titleMessage.substring(14, 21), 0, Color.parseColor("#393939"), (int)titleText.getTextSize()));
			titleText.append(TextUtil.createStyledText(titleMessage.substring(21, titleMessage.length()), 0, Color.parseColor("#12aeff"), (int)titleText.getTextSize()));
		}
		else
		{
			String msg = titleText.getText().toString();
		}
		
		stateViews[0] = headerView.findViewById(R.id.validStateViewGroup);
		stateViews[1] = headerView.findViewById(R.id.invalidStateViewGroup);
		
		descText = (TextView) headerView.findViewById(R.id.descTextView2);
		String message = ((MainActivity) activity).heartMessages[3];
		// Uses the same 10/15 split as the footer text, but guards only against an empty message,
		// so a non-empty message needs at least 15 characters.
		if(TextUtil.isEmpty(message) == false)
		{
			descText.setText(TextUtil.createStyledText(message.substring(0, 10), 0, Color.parseColor("#393939"), (int)descText.getTextSize()));
			descText.append(TextUtil.createStyledText(message.substring(10, 15), 0, Color.parseColor("#fd5249"), (int)descText.getTextSize()));
			descText.append(TextUtil.createStyledText(message.substring(15, message.length()), 0, Color.parseColor("#393939"), (int)descText.getTextSize()));
		}
		
		tabViews[0] = (TextView) headerView.findViewById(R.id.tabAllTextView);
		tabViews[1] = (TextView) headerView.findViewById(R.id.tabTodayTextView);
		tabViews[2] = (TextView) headerView.findViewById(R.id.tabRecentTextView);
		tabViews[3] = (TextView) headerView.findViewById(R.id.tabTotalTextView);
		
		// Adapter
		adapter = new SurveyAdapter(getActivity(), new ArrayList<SurveyItem>());
		listView.setAdapter(adapter);
		
		// Listeners
		headerView.findViewById(R.id.tabAllLayout).setOnClickListener(this);
		headerView.findViewById(R.id.tabTodayLayout).setOnClickListener(this);
		headerView.findViewById(R.id.tabRecentLayout).setOnClickListener(this);
		headerView.findViewById(R.id.tabTotalLayout).setOnClickListener(this);
		headerView.findViewById(R.id.againTextView).setOnClickListener(this);
		headerView.findViewById(R.id.overlayDescTextView).setOnClickListener(this);
		headerView.findViewById(R.id.myPageImageView).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Dispatches clicks from the header and footer by view id; the row holders handle their
		// own clicks.
		switch(view.getId())
		{
			case R.id.againTextView:
			case R.id.overlayDescTextView:
				this.openDiagnosisAgain();
				break;
			case R.id.reloadImageView:
				this.refreshSurveys();
				break;
			case R.id.myPageImageView:
				this.openMenu();
				break;
			case R.id.tabAllLayout:
				this.selectTab(0);
				break;
			case R.id.tabTodayLayout:
				this.selectTab(1);
				break;
			case R.id.tabRecentLayout:
				this.selectTab(2);
				break;
			case R.id.tabTotalLayout:
				this.selectTab(3);
				break;
			default:
				break;
		}
	}
		
	/**
	 * 열애세포 진단 항목별 결과 데이터를 요청한다
	 * @param shouldCallNextApi - 이후 설문 목록 API를 순차적으로 호출할것인지의 여부
	 */
	private void loadVoteHistory(final boolean shouldCallNextApi)
	{
		Call<JsonObject> apiCall = ApiClient.getInstance()
				.create(ApiService.class)
				.getLoveStylesVoteHistory("getLoveStylesVoteHistory", AppConstants.userNo);
		
		// Both outcomes call restartDismissTimer, which ends the loading state that showLoading
		// starts here.
		showLoading();
		apiCall.enqueue(new ApiCallback(this.activity, "getLoveStylesVoteHistory")
		{
			@Override
			public void onFailure(Call call, Throwable t)
			{
				super.onFailure(call, t);
				restartDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject response)
			{
				super.onSuccess(response);
				restartDismissTimer();
				
				try
				{
					// If parsing throws, the catch block also skips the chained survey load.
					updateVoteBars(response);
					
					if(shouldCallNextApi == true)
					{
						if(AppConstants.isSurveyVote)
						{
							loadSurveys();
						}
					}
				}
				catch(JSONException e)
				{
					Logger.logException(e);
				}
			}
		});
	}
	
	/**
	 * 열애세포 진단 항목별 분포도를 그래프로 갱신한다
	 */
	private void updateVoteBars(JSONObject response) throws JSONException
	{
		// Each entry carries a "type" and an "is_check" flag. Entries whose type is outside 0 to 5
		// are not counted anywhere.
		JSONArray jArr = response.getJSONArray("list_data");
		
		int total_zero = 0;
		int total_zero_yes = 0;
		
		int total_one = 0;
		int total_one_yes = 0;
		
		int total_two = 0;
		int total_two_yes = 0;
		
		int total_three = 0;
		int total_three_yes = 0;
		
		int total_four = 0;
		int total_four_yes = 0;
		
		int total_five = 0;
		int total_five_yes = 0;
		
		for(int i = 0; i < jArr.length(); i++)
		{
			JSONObject item = jArr.getJSONObject(i);
			int type = item.getInt("type");
			int is_check = item.getInt("is_check");
			
			if(type == 0)
			{
				if(is_check == 1)
					total_zero_yes ++;
				
				total_zero ++;
			}
			else if(type == 1)
			{
				if(is_check == 1)
					total_one_yes ++;
				
				total_one ++;
			}
			else if(type == 2)
			{
				if(is_check == 1)
					total_two_yes ++;
				
				total_two ++;
			}
			else if(type == 3)
			{
				if(is_check == 1)
					total_three_yes ++;
				
				total_three ++;
			}
			else if(type == 4)
			{
				if(is_check == 1)
					total_four_yes ++;
				
				total_four ++;
			}
			else if(type == 5)
			{
				if(is_check == 1)
					total_five_yes ++;
				
				total_five ++;
			}
		}
		
		// A type's ratio is its checked entries over all its entries. For example, type 2 with 3
		// of 4 checked gives 0.75, shown as 75%. A type with no entries gives 0/0 in float, which
		// is NaN; Math.round turns NaN into 0, so its text reads 0%.
		float zero_percentage = (float)total_zero_yes / (float)total_zero;
		int zero_whole_number = Math.round(zero_percentage * 100f);
		
		float one_percentage = (float)total_one_yes / (float)total_one;
		int one_whole_number = Math.round(one_percentage * 100f);
		
		float two_percentage = (float)total_two_yes / (float)total_two;
		int two_whole_number = Math.round(two_percentage * 100f);
		
		float three_percentage = (float)total_three_yes / (float)total_three;
		int three_whole_number = Math.round(three_percentage * 100f);
		
		float four_percentage = (float)total_four_yes / (float)total_four;
		int four_whole_number = Math.round(four_percentage * 100f);
		
		float five_percentage = (float)total_five_yes / (float)total_five;
		int five_whole_number = Math.round(five_percentage * 100f);
		
		percentTexts[0].setText(zero_whole_number + "%");
		percentTexts[1].setText(one_whole_number + "%");
		percentTexts[2].setText(two_whole_number + "%");
		percentTexts[3].setText(three_whole_number + "%");
		percentTexts[4].setText(four_whole_number + "%");
		percentTexts[5].setText(five_whole_number + "%");
		
		// Each bar's weight is the unrounded ratio, so the bar's length follows the ratio inside
		// its LinearLayout. setLayoutParams is called again because changing the weight field
		// alone does not make the layout re-measure.
		LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) barImages[0].getLayoutParams();
		params0.weight = zero_percentage;
		barImages[0].setLayoutParams(params0);
		
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) barImages[1].getLayoutParams();
		params1.weight = one_percentage;
		barImages[1].setLayoutParams(params1);
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) barImages[2].getLayoutParams();
		params2.weight = two_percentage;
		barImages[2].setLayoutParams(params2);
		
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) barImages[3].getLayoutParams();
		params3.weight = three_percentage;
		barImages[3].setLayoutParams(params3);
		
		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) barImages[4].getLayoutParams();
		params4.weight = four_percentage;
		barImages[4].setLayoutParams(params4);
		
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) barImages[5].getLayoutParams();
		params5.weight = five_percentage;
		barImages[5].setLayoutParams(params5);
	}
	
	/**
	 * 설문 항목 탭을 선택한다
	 */
	private void selectTab(int index)
	{
		// Tapping the current tab does nothing, so the list is not cleared and reloaded for no
		// change.
		if (this.selectedTab == index) {
			return;
		}

		this.selectedTab = index;

		for (int i = 0; i < this.tabViews.length; i++) {
			if (i == index) {
				tabViews[i].setBackgroundColor(Color.parseColor("#12aeff"));
				tabViews[i].setTextColor(Color.parseColor("#fefefe"));
			} else {
				tabViews[i].setBackgroundColor(Color.parseColor("#e2e2e2"));
				tabViews[i].setTextColor(Color.parseColor("#8a8a8a"));
			}
		}

		// 데이터 지운다
		this.adapter.clear();
		this.adapter.notifyDataSetChanged();
		this.page = 0;

		this.loadSurveys();
	}

	/**
	 * 설문 목록을 요청한다
	 */
	private void loadSurveys() {
		// Converts the page counter into a row offset. Page 0 and page 1 both give 0 × 30 + 1...
		// more exactly: page 0 becomes 1 and gives offset 0, page 1 becomes 2 and gives offset 30,
		// page 2 becomes 3 and gives 60. So the offset always equals page × pageSize.
		int page2 = this.page;

		if (page2 == 0) {
			page2 = 1;
		} else {
			page2++;
		}

		page2 = (page2 - 1) * this.pageSize;

		ApiService apiService = ApiClient.getInstance().create(ApiService.class);
		// Sends 2 when Logger.enabled is false and 1 when it is true.
		int deviceOsCode = Logger.enabled == false ? 2 : 1;
		// Tab 0, and the first load before any tab is tapped, send "-1". Any other tab sends its
		// index minus one as text, so tab 1 sends "0" and tab 3 sends "2".
		Call<JsonObject> apiCall = apiService.getSurveyVoteAllHistory("getSurveyVoteAllHistory_v2", AppConstants.userNo, AppConstants.userNo, page2, this.pageSize, this.selectedTab <= 0 ? "-1" : (this.selectedTab - 1) + "", deviceOsCode);

		// Recorded before enqueue, so the response check and getView see this request as current
		// from the start.
		this.listCall = apiCall;
		this.loading = true;
		this.showLoading();
		apiCall.enqueue(new ApiCallback(this.activity, "getSurveyVoteAllHistory_v2") {

			@Override
			public void onFailure(Call call, Throwable errorItem) {
				super.onFailure(call, errorItem);
				SurveyFragment.this.restartDismissTimer();
				// The page counter does not move on failure, so the next load asks for the same
				// block again.
				SurveyFragment.this.loading = false;
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				SurveyFragment.this.restartDismissTimer();
				// The answer to a request that a later one replaced, such as the old tab's after a
				// tab is tapped, is dropped.
				if (apiCall != SurveyFragment.this.listCall) {
					return;
				}
				SurveyFragment.this.loading = false;

				try {
					JSONArray itemArr = response.getJSONArray("list_data");
					JSONObject itemObj;
					JSONArray optionArr;
					JSONObject optionObj;
					SurveyItem surveyItem;
					SurveyOption option;

					// A missing key throws a JSONException, which ends parsing; the page then does
					// not advance, while loading has already been cleared.
					for (int i = 0; i < itemArr.length(); i++) {
						surveyItem = new SurveyItem();
						itemObj = itemArr.getJSONObject(i);

						surveyItem.no = itemObj.getInt("no");
						surveyItem.question = itemObj.getString("question");
						surveyItem.voteUserCount = itemObj.getInt("vote_user_cnt");
						surveyItem.voteType = itemObj.getInt("vote_type");
						surveyItem.voteSecret = itemObj.getString("vote_secret");
						surveyItem.isMyVote = itemObj.getBoolean("is_my_vote");

						optionArr = itemObj.getJSONArray("vote_option");
						for (int x = 0; x < optionArr.length(); x++) {
							option = new SurveyOption();
							optionObj = optionArr.getJSONObject(x);

							option.no = optionObj.getInt("no");
							option.content = optionObj.getString("content");
							option.isMySelected = optionObj.getBoolean("is_my_selected");
							option.selectedUserCount = optionObj.getInt("selected_user_cnt");

							surveyItem.voteOptions.add(option);
						}

						// This is measured before the isMyVote filter, so surveys that are not
						// shown can still raise the option-view count of every row.
						if (surveyItem.voteOptions.size() > SurveyFragment.this.maxOptionCount) {
							SurveyFragment.this.maxOptionCount = surveyItem.voteOptions.size();
						}

						// Only surveys the user voted on become rows. A full block of 30 can
						// therefore add fewer rows, which stops the count check in getView from
						// loading further pages.
						if (surveyItem.isMyVote) {
							SurveyFragment.this.adapter.add(surveyItem);
						}
					}

					SurveyFragment.this.adapter.notifyDataSetChanged();
					// The page advances after every response kept, even an empty one, so the next
					// request starts after this block.
					SurveyFragment.this.page++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 사랑세포 페이지로 이동한다
	 */
	private void openDiagnosisAgain() {
		// Stores a boolean under "onAgainDiagnosis" before opening page 29 with a "from" value of
		// 15 and the screen title.
		helper.putBoolean("onAgainDiagnosis", true);
		Bundle extras = new Bundle();
		extras.putInt("from", 15);
		extras.putString("title", getString(R.string.title_keyword));
		((MainActivity) activity).openPage(29, extras);
	}
	
	/**
	 * 설문 목록을 다시 요청한다
	 */
	private void refreshSurveys()
	{
		// Calls loadSurveys without clearing the adapter or resetting page, so the reload button
		// fetches the block after the ones already loaded.
		this.loadSurveys();
	}
	
	/**
	 * 마이페이지 화면을 연다
	 */
	private void openMenu()
	{
		((MainActivity) getActivity()).openPage(8, null);
	}
	
	@Override
	public void onFragmentResumed()
	{
		// Repeats the title bar setup from onCreateView so that it is restored when the user comes
		// back to this screen.
		super.onFragmentResumed();
		
		super.setTitle(getString(R.string.title_keyword));
		super.setOverlayVisible(true);
		super.setLeftButton(true, R.drawable.btn_06_11menubutton);
	}
	
	/**
	 * 투표 항목 목록 아답터
	 * 
	 */
	public class SurveyAdapter extends ArrayAdapter<SurveyItem>
	{
		public SurveyAdapter(Context context, List<SurveyItem> items)
		{
			// The resource id is 0 because getView inflates its own row layout.
			super(context, 0, items);
		}
		
		@Override
		public View getView(final int index, View view, ViewGroup viewGroup)
		{
			VoteItemHolder holder;
			
			// New rows get a holder stored as the view tag. Recycled rows reuse their holder,
			// whose option views may have been created when maxOptionCount was smaller.
			if(view == null)
			{
				view = SurveyFragment.this.inflater.inflate(R.layout.item_00_game_10questions_niceandbad1, viewGroup, false);
				
				holder = new VoteItemHolder(view, index, viewGroup);
				view.setTag(holder);
			}
			else
			{
				holder = (VoteItemHolder) view.getTag();
				// 투표 타입에 따라 투표 선택항목의 개수가 다른 경우를 대비해 개수를 보정해준다
				holder.ensureOptionViews(view, viewGroup);
			}
			
			// Binding runs on every call, because a recycled view may have shown a different
			// survey.
			holder.bind(index);
			
			// Asks for the next page only when the last row is drawn, no page is still on its way
			// and the list holds at least page × pageSize items. For example, with page 1 and 30
			// rows a load starts, but if only 25 rows were kept the list stops growing.
			if(index >= (SurveyFragment.this.adapter.getCount() - 1) && !SurveyFragment.this.loading && SurveyFragment.this.adapter.getCount() >= SurveyFragment.this.page * SurveyFragment.this.pageSize)
			{
				SurveyFragment.this.loadSurveys();
			}
			
			return view;
		}
		
		/**
		 * 투표 항목 셀 홀더
		 * 
		 */
		private class VoteItemHolder implements View.OnClickListener
		{
			private TextView questionText;
			private ImageView checkIcon;
			private LinearLayout optionsLayout;
			
			/**
			 * These are filled just before a vote request: the survey number, the comma-joined
			 * numbers of the options the user chose, and the new secret flag as "0" or "1".
			 */
			private int surveyNo = 0;
			private String selectedOptionNos = "";
			private String voteValue = "0";
			/**
			 * Updated by every bind call, so the click handlers act on the survey this recycled
			 * row currently shows.
			 */
			private int position;
			
			public VoteItemHolder(View view, int index, ViewGroup viewGroup)
			{
				questionText = (TextView) view.findViewById(R.id.questionTextView);
				optionsLayout = (LinearLayout) view.findViewById(R.id.optionsContainerViewGroup);
				checkIcon = (ImageView) view.findViewById(R.id.checkImageView);
				
				checkIcon.setOnClickListener(this);
				questionText.setOnClickListener(this);
				optionsLayout.setOnClickListener(this);
				
				// Creates as many option views as the widest survey parsed so far; bind hides the
				// ones a survey does not use.
				for(int i = 0; i < SurveyFragment.this.maxOptionCount; i++)
				{
					optionsLayout.addView(SurveyFragment.this.inflater.inflate(R.layout.item_survey_option, viewGroup, false));
				}
			}
			
			private void vote()
			{
				Logger.log(getClass().getName() + ", onVote, start");
				
				ApiService apiService = ApiClient.getInstance().create(ApiService.class);
				
				// Sends the values that onClick prepared. Before this call, the item's voteSecret
				// and the check icon have already been flipped, and they stay flipped whatever the
				// response is.
				Call<JsonObject> apiCall = apiService.voteSurvey("voteSurvey", AppConstants.userNo, surveyNo, selectedOptionNos, voteValue);
						
				SurveyFragment.this.showLoading();
				apiCall.enqueue(new ApiCallback(SurveyFragment.this.activity, "voteSurvey")
				{
					@Override
					public void onFailure(Call call, Throwable t)
					{
						super.onFailure(call, t);
						restartDismissTimer();
					}
					
					@Override
					public void onSuccess(JSONObject response)
					{
						super.onSuccess(response);
						restartDismissTimer();
					}
				});
			}
			
			public void bind(int index)
			{
				this.position = index;
				
				SurveyItem item = SurveyAdapter.this.getItem(index);
				if(item != null)
				{
					questionText.setText(String.format(SurveyFragment.this.getString(R.string.label_dialog_delete_question_confirm), item.question));
					
					// Any voteSecret other than "0" shows the check icon as selected.
					if("0".equals(item.voteSecret))
					{
						checkIcon.setSelected(false);
					}
					else
					{
						checkIcon.setSelected(true);
					}
					
					// Option views past the survey's own option count are hidden instead of
					// removed, so the holder can be reused by surveys with more options.
					for(int i = 0; i < optionsLayout.getChildCount(); i++)
					{
						View child = optionsLayout.getChildAt(i);
						// 남은 항목을 비워둔다
						if(i >= item.voteOptions.size())
						{
							child.setVisibility(View.GONE);
						}
						else
						{
							child.setVisibility(View.VISIBLE);
							
							SurveyOption option = item.voteOptions.get(i);
							
							TextView optionTextView = (TextView) child.findViewById(R.id.optionTextView);
							TextView optionPercentTextView = (TextView) child.findViewById(R.id.percentageTextView);
							
							if(option.isMySelected == true)
							{
								child.findViewById(R.id.optionImageView).setBackgroundColor(Color.parseColor("#5ac7ff"));
								optionTextView.setTextColor(Color.WHITE);
								optionPercentTextView.setTextColor(Color.WHITE);
							}
							else
							{
								child.findViewById(R.id.optionImageView).setBackgroundColor(Color.TRANSPARENT);
								optionTextView.setTextColor(Color.parseColor("#2b2b2b"));
								optionPercentTextView.setTextColor(Color.parseColor("#2b2b2b"));
							}
							
							optionTextView.setText(option.content);
							// The share of voters is rounded to a whole number. For example, 12 of
							// 40 voters gives 0.3, shown through format_int_3 as 30. When
							// voteUserCount is 0 the ratio is NaN, which rounds to 0.
							optionPercentTextView.setText(String.format(SurveyFragment.this.getString(R.string.format_int_3), Math.round(((float)option.selectedUserCount / (float)item.voteUserCount) * 100f)));
						}
					}
				}
			}
			
			/**
			 * Only adds option views, never removes them, and only when maxOptionCount has grown
			 * past this holder's child count.
			 */
			public void ensureOptionViews(View view, ViewGroup viewGroup)
			{
				if(optionsLayout.getChildCount() < SurveyFragment.this.maxOptionCount)
				{
					int missingCount = SurveyFragment.this.maxOptionCount - optionsLayout.getChildCount();
					for(int i = 0; i < missingCount; i++)
					{
						View emptyOptionView = SurveyFragment.this.inflater.inflate(R.layout.item_survey_option, viewGroup, false);
						optionsLayout.addView(emptyOptionView);
					}
					
					// Puts the same holder back on the view after it has grown.
					view.setTag(this);
				}
			}

			@Override
			public void onClick(View view)
			{
				// The check icon flips the survey's secret flag and sends it. The question or the
				// options open a detail page instead.
				switch(view.getId())
				{
					case R.id.checkImageView:
						this.selectedOptionNos = "";
						
						Log.i("SomeDay", "getItem(" + position + ").secret = " + SurveyAdapter.this.getItem(position).voteSecret);
						Log.i("SomeDay", "getItem(" + position + ").no = " + SurveyAdapter.this.getItem(position).no);
						
						this.surveyNo = SurveyAdapter.this.getItem(position).no;
						
						Log.i("SomeDay", "getItem(" + position + ").voteOptions.size() = " + SurveyAdapter.this.getItem(position).voteOptions.size());
						
						// Joins the numbers of the options the user chose, in list order. For
						// example, chosen options 5 and 7 give "5,7", and no chosen option leaves
						// an empty string.
						for(int i = 0; i < SurveyAdapter.this.getItem(position).voteOptions.size(); i++)
						{
							Log.i("SomeDay", "getItem(" + position + ").voteOptions.get(j).no = " + SurveyAdapter.this.getItem(position).voteOptions.get(i).no);
							Log.i("SomeDay", "getItem(" + position + ").voteOptions.get(j).isMySelected = " + SurveyAdapter.this.getItem(position).voteOptions.get(i).isMySelected);
							
							if(SurveyAdapter.this.getItem(position).voteOptions.get(i).isMySelected == true)
							{
								if(this.selectedOptionNos.equals(""))
								{
									this.selectedOptionNos += SurveyAdapter.this.getItem(position).voteOptions.get(i).no;
								}
								else
								{
									this.selectedOptionNos += "," + SurveyAdapter.this.getItem(position).voteOptions.get(i).no;
								}
							}
						}
						
						// The new flag is the opposite of the stored one: "0" becomes "1" and
						// anything else becomes "0". The item, the icon and voteValue are all
						// updated before vote sends the request.
						if("0".equals(SurveyAdapter.this.getItem(position).voteSecret))
						{
							SurveyAdapter.this.getItem(position).voteSecret = "1";
							this.checkIcon.setSelected(true);
							this.voteValue = "1";
							
							this.vote();
						}
						else
						{
							SurveyAdapter.this.getItem(position).voteSecret = "0";
							this.checkIcon.setSelected(false);
							this.voteValue = "0";
							
							this.vote();
						}
						
						break;
					case R.id.questionTextView:
					case R.id.optionsContainerViewGroup:
						// Passes the survey's question, number, vote type, and its option numbers
						// and texts as two lists in the same order, then opens page 10.
						SurveyItem surveyItem = SurveyFragment.this.adapter.getItem(position);
						
						Bundle bundle = new Bundle();
						ArrayList<Integer> optionNos = new ArrayList<>();
						ArrayList<String> optionContents = new ArrayList<>();
						
						bundle.putString("title", SurveyFragment.this.getString(R.string.label_notice));
						bundle.putInt("from", 15);
						bundle.putString("question", "" + (surveyItem.question));
						bundle.putInt("survey_no", surveyItem.no);
						bundle.putInt("vote_type", surveyItem.voteType);
						
						for(int i = 0; i < surveyItem.voteOptions.size(); i++)
						{
							optionNos.add(surveyItem.voteOptions.get(i).no);
							optionContents.add("" + (surveyItem.voteOptions.get(i).content));
						}
						
						bundle.putIntegerArrayList("option_nos", optionNos);
						bundle.putStringArrayList("option_contents", optionContents);
						
						((MainActivity) SurveyFragment.this.getActivity()).openPage(10, bundle);
						return;
				}
			}
		}
	}
}
