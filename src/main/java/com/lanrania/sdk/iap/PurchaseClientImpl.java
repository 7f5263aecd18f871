/*
 * Wraps a bound billing service behind asynchronous query, consume, purchase and store-information
 * calls. startConnection binds the service, the inner connection class runs a setup task that
 * probes billing support and moves connectionState to CONNECTED, and each public billing call
 * first checks isReady. Service calls run on a TaskExecutor with a time limit, and their results
 * are posted back through the same executor to the caller's listener. Purchase outcomes arrive
 * later through a ResultReceiver handed to ProxyActivity, where each returned purchase is
 * signature-checked before the purchases-updated listener sees it. endConnection disposes the
 * connection and marks the client CLOSED for good.
 */
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.lanrania.sdk.auth.AuthClient;
import com.lanrania.sdk.auth.AuthResult;
import com.lanrania.sdk.base.InternalException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import app.billing.BillingParams;
import app.billing.ConnectionListener;
import app.billing.PurchaseInfo;
import app.billing.PurchaseListener;
import app.billing.PurchasedListListener;
import app.billing.ResponseListener;
import billing.SignatureVerifier;
import app.billing.SkuDetailsListener;
import app.billing.TokenListener;

import aidl.BillingService;

import app.util.Logger;
import util.PackageResolver;
import util.ServiceUtils;
import util.TaskExecutor;

public class PurchaseClientImpl extends BillingClient {

    // Billing client state
    private static final int DISCONNECTED = 0;
    /**
     * Transitions: startConnection moves DISCONNECTED to CONNECTING; the setup task moves
     * CONNECTING to CONNECTED or back to DISCONNECTED; a service disconnect returns to
     * DISCONNECTED; endConnection sets CLOSED, after which startConnection refuses to reconnect.
     */
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;
    private static final String TAG = "PurchaseClientImpl";
    // The library version.
    private final String sdkVersion;
    // public key
    private String publicKey;
    // service client.
    BillingService service;
    // application context
    Context context;

    TaskExecutor executor;
    /**
     * Field initializers run in textual order, so executor is assigned here before the receivers
     * below read handler; the handler therefore belongs to the same executor that posts listener
     * callbacks.
     */
    private final Handler handler = (executor = new TaskExecutor()).getHandler();
    /**
     * Receives purchase results sent to the receiver that launchPurchaseFlow passes as
     * "result_receiver", and runs them on the executor's handler.
     */
    private final ResultReceiver purchaseResultReceiver = new ResultReceiver(handler) {

        @Override
        public void onReceiveResult(int resultCode, Bundle res) {
            SkuDetailsListener listener = connectionManager.getPurchasesUpdatedListener();

            // Without a purchases-updated listener the result is dropped after logging.
            if (listener == null) {
                Logger.e(TAG, "PurchasesUpdatedListener is null - no way to return the response.");
                return;
            }

            List<PurchaseData> purchases = BillingUtils.getPurchaseDataList(res);
            try {
                if (purchases != null) {
                    for (PurchaseData purchase : purchases) {
                        // One failed signature discards the whole batch: the catch below reports
                        // 1002 with a null list, even if the other purchases verified. When the
                        // bundle yields a null list, nothing is verified and the service's code is
                        // passed through with that null list.
                        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            Logger.e(TAG, "A signature verification error has occurred.");
                            throw new IapException(1002);
                        }
                    }
                }
                listener.onSkuDetailsResponse(createResult(resultCode), purchases);
            } catch (IapException e) {
                // An IapException raised inside verifySignature is reported with its own code
                // instead of the code sent by the service.
                listener.onSkuDetailsResponse(createResult(e.getCode()), null);
            }
        }
    };
    private ConnectionManager connectionManager;
    private int connectionState = DISCONNECTED;
    /**
     * Set by the setup task from the service's declared API level; it gates subscription purchases
     * and queries and makes getApiVersion return 7 instead of 6.
     */
    private boolean subscriptionsSupported = false;
    private PackageResolver packageResolver;
    /**
     * Overwritten by the setup task from package metadata; getApiVersion does not read it and
     * derives the level from subscriptionsSupported.
     */
    private int apiVersion = 6;
    /**
     * Set when binding starts and cleared when endConnection unbinds; isReady requires it.
     */
    private ServiceConnectionImpl connection;

    /**
     * One instance per bind attempt; it holds the caller's ConnectionListener until dispose clears
     * it, so callbacks stop after endConnection.
     */
    private final class ServiceConnectionImpl implements ServiceConnection {

        /**
         * Guards listener and disposed, which the executor thread and endConnection both touch.
         */
        private final Object lock = new Object();

        private ConnectionListener listener;

        private boolean disposed = false;

        private ServiceConnectionImpl(ConnectionListener connectionListener) {
            this.listener = connectionListener;
        }

        /**
         * Posts to the executor instead of calling directly, so every setup outcome, success codes
         * included, reaches the listener's onFailed on the executor thread; a listener cleared by
         * dispose in the meantime gets nothing.
         */
        private void notifyListener(final IapResult result) {
            executor.post(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            if (listener != null) {
                                listener.onFailed(result);
                            }
                        }
                    }
                });
        }

        void dispose() {
            synchronized (lock) {
                listener = null;
                disposed = true;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "Purchasing service connected.");
            // The binder is stored on the outer client so every other call reuses it; isReady
            // accepts it only after the setup task sets CONNECTED.
            PurchaseClientImpl.this.service = BillingService.BillingServiceStub.asInterface(service);

            // Setup the unavailable or available information of the Purchase Service
            ServiceSetupTask setupTask = new ServiceSetupTask();
            // Setup does IPC, so it runs on the executor with a 30000 ms limit; the paired
            // fallback runnable resets the connection and reports 1009.
            Future<Void> setupFuture = executor.submit(setupTask, 30000L, new Runnable() {
                @Override
                public void run() {
                    connectionState = DISCONNECTED;
                    PurchaseClientImpl.this.service = null;
                    notifyListener(getOuter().createResult(1009));
                }
            });

            // A null Future means the task was not scheduled; getFailureResult then yields 6 while
            // the state is still CONNECTING, or 2 if it has dropped to DISCONNECTED or CLOSED.
            if (setupFuture == null) {
                notifyListener(getFailureResult());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.e(TAG, "Purchasing service disconnected");
            // Clearing the binder and state makes isReady false, so later calls report 1007 until
            // startConnection binds again.
            PurchaseClientImpl.this.service = null;
            connectionState = DISCONNECTED;

            synchronized (lock) {
                if (listener != null) {
                    listener.onConnected();
                }
            }
        }

        /**
         * Probes the service once per connection and decides between CONNECTED and DISCONNECTED.
         */
        private class ServiceSetupTask implements Callable<Void> {
            @Override
            public Void call() {
                int billingResponseCode = 0;
                // If endConnection already disposed this connection, the task returns without
                // touching state or notifying.
                synchronized (lock) {
                    if (disposed) {
                        return null;
                    }
                    // From here on, any exception before the service answers leaves 3 as the
                    // reported code, unless the patch-code check below sets 11 first.
                    billingResponseCode = 3;
                }

                try {
                    String packageName = context.getPackageName();
                    Bundle extraParams = BillingUtils.createSetupBundle(sdkVersion);
                    // Both values are read from the metadata of the service package, defaulting to
                    // API level 6 and patch code 0 when absent.
                    apiVersion = ServiceUtils.getMetaDataInt(context, packageResolver.getPackageName(), "feature:iap", 6);
                    final int patchCode = ServiceUtils
                            .getMetaDataInt(context, packageResolver.getPackageName(), "iap:patchcode", 0);
                    // A missing or zero patch code aborts setup: the catch below drops to
                    // DISCONNECTED and the listener receives 11.
                    if (patchCode < 1) {
                        billingResponseCode = 11;
                        throw new InternalException(11);
                    }

                    // The probe always asks about level 7 and the subscription type; its answer
                    // decides the connection, while subscription support comes only from the
                    // metadata level read above.
                    billingResponseCode = service.isBillingSupported(7, packageName, "subscription", extraParams);

                    // Example: metadata level 7 gives true, level 6 or no metadata gives false, so
                    // getApiVersion later returns 7 or 6.
                    subscriptionsSupported = apiVersion >= 7;

                    if (!subscriptionsSupported) {
                        Logger.d(TAG, "In-app purchasing API does not support subscription "
                            + "on this device.");
                    }

                    // Both 0 and 10 count as a working connection; for example a reply of 10 sets
                    // CONNECTED and the listener still receives code 10. Any other reply clears
                    // the binder so isReady stays false.
                    if (billingResponseCode == 0
                        || 10 == billingResponseCode) {
                        connectionState = CONNECTED;
                    } else {
                        connectionState = DISCONNECTED;
                        service = null;
                    }
                } catch (Exception e) {
                    // The state is reset before the listener is notified, so a listener that
                    // retries startConnection sees DISCONNECTED rather than CONNECTING.
                    Logger.exception(TAG, "Exception while checking if purchasing is supported; try to reconnect", e);
                    connectionState = DISCONNECTED;
                    service = null;
                }

                notifyListener(getOuter().createResult(billingResponseCode));
                return null;
            }
        }

        /**
         * Gives the nested task a handle on the enclosing client for createResult.
         */
        final PurchaseClientImpl getOuter() {
            return PurchaseClientImpl.this;
        }
    }


    PurchaseClientImpl(Context context, String base64PublicKey, SkuDetailsListener listener) {
        // Package-private entry point; fixes the library version string passed to every request
        // bundle builder and put on the binding intent.
        this(context, base64PublicKey, listener, "21.00.00");
    }

    private PurchaseClientImpl(Context context, String base64PublicKey, SkuDetailsListener listener, String sdkVersion) {
        // Only the application context is held, so the client keeps no activity alive.
        this.context = context.getApplicationContext();
        this.packageResolver = new PackageResolver(this.context);
        // It holds the purchases-updated listener that the result receivers and deliverResult
        // read.
        this.connectionManager = new ConnectionManager(context.getApplicationContext(), base64PublicKey, listener);
        this.publicKey = base64PublicKey;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Picks the code for a task the executor refused: 2 when no connection is live (DISCONNECTED
     * or CLOSED), otherwise 6; for example a refusal while CONNECTED gives 6.
     */
    private IapResult getFailureResult() {
        int resultCode = (connectionState == DISCONNECTED || connectionState == CLOSED)
            ? 2
            : 6;
        return createResult(resultCode);
    }

    /**
     * Returns 7 when the setup task found subscription support and 6 otherwise, including before
     * setup finishes.
     */
    final int getApiVersion() {
        int apiVersion = 6;
        if (subscriptionsSupported) {
            apiVersion = 7;
        }

        return apiVersion;
    }

    final IapResult createResult(int responseCode) {
        return BillingUtils.buildResult(responseCode);
    }

    /**
     * Sends a failure both to the purchases-updated listener and back to the caller of
     * launchPurchaseFlow, always with a null purchase list.
     */
    private IapResult deliverResult(IapResult result) {
        connectionManager.getPurchasesUpdatedListener().onSkuDetailsResponse(result, null);
        return result;
    }

    /**
     * Runs on the executor thread and pages through getPurchases until the service stops returning
     * a continuation key; every purchase must decode and verify, and any failure discards pages
     * already collected and returns only a code with a null list.
     */
    private PurchaseData.PurchaseResult queryOwnedPurchases(String productType) {
        Logger.d(TAG, "Querying owned items, item type: " + productType);
        List<PurchaseData> ownedPurchases = new ArrayList<PurchaseData>();

        String pageToken = null;

        Bundle extraParams = BillingUtils.createQueryPurchasesBundle(sdkVersion);
        int apiVersion = getApiVersion();

        // Example: page one holds 2 purchases and key "k", page two holds 1 and no key, so the
        // loop runs twice and returns 3 purchases with code 0.
        do {
            try {
                Bundle purchaseHistory = service.getPurchases(apiVersion, context.getPackageName(), productType, pageToken, extraParams);

                int responseCode = BillingUtils.checkResponseCode(purchaseHistory, TAG, "getPurchases()");
                // A non-zero code from any page ends the whole query with that code.
                if (responseCode != 0) {
                    return new PurchaseData.PurchaseResult(createResult(responseCode), null);
                }

                List<String> productIds = purchaseHistory.getStringArrayList("productIdList");
                List<String> purchasedDataList = purchaseHistory.getStringArrayList("purchaseDetailList");
                List<String> signatureList = purchaseHistory.getStringArrayList("purchaseSignatureList");

                // The three lists are parallel and indexed by the detail list; a shorter product
                // or signature list throws IndexOutOfBoundsException, reported as 1007 by the last
                // catch, and a missing list throws NullPointerException, reported as 1001.
                for (int i = 0; i < purchasedDataList.size(); ++i) {
                    String productId = productIds.get(i);
                    String purchasedData = purchasedDataList.get(i);
                    String signature = signatureList.get(i);

                    Logger.d(TAG, "Product is owned: " + productId);
                    PurchaseData purchase;
                    try {
                        purchase = new PurchaseData(purchasedData, signature, "");
                    } catch (JSONException e) {
                        Logger.e(TAG, "Got an exception trying to decode the purchase: " + e);
                        return new PurchaseData.PurchaseResult(createResult(1001), null);
                    }

                    if (!verifySignature(purchasedData, signature)) {
                        Logger.e(TAG, "A signature verification error has occurred.");
                        return new PurchaseData.PurchaseResult(createResult(1002), null);
                    }
                    ownedPurchases.add(purchase);
                }

                // A null or empty key ends the loop after this page.
                pageToken = purchaseHistory.getString("continuationKey");

                Logger.d(TAG, "Continuation key: " + pageToken);
            } catch (NullPointerException e) {
                Logger.e(TAG, "Got an exception trying to decode the purchase: " + e);
                return new PurchaseData.PurchaseResult(createResult(1001), null);
            } catch (IapException e) {
                Logger.e(TAG, "Got an IapException trying to decode the purchase: " + e);
                return new PurchaseData.PurchaseResult(createResult(e.getCode()), null);
            } catch (Exception e) {
                Logger.e(TAG, "Got exception trying to get purchases: " + e + "; try to reconnect");
                return new PurchaseData.PurchaseResult(createResult(1007), null);
            }
        } while (!TextUtils.isEmpty(pageToken));

        // When nothing is owned the result is code 0 with an empty, non-null list.
        return new PurchaseData.PurchaseResult(createResult(0), ownedPurchases);
    }

    /**
     * Consume results always reach the listener through the executor, never on the calling thread.
     */
    private void postConsumeResult(final int responseCode, final PurchaseData purchaseData, final PurchaseListener listener) {
        executor.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(createResult(responseCode), purchaseData);
            }
        });
    }

    /**
     * Runs on the executor thread after consumePurchase checked readiness; it needs either a
     * purchase token or a purchase id.
     */
    private void consumeInternal(final PurchaseInfo purchaseInfo, final PurchaseListener listener) {
        final PurchaseData purchaseData = purchaseInfo.getResult();

        try {
            int apiVersion = getApiVersion();
            String purchaseToken = purchaseData.getPurchaseToken();
            // Example: a purchase with no token but id "p1" is consumed by "p1" at API level 5
            // instead of the 6 or 7 from getApiVersion.
            if (TextUtils.isEmpty(purchaseToken)) {
                purchaseToken = purchaseData.getPurchaseId();
                apiVersion = 5;
            }
            Logger.d(TAG, "Consuming api: " + apiVersion + ", purchaseToken: " + purchaseToken);

            Bundle extraParams = BillingUtils.createConsumeBundle(purchaseInfo, sdkVersion);
            Bundle result = service.consume(apiVersion, context.getPackageName(), purchaseToken, extraParams);

            final int responseCode = BillingUtils.getResponseCode(result, TAG);
            Logger.d(TAG, responseCode == 0
                ? "Successfully consumed purchaseToken: " + purchaseToken
                : "Error consuming purchaseData with purchaseToken. Response code: " + responseCode);

            // The purchase is handed back with any code, so the listener can tell which item the
            // result is for.
            postConsumeResult(responseCode, purchaseData, listener);
        } catch (Exception e) {
            Logger.e(TAG, "Error consuming purchaseData; ex: " + e);
            // On an exception the purchase is not passed back; the listener receives 1007 with
            // null.
            postConsumeResult(1007, null, listener);
        }
    }

    private void handleAuthResult(ResponseListener listener, AuthResult authResult) {
        listener.onResponse(createResult(authResult.getResponseCode()));
    }

    /**
     * Returns true without checking when no public key was supplied, so every purchase passes;
     * otherwise SignatureVerifier decides and may throw IapException, which callers report with
     * its code.
     */
    private boolean verifySignature(String signedData, String signature) throws IapException {
        if (TextUtils.isEmpty(publicKey)) {
            Logger.d(TAG, "verifyPurchase() - base64PublicKey is empty!");
            return true;
        }
        return SignatureVerifier.verify(publicKey, signedData, signature);
    }

    /**
     * All three must hold: CONNECTED is only set by the setup task, and endConnection nulls both
     * service and connection.
     */
    public boolean isReady() {
        return connectionState == CONNECTED
            && service != null
            && connection != null;
    }

    @Override
    public void consumePurchase(final PurchaseInfo purchaseInfo, final PurchaseListener listener) {
        int responseCode;

        // Checks run in order, so a disconnected client reports 1007 even for empty input; these
        // early results are delivered on the caller's thread.
        if (!isReady()) {
            responseCode = 1007;
        } else if (TextUtils.isEmpty(purchaseInfo.getResult().getPurchaseToken()) && TextUtils.isEmpty(purchaseInfo.getResult().getPurchaseId())) {
            Logger.e(TAG, "Please fix the input params. purchaseData with purchaseToken can't be null.");
            responseCode = 1003;
        } else {
            Callable<Void> consumeCallable = new Callable<Void>() {
                @Override
                public Void call() {
                    consumeInternal(purchaseInfo, listener);
                    return null;
                }
            };

            // The consume IPC runs off the calling thread with a 30000 ms limit; the paired
            // fallback reports 1009 with no purchase.
            Future<Void> future = executor.submit(
                consumeCallable,
                30000L,
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(createResult(1009), null);
                    }
                });

            if (future != null) {
                return;
            }

            // A refused submission reports 2 or 6 as chosen by getFailureResult.
            listener.onResult(getFailureResult(), null);
            return;
        }

        listener.onResult(createResult(responseCode), null);
    }

    @Override
    public void endConnection() {
        // The connection is disposed first, so a setup task still queued returns without
        // notifying, and service is nulled before unbinding so isReady fails at once.
        try {
            connectionManager.release();
            if (connection != null) {
                connection.dispose();
            }
            service = null;
            executor.shutdown();
            if (connection != null) {
                Logger.d(TAG, "Unbinding from service.");
                context.unbindService(connection);
                connection = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, "There was an exception while ending connection: " + e);
        } finally {
            // Runs even if teardown throws, so the instance is always marked CLOSED and
            // startConnection will refuse it.
            connectionState = CLOSED;
        }
    }

    @Override
    public void queryStoreInformation(TokenListener listener) {
        // Failures here call the listener on the caller's thread; success is delivered later by
        // StoreInfoDelivery through the executor.
        if (!isReady()) {
            listener.onTokenConsumed(createResult(1007), null);
            return;
        }

        Bundle bundle = BillingUtils.createStoreInfoBundle(sdkVersion);
        // The request bundle is built on the caller's thread; the task reads the binder from this
        // client only when it runs.
        Callable<Void> storeInfoCallable = new StoreInfoTask(this, bundle, listener);
        Future<Void> future = executor.submit(
            storeInfoCallable,
            30000L,
            new Runnable() {
                @Override
                public void run() {
                    listener.onTokenConsumed(createResult(1009), null);
                }
            });

        if (future != null) {
            return;
        }

        // A refused submission reports 2 or 6 as chosen by getFailureResult.
        listener.onTokenConsumed(getFailureResult(), null);
    }

    @Override
    public void authenticate(Activity activity, final ResponseListener authenticateListener) {
        if (!isReady()) {
            authenticateListener.onResponse(createResult(1007));
            return;
        }

        // Authentication goes through AuthClient and does not use the billing binder; only the
        // readiness check ties it to this connection, and the lambda maps the auth response code
        // through createResult.
        AuthClient.getInstance(activity).launchAuthFlow(activity, authResult -> handleAuthResult(authenticateListener, authResult));
    }

    /**
     * Blocks the caller for up to 5000 ms while the buy intent is fetched, then starts
     * ProxyActivity; the return value only says whether the flow started, and every failure is
     * also sent to the purchases-updated listener. The purchase outcome itself arrives later
     * through purchaseResultReceiver.
     */
    @Override
    public IapResult launchPurchaseFlow(Activity activity, BillingParams params) {
        if (!isReady()) {
            return deliverResult(createResult(1007));
        }
        String sku = params.getSku();
        final String packageName = params.getPackageName();
        final String itemType = params.getProductType();
        final String ownerId = params.getDeveloperPayload();

        // Inputs are checked in order (product ID, type, payload size, subscription support,
        // update token) and the first failure wins.
        if (null == sku) {
            Logger.e(TAG, "Please fix the input params. product ID can't be null.");
            return deliverResult(createResult(1003));
        }

        if (null == itemType) {
            Logger.e(TAG, "Please fix the input params. productType can't be null.");
            return deliverResult(createResult(1003));
        }

        // The limit counts encoded bytes, not characters; under UTF-8, Android's default, 100
        // two-byte characters make 200 bytes and pass, while 201 ASCII characters fail with 1003.
        if (null != ownerId && ownerId.getBytes().length > 200) {
            Logger.e(TAG, "Please fix the input params. payload can't be over size.");
            return deliverResult(createResult(1003));
        }

        // A subscription purchase needs the level-7 support found during setup; otherwise 1008.
        if ("subscription".equals(itemType) && !subscriptionsSupported) {
            Logger.e(TAG, "Current client doesn't support subscriptions.");
            return deliverResult(createResult(1008));
        }

        // Any non-zero update mode is treated as a subscription change and requires the token of
        // the purchase being replaced.
        if (0 != params.getUpdateMode() && TextUtils.isEmpty(params.getOldPurchaseToken())) {
            Logger.e(TAG, "Must need oldPurchaseToken for using the subscription update api.");
            return deliverResult(createResult(1003));
        }

        Logger.d(TAG, "Constructing buy intent for " + sku + ", item type: " + itemType);

        final Bundle extraBundle = BillingUtils.createPurchaseFlowBundle(params, sdkVersion);
        final int apiVersion = getApiVersion();
        final String sku_final = sku;

        Callable<Bundle> buyCallable = new Callable<Bundle>() {
            @Override
            public Bundle call() throws RemoteException {
                return service.getPurchaseIntent(apiVersion, context.getPackageName(),
                    sku_final, packageName, itemType, ownerId, extraBundle);
            }
        };

        // No fallback runnable is given, so a timeout surfaces only through the get call below.
        Future<Bundle> future = executor.submit(buyCallable, 5000L, null);

        try {
            // Java assertions are off unless enabled; if future were null, get would throw
            // NullPointerException and the generic catch would report 1007.
            assert null != future;

            // Blocks the calling thread for up to 5000 ms; running over or a cancelled task
            // reports 1009.
            final Bundle buyIntentBundle = future.get(5000L, TimeUnit.MILLISECONDS);
            int responseCode = BillingUtils.getResponseCode(buyIntentBundle, TAG);
            if (responseCode != 0) {
                Logger.e(TAG, "Unable to buy item, Error response code: " + responseCode);
                return deliverResult(createResult(responseCode));
            }
            // The service's purchase intent is wrapped into a PendingIntent and relayed through
            // ProxyActivity together with purchaseResultReceiver, which is how the purchase result
            // returns to this client.
            PendingIntent pendingIntent = BillingUtils.createPendingIntent(activity, (Intent) buyIntentBundle.getParcelable("purchaseIntent"));

            Intent intent = new Intent(activity, ProxyActivity.class);
            intent.putExtra("result_receiver", purchaseResultReceiver);
            intent.putExtra("purchaseIntent", pendingIntent);
            activity.startActivity(intent);
        } catch (TimeoutException | CancellationException e) {
            Logger.e(TAG, "Time out while launching purchasing flow: " + "; for productId: " + sku + "; try to reconnect");
            return deliverResult(createResult(1009));
        } catch (Exception e) {
            Logger.error(TAG, "Exception while launching purchasing flow: " + "; for productId: " + sku + "; try to reconnect", e);
            return deliverResult(createResult(1007));
        }

        // 0 means only that ProxyActivity was started; the purchase itself has not completed.
        return createResult(0);
    }

    /**
     * Starts ProxyActivity with the download action and forwards whatever result code it sends
     * back to the listener on the executor's handler; unlike the other calls it is not gated on
     * isReady.
     */
    @Override
    public void launchDownloadFlow(Activity activity, ResponseListener listener) {
        ResultReceiver resultReceiver = new ResultReceiver(handler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle res) {
                if (null != listener) {
                    listener.onResponse(createResult(resultCode));
                }
            }
        };

        Intent intent = new Intent(activity, ProxyActivity.class);
        intent.setAction("com.lanrania.sdk.ACTION_DOWNLOAD");
        intent.putExtra("result_receiver", resultReceiver);
        intent.putExtra("connection_info", packageResolver);
        activity.startActivity(intent);
    }

    /**
     * Follows the same pattern as consumePurchase: input failures are reported on the calling
     * thread, while the paged query runs on the executor with a 30000 ms limit and a 1009
     * fallback.
     */
    @Override
    public void queryPurchasesAsync(final String productType, final PurchasedListListener listener) {
        int responseCode;
        if (!isReady()) {
            responseCode = 1007;
        } else if ("subscription".equals(productType) && !subscriptionsSupported) {
            Logger.e(TAG, "Current client doesn't support subscriptions.");
            responseCode = 1008;
        } else if (TextUtils.isEmpty(productType)) {
            Logger.e(TAG, "Please provide a valid Product type.");
            responseCode = 1003;
        } else {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() {
                    PurchaseData.PurchaseResult purchaseResult = queryOwnedPurchases(productType);
                    // The callback is posted rather than invoked from the query task, matching how
                    // consume and store results are delivered.
                    executor.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPurchaseHistoryResponse(purchaseResult.getResponseCode(), purchaseResult.getPurchases());
                        }
                    });
                    return null;
                }
            };

            Future<Void> future = executor.submit(
                callable,
                30000L,
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseHistoryResponse(createResult(1009), null);
                    }
                });

            if (future != null) {
                return;
            }

            listener.onPurchaseHistoryResponse(getFailureResult(), null);
            return;
        }

        listener.onPurchaseHistoryResponse(createResult(responseCode), null);
    }

    /**
     * Every outcome reaches the listener through onFailed, including 0 when already connected;
     * only a successful bind defers the report to ServiceConnectionImpl and its setup task.
     */
    @Override
    public void startConnection(ConnectionListener listener) {
        IapResult result;
        if (isReady()) {
            Logger.d(TAG, "Service connection is valid. No need to re-initialize.");
            result = createResult(0);
        } else if (connectionState == CONNECTING) {
            Logger.e(TAG, "Client is already in the process of connecting to purchasing service.");
            result = createResult(5);
        } else {
            // CLOSED is terminal; the caller must create a new client.
            if (connectionState == CLOSED) {
                Logger.e(TAG, "Client was already closed and can't be reused. Please create another instance.");
                listener.onFailed(createResult(1009));
                return;
            }

            String servicePackage = packageResolver.getPackageName();
            // If the service package is not available, 1010 is reported without changing state.
            boolean patched = ServiceUtils.isServiceAvailable(context, servicePackage);
            if (!patched) {
                result = createResult(1010);
            } else {
                // Set before binding so repeated calls see CONNECTING; each failure path below
                // puts it back to DISCONNECTED.
                connectionState = CONNECTING;

                connectionManager.initialize();
                Logger.d(TAG, "Starting in-app purchase client setup.");
                // A fresh connection object per attempt, holding this call's listener for the
                // setup result.
                connection = new ServiceConnectionImpl(listener);
                int errorCode;
                try {
                    Intent serviceIntent = new Intent("com.lanrania.extern.iap.GlobalInAppService.ACTION");
                    serviceIntent.setPackage(servicePackage);
                    serviceIntent.putExtra("inAppSdkLibraryVersion", sdkVersion);

                    // The action intent, limited to the service package, is resolved first so the
                    // bind can name an explicit component; an InternalException from this block is
                    // reported as 11, and a null resolution throws NullPointerException, reported
                    // as 2.
                    ResolveInfo resolveInfo = ServiceUtils
                        .resolveService(context, serviceIntent);
                    final ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    final String packageName = serviceInfo.packageName;
                    final String className = serviceInfo.name;
                    final ComponentName component = new ComponentName(packageName, className);

                    final Intent intent = new Intent(serviceIntent);
                    intent.setComponent(component);
                    intent.putExtra("inAppSdkLibraryVersion", sdkVersion);

                    // On success the method returns without calling the listener; the result comes
                    // from onServiceConnected and the setup task. A false return means the system
                    // refused the bind and reports 3.
                    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        Logger.d(TAG, "Service was bonded successfully.");
                        return;
                    }
                    connectionState = DISCONNECTED;
                    Logger.e(TAG, "Connection to Purchase service is blocked.");
                    errorCode = 3;
                } catch (InternalException inte) {
                    connectionState = DISCONNECTED;
                    Logger.e(TAG, "Purchase service unavailable on device. : " + inte.getErrorCode());
                    errorCode = 11;
                } catch (SecurityException se) {
                    connectionState = DISCONNECTED;
                    Logger.e(TAG, "Purchase service security exception");
                    errorCode = 9;
                } catch (Exception e) {
                    connectionState = DISCONNECTED;
                    Logger.exception(TAG, "Purchase service exception: ", e);
                    errorCode = 2;
                }
                // Each catch above resets the state before this report, so the caller may retry
                // startConnection.
                listener.onFailed(createResult(errorCode));
                return;
            }
        }
        listener.onFailed(result);
    }
}
