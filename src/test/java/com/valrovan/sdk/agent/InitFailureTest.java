/*
 * Takes init through three failures and then a recovery. With no server the game's own init fails
 * with -103. A wrong fusion secret, and then a wrong official ln_appkey, each answer with the
 * backend's BAD_SIGN code and "sign error". No failure stops a later init: an init with no
 * listener still logs "init done", and the next init's listener hears "ok".
 */
package com.valrovan.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.open.ValroVanSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.backend.BackendSetup;
import standin.backend.StandInBackend;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @Test
    public void serverDownAndWrongSecretsFailWithACodeAndALaterInitTriesAgain() throws Exception {
        // Game.start(true) starts without the backend, so the launch init fails; the wait reads
        // the failure line under the SdkAgent log tag.
        Activity activity = Game.start(true); // no server: the game's own init fails
        Game.idleUntil(() -> ShadowLog.getLogsForTag("lnsdk-SdkAgent").stream().anyMatch(l -> l.msg.startsWith("init failed: -103 ")), 10000);
        InitTest.Heard heard = new InitTest.Heard();
        ValroVanSdk sdk = ValroVanSdk.getInstance(activity);
        sdk.valroVanInit(activity, InitTest.app(BackendSetup.FUSION_APP_SECRET), heard);
        String down = heard.await();
        // The answer is the code, a space and a non-empty message; a length above 5 needs at least
        // one character after "-103 ".
        assertTrue(down, down.startsWith("-103 ") && down.length() > 5);

        // The backend starts here, so every later init reaches it.
        Game.backend();
        sdk.valroVanInit(activity, InitTest.app("wrong secret"), heard);
        assertEquals(StandInBackend.BAD_SIGN + " sign error", heard.await());
        // A rejected fusion init leaves initResult unset.
        assertNull(FusionSdkContext.initResult);

        // the official init fails on its own secret, and is tried again by the next init
        SdkAgent.setConfig("ln_appkey", "wrong official secret");
        sdk.valroVanInit(activity, InitTest.app(BackendSetup.FUSION_APP_SECRET), heard);
        assertEquals(StandInBackend.BAD_SIGN + " sign error", heard.await());
        assertFalse(ValroVanContext.isInitSucc());
        // Clearing the override lets the next init use the normal official key.
        SdkAgent.setConfig("ln_appkey", null);

        // A null listener must be accepted; success is seen only through the log line.
        sdk.valroVanInit(activity, InitTest.app(BackendSetup.FUSION_APP_SECRET), null);   // a game that does not listen
        Game.idleUntil(() -> ShadowLog.getLogsForTag("lnsdk-SdkAgent").stream().anyMatch(l -> l.msg.equals("init done")), 10000);
        assertTrue(ValroVanContext.isInitSucc());
        // Once init has succeeded, the listener hears "ok".
        sdk.valroVanInit(activity, InitTest.app(BackendSetup.FUSION_APP_SECRET), heard);
        assertEquals("ok", heard.await());
    }
}
