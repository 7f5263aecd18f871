// Stand-in for the Facebook SDK 9.x access token (com.facebook:facebook-core): the token the
// login stand-in (com.facebook.login.LoginManager) gives the user it signs in.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
