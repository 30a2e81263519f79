/*
 * Stand-in for the Play Billing client behind BillingClient (f): a plain in-process store. It connects and answers
 * product queries; a purchase flow answers "not paid" (USER_CANCELED) unless a test has called allowNextPurchase(),
 * in which case one purchase goes through. Owned purchases stay until consumed. Listeners are answered on the main
 * looper, as the library does. The public static methods let tests set and read the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class StandInBilling extends f {
    /** the feature type PRODUCT_DETAILS as the project's code names it */
    private static final String FEATURE_PRODUCT_DETAILS = "fff";

    static final String PRICE = "$0.99";
    static final long PRICE_MICROS = 990000L;
    static final String CURRENCY = "USD";

    // the store, one per process like the Play account on a device
    private static final List<Purchase> ISSUED = new ArrayList<>();
    private static final Set<String> CONSUMED = new HashSet<>();
    private static int allowedPurchases = 0;
    private static int orderSeq = 0;
    private static boolean productDetailsSupported = true;

    private final v purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    StandInBilling(v purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    // ---- hooks for tests and the stand-in backend ----

    /** Lets the next launched purchase flow be paid (once). Without it a flow answers USER_CANCELED. */
    public static synchronized void allowNextPurchase() {
        allowedPurchases++;
    }

    /** false makes isFeatureSupported("fff") answer FEATURE_NOT_SUPPORTED (-2), so the code takes its SKU (v4) path. */
    public static synchronized void setProductDetailsSupported(boolean supported) {
        productDetailsSupported = supported;
    }

    /** The purchase issued with this token (consumed or not), or null: what a server-side check would look up. */
    public static synchronized Purchase findPurchase(String purchaseToken) {
        for (Purchase purchase : ISSUED) {
            if (purchase.purchaseToken.equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public static synchronized boolean isConsumed(String purchaseToken) {
        return CONSUMED.contains(purchaseToken);
    }

    /** Purchases made and not yet consumed. */
    public static synchronized List<Purchase> ownedPurchases() {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : ISSUED) {
            if (!CONSUMED.contains(purchase.purchaseToken)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    /** Empties the store and the allowances (between tests). */
    public static synchronized void reset() {
        ISSUED.clear();
        CONSUMED.clear();
        allowedPurchases = 0;
        orderSeq = 0;
        productDetailsSupported = true;
    }

    // ---- BillingClient ----

    private static j result(int code, String msg) {
        return new j(code, msg);
    }

    private static j disconnected() {
        return result(j.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void p(final h listener) {
        // Setup always answers OK on the next main-looper turn, and onBillingServiceDisconnected
        // is never called, unlike Play Billing, which can fail setup or drop the connection later.
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(j.OK, ""));
            }
        });
    }

    @Override
    public j e(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FEATURE_PRODUCT_DETAILS.equals(feature)) {
            synchronized (StandInBilling.class) {
                if (productDetailsSupported) {
                    return result(j.OK, "");
                }
            }
        }
        return result(j.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    @Override
    public void n(a0 params, final b0 listener) {
        final j answer;
        final List<z> details = new ArrayList<>();
        if (!ready) {
            answer = disconnected();
        } else {
            // Every requested id gets details with the fixed $0.99 USD price, unlike Play Billing,
            // which returns only the products set up for the app, each with its own price.
            for (String sku : params.skus) {
                details.add(new z(sku, params.type));
            }
            answer = result(j.OK, "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(answer, details);
            }
        });
    }

    @Override
    public void i(w params, final q listener) {
        final j answer;
        final List<p> details = new ArrayList<>();
        if (!ready) {
            answer = disconnected();
        } else {
            // As with SKUs, any product id is answered with fixed-price details rather than only
            // products that exist in the store.
            for (w.b_2 product : params.products) {
                details.add(new p(product.productId, product.productType));
            }
            answer = result(j.OK, "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(answer, details);
            }
        });
    }

    @Override
    public j g(Activity activity, i params) {
        if (!ready) {
            return disconnected();
        }
        // The activity is ignored and no purchase screen appears; the outcome comes from the test
        // allowance, so without allowNextPurchase() the listener always gets USER_CANCELED.
        final List<String> products = params.productIds();
        final j answer;
        final List<Purchase> bought;
        synchronized (StandInBilling.class) {
            if (isOwned(products)) {
                answer = result(j.ITEM_ALREADY_OWNED, "Item is already owned.");
                bought = null;
            } else if (allowedPurchases > 0) {
                allowedPurchases--;
                orderSeq++;
                Purchase purchase = new Purchase(
                        String.format(Locale.US, "GPA.0000-0000-0000-%05d", orderSeq),
                        "stand-in-token." + UUID.randomUUID(),
                        params.productType(),
                        products,
                        params.obfuscatedAccountId,
                        params.obfuscatedProfileId);
                ISSUED.add(purchase);
                answer = result(j.OK, "");
                bought = Collections.singletonList(purchase);
            } else {
                answer = result(j.USER_CANCELED, "User canceled the purchase (not paid).");
                bought = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(answer, bought);
            }
        });
        // the flow itself was launched
        return result(j.OK, "");
    }

    private static boolean isOwned(List<String> products) {
        for (Purchase purchase : ownedPurchases()) {
            for (String product : products) {
                if (purchase.products.contains(product)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void a(b_2 params, final c_2 listener) {
        final j answer;
        if (!ready) {
            answer = disconnected();
        } else {
            synchronized (StandInBilling.class) {
                Purchase purchase = findPurchase(params.purchaseToken);
                if (purchase == null || CONSUMED.contains(purchase.purchaseToken)) {
                    answer = result(j.ITEM_NOT_OWNED, "Item is not owned by the user.");
                } else {
                    purchase.acknowledged = true;
                    answer = result(j.OK, "");
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    @Override
    public void b(final k params, final l listener) {
        final j answer;
        if (!ready) {
            answer = disconnected();
        } else {
            synchronized (StandInBilling.class) {
                Purchase purchase = findPurchase(params.purchaseToken);
                if (purchase == null || CONSUMED.contains(purchase.purchaseToken)) {
                    answer = result(j.ITEM_NOT_OWNED, "Item is not owned by the user.");
                } else {
                    CONSUMED.add(purchase.purchaseToken);
                    answer = result(j.OK, "");
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.purchaseToken);
            }
        });
    }

    @Override
    public void l(y params, final u listener) {
        final j answer;
        final List<Purchase> owned = new ArrayList<>();
        if (!ready) {
            answer = disconnected();
        } else {
            for (Purchase purchase : ownedPurchases()) {
                if (purchase.productType.equals(params.productType)) {
                    owned.add(purchase);
                }
            }
            answer = result(j.OK, "");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(answer, owned);
            }
        });
    }
}
