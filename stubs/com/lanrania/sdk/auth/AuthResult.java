// Stand-in for the store SDK's sign-in result.
package com.lanrania.sdk.auth;

public class AuthResult {
    private final int responseCode;

    public AuthResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
