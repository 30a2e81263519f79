/* Stand-in for Play Billing's ProductDetails (obfuscated name p): one product as the stand-in store describes it. */
package com.android.billingclient.api;

public class p {
    final String productId;
    final String productType;
    final String title;
    final String price;
    final long priceAmountMicros;
    final String priceCurrencyCode;

    /**
     * The title is the id and the price is fixed.
     */
    p(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.title = productId;
        this.price = StandInBilling.PRICE;
        this.priceAmountMicros = StandInBilling.PRICE_MICROS;
        this.priceCurrencyCode = StandInBilling.CURRENCY;
    }

    @Override
    public String toString() {
        return "ProductDetails{" + productId + ", " + productType + ", " + price + "}";
    }
}
