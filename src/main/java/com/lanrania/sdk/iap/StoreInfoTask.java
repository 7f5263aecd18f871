/*
 * Runs on the client's executor to request store information over the bound service at the
 * client's current API level. It reads the response code and store string from the reply, logs
 * under the client's tag, and posts a StoreInfoDelivery so the listener is called through the
 * executor. A RemoteException is not caught here and propagates out of call to the executor.
 */
package com.lanrania.sdk.iap;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

import app.util.Logger;

import app.billing.TokenListener;

class StoreInfoTask implements Callable<Void> {
    final TokenListener listener;
    final Bundle bundle;
    final PurchaseClientImpl purchaseClient;

    StoreInfoTask(PurchaseClientImpl purchaseClient, Bundle bundle, TokenListener listener) {
        this.purchaseClient = purchaseClient;
        this.bundle = bundle;
        this.listener = listener;
    }

    @Override
    public Void call() throws RemoteException {
        // 7 or 6, depending on the subscription support found during setup.
        final int billingVersion = purchaseClient.getApiVersion();
        Bundle result = purchaseClient.service.requestStoreInfo(billingVersion,
            purchaseClient.context.getPackageName(), bundle);
        int responseCode = BillingUtils.getResponseCode(result, "PurchaseClientImpl");
        String storeInfo = BillingUtils.getStoreInfo(result);
        
        Logger.d("PurchaseClientImpl", responseCode == 0 ? "Successfully get store information: " + storeInfo : "Error get store information. Response code: " + responseCode);

        purchaseClient.executor.post(new StoreInfoDelivery(this, responseCode, storeInfo));

        return null;
    }
}
