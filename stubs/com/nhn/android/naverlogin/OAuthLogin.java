// Stand-in for the Naver login SDK 4.x (com.naver.nid:naveridlogin-android-sdk). No Naver service
// is reached: a login signs in the user named by the system property someday.naver.user
// ("<id>,<email>,<male|female>[,<mobile>]"); without it the login reports CLIENT_USER_CANCEL.
// requestApi answers the profile API (".../v1/nid/me") for that user.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one shared sign-in state. A successful startOauthLoginActivity sets the tokens, an expiry
 * one hour ahead in epoch seconds, and the comma-split user fields. requestApi checks a given
 * token against that state before building the profile reply, and logoutAndDeleteToken clears the
 * tokens and user.
 */
public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private boolean developersLog;
    private String clientId;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private String[] user;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void showDevelopersLog(boolean show) {
        developersLog = show;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        String setting = System.getProperty("someday.naver.user");
        if (setting == null || setting.isEmpty()) {
            lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
            handler.run(false);
            return;
        }
        user = setting.split(",");
        lastErrorCode = OAuthErrorCode.NONE;
        accessToken = "naver-" + clientId + "-" + user[0].trim() + "-" + System.currentTimeMillis();
        refreshToken = "refresh-" + accessToken;
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        if (developersLog)
            Log.d("OAuthLogin", "signed in " + user[0]);
        handler.run(true);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorCode.getCode();
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = refreshToken = null;
        user = null;
        return true;
    }

    public String requestApi(Context context, String accessToken, String url) {
        try {
            if (user == null || accessToken == null || !accessToken.equals(this.accessToken) || !url.endsWith("/v1/nid/me"))
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            JSONObject response = new JSONObject()
                    .put("id", user[0].trim())
                    .put("email", user.length > 1 ? user[1].trim() : "")
                    .put("gender", user.length < 3 ? "" : user[2].trim().equalsIgnoreCase("female") ? "F" : "M")
                    .put("mobile", user.length > 3 ? user[3].trim() : "");
            return new JSONObject().put("resultcode", "00").put("message", "success").put("response", response).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
