/*
 * Shows an event banner and a button image loaded through Picasso; the back button closes the
 * screen and the event button opens a mail draft with a fixed subject and empty body.
 */
package com.peldavio.someday.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.util.AlertHelper;

import com.peldavio.someday.R;
import com.squareup.picasso.Picasso;

public class EventHawaiiActivity extends BaseActivity implements View.OnClickListener{
	//layout
	private ImageButton backButton;
	private ImageView bannerImage;
	private ImageView eventButton;

	@Override
	public void initViews() {
		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		bannerImage = findViewById(R.id.banner_image);
		eventButton = findViewById(R.id.eventButton);
		eventButton.setOnClickListener(this);
		// Both images come from bundled drawables, so Picasso needs no network for them.
		Picasso.get().load(R.drawable.banner_event_hawaii).into(bannerImage);
		Picasso.get().load(R.drawable.button_event_hawaii).into(eventButton);
	}

	@Override
	public void onClick(View v) {
		// Only the back and event buttons register this listener; any other id falls through
		// without action.
		switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.eventButton:
				AlertHelper.Companion.sendMail(this, "[하와이 이벤트] 결혼사실 접수", "");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event_hawaii);
	}

}
