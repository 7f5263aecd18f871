// Stand-in for the Facebook login SDK 9.x (com.facebook:facebook-login). No Facebook app or
// service is reached: a login signs in the user named by the system property
// someday.facebook.user ("<id>,<email>,<name>"); without it the login is cancelled. The result
// comes to the registered callback on the main thread, as after the real login screen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            String setting = System.getProperty("someday.facebook.user");
            if (setting == null || setting.isEmpty()) {
                if (callback != null) callback.onCancel();
                return;
            }
            String id = setting.split(",")[0].trim();
            AccessToken token = new AccessToken(id);
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        });
    }
}
