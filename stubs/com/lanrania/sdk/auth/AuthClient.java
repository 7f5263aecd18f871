// Stand-in for the store SDK's sign-in client. Signing in goes through the store app, which is
// not installed here: every sign-in reports 1010 (store not installed).
package com.lanrania.sdk.auth;

import android.app.Activity;

public class AuthClient {
    private static final AuthClient instance = new AuthClient();

    public interface OnAuthListener {
        void onAuthResult(AuthResult result);
    }

    public static AuthClient getInstance(Activity activity) {
        return instance;
    }

    public void launchAuthFlow(Activity activity, OnAuthListener listener) {
        listener.onAuthResult(new AuthResult(1010));
    }
}
