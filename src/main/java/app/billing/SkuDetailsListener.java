package app.billing;

import com.lanrania.sdk.iap.c_2;

import java.util.List;

/**
 * The list is a raw List, so implementations must cast its elements.
 */
public interface SkuDetailsListener {

    void onSkuDetailsResponse(c_2 result, List skuDetailsList);
}
