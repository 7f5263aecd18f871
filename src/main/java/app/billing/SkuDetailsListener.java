/*
 * Callback receiving an IapResult and a raw, untyped List of details.
 */
package app.billing;

import com.lanrania.sdk.iap.IapResult;

import java.util.List;

public interface SkuDetailsListener {

    void onSkuDetailsResponse(IapResult result, List skuDetailsList);
}
