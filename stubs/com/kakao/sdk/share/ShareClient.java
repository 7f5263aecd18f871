// Stand-in for the Kakao SDK v2 share client (com.kakao.sdk:v2-share): builds a plain-text send
// intent addressed to the KakaoTalk app instead of a Kakao link.
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;

import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.TextTemplate;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {
    private static final ShareClient instance = new ShareClient();

    public static ShareClient getInstance() {
        return instance;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk") != null;
    }

    public void shareDefault(Context context, TextTemplate template, Map<String, String> serverCallbackArgs,
                             Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.kakao.talk");
        intent.putExtra(Intent.EXTRA_TEXT, template.getText() + "\n" + template.getLink().getWebUrl());
        callback.invoke(new SharingResult(intent), null);
    }
}
