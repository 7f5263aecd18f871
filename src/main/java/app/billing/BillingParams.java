/*
 * Carries the arguments for a billing request as a value with getters only. Callers chain
 * BillingParamsBuilder setters and then call build(), which copies the builder's fields into a new
 * BillingParams. Each build() returns a separate instance, so a builder can be reused or changed
 * afterwards without touching objects it already built.
 */
package app.billing;

/**
 * Instances come only from the builder, because the constructor is private. Only ownerId, sku,
 * developerPayload, testMode, productType and promotionApplicable have builder setters. After build() the object exposes getters
 * only.
 */
public class BillingParams {
    private String ownerId;
    private String profileId;

    private int requestCode;
    private int apiVersion;
    private boolean testMode;
    private String sku;
    private String token;
    private String packageName;
    private String developerPayload;
    private String productType;
    private boolean promotionApplicable;
    private int updateMode;
    private String oldPurchaseToken;
    /**
     * The private constructor leaves every field at its Java default until build() assigns the
     * copied values.
     */
    private BillingParams() {
    }

    public static BillingParamsBuilder builder() {
        return new BillingParamsBuilder();
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getProductType() {
        return productType;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public static class BillingParamsBuilder {
        private String ownerId;
        private String profileId;

        /**
         * Starts at 1 and no setter changes it, so every instance built here reports apiVersion 1.
         */
        private int apiVersion = 1;
        private boolean testMode;
        private String sku;
        private String packageName;
        private String developerPayload;
        private String productType;
        private boolean promotionApplicable;

        private BillingParamsBuilder() {
        }

        /**
         * Copies nine builder fields into a fresh object. requestCode, token, updateMode and
         * oldPurchaseToken are not assigned, so their getters return 0 or null. profileId and
         * packageName are copied but have no builder setter, so they stay null.
         */
        public BillingParams build() {
            BillingParams arguments = new BillingParams();
            arguments.sku = this.sku;
            arguments.packageName = this.packageName;
            arguments.developerPayload = this.developerPayload;
            arguments.ownerId = this.ownerId;
            arguments.profileId = this.profileId;
            arguments.testMode = this.testMode;
            arguments.apiVersion = this.apiVersion;
            arguments.productType = this.productType;
            arguments.promotionApplicable = this.promotionApplicable;
            return arguments;
        }

        /**
         * Each setter stores its value and returns the same builder so calls can be chained; a
         * second call to the same setter keeps the last value.
         */
        public BillingParamsBuilder setOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public BillingParamsBuilder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public BillingParamsBuilder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public BillingParamsBuilder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public BillingParamsBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public BillingParamsBuilder setPromotionApplicable(boolean promotionApplicable) {
            this.promotionApplicable = promotionApplicable;
            return this;
        }
    }
}
