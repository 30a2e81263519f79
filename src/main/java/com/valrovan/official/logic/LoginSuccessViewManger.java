/*
 * Shows a LoginSuccessView as an application window at the top centre of an activity and takes it
 * down again. Showing first removes any earlier view, forces the activity fullscreen, builds the
 * view with the window's params, then adds it on the UI thread. destroy drops both the view and
 * the singleton, so the next getInstance starts fresh.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.view.LoginSuccessView;
import com.valrovan.official.vo.UserBean;

public class LoginSuccessViewManger {
    private static LoginSuccessViewManger sInstance;

    private LoginSuccessView mLoginSuccessView;

    private LoginSuccessViewManger() {
    }

    public synchronized static LoginSuccessViewManger getInstance() {
        if (sInstance == null) {
            sInstance = new LoginSuccessViewManger();
        }
        return sInstance;
    }

    public void destroy() {
        mLoginSuccessView = null;
        sInstance = null;
    }

    public void removeLoginSuccessView(Activity activity) {
        try {
            // If removeView throws IllegalArgumentException, for example because this view is not
            // attached to this activity's window manager, destroyTask is skipped because it comes
            // after removeView.
            activity.getWindowManager().removeView(mLoginSuccessView);
            mLoginSuccessView.destroyTask();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showLoginSuccessView(final Activity activity, UserBean user, boolean isShowGift,
                                     long hoverDuration, LoginSuccessView.Listener listener) {
        if(mLoginSuccessView != null) {
            removeLoginSuccessView(activity);
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;
        params.windowAnimations = ResourcesUtil.get().getStyle("ln5_style_window_login_success_top_dialog");
        // The activity's status bar is hidden for as long as it runs, not only while the view is
        // shown.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mLoginSuccessView = new LoginSuccessView(activity, user, isShowGift, hoverDuration, params, listener);
        // The Runnable reads the field when it runs, so if show is called twice quickly, both
        // posts add the newest view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindowManager().addView(mLoginSuccessView, params);
            }
        });
    }
}
