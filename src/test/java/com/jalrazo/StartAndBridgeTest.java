/*
 * Robolectric tests that start the game through Game.start and then drive its Java side. The
 * permission tests start it with false; the bridge tests start it with true and read back the Lua
 * scripts through Game.awaitLua. They cover the phone-permission request and its re-check after
 * the settings screen, ReflectionHelper's calls into Lua and its reflective static and stacked
 * calls, and AppMgr's app and process lists. They also cover AssetManager.list and the thread on
 * which BuglyHelper.testCrash fails.
 */
package com.jalrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class StartAndBridgeTest {

    /**
     * Counts AppActivity's "permissions granted" log lines, so each test can see how many times
     * the notifier ran: 0 before a grant, 1 after.
     */
    private static long granted() {
        return ShadowLog.getLogsForTag(PermissionMgr.Tag).stream().filter(l -> l.msg.contains("permissions granted")).count();
    }

    @Test
    public void startAsksForThePhonePermissionAndGoesOnWhenGranted() throws Exception {
        Activity activity = Game.start(false);
        assertTrue(activity instanceof AppActivity);
        // The first thing asked for at start is READ_PHONE_STATE, and nothing is granted yet.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, granted());

        // The shadow application must hold the permission before the result is delivered;
        // otherwise the manager's own check would still find it missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted());
    }

    @Test
    public void returningFromTheSettingsScreenChecksAgain() throws Exception {
        Activity activity = Game.start(false);
        PermissionMgr.gotoSeting();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button of the settings prompt starts the app-details settings screen for a
        // result; idling the main looper lets that start happen before the test looks for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent settings;
        // Every started-for-result intent is taken in order until the settings one appears, so the
        // earlier permission request is skipped.
        do { // passes over the permission request made at the start
            settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A cancelled result is enough: after the permission is granted, coming back from settings
        // fires the notifier once.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, granted());
    }

    @Test
    public void callLuaReachesTheGlobalFunction() throws Exception {
        Game.start(true);
        // callLua wraps the method name and its arguments as JSON inside
        // java_call_lua_global(...); the string "session" and the number 7 keep their JSON types.
        ReflectionHelper.callLua("sdk_login_ok", "session", 7);
        assertEquals("java_call_lua_global({\"methodname\":\"sdk_login_ok\",\"args\":[\"session\",7]})",
                Game.awaitLua("sdk_login_ok"));
    }

    @Test
    public void onExistMethodAnswersAndNamesTheError() throws Exception {
        Game.start(true);
        // Each call is tagged with an id (11, 12, 13), and the answer script is found by "#id(". A
        // good class and method answer ret true; otherwise the answer names the exception:
        // ClassNotFoundException for a bad class, NoSuchMethodException for a bad method.
        ReflectionHelper.onExistMethod("com.jalrazo.AppMgr", "getInstalledApps", 11);
        ReflectionHelper.onExistMethod("com.jalrazo.Missing", "x", 12);
        ReflectionHelper.onExistMethod("com.jalrazo.AppMgr", "missing", 13);
        assertTrue(Game.awaitLua("#11(").contains("\"ret\":true"));
        assertTrue(Game.awaitLua("#12(").contains("ClassNotFoundException"));
        assertTrue(Game.awaitLua("#13(").contains("NoSuchMethodException"));
    }

    @Test
    public void staticMethodsAreCalledWithTheirArguments() throws Exception {
        Game.start(true);
        // Arguments arrive as a JSON array string: "[255]" calls Integer.toHexString(255) and
        // gives "ff". The WithString form passes "42" to parseInt, which gives 42 as a number.
        ReflectionHelper.onAnyStaticMethod("java.lang.Integer", "toHexString", 21, "[255]");
        assertTrue(Game.awaitLua("#21(").contains("\"retValue\":\"ff\""));
        ReflectionHelper.onAnyStaticMethodWithString("java.lang.Integer", "parseInt", "42", 22);
        assertTrue(Game.awaitLua("#22(").contains("\"retValue\":42"));
    }

    @Test
    public void savedObjectsAreUsedThroughTheStack() throws Throwable {
        Game.start(true);
        ReflectionHelper.clearStack();
        // stackIdx -1 with save true calls the static Integer.toHexString(171), returns "ab" and
        // pushes it, so the stack holds one entry.
        assertEquals("ab", ReflectionHelper.onAnyStaticMethodEx("java.lang.Integer", "toHexString", "[171]", -1, true));
        assertEquals(1, ReflectionHelper.getStackSize());
        // stackIdx 0 calls concat on stack entry 0, and the argument "stack_idx_0" also resolves
        // to that entry, so "ab" + "ab" gives "abab". Save is false, so the stack stays at one
        // entry.
        assertEquals("abab", ReflectionHelper.onAnyStaticMethodEx("java.lang.String", "concat", "[\"stack_idx_0\"]", 0, false));

        // A chain given as a JSON array that starts with an empty object. The concat step saves
        // its result, so the closing getStackSize step sees 2 entries and that number is returned.
        String context = "[{}, {\"methodName\":\"concat\",\"classname\":\"java.lang.String\",\"jsonParam\":[\"cd\"],\"stackIdx\":-1,\"isSaveStack\":true},"
                + " {\"methodName\":\"getStackSize\",\"isSaveStack\":false}]";
        assertEquals(2, ReflectionHelper.onAnyStaticMethodExString(context));
        ReflectionHelper.popStack();
        assertEquals(1, ReflectionHelper.getStackSize());
        ReflectionHelper.clearStack();
        assertEquals(0, ReflectionHelper.getStackSize());
    }

    /**
     * Builds a package flagged FLAG_SYSTEM, which getInstalledApps must leave out;
     * com.android.phone is installed this way below.
     */
    private static android.content.pm.PackageInfo systemPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        return info;
    }

    @Test
    public void appsAssetsAndTheTestCrash() throws Exception {
        Game.start(true);
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addPackage("org.example.userapp");
        android.content.pm.ResolveInfo settings = new android.content.pm.ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        settings.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        settings.activityInfo.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        settings.activityInfo.applicationInfo.nonLocalizedLabel = "Settings";
        // Settings is added as a launcher activity of a system app with a fixed label, so
        // getInstalledSysApps lists exactly that one entry, with its package name and appName
        // "Settings".
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), settings);
        shadowOf(pm).installPackage(systemPackage("com.android.phone"));
        assertTrue(AppMgr.getInstalledApps().toString().contains("org.example.userapp"));
        assertTrue(!AppMgr.getInstalledApps().toString().contains("com.android.phone"));
        assertEquals("[{\"packageName\":\"com.android.settings\",\"appName\":\"Settings\"}]", AppMgr.getInstalledSysApps().toString());
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(java.util.Collections.singletonList(
                new android.app.ActivityManager.RunningAppProcessInfo("com.ralbevio.zgen", 42, new String[]{"com.ralbevio.zgen"})));
        // Each running process is reported as its pid, process name and package list.
        assertEquals("[{\"pid\":42,\"processName\":\"com.ralbevio.zgen\",\"pkgList\":[\"com.ralbevio.zgen\"]}]", AppMgr.getRunningAppProcesses().toString());

        JSONArray root = AssetManager.list("");
        assertTrue(root.toString().contains("channel.properties"));
        assertEquals(0, AssetManager.list("no_such_folder").length());
        // An empty folder name lists the asset root, where channel.properties is found; an unknown
        // folder gives an empty array, and null gives null rather than an empty array.
        assertEquals(null, AssetManager.list(null)); // an error gives null, not an empty list

        CountDownLatch crashed = new CountDownLatch(1);
        AtomicReference<Thread> where = new AtomicReference<>();
        // A default handler catches the crash on whichever thread it happens, since testCrash does
        // not throw on the test thread; the latch waits up to 5 seconds for it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            where.set(thread);
            crashed.countDown();
        });
        BuglyHelper.testCrash();
        assertTrue(crashed.await(5, TimeUnit.SECONDS));
        assertEquals("GLThread", where.get().getName());
    }
}
