/*
 * Single callback receiving an IapResult and the matching PurchaseData.
 */
package app.billing;

import com.lanrania.sdk.iap.IapResult;
import com.lanrania.sdk.iap.PurchaseData;

public interface PurchaseListener {

    void onResult(IapResult result, PurchaseData purchaseData);
}
