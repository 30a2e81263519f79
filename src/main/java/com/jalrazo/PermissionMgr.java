/*
 * Runs a runtime-permission flow for the game Activity: it checks each requested permission in
 * turn, asks for the first missing one, and calls the stored Notifier once all are granted. All
 * state sits in static fields. appActivity, tmpNot and TmpRequestPermissions must be set through
 * init or the two-argument tryRequestPermissions before anything else runs. The Activity must
 * forward onRequestPermissionsResult and onActivityResult here. A grant, or a return from the
 * settings screen, re-runs the check over TmpRequestPermissions, so the flow resumes until nothing
 * is missing. Below API 23 the notifier fires at once.
 */
package com.jalrazo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.AppActivity;

public class PermissionMgr {
    public static String Tag = "SdkHelper";
    /**
     * Default list used by init. It is the same list object that gets assigned to
     * TmpRequestPermissions, not a copy.
     */
    public static List<String>  requestPermissions = new ArrayList<String>(Arrays.asList(
            Manifest.permission.READ_PHONE_STATE
    ));

    public static AppActivity appActivity = null;
    public static String permissionsDesc = "游戏需要设备信息权限，请前往设置开启！";
    public static String permissionsDesc2 = "游戏需要权限，请前往设置开启！";
    public static String permissionsDesc3 = "游戏需要悬浮窗权限，请前往设置开启！";
    /**
     * Request code for the settings screens started with startActivityForResult; onActivityResult
     * resumes the flow only for this code.
     */
    public static int permissionCode = 95270;

    public static List<String> TmpRequestPermissions;

    /**
     * Returns true below API 23. The overlay permission is checked through canDrawOverlays because
     * it is not a runtime grant. Any exception, such as appActivity still being null, leaves the
     * result false.
     */
    public static boolean ckPer(String  permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        boolean ok = false;
        try {
            if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                ok = Settings.canDrawOverlays(appActivity);
            } else {

                ok = ContextCompat.checkSelfPermission(appActivity, permission) == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Throwable tb) {
            tb.printStackTrace();
        }
        return ok;
    }

    /**
     * Shows a dialog with permissionsDesc. The positive button opens this app's details page in
     * system settings under permissionCode, and the negative button re-runs the check, which asks
     * again for the first permission still missing.
     */
    public static void  gotoSeting() {
        new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle("需要权限")//设置对话框标题
                .setMessage(permissionsDesc)//设置显示的内容
                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", appActivity.getPackageName(), null));
                        appActivity.startActivityForResult(intent, permissionCode);
                    }
                }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {//添加返回按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {//响应事件
                tryRequestPermissions(TmpRequestPermissions);
            }
        }).show();//显示此对话框
    }

    /**
     * Walks the list in order and stops at the first permission not granted, so at most one
     * request or dialog is open at a time. For example, with [READ_PHONE_STATE,
     * SYSTEM_ALERT_WINDOW] and the first one missing, only READ_PHONE_STATE is requested; the
     * overlay is checked on a later pass. tmpNot must be non-null when every permission passes.
     */
    public static void tryRequestPermissions(List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tmpNot.onSuccess();
            return;
        }

        // Stays 1 only if every permission passed. An empty list leaves it at 1 and reports
        // success at once.
        int ok = 1;
        for (String permission : permissions) {
            if (! ckPer(permission)) {
                ok = 0;
                try {
                    // Overlay access cannot be asked for through requestPermissions, so a dialog
                    // sends the user to this package's overlay settings page instead.
                    if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        new AlertDialog.Builder(Cocos2dxActivity.getContext()).setTitle("需要权限")//设置对话框标题
                                .setMessage(permissionsDesc3)//设置显示的内容
                                .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {//添加确定按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + appActivity.getPackageName()));
                                        appActivity.startActivityForResult(intent, permissionCode);
                                    }
                                }).setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {//添加返回按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {//响应事件
                                // Re-runs the check, which shows this dialog again while overlay
                                // access is still missing.
                                tryRequestPermissions(TmpRequestPermissions);
                            }
                        }).show();//显示此对话框
                    } else {
                        // Request code 1 is not compared in onRequestPermissionsResult, which
                        // reacts to any code.
                        ActivityCompat.requestPermissions(appActivity, new String[] {permission}, 1);
                    }
                }
                catch (Exception ex) {

                }
                // Leaves the loop with ok at 0, so success is not reported; the flow continues
                // from a later callback.
                break;
            }
        }
        if (ok == 1) {
            tmpNot.onSuccess();
        }
    }

    public interface Notifier {
        void onSuccess();
    }

    public static PermissionMgr.Notifier tmpNot = null;

    /**
     * Stores the activity, the notifier and the default list, which later callbacks reuse. Below
     * API 23 it reports success without checking anything.
     */
    public static void init(AppActivity activity, PermissionMgr.Notifier notifier) {
        appActivity = activity;
        tmpNot = notifier;
        TmpRequestPermissions = requestPermissions;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(Tag, "permission ok.");

            notifier.onSuccess();
            return;
        }

        tryRequestPermissions(requestPermissions);
    }

    /**
     * Replaces the notifier and the list for a new round. A round still waiting on a callback will
     * then continue with these instead.
     */
    public static void tryRequestPermissions(List<String> permissions, PermissionMgr.Notifier notifier) {
        tmpNot = notifier;
        TmpRequestPermissions = permissions;
        tryRequestPermissions(permissions);
    }

    /**
     * Only the first result is read, since each request carries a single permission. A denial does
     * nothing, so the flow waits until tryRequestPermissions is called again.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //已获得权限
            tryRequestPermissions(TmpRequestPermissions);
        }
    }

    /**
     * Any return from the settings screens re-checks the list, whatever the resultCode, because
     * only the check shows whether the user changed the grant there.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == permissionCode) {
            tryRequestPermissions(TmpRequestPermissions);
        }
    }
}
