/*
 * A full-screen, dimmed dialog where the user picks contact type one or two, toggles whether a
 * name is public, and for type two enters a contact value. setContactJson must be called before
 * the dialog is shown, since onCreate reads its initial state from that JSON. contactListener must
 * also be set, because every change is reported through it without a null check. Toggle and type
 * changes submit at once with callApi false. The request button submits with callApi and dismiss
 * both true. Back and the save button share one path, which first runs confirmDiscard and may then
 * ask before submitting an edited type-two value.
 */
package app.dialog;

import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

public class ContactSettingDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View.OnClickListener clickListener;
	private LinearLayout dialogContainer;
	/**
	 * Pixel top margin worked out once in onCreate. resetMargin and raiseLayout both start from
	 * it.
	 */
	private int topMargin = 0;
	private ImageButton publicToggle, typeOneButton, typeTwoButton;
	private LinearLayout typeOneLayout, typeTwoLayout;
	private LinearLayout typeTwoExtraLayout;
	private LinearLayout extraLayout;
	public ContactListener contactListener;
	private AnyEditTextView contactInput;
	private AnyButton closeButton;
	private AnyTextView titleText;
	private ImageView saveButton, infoIcon;
	private Button requestButton;
	private JSONObject contactJson;
	private String contactSetId;
	/**
	 * The value the dialog opened with. The request button is enabled only when the input differs
	 * from it.
	 */
	private String originalValue;
	/**
	 * Upper limit on input length. The text watcher and the save check both read it.
	 */
	public int maxInputLength = 20;
	/**
	 * Optional text for the empty type-two prompt, read by key as title, btn1 and btn2. When it is
	 * null, confirmDiscard switches to type one without asking.
	 */
	public JSONObject alertJson;

	public ContactSettingDialog(Context context, View.OnClickListener clickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.clickListener = clickListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    // FLAG_DIM_BEHIND together with dimAmount 0.8 darkens the screen behind the translucent
	    // dialog.
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.8f;
	    getWindow().setAttributes(lpWindow);
	    
	    setContentView(R.layout.layout_custom_popup);
		
		dialogContainer = (LinearLayout) findViewById(R.id.dialog_container);

		int windowHeight = DisplayUtil.getScreenHeightDp(context);
		
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		// When the theme has no actionBarSize, actionBarHeight stays 0 and the whole screen height
		// is used.
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		    actionBarHeight = DisplayUtil.pxToDp(context, actionBarHeight);
		}

		windowHeight = windowHeight - actionBarHeight;
		// Example: an 800 dp screen with a 56 dp action bar gives 744, and (744 - 407) / 2 = 168
		// dp. On screens shorter than 407 dp plus the bar the margin is held at 0.
		topMargin = Math.max(0, (windowHeight - 407) / 2);
		topMargin = DisplayUtil.dpToPx(context, topMargin);

		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
		params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
		dialogContainer.setLayoutParams(params);

		saveButton = (ImageView) findViewById(R.id.save);
		saveButton.setOnClickListener(this);

		publicToggle = (ImageButton) findViewById(R.id.tb_publc_toggle);
		publicToggle.setOnClickListener(new PublicToggleListener());

		TypeSelectListener typeSelectListener = new TypeSelectListener();
		typeOneLayout = (LinearLayout) findViewById(R.id.LL_type_1);
		typeTwoLayout = (LinearLayout) findViewById(R.id.LL_type_2);
		typeOneLayout.setOnClickListener(typeSelectListener);
		typeTwoLayout.setOnClickListener(typeSelectListener);

		typeOneButton = (ImageButton) findViewById(R.id.IB_type_1);
		typeTwoButton = (ImageButton) findViewById(R.id.IB_type_2);

		extraLayout = (LinearLayout) findViewById(R.id.LL_extra);
		closeButton = (AnyButton) findViewById(R.id.close_button);
		titleText = (AnyTextView) findViewById(R.id.dialog_title);
		infoIcon = (ImageView) findViewById(R.id.iv_info);

		closeButton.setOnClickListener(this);
		titleText.setText(AppConstants.contactTitle);

		typeTwoExtraLayout = (LinearLayout) findViewById(R.id.LL_type_2_extra);

		contactInput = (AnyEditTextView) findViewById(R.id.editText_contact);

		requestButton = (Button) findViewById(R.id.request_button);
		requestButton.setOnClickListener(this);

		// 기본설정
		publicToggle.setSelected(contactJson.optInt("name_public_mine") == 1);
		typeOneButton.setSelected(contactJson.optInt("contact_type_mine") == 1);
		typeTwoButton.setSelected(contactJson.optInt("contact_type_mine") == 2);
		// This overwrites any id set earlier through setContactSetId, so that setter only has an
		// effect once onCreate has run.
		contactSetId = contactJson.optString("contact_set_id");
		originalValue = "";

		typeTwoExtraLayout.setVisibility(View.GONE);
		extraLayout.setVisibility(View.GONE);
		infoIcon.setVisibility(View.GONE);


		if (contactJson.optInt("contact_type_mine") == 2) {
			typeTwoExtraLayout.setVisibility(View.VISIBLE);
		}

		// The && binds tighter than ||. The extras show for any type other than 2, and for type 2
		// only when both extraEnabled and the stored extra state equal 1.
		if (contactJson.optInt("contact_type_mine") != 2 || AppConstants.extraEnabled == 1 && AppPrefs.getExtraState(context) == 1) {
			extraLayout.setVisibility(View.VISIBLE);
			infoIcon.setVisibility(View.VISIBLE);
		}


		originalValue = JsonUtil.getString(contactJson, "contact_value_mine", "");
		if (StringUtil.isEmpty(originalValue) == false) {
			// This runs before the watcher is attached, so loading the saved value does not change
			// the request button.
			contactInput.setText(originalValue);
		}


		
		contactInput.addTextChangedListener(new TextWatcher() {
			String before;
			@Override
			public void beforeTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				before = str.toString();
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
				if (edit.length() == 0) {
					requestButton.setBackgroundColor(ContextCompat.getColor(context, R.color.real_disalbe_button));
					requestButton.setClickable(false);
					return;
				}

				// setText(before) runs this watcher again with text within the limit, and that
				// nested call sets the request button state through the else branch.
				if (maxInputLength < contactInput.getText().toString().length()) {
					contactInput.setText(before);
					if (contactInput.getText().length() > 0 && before.length() > 0) {
						// Keeps the cursor at one before the end of the restored text, and only
						// when that position lies inside the current text.
						if (contactInput.getText().length() >= before.length() - 1) {
							contactInput.setSelection(before.length() - 1);
						}
					}

					String message = maxInputLength + "자 이하로 입력해 주세요.";
					contactListener.showMessage(message);
				} else {
					if (!edit.toString().equals(originalValue)) {
						requestButton.setBackgroundColor(ContextCompat.getColor(context, R.color.real_active_button));
						requestButton.setClickable(true);
					} else {
						requestButton.setBackgroundColor(ContextCompat.getColor(context, R.color.real_disalbe_button));
						requestButton.setClickable(false);
					}
				}
			}
		});
		// Sets the starting disabled state, since the watcher only reacts to later edits.
		requestButton.setBackgroundColor(ContextCompat.getColor(context, R.color.real_disalbe_button));
		requestButton.setClickable(false);
	}

	private void resetMargin() {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
		params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
		dialogContainer.setLayoutParams(params);
	}
	
	private void raiseLayout() {
		// Raises the dialog by 40 dp for the keyboard, clamped at 0. Example: a 168 dp margin
		// becomes 128 dp, while a 30 dp margin becomes 0.
		int lowerTopMargin = Math.max(0, topMargin - DisplayUtil.dpToPx(context, 40));
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
		params.setMargins(params.leftMargin, lowerTopMargin, params.rightMargin, params.bottomMargin);
		dialogContainer.setLayoutParams(params);
	}

	/**
	 * Returns false to stop the caller when type two is selected with a blank (trimmed) value.
	 * Otherwise it returns true.
	 */
	private boolean confirmDiscard() {
		if (typeTwoButton.isSelected() && StringUtil.isEmpty(contactInput.getText().toString().trim())) {
			if (alertJson == null) {
				// Simulating the row tap reuses TypeSelectListener, which selects type one and
				// submits it with callApi false.
				typeOneLayout.callOnClick();
				return false;
			}

			String message = alertJson.optString("title");
			String btn1Text = alertJson.optString("btn1");
			String btn2Text = alertJson.optString("btn2");

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message);

			builder.setPositiveButton(btn1Text, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int whichButton) {
					typeOneLayout.callOnClick();
				}
			});

			builder.setNegativeButton(btn2Text, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int whichButton) {
					// Keeps type two and sends the user back to fill in the value.
					contactInput.requestFocus();
					TextUtil.showKeyboard(contactInput, false);
				}
			});
			builder.setCancelable(true);
			builder.show();
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never dismisses directly. It goes through the
		// same path as the save button.
		if (!confirmDiscard()) {
			return;
		}

		saveButton.callOnClick();
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (!confirmDiscard()) {
				return;
			}

			// Only type two with a changed value of 4 to maxInputLength chars asks before sending.
			// Every other case closes without submitting.
			if (typeTwoButton.isSelected() && 4 <= contactInput.getText().toString().length() && contactInput.getText().toString().length() <= maxInputLength) {
				if (!originalValue.equals(contactInput.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.contact_confirm_edit);
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int whichButton) {

							// callOnClick runs the request listener directly, even when the button
							// has been set unclickable.
							requestButton.callOnClick();
						}
					});

					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int whichButton) {
							ContactSettingDialog.this.dismiss();
						}
					});
					builder.setCancelable(true);
					builder.show();
				} else {
					dismiss();
				}
			} else {
				dismiss();
			}
		} else if (v == requestButton) {
			// typeOneButton decides the type, so when neither button is selected the type sent is
			// "2".
			contactListener.submitContact(contactSetId, publicToggle.isSelected(), typeOneButton.isSelected() ? "1" : "2", contactInput.getText().toString(), true, true);
		} else if (v == closeButton) {
			// The dialog does not dismiss itself here. Closing is left to the listener.
			contactListener.onCancel();
		}
	}

	/**
	 * Public hook for the keyboard state. true lifts the dialog by 40 dp and false restores the
	 * centered margin.
	 */
	public void adjustForKeyboard(boolean resize) {
		if (resize) {
			raiseLayout();
		} else {
			resetMargin();
		}
	}

	public void setContactSetId(String id) {
		contactSetId = id;
	}

	/**
	 * Submits every flip at once without an API call. The contact value is sent only when type two
	 * is selected, and an empty string is sent otherwise.
	 */
	private class PublicToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			if(typeTwoButton.isSelected()) {
				contactListener.submitContact(contactSetId, publicToggle.isSelected(), typeOneButton.isSelected() ? "1" : "2", contactInput.getText().toString(), false, false);
			} else {
				contactListener.submitContact(contactSetId, publicToggle.isSelected(), typeOneButton.isSelected() ? "1" : "2", "", false, false);
			}
		}
	}

	private class TypeSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The submit happens only on a real change to type one. The visibility updates run on
			// every tap.
			if (v == typeOneLayout) {
				Logger.debug("IB_type_1.isSelected() : " + typeOneButton.isSelected());
				if (!typeOneButton.isSelected()) {
					typeOneButton.setSelected(true);
					typeTwoButton.setSelected(false);

					contactListener.submitContact(contactSetId, publicToggle.isSelected(), typeOneButton.isSelected() ? "1" : "2", "", false, false);
				}
				typeTwoExtraLayout.setVisibility(View.GONE);
				extraLayout.setVisibility(View.VISIBLE);
				infoIcon.setVisibility(View.VISIBLE);
			} else if (v == typeTwoLayout) {
				Logger.debug("IB_type_2.isSelected() : " + typeTwoButton.isSelected());
				Logger.debug("IB_type_2.isSelected() : " + originalValue);
				if (!typeTwoButton.isSelected()) {
					typeOneButton.setSelected(false);
					typeTwoButton.setSelected(true);
					// Switching to type two with an empty input submits nothing, so an empty
					// type-two value is never reported from here.
					if (!contactInput.getText().toString().equals("")) {
						contactListener.submitContact(contactSetId, publicToggle.isSelected(), typeOneButton.isSelected() ? "1" : "2", contactInput.getText().toString(), false, false);
					}
				}
				
				typeTwoExtraLayout.setVisibility(View.VISIBLE);

				// This mirrors the rule in onCreate: type two hides the extras unless both flags
				// equal 1.
				if (AppConstants.extraEnabled != 1 || AppPrefs.getExtraState(context) != 1) {
					extraLayout.setVisibility(View.GONE);
					infoIcon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public interface ContactListener {
		/**
		 * callApi and dismiss are true only from the request button. Toggle and type changes pass
		 * false for both.
		 */
		void submitContact(String setId, boolean nameIsToggleOn, String contactType, String contactValue, boolean callApi, boolean dismiss);
		void showMessage(String message);
		void onCancel();
	}

	/**
	 * Returns this so it can be chained. It has to be called before the dialog is shown, because
	 * onCreate reads the JSON without a null check.
	 */
	public ContactSettingDialog setContactJson(JSONObject json) {
		contactJson = json;

		return ContactSettingDialog.this;
	}
}
