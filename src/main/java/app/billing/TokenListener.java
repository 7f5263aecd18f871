/*
 * Callback receiving an IapResult together with a token string in onTokenConsumed.
 */
package app.billing;

import com.lanrania.sdk.iap.IapResult;

public interface TokenListener {

    void onTokenConsumed(IapResult result, String token);
}
