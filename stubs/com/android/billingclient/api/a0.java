/* Stand-in for Play Billing's SkuDetailsParams (obfuscated name a0) and its Builder (a0.a). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class a0 {
    final List<String> skus;
    final String type;

    private a0(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** newBuilder */
    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        private a() {
        }

        /** setSkusList */
        public a b(List<String> skusList) {
            this.skus = new ArrayList<>(skusList);
            return this;
        }

        /** setType */
        public a c(String type) {
            this.type = type;
            return this;
        }

        /** build */
        public a0 a() {
            if (skus == null) {
                throw new IllegalArgumentException("SKU list must be set");
            }
            if (type == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            return new a0(skus, type);
        }
    }
}
