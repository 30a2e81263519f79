package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrazo.sdk.SdkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Game;

/**
 * The program's start (README): the stand-in backend, then the manifest's launcher activity in Robolectric, which
 * starts the SDK. Then the game's Lua side logs in as a guest on the SDK's login screen and asks to exit, as a player
 * would; each call to Lua is printed as "[lua] ...". Not part of the test run; start it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity game = Game.startInitialized();
        System.out.println("started " + game.getClass().getName() + ", SDK initialised, channel " + SdkHelper.Instance());

        SdkHelper.onInitSDK();
        SdkHelper.login();
        Game.idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 5000);
        Intent screen = shadowOf(game).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
        System.out.println("login screen " + login.getClass().getSimpleName() + ": tapping the guest login");
        login.findViewById(login.getResources().getIdentifier("ln_ovs_guest_layout", "id", login.getPackageName())).performClick();
        Game.awaitLua("sdk_login_ok");

        SdkHelper.exit();
        Game.awaitLua("sdk_exit_sure");
    }
}
