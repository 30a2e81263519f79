package com.valrovan.official.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrazo.sdk.SdkHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInBackend;
import testsupport.Game;

/** Drives the SDK's screens as a player would, for the tests of this package. */
final class Screens {
    /**
     * This is set by startGame; str reads resources through it, so startGame must run first.
     */
    static Activity game;

    private Screens() {
    }

    /** The program started as its host does, the game's user listener set as Lua sets it. */
    static Activity startGame() throws Exception {
        game = Game.startInitialized();
        // Lua calls made during init are cleared, so later luaArgs and luaTold see only what the
        // test causes.
        SdkHelper.onInitSDK();
        forgetLua();
        return game;
    }

    static void forgetLua() {
        // The list is cleared while holding its monitor, so this cannot interleave with other code
        // that locks CALLS.
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            Cocos2dxLuaJavaBridge.CALLS.clear();
        }
    }

    /** Waits for the next started screen of this type (others started meanwhile are passed over) and opens it. */
    static <T extends Activity> T next(Class<T> type) {
        // Every started intent polled here is consumed, and one of another type is dropped. A
        // later next for that type will not see it.
        final Intent[] found = new Intent[1];
        Game.idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** SdkHelper.login as Lua calls it, and the login screen it opens. */
    static OverSeaLoginActivity loginScreen() {
        SdkHelper.login();
        return next(OverSeaLoginActivity.class);
    }

    /**
     * An unknown id name gives resource id 0, so the view is null and the assertion names the id.
     */
    static View view(Activity a, String id) {
        View v = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        assertTrue("no view " + id, v != null);
        return v;
    }

    static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static String str(String name) {
        Activity a = game;
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    /** Waits until the latest toast says this. */
    static void awaitToast(String text) {
        Game.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
    }

    /** The arguments of the first call of this Lua function, waiting for it. */
    static JSONArray luaArgs(String function) throws Exception {
        // The quoted function name is matched in the recorded call. The text between the first '('
        // and the last ')' must be a JSON object with an "args" array.
        String call = Game.awaitLua("\"" + function + "\"");
        return new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'))).getJSONArray("args");
    }

    /**
     * This does not wait: it sees only calls already recorded.
     */
    static boolean luaTold(String function) {
        for (String call : Game.lua()) {
            if (call.contains("\"" + function + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** How many official account calls the backend has had. */
    static long accountCalls() throws Exception {
        StandInBackend b = Game.backend();
        synchronized (b.calls) {
            // Only calls to paths starting with /official/user/ are counted.
            return b.calls.stream().filter(c -> c.startsWith("/official/user/")).count();
        }
    }

    static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(text));
    }
}
