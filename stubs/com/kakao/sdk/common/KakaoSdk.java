// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-common) entry point.
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    public static void init(Context context, String appKey) {
    }
}
