/* Stand-in for Play Billing's QueryPurchasesParams (obfuscated name y) and its builder. */
package com.android.billingclient.api;

public class y {
    final String productType;

    private y(String productType) {
        this.productType = productType;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        private Builder() {
        }

        /** setProductType */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /** build */
        public y a() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new y(productType);
        }
    }
}
