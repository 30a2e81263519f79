/*
 * Checks a forced full update (type "3") whose served file, from seed 8, does not match the
 * advertised MD5 of the seed-7 bytes. The download therefore fails its check. Pressing Retry must
 * send the manager back to STATE_CONFIRM and show a fresh confirm dialog, not a resume of the bad
 * file.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.FusionRoutes;
import testsupport.Game;

/** A forced full update whose file fails its check: Retry runs a fresh check, which finds no earlier download. */
@RunWith(RobolectricTestRunner.class)
public class FullUpdateRetryTest {

    @Test
    public void retryAfterABadFileConfirmsTheUpdateAgain() throws Exception {
        byte[] apk = UpdateTest.bytes(20 * 1024, 7);
        // These bytes differ from apk, so the MD5 sent in the update answer can never match what
        // is downloaded.
        String url = FusionRoutes.serveFile(Game.backend(), "bad.apk", UpdateTest.bytes(20 * 1024, 8));
        UpdateTest.serverAsksForUpdate("3", "1", "1", url, apk, "");
        Game.startInitialized();
        AppCompatUpdateManager manager = AppCompatUpdateManager.getInstance();
        Activity confirm = UpdateTest.dialog("confirm");
        assertEquals(AppCompatUpdateManager.STATE_CONFIRM, manager.getState()); // nothing downloaded yet, nothing failed
        UpdateTest.view(confirm, "lnfusion_update_yes_btn").performClick();

        Activity failed = UpdateTest.dialog("update");
        // Waits for the failure text itself, because it appears only after the download has
        // finished and been checked.
        Game.idleUntil(() -> "File check (MD5) failed".equals(UpdateTest.view(failed, "lnfusion_update_notice_txt").getText().toString()), 10000);
        UpdateTest.view(failed, "lnfusion_update_yes_btn").performClick(); // Retry
        Activity again = UpdateTest.dialog("confirm");
        assertEquals(AppCompatUpdateManager.STATE_CONFIRM, manager.getState());
        // The confirm dialog shows "Update now", as it does for a first-time update.
        assertEquals("Update now", UpdateTest.view(again, "lnfusion_update_yes_btn").getText().toString());
    }
}
