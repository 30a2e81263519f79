/*
 * Holds process-wide patch settings (package name, version, Resources, patch flag and code path)
 * in static fields that setTo fills in one call and static getters read back. The Resources,
 * package name and code path getters fall back to values taken from the given Context when their
 * field is null, and cache what they derive, so a later setTo replaces the cached values.
 */
package com.valrovan.official.fix;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 修复桥接静态类
 */
public class LnPatchBridge {
    /**
     * 版本号
     */
    protected static String version = "";

    /**
     * package name
     */
    protected static String packageName;

    /**
     * 是否存在补丁
     */
    protected static boolean hasPatch;

    /**
     * 修复后补丁代码地址
     */
    protected static String codePath;

    /**
     * 资源
     */
    protected static Resources resources;

    /**
     * 设置参数
     */
    public static void setTo(String packageName, String version, Resources resources, boolean hasPatch, String codePath){
        LnPatchBridge.packageName = packageName;
        LnPatchBridge.version = version;
        LnPatchBridge.resources = resources;
        LnPatchBridge.hasPatch = hasPatch;
        LnPatchBridge.codePath = codePath;
    }

    /**
     * return 是否存在补丁
     */
    public static boolean hasPatch() {
        return hasPatch;
    }

    /**
     * 获取补丁版本号
     */
    public static String getVersion() {
        return version;
    }

    /**
     * 获取资源
     */
    public static Resources getResources(Context ctx) {
        // Built only when nothing has been stored yet: the new Resources shares the context's
        // AssetManager but gets its own copies of the DisplayMetrics and Configuration, and it is
        // cached for every later call.
        if (resources == null) {
            Resources res = ctx.getResources();
            DisplayMetrics dm = new DisplayMetrics();
            dm.setTo(res.getDisplayMetrics());
            Configuration config = new Configuration(res.getConfiguration());
            resources = new Resources(res.getAssets(), dm, config);
        }
        return resources;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        // Falls back to the context's package name only while nothing was stored, so a value
        // passed to setTo takes precedence.
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取修复后补丁代码地址
     */
    public static String getCodePath(Context context) {
        // Same fallback as the package name: the context's installed code path is used and cached
        // only when setTo gave no path.
        if (codePath == null) {
            codePath = context.getPackageCodePath();
        }
        return codePath;
    }
}
