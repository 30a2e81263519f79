/*
 * Shows an OverseaFloatView at the start edge of an activity, centred vertically, and removes it
 * again. Showing takes down any earlier view, builds application-window params, forces the
 * activity fullscreen, and creates the view with its url, adapter and file chooser. It then adds
 * the view on the UI thread and starts the view's auto-hide. destroy clears the view and the
 * singleton.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.jsbridge.logic.SdkApiAdapter;
import com.valrovan.official.view.OverseaFloatView;

public class OverseaFloatManager {
    private static OverseaFloatManager sInstance;

    private OverseaFloatView mOverseaFloatView;

    private OverseaFloatManager() {
    }

    public synchronized static OverseaFloatManager getInstance() {
        if (sInstance == null) {
            sInstance = new OverseaFloatManager();
        }
        return sInstance;
    }

    public void destroy() {
        mOverseaFloatView = null;
        sInstance = null;
    }

    public OverseaFloatView getOverseaFloatView() {
        // This works only after showOverseaFloatView has set the field. Before that, or after
        // destroy, the field is null.
        return mOverseaFloatView.getOverseaFloatView();
    }

    public void removeOverseaFloatView(Activity activity) {
        try {
            activity.getWindowManager().removeView(mOverseaFloatView);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showOverseaFloatView(final Activity activity, String url, SdkApiAdapter sdkApiAdapter,
                                     ChooseFileManager chooseFileManager) {
        try {
            // An earlier view that is not attached is logged and ignored, so the new view still
            // gets shown.
            if(mOverseaFloatView != null) {
                activity.getWindowManager().removeView(mOverseaFloatView);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // START means the left edge in left-to-right layouts and the right edge in right-to-left
        // ones.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mOverseaFloatView = new OverseaFloatView(activity, params, url, sdkApiAdapter, chooseFileManager);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindowManager().addView(mOverseaFloatView, params);
                // autoHide runs only after addView, once the view is attached.
                mOverseaFloatView.autoHide();
            }
        });
    }
}
