/* Stand-in for Play Billing's SkuDetails (obfuscated name z): one product as the stand-in store describes it. */
package com.android.billingclient.api;

public class z {
    final String sku;
    final String type;
    final String title;
    final String price;
    final long priceAmountMicros;
    final String priceCurrencyCode;

    /**
     * The title is the SKU and the price is fixed.
     */
    z(String sku, String type) {
        this.sku = sku;
        this.type = type;
        this.title = sku;
        this.price = StandInBilling.PRICE;
        this.priceAmountMicros = StandInBilling.PRICE_MICROS;
        this.priceCurrencyCode = StandInBilling.CURRENCY;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + ", " + price + "}";
    }
}
