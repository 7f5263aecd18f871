// Stand-in for the store IAP SDK's client base class; PurchaseClientImpl is its implementation.
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.content.Context;

import app.billing.BillingParams;
import app.billing.ConnectionListener;
import app.billing.PurchaseInfo;
import app.billing.PurchaseListener;
import app.billing.PurchasedListListener;
import app.billing.ResponseListener;
import app.billing.SkuDetailsListener;
import app.billing.TokenListener;

public abstract class BillingClient {

    public static BillingClient newInstance(Context context, String base64PublicKey, SkuDetailsListener listener) {
        return new PurchaseClientImpl(context, base64PublicKey, listener);
    }

    public abstract boolean isReady();

    public abstract void startConnection(ConnectionListener listener);

    public abstract void endConnection();

    public abstract IapResult launchPurchaseFlow(Activity activity, BillingParams params);

    public abstract void consumePurchase(PurchaseInfo purchaseInfo, PurchaseListener listener);

    public abstract void queryPurchasesAsync(String productType, PurchasedListListener listener);

    public abstract void queryStoreInformation(TokenListener listener);

    public abstract void authenticate(Activity activity, ResponseListener listener);

    public abstract void launchDownloadFlow(Activity activity, ResponseListener listener);
}
