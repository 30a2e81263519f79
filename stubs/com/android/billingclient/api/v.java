/* Stand-in for Play Billing's PurchasesUpdatedListener (obfuscated name v). */
package com.android.billingclient.api;

import java.util.List;

public interface v {
    void onPurchasesUpdated(j billingResult, List<Purchase> purchases);
}
