/* Stand-in for Play Billing's AcknowledgePurchaseResponseListener (obfuscated name c_2). */
package com.android.billingclient.api;

public interface c_2 {
    void onAcknowledgePurchaseResponse(j billingResult);
}
