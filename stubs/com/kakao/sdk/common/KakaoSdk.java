// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-common) entry point: keeps the app key.
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    static String appKey;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}
