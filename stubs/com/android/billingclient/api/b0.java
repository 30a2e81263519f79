/* Stand-in for Play Billing's SkuDetailsResponseListener (obfuscated name b0). */
package com.android.billingclient.api;

import java.util.List;

public interface b0 {
    void onSkuDetailsResponse(j billingResult, List<z> skuDetailsList);
}
