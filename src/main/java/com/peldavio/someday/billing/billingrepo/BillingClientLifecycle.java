package com.peldavio.someday.billing.billingrepo;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peldavio.someday.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;
import app.util.PrefsHelper;

/**
 * Play Billing for dev builds, bound to MainActivity's lifecycle: connects on create and ends the
 * connection on destroy. A completed purchase is kept as the pending purchase, consumed and then
 * handed to MainActivity.processPurchase, which reports it to the server. A failed purchase flow counts in
 * AppConfig.googleStoreFailCount; a cancel by the user does not. Repeated failures lead to the offer
 * to report them to support.
 */
public class BillingClientLifecycle implements LifecycleEventObserver, PurchasesUpdatedListener, BillingClientStateListener {
    public static final Companion Companion = new Companion();
    private static volatile BillingClientLifecycle instance;
    private final Application app;
    private BillingClient billingClient;
    private MainActivity activity;
    private final List<Long> failures = new ArrayList<>();

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    public static final class Companion {
        public BillingClientLifecycle getInstance(Application app) {
            if (instance == null) {
                synchronized (BillingClientLifecycle.class) {
                    if (instance == null)
                        instance = new BillingClientLifecycle(app);
                }
            }
            return instance;
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            activity = (MainActivity) owner;
            if (billingClient == null || !billingClient.isReady()) {
                billingClient = BillingClient.newBuilder(app).setListener(this).build();
                billingClient.startConnection(this);
            }
        } else if (event == Lifecycle.Event.ON_DESTROY && owner == activity) {
            billingClient.endConnection();
            activity = null;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("SomeDay", "onBillingSetupFinished: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            queryProducts();
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("SomeDay", "onBillingServiceDisconnected");
    }

    /**
     * Picks up purchases that were paid but not yet consumed, e.g. when the app closed before
     * reporting them.
     */
    public void queryProducts() {
        if (billingClient != null && billingClient.isReady())
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    handlePurchases(purchases);
            });
    }

    public void launchPurchaseFlow(String productId) {
        if (billingClient == null || activity == null)
            return;
        BillingResult result = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(productId).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            onPurchasesUpdated(result, null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            AppConfig.googleStoreFailCount++;
            Log.w("SomeDay", "purchase failed: " + code + " " + billingResult.getDebugMessage());
            offerFailureReport();
        }
    }

    /**
     * After iapFailCount failed purchase flows within iapFailSeconds (the store's settings), offers
     * to report the failure to support (MainActivity.requestAskProposal).
     */
    private void offerFailureReport() {
        long now = System.currentTimeMillis();
        failures.add(now);
        failures.removeIf(time -> now - time > AppConfig.iapFailSeconds * 1000L);
        if (activity == null || AppConfig.iapFailCount <= 0 || failures.size() < AppConfig.iapFailCount)
            return;
        failures.clear();
        new MaterialDialog.Builder(activity).title(AppConfig.iapFailMsg1).content(AppConfig.iapFailMsg2)
                .positiveText("결제 문제 알리기").negativeText("닫기")
                .onPositive((dialog, which) -> activity.requestAskProposal()).show();
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Kept until the server has its receipt; opening the store reports it again (repaired).
            new PrefsHelper(app).setPendingPurchase(purchase);
            billingClient.consumeAsync(purchase.getPurchaseToken(), (result, token) -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && activity != null)
                    activity.processPurchase(purchase, null, -1, 0);
            });
        }
    }
}
