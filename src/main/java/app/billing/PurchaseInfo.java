/*
 * Pairs a PurchaseData result with a token string, and instances can be created only through
 * PurchaseInfoBuilder because both constructors are private. build() copies the builder's current
 * fields into a new object.
 */
package app.billing;

import com.lanrania.sdk.iap.PurchaseData;

public class PurchaseInfo {
    private PurchaseData result;
    private String token;
    private PurchaseInfo() {
    }

    public static PurchaseInfoBuilder builder() {
        return new PurchaseInfoBuilder();
    }

    public String getToken() {
        return token;
    }

    public PurchaseData getResult() {
        return result;
    }

    public static final class PurchaseInfoBuilder {
        private PurchaseData result;
        private String token;

        private PurchaseInfoBuilder() {
        }

        /**
         * Each call returns a new PurchaseInfo, so later setResult calls on the builder leave
         * objects already built unchanged.
         */
        public PurchaseInfo build() {
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            purchaseInfo.result = this.result;
            purchaseInfo.token = this.token;
            return purchaseInfo;
        }

        public PurchaseInfoBuilder setResult(PurchaseData result) {
            this.result = result;
            return this;
        }
    }
}
