// Stand-in for the store IAP SDK's exception carrying a response code.
package com.lanrania.sdk.iap;

public class IapException extends Exception {
    private final int code;

    public IapException(int code) {
        super("IAP error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
