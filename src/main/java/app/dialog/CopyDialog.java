/*
 * Shows a dimmed full-window dialog that displays a piece of text, copies it to the system
 * clipboard when either copy button is pressed, and then passes an item id to a Callback once the
 * user acknowledges the copy. setData must run before the dialog is first shown, because onCreate
 * reads count and copyText to build the title and body. The title is built from a formatted string
 * resource and split into five runs so that two phrases can take a different color. The back key
 * goes through the close button's click handler, so it closes the dialog the same way the close
 * icon does.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.util.TextUtil;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

public class CopyDialog extends Dialog implements View.OnClickListener{
	private Context context;
	
	private AnyButton copyTextButton;
	private AnyButton copyButton;
	private AnyTextView titleView;
	private AnyTextView contentView;
	private ImageView closeButton;

	private String copyText;
	/**
	 * Fills the title resource's format argument and is also part of the heart phrase that is
	 * searched for in the formatted title.
	 */
	private int count;
	private String itemId;
	public Callback listener;

	public CopyDialog(Context context, View.OnClickListener listener) {
		// The translucent no-title theme lets the dialog's own layout fill the window; the dimming
		// is added in onCreate.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	/**
	 * OK handler of the copy-done alert: it dismisses this dialog first and then passes the stored
	 * itemId to listener.
	 */
	private void onConfirm(DialogInterface dialog, int id) {
		dismiss();
		listener.onSelected(itemId);
	}

	/**
	 * Stores the values that onCreate reads later, and returns this so the call can be chained
	 * before show().
	 */
	public CopyDialog setData(String copyText, int count, String itemId) {
		this.copyText = copyText;
		this.count = count;
		this.itemId = itemId;

		return this;
	}

	@Override
	public void onBackPressed() {
		// closeButton is assigned only in onCreate, so back presses go through the same onClick
		// path as the close icon.
		closeButton.callOnClick();
	}

	@Override
	public void onClick(View view) {

		if (view == closeButton) {
			dismiss();
		} else if (view == copyButton || view == copyTextButton) {
			// Both copy buttons behave the same way. The confirmation alert is shown even when no
			// clipboard service is returned.
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", copyText);
			if (clipboard != null) {
				clipboard.setPrimaryClip(clip);
			}
			// The alert cannot be cancelled, so its only exit is OK, which runs onConfirm and also
			// dismisses this dialog.
			new AlertDialog.Builder(context)
					.setMessage(R.string.alert_copy_done)
					.setPositiveButton(R.string.dialog_button_ok, this::onConfirm)
					.setCancelable(false)
					.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets FLAG_DIM_BEHIND with a dim amount of 0.8 so the screen behind the dialog is
		// darkened.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.8f;
		getWindow().setAttributes(params);
		
		setContentView(R.layout.dialog_copy);

		titleView = (AnyTextView) findViewById(R.id.dialog_title);
		contentView = (AnyTextView) findViewById(R.id.copy_content);
		copyButton = (AnyButton) findViewById(R.id.button_copy);
		copyTextButton = (AnyButton) findViewById(R.id.button_copy_text);
		
		copyButton.setOnClickListener(this);
		copyTextButton.setOnClickListener(this);
		
		closeButton = (ImageView) findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);

		// count fills the placeholder of the title resource, so setData must already have been
		// called.
		String title = context.getResources().getString(R.string.dialog_copy_title, count);

		// The two blue phrases are looked up in the formatted title, so they follow a count of any
		// length. A phrase the title lacks is left out, and the text around it stays dark.
		String sendText = "친구에게 보내 주세요.", heartText = "하트 " + count + "개";
		int sendStart = title.indexOf(sendText), sendEnd = sendStart + sendText.length();
		// For example, if the title lacks the send phrase, both indexes become 0, the first two
		// runs are empty, and the heart search starts at index 0.
		if (sendStart < 0) sendStart = sendEnd = 0;
		// The heart phrase is searched for only after the end of the send phrase, so a heart
		// phrase placed before it is treated as missing.
		int heartStart = title.indexOf(heartText, sendEnd), heartEnd = heartStart + heartText.length();
		if (heartStart < 0) heartStart = heartEnd = sendEnd;
		// The five runs cover the title from start to end without overlap, in the order dark,
		// blue, dark, blue, dark, all at 13sp. An empty run adds nothing.
		titleView.setText(TextUtil.styledText(title.substring(0, sendStart), Typeface.NORMAL, Color.parseColor("#393939"), TextUtil.spToPx(context.getResources(), 13)));
		titleView.append(TextUtil.styledText(title.substring(sendStart, sendEnd), Typeface.NORMAL, Color.parseColor("#3A579D"), TextUtil.spToPx(context.getResources(), 13)));
		titleView.append(TextUtil.styledText(title.substring(sendEnd, heartStart), Typeface.NORMAL, Color.parseColor("#393939"), TextUtil.spToPx(context.getResources(), 13)));
		titleView.append(TextUtil.styledText(title.substring(heartStart, heartEnd), Typeface.NORMAL, Color.parseColor("#3A579D"), TextUtil.spToPx(context.getResources(), 13)));
		titleView.append(TextUtil.styledText(title.substring(heartEnd, title.length()), Typeface.NORMAL, Color.parseColor("#393939"), TextUtil.spToPx(context.getResources(), 13)));


		// The body shows the same copyText that the copy buttons put on the clipboard.
		contentView.setText(copyText);
	}

	public interface Callback {
		void onSelected(String result);
	}
}
