/*
 * Receives a deep-link URI, turns its path into a stored link value through ContextHelper, and
 * opens the intro screen. This happens both on first launch and when a new intent reaches a
 * running instance.
 */
package com.peldavio.someday.activity;

import app.util.ContextHelper;
import app.util.Logger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SchemeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launch without a URI or path does nothing, not even opening the intro screen.
		Uri uri = getIntent().getData();
		if (uri != null && uri.getPath() != null) {
			Logger.debug("uri.toString : " + uri.toString());

			storeLink(uri);

			startActivity(new Intent(this, IntroActivity.class));
		}
	}

	private void storeLink(Uri uri) {
		ContextHelper helper = new ContextHelper(this);

		// The checks run in order and the first match wins, so a path containing both unsubscribe
		// and ask stores "10". A path containing app but neither word stores nothing. Any other
		// path copies the link, uf_no and uf_nm query parameters, each null if absent.
		if (uri.getPath().contains("unsubscribe")) {
			helper.putString("link", "10");
		} else if (uri.getPath().contains("ask")) {
			helper.putString("link", "2");
		} else if (!uri.getPath().contains("app")) {
			helper.putString("link", uri.getQueryParameter("link"));
			helper.putString("uf_no", uri.getQueryParameter("uf_no"));
			helper.putString("uf_nm", uri.getQueryParameter("uf_nm"));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls see the new URI. This method stores
		// the link from it through storeLink, as onCreate does.
		setIntent(intent);
		Uri uri = intent.getData();
		if (uri != null && uri.getPath() != null) {
			storeLink(uri);
		}
		// Unlike onCreate, this opens the intro screen even when the intent has no URI.
		startActivity(new Intent(this, IntroActivity.class));
	}
}
