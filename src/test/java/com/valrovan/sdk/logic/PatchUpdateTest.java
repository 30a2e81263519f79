/*
 * Checks a forced patch update (type "1") through three rounds against the same dialog. First the
 * served bytes do not match the advertised MD5. Then the file is gone from the backend, so the
 * retry's download fails. Finally the correct bytes are served and the update completes. Each
 * Retry click runs a new check and download. On success the dialog finishes, a toast is shown, and
 * after a delay the game activity is relaunched with CLEAR_TASK and the process is killed.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.jalrazo.sdk.SdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.backend.FusionRoutes;
import testsupport.Game;

/** A forced patch update: a bad file (602), a failed download (401), then done and the restart. */
@RunWith(RobolectricTestRunner.class)
public class PatchUpdateTest {

    @Test
    public void forcedPatchUpdateRefusesABadFileRetriesAndRestartsWhenDone() throws Exception {
        byte[] patch = UpdateTest.bytes(40 * 1024, 1);
        // Seed 2 is served while the MD5 is taken from the seed-1 patch, so the first download
        // fails its check.
        String url = FusionRoutes.serveFile(Game.backend(), "res.patch", UpdateTest.bytes(40 * 1024, 2));
        UpdateTest.serverAsksForUpdate("1", "1", "1", url, patch, "");
        Game.startInitialized();
        AppCompatUpdateManager manager = AppCompatUpdateManager.getInstance();
        Game.idleUntil(() -> manager.getState() == AppCompatUpdateManager.STATE_MD5_FAIL, 10000);

        SdkHelper.login(); // held back: the update is shown again
        Activity dialog = UpdateTest.dialog("update");
        assertEquals("File check (MD5) failed", UpdateTest.view(dialog, "lnfusion_update_notice_txt").getText().toString());
        // After an MD5 failure the secondary button reads "OK"; after the network failure below it
        // reads "Exit".
        assertEquals("OK", UpdateTest.view(dialog, "lnfusion_update_no_btn").getText().toString());

        // Removes every served file, so the retried download gets no file and fails as a network
        // error.
        FusionRoutes.FILES.clear();
        UpdateTest.view(dialog, "lnfusion_update_yes_btn").performClick(); // retry: checks again, downloads again
        Game.idleUntil(() -> manager.getState() == AppCompatUpdateManager.STATE_DOWNLOAD_FAIL, 10000);
        Game.idleUntil(() -> "Network error".equals(UpdateTest.view(dialog, "lnfusion_update_notice_txt").getText().toString()), 10000);
        assertEquals("Exit", UpdateTest.view(dialog, "lnfusion_update_no_btn").getText().toString());

        // Serves the bytes whose MD5 was advertised, under the same URL, so the next retry
        // succeeds.
        FusionRoutes.serveFile(Game.backend(), "res.patch", patch);
        UpdateTest.view(dialog, "lnfusion_update_yes_btn").performClick();
        Game.idleUntil(dialog::isFinishing, 10000);
        assertEquals(AppCompatUpdateManager.STATE_COMPLATE, manager.getState());
        assertEquals("Update complete, restarting", ShadowToast.getTextOfLatestToast());

        // Advances the main looper by two seconds so the restart the SDK has queued can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent restart = UpdateTest.started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(AppActivity.class.getName()));
        // CLEAR_TASK must be set on the relaunch intent, so the old activities do not survive the
        // restart.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
