package com.peldavio.someday.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.api.ApiClient;

/**
 * Shows a page of the app's server: the terms (use_rule), the privacy policy (use_rule false or
 * privacy_policy_type2), the religious policy, or the identity check (phone: PASS, email_kcb:
 * KCB). The identity pages hand their result to SomeDay.onResult(result), which returns it as
 * the "result" extra.
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.addJavascriptInterface(this, "SomeDay");
        setContentView(web);
        web.loadUrl(ApiClient.getInstance().baseUrl() + "?r=" + page(getIntent()));
    }

    private static String page(Intent i) {
        if (i.getBooleanExtra("phone", false)) return "pass_cert";
        if (i.getBooleanExtra("email_kcb", false)) return "kcb_cert";
        if (i.getBooleanExtra("religious_policy", false)) return "religious_policy";
        if (i.getBooleanExtra("privacy_policy_type2", false) || !i.getBooleanExtra("use_rule", true))
            return "privacy_policy";
        return "use_rule";
    }

    @JavascriptInterface
    public void onResult(String result) {
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
