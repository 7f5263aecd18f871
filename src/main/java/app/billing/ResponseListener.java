/*
 * Callback for operations that report only an IapResult and no data.
 */
package app.billing;

import com.lanrania.sdk.iap.IapResult;

public interface ResponseListener {

    void onResponse(IapResult result);
}
