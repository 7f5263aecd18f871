/*
 * Builds the "more" screen. onCreateView inflates one of two layouts, chosen by
 * AppConfig.marriageReview, and onViewBound caches the widgets and wires the menu rows, which
 * onClick sends to numbered pages of MainActivity. Each onResume refreshes the lock state, the
 * new-notice count, the server version and the couple reviews through enqueued ApiService calls.
 * Their callbacks write back into the views and into static fields of AppConstants and AppConfig.
 * A LiveData from eventBus slot 58 fills the couple-text block once, after which its observers are
 * removed. The lock changes only after a successful server reply, which flips both the button and
 * AppConstants.lockOn.
 */
package app.profile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import com.google.gson.JsonObject;

import retrofit2.Call;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import app.text.TypefaceSpan;

import app.widget.RenviLinItemView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreViewFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Set back to VISIBLE only by a successful loadAlertStatus reply, so it stays hidden after a
	 * failed request.
	 */
	private LinearLayout alertLayout;
	/**
	 * Holds one RenviLinItemView per review, and having any child is taken to mean the reviews are
	 * already loaded.
	 */
	private LinearLayout reviewContainer;
	private ImageView badgeIcon;
	private TextView promoText;
	private ImageButton reviewButton;

	/**
	 * Fetches the review list at most once per view. It returns early when the container is
	 * missing or already has children, so the call made on every onResume does not duplicate rows.
	 */
	private void loadCoupleReviews() {
		if (reviewContainer == null) return;
		if (reviewContainer.getChildCount() > 0) return;

		ApiService service = ApiClient.getInstance().create(ApiService.class);

		Call<JsonObject> call = service.getRenviLin("getRenviLin", AppConstants.userNo, "Y", 0, 0, 0);
		call.enqueue(new ApiCallback(app, "getRenviLin") {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// Checked again because the reply arrives asynchronously, possibly after the view
				// is gone.
				if (reviewContainer == null) return;
				JSONArray items = JsonUtil.getArray(response, "list");
				// Each entry of the "list" array becomes one item view bound to that JSON object,
				// added in the order the server sent them.
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = JsonUtil.getObject(items, i);
					RenviLinItemView view = new RenviLinItemView(getHostContext());
					view.bind(app, item);
					reviewContainer.addView(view);
				}
			}
		});
	}

	private LinearLayout badgeRow;
	private ImageView noticeDot;

	/**
	 * Asks the server for the latest version and keeps it in app.pendingMessage, which
	 * showLockDialog later compares with the installed version. It then sets ver_info to the
	 * new-version or latest-version string.
	 */
	private void checkAppVersion(){
		final String appVer = TextUtil.getAppVersion(app);
		// os is 1 while Logger.debugEnabled is true and 3 otherwise, and it is sent with the
		// version request.
		int os = 1;
		if(!Logger.debugEnabled){ //release version
			os = 3;
		}

		ApiService service = ApiClient.getInstance().create(ApiService.class);
		service.checkVersion("app/check_version", AppConstants.userNo, appVer, os, 0).enqueue(new ApiCallback(app, "app/check_version") {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				// An empty "ver" is replaced with the installed version just below, so the
				// comparison then reports the latest version.
				app.pendingMessage = response.optString("ver");

				TextView tv = (TextView)rootView.findViewById(R.id.ver_info);

				// Versions are logged as integers with the dots removed and compared part by part.
				// parseInt throws on any other non-digit character.
				int pVer = Integer.parseInt(TextUtil.getAppVersion(app).replace(".",""));
				if(StringUtil.isEmptyString(app.pendingMessage))
					app.pendingMessage = TextUtil.getAppVersion(app);
				int rVer = Integer.parseInt(app.pendingMessage.replace(".", ""));

				// Three-digit values are scaled up. For example, "1.2.3" becomes 123 and then
				// 1230, and "1.2.34" becomes 1234. Two-part versions stay below
				// 1000; "1.2" becomes 120.
				if(pVer < 1000) pVer *= 10;
				if(rVer < 1000) rVer *= 10;

				Logger.info("ver : " + pVer + " " + rVer);
				// compareVersions picks the label. For example, installed "1.2.9" against server
				// "1.10.0" compares 2 with 10 in the second part and returns a negative value, so
				// new_version is shown.
				if(compareVersions(TextUtil.getAppVersion(app), app.pendingMessage) < 0)
					tv.setText(R.string.new_version);
				else
					tv.setText(R.string.last_version);
			}
		});
	}

	/**
	 * Compares dotted numeric versions part by part, treating missing parts as 0. "1.2" against
	 * "1.2.0" returns 0, and "1.3" against "1.2.9" is positive, because the first differing part
	 * decides. The sign follows Integer.compare.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) return Integer.compare(x, y);
		}
		return 0;
	}

	/**
	 * Reads versionName from the host package's own PackageInfo and feeds the app_version label
	 * set in onResume.
	 */
	private String getAppVersionName(){
		PackageInfo pInfo = null;
		try {
			pInfo = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return  pInfo.versionName;
	}

	/**
	 * Bound to badgeRow clicks, it opens page 47 with this screen's index under "from".
	 */
	private void openDetailPage(){
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		((MainActivity) getHostActivity()).openPage(47, bundle);
	}

	/**
	 * openTab1 and openTab2 both open page 41 and differ only in the "tab" extra, 1 or 2.
	 * bindCoupleText attaches them to the two couple buttons.
	 */
	private void openTab1(View view) {
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		bundle.putInt("tab", 1);
		((MainActivity)activity).openPage(41, bundle);
	}

	private void openTab2(View view) {
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		bundle.putInt("tab", 2);
		((MainActivity)activity).openPage(41, bundle);
	}

	private AnyTextView headlineText;
	private AnyButton firstButton, secondButton;
	private AnyTextView leftText, rightText;

	/**
	 * Fills the couple block from the body of a slot-58 event. Observers are removed before
	 * parsing, so only the first non-null result is shown, while a null result keeps the observer
	 * waiting. A body that is not a JSON object is silently ignored, and the views keep their
	 * layout text.
	 */
	private void bindCoupleText(LiveData liveData, ApiResponse result) {
		if (result == null) return;
		liveData.removeObservers(getViewLifecycleOwner());

		try {
			JSONObject object = new JSONObject(result.getBody());
			String text = object.optString("text");
			// The spans use indices taken from the plain text, which match because the builder
			// starts as a copy of that same text.
			SpannableStringBuilder text1Styled = new SpannableStringBuilder(text);
			Typeface boldFace = TextUtil.loadTypeface(activity, TextUtil.boldFont);
			JSONArray boldArray = object.optJSONArray("bold_arr");
			if (boldArray != null) {
				for (int i = 0; i < boldArray.length(); i++) {
					String element = boldArray.optString(i);
					// Each bold_arr entry bolds its first occurrence only. Entries not found in
					// text are skipped.
					int start = text.indexOf(element);
					if (start >= 0)
						text1Styled.setSpan(new TypefaceSpan("", boldFace), start, start + element.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}

			headlineText.setText(text1Styled);
			firstButton.setText(object.optString("btn_1_title"));
			secondButton.setText(object.optString("btn_2_title"));
			firstButton.setOnClickListener(this::openTab1);
			secondButton.setOnClickListener(this::openTab2);

			String text2_1 = object.optString("text2_1");
			String text2_2 = object.optString("text2_2");
			SpannableStringBuilder left = new SpannableStringBuilder(text2_1);
			SpannableStringBuilder right = new SpannableStringBuilder(text2_2);
			// Each bold_arr2 entry bolds its first occurrence in text2_1, or in text2_2 only when
			// text2_1 lacks it. With text2_1 "xA" and text2_2 "A", the entry "A" bolds only the
			// left text.
			JSONArray bold2Array = object.optJSONArray("bold_arr2");
			if (bold2Array != null) {
				for (int i = 0; i < bold2Array.length(); i++) {
					String element = bold2Array.optString(i);
					if (text2_1.contains(element)) {
						left.setSpan(new TypefaceSpan("",boldFace), text2_1.indexOf(element), text2_1.indexOf(element) + element.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else if (text2_2.contains(element)) {
						right.setSpan(new TypefaceSpan("",boldFace), text2_2.indexOf(element), text2_2.indexOf(element) + element.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}
			leftText.setText(left);
			rightText.setText(right);

		} catch (JSONException e) {
		}
	}

	/**
	 * Its selected state mirrors AppConstants.lockOn. onResume sets it, and a successful
	 * setLockSetting reply flips it.
	 */
	private ImageButton lockButton;

	/**
	 * Requests the alert status with fixed key values. Both outcomes call restartDismissTimer
	 * after the showLoading started here. An alert_status of "1" hides badgeRow and noticeDot. A
	 * missing field defaults to "0", which leaves them shown.
	 */
	private void loadAlertStatus(){

		ApiService service = ApiClient.getInstance().create(ApiService.class);

		String os = "b_100";
		String pt = "tab_5";
		Call<JsonObject> call = service.getAlertStatus("getAlertStatus", AppConstants.userNo, os, pt);
		showLoading();

		call.enqueue(new ApiCallback(activity, "getAlertStatus") {

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject response) {

				super.onSuccess(response);
				restartDismissTimer();
				String sts = response.optString("alert_status", "0");

				if(sts.equals("1")){
					badgeRow.setVisibility(View.GONE);
					noticeDot.setVisibility(View.GONE);
				}
				alertLayout.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Keeps the bundle as the fragment's arguments, where onResume looks for next_frg_id. The
	 * screen id is sent as "from" in the page bundles built here.
	 */
	public static MoreViewFragment newInstance(int idNo, Bundle bundle) {
		
		MoreViewFragment fragment = new MoreViewFragment();
		fragment.setArguments(bundle);
		fragment.screenIndex = idNo;
		return fragment;
	}

	/**
	 * Stores newcnt in AppConfig.newNoticeCount, which onFragmentResumed reuses to set badgeIcon
	 * without a new request. It also updates MainActivity's marker for this tab. A host that is
	 * not a MainActivity only gets the stored count.
	 */
	private void loadNoticeCount(){

		ApiService service = ApiClient.getInstance().create(ApiService.class);

		Call<JsonObject> call = service.getNoticeCount("getNoticeCount", AppConstants.userNo, "", "");
		showLoading();
		call.enqueue(new ApiCallback(activity, "getNoticeCount") {

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject response) {

				super.onSuccess(response);
				restartDismissTimer();
				try {
					int newCount = response.optInt("newcnt", 0);
					AppConfig.newNoticeCount = newCount;

					if(activity instanceof MainActivity){
						if(newCount > 0){
							badgeIcon.setVisibility(View.VISIBLE);
							((MainActivity)activity).setNewMoreVisible(true);
						}else{
							badgeIcon.setVisibility(View.GONE);
							((MainActivity)activity).setNewMoreVisible(false);
						}
					}

				} catch (Exception e) {
					Logger.error(e);
					e.printStackTrace();
				}

			}

		});
	}

	private void openPage32(){
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		((MainActivity) getHostActivity()).openPage(32, bundle);
	}

	/**
	 * Pages 38 and 44 open with a null bundle, so unlike the others they receive no "from" value.
	 */
	private void openPage38(){
		((MainActivity) getHostActivity()).openPage(38, null);
	}

	private void openPage44(){
		((MainActivity) getHostActivity()).openPage(44, null);
	}

	/**
	 * When the button is unselected it opens page 31, and the lock is later switched on through
	 * setLockPassword. When it is selected, the lock is switched off at once with an empty
	 * password.
	 */
	private void onLockClicked() {
		if (!lockButton.isSelected()) {
			((MainActivity)getHostActivity()).openPage(31, null);
		} else {
			updateLockSetting(false, "");
		}
	}

	private void openPage37(){
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		((MainActivity) getHostActivity()).openPage(37, bundle);
	}

	private void openPage39(){
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		((MainActivity) getHostActivity()).openPage(39, bundle);
	}

	/**
	 * Shows the update prompt only when the installed version string differs from the one
	 * checkAppVersion stored. The result therefore depends on that reply having arrived.
	 */
	private void showLockDialog(){

		String pendingVer = TextUtil.getAppVersion(app);
		if(!pendingVer.equals(app.pendingMessage)) {
			TextUtil.showUpdatePrompt(getHostContext());
		}
	}

	/**
	 * The flag sent comes from the button's current state: 1 when it is unselected and 0 when it
	 * is selected. On success the button flips and AppConstants.lockOn copies it, so a failed
	 * request leaves both unchanged.
	 */
	private void updateLockSetting(boolean isActivating, String lockPass){

		ApiService service = ApiClient.getInstance().create(ApiService.class);

		Call<JsonObject> call = service.setLockSetting("setLockSetting", AppConstants.userNo, lockButton.isSelected() ? 0 : 1, lockPass);
		showLoading();
		call.enqueue(new ApiCallback(activity, "setLockSetting") {

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				restartDismissTimer();

				lockButton.setSelected(!lockButton.isSelected());
				AppConstants.lockOn = lockButton.isSelected();
			}
		});
	}


//=====================override method ==================//
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {

		View view;
		// A value of 2 selects frag_more2, and any other value selects frag_more. Both go through
		// the same onViewBound lookups.
		if(AppConfig.marriageReview == 2) {
			view = inflater.inflate(R.layout.frag_more2, container, false);
		}else{
			view = inflater.inflate(R.layout.frag_more, container, false);
		}
		super.bindViews(view, inflater,container);
		super.setTitle(getString(R.string.more));
		super.setOverlayVisible(true);
		super.setBottomVisibility(View.GONE);
		// An empty string when there are no notifications, otherwise the count as text for the
		// header badge.
		String notiCount = app.notiCount > 0 ? (app.notiCount + "") : "";
		super.setHeader(true, R.drawable.aw_btn_push, true, notiCount); //알림표시
		super.setLeftButton(false, 0);
		screenName ="MoreViewFragment";

		// 50 dp in pixels, added as bottom padding to alertLayout only when the screen was opened
		// from the main tab.
		int realPx = DisplayUtil.toPx(activity, 50);
		if(AppConfig.fromMainTab){
			view.findViewById(R.id.alertLayout).setPadding(0, 0, 0, realPx);
		}
		// Hidden until loadAlertStatus succeeds.
		alertLayout.setVisibility(View.GONE);
		loadAlertStatus();

		// The observer is tied to the view lifecycle owner, and bindCoupleText removes it after
		// the first non-null result.
		final LiveData liveData = eventBus.getLiveData(58);
		liveData.observe(getViewLifecycleOwner(), result -> {
			bindCoupleText(liveData, (ApiResponse) result);
		});

		return view;
	}

	/**
	 * Sends the password through updateLockSetting. With the button unselected, the request asks
	 * the server to turn the lock on (1).
	 */
	public void setLockPassword(String password) {
		updateLockSetting(true, password);
	}


	@Override
	public void onResume(){
		super.onResume();

		Logger.info("onResume MoreVF");

		if(AppConfig.fromMainTab){
			setSpinnerVisible(true);
		}

		if(getArguments() != null ){

			// Only positive ids open a page. The key is removed once used, so the page
			// opens only once.
			int nextFragId = getArguments().getInt("next_frg_id", -1);
			if(nextFragId > 0){
				getArguments().remove("next_frg_id");
				Bundle bundle = new Bundle();
				bundle.putInt("from", screenIndex);
				((MainActivity) activity).openPage(nextFragId, bundle);
			}
		}

		// lockOn is static, so a change made from another screen shows here on the next resume.
		lockButton.setSelected(AppConstants.lockOn);
		loadNoticeCount();
		checkAppVersion();

		TextView versionView = rootView.findViewById(R.id.app_version);
		versionView.setText("버전 정보 " + getAppVersionName());
		// The align_bottom view's top margin is reset to 0 on every resume.
		View inner = rootView.findViewById(R.id.align_bottom);
		LinearLayout.LayoutParams alignment = (LinearLayout.LayoutParams) inner.getLayoutParams();
		alignment.topMargin = 0;
		inner.setLayoutParams(alignment);

		String infoText = "<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>";
		promoText.setText(Html.fromHtml(infoText));
		// Reassigned on each resume, replacing the previous listener rather than adding another.
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(activity, RenviLinContainer.class);
				startScreen(intent);
			}
		});

		loadCoupleReviews();
	}

	@Override
	public void onViewBound(View view) {
		alertLayout = view.findViewById(R.id.alertLayout);
		badgeIcon = view.findViewById(R.id.iconBadge);
		lockButton = view.findViewById(R.id.btn_lock);
		(view.findViewById(R.id.spaceAdView)).setVisibility(View.GONE);
		reviewContainer = (LinearLayout)view.findViewById(R.id.itemHolder);
		promoText = (TextView)view.findViewById(R.id.promoText);
		reviewButton = (ImageButton)view.findViewById(R.id.btnMoreReview);
		(view.findViewById(R.id.reviewVeil)).setVisibility(View.INVISIBLE);
		noticeDot = view.findViewById(R.id.dotNotice);
		badgeRow = view.findViewById(R.id.badgeRow);
		view.findViewById(R.id.btn_lock).setOnClickListener(this);
		view.findViewById(R.id.badgeRow).setOnClickListener(this);
		view.findViewById(R.id.menu_licence).setOnClickListener(this);
		view.findViewById(R.id.menu_policy).setOnClickListener(this);
		view.findViewById(R.id.menu_app_delete).setOnClickListener(this);
		view.findViewById(R.id.menu_app_update).setOnClickListener(this);
		view.findViewById(R.id.menu_push_manage).setOnClickListener(this);
		view.findViewById(R.id.menu_lock_pass).setOnClickListener(this);

		headlineText = view.findViewById(R.id.textHeadline);
		firstButton = view.findViewById(R.id.btnSelectA);
		secondButton = view.findViewById(R.id.btnSelectB);
		leftText = view.findViewById(R.id.textLeft);
		rightText = view.findViewById(R.id.textRight);

		// With marriageReview 0 or below, the board is hidden and none of its listeners or
		// highlights are set up.
		if(AppConfig.marriageReview <= 0) {
			view.findViewById(R.id.boardHolder).setVisibility(View.GONE);
		}else {
			view.findViewById(R.id.userReviewLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, RenviLinContainer.class);
					// Checked against the static AppConfig value at click time, not at bind time.
					if(AppConfig.marriageReview >= 1) {
						intent.putExtra("marriage", true);
					}
					startScreen(intent);
				}
			});
			view.findViewById(R.id.btnMarriedNotice).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("from", screenIndex);
					// Page 37 is opened with a further id under "id_need_to_open".
					bundle.putInt("id_need_to_open", 83);
					((MainActivity) activity).openPage(37, bundle);
				}
			});

			AnyTextView joinText = view.findViewById(R.id.textJoinCount);
			AnyTextView couponText = view.findViewById(R.id.textCouponSale);
			// Each builder starts from the text the layout already holds, and after
			// TextUtil.applyHighlight runs for the listed phrases it is set back on the view.
			String joinRaw = joinText.getText().toString();
			SpannableStringBuilder joinSpan = new SpannableStringBuilder(joinRaw);
			TextUtil.applyHighlight(activity, joinSpan, joinRaw, "결혼", TextUtil.boldFont);
			TextUtil.applyHighlight(activity, joinSpan, joinRaw, "수백 쌍", TextUtil.boldFont);
			joinText.setText(joinSpan);
			String couponRaw = couponText.getText().toString();
			SpannableStringBuilder couponSpan = new SpannableStringBuilder(couponRaw);
			TextUtil.applyHighlight(activity, couponSpan, couponRaw, "축의금 100만원", TextUtil.boldFont);
			couponText.setText(couponSpan);
		}
	}

	@Override
	public void onClick(View view){
		switch (view.getId()){
			case R.id.btn_lock :
				onLockClicked();
				break;
			case R.id.badgeRow :
				openDetailPage();
				break;
			case R.id.menu_licence :
				openPage32();
				break;
			case R.id.menu_policy :
				openPage38();
				break;
			case R.id.menu_app_delete:
				openPage39();
				break;
			case R.id.menu_app_update:
				openPage37();
				break;
			case R.id.menu_lock_pass:
				showLockDialog();
				break;
			case R.id.menu_push_manage:
				openPage44();
				break;
		}
	}

	@Override
	public void clearTitleAndInput(){

		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		openMainScreen(41, bundle);
	}

	@Override
	public void onFragmentResumed(){
		super.onFragmentResumed();
		Logger.info("onFragmentResume MoreVF");
		if(isVisibleToUser()) {
			super.setTitle(getString(R.string.more));
			super.setOverlayVisible(true);
			String notiCount = app.notiCount > 0 ? (app.notiCount + "") : "";
			super.setHeader(true, R.drawable.aw_btn_push, true, notiCount); //알림표시
			super.setLeftButton(false, 0);

			if(AppConfig.newNoticeCount > 0)
				badgeIcon.setVisibility(View.VISIBLE);
			else
				badgeIcon.setVisibility(View.GONE);
		}
	}


}
