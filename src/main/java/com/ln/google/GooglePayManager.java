/*
 * Wraps one billing client in a process-wide singleton that connects to Google Play, looks up a
 * product, launches a purchase flow and reports each stage to a single GooglePayCallback. init
 * stores the callback, builds the client with a purchase-update listener and starts connecting.
 * pay then picks the older or newer product query based on a feature check, and a successful query
 * leads straight to a launch. A successful connection, and timed checks scheduled by pay, run
 * supplementPurchases, which reports owned purchases as supplementary successes and then consumes
 * them. mCallBack, mBillingClient and mIsConnected are shared by all these paths, so nothing is
 * queried or launched until init has run.
 */
package com.ln.google;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.a0;
import com.android.billingclient.api.b0;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.u;
import com.android.billingclient.api.v;
import com.android.billingclient.api.w;
import com.android.billingclient.api.y;
import com.android.billingclient.api.z;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    private static final String TAG = "GooglePayManager";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GooglePayManager sInstance;

    /**
     * 单例模式
     */
    public synchronized static GooglePayManager getInstance() {
        // getInstance is synchronized, so concurrent first callers still end up sharing one
        // instance.
        if (sInstance == null) {
            sInstance = new GooglePayManager();
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private GooglePayManager() {
    }

    /**
     * 外部传入的回调接口对象
     */
    private GooglePayCallback mCallBack;
    /**
     * Set by init and null before it; the methods that use it return early while it is null.
     */
    private f mBillingClient;

    /**
     * 分发结果给外部
     */
    public interface GooglePayCallback {
        /**
         * Progress report: orderId is empty for connection-level steps, step names the stage such
         * as "connect" or "consume", and info is free text.
         */
        void payStep(String orderId, String step, String info);

        /**
         * isSupplement is false for results delivered by the purchase-update listener and true for
         * purchases found later by supplementPurchases; the second argument receives the first
         * entry of purchase.f(), the third purchase.i() and the fourth the value from
         * parseOrderId.
         */
        void paySuccess(Purchase purchase, String productId, String orderId, String oldOrderID, boolean isSupplement);

        /**
         * errorCode is the result code of the failed query, launch or purchase update.
         */
        void payFailure(int errorCode, String result);
    }

    /**
     * isRetry only changes the reported text; both modes start the same connection.
     */
    private void connectGooglePlay(Activity activity, boolean isRetry) {
        if (mBillingClient == null) {
            if (mCallBack != null) {
                mCallBack.payStep("", "connect", "billing client is null.");
            }
            return;
        }
        if (mCallBack != null) {
            if (!isRetry) {
                mCallBack.payStep("", "connect", "google play connect start.");
            } else {
                mCallBack.payStep("", "connect", "google play connect retry.");
            }
        }
        // The listener owns mIsConnected: only a successful setup sets it, and a disconnect or
        // failed setup clears it so the next pay reconnects.
        mBillingClient.p(new h() {
            /**
             * 与GooglePlay的连接断开
             */
            @Override
            public void onBillingServiceDisconnected() {
                if (mCallBack != null)
                    mCallBack.payStep("", "connect", "google play connect failed.");
                mIsConnected = false;
            }

            /**
             * @param billingResult 连接GooglePlay结果回调
             */
            @Override
            public void onBillingSetupFinished(j billingResult) {
                // Only code 0 counts as connected; any other code is reported with its value and
                // leaves the flag false.
                if (billingResult.b() == 0) {

                    mIsConnected = true;
                    if (mCallBack != null)
                        mCallBack.payStep("", "connect", "google play connect success.");
                    // Checking owned purchases right after connecting reports purchases left
                    // unfinished by an earlier session.
                    supplementPurchases();
                } else {
                    if (mCallBack != null) {
                        mCallBack.payStep("", "connect", "google play not connect. code:" + billingResult.b());
                    }
                    mIsConnected = false;
                }
            }
        });
    }

    /**
     * Delays in milliseconds: 60000, 300000 and 600000, so checks run 1, 5 and 10 minutes after
     * each pay call.
     */
    private int[] timeArray = {60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000};
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, and
     * the delayed checks run on that thread.
     */
    private Handler handle = new Handler();

    public void pay(final Activity activity, String sku, final String orderId) {
        mOrderId = orderId;
        // Drops checks still pending from an earlier pay, so only one set of three is scheduled;
        // calling pay twice 30 seconds apart leaves checks at 1, 5 and 10 minutes after the second
        // call.
        handle.removeCallbacksAndMessages(null);
        for (final int time : timeArray) {
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "supplement purchases time: " + time);
                    supplementPurchases();
                }
            }, time);
        }
        // Starts a reconnect marked as a retry; this call does not wait for the connection before
        // going on.
        if (!mIsConnected) {
            this.connectGooglePlay(activity, true);
        }
        if (mBillingClient == null) {
            return;
        }

        // -2: 不支持该功能，改用旧版商品查询
        if (mBillingClient.e("fff").b() == -2) {
            payByV4(activity, sku, orderId);
        } else {
            // Any other result from the feature check, including 0, uses the product-details
            // query.
            payByV6(activity, sku, orderId);
        }
    }

    /*
     * 初始化Google Play
     */
    public void init(final Activity activity, GooglePayCallback callBack) {
        Log.d(TAG, "GooglePayManager.init");

        // Each init replaces the callback used by every later report.
        mCallBack = callBack;
        if (mCallBack != null) {
            mCallBack.payStep("", "init", "google pay init.");
        }

        // The listener passed to d receives every purchase-flow result; the built client is kept
        // in mBillingClient and connected below with isRetry false.
        mBillingClient = f.h(activity)
                .d(new v() {

                    /**
                     * 购买结果回调
                     * @param billingResult      购买交易结果，
                     * @param list 购买成功 和 购买失败 买家获得的商品
                     */
                    @Override
                    public void onPurchasesUpdated(@NonNull j billingResult, List<Purchase> list) {
                        int responseCode = billingResult.b();

                        switch (responseCode) {
                            /*
                             * 购买成功
                             * */
                            case 0:
                                // Code 0 reports each purchase with isSupplement false; nothing is
                                // consumed on this path, so consumption is left to the caller or
                                // to a later supplementPurchases.
                                if (list != null) {
                                    for (Purchase purchase : list) {
                                        if (mCallBack != null) {
                                            String orderId = parseOrderId(purchase);
                                            mCallBack.payStep(orderId, "billing_result", "billingResult OK");
                                            mCallBack.paySuccess(purchase,
                                                    purchase.f().get(0),
                                                    purchase.i(),
                                                    orderId,
                                                    false);
                                        }
                                    }
                                } else {
                                    mCallBack.payStep("", "billing_result", "billingResult code:" + responseCode);
                                }
                                return;
                            /*
                             * 不支持该功能、用户取消、商品不可用
                             * */
                            case -2:
                            // Codes -2, 1 and 4 log one step per purchase and then a single
                            // payFailure carrying the same code.
                            case 1:
                            case 4:
                                if (list != null) {
                                    for (Purchase purchase : list) {
                                        String orderId = parseOrderId(purchase);
                                        mCallBack.payStep(orderId, "billing_result", "billingResult code:" + responseCode);
                                    }
                                } else {
                                    mCallBack.payStep("", "billing_result", "billingResult code:" + responseCode);
                                }

                                mCallBack.payFailure(responseCode, "Pay failed, code:" + responseCode);
                                return;
                            /*
                             * 服务断开、服务不可用、结算不可用、错误、网络错误，重新连接
                             * */
                            case -1:
                            // Codes -1, 2, 3, 6 and 12 send no payFailure; they reconnect as a
                            // retry instead.
                            case 2:
                            case 3:
                            case 6:
                            case 12:
                                if (list != null) {
                                    for (Purchase purchase : list) {
                                        String orderId = parseOrderId(purchase);
                                        mCallBack.payStep(orderId, "billing_result", "billingResult code:" + responseCode);
                                    }
                                }
                                connectGooglePlay(activity, true);
                                return;
                            // Any other code, for example 7, is only reported as a step, with no
                            // failure callback and no reconnect.
                            default:
                                mCallBack.payStep("", "billing_result", "billingResult code:" + responseCode);
                                return;
                        }
                    }
                })
                .c()
                .a();

        connectGooglePlay(activity, false);
    }

    public void onResume() {
        if (mBillingClient == null) {
            return;
        }
    }

    @Deprecated
    private void payByV4(final Activity activity, String sku, final String orderId) {
        // Queries exactly one sku with the "inapp" type.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        a0.a skuDetailsParamsBuilder = a0.c();
        skuDetailsParamsBuilder.b(skuList).c("inapp");

        if (mCallBack != null) {
            mCallBack.payStep(orderId, "query_sku_v4", "query sku start.");
        }

        mBillingClient.n(
                skuDetailsParamsBuilder.a(),
                new b0() {
                    @Override
                    public void onSkuDetailsResponse(j billingResult, List<z> skuDetailsList) {
                        // Process the result.

                        int code = billingResult.b();
                        if (code == 0) {
                            // One purchase flow is launched for each returned entry.
                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                for (z skuDetails : skuDetailsList) {
                                    if (mCallBack != null) {
                                        mCallBack.payStep(orderId, "query_sku_v4", "query sku success");
                                    }
                                    launchBillingV4(activity, skuDetails, orderId);
                                }

                                return;
                            }
                        }

                        // Reached on a nonzero code or on code 0 with a null or empty list; in the
                        // latter case payFailure receives code 0.
                        Log.d(TAG, "querySkuDetailsAsync error:");
                        billingResult.a();
                        if (mCallBack != null) {
                            mCallBack.payStep(orderId, "query_sku_v4", "query sku error. code:" + code);
                            mCallBack.payFailure(code, " Query sku by v4 error. code:" + code);
                        }
                    }
                }
        );
    }

    private String mOrderId = "";

    /**
     * Written by the connection listener and read by pay to decide whether to reconnect.
     */
    private boolean mIsConnected = false;

    /*
     * 拉起GooglePlay支付
     */
    @Deprecated
    private void launchBillingV4(Activity activity, z skuDetails, String orderId) {
        if (mCallBack != null) {
            mCallBack.payStep(orderId, "launch_v4", "launch billing.");
        }
        Log.d(TAG, "GooglePayManager.launchBilling_v4");
        // The same orderId is passed to both c and d of the builder.
        i billingFlowParams = i.a()
                .f(skuDetails)
                .c(orderId)
                .d(orderId)
                .a();

        j responseCode = mBillingClient.g(activity, billingFlowParams);
        int code = responseCode.b();
        // Code 7 is only logged, so the callback hears nothing from this launch.
        if (code == 7) {// ITEM_ALREADY_OWNED
            Log.d(TAG, "launchBilling_v4.ITEM_ALREADY_OWNED");
        } else if (code != 0) {
            Log.d(TAG, "launchBilling_v4.FAILED");
            // The text from a() becomes the payFailure message.
            String _debug = responseCode.a();

            if (mCallBack != null) {
                mCallBack.payStep(orderId, "launch_v4", "launch billing failed. code:" + responseCode.b());
                mCallBack.payFailure(responseCode.b(), _debug);
            }
        }
    }


    private void payByV6(final Activity activity, String sku, final String orderId) {
        // Builds a one-item product list for the sku with the "inapp" type.
        w.b_2 productItem1 = w.b_2.a()
                .b(sku)
                .c("inapp")
                .a();

        List<w.b_2> productList = new ArrayList<>();
        productList.add(productItem1);

        w queryProductDetailsParams =
                w.a()
                        .b(productList)
                        .a();

        mBillingClient.i(
                queryProductDetailsParams,
                new q() {
                    @Override
                    public void onProductDetailsResponse(j billingResult, List<p> productDetailsList) {
                        // Process the result.
                        int code = billingResult.b();
                        if (code == 0) {
                            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                                for (p productDetails : productDetailsList) {
                                    if (mCallBack != null) {
                                        mCallBack.payStep(orderId, "query_sku_v6", "query sku success");
                                    }
                                    launchBilling(activity, productDetails, orderId);
                                }

                                return;
                            }
                        }

                        // Reached on a nonzero code or on code 0 with a null or empty list, which
                        // then reports failure code 0.
                        Log.d(TAG, "queryProductDetailsAsync error:");
                        billingResult.a();
                        if (mCallBack != null) {
                            mCallBack.payStep(orderId, "query_sku_v6", "query product error. code:" + code);
                            mCallBack.payFailure(code, " Query sku by v6 error. code:" + code);
                        }
                    }
                }
        );
    }

    /*
     * 拉起GooglePlay支付
     */
    private void launchBilling(Activity activity, p productDetails, String orderId) {
        if (mCallBack != null) {
            mCallBack.payStep(orderId, "launch_v6", "launch billing.");
        }
        Log.d(TAG, "GooglePayManager.launchBilling_v6");
        List<i.b_2> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                i.b_2.a()
                        .c(productDetails)
                        .a()
        );

        i billingFlowParams = i.a()
                .e(productDetailsParamsList)
                .c(orderId)
                .d(orderId)
                .a();

        j responseCode = mBillingClient.g(activity, billingFlowParams);
        int code = responseCode.b();
        // Unlike launchBillingV4, code 7 is not special-cased here: any nonzero code reports a
        // failure, and 0 only means the flow opened, since the purchase result arrives later
        // through onPurchasesUpdated.
        if (code != 0) {
            Log.d(TAG, "launchBilling_v6.FAILED");
            String _debug = responseCode.a();

            if (mCallBack != null) {
                mCallBack.payStep(orderId, "launch_v6", "launch billing failed. code:" + responseCode.b());
                mCallBack.payFailure(responseCode.b(), _debug);
            }
        } else {
            if (mCallBack != null) {
                mCallBack.payStep(orderId, "launch_v6", "launch success.");
            }
        }
    }

    /*
     * 确认已购买但尚未确认的商品
     */
    private void handlePurchase(Purchase purchase) {
        if (mBillingClient == null) {
            return;
        }
        // Acknowledges only when purchase.g() returns 1 and purchase.m() is false; the acknowledge
        // result is ignored.
        if (purchase.g() == 1 && !purchase.m()) {
            b_2 acknowledgeParams = b_2.b()
                    .b(purchase.i())
                    .a();

            c_2 listener = new c_2() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull j billingResult) {
                }
            };

            mBillingClient.a(acknowledgeParams, listener);
        }
    }

    /*
     * 处理已购买但未消化商品
     */
    public void handleConsumePurchase(Purchase purchase) {
        Log.d(TAG, "GooglePayManager.handleConsumePurchase");
        if (mBillingClient == null) {
            return;
        }

        // Computed once so the asynchronous consume listener reports under the same order id.
        final String orderId = parseOrderId(purchase);

        if (mCallBack != null) {
            mCallBack.payStep(orderId, "consume", "consume purchase start.");
        }

        k consumeParams = k.b()
                .b(purchase.i())
                .a();

        l listener = new l() {

            @Override
            public void onConsumeResponse(j billingResult, String purchaseToken) {
                // The consume outcome is only reported as a step; a failure does not call
                // payFailure.
                if (billingResult.b() == 0) {
                    // Handle the success of the consume operation.
                    Log.d(TAG, "onConsumeResponse.OK");
                    if (mCallBack != null) {
                        mCallBack.payStep(orderId, "consume", "consume purchase success.");
                    }
                } else {
                    Log.d(TAG, "onConsumeResponse.ERROR");
                    if (mCallBack != null) {
                        mCallBack.payStep(orderId, "consume", "consume purchase failed. code:" + billingResult.b());
                    }
                }
            }
        };

        mBillingClient.b(consumeParams, listener);
    }

    /**
     * 查询已购买但未消耗的订单
     * 回调支付成功后进行消耗
     */
    public void supplementPurchases() {
        Log.d(TAG, "GooglePayManager.oWnedPurchase");
        if (mBillingClient == null) {
            return;
        }

        // Queries owned purchases of the "inapp" type.
        mBillingClient.l(
                y.a()
                        .b("inapp")
                        .a(),
                new u() {
                    @Override
                    public void onQueryPurchasesResponse(j billingResult, List<Purchase> purchasesHistoryList) {
                        // The result code is not checked; a null or empty list ends the check
                        // without any callback.
                        if (purchasesHistoryList == null || purchasesHistoryList.isEmpty()) {
                            return;
                        }

                        Log.d(TAG, "GooglePayManager.purchases, size:" + purchasesHistoryList.size());

                        for (Purchase purchase : purchasesHistoryList) {
                            // With no callback set, owned purchases are neither reported nor
                            // consumed.
                            if (mCallBack != null) {

                                String orderId = parseOrderId(purchase);

                                mCallBack.payStep(orderId, "supplement_purchases", "supplement purchase start.");
                                mCallBack.paySuccess(purchase, purchase.f().get(0), purchase.i(), orderId, true);

                                // Consumption is requested right after paySuccess returns, so work
                                // the callback needs before the purchase is consumed must start
                                // inside paySuccess; because consume runs asynchronously, a timed
                                // check or reconnect in between can report the same purchase
                                // again.
                                handleConsumePurchase(purchase);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Returns "" when purchase.a() is null; otherwise it takes a().a() and falls back to a().b()
     * when that is empty, so a().a() = "" and a().b() = "X" gives "X".
     */
    private String parseOrderId(Purchase purchase) {
        String orderId = "";
        if (purchase.a() != null) {
            orderId = purchase.a().a();
            if (orderId.isEmpty()) {
                orderId = purchase.a().b();
            }
        }

        return orderId;
    }
}
