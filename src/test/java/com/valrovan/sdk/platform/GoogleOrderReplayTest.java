package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.StandInBilling;
import com.valrovan.sdk.agent.SdkAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import standin.backend.FusionRoutes;
import testsupport.Game;

/** A Google purchase whose notify failed is kept, and sent again without telling the game twice. */
@RunWith(RobolectricTestRunner.class)
public class GoogleOrderReplayTest {

    @Test
    public void aFailedNotifyIsSavedToldOnceAndReplayed() throws Exception {
        SdkAgent.setConfig("platform", "com.valrovan.sdk.platform.GooglePlatform");
        Activity game = GooglePlatformTest.start();
        SharedPreferences saved = game.getSharedPreferences("google_order", Context.MODE_PRIVATE);

        // The next notify fails, so the paid purchase has to be saved locally.
        FusionRoutes.FAIL_NEXT_NOTIFIES.set(1);
        StandInBilling.allowNextPurchase();
        GooglePayTest.Heard first = GooglePayTest.charge(game, "cp-7", 600);
        assertEquals("5000 server busy", first.await());
        FusionRoutes.Order order = GooglePayTest.order("cp-7");
        // The saved entry is keyed by order id, and its value holds the product id.
        assertTrue(saved.getString(order.orderId, "").contains("gold_600"));
        // The backend has not recorded the purchase while the notify fails.
        assertTrue(FusionRoutes.PURCHASES.isEmpty());

        // the next pay sends the saved order first; its listener hears only its own (unpaid) result
        GooglePayTest.Heard second = GooglePayTest.charge(game, "cp-8", 300);
        // No purchase is allowed for cp-8, so it fails. Its listener hears only that failure, not
        // the replayed order.
        assertEquals("1 Pay failed, code:1", second.await());
        // The replay is recorded and its saved entry removed.
        Game.idleUntil(() -> FusionRoutes.PURCHASES.size() == 1 && !saved.contains(order.orderId), 5000);
        String token = FusionRoutes.PURCHASES.get(0)[2];
        assertEquals(order.orderId, FusionRoutes.PURCHASES.get(0)[0]);
        assertFalse(StandInBilling.isConsumed(token));    // a replayed order has no purchase to consume

        // the owned purchase is supplemented a minute after the pay, and consumed
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        Game.idleUntil(() -> StandInBilling.isConsumed(token) && order.notifies == 2, 5000);

        // an order saved at the end of a session is sent by the next start's init
        FusionRoutes.FAIL_NEXT_NOTIFIES.set(1);
        StandInBilling.allowNextPurchase();
        GooglePayTest.Heard third = GooglePayTest.charge(game, "cp-9", 900);
        assertEquals("5000 server busy", third.await());
        String lost = GooglePayTest.order("cp-9").orderId;
        assertTrue(saved.contains(lost));
        Properties config = new Properties();
        config.load(game.getAssets().open(SdkAgent.CONFIG_FILE));
        // A fresh platform init stands for the next start; its init sends the saved order.
        new GooglePlatform().init(game, config, null);
        Game.idleUntil(() -> FusionRoutes.PURCHASES.size() == 2 && !saved.contains(lost), 5000);
        // Leaves time for any late second callback before counting.
        Game.idleUntil(() -> true, 300);
        // Each listener heard exactly one result despite the replays.
        assertEquals(1, first.results.size());
        assertEquals(1, second.results.size());
        assertEquals(1, third.results.size());
    }
}
