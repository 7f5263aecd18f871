// Stand-in for the store IAP SDK's call result (also written BillingResult / c_2 in the code).
package com.lanrania.sdk.iap;

public class IapResult {
    private final int responseCode;

    public IapResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }
}
