package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valrovan.sdk.common.FusionSdkContext;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendSetup;
import standin.backend.StandInBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the program as its host does: the manifest's launcher activity, with the stand-in backend running. */
public final class Game {
    private Game() {
    }

    /** Opens the launcher activity named by the manifest; the phone permission is granted first when asked. */
    public static Activity start(boolean grantPhone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (grantPhone) {
            // Granted before launch, so the permission check made at start already sees it.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Starts the stand-in backend on this machine (the channel config points the SDK at it). */
    public static StandInBackend backend() throws Exception {
        return BackendSetup.start();
    }

    /** The backend, then the program; returns once the SDK init the game started has succeeded. */
    public static Activity startInitialized() throws Exception {
        // The backend must be up before the launch, because the SDK init runs while the activity
        // starts.
        backend();
        Activity activity = start(true);
        // Both the fusion and the official init must report success, within 10 s.
        idleUntil(() -> FusionSdkContext.isInitSucc() && com.valrovan.official.common.ValroVanContext.isInitSucc(), 10000);
        return activity;
    }

    /** Runs the main looper until the condition holds, while other threads (network, GL) work. */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        // With millis 0, the condition gets about one try before the timeout throws.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The condition is checked after the looper is idled, so it sees whatever the queued
            // main-thread tasks changed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Sleeps 10 ms between rounds so that network and GL threads can make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the Lua side has been told so far. */
    public static List<String> lua() {
        // Copies under the lock on CALLS, so callers iterate over a snapshot while bridge threads
        // keep adding calls.
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            return new ArrayList<>(Cocos2dxLuaJavaBridge.CALLS);
        }
    }

    /** Waits until Lua has been told something that contains the text, and returns that call. */
    public static String awaitLua(String text) {
        final String[] found = new String[1];
        idleUntil(() -> {
            for (String call : lua()) {
                if (call.contains(text)) {
                    // The earliest matching call wins, so a text already heard before matches
                    // again at once.
                    found[0] = call;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }
}
