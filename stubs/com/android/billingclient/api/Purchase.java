/*
 * Stand-in for Play Billing's Purchase. The project names it Purchase in GooglePlatform and by its obfuscated
 * name r in GooglePayManager (pointed at Purchase); the members keep the obfuscated names the code calls.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    static final int PURCHASED = 1;

    final String orderId;
    final String purchaseToken;
    final String productType;
    final List<String> products;
    final long purchaseTime;
    final AccountIdentifiers accountIdentifiers;
    boolean acknowledged;

    Purchase(String orderId, String purchaseToken, String productType, List<String> products,
             String obfuscatedAccountId, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productType = productType;
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        this.purchaseTime = System.currentTimeMillis();
        // like the library: no identifiers object when the flow was launched without any
        this.accountIdentifiers = obfuscatedAccountId == null && obfuscatedProfileId == null
                ? null : new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    /** getProducts */
    public List<String> f() {
        return products;
    }

    /** getPurchaseToken */
    public String i() {
        return purchaseToken;
    }

    /** getPurchaseState (1 = PURCHASED) */
    public int g() {
        // Always 1 here; the library reports the purchase's own state, which can also be pending.
        return PURCHASED;
    }

    /** isAcknowledged */
    public boolean m() {
        synchronized (StandInBilling.class) {
            return acknowledged;
        }
    }

    /** getAccountIdentifiers, null when the flow set none */
    public AccountIdentifiers a() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", products=" + products + ", token=" + purchaseToken + "}";
    }

    /** Play Billing's AccountIdentifiers */
    public static class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        /** getObfuscatedAccountId */
        public String a() {
            return obfuscatedAccountId;
        }

        /** getObfuscatedProfileId */
        public String b() {
            return obfuscatedProfileId;
        }
    }
}
