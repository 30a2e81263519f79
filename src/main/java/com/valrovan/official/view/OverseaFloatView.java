/*
 * Draggable floating icon added to the WindowManager with caller-supplied layout params. onTouch
 * drives it: a drag moves the window, a release snaps it to the nearer side edge and starts a
 * two-second timer whose task, posted to the main thread, swaps in a half-width edge image. The
 * next press cancels that timer and restores the full icon. A release that moved no more than 5 px
 * on both axes is left unconsumed, so onClick runs and opens OverseaWebViewDialog through
 * showWebView. The constructor also publishes its context to the static ValroVanContext.context
 * field.
 */
package com.valrovan.official.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.jsbridge.filechoose.ReWebChromeClient;
import com.valrovan.official.jsbridge.logic.SdkApiAdapter;
import com.valrovan.official.jsbridge.reactive.RxUtil;
import com.valrovan.official.jsbridge.view.OverSeaWebView;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮框
 */
public class OverseaFloatView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    public static final int REBATE_ICON_DEFAULT_WIDTH = 165;
    public static final int REBATE_ICON_DEFAULT_HEIGHT = 176;
    public static final int REBATE_ICON_SMALL_WIDTH = 85;
    public static final int REBATE_ICON_SMALL_HEIGHT = 135;

    /**
     * Replaced on every autoHide call; onTouch cancels the current one on ACTION_DOWN.
     */
    public Timer timer;
    public TimerTask timerTask;
    private Context mContext;
    /**
     * Edge the icon snaps to, chosen on each release from the half of the screen where the finger
     * lifted.
     */
    private boolean mIsLeft;
    /**
     * Set by ACTION_MOVE and cleared once the release is handled; the hide task does nothing while
     * it is true.
     */
    private boolean mIsSlide;
    /**
     * True once the hide task has shown the edge image; the next ACTION_DOWN restores the full
     * icon and clears it.
     */
    private boolean mIsLittleIcon;
    private float mTouchStartX;//相对自身view的位置
    private float mTouchStartY;
    private WindowManager.LayoutParams mWmParams;
    private ImageView floatImg;
    private int ori;//屏幕方向

    private float x;//相对屏幕的位置
    private float y;
    private int mStatusBarHeight;
    private float downx = 0; //手指按下时的x坐标
    private float downy = 0;//手指按下时的y坐标
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private String mUrl;
    private SdkApiAdapter mSdkAdapter;
    private ChooseFileManager mChooseFileManager;

    public OverseaFloatView(Context context, WindowManager.LayoutParams mWmParams, String url, SdkApiAdapter sdkApiAdapter, ChooseFileManager chooseFileManager) {
        super(context, null);
        mUrl = url;
        this.mSdkAdapter = sdkApiAdapter;
        this.mChooseFileManager = chooseFileManager;
        init(context, mWmParams);
    }

    private void init(Context context, WindowManager.LayoutParams mWmParams) {
        // Static field shared with other code, so the latest float view's context replaces any
        // earlier one.
        ValroVanContext.context = context;

        this.mWmParams = mWmParams;
        this.mContext = context;
        // Subtracted from the raw touch y in onTouch.
        mStatusBarHeight = AndroidUtil.getStatusBarHeight(context);
        inflate(context, ResourcesUtil.get().getLayout("ln_ovs_float"), this);

        floatImg = findViewById(ResourcesUtil.get().getId("img_float"));
        floatImg.setImageResource(ResourcesUtil.get().getDrawable("ln_ovs_float"));

        setOnTouchListener(this);
        setOnClickListener(this);
        ori = mContext.getResources().getConfiguration().orientation;//获取屏幕方向
    }

    /**
     * 隐藏小按钮
     */
    private void setHidePosition(boolean isLittle) {
        // Puts the window at x = 0 or at the full screen width, so the icon rests against the left
        // or right edge. Only isLittle = true also changes the image and marks the icon as
        // collapsed.
        mWmParams.x = mIsLeft ? 0 : AndroidUtil.getScreenPixWidth(mContext);
        if (isLittle) {
            floatImg.setImageResource(ResourcesUtil.get().getDrawable(mIsLeft ? "ln_ovs_float_left" : "ln_ovs_float_right"));
            mIsLittleIcon = true;
        }
    }

    /**
     * Each call builds and shows a new dialog. The listener runs inside the dialog's onCreate, so
     * the dialog's views exist when the web view, close button and file-chooser client are wired.
     * setCancel(false) means only the close image or a programmatic dismiss closes it.
     */
    public static void showWebView(Context context, String url, SdkApiAdapter sdkApiAdapter, ChooseFileManager chooseFileManager) {
        OverseaWebViewDialog overseaWebViewDialog = new OverseaWebViewDialog(context).setCancel(false)
                .setDialogViewListener(new OverseaWebViewDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(OverseaWebViewDialog dialog) {

                        OverSeaWebView wv = dialog.findViewById(ResourcesUtil.get().getId("ln_ovs_webview"));

                        ImageView imgClose = dialog.findViewById(ResourcesUtil.get().getId("ln_ovs_webview_img_close"));
                        imgClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        wv.setWebChromeClient(new ReWebChromeClient(chooseFileManager));

                        // Registered once per shown dialog; the dismiss listener below unregisters
                        // the same adapter, keeping each register matched with one unregister.
                        RxUtil.get().register(wv, sdkApiAdapter);
                        wv.loadUrl(url);
                    }
                });
        overseaWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RxUtil.get().unregister(sdkApiAdapter);
            }
        });
        overseaWebViewDialog.show();
    }

    /**
     * 处理View的默认位置
     */
    private void updateViewDefaultPosition(MotionEvent event) {
        // Integer halving of the width: with a 1080 px screen, a release at x = 540 snaps left and
        // one at x = 541 snaps right.
        mIsLeft = !(event.getRawX() > AndroidUtil.getScreenPixWidth(mContext) / 2);
        setHidePosition(false);//隐藏

        // Landscape keeps the finger's offset inside the icon; e.g. rawY 600, touch offset 40,
        // screen height 1080 and view height 100 give y = 600 − 40 − 540 + 50 = 70. Portrait uses
        // only rawY minus half the screen height, e.g. 1500 − 1200 = 300 on a 2400 px screen.
        ori = mContext.getResources().getConfiguration().orientation;// the screen may have turned since
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mWmParams.y = (int) (event.getRawY() - mTouchStartY
                    - (AndroidUtil.getScreenPixHeight(mContext) / 2)
                    + getHeight() / 2);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            mWmParams.y = (int) (event.getRawY() - (AndroidUtil.getScreenPixHeight(mContext) / 2));
        }
        wm.updateViewLayout(this, mWmParams);
        mIsSlide = false;
        //自动隐藏
        autoHide();
    }

    /**
     * 控制view移动
     */
    private void updateViewPosition(MotionEvent event) {
        // Marks a drag so a hide task posted during it leaves the icon alone.
        mIsSlide = true;
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横
            // Places the window so its right edge sits under the finger, e.g. rawX 500 with a 165
            // px wide view gives x = 335.
            mWmParams.x = (int) (event.getRawX() - getWidth());
            mWmParams.y = (int) (event.getRawY() - mTouchStartY

                    - (AndroidUtil.getScreenPixHeight(mContext) / 2)

                    + getHeight() / 2);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWmParams.x = (int) (event.getRawX() - getWidth());
            mWmParams.y = (int) (event.getRawY() - (AndroidUtil.getScreenPixHeight(mContext) / 2));
        }

        wm.updateViewLayout(this, mWmParams);
    }

    /**
     * 自动隐藏
     */
    public void autoHide() {
        // Each release starts a new Timer; the next touch cancels it (onTouch, ACTION_DOWN), so an
        // earlier task never collapses the icon during a later press or drag.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the change is posted to the main looper,
                // where view and WindowManager updates must happen.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsSlide) {
                            setHidePosition(true);
                            // If the view has left the WindowManager before the task runs,
                            // updateViewLayout throws; the catch keeps that from crashing the main
                            // thread.
                            try {
                                wm.updateViewLayout(OverseaFloatView.this, mWmParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };
        // 两秒
        timer.schedule(timerTask, 2000);
    }

    @Override
    public void onClick(View v) {
        // Reached only when onTouch did not consume the release, that is, after a press that moved
        // 5 px or less on both axes.
        showWebView(mContext, mUrl, mSdkAdapter, mChooseFileManager);
    }

    /**
     * 处理touch事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null event is left unhandled so nothing in the fields changes.
        if (event == null) return false;
        boolean isPress = false;
        x = event.getRawX();
        // These two fields are written here but not read by any code in this class.
        y = event.getRawY() - mStatusBarHeight;//减去系统状态栏的高度
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取相对View 的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();

                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                downx = event.getRawX();
                downy = event.getRawY();
                if (timer != null) {
                    timer.cancel();
                }

                // Pressing a collapsed icon first restores the full image at the same edge before
                // any drag starts.
                if (mIsLittleIcon) {
                    setHidePosition(false);
                    floatImg.setImageResource(ResourcesUtil.get().getDrawable("ln_ovs_float"));
                    wm.updateViewLayout(this, mWmParams);
                    mIsLittleIcon = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            case MotionEvent.ACTION_UP:
                // Snapping and the new hide timer happen on every release, taps included, before
                // the click decision below.
                updateViewDefaultPosition(event);
                float upX = event.getRawX();
                float upY = event.getRawY();
                mTouchStartX = mTouchStartY = 0;
                // Example: pressed at (100, 200), released at (104, 203) stays a click; released
                // at (110, 200) counts as a drag.
                if ((Math.abs(downx - upX) > 5) || (Math.abs(downy - upY) > 5)) {
                    isPress = true;
                }
                break;
            default:
                break;
        }

        // Returning true on a drag release consumes ACTION_UP, so the view never sees it and
        // onClick does not fire; false on ACTION_DOWN lets the view track the press for its click
        // handling.
        return isPress;
    }

    public OverseaFloatView getOverseaFloatView() {
        return this;
    }

}
