package app.billing;

import com.lanrania.sdk.iap.c_2;
import com.lanrania.sdk.iap.f_2;

/**
 * Delivers the result and the purchase data together in one call.
 */
public interface PurchaseListener {

    void onResult(c_2 result, f_2 purchaseData);
}
