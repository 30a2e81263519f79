/* Stand-in for Play Billing's BillingClient (obfuscated name f) and its Builder; StandInBilling is the client. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public abstract class f {

    /** newBuilder */
    public static Builder h(Context context) {
        return new Builder(context);
    }

    /** startConnection */
    public abstract void p(h listener);

    /** isFeatureSupported */
    public abstract j e(String feature);

    /** querySkuDetailsAsync */
    public abstract void n(a0 params, b0 listener);

    /** launchBillingFlow */
    public abstract j g(Activity activity, i params);

    /** queryProductDetailsAsync */
    public abstract void i(w params, q listener);

    /** acknowledgePurchase */
    public abstract void a(b_2 params, c_2 listener);

    /** consumeAsync */
    public abstract void b(k params, l listener);

    /** queryPurchasesAsync */
    public abstract void l(y params, u listener);

    public static class Builder {
        private final Context context;
        private v listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        /** setListener */
        public Builder d(v listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder c() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        /** build */
        public f a() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            // The context is only checked for null; build never binds to the Play Store service,
            // unlike the library, and returns the in-process store.
            return new StandInBilling(listener);
        }
    }
}
