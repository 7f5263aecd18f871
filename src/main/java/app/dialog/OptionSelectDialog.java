/*
 * Shows a dimmed dialog with three options that can each be toggled, with labels taken from the
 * application object, and hands control back to the caller's click listener when the dialog
 * closes. Each option has a button and a surrounding layout, and both toggle it. The selected
 * state lives on the option's ImageView, which also carries the on or off box background.
 * getSelectedOptions reads those ImageView states, so it only works after onCreate has filled
 * optionViews. The three boolean fields track the same toggles, and the confirm rule checks them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;

public class OptionSelectDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private View.OnClickListener confirmListener;
	
	/**
	 * Index 0, 1 and 2 stand for the first, second and third option in all three arrays.
	 */
	private ImageView[] optionViews = new ImageView[3];
	private ImageButton[] optionButtons = new ImageButton[3];
	private TextView[] optionLabels = new TextView[3];
	
	/**
	 * Flipped together with the ImageView selection on each toggle. They are read only by the
	 * confirm rule in onClick.
	 */
	private boolean firstSelected = false;
	private boolean secondSelected = false;
	private boolean thirdSelected = false;
	
	public OptionSelectDialog(Context context, View.OnClickListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.confirmListener = listener;
	}
	
	/**
	 * Flips one option's selected state, then repaints all three backgrounds from their current
	 * states rather than only the one that changed.
	 */
	private void toggleOption(int idx) {
		optionViews[idx].setSelected(!optionViews[idx].isSelected());
		
		for(int i = 0; i<3; i++) {
			if(optionViews[i].isSelected()) {
				optionViews[i].setBackgroundResource(R.drawable.bg_box_on);
			} else {
				optionViews[i].setBackgroundResource(R.drawable.bg_box_off);
			}
		}
	}
	
	/**
	 * Copies each option's selected flag into a new array, index by index. It reads optionViews,
	 * so it must be called after onCreate.
	 */
	public boolean[] getSelectedOptions() {
		boolean[] result = new boolean[3];
		result[0] = result[1] = result[2] = false;
		
		for(int i = 0; optionViews.length > i; i++) {
			if(optionViews[i].isSelected()) {
				result[i] = true;
			}
		}
		
		return result;
	}

	@Override
	public void onClick(View view) {
		// Option clicks return early so the dialog stays open. Confirm either shows a warning or
		// falls through to dismissal.
		switch(view.getId()) {
			case R.id.button_option_first:
			case R.id.layout_option_first:
				firstSelected = !firstSelected;
				toggleOption(0);
				return;
			case R.id.button_option_second:
			case R.id.layout_option_second:
				secondSelected = !secondSelected;
				toggleOption(1);
				return;
			case R.id.button_option_third:
			case R.id.layout_option_third:
				thirdSelected = !thirdSelected;
				toggleOption(2);
				return;
				
			case R.id.button_confirm:
				// Confirm is refused only when the second option is the sole selection. For
				// example, the second option alone shows the message and keeps the dialog open,
				// while the second plus the first, or no selection at all, goes on to dismissal.
				if (secondSelected && !firstSelected && !thirdSelected) {
					TextUtil.showMessage(context, R.string.dialog_message_option_confirm);
					return;
				}
				break;
		}
		// confirm and any other clickable view (e.g. close) end the dialog and notify the listener
		dismiss();
		// The clicked view is passed on, so the listener can tell confirm from close by the view's
		// id.
		if (confirmListener != null) {
			confirmListener.onClick(view);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Darkens the screen behind the dialog with a dim amount of 0.8.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.8f;
		getWindow().setAttributes(params);
		
		setContentView(R.layout.dialog_option_select);

		optionButtons[0] = (ImageButton) findViewById(R.id.button_option_first);
		optionButtons[1] = (ImageButton) findViewById(R.id.button_option_second);
		optionButtons[2] = (ImageButton) findViewById(R.id.button_option_third);
		
		optionViews[0] = (ImageView) findViewById(R.id.image_option_first);
		optionViews[1] = (ImageView) findViewById(R.id.image_option_second);
		optionViews[2] = (ImageView) findViewById(R.id.image_option_third);
		
		optionLabels[0] = (TextView) findViewById(R.id.text_option_first);
		optionLabels[1] = (TextView) findViewById(R.id.text_option_second);
		optionLabels[2] = (TextView) findViewById(R.id.text_option_third);
		
		for(int i = 0; i< optionLabels.length; i++) {
			// Labels are fetched by index 0 to 2. The cast requires the application object to be a
			// SomeDayApp.
			optionLabels[i].setText(((SomeDayApp) getContext().getApplicationContext()).getMarriageLabel(i));
		}
		
		// Each option's button and layout share this one handler, as do confirm and close.
		findViewById(R.id.button_option_first).setOnClickListener(this);
		findViewById(R.id.button_option_second).setOnClickListener(this);
		findViewById(R.id.button_option_third).setOnClickListener(this);
		findViewById(R.id.layout_option_first).setOnClickListener(this);
		findViewById(R.id.layout_option_second).setOnClickListener(this);
		findViewById(R.id.layout_option_third).setOnClickListener(this);
		findViewById(R.id.button_confirm).setOnClickListener(this);
		findViewById(R.id.option_close).setOnClickListener(this);
	}
}
