/*
 * Runnable that hands a store-information result to the listener of the StoreInfoTask that
 * produced it, converting the raw code with the client's createResult; StoreInfoTask posts it to
 * the client's executor.
 */
package com.lanrania.sdk.iap;

class StoreInfoDelivery implements Runnable {
    final StoreInfoTask storeInfoTask ;
    final int responseCode ;
    final String storeInfo ;

    StoreInfoDelivery(StoreInfoTask storeInfoTask, int responseCode, String storeInfo) {
        this.storeInfoTask = storeInfoTask;
        this.responseCode = responseCode ;
        this.storeInfo= storeInfo ;
    }

    @Override
    public void run() {
        storeInfoTask.listener.onTokenConsumed(storeInfoTask.purchaseClient.createResult(responseCode), storeInfo);
    }
}
