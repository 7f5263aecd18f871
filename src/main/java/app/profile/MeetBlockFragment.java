/*
 * Lets the user keep up to eight company names, one per text field, and send them to the server.
 * When the view is created, loadPreventCompanies fetches the stored list, sets companyCount and
 * fills the fields in order. submitCompanies does nothing until that count is set, then rejects
 * input that is all blank or holds repeated names before posting the non-blank fields. Each field
 * has its own LengthLimitWatcher that rolls back text longer than 20 characters. A successful save
 * opens a dialog whose confirm button sets resultCode to 1 and goes back.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.AppConstants;
import app.util.StringUtil;
import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class MeetBlockFragment extends BaseFragment implements View.OnClickListener {

	public static MeetBlockFragment newInstance(int screenIndex, Bundle args) {
		MeetBlockFragment fragment = new MeetBlockFragment();
		fragment.setArguments(args);
		fragment.screenIndex = screenIndex;
		return fragment;
	}
	
	/**
	 * Slot i maps to the request key company(i+1) and to the i-th entry of the loaded list.
	 */
	private EditText[] companyInputs = new EditText[8];
	
	public int resultCode = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.meet_block_fragment, container, false);
		super.bindViews(rootView, inflater, container);
		
		super.setTitle(getString(R.string.menu_6_23));
		super.setLeftButton(true, R.drawable.btn_back);
		
		// The request is asynchronous, and its response writes into companyInputs, which
		// onViewBound assigns.
		loadPreventCompanies();
		
		//키보드 표시 시 화면 이동
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		return rootView;
	}
	
	@Override
	public void onViewBound(View rootView) {
		//index1, title 설정
		TextView indextitle = (TextView) rootView.findViewById(R.id.idx_title_1_1);
		String abc = indextitle.getText().toString();
		// The first ten characters stay plain and the rest is appended in gray at a scaled size of
		// 15. A title shorter than ten characters makes substring throw.
		indextitle.setText(abc.substring(0, 10));
		
		int width = TextUtil.scaledSize(getResources(), 15);
		indextitle.append(TextUtil.coloredText(abc.substring(10), 0, Color.parseColor("#b1b1b1"), width));
		
		//input field텍스트 길이 조절
		companyInputs[0] = (EditText) rootView.findViewById(R.id.quit_et_1);
		companyInputs[1] = (EditText) rootView.findViewById(R.id.quit_et_2);
		companyInputs[2] = (EditText) rootView.findViewById(R.id.quit_et_3);
		companyInputs[3] = (EditText) rootView.findViewById(R.id.quit_et_4);
		companyInputs[4] = (EditText) rootView.findViewById(R.id.quit_et_5);
		companyInputs[5] = (EditText) rootView.findViewById(R.id.quit_et_6);
		companyInputs[6] = (EditText) rootView.findViewById(R.id.quit_et_7);
		companyInputs[7] = (EditText) rootView.findViewById(R.id.quit_et_8);
		for(int i=0;i<companyInputs.length;i++) {
			final EditText ett = companyInputs[i];
			ett.addTextChangedListener(new LengthLimitWatcher(this, ett));
		}
		
		//확인 버튼
		rootView.findViewById(R.id.quit_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quit_confirm:
			submitCompanies();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Remembers the text before each edit. When an edit leaves more than 20 characters, it asks
	 * the user to confirm a rollback to that earlier text.
	 */
	class LengthLimitWatcher implements TextWatcher {

		final MeetBlockFragment fragment;
		
		final EditText editText;
		
		String previousText;
		
		LengthLimitWatcher(MeetBlockFragment fragment, EditText et) {
			this.fragment = fragment;
			editText = et;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// This runs before every change, including the rollback's own setText, so previousText
			// holds the text as it was just before the latest edit.
			previousText = s.toString();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			final int lengthLimit = 20;
			// Example: typing a 21st character makes the length 21 and opens this non-cancelable
			// dialog. The field keeps all 21 characters until the button is pressed.
			if (s.length() > lengthLimit) {
				new AlertDialog.Builder(fragment.getActivity())
					.setMessage(R.string.user_quit_et_limit)
					.setPositiveButton(R.string.confirm_yes, new RevertTextListener(this))
					.setCancelable(false)
					.show();
			}
		}
		
		class RevertTextListener implements DialogInterface.OnClickListener {
			
			private final LengthLimitWatcher watcher;
			
			RevertTextListener(LengthLimitWatcher wat) {
				watcher = wat;
			}
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A previous text that is null, empty or one character long clears the field
				// instead of restoring it.
				if (StringUtil.isEmpty(watcher.previousText)
						|| watcher.previousText.length() <= 1) {
					
					watcher.editText.setText("");
					
				} else {
					String restored = watcher.previousText;
					watcher.editText.setText(restored);
					// The cursor goes one position before the end, so restoring a 20-character
					// string puts it at index 19. The restored text runs the watcher again but
					// raises no dialog while it is at most 20 characters.
					watcher.editText.setSelection(restored.length() - 1);
				}
			}
		}
	};
	
	private void submitCompanies() {
		// 등록된 목록을 아직 받아오지 못한 경우
		if (companyCount == -1) {
			return;
		}
		
		boolean hasComp = false;
		for (int i=0;i<companyInputs.length;i++) {
			EditText ett = companyInputs[i];
			// A field counts as blank when it is empty after trimming. If all eight are blank, a
			// toast is shown and nothing is sent.
			if (!ett.getText().toString().trim().equals("")) {
				hasComp = true;
				break;
			}
		}
		
		if (hasComp) {
			boolean hasDuplicate = false;
			final List<String> duplicates = new ArrayList<String>();
			for (EditText ett : companyInputs) {
				//비어있는 칸은 건너뜀
				if (ett.getText().toString().trim().equals("")) {
					continue;
				}
				
				//여러번 반복 되는것 방지
				String comp = ett.getText().toString();
				int cnt = 0;
				for (EditText ett2 : companyInputs) {
					// Untrimmed text is compared exactly, so "A" and "A " are different names. A
					// repeated name is added to duplicates once for each field that holds it.
					if (comp.equals(ett2.getText().toString())) {
						cnt++;
					}
				}
				if (cnt > 1) {
					hasDuplicate = true;
				} else {
					continue;
				}
				
				//중복의 경우들을 모두 넣어 줌
				duplicates.add(comp);
			}
			if (hasDuplicate) {
				new MaterialDialog.Builder(activity)
				.contentColor(ContextCompat.getColor(activity, R.color.color_FF1E1D))
				.content("동일한 회사명은 1개만 등록해 주세요.")
				.positiveText(R.string.confirm_yes)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction action) {
						//실제로 중복 입력 삭제
						for (String comp : duplicates) {
							int cnt = 0;
							for (EditText ett : companyInputs) {
								if (comp.equals(ett.getText().toString())) {
									cnt++;
								} else {
									continue;
								}
								if (cnt > 1) {
									ett.setText("");
								}
							}
						}
					}
				})
				.cancelable(false)
				.show();
				
				return;
			}
		} else {
			Toast.makeText(app, R.string.toast_meet_prevent_company_missing, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i=0;i<companyInputs.length;i++) {
			EditText ett = companyInputs[i];
			// Keys follow field position even when blanks are skipped, so filling fields 1 and 3
			// sends company1 and company3 with their untrimmed text.
			if (!ett.getText().toString().trim().equals("")) {
				params.put("company"+(i+1), companyInputs[i].getText().toString());
			}
		}

		ApiService rf = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> res = rf.registerMeetPreventCompany("registerMeetPreventCompany", AppConstants.userNo, params);

		showLoading();
		
		res.enqueue(new ApiCallback(app, "registerMeetPreventCompany") {
			
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				
				// Only a successful response opens the exit dialog; a failure leaves the screen as
				// it is.
				showExitDialog();
			}
		});
	}
	
	private void loadPreventCompanies() {
		ApiService rf = ApiClient.getInstance().create(ApiService.class);

		Call<JsonObject> res = rf.getMeetPreventCompanies("getMeetPreventCompanies", AppConstants.userNo);
		
		showLoading();
		
		res.enqueue(new ApiCallback(app, "getMeetPreventCompanies") {
			
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				restartDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				restartDismissTimer();
				
				// optInt gives 0 when list_count is missing, and that still lets submitCompanies
				// run.
				companyCount = result.optInt("list_count");
				
				try {
					JSONArray companies = result.getJSONArray("list_data");
					
					for (int i=0;i<companies.length();i++) {
						JSONObject company = companies.getJSONObject(i);
						// An entry without a company key puts an empty string in its field. If
						// list_data is missing, the exception is only logged, and companyCount has
						// already been set.
						String compString = company.optString("company", "");
						
						companyInputs[i].setText(compString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * -1 means the stored list has not been received yet.
	 */
	private int companyCount = -1;
	
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.user_quit_completed);
		builder.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// resultCode becomes 1 even when the activity is not a MainActivity, but only a
				// MainActivity is sent back. The negative button just closes the dialog.
				resultCode = 1;
				
				if (activity instanceof MainActivity) {
					activity.onBackPressed();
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
