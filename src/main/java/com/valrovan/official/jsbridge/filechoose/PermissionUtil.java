/*
 * Checks and requests Android runtime permissions for an Activity. Below API 23 every check passes
 * and no request is made, because permissions are granted at install time there.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 权限申请帮助类
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";
    /**
     * 找出尚未授予的权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> findDeniedPermissions(Activity activity, List<String> permission) {
        // Returns null for a null or empty list, and otherwise a list, possibly empty, of the
        // permissions not yet granted. A permission whose check throws is logged and left out.
        if (permission != null && permission.size() != 0) {
            List<String> needRequestPermissionList = new ArrayList<>();
            for (String p : permission) {
                try {
                    int result = activity.checkSelfPermission(p);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        needRequestPermissionList.add(p);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
                }
            }
            return needRequestPermissionList;
        }
        return null;
    }

    /**
     * 检测传入的权限是否有效
     *
     * @param activity   上下文
     * @param permission 需要检测的权限
     * @return 是否有效
     */
    public static boolean isPermissionValid(Activity activity, String permission) {
        // An exception during the check is logged and counts as not granted.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // 如果当前系统版本不低于 23(6.0)
                return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;

            } else { //如果当前系统版本小于 23(6.0) 直接返回true；
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));

            return false;
        }
    }

    /**
     * 检查传入的几个权限是否有效
     *
     * @param activity  上下文
     * @param permisson 需要检测的权限
     * @return 是否有效
     */
    public static boolean isPermissionValid(Activity activity, String... permisson) {
        // Stops at the first permission not granted; an empty argument list passes. On any
        // exception it logs and returns false.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // 如果当前系统版本不低于 23(6.0)
                for (int i = 0; i < permisson.length; i++) {
                    if (ContextCompat.checkSelfPermission(activity, permisson[i]) != PackageManager.PERMISSION_GRANTED) {  //如果有一个和权限不符合，立即返回false
                        return false;
                    }
                }
            }
            return true;//如果遍历中所有的权限都符合，则返回true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, String.valueOf(e.getLocalizedMessage()));
        }
        return false;
    }

    /**
     * 申请多个权限
     *
     * @param activity    上下文
     * @param requestCode 请求码
     * @param permission  权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, int requestCode, String... permission) {
        // Only permissions still denied are requested, so if all are already granted, or the API
        // level is below 23, no request is made and no permission result arrives at the Activity.
        if (permission == null || permission.length == 0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needCheckPerissionList = findDeniedPermissions(activity, Arrays.asList(permission));
            if (needCheckPerissionList != null && needCheckPerissionList.size() > 0) {
                activity.requestPermissions(needCheckPerissionList.toArray(
                        new String[needCheckPerissionList.size()]), requestCode);
            }
        }
    }

}
