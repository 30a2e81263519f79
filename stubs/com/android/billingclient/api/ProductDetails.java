/* Stand-in for Play Billing's ProductDetails: one product as the stand-in store describes it. */
package com.android.billingclient.api;

public class ProductDetails {
    final String productId;
    final String productType;
    final String title;
    final String price;
    final long priceAmountMicros;
    final String priceCurrencyCode;

    ProductDetails(String productId, String productType) {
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
