// Stand-in for the store IAP SDK's connection manager: holds the purchases-updated listener
// between initialize() and release().
package com.lanrania.sdk.iap;

import android.content.Context;

import app.billing.SkuDetailsListener;

public class ConnectionManager {
    private final SkuDetailsListener listener;
    private boolean released;

    public ConnectionManager(Context context, String base64PublicKey, SkuDetailsListener listener) {
        this.listener = listener;
    }

    public void initialize() {
        released = false;
    }

    public void release() {
        released = true;
    }

    public SkuDetailsListener getPurchasesUpdatedListener() {
        return released ? null : listener;
    }
}
