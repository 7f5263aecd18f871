/*
 * Shows the user's charm score, star rating, averages by sex and age, and a breakdown over five
 * score ranges, plus a customer-service section built from AppConfig.csConfig. After the views are
 * bound, loadUserDetail refreshes AppConstants.joinState. Then, on success or failure, it calls
 * loadCharmRate, which reads that state when no score is available. The two tabs set sexCode to
 * "M" or an empty string and request the rates again. Each request shows the loading indicator,
 * and its callbacks call restartDismissTimer.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

public class UserCharmFragment extends BaseFragment implements View.OnClickListener {	
	
	public static UserCharmFragment newInstance(int screenIndex, Bundle args) {
		UserCharmFragment fragment = new UserCharmFragment();
		fragment.setArguments(args);
		fragment.screenIndex = screenIndex;
		return fragment;
	}
	
	/**
	 * Index 0 is the male tab and index 1 the female tab, matching tabIndicators and the argument
	 * passed to selectTab.
	 */
	private TextView[] tabViews = new TextView[2];	//매력탭 메뉴
	private TextView charmRateView;			//매력지수
	private TextView sexTitleView, sexAvgView;
	private TextView ageRateView, ageAvgView;
	private ColoredRatingBar ratingBar;		//별
	private TextView ratePerView;
	private TextView favRateView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_charm_fragment, container, false);
		super.bindViews(rootView, inflater, container);
		
		super.setTitle(getString(R.string.charm_title));
		super.setLeftButton(true, R.drawable.btn_back);
		
		if (AppConfig.useBottomPadding) {
			// Adds 50dp of bottom padding, converted to pixels for this display.
			rootView.findViewById(R.id.body).setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50f));
		}
		
		bindServiceSection((LinearLayout) rootView.findViewById(R.id.only_service));
		
		return rootView;
	}

	@Override
	public void onViewBound(View rootView) {
		tabViews[0] = (TextView)rootView.findViewById(R.id.tv_tab_male);
		tabViews[1] = (TextView)rootView.findViewById(R.id.tv_tab_female);
		tabIndicators[0] = (ImageView)rootView.findViewById(R.id.indicator_male);
		tabIndicators[1] = (ImageView)rootView.findViewById(R.id.indicator_female);
		charmRateView = (TextView)rootView.findViewById(R.id.charm_rate);
		sexTitleView = (TextView)rootView.findViewById(R.id.charm_sex_title);
		sexAvgView = (TextView)rootView.findViewById(R.id.charm_sex_avg);
		ageRateView = (TextView)rootView.findViewById(R.id.charm_age_rate);
		ageAvgView = (TextView)rootView.findViewById(R.id.charm_age_avg);
		ratingBar = (ColoredRatingBar) rootView.findViewById(R.id.rating_bar);
		ratePerView = (TextView)rootView.findViewById(R.id.rate_per);
		favRateView = (TextView)rootView.findViewById(R.id.fav_rate);
		for(int i=0; i<rangeTitleIds.length; i++) {
			rangeTitleViews[i] = (TextView)rootView.findViewById(rangeTitleIds[i]);
			// Labels the five ranges in steps of two: i=0 gives "1~2점", i=2 gives "5~6점" and i=4
			// gives "9~10점".
			rangeTitleViews[i].setText((i*2+1)+"~"+(i*2+2)+"점");
			
			rangeValueViews[i] = (TextView)rootView.findViewById(rangeValueIds[i]);
			rangeBars[i] = (ImageView)rootView.findViewById(rangeBarIds[i]);
		}
		
		rootView.findViewById(R.id.tab_male).setOnClickListener(this);
		rootView.findViewById(R.id.tab_female).setOnClickListener(this);
		rootView.findViewById(R.id.btn_left).setOnClickListener(this);
		
		// Starts the request chain while sexCode still holds its initial "M", because selectTab
		// runs only on a tab tap.
		loadUserDetail();
	}
	
	/**
	 * Starts at -1, so the first tap on either tab always passes the repeat check in selectTab.
	 */
	private int selectedTab = -1;
	/**
	 * Sent with the charm-rate request: "M" for the male tab and an empty string for the female
	 * tab.
	 */
	private String sexCode = "M";
	private TextView[] rangeTitleViews = new TextView[5];
	private TextView[] rangeValueViews = new TextView[5];
	private ImageView[] rangeBars = new ImageView[5];
	private ImageView[] tabIndicators = new ImageView[2];
	/**
	 * The three id arrays are parallel, with five entries each, and index i in every one refers to
	 * the same score range.
	 */
	private int[] rangeTitleIds = {
			R.id.charm_range_title_1, R.id.charm_range_title_2, R.id.charm_range_title_3, R.id.charm_range_title_4, R.id.charm_range_title_5
	};
	private int[] rangeValueIds = {
			R.id.charm_range_title_value1, R.id.charm_range_title_value2, R.id.charm_range_title_value3, R.id.charm_range_title_value4, R.id.charm_range_title_value5
	};
	private int[] rangeBarIds = {
			R.id.charm_range_color_1, R.id.charm_range_color_2, R.id.charm_range_color_3,  R.id.charm_range_color_4,  R.id.charm_range_color_5
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_male:
			selectTab(0);
			break;
		case R.id.tab_female:
			selectTab(1);
			break;
		case R.id.btn_left:
			goBack2();
			break;
		default:
			break;
		}
	}
	
	private void goBack2() {
		// Any exception while going back, such as a null activity after the fragment is detached,
		// is swallowed.
		try {
			getActivity().onBackPressed();
		} catch (Exception e) {}
	}
	
	private void selectTab(int which) {
		// Tapping the tab that is already selected returns early, so no repeated request is made.
		if (selectedTab == which) return;
		
		selectedTab = which;
		for (int i=0; i<tabViews.length; i++) {
			if (i == which) {
				// The selected tab turns red and shows its indicator. The other tab turns gray and
				// its indicator is removed from the layout.
				tabViews[i].setTextColor(Color.parseColor("#ff1e1d"));
				tabIndicators[i].setVisibility(View.VISIBLE);
			} else {
				tabViews[i].setTextColor(Color.parseColor("#a0a0a0"));
				tabIndicators[i].setVisibility(View.GONE);
			}
		}
		
		if (selectedTab == 0) {
			sexCode = "M";
		} else {
			sexCode = "";
		}
		
		loadCharmRate();
	}
	
	private void bindServiceSection(View rootView) {
		final JSONObject conf = AppConfig.csConfig;		
		// Without a service configuration the section is hidden and none of its texts are set.
		if (conf == null) {
			if(rootView != null) {
				rootView.setVisibility(View.GONE);
			}
			
			return;
		}

		// optString returns an empty string for a missing key, so an absent text shows as empty.
		String text_cs1 = conf.optString("text_cs1");
		String text_cs2 = conf.optString("text_cs2");
		String cs_btn_title = conf.optString("cs_btn_title");
		String text_cs1_bold_color = conf.optString("text_cs1_bold_color");
		
		JSONArray cs1Bolds = conf.optJSONArray("text_cs1_bold_arr");
		JSONArray cs2Bolds = conf.optJSONArray("text_cs2_bold_arr");
		
		SpannableStringBuilder csSpannable1 = new SpannableStringBuilder(text_cs1);
		// Each entry of text_cs1_bold_arr is made bold and colored with text_cs1_bold_color.
		// Entries for the second text get bold styling only.
		if (cs1Bolds != null) {
			for (int i=0; i<cs1Bolds.length(); i++) {
				String bdText = cs1Bolds.optString(i);
				TextUtil.applyBoldFont(activity, csSpannable1, text_cs1, bdText, TextUtil.boldFont);
				TextUtil.applyColor(csSpannable1, text_cs1, bdText, text_cs1_bold_color);
			}
		}
		
		AnyTextView csTextView1 = (AnyTextView) rootView.findViewById(R.id.cs_text_1);
		AnyTextView csTextView2 = (AnyTextView) rootView.findViewById(R.id.cs_text_2);
		AnyTextView csBtnTextView = (AnyTextView) rootView.findViewById(R.id.btn_text);
		RelativeLayout contactSection = (RelativeLayout) rootView.findViewById(R.id.contact_section);
		
		csTextView1.setText(csSpannable1);

		SpannableStringBuilder csSpannable2 = new SpannableStringBuilder(text_cs2);
		if (cs2Bolds != null) {
			for (int i=0; i<cs2Bolds.length(); i++) {
				String bdText = cs2Bolds.optString(i);
				TextUtil.applyBoldFont(activity, csSpannable2, text_cs2, bdText, TextUtil.boldFont);
			}
		}
		csTextView2.setText(csSpannable2);
		csBtnTextView.setText(cs_btn_title);
		
		//고객센터 문의하기
		contactSection.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Tapping the contact area opens page 39 with "from" set to 23, and only when the
				// host is a MainActivity.
				Bundle data = new Bundle();
				data.putInt("from", 23);
			    if (activity instanceof MainActivity) {
			    	((MainActivity)activity).openPage(39, data);
			    }
			}
		});
		
		// The section becomes visible only after all its texts and the click listener are set.
		rootView.setVisibility(View.VISIBLE);
	}
	
	/** 최신 회원정보 받아오기 */
	private void loadUserDetail() {
		ApiService rf = ApiClient.getInstance().create(ApiService.class);
		
		Call<JsonObject> res = rf.getUserDetail("user_detail", AppConstants.userNo, 0);
		
		showLoading();
		
		res.enqueue(new ApiCallback(activity, "user_detail") {
			
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
				
				// A failed detail request still loads the charm rate, using the joinState value
				// already held.
				loadCharmRate();
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				
				try {
					Log.i("SomeDay", "result.res_data.getString(f_join_state) = " + result.getJSONObject("data").getString("f_join_state"));
					// The join state arrives as a string and is parsed to an int. A non-numeric
					// value is ignored and the previous joinState is kept. A missing key throws a
					// JSONException, which is logged.
					AppConstants.joinState = Integer.parseInt(result.getJSONObject("data").getString("f_join_state"));
					
				} catch (NumberFormatException e) {
					// nothing..
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs after joinState is updated, because the charm-rate handler reads joinState
				// when the score is "?".
				loadCharmRate();
			};
		});
	}
	
	private void loadCharmRate() {
		ApiService rf = ApiClient.getInstance().create(ApiService.class);
		
		Call<JsonObject> res = rf.getUserCharmRate("getUserCharmRate", AppConstants.userNo, sexCode);
		
		showLoading();
		
		res.enqueue(new ApiCallback(activity, "getUserCharmRate") {
			
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				
				try {
					// "?" marks a value as unavailable. It is checked before each parse, so it
					// leaves the star rating at 0 and range bar weights unchanged.
					final String altmsg = "?";
					// Every field is read with getString before any view changes. One missing key
					// throws a JSONException and leaves all views as they were.
					String charmRate = result.getString("charmrate");
					String rate_per = result.getString("rate_per");
				    String sexavg = result.getString("sexavg");
				    String ageavg = result.getString("ageavg");
				    String sex = result.getString("sex");
				    String agerate = result.getString("agerate");
				    String agetype = result.getString("agetype");
				    String favrate = result.getString("favrate");
				    String cp1 = result.getString("cp1");
				    String cp2 = result.getString("cp2");
				    String cp3 = result.getString("cp3");
				    String cp4 = result.getString("cp4");
				    String cp5 = result.getString("cp5");
				    
				    
				    String agetype_result = "";
				    // "1" selects 초반 and "2" selects 중반; any other value falls through to 후반.
				    if("1".equals(agetype)) {
				    	agetype_result = "초반";
	            	}else if("2".equals(agetype)) {
	            		agetype_result = "중반";
	            	}else {
	            		agetype_result = "후반";
	            	}
					
					// A score of exactly "0" is shown as "00.0"; any other string, including "?",
					// is shown as received.
					if("0".equals(charmRate)) {
						charmRateView.setText("00.0");
					} else {
						charmRateView.setText(charmRate);	//#매력지수
					}
					
				    float rating = 0;
				    if(!altmsg.equals(charmRate)) {
				    	// The score is rounded to an integer and halved, giving half-star steps:
				    	// "7.6" rounds to 8 and gives 4.0 stars, while "7.4" rounds to 7 and gives
				    	// 3.5. Formatting to one decimal and stripping commas parses back to the
				    	// same value.
				    	int iRating = Math.round(Float.parseFloat(charmRate));
				    	rating = iRating / 2.0f;
			            String decimal = String.format(Locale.KOREA, "%.1f", rating);                 
				    	rating = Float.parseFloat(decimal.replaceAll(",", ""));
				    }else {
				    	// When there is no score, the join-state dialog appears only for a
				    	// positive joinState.
				    	if(AppConstants.joinState > 0) {
				    		showJoinStateDialog();
				    	}
				    }
				    ratingBar.setRating(rating);	// #별
				    // "100.0" is shortened to "100"; other percentages are shown as received.
				    if("100.0".equals(rate_per)) {
				    	rate_per = "100";
				    }
				    ratePerView.setText(String.format(getString(R.string.charm_rate_per), rate_per));
				    
					Resources resources = getResources();
					
					// The labels follow the sex value in the response, not the selected tab: "1"
					// uses the male texts and anything else the female texts.
					if("1".equals(sex)) {
						String charm_detail_age = String.format(resources.getString(R.string.charm_detail_age), agerate, agetype_result);
						
						sexTitleView.setText(String.format(getString(R.string.charm_sex_male)));
						sexAvgView.setText(String.format(getString(R.string.charm_avg), sexavg));
						ageRateView.setText(charm_detail_age);
						ageAvgView.setText(String.format(getString(R.string.charm_avg), ageavg));
					}else {
						String charm_detail_age = String.format(resources.getString(R.string.charm_detail_age_female), agerate, agetype_result);

						sexTitleView.setText(String.format(getString(R.string.charm_sex_female)));
						sexAvgView.setText(String.format(getString(R.string.charm_avg), sexavg));
						ageRateView.setText(charm_detail_age);
						ageAvgView.setText(String.format(getString(R.string.charm_avg), ageavg));
					}
					
					rangeValueViews[0].setText(String.format(getString(R.string.charm_rate_detail_val_top), cp1));
					rangeValueViews[1].setText(String.format(getString(R.string.charm_rate_detail_val_top), cp2));
					rangeValueViews[2].setText(String.format(getString(R.string.charm_rate_detail_val_top), cp3));
					rangeValueViews[3].setText(String.format(getString(R.string.charm_rate_detail_val_top), cp4));
					rangeValueViews[4].setText(String.format(getString(R.string.charm_rate_detail_val_top), cp5));
					
					favRateView.setText(String.format(getString(R.string.charm_rate_per), favrate));
					
					LinearLayout.LayoutParams lp = null;

					// Each bar's LinearLayout weight is set from its cp value parsed as an
					// integer. A "?" value skips the update and keeps the bar's previous weight.
					lp = (LinearLayout.LayoutParams)rangeBars[0].getLayoutParams();
					if(!altmsg.equals(cp1)){
						lp.weight = Integer.parseInt(cp1);  
						rangeBars[0].setLayoutParams(lp);
					}
					
					lp = (LinearLayout.LayoutParams)rangeBars[1].getLayoutParams();
					if(!altmsg.equals(cp2)){
						lp.weight = Integer.parseInt(cp2);  
						rangeBars[1].setLayoutParams(lp);
					}
					
					lp = (LinearLayout.LayoutParams)rangeBars[2].getLayoutParams();
					if(!altmsg.equals(cp3)){
						lp.weight = Integer.parseInt(cp3);  
						rangeBars[2].setLayoutParams(lp);
					}
					
					lp = (LinearLayout.LayoutParams)rangeBars[3].getLayoutParams();
					if(!altmsg.equals(cp4)){
						lp.weight = Integer.parseInt(cp4);  
						rangeBars[3].setLayoutParams(lp);
					}
					
					lp = (LinearLayout.LayoutParams)rangeBars[4].getLayoutParams();
					if(!altmsg.equals(cp5)){
						lp.weight = Integer.parseInt(cp5);  
						rangeBars[4].setLayoutParams(lp);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 가입 상태에 따라 이용 가능 여부 안내 */
	private void showJoinStateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Non-cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setMessage(R.string.charm_alert_message);
		builder.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, join states 0, 1 and 6 show the alert_meil_certify_charm message.
				// State 3 reports that the service cannot be used while on hold, and state 4 that
				// it cannot be used while suspended. Any other state opens page 5.
				if (AppConstants.joinState == 0 
						|| AppConstants.joinState == 1 
						|| AppConstants.joinState == 6) {
					TextUtil.showMessageRes(getContext(), R.string.alert_meil_certify_charm);
				} else if (AppConstants.joinState == 3) {	// 홀딩 상태에서는 이용하실 수 없습니다.
					TextUtil.showMessage(getContext(), "홀딩 상태에서는 이용하실 수 없습니다.");
				} else if (AppConstants.joinState == 4) {	// 이용정지 상태에서는 이용하실 수 없습니다.
					TextUtil.showMessage(getContext(), "이용정지 상태에서는 이용하실 수 없습니다.");
				} else {
					((MainActivity) getActivity()).openPage(5, null);
				}
			}
		});
		builder.setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
}
