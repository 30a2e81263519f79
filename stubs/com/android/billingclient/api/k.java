/* Stand-in for Play Billing's ConsumeParams (obfuscated name k) and its builder. */
package com.android.billingclient.api;

public class k {
    final String purchaseToken;

    private k(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        private Builder() {
        }

        /** setPurchaseToken */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public k a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new k(purchaseToken);
        }
    }
}
