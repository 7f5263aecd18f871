/*
 * Holds one purchase as returned by the billing service: the raw JSON text, its signature and the
 * parsed object the getters read. The JSON is parsed once in the constructor, and getters return
 * empty strings or 0 for missing fields. PurchaseResult pairs a result code with a purchase list,
 * which the query code leaves null on failure.
 */
package com.lanrania.sdk.iap;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

    private final String purchaseJson;

    private final String signature;

    /**
     * Parsed at construction, so malformed text fails there with JSONException rather than in a
     * getter.
     */
    private final JSONObject json;

    private final String developerPayload;

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getOriginalJson() {
        return purchaseJson;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /**
     * Consume uses this as the identifier when getPurchaseToken returns an empty string.
     */
    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    public PurchaseData(String purchaseJson, String signature, String developerPayload) throws JSONException {
        this.purchaseJson = purchaseJson;
        this.signature = signature;
        this.developerPayload = developerPayload;
        json = new JSONObject(purchaseJson);
    }

    /**
     * Two purchases are equal when both raw JSON and signature match; hashCode uses only the JSON,
     * which stays consistent because equal objects share it.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PurchaseData)) {
            return false;
        }
        PurchaseData otherPurchaseData = (PurchaseData) other;
        return TextUtils.equals(this.purchaseJson, otherPurchaseData.getOriginalJson())
            && TextUtils.equals(this.signature, otherPurchaseData.getSignature());
    }

    @Override
    public int hashCode() {
        return this.purchaseJson.hashCode();
    }

    @Override
    public String toString() {
        return "PurchaseData. Json: " + purchaseJson;
    }

    /**
     * Provides the result of a purchased request.
     */
    public static class PurchaseResult {
        private final List purchases;
        private final IapResult responseCode;

        /**
         * Returns the response code of the purchased request.
         *
         * @return the {@link BillingResult} object.
         */
        public IapResult getResponseCode() {
            return responseCode;
        }

        /**
         * Returns the list of purchases of the purchased request.
         *
         * @return The list of purchases.
         */
        public List getPurchases() {
            return purchases;
        }

        public PurchaseResult(IapResult billingResult, List purchases) {
            this.purchases = purchases;
            this.responseCode = billingResult;
        }
    }
}
