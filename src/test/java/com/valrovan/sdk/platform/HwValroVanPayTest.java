package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.StandInBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.OfficialRoutes;
import testsupport.Game;

/** The game's pay on the channel config's own platform, HwValroVanPlatform, through the official Api. */
@RunWith(RobolectricTestRunner.class)
public class HwValroVanPayTest {

    @Test
    public void chargeGoesThroughTheOfficialOrderAndBilling() throws Exception {
        Activity game = Game.startInitialized();
        assertEquals("1 Pay failed, code:1", GooglePayTest.charge(game, "cp-h1", 600).await());

        StandInBilling.allowNextPurchase();
        GooglePayTest.Heard paid = GooglePayTest.charge(game, "cp-h2", 600);
        String heard = paid.await();
        String fusionOrder = GooglePayTest.order("cp-h2").orderId;
        // The fusion order id is what the official backend stores as cpOrderId, which links the
        // two orders. The game then hears the official orderId.
        OfficialRoutes.Order order = OfficialRoutes.orders().stream().filter(o -> o.cpOrderId.equals(fusionOrder)).findFirst().get();
        assertEquals("paid 600 " + order.orderId, heard);
        assertEquals("1", order.status);
        assertEquals("gold_600", order.sku);
        // Consumption can finish after the game hears the result, so the test idles for up to five
        // seconds before it checks that nothing is still owned.
        Game.idleUntil(() -> StandInBilling.isConsumed(order.purchaseToken), 5000);
        assertTrue(StandInBilling.ownedPurchases().isEmpty());
    }
}
