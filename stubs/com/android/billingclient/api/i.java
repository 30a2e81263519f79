/* Stand-in for Play Billing's BillingFlowParams (obfuscated name i), its ProductDetailsParams (i.b_2) and their builders. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class i {
    final z skuDetails;
    final List<b_2> productDetailsParams;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;

    private i(z skuDetails, List<b_2> productDetailsParams, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.skuDetails = skuDetails;
        this.productDetailsParams = productDetailsParams;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** the product ids this flow buys */
    List<String> productIds() {
        List<String> ids = new ArrayList<>();
        if (skuDetails != null) {
            ids.add(skuDetails.sku);
        } else {
            for (b_2 params : productDetailsParams) {
                ids.add(params.productDetails.productId);
            }
        }
        return ids;
    }

    String productType() {
        return skuDetails != null ? skuDetails.type : productDetailsParams.get(0).productDetails.productType;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private z skuDetails;
        private List<b_2> productDetailsParams;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private Builder() {
        }

        /** setSkuDetails */
        public Builder f(z skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** setObfuscatedAccountId */
        public Builder c(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /** setObfuscatedProfileId */
        public Builder d(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /** setProductDetailsParamsList */
        public Builder e(List<b_2> productDetailsParamsList) {
            this.productDetailsParams = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        /** build */
        public i a() {
            boolean hasSku = skuDetails != null;
            boolean hasProducts = productDetailsParams != null && !productDetailsParams.isEmpty();
            if (hasSku == hasProducts) {
                throw new IllegalArgumentException("Details of exactly one kind (SkuDetails or ProductDetailsParams) must be set");
            }
            return new i(skuDetails, productDetailsParams, obfuscatedAccountId, obfuscatedProfileId);
        }
    }

    /** BillingFlowParams.ProductDetailsParams */
    public static class b_2 {
        final p productDetails;

        private b_2(p productDetails) {
            this.productDetails = productDetails;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private p productDetails;

            private Builder() {
            }

            /** setProductDetails */
            public Builder c(p productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** build */
            public b_2 a() {
                // No offer token is asked for, unlike Play Billing, which requires one for
                // subscription products.
                if (productDetails == null) {
                    throw new IllegalArgumentException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                return new b_2(productDetails);
            }
        }
    }
}
