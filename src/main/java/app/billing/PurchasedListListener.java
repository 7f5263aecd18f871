/*
 * Callback receiving an IapResult and a raw, untyped List of entries.
 */
package app.billing;

import com.lanrania.sdk.iap.IapResult;

import java.util.List;

public interface PurchasedListListener {

    void onPurchaseHistoryResponse(final IapResult result, final List purchasesList);
}
