package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalrazo.sdk.SdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Game;

/**
 * The program's start (README): the stand-in backend, then the manifest's launcher activity in Robolectric, which
 * starts the SDK. Then the game's Lua side logs in as a guest on the SDK's login screen, goes on from the guest
 * notice, and asks to exit, as a player would; each call to Lua is printed as "[lua] ...".
 * Not part of the test run; start it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity game = Game.startInitialized();
        System.out.println("started " + game.getClass().getName() + ", SDK initialised, channel " + SdkHelper.Instance());

        SdkHelper.onInitSDK();
        SdkHelper.login();
        // Each screen is built from the next activity started on the application, as the system
        // would launch it.
        Activity login = nextScreen();
        System.out.println("screen " + login.getClass().getSimpleName() + ": tapping the guest login");
        tap(login, "ln_ovs_guest_layout");
        Activity notice = nextScreen();
        System.out.println("screen " + notice.getClass().getSimpleName() + ": tapping play");
        tap(notice, "ln_ovs_save_notice_play_btn");
        Game.awaitLua("sdk_login_ok");

        SdkHelper.exit();
        Game.awaitLua("sdk_exit_sure");
    }

    private static Activity nextScreen() throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait; the queue is
        // polled for up to 10 s.
        Game.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        // asSubclass throws if the started class is not an Activity.
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }

    private static void tap(Activity screen, String id) {
        // The view is looked up by resource name; an unknown name gives id 0, so findViewById
        // returns null and the click throws.
        screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())).performClick();
    }
}
