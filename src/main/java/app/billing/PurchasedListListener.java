package app.billing;

import com.lanrania.sdk.iap.c_2;

import java.util.List;

/**
 * The list is raw, so implementations must cast each element.
 */
public interface PurchasedListListener {

    void onPurchaseHistoryResponse(final c_2 result, final List purchasesList);
}
