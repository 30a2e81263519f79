/* Stand-in for Play Billing's ProductDetailsResponseListener (obfuscated name q). */
package com.android.billingclient.api;

import java.util.List;

public interface q {
    void onProductDetailsResponse(j billingResult, List<p> productDetailsList);
}
