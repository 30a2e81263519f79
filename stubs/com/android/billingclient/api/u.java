/* Stand-in for Play Billing's PurchasesResponseListener (obfuscated name u). */
package com.android.billingclient.api;

import java.util.List;

public interface u {
    void onQueryPurchasesResponse(j billingResult, List<Purchase> purchases);
}
