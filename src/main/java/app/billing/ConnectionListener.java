/*
 * Callbacks for a connection attempt: onConnected on success, onFailed with its IapResult.
 */
package app.billing;

import com.lanrania.sdk.iap.IapResult;

public interface ConnectionListener {

    void onConnected();

    void onFailed(IapResult result);
}
