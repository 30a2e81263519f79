/*
 * A floating icon whose window position lives in the layout params it was given and whose menu
 * state is the menu container's visibility. The constructor inflates the layout by resource name,
 * adds a button for each menu entry that has a url, then wires the icon: a click toggles the menu,
 * and a touch goes through onDrag, which consumes only gestures that moved past the touch slop, so
 * plain taps still reach the click listener. Every visible change ends in updateWindow, which
 * re-applies the params to the window.
 */
package com.valrovan.official.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.FloatMenu;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 悬浮菜单：一个可拖动的图标，点击后展开菜单项（用户中心 / 客服 / 论坛），点击菜单项在网页对话框里打开它的 url。
 * FloatManager adds it to the WindowManager with the params it passes in; dragging moves the
 * window by updating those params. An open menu folds itself up after MENU_SHOW_TIME ms through
 * timer / timerTask, which FloatManager cancels when it removes the view.
 */
@SuppressLint("ViewConstructor")
public class MyFloatView extends LinearLayout {

    /** an open menu folds up after this many ms */
    public static final long MENU_SHOW_TIME = 5000;

    /**
     * Replaced on each startHideTimer and set back to null by cancelTimer, so while the menu is
     * open and unhidden it holds the pending auto-hide.
     */
    public Timer timer;
    public TimerTask timerTask;

    /**
     * The params object is shared, not copied: onDrag writes x and y into it and updateWindow
     * hands it back to the WindowManager.
     */
    private final WindowManager.LayoutParams mWmParams;
    private final WindowManager mWm;
    private final ArrayList<FloatMenu> mMenus;
    /**
     * The distance in pixels a finger must move from its down point before the touch counts as a
     * drag rather than a tap.
     */
    private final int mTouchSlop;
    private ImageView mFloatImg;
    private LinearLayout mMenuLayout;

    /**
     * The finger's raw screen point and the window position at ACTION_DOWN; each move puts the
     * window at the down position plus the finger's offset from the down point.
     */
    private float mDownRawX, mDownRawY;
    private int mDownX, mDownY;
    /**
     * Set once a gesture passes the slop and cleared only at the next ACTION_DOWN, so a finger
     * drifting back inside the slop keeps dragging.
     */
    private boolean mMoved;

    public MyFloatView(Context context, WindowManager.LayoutParams wmParams, ArrayList<FloatMenu> menus) {
        super(context);
        mWmParams = wmParams;
        // A null list counts as no entries, so no buttons are added and showMenu never opens the
        // menu.
        mMenus = menus == null ? new ArrayList<FloatMenu>() : menus;
        mWm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOrientation(HORIZONTAL);
        // The layout and both child views are found by name through ResourcesUtil, so renaming
        // them in the app's resources breaks this view; a missing name is logged there and gives
        // id 0.
        inflate(context, ResourcesUtil.get().getLayout("ln_my_float"), this);
        mFloatImg = findViewById(ResourcesUtil.get().getId("ln_my_float_img"));
        mMenuLayout = findViewById(ResourcesUtil.get().getId("ln_my_float_menu"));
        addMenuButtons(context);

        mFloatImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideMenu also cancels the pending auto-hide, and showMenu arms a new one, so
                // each opening gets its full MENU_SHOW_TIME.
                if (isMenuShowing()) {
                    hideMenu();
                } else {
                    showMenu();
                }
            }
        });
        mFloatImg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onDrag(v, event);
            }
        });
    }

    /**
     * Entries that are null or have an empty url get no button, so the menu can have fewer buttons
     * than mMenus has entries; two entries with the same sign give two buttons.
     */
    private void addMenuButtons(Context context) {
        for (final FloatMenu menu : mMenus) {
            if (menu == null || TextUtils.isEmpty(menu.url)) {
                continue;
            }
            // The button style is looked up by name and passed as the default style resource, so
            // its look comes from the app's resources.
            Button btn = new Button(context, null, 0, ResourcesUtil.get().getStyle("ln_btn"));
            btn.setText(menuTitle(menu.sign));
            btn.setTag(menu.sign);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, so they look narrower on dense screens.
            lp.leftMargin = lp.rightMargin = 4;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu folds and its timer is cancelled before the dialog opens, so the
                    // auto-hide cannot fire behind the dialog.
                    hideMenu();
                    openUrl(menu.url);
                }
            });
            mMenuLayout.addView(btn, lp);
        }
    }

    /**
     * The three known signs map to string resources by name, e.g. "kefu" shows the text of
     * ln_float_menu_kefu; any other sign is shown as it is (e.g. "vip" shows "vip"), and a null
     * sign gives an empty title.
     */
    private String menuTitle(String sign) {
        String name;
        if ("user".equals(sign)) {
            name = "ln_float_menu_user";
        } else if ("kefu".equals(sign)) {
            name = "ln_float_menu_kefu";
        } else if ("bbs".equals(sign)) {
            name = "ln_float_menu_bbs";
        } else {
            return sign == null ? "" : sign;
        }
        return getResources().getString(ResourcesUtil.get().getString(name));
    }

    /**
     * 在网页对话框中打开菜单项的地址。A dialog needs an activity window: the view's own context when it
     * is one, else the game's activity.
     */
    private void openUrl(String url) {
        Context ctx = getContext();
        // The SDK's stored context replaces the view's own only when the view's is not an activity
        // and the stored one is; otherwise the view's context is passed on unchanged.
        if (!(ctx instanceof Activity) && ValroVanContext.context instanceof Activity) {
            ctx = ValroVanContext.context;
        }
        new LnWebViewDialog(ctx, url).setDialogViewListener(new LnWebViewDialog.DialogViewListener() {
            @Override
            public void bindViewListener(LnWebViewDialog dialog) {
            }
        }).show();
    }

    /**
     * Because the state is read from the container's visibility, anything else that shows or hides
     * that container also changes what the next click on the icon does.
     */
    public boolean isMenuShowing() {
        return mMenuLayout.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        // With no buttons, which happens when no entry had a url, the menu never opens and no
        // timer starts.
        if (mMenuLayout.getChildCount() == 0) {
            return;
        }
        mMenuLayout.setVisibility(VISIBLE);
        // The params are re-applied after the visibility change, then the auto-hide is armed.
        updateWindow();
        startHideTimer();
    }

    /**
     * With the menu already hidden this only cancels any timer and re-applies the params.
     */
    public void hideMenu() {
        cancelTimer();
        mMenuLayout.setVisibility(GONE);
        updateWindow();
    }

    /**
     * A fresh Timer is made each time because a cancelled Timer cannot schedule again; the task
     * runs once, after the delay. E.g. opening at 0 ms folds the menu at 5000 ms unless it is
     * hidden or reopened first.
     */
    private void startHideTimer() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // the timer thread may not touch views
                post(new Runnable() {
                    @Override
                    public void run() {
                        hideMenu();
                    }
                });
            }
        };
        timer.schedule(timerTask, MENU_SHOW_TIME);
    }

    /**
     * Cancelling the task stops its run if it has not started, and cancelling the Timer ends its
     * thread; a hideMenu already posted to the view still runs, and then finds the menu hidden.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Example with a slop of 24 px: down at raw (100, 200) with the window at (10, 50); a move to
     * (110, 205) is inside the slop and changes nothing; a move to (130, 205) gives dx 30, starts
     * the drag and puts the window at (40, 55).
     */
    private boolean onDrag(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                // The start point is the window position from the params, not the view's position
                // inside its window.
                mDownX = mWmParams.x;
                mDownY = mWmParams.y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // The slop is tested only until the drag starts; after that every move updates the
                // window.
                if (mMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    mMoved = true;
                    // Offsets are truncated to whole pixels, e.g. dx 30.7 moves the window by 30.
                    mWmParams.x = mDownX + (int) dx;
                    mWmParams.y = mDownY + (int) dy;
                    updateWindow();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoved) {
                    // the drag ends here; the icon must not stay pressed or count as a tap
                    v.setPressed(false);
                }
                break;
            default:
                break;
        }
        // a drag is consumed here; a tap goes on to the click listener
        return mMoved;
    }

    private void updateWindow() {
        // A view that is not in a window is skipped, and an IllegalArgumentException from the
        // manager is printed instead of thrown, so a drag or timer firing around removal does not
        // crash.
        if (isAttachedToWindow()) {
            try {
                mWm.updateViewLayout(this, mWmParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here also stops the timer thread whenever the view leaves its window, whoever
        // removed it.
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
