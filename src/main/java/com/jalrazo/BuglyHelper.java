/*
 * Static logging and crash-report entry points with empty bodies. getAppID returns an empty string
 * and isSupport always returns true.
 */
package com.jalrazo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BuglyHelper {
    public static void setUserId(String uid) {
    }

    public static void setUserSceneTag(int sceneTag) {
    }

    public static String getAppID() {
        return "";
    }

    public static boolean isSupport() {
        return true;
    }

    public static void setIsDevelopmentDevice() {

    }

    public static void postCatchedException(Throwable th) {
    }

    public static void putUserData(String key, String val) {
    }

    /**
     * Posts CrashRunnable to the Cocos2dx GL thread, so its exception is raised there and not on
     * the caller's thread. The context must be a Cocos2dxActivity.
     */
    public static void testCrash() {
        ((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new CrashRunnable());
    }

    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }
}
