// Stand-in for the Kakao SDK v2 user API (com.kakao.sdk:v2-user). No Kakao service is reached:
// a login signs in the user named by the system property someday.kakao.user
// ("<numeric id>,<email>,<male|female>"); without it the login reports ClientErrorCause.Cancelled.
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.Account;
import com.kakao.sdk.user.model.Gender;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();
    private String[] user;

    public static UserApiClient getInstance() {
        return instance;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk") != null;
    }

    /**
     * KakaoTalk is never opened here, so this signs in the same way whether or not the app is
     * installed. The Kakao SDK logs in through the KakaoTalk app and reports an error when it is
     * missing.
     */
    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        loginWithKakaoAccount(context, callback);
    }

    /**
     * The callback runs before this method returns. In the Kakao SDK the login answers later,
     * after its login screen.
     */
    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        String setting = System.getProperty("someday.kakao.user");
        if (setting == null || setting.isEmpty()) {
            callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "user cancelled"));
            return;
        }
        user = setting.split(",");
        callback.invoke(new OAuthToken(), null);
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        if (user == null) {
            callback.invoke(null, new ClientError(ClientErrorCause.TokenNotFound, "no token"));
            return;
        }
        Gender gender = user.length > 2 ? Gender.valueOf(user[2].trim().toUpperCase()) : null;
        callback.invoke(new User(Long.valueOf(user[0].trim()), new Account(user.length > 1 ? user[1].trim() : null, gender)), null);
    }

    public void accessTokenInfo(Function2<? super AccessTokenInfo, ? super Throwable, Unit> callback) {
        if (user == null) {
            callback.invoke(null, new ClientError(ClientErrorCause.TokenNotFound, "no token"));
            return;
        }
        callback.invoke(new AccessTokenInfo(Long.valueOf(user[0].trim())), null);
    }
}
