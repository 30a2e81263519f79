package com.valrovan.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.sdk.SdkHelper;
import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.sdk.open.CallbackHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import standin.backend.FusionRoutes;
import standin.backend.StandInBackend;
import testsupport.Game;

/** The update after init (full update, forced): confirm, download with pause and resume, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Asks for an update in the init answer, and sets the update check's answer. */
    static void serverAsksForUpdate(String type, String force, String confirm, String url, byte[] file, String fullMd5) throws Exception {
        // This flag in the init answer is what leads the SDK to run the update check whose answer
        // is filled in below.
        FusionRoutes.INIT_FLAGS.put("is_update", "1");
        FusionRoutes.UPDATE.put("update_type", type);
        FusionRoutes.UPDATE.put("is_force", force);
        FusionRoutes.UPDATE.put("is_confirm", confirm);
        FusionRoutes.UPDATE.put("url", url);
        // The MD5 and length always describe the file argument. full_md5 is passed separately and
        // is empty except for diff updates.
        FusionRoutes.UPDATE.put("md5", md5(file));
        FusionRoutes.UPDATE.put("length", String.valueOf(file.length));
        FusionRoutes.UPDATE.put("full_md5", fullMd5);
    }

    static String md5(byte[] bytes) throws Exception {
        // A signum of 1 keeps the digest positive, and %032x restores leading zeros. A digest
        // starting 0x0a would otherwise print only 31 hex characters.
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** Waits for the next started activity that matches, and passes over the others. */
    static Intent started(Predicate<Intent> match) {
        // A one-element array, so the lambda can hand the match back out.
        final Intent[] found = new Intent[1];
        Game.idleUntil(() -> {
            Intent next;
            // getNextStartedActivity removes each intent it returns, so non-matching intents are
            // dropped and later calls do not see them again.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    /** Opens the next update dialog of the mode ("confirm", "update", "install"). */
    static Activity dialog(String mode) {
        // Update dialogs are told apart only by their extra_dialog_type extra.
        Intent intent = started(i -> mode.equals(i.getStringExtra("extra_dialog_type")));
        return Robolectric.buildActivity(CompatUpdateDialogActivity.class, intent).setup().get();
    }

    static TextView view(Activity a, String name) {
        // Looks the id up by resource name at run time, because the ids live in the SDK's
        // resources.
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    static byte[] bytes(int size, long seed) {
        byte[] b = new byte[size];
        // The same size and seed always give the same bytes, so MD5s and offsets are the same on
        // every run.
        new Random(seed).nextBytes(b);
        return b;
    }

    static long breakPoint(File file) {
        // Reads the first 8 bytes of the file as a big-endian long.
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file))) {
            return in.readLong();
        } catch (Exception e) {
            // Returns -1 while the file is missing or still shorter than 8 bytes, so a polling
            // loop simply keeps waiting.
            return -1;
        }
    }

    /**
     * Serves the file at path: a request without Range gets the first half once start opens, and
     * the rest only after rest opens; a Range request gets the bytes from there on (206).
     * Returns the Range headers asked, oldest first.
     */
    static List<String> serveInHalves(String path, byte[] file, CountDownLatch start, CountDownLatch rest) throws Exception {
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        Game.backend().handle(path, exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Skips the 6 characters of "bytes=" and reads up to the dash. For example,
            // "bytes=120832-" gives 120832.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            // Declares the full remaining length even for the first request, which writes only
            // half before it stalls. The client therefore sees an unfinished body.
            exchange.sendResponseHeaders(range == null ? 200 : 206, file.length - from);
            OutputStream out = exchange.getResponseBody();
            try {
                // Nothing is written until the test opens start, which lets it set up its checks
                // first.
                start.await();
                // The first request writes file.length / 2 bytes; a Range request writes
                // everything from its offset.
                out.write(file, from, range == null ? file.length / 2 : file.length - from);
                out.flush();
                if (range == null) {
                    // Keeps the first connection open until rest opens, so the download stays
                    // paused at exactly half.
                    rest.await();
                }
                // Exceptions are swallowed, because the client may drop the connection when it
                // pauses or cancels.
                out.close();
            } catch (Exception ignored) {
            }
        });
        return ranges;
    }

    @Test
    public void forcedFullUpdateIsConfirmedDownloadedPausedResumedAndInstalled() throws Exception {
        // 256 KB, so half is 131072 bytes and resuming 10 KB earlier asks from 120832.
        final byte[] apk = bytes(256 * 1024, 3);
        final CountDownLatch start = new CountDownLatch(1);
        final CountDownLatch rest = new CountDownLatch(1);
        StandInBackend backend = Game.backend();
        List<String> ranges = serveInHalves("/test/apk/", apk, start, rest);
        serverAsksForUpdate("3", "1", "1", backend.url() + "/test/apk/new.apk", apk, "");
        final List<String> compat = new ArrayList<>();
        // Records each compat action the SDK reports to the game, as a JSON string.
        CallbackHandler.setCompatListener(action -> compat.add(action));

        Activity game = Game.startInitialized();
        Activity confirm = dialog("confirm");
        // The first compat action carries the update answer's is_force in its data object.
        assertEquals("1", new JSONObject(compat.get(0)).getJSONObject("data").getString("is_force"));
        assertEquals(game.getPackageName(), FusionRoutes.UPDATE_CHECKS.get(0).get("package_name"));
        assertEquals("Update now", view(confirm, "lnfusion_update_yes_btn").getText().toString());
        assertEquals("Exit", view(confirm, "lnfusion_update_no_btn").getText().toString());
        view(confirm, "lnfusion_update_yes_btn").performClick();
        assertTrue(confirm.isFinishing());

        Activity progress = dialog("update");
        start.countDown();
        TextView percent = view(progress, "lnfusion_update_progress_txt");
        // The progress text reaches 50% once the first half has been delivered and the server is
        // stalled.
        Game.idleUntil(() -> "50%".equals(percent.getText().toString()), 10000);
        assertEquals(View.VISIBLE, percent.getVisibility());

        File kept = new File(game.getFilesDir(), "valrovan/update/" + md5(apk) + ".downloading"); // no other app can write there
        // Waits until the first long of the partial file equals 131072, the bytes received so far.
        Game.idleUntil(() -> breakPoint(kept) == apk.length / 2, 10000); // the break point is kept
        AppCompatUpdateManager manager = AppCompatUpdateManager.getInstance();
        manager.getDownloader().pause();
        rest.countDown();
        // Checked after rest is released, so the closed first response has not moved the manager
        // out of the pause state.
        assertEquals(AppCompatUpdateManager.STATE_PAUSE, manager.getState());
        manager.getDownloader().fullUpdate(); // goes on from the break point kept, less 10 KB
        Activity install = dialog("install");
        // 262144 / 2 - 10240 = 120832, so the second request must be "bytes=120832-".
        assertEquals("bytes=" + (apk.length / 2 - 10 * 1024) + "-", ranges.get(1));
        assertEquals(AppCompatUpdateManager.STATE_COMPLATE, manager.getState());
        // The progress dialog closes once the install dialog has been opened.
        assertTrue(progress.isFinishing());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getIntent().getStringExtra("extra_path")).toPath()));

        view(install, "lnfusion_update_yes_btn").performClick();
        Intent installer = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        // The installer intent carries the standard APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer.getType());

        SdkHelper.login(); // the forced update holds the login back and offers the install again
        assertEquals("Install", view(dialog("install"), "lnfusion_update_yes_btn").getText().toString());
        // Login opened only the install dialog again, and nothing else was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
