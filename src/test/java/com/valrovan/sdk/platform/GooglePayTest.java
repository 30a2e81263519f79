package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.StandInBilling;
import com.jalrazo.sdk.SdkHelper;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.PayResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.backend.FusionRoutes;
import testsupport.Game;

/** The game's pay on the Google channel. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Before
    public void googleChannel() throws Exception {
        SdkAgent.setConfig("platform", "com.valrovan.sdk.platform.GooglePlatform");
        FusionRoutes.reset();
        // The tests look for step records in SDK_LOGS, so the init answer turns the SDK log on.
        FusionRoutes.INIT_FLAGS.put("is_sdk_log", "1");
        StandInBilling.reset();
    }

    /** What the game's charge listener hears. */
    static class Heard implements CallbackHandler.OnChargeListener {
        /**
         * A synchronized list, because the callbacks may arrive on a thread other than the test's.
         */
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onSuccess(PayResult result) {
            // Recorded as "paid <amount> <identify>"; a failure is recorded as "<code> <msg>", for
            // example "1 Pay failed, code:1".
            results.add("paid " + result.getAmount() + " " + result.getPayIdentify());
        }

        @Override
        public void onFailure(int code, String msg) {
            results.add(code + " " + msg);
        }

        String await() {
            // Returns only the first result. Tests that must rule out a second callback check
            // results.size() themselves.
            Game.idleUntil(() -> !results.isEmpty(), 10000);
            return results.get(0);
        }
    }

    /** A charge as the game makes it (SdkHelper.pay's own listener hears nothing). */
    static Heard charge(Activity game, String cpOrder, long amount) {
        Heard heard = new Heard();
        // The result of the charge goes to the listener passed here, heard.
        ValroVanSdk.getInstance(game).valroVanCharge(game, cpOrder, "Gold", amount, "s1", "Hero", "12", true,
                "ext-" + cpOrder, "g1", "http://game/cb", heard);
        return heard;
    }

    static FusionRoutes.Order order(String cpOrder) {
        // Waits until the backend has an order for this game order id, then fetches the first such
        // order.
        Game.idleUntil(() -> FusionRoutes.ORDERS.values().stream().anyMatch(o -> o.cpOrderId.equals(cpOrder)), 10000);
        return FusionRoutes.ORDERS.values().stream().filter(o -> o.cpOrderId.equals(cpOrder)).findFirst().get();
    }

    static boolean logged(String orderId, String type) {
        synchronized (FusionRoutes.SDK_LOGS) {
            for (Map<String, String> log : FusionRoutes.SDK_LOGS) {
                // A record counts only when both its order_id and its step type match.
                if (orderId.equals(log.get("order_id")) && type.equals(log.get("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void payFromTheGameOrdersAndAnUnpaidPurchaseFails() throws Exception {
        Activity game = GooglePlatformTest.start();
        String json = "{\"cpOrderID\":\"cp-1\",\"goodsName\":\"Gold\",\"amount\":600,\"serverIDStr\":\"s1\",\"gameRoleName\":\"Hero\","
                + "\"gameRoleLevelStr\":\"12\",\"Ext\":\"x1\",\"goodsIDStr\":\"g1\"";
        // Without paycburl no order is made, so only the second call creates one.
        SdkHelper.pay(json + "}");                                  // no paycburl: no charge
        SdkHelper.pay(json + ",\"paycburl\":\"http://game/cb\"}");
        FusionRoutes.Order order = order("cp-1");
        assertEquals(600, order.amount);
        assertEquals("x1", order.ext);
        Game.idleUntil(() -> logged(order.orderId, "launch_v6"), 10000);   // launched (answered unpaid)
        // Two pay calls, but the backend holds exactly one order.
        assertEquals(1, FusionRoutes.ORDERS.size());
        Game.idleUntil(() -> logged(order.orderId, "query_sku_v6"), 10000); // the steps are sent apart: any order

        // No allowNextPurchase beforehand, so this purchase comes back unpaid and fails with code
        // 1.
        assertEquals("1 Pay failed, code:1", charge(game, "cp-2", 600).await());
        // Turning off product-details support sends the next pay down the v4 SKU query, which is
        // logged as query_sku_v4.
        StandInBilling.setProductDetailsSupported(false);
        assertEquals("1 Pay failed, code:1", charge(game, "cp-3", 600).await());
        String v4Order = order("cp-3").orderId;
        Game.idleUntil(() -> logged(v4Order, "query_sku_v4"), 10000);
        // No unpaid purchase was ever notified to the backend.
        assertTrue(FusionRoutes.PURCHASES.isEmpty());
    }

    @Test
    public void aPaidPurchaseIsNotifiedThenConsumed() throws Exception {
        Activity game = GooglePlatformTest.start();
        StandInBilling.allowNextPurchase();
        Heard heard = charge(game, "cp-5", 600);
        // The listener hears an amount of 0 and the identifier "googleplay".
        assertEquals("paid 0 googleplay", heard.await());
        String[] paid = FusionRoutes.PURCHASES.get(0);
        assertEquals(order("cp-5").orderId, paid[0]);
        // For a 600 charge, the purchase notified to the backend is for product gold_600.
        assertEquals("gold_600", paid[1]);
        Game.idleUntil(() -> StandInBilling.isConsumed(paid[2]), 5000);
        Game.idleUntil(() -> logged(paid[0], "consume"), 5000);
        // Consuming the purchase afterwards does not call the listener again.
        assertEquals(1, heard.results.size());
    }
}
