package onestore;

import android.app.Activity;
import android.util.Log;

import com.lanrania.sdk.iap.BillingClient;
import com.lanrania.sdk.iap.BillingUtils;
import com.lanrania.sdk.iap.IapResult;
import com.lanrania.sdk.iap.PurchaseData;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingParams;
import app.billing.ConnectionListener;
import app.billing.PurchaseInfo;
import app.billing.ResponseListener;
import app.billing.SkuDetailsListener;
import app.billing.TokenListener;

/**
 * Drives the store's purchase client for MainActivity. Work waits in a queue until the client is
 * connected; the first connection sets the client up and looks for purchases still to consume.
 * A purchase is consumed before it is reported through onPurchaseResult. When a queued request
 * cannot connect because the store is missing (1010) or too old (11), the store install or update
 * is offered.
 */
public class PurchaseHelper implements ConnectionListener, SkuDetailsListener {

    public interface Callback {
        void launchUpdateOrInstall2();

        void onPurchaseError(String message);

        void onPurchaseResult(PurchaseData purchaseData, IapResult result);

        void onTokenConsumed(List purchases);

        void queryPurchases();

        void setupPurchaseClient();
    }

    private final Activity activity;
    private final Callback callback;
    private final BillingClient client;
    private final List<Runnable> pending = new ArrayList<>();
    private boolean connecting;
    private boolean setUp;

    public PurchaseHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // The store's public key is not part of the code: it comes from the setting someday.iap.key.
        // Without it no signature verifies, so no purchase data is accepted.
        client = BillingClient.newInstance(activity, System.getProperty("someday.iap.key", "none"), this);
        connect();
    }

    private void connect() {
        connecting = true;
        client.startConnection(this);
    }

    public void executeWhenConnected(Runnable task) {
        if (client.isReady()) {
            task.run();
            return;
        }
        pending.add(task);
        if (!connecting)
            connect();
    }

    /**
     * The client reports the end of every connection attempt here, success included.
     */
    @Override
    public void onFailed(IapResult result) {
        connecting = false;
        if (client.isReady()) {
            if (!setUp) {
                setUp = true;
                callback.setupPurchaseClient();
                queryPurchases();
            }
            List<Runnable> tasks = new ArrayList<>(pending);
            pending.clear();
            for (Runnable task : tasks)
                task.run();
            return;
        }
        boolean requested = !pending.isEmpty();
        pending.clear();
        Log.w("SomeDay", "purchase client connection failed: " + result.getResponseCode());
        if (!requested)
            return;
        if (result.getResponseCode() == 1010 || result.getResponseCode() == 11)
            callback.launchUpdateOrInstall2();
        else
            callback.onPurchaseError(errorMessage(result));
    }

    /**
     * The client reports a lost service connection here; the next request connects again.
     */
    @Override
    public void onConnected() {
        Log.w("SomeDay", "purchase service disconnected");
    }

    /**
     * Result of a purchase flow: bought items go to the callback to be consumed.
     */
    @Override
    public void onSkuDetailsResponse(IapResult result, List purchases) {
        if (result.isSuccess()) {
            if (purchases != null)
                callback.onTokenConsumed(purchases);
        } else if (result.getResponseCode() == 1010 || result.getResponseCode() == 11) {
            callback.launchUpdateOrInstall2();
        } else {
            callback.onPurchaseError(errorMessage(result));
        }
    }

    private String errorMessage(IapResult result) {
        if (result.getResponseCode() == 1)
            return "결제가 취소되었습니다.";
        return "결제 중 오류가 발생했습니다. (" + result.getResponseCode() + ")";
    }

    public void checkBillingSupported(ResponseListener listener) {
        executeWhenConnected(() -> listener.onResponse(BillingUtils.buildResult(0)));
    }

    public void queryPurchases() {
        executeWhenConnected(() -> client.queryPurchasesAsync("inapp", (result, purchases) -> {
            if (result.isSuccess() && purchases != null)
                callback.onTokenConsumed(purchases);
        }));
    }

    public void consume(PurchaseData purchaseData) {
        executeWhenConnected(() -> client.consumePurchase(PurchaseInfo.builder().setResult(purchaseData).build(),
                (result, consumed) -> callback.onPurchaseResult(consumed, result)));
    }

    public void launchPurchaseFlow(BillingParams params) {
        executeWhenConnected(() -> client.launchPurchaseFlow(activity, params));
    }

    public void getStoreCode(TokenListener listener) {
        executeWhenConnected(() -> client.queryStoreInformation(listener));
    }

    public void launchUpdateOrInstall(ResponseListener listener) {
        client.launchDownloadFlow(activity, listener);
    }

    public void release() {
        client.endConnection();
    }
}
