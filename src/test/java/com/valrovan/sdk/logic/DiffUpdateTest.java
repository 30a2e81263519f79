/*
 * Checks that a diff update rebuilds the next APK from the installed APK and a bsdiff patch. The
 * setup writes two random APKs that differ only in a 3000-byte window and runs the bsdiff
 * command-line tool to make the patch. It then points the application's sourceDir at the old file.
 * The first test gets the update through the backend's init answer, then checks the rebuilt file
 * offered for install, the Exit button, and that PatchUtil refuses a broken patch or a missing
 * source. The second test drives the older DiffUpdateDialogActivity through a download that is
 * served in two halves, cancelled between them and resumed with a Range request.
 */
package com.valrovan.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrazo.sdk.SdkHelper;
import com.valrovan.activity.DiffUpdateDialogActivity;
import com.valrovan.sdk.so.PatchUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.backend.FusionRoutes;
import testsupport.Game;

/** Diff updates: the new APK built from the installed one and a bsdiff patch (ApkPatchLibrary). */
@RunWith(RobolectricTestRunner.class)
public class DiffUpdateTest {
    private byte[] installed;
    private byte[] next;
    private byte[] patch;

    /** The installed APK, the next version, and the patch Debian's bsdiff makes between them. */
    @Before
    public void apks() throws Exception {
        // A fresh temporary directory for each run, so the three files never collide with those of
        // an earlier test.
        File dir = Files.createTempDirectory("apks").toFile();
        // A fixed seed gives the same bytes on every run, because UpdateTest.bytes fills the array
        // from Random(seed).
        installed = UpdateTest.bytes(120 * 1024, 5);
        next = installed.clone();
        // Overwrites bytes 5000 to 7999 with 3000 bytes from another seed, so next differs from
        // installed only in that window.
        System.arraycopy(UpdateTest.bytes(3000, 6), 0, next, 5000, 3000);
        File old = new File(dir, "old.apk");
        File neu = new File(dir, "new.apk");
        File diff = new File(dir, "p.patch");
        Files.write(old.toPath(), installed);
        Files.write(neu.toPath(), next);
        // Needs bsdiff on the PATH. Any non-zero exit fails the setup before either test runs.
        assertEquals(0, new ProcessBuilder("bsdiff", old.getPath(), neu.getPath(), diff.getPath()).start().waitFor());
        patch = Files.readAllBytes(diff.toPath());
        // From here on, the installed APK the app reports is the old file, and the refusal checks
        // pass this same path to createPatch.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = old.getPath();
    }

    @Test
    public void forcedDiffUpdateBuildsTheNewApkAndOffersItsInstall() throws Exception {
        // Puts the patch bytes on the backend under this name and returns the URL to fetch them
        // from.
        String url = FusionRoutes.serveFile(Game.backend(), "v2.patch", patch);
        // Type "2" with the patch as the download: its MD5 and length describe the patch, while
        // the next APK's MD5 goes in full_md5.
        UpdateTest.serverAsksForUpdate("2", "1", "1", url, patch, UpdateTest.md5(next));
        Activity game = Game.startInitialized();
        AppCompatUpdateManager manager = AppCompatUpdateManager.getInstance();
        // Fails if the manager has not reached the complete state within 10 seconds.
        Game.idleUntil(() -> manager.getState() == AppCompatUpdateManager.STATE_COMPLATE, 10000);

        // With the forced update done, login is expected to bring up the install dialog instead.
        SdkHelper.login();
        Activity install = UpdateTest.dialog("install");
        // The file the install dialog points to must match the next APK byte for byte, which shows
        // the patch was applied to sourceDir.
        assertArrayEquals(next, Files.readAllBytes(new File(install.getIntent().getStringExtra("extra_path")).toPath()));
        UpdateTest.view(install, "lnfusion_update_no_btn").performClick(); // "Exit" leaves the game
        // ShadowProcess records the kill rather than ending the JVM, so the test can assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // a patch that does not fit, or no installed file, is refused
        File out = new File(game.getCacheDir(), "out.apk");
        File bad = new File(game.getCacheDir(), "bad.patch");
        Files.write(bad.toPath(), "BSDIFF40 not a patch".getBytes());
        // The arguments are old file, output and patch. A file that starts with the bsdiff magic
        // but holds junk must give a non-zero result.
        assertNotEquals(0, PatchUtil.createPatch(game.getApplicationInfo().sourceDir, out.getPath(), bad.getPath()));
        // A source path that does not exist must also give a non-zero result.
        assertNotEquals(0, PatchUtil.createPatch(out.getPath() + ".none", out.getPath(), bad.getPath()));
        // Neither refused call may leave a partial output file behind.
        assertTrue(!out.exists());
    }

    @Test
    public void oldDiffDialogDownloadsCancelsResumesAndMerges() throws Exception {
        // start holds back the first half of the first response; rest keeps that response open
        // until the cancel has happened.
        CountDownLatch start = new CountDownLatch(1);
        CountDownLatch rest = new CountDownLatch(1);
        // Collects each request's Range header, with "null" recorded for a request that has none.
        List<String> ranges = UpdateTest.serveInHalves("/test/old/", patch, start, rest);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DiffUpdateDialogActivity.showDiffUpdateDialog(host, UpdateTest.md5(next), Game.backend().url() + "/test/old/v2.patch", "notes", false);
        // Skips any other started intents until it reaches the dialog's intent, which it then
        // builds as an activity.
        Intent intent = UpdateTest.started(i -> i.getComponent().getClassName().equals(DiffUpdateDialogActivity.class.getName()));
        Activity dialog = Robolectric.buildActivity(DiffUpdateDialogActivity.class, intent).setup().get();
        TextView button = UpdateTest.view(dialog, "lnfusion_diffupdate_ok_btn");
        ProgressBar bar = dialog.findViewById(dialog.getResources().getIdentifier("lnfusion_diffupdate_progressbar", "id", dialog.getPackageName()));

        // The first click starts the download, so the button turns into a pause control.
        button.performClick();
        assertEquals("Pause", button.getText().toString());
        start.countDown();
        // The percent expected once half the patch has arrived, using integer division. For a
        // 1001-byte patch: 500 * 100 / 1001 = 49.
        int half = (patch.length / 2) * 100 / patch.length;
        Game.idleUntil(() -> bar.getProgress() == half, 10000);
        // Clicking while downloading cancels the download, but the bytes already written are kept.
        button.performClick(); // cancels; what came stays
        // Lets the server thread finish the first exchange now that the client has let it go.
        rest.countDown();
        assertEquals("Update now", button.getText().toString());
        assertTrue(!AppUpdateManager.getInstance().isDownloading());

        // The second request must resume from the bytes already kept, not start again from zero.
        button.performClick(); // goes on from there
        Game.idleUntil(() -> "Install now".equals(button.getText().toString()), 10000);
        // The second recorded header, so the resume asked from exactly the half-way byte.
        assertEquals("bytes=" + patch.length / 2 + "-", ranges.get(1));
        Intent installer = UpdateTest.started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The installer intent's data path points at the merged APK, which must equal next.
        assertArrayEquals(next, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }
}
