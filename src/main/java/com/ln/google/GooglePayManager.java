package com.ln.google;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {
    private static final String TAG = "GooglePayManager";

    private static GooglePayManager sInstance;

    /**
     * 单例模式
     */
    public synchronized static GooglePayManager getInstance() {
        if (sInstance == null) {
            sInstance = new GooglePayManager();
        }
        return sInstance;
    }

    private GooglePayManager() {
    }

    /**
     * 外部传入的回调接口对象
     */
    private GooglePayCallback mCallBack;
    private BillingClient mBillingClient;

    /**
     * 分发结果给外部
     */
    public interface GooglePayCallback {
        void payStep(String orderId, String step, String info);

        void paySuccess(Purchase purchase, String productId, String purchaseToken, String orderId, boolean isSupplement);

        void payFailure(int errorCode, String result);
    }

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
        mBillingClient.startConnection(new BillingClientStateListener() {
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
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {

                    mIsConnected = true;
                    if (mCallBack != null)
                        mCallBack.payStep("", "connect", "google play connect success.");
                    supplementPurchases();
                } else {
                    if (mCallBack != null) {
                        mCallBack.payStep("", "connect", "google play not connect. code:" + billingResult.getResponseCode());
                    }
                    mIsConnected = false;
                }
            }
        });
    }

    private int[] timeArray = {60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000};
    private Handler handle = new Handler();

    public void pay(final Activity activity, String sku, final String orderId) {
        mOrderId = orderId;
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
        if (!mIsConnected) {
            this.connectGooglePlay(activity, true);
        }
        if (mBillingClient == null) {
            return;
        }

        // -2: 不支持该功能，改用旧版商品查询
        if (mBillingClient.isFeatureSupported("fff").getResponseCode() == -2) {
            payByV4(activity, sku, orderId);
        } else {
            payByV6(activity, sku, orderId);
        }
    }

    /*
     * 初始化Google Play
     */
    public void init(final Activity activity, GooglePayCallback callBack) {
        Log.d(TAG, "GooglePayManager.init");

        mCallBack = callBack;
        if (mCallBack != null) {
            mCallBack.payStep("", "init", "google pay init.");
        }

        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {

                    /**
                     * 购买结果回调
                     * @param billingResult      购买交易结果，
                     * @param purchases 购买成功 和 购买失败 买家获得的商品
                     */
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();

                        switch (responseCode) {
                            /*
                             * 购买成功
                             * */
                            case 0:
                                if (purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        if (mCallBack != null) {
                                            String orderId = parseOrderId(purchase);
                                            mCallBack.payStep(orderId, "billing_result", "billingResult OK");
                                            mCallBack.paySuccess(purchase,
                                                    purchase.getProducts().get(0),
                                                    purchase.getPurchaseToken(),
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
                            case 1:
                            case 4:
                                if (purchases != null) {
                                    for (Purchase purchase : purchases) {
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
                            case 2:
                            case 3:
                            case 6:
                            case 12:
                                if (purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        String orderId = parseOrderId(purchase);
                                        mCallBack.payStep(orderId, "billing_result", "billingResult code:" + responseCode);
                                    }
                                }
                                connectGooglePlay(activity, true);
                                return;
                            default:
                                mCallBack.payStep("", "billing_result", "billingResult code:" + responseCode);
                                return;
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        connectGooglePlay(activity, false);
    }

    public void onResume() {
        if (mBillingClient == null) {
            return;
        }
    }

    @Deprecated
    private void payByV4(final Activity activity, String sku, final String orderId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType("inapp");

        if (mCallBack != null) {
            mCallBack.payStep(orderId, "query_sku_v4", "query sku start.");
        }

        mBillingClient.querySkuDetailsAsync(
                skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.

                        int code = billingResult.getResponseCode();
                        if (code == 0) {
                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (mCallBack != null) {
                                        mCallBack.payStep(orderId, "query_sku_v4", "query sku success");
                                    }
                                    launchBillingV4(activity, skuDetails, orderId);
                                }

                                return;
                            }
                        }

                        Log.d(TAG, "querySkuDetailsAsync error:");
                        billingResult.getDebugMessage();
                        if (mCallBack != null) {
                            mCallBack.payStep(orderId, "query_sku_v4", "query sku error. code:" + code);
                            mCallBack.payFailure(code, " Query sku by v4 error. code:" + code);
                        }
                    }
                }
        );
    }

    private String mOrderId = "";

    private boolean mIsConnected = false;

    /*
     * 拉起GooglePlay支付
     */
    @Deprecated
    private void launchBillingV4(Activity activity, SkuDetails skuDetails, String orderId) {
        if (mCallBack != null) {
            mCallBack.payStep(orderId, "launch_v4", "launch billing.");
        }
        Log.d(TAG, "GooglePayManager.launchBilling_v4");
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(orderId)
                .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        int code = billingResult.getResponseCode();
        if (code == 7) {// ITEM_ALREADY_OWNED
            Log.d(TAG, "launchBilling_v4.ITEM_ALREADY_OWNED");
        } else if (code != 0) {
            Log.d(TAG, "launchBilling_v4.FAILED");
            String debugMessage = billingResult.getDebugMessage();

            if (mCallBack != null) {
                mCallBack.payStep(orderId, "launch_v4", "launch billing failed. code:" + billingResult.getResponseCode());
                mCallBack.payFailure(billingResult.getResponseCode(), debugMessage);
            }
        }
    }


    private void payByV6(final Activity activity, String sku, final String orderId) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType("inapp")
                .build();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(product);

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Process the result.
                        int code = billingResult.getResponseCode();
                        if (code == 0) {
                            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    if (mCallBack != null) {
                                        mCallBack.payStep(orderId, "query_sku_v6", "query sku success");
                                    }
                                    launchBilling(activity, productDetails, orderId);
                                }

                                return;
                            }
                        }

                        Log.d(TAG, "queryProductDetailsAsync error:");
                        billingResult.getDebugMessage();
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
    private void launchBilling(Activity activity, ProductDetails productDetails, String orderId) {
        if (mCallBack != null) {
            mCallBack.payStep(orderId, "launch_v6", "launch billing.");
        }
        Log.d(TAG, "GooglePayManager.launchBilling_v6");
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(orderId)
                .build();

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        int code = billingResult.getResponseCode();
        if (code != 0) {
            Log.d(TAG, "launchBilling_v6.FAILED");
            String debugMessage = billingResult.getDebugMessage();

            if (mCallBack != null) {
                mCallBack.payStep(orderId, "launch_v6", "launch billing failed. code:" + billingResult.getResponseCode());
                mCallBack.payFailure(billingResult.getResponseCode(), debugMessage);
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
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                }
            };

            mBillingClient.acknowledgePurchase(acknowledgeParams, listener);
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

        final String orderId = parseOrderId(purchase);

        if (mCallBack != null) {
            mCallBack.payStep(orderId, "consume", "consume purchase start.");
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == 0) {
                    // Handle the success of the consume operation.
                    Log.d(TAG, "onConsumeResponse.OK");
                    if (mCallBack != null) {
                        mCallBack.payStep(orderId, "consume", "consume purchase success.");
                    }
                } else {
                    Log.d(TAG, "onConsumeResponse.ERROR");
                    if (mCallBack != null) {
                        mCallBack.payStep(orderId, "consume", "consume purchase failed. code:" + billingResult.getResponseCode());
                    }
                }
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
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

        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (purchases == null || purchases.isEmpty()) {
                            return;
                        }

                        Log.d(TAG, "GooglePayManager.purchases, size:" + purchases.size());

                        for (Purchase purchase : purchases) {
                            if (mCallBack != null) {

                                String orderId = parseOrderId(purchase);

                                mCallBack.payStep(orderId, "supplement_purchases", "supplement purchase start.");
                                mCallBack.paySuccess(purchase, purchase.getProducts().get(0), purchase.getPurchaseToken(), orderId, true);

                                handleConsumePurchase(purchase);
                            }
                        }
                    }
                }
        );
    }

    private String parseOrderId(Purchase purchase) {
        String orderId = "";
        if (purchase.getAccountIdentifiers() != null) {
            orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            if (orderId.isEmpty()) {
                orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }
        }

        return orderId;
    }
}
