/*
 * Checks the update mode that sends the player to a download page: the server asks for an update
 * with a full_url, init shows a confirm activity, and its yes button starts an ACTION_VIEW intent
 * for that page while the confirm screen stays open.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.FusionRoutes;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class BrowserUpdateTest {

    @Test
    public void browserUpdateOpensTheDownloadPage() throws Exception {
        // The page url is built from the running backend, so the intent data can be compared
        // exactly.
        String page = Game.backend().url() + "/download/page";
        UpdateTest.serverAsksForUpdate("4", "0", "1", "", new byte[0], "");
        // full_url is set after serverAsksForUpdate, and before init, because init reads it.
        FusionRoutes.UPDATE.put("full_url", page);
        Game.startInitialized();
        Activity confirm = UpdateTest.dialog("confirm");
        assertEquals("Cancel", UpdateTest.view(confirm, "lnfusion_update_no_btn").getText().toString());
        UpdateTest.view(confirm, "lnfusion_update_yes_btn").performClick();
        Intent browser = UpdateTest.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(page, browser.getDataString());
        // After starting the browser, the confirm activity is still not finishing.
        assertFalse(confirm.isFinishing());
    }
}
