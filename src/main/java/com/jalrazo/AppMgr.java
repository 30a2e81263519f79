/*
 * Collects device information from Android system services reached through the Cocos2dx context
 * and turns it into JSON arrays of objects. Each method builds a fresh array and returns whatever
 * it collected, and nothing is shared between calls. When a JSON put throws, that entry is dropped
 * and its stack trace is printed, and the loop goes on.
 */
package com.jalrazo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that report device state as JSON arrays. Each one reads the Cocos2dx context, so
 * they need a live Activity.
 */
public class AppMgr {
    /**
     * Returns one object per running process with its pid, process name and package names, in the
     * order the ActivityManager reports them.
     */
    public static JSONArray getRunningAppProcesses() {
        ActivityManager am = ((ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE));

        List<ActivityManager.RunningAppProcessInfo> ps = am.getRunningAppProcesses();

        JSONArray jarr = new JSONArray();
        for (ActivityManager.RunningAppProcessInfo p : ps) {
            try {
                JSONObject jo = new JSONObject();
                JSONArray pkgList = new JSONArray();
                jo.put("pid", p.pid);
                jo.put("processName", p.processName);
                // Copies the process's package names one by one into a nested array, keeping their
                // order.
                for (int i = 0; i < p.pkgList.length; i++) {
                    pkgList.put(p.pkgList[i]);
                }
                jo.put("pkgList", pkgList);
                jarr.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jarr;
    }

    /**
     * Returns the package name and display label of each installed package whose application is
     * not flagged as a system app.
     */
    public static JSONArray getInstalledApps() {
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        // Flags 0 requests no extra package details; only packageName and applicationInfo are read
        // below.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);   //包括系统的
        JSONArray jarr = new JSONArray();
        for (PackageInfo packageInfo : packages) {
            // FLAG_SYSTEM is a bit mask, so any package with that bit set is skipped. A
            // user-installed game without the bit is kept.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) { //系统软件
                continue;
            }
            try {
                JSONObject jo = new JSONObject();
                jo.put("packageName", packageInfo.packageName);//包名
                jo.put("appName", packageInfo.applicationInfo.loadLabel(packageManager).toString()); //应用名
                jarr.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jarr;
    }

    /**
     * Unlike getInstalledApps, this lists launcher entry activities rather than packages and keeps
     * only those of system apps. A package with several launcher activities appears once per
     * activity.
     */
    public static JSONArray getInstalledSysApps() {
        JSONArray jarr = new JSONArray();
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER matches the activities that appear in the
        // home-screen app list.
        Intent it = new Intent(Intent.ACTION_MAIN, null);
        it.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = Cocos2dxActivity.getContext().getPackageManager();
        for (ResolveInfo riInfo : packageManager.queryIntentActivities(it, 0)) {
            try {
                // FLAG_SYSTEM is a single positive bit, so > 0 here is the same test as != 0.
                if ((riInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    //这就是应用程序的入口
                    JSONObject jo = new JSONObject();
                    jo.put("packageName", riInfo.activityInfo.packageName);
                    jo.put("appName", riInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString());
                    jarr.put(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jarr;
    }
}
