/* Stand-in for Play Billing's ConsumeResponseListener (obfuscated name l). */
package com.android.billingclient.api;

public interface l {
    void onConsumeResponse(j billingResult, String purchaseToken);
}
