/*
 * Static helpers that read screen, network, device and package facts, get a stable device id, and
 * exit or restart the process. Most getters return "", 0 or "unknown" instead of throwing when a
 * system lookup fails. getUniqueID is the only one that keeps state, in a private preferences
 * file.
 */
package com.valrovan.official.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备与应用信息工具（全部为静态方法）。The fusion layer's AndroidUtil extends this class.
 */
public class AndroidUtil {
    private static final String TAG = "AndroidUtil";
    /**
     * Preferences file and key that hold the fallback id getUniqueID generates.
     */
    private static final String DEVICE_PREFS = "ln_device_info";
    private static final String KEY_UNIQUE_ID = "unique_id";

    /**
     * Protected, so the class can be extended but not instantiated from outside.
     */
    protected AndroidUtil() {
    }

    public static int getScreenPixWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenPixHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 屏幕尺寸，如 1920*1080（宽*高，像素） */
    public static String getScreenSize(Context context) {
        // Values follow the current display metrics; for example width 1080 and height 2400 give
        // "1080*2400".
        return getScreenPixWidth(context) + "*" + getScreenPixHeight(context);
    }

    /** 状态栏高度（像素），取不到时为 0 */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's dimen by name; an id of 0 means the platform has none, and 0 is
        // returned.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            try {
                return context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "status bar height: " + e);
            }
        }
        return 0;
    }

    /**
     * The language code the SDK asks the server for (Accept-Language): the language the SDK runs in
     * ({@link ResourcesUtil#getLanguage()}) when one is set, else the device's. Indonesian comes as
     * "in" and Hebrew as "iw", as Android writes them.
     */
    public static String getHttpAcceptLanguage() {
        // When toLocale gives null the device default is used. Some runtimes report the newer
        // codes "id" and "he", and others the old "in" and "iw", so both kinds end up as the old
        // codes.
        String language = ResourcesUtil.getLanguage();
        Locale locale = ResourcesUtil.toLocale(language);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String code = locale.getLanguage();
        if ("id".equals(code)) {
            return "in";
        }
        if ("he".equals(code)) {
            return "iw";
        }
        return code;
    }

    /**
     * 网络类型: "wifi", "2g", "3g", "4g", "5g", "mobile", "ethernet", "none" or "unknown".
     */
    @SuppressLint("MissingPermission")
    public static String getNetWorkType(Context context) {
        // A null context gives "unknown" and no lookup.
        if (context == null) {
            return "unknown";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "unknown";
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, counts as "none", not "unknown".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                    return mobileGeneration(info.getSubtype());
                default:
                    return "unknown";
            }
        } catch (SecurityException e) {
            return "unknown";
        }
    }

    /**
     * Subtypes missing from the table, NETWORK_TYPE_UNKNOWN among them, give the generic "mobile".
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /** 机型，如 "Pixel 7" */
    public static String getDeviceProduct(Context context) {
        // The context is not used; only Build.MODEL is read.
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    /** 系统版本，如 "14" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** 设备信息，如 "Google Pixel 7, Android 14 (API 34)" */
    public static String getDeviceInfo() {
        return getDeviceBrand() + " " + Build.MODEL + ", Android " + getSystemVersion()
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** 是否模拟器 */
    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // True when any one marker matches. The equals call is on the literal, so a null
        // Build.PRODUCT is handled too.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * 设备唯一标识: the ANDROID_ID when the system gives one, else a random id made once and kept in
     * the app's preferences, so it stays the same for this install.
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueID(Context context) {
        // Uses the application context so the preferences are the app's own, falling back to the
        // given context when that is null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A lookup failure is logged and treated as having no ANDROID_ID.
            LogUtil.Info.e(TAG, "android id: " + e);
        }
        // 9774d56d682e549c is the id many old devices share, so it is no id at all
        if (androidId != null && !androidId.isEmpty() && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = app.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UNIQUE_ID, null);
        if (id == null || id.isEmpty()) {
            // A 32-character hex string: the random UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            // Saved with apply, so the write happens in the background. Later calls read it back
            // until the app's data is cleared.
            prefs.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /** 应用名称（label） */
    public static String getApkName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            // A null label gives "", and any failure is logged and also gives "".
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            LogUtil.Info.e(TAG, "apk name: " + e);
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 已安装 APK 的路径 */
    public static String getSourceDir(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details; an unknown package gives null, which the
            // callers turn into "" or 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 退出应用：结束 SDK 页面和传入的页面，再结束进程 */
    public static void exitApp(Context context) {
        com.valrovan.official.common.ActivitysHelper.getInstance().close();
        // finishAffinity finishes this activity and the ones below it in its task that share its
        // affinity.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        // Runs even when the context is not an activity, so the process always ends here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** 重启应用：以新任务启动应用的启动页，再结束当前进程 */
    public static void restartSelf(Context context) {
        // Null when the package has no launcher activity; the app then only exits.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets a non-activity context start it, and CLEAR_TASK replaces the existing
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The process is killed right after the start request, so the launch activity does not run
        // in this process.
        exitApp(context);
    }
}
