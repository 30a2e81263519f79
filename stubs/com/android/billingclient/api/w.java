/* Stand-in for Play Billing's QueryProductDetailsParams (obfuscated name w), its Product (w.b_2) and their builders. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class w {
    final List<b_2> products;

    private w(List<b_2> products) {
        this.products = products;
    }

    /** newBuilder */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        private Builder() {
        }

        /** setProductList */
        public Builder b(List<b_2> productList) {
            if (productList == null || productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            this.products = new ArrayList<>(productList);
            return this;
        }

        /** build */
        public w a() {
            // Mixed product types pass here, unlike Play Billing, which needs every product in the
            // list to be of one type.
            if (products == null) {
                throw new IllegalArgumentException("Product list must be set.");
            }
            return new w(products);
        }
    }

    /** QueryProductDetailsParams.Product */
    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        /** newBuilder */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            /** setProductId */
            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /** setProductType */
            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /** build */
            public b_2 a() {
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (productType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                return new b_2(productId, productType);
            }
        }
    }
}
