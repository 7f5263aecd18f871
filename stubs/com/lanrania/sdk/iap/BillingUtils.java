// Stand-in for the store IAP SDK's bundle helpers: request bundles carry the SDK version; reply
// bundles are read by the keys the store service uses.
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingParams;
import app.billing.PurchaseInfo;

/**
 * Builds and reads the Bundles exchanged with the store's billing service. Every request bundle
 * built here holds only the SDK version under libraryVersion. Replies are read by responseCode,
 * the three purchase lists and storeCode, and 1001 is returned when the code or, on success, the
 * lists are absent.
 */
public final class BillingUtils {

    public static IapResult buildResult(int responseCode) {
        return new IapResult(responseCode);
    }

    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null || !bundle.containsKey("responseCode")) {
            Log.e(tag, "Reply bundle holds no response code.");
            return 1001;
        }
        return bundle.getInt("responseCode");
    }

    public static int checkResponseCode(Bundle bundle, String tag, String method) {
        int code = getResponseCode(bundle, tag);
        if (code != 0) {
            Log.e(tag, method + " failed: " + code);
        } else if (!bundle.containsKey("productIdList") || !bundle.containsKey("purchaseDetailList")
                || !bundle.containsKey("purchaseSignatureList")) {
            Log.e(tag, method + " reply lacks the purchase lists.");
            return 1001;
        }
        return code;
    }

    public static List<PurchaseData> getPurchaseDataList(Bundle bundle) {
        if (bundle == null)
            return null;
        List<String> data = bundle.getStringArrayList("purchaseDetailList");
        List<String> signatures = bundle.getStringArrayList("purchaseSignatureList");
        if (data == null || signatures == null)
            return null;
        List<PurchaseData> purchases = new ArrayList<>();
        try {
            for (int i = 0; i < data.size(); i++)
                purchases.add(new PurchaseData(data.get(i), signatures.get(i), ""));
        } catch (JSONException e) {
            return null;
        }
        return purchases;
    }

    public static String getStoreInfo(Bundle bundle) {
        return bundle == null ? null : bundle.getString("storeCode");
    }

    public static PendingIntent createPendingIntent(Activity activity, Intent intent) {
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Bundle createSetupBundle(String sdkVersion) {
        Bundle bundle = new Bundle();
        bundle.putString("libraryVersion", sdkVersion);
        return bundle;
    }

    public static Bundle createQueryPurchasesBundle(String sdkVersion) {
        return createSetupBundle(sdkVersion);
    }

    public static Bundle createStoreInfoBundle(String sdkVersion) {
        return createSetupBundle(sdkVersion);
    }

    public static Bundle createConsumeBundle(PurchaseInfo purchaseInfo, String sdkVersion) {
        return createSetupBundle(sdkVersion);
    }

    public static Bundle createPurchaseFlowBundle(BillingParams params, String sdkVersion) {
        return createSetupBundle(sdkVersion);
    }
}
