/*
 * Handles a tapped push notification by opening the intro screen. When push data is present, it
 * first stores the notification's link fields through ContextHelper and then reports the tap to
 * the server. sendPushTouchLog shows a waiting indicator that both callback paths hide.
 */
package com.peldavio.someday.activity;

import app.util.AppConstants;
import app.util.ContextHelper;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

public class PushMessageActivity extends BaseActivity {
	private Bundle bd;

	private void sendPushTouchLog(String action, int ufNo) {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> call = service.logPushTouchAction("Log/pushTouchAction", action, AppConstants.userNo, ufNo);
		// The indicator is shown before enqueueing and hidden in both onFailure and onSuccess, so
		// it clears whichever way the call ends.
		showWaiting();
		call.enqueue(new ApiCallback(this, "Log/pushTouchAction") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				PushMessageActivity.this.hideWaiting();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				PushMessageActivity.this.hideWaiting();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getExtras() == null) {
			// No push extras: normal launch
			startActivity(new Intent(this, IntroActivity.class));
		} else {
			// Only the nested push bundle is read; other top-level extras are ignored.
			bd = getIntent().getExtras().getBundle("push");

			String link = bd.getString("link");
			String ufNo = bd.getString("uf_no");
			String ufNm = bd.getString("uf_nm");
			String logType = bd.getString("log_type");
            // sender_no defaults to 0 when absent and is sent as the log call's ufNo argument.
            int sender_no = bd.getInt("sender_no", 0);

			ContextHelper helper = new ContextHelper(this);

			helper.putString("link", link);
			helper.putString("uf_no", ufNo);
			helper.putString("uf_nm", ufNm);
			// Link value "12" also raises the show_review flag; other links store only the three
			// strings.
			if ("12".equals(link)) {
				helper.putBoolean("show_review", true);
			}

			startActivity(new Intent(this, IntroActivity.class));

			// The tap is reported only when the push names a log type, which is sent as the
			// action.
			if (logType != null) {
				sendPushTouchLog(logType, sender_no);
			}
		}
	}
}
