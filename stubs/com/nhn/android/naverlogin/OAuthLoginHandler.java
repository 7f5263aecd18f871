// Stand-in for the Naver login SDK 4.x login result handler.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
