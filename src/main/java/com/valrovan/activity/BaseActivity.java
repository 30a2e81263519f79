/*
 * Base activity that serves resources, layouts and strings through the ResourcesUtil singleton
 * rather than the activity's own resources, and shows every screen full-screen without a title
 * bar. onCreate also re-creates the shared main-thread handler, records the first created activity
 * as FusionSdkContext.initContext, and applies the locale, which is applied again on each
 * configuration change. When LogUtil.Data.DEBUG is set, the launching intent's extras are logged
 * as strings.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrovan.official.util.FileUtils;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseActivity extends Activity {

    public static Handler mainHandler;


    /**
     * 截图当前screen并保存到file
     *
     * @param file 截图保存文件
     */
    protected static void systemScreenshot(File file, View view) {

        // A missing bitmap leaves the file unwritten, and any write failure is only printed, so
        // callers get no signal of success.
        FileUtils.makeDirs(file.getAbsolutePath());
        /* 开启Drawing Cache */
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        /* 获取Drawing Cache */
        Bitmap bitmap = view.getDrawingCache();

        if (bitmap != null) {
            try {
                FileOutputStream fos = null;
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The helpers below turn a resource name into an id through ResourcesUtil, so lookups follow
     * its resources and locale.
     */
    protected int anim(String name) {
        return ResourcesUtil.get().getAnim(name);
    }

    @Override
    public AssetManager getAssets() {
        // Assets come from the activity's own resources through super, since getResources below is
        // replaced.
        return super.getResources().getAssets();
    }


    /**
     * Gives subclasses the activity's own resources, which the override below hides.
     */
    public Resources getOriginResources() {
        return super.getResources();
    }

    @Override
    public Resources getResources() {
        return ResourcesUtil.get().getResources();
    }

    protected int id(String name) {
        return ResourcesUtil.get().getId(name);
    }

    protected int layout(String name) {
        return ResourcesUtil.get().getLayout(name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the ResourcesUtil locale, because a configuration change can reset it.
        ResourcesUtil.get().setupLocale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, so subclasses set their layout only after calling
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Replaced on every onCreate; all instances share this one handler, and it always posts to
        // the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        if (FusionSdkContext.initContext == null) {
            FusionSdkContext.initContext = this;
        }

        //设置语言资源
        ResourcesUtil.get().setupLocale();

        if (LogUtil.Data.DEBUG) {
            Map<String, String> values = new HashMap<>();
            Intent intent = getIntent();
            // These returns end onCreate early, which is harmless only because the debug logging
            // is its last step.
            if (intent == null) return;
            Bundle args = intent.getExtras();
            if (args == null) return;
            Set<String> keys = args.keySet();
            for (String key : keys) {
                Object value = args.get(key);
                // Null extra values are logged as empty strings, so the map never holds null.
                values.put(key, value == null ? "" : value.toString());
            }

            LogUtil.Data.iMap(getClass().getSimpleName(), "Extras", values);
        }
    }

    protected String string(String name) {
        // Context.getString resolves the id through the overridden getResources, so the text comes
        // from ResourcesUtil.
        return getString(ResourcesUtil.get().getString(name));
    }

    protected int style(String name) {
        return ResourcesUtil.get().getStyle(name);
    }

    public Context getContext() {
        return this;
    }
}
