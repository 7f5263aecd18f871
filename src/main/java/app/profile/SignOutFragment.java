/*
 * Runs the withdrawal flow. The withdraw button asks the server for a recommendation of type 0,
 * and the reply leads to an OptionDialog, a SignUpGuideDialog or the case dialog. Choices in those
 * dialogs come back through onOptionChosen and onOptionSelected, which query again with type 1,
 * return to MainActivity's main tab, or fall through to the case dialog. The case dialog then
 * opens page 36 with the chosen case, calls goBackLater, or goes to a page picked from
 * AppConstants.joinState.
 */
package app.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import com.google.gson.JsonObject;

import app.callback.DialogCallback;
import app.dialog.OptionDialog;
import app.dialog.SignUpGuideDialog;
import retrofit2.Call;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.Logger;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import org.json.JSONObject;

public class SignOutFragment extends BaseFragment implements View.OnClickListener, OptionDialog.OnOptionChosenListener, SignUpGuideDialog.OnOptionSelectedListener{
	
	/**
	 * Sets the static fromMainTab flag, which MoreViewFragment reads for its padding and spinner,
	 * then starts MainActivity with page 2 and next_frg_id 202.
	 */
	private void openMainTab(){
		AppConfig.fromMainTab = true;

		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("page_id", 2);
		intent.putExtra("next_frg_id", 202);
		startScreen(intent);
	}

	public static SignOutFragment newInstance(int idNo, Bundle bundle) {
		
		SignOutFragment fragment = new SignOutFragment();
		fragment.setArguments(bundle);
		fragment.screenIndex = idNo;
		return fragment;
	}


	private void openPage34(){
		Bundle bundle = new Bundle();
		bundle.putInt("from", screenIndex);
		((MainActivity) getHostActivity()).openPage(34, bundle);
	}

	/**
	 * Button 1 opens page 36 with obj as case_no, and button 4 calls goBackLater. Any other button
	 * routes by joinState: 0 or 6 to page 0, 1 to page 1, 4 to page 50, and anything else to page
	 * 2, so a joinState of 3 opens page 2. The dialog is dismissed after every branch when it is
	 * non-null.
	 */
	private void showCaseDialog(){
		DialogHelper dh = new DialogHelper();
		dh.setResultListener(new DialogCallback() {
			@Override
			public void onResult(DialogInterface dialog, int whichButton, Object obj) {
				Logger.debug("obj : " + obj);

				if(whichButton == 1) {
					// For button 1, obj must be an Integer, since the cast unboxes it.
					int position = (int)obj;
					Bundle bundle = new Bundle();
					bundle.putInt("case_no", position);

					Logger.debug("case_no : " + position);

					((MainActivity) getHostActivity()).openPage(36, bundle);
				}else if (whichButton == 4){
					goBackLater();
				}else {
					int status = AppConstants.joinState;
					if (status == 0 || status == 6) {
						((MainActivity) getHostActivity()).openPage(0, null);
					} else if (status == 1) {
						((MainActivity) getHostActivity()).openPage(1, null);
					} else if (status == 4) {
						((MainActivity) getHostActivity()).openPage(50, null);
					} else {
						((MainActivity) getHostActivity()).openPage(2, null);
					}
				}

				if(dialog != null)
					dialog.dismiss();
			}
		});

		dh.showWithdrawMessageDialog(getHostContext(), app);
	}

	/**
	 * An empty title and sub_title mean there is no recommendation, so the case dialog opens at
	 * once. Otherwise answer_from_server 1 opens the sheet with type 0. Any other value, including
	 * a missing field (-1), opens the option dialog with the requested type.
	 */
	private void searchRecommend(int type){
		ApiService service = ApiClient.getInstance().create(ApiService.class);

		Call<JsonObject> call = service.searchRecommend("search/recommend", AppConstants.userNo, type);
		call.enqueue(new ApiCallback(activity, "search/recommend") {

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);

				String title = response.optString("title");
				String subTitle = response.optString("sub_title");
				int fromServer = response.optInt("answer_from_server", -1);

				if(title.equals("") && subTitle.equals("")){
					showCaseDialog();
				}else{
					if(fromServer == 1){
						showRecommendSheet(0, response);
					}else {
						showRecommendDialog(type, response);
					}
				}
			}
		});
	}

	private void showRecommendDialog(int type, JSONObject object){
		OptionDialog dialog = new OptionDialog(activity, object);
		dialog.setCancelable(false);
		dialog.listener = this;
		dialog.selectedIndex = type;
		dialog.show();
		Window window = dialog.getWindow();
		// Width is toPx of getScreenWidth minus toPx of 6, and height wraps the content. The size
		// is set after show().
		window.setLayout(DisplayUtil.toPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.toPx(activity, 6), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void showRecommendSheet(int type, JSONObject object){
		// Sized like the option dialog and not cancelable by back or outside touch.
		SignUpGuideDialog dialog = new SignUpGuideDialog(activity, object, type, false);
		dialog.setCancelable(false);
		dialog.listener = this;
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(DisplayUtil.toPx(activity, DisplayUtil.getScreenWidth(activity)) - DisplayUtil.toPx(activity, 6), ViewGroup.LayoutParams.WRAP_CONTENT);
	}


//======================override method==================//
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sign_out, container, false);
		super.bindViews(view, inflater,container);
		super.setTitle(getString(R.string.withdraw));
		super.setLeftButton(true, R.drawable.aw_backbtn);

		screenName ="SignOutFragment";
		return view;
	}
	
	@Override
	public void onOptionChosen(int index, boolean yesOrNo) {
		// Option 0: yes re-queries with type 1, and no goes to the case dialog. Option 1 (the second
		// recommendation): yes goes to the main tab, and no goes to the case dialog.
		// The withdraw button can therefore show up to two recommendations before the case dialog.
		if(index == 0){
			if(yesOrNo){
				searchRecommend(1);
			}else{
				showCaseDialog();
			}
		}else if(yesOrNo){
			openMainTab();
		}else{
			showCaseDialog();
		}
	}

	@Override
	public void onOptionSelected(int position, boolean isForce) {
		openMainTab();
	}

	@Override
	public void onViewBound(View view) {
		// Only the two buttons are wired here, and onClick sorts them by id.
		view.findViewById(R.id.btnReason).setOnClickListener(this);
		view.findViewById(R.id.btnWithdraw).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnReason: // 이유선택버튼 클릭
				openPage34();
				break;
			case R.id.btnWithdraw: //탈퇴버튼 클릭
				// The first recommendation query always uses type 0, which onOptionChosen treats
				// as option 0.
				searchRecommend(0);
				break;
		}
	}
	
}
