// Stand-in for the store IAP SDK's proxy activity: shows the store's purchase screen (the
// "purchaseIntent") and hands its result to the "result_receiver". The download action would
// open the store's install page; the store is not present here, so it reports 1010 (not
// installed).
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyActivity extends Activity {
    private ResultReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getParcelableExtra("result_receiver");
        PendingIntent purchaseIntent = getIntent().getParcelableExtra("purchaseIntent");
        if ("com.lanrania.sdk.ACTION_DOWNLOAD".equals(getIntent().getAction()) || purchaseIntent == null) {
            finishWith(1010, null);
            return;
        }
        try {
            startIntentSenderForResult(purchaseIntent.getIntentSender(), 1, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            finishWith(1007, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        int code = extras != null && extras.containsKey("responseCode") ? extras.getInt("responseCode") : resultCode == RESULT_OK ? 0 : 1;
        finishWith(code, extras);
    }

    private void finishWith(int code, Bundle extras) {
        if (receiver != null)
            receiver.send(code, extras);
        finish();
    }
}
