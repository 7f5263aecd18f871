/*
 * Presents a list of refusal reasons built from a JSON array, lets the user pick at most two, and
 * posts the chosen codes plus an optional typed reason to the like/refuseToLike endpoint. Callers
 * set guide, answers (through setAnswers) and the public filter fields userType, likeCount,
 * partnerBirthday, partnerBirthdayMatched and score before showing the dialog, because onCreate
 * builds the list from them once. Picks are kept as code strings in selectedCodes. codeList,
 * buttonList and backgroundList are parallel lists indexed by display position, which maps a code
 * to its row views. After a successful response the listener receives the codes and the reason,
 * and the dialog closes.
 */
package app.dialog;

import app.util.AppConstants;
import app.util.Logger;

import retrofit2.Call;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.view.ChoiceItemView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

public class RefuseLikeDialog extends Dialog implements View.OnClickListener, ChoiceItemView.ItemListener {
	private Context context;

	public JSONObject guide;
	public OnRefuseListener listener;
	
	private AnyTextView guideText;
	private LinearLayout optionContainer;
	private AnyEditTextView inputView;
	
	/**
	 * Each entry is read for its text, code and show fields.
	 */
	private JSONArray answers;
	
	/**
	 * Holds up to two codes as strings, in the order they were picked. That order decides
	 * firstCode and secondCode.
	 */
	private ArrayList selectedCodes;
	/**
	 * Codes of the rows actually shown, in display order. It shares its indexes with buttonList
	 * and backgroundList.
	 */
	private ArrayList codeList;
	private ArrayList buttonList;
	private ArrayList backgroundList;
	
	private LoadingDialog progressDialog;
	/**
	 * A secondCode of -1 is sent when only one reason is picked.
	 */
	private int firstCode = -1;
	private int secondCode = -1;
	
	public int userType = 0;
	public int likeCount = 0;
	public boolean partnerBirthdayMatched = false;
	public String partnerBirthday = "";
	public int score = 0;

	private Typeface boldTypeface;
	private Typeface regularTypeface;

	public RefuseLikeDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onItemPressed(int code) {
		// Codes are stored as strings, so contains, remove and indexOf all use code + "".
		if (selectedCodes.contains(code + "")) {
			// Passing a String selects remove(Object), so the code is removed by value rather than
			// by index.
			selectedCodes.remove(code + "");
			int itemIdx = codeList.indexOf(code + "");
			
			((View) backgroundList.get(itemIdx)).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white));
			((AnyButton) buttonList.get(itemIdx)).setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
			((AnyButton) buttonList.get(itemIdx)).setTypeface(regularTypeface);
			
			// When one pick remains, its box goes back to the single-selection drawable, which
			// undoes any joined left or right shape it had.
			if (selectedCodes.size() == 1) {
				int code2 = Integer.parseInt((String) selectedCodes.get(0));
				itemIdx = codeList.indexOf(code2 + "");
				((View) backgroundList.get(itemIdx)).setBackgroundResource(R.drawable.bg_box_ec758c);
			}
		} else if (selectedCodes.size() == 2) {
			// A third pick is rejected with a warning; the user must deselect a reason first.
			new MaterialDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.color_fefefe)).content(R.string.dialog_message_refuse_two_warning).positiveText(R.string.dialog_button_ok).cancelable(false).show();
		} else if (selectedCodes.size() < 2) {
			selectedCodes.add(code + "");
			int itemIdx = codeList.indexOf(code + "");
			
			((View) backgroundList.get(itemIdx)).setBackgroundResource(R.drawable.bg_box_ec758c);
			((AnyButton) buttonList.get(itemIdx)).setTextColor(ContextCompat.getColor(context, R.color.color_3a579d_op50));
			((AnyButton) buttonList.get(itemIdx)).setTypeface(boldTypeface);
			
			// For example, picks at display positions 2 and 3 get the left and right halves, while
			// positions 1 and 3 keep separate boxes.
			if (selectedCodes.size() == 2) {
				int code1 = Integer.parseInt((String) selectedCodes.get(0));
				int code2 = Integer.parseInt((String) selectedCodes.get(1));
				
				int idx1 = codeList.indexOf(code1 + "");
				int idx2 = codeList.indexOf(code2 + "");
				
				// adjacent selections are drawn as one joined box
				if (idx1 > idx2) {
					if (idx1 - idx2 == 1) {
						((View) backgroundList.get(idx2)).setBackgroundResource(R.drawable.bg_button_left);
						((View) backgroundList.get(idx1)).setBackgroundResource(R.drawable.bg_button_right);
					}
				} else {
					if (idx2 - idx1 == 1) {
						((View) backgroundList.get(idx1)).setBackgroundResource(R.drawable.bg_button_left);
						((View) backgroundList.get(idx2)).setBackgroundResource(R.drawable.bg_button_right);
					}
				}
			}
		}
	}
	
	/**
	 * Appends to the lists created in onCreate, so it must run after they exist.
	 */
	public void setupViews() {
		guideText = (AnyTextView) findViewById(R.id.guide_text);
		if (guide != null) {
			guideText.setText(guide.optString("guide_text"));
		}

		optionContainer = (LinearLayout) findViewById(R.id.option_container);

		// Without answers, the method returns here, before it wires the confirm and close buttons
		// and the reason input.
		if (answers == null) return;

		for (int i = 0; i < answers.length(); i++) {
			JSONObject answer = answers.optJSONObject(i);

			ChoiceItemView choiceItem = new ChoiceItemView(context);
			choiceItem.itemListener = this;
			choiceItem.setText(answer.optString("text"));
			choiceItem.setCode(answer.optInt("code"));

			// an answer is listed only when "show" is set and no code specific rule hides it
			boolean show = answer.optInt("show") != 0;
			boolean hide;
			// Code 1 is listed only while likeCount is 3 or less; for example, a likeCount of 4
			// hides it.
			if (answer.optInt("code") == 1) {
				if (likeCount <= 3) {
					hide = false;
				} else {
					hide = true;
				}
			} else if (answer.optInt("code") == 8) {
				// A null partner birthday keeps code 8 visible, and the user number is logged.
				if (partnerBirthday == null) {
					Logger.info("partner_birthday null : " + AppConstants.userNo);
					hide = false;
				} else {
					// Both ages are taken against the same year in the Asia/Seoul zone, so diff
					// equals the gap between birth years. For example, 1990 and 1995 give 5, which
					// hides the answer; 1990 and 2000 give 10, which shows it. birthday must
					// also start with a four-digit year.
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
					int side = c.get(Calendar.YEAR) + 1;
					int mine = side - Integer.parseInt(AppConstants.birthday.substring(0, 4));
					int partner = side - Integer.parseInt(partnerBirthday.substring(0, 4));
					int diff = mine >= partner ? mine - partner : partner - mine;
					hide = diff < 7;
					// A matched birthday hides code 8 whatever the age gap is.
					if (partnerBirthdayMatched) {
						hide = true;
					}

				}
			} else if (answer.optInt("code") != 9 || score <= 10) {
				hide = false;
			} else {
				hide = true;
			}

			// A row is added to all three parallel lists at once so their indexes stay aligned.
			// Rows that fail the check are created but never attached.
			if (show && !hide) {
				backgroundList.add(choiceItem.getBackgroundView());
				buttonList.add(choiceItem.getButton());

				optionContainer.addView(choiceItem);
				codeList.add(answer.optInt("code") + "");
			}
		}
		
		findViewById(R.id.confirm_button).setOnClickListener(this);
		findViewById(R.id.close_dialog).setOnClickListener(this);
		
		inputView = (AnyEditTextView) findViewById(R.id.refuse_reason_input);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text size grows from 12 to 15 dip once any text is entered, and drops back
				// to 12 when the input is cleared.
				if (s.toString().length() >= 1) {
					inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				} else {
					inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Must be called before the dialog is first shown, because setupViews reads answers during
	 * onCreate.
	 */
	public void setAnswers(JSONArray answers) {
		this.answers = answers;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.confirm_button:
				String atLeast = "";
				if (guide != null) {
					atLeast = guide.optString("at_least");
				}
				// With no pick, the guide's at_least message is shown. Otherwise a confirmation
				// prompt leads to sendRefuse.
				if (selectedCodes.size() == 0) {
					new MaterialDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.color_fefefe)).content(atLeast).positiveText(R.string.dialog_button_ok).cancelable(false).show();
				} else {
					new MaterialDialog.Builder(context).contentColor(ContextCompat.getColor(context, R.color.color_fefefe)).content(R.string.dialog_message_refuse_confirm).positiveText(R.string.dialog_button_ok).negativeText(R.string.dialog_button_cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction action) {
							sendRefuse();
						}
					}).cancelable(false).show();
				}
				break;

			case R.id.close_dialog:
				dismiss();
				break;
		}
	}
	
	private void sendRefuse() {
		ApiService api = ApiClient.getInstance().create(ApiService.class);
		
		// Codes are taken in pick order. onClick calls this method only when at least one reason
		// is picked.
		if(selectedCodes.size() == 1) {
			firstCode = Integer.parseInt((String) selectedCodes.get(0));
			secondCode = -1;
		} else if(selectedCodes.size() == 2) {
			firstCode = Integer.parseInt((String) selectedCodes.get(0));
			secondCode = Integer.parseInt((String) selectedCodes.get(1));
		}
		
		String reason = inputView.getText().toString();
		
		// The request carries the user number, userType, both codes and the typed reason.
		Call call = api.post("like/refuseToLike", AppConstants.userNo, userType, firstCode, secondCode, reason);
		// A loading dialog covers the request and is dismissed on both success and failure.
		progressDialog = new LoadingDialog(context);
		progressDialog.show();
		call.enqueue(new ApiCallback(context, "like/refuseToLike") {
			@Override public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				// Closing the dialog happens inside this check, so it depends on a listener being
				// set.
				if (listener != null) {
					// The reason is read from the input again when the response arrives, rather
					// than reusing the value that was sent.
					listener.onRefused(firstCode, secondCode, inputView.getText().toString());
					RefuseLikeDialog.this.dismiss();
				}
			}
			
			// On failure the dialog stays open with its picks intact, and confirm can be pressed
			// again.
			@Override public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The typefaces must be loaded before any row is pressed, because onItemPressed switches
		// between them.
		boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");

		setContentView(R.layout.dialog_refuse_like);

		// The lists are created before setupViews fills codeList, buttonList and backgroundList.
		selectedCodes = new ArrayList();
		codeList = new ArrayList();
		buttonList = new ArrayList();
		backgroundList = new ArrayList();
		
		setupViews();
	}

	public interface OnRefuseListener {
		void onRefused(int firstCode, int secondCode, String reason);
	}
}
