/* Stand-in for Play Billing's BillingClientStateListener (obfuscated name h). */
package com.android.billingclient.api;

public interface h {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(j billingResult);
}
