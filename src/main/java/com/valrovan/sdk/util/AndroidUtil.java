package com.valrovan.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 设备与应用工具: the official AndroidUtil under this package's name, plus the installer call the
 * update screens need.
 */
public class AndroidUtil extends com.valrovan.official.util.AndroidUtil {
    private static final String TAG = "AndroidUtil";

    protected AndroidUtil() {
    }

    /**
     * 启动系统安装器安装 path 处的 APK. From Android 7 a file:// Uri may not leave the app, so there
     * the app's FileProvider ("<package>.fileprovider") is asked for a content:// Uri.
     */
    public static void installApk(Context context, String path) {
        File apk = new File(path);
        // A missing path or a directory only logs and returns, so no installer is started.
        if (!apk.isFile()) {
            LogUtil.Info.e(TAG, "installApk: no file at " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(apk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority must match the provider in the manifest; a file outside its
                // configured paths makes this throw.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                // Without this grant the installer could not read the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "installApk: no FileProvider, using the file uri: " + e);
            }
        }
        // setData and setType each clear the other, so both are set in this one call.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to handle the package Uri this throws ActivityNotFoundException; it is
        // not caught here.
        context.startActivity(intent);
    }
}
