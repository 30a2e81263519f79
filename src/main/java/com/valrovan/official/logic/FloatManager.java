/*
 * Builds and shows a floating menu as a system overlay window. The lazily created singleton reads
 * the screen size, then createFloat derives a Floater from ValroVanContext.initResultBean: the
 * visibility flag plus one menu entry for each enabled user, kefu and bbs feature. It sets window
 * params by the configured position and builds the MyFloatView. showFloat and removeFloat attach
 * and detach that view, with isShowFloat keeping either from running twice, so initResultBean must
 * be filled before the first getInstance.
 */
package com.valrovan.official.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.view.MyFloatView;
import com.valrovan.official.vo.FloatMenu;
import com.valrovan.official.vo.Floater;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("RtlHardcoded")
public class FloatManager {

    private boolean isShowFloat;
    private WindowManager wm;

    private WindowManager.LayoutParams wmParams;
    private MyFloatView floatView;
    private int screenWidth;
    private int screenHeight;
    private static FloatManager floatManager;
    /**
     * This field is static, so a newer instance replaces what showFloat checks.
     */
    private static Floater mFloater;

    private FloatManager(Context ctx) {
        screenWidth = AndroidUtil.getScreenPixWidth(ctx);
        screenHeight = AndroidUtil.getScreenPixHeight(ctx);
        createFloat(ctx);
    }

    public static FloatManager getInstance(Context ctx) {
        if (floatManager == null) {
            floatManager = new FloatManager(ctx);
        }
        return floatManager;
    }

    /**
     * Passing null makes the next getInstance rebuild the float from the current init data.
     */
    public static void setInstance(FloatManager floatManager) {
        FloatManager.floatManager = floatManager;
    }

    public void createFloat(Context ctx) {
         mFloater = new Floater();
         // Only 1 lets showFloat attach the view.
         mFloater.is_show = ValroVanContext.initResultBean.is_float?"1":"0";
         mFloater.x       = "0";
         mFloater.y       = "0.5";
         mFloater.menus   = new ArrayList<>();
         // Menu entries are added in the fixed order user, kefu, bbs, each only when its flag is
         // set.
         if(ValroVanContext.initResultBean.is_user){
             FloatMenu floatMenu = new FloatMenu();
             floatMenu.sign = "user";
             floatMenu.url  = ValroVanContext.initResultBean.user_url;
             mFloater.menus.add(floatMenu);
         }
        if(ValroVanContext.initResultBean.is_customer){
            FloatMenu floatMenu = new FloatMenu();
            floatMenu.sign = "kefu";
            floatMenu.url  = ValroVanContext.initResultBean.customer_url;
            mFloater.menus.add(floatMenu);
        }
        if(ValroVanContext.initResultBean.is_bbs){
            FloatMenu floatMenu = new FloatMenu();
            floatMenu.sign = "bbs";
            floatMenu.url  = ValroVanContext.initResultBean.bbs_url;
            mFloater.menus.add(floatMenu);
        }
        if(mFloater == null){return;}
        // 获取WindowManager
        wm = (WindowManager) ctx.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        wmParams = new WindowManager.LayoutParams();

        // From API 26 on, apps must use TYPE_APPLICATION_OVERLAY, and TYPE_SYSTEM_ALERT is only
        // accepted below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        wmParams.format = PixelFormat.RGBA_8888;
        // Touches outside the bar reach the windows behind it, and the bar never takes key focus.
        wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 调整悬浮窗口至左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The height follows the screen width: a screen 1080 pixels wide gives a bar 90 pixels
        // tall.
        wmParams.height = screenWidth/12;
        try {
            // With pos 4, a 1080 by 1920 screen gives x = 0 and y = 1920 times 0.5 minus 90 = 870.
            // With pos 1 the bar sits at the bottom-left corner, with pos 7 at the top-left, and
            // any other value leaves x and y at their defaults.
            if (ValroVanContext.initResultBean.pos == 7) {
                wmParams.x = 0;
                wmParams.y = 0;
            }else if(ValroVanContext.initResultBean.pos == 4){
                wmParams.x = (int) (screenWidth * Float.valueOf(mFloater.x));
                wmParams.y = (int) (screenHeight * Float.valueOf(mFloater.y)) - wmParams.height;
            }else if(ValroVanContext.initResultBean.pos == 1){
                wmParams.x = 0;
                wmParams.y = screenHeight - wmParams.height;
            }
        }catch (Exception e){
            wmParams.x = 0;
            wmParams.y = 0;
        }
        floatView = new MyFloatView(ctx, wmParams, mFloater.menus);

    }

    public void removeFloat(){
        if(floatView == null){return;}
        // Timers are cancelled even when the view was never shown.
        if(floatView.timer != null){
            floatView.timer.cancel();
        }
        if(floatView.timerTask != null ){
            floatView.timerTask.cancel();
        }
        if(wm != null && floatView != null){
            if(isShowFloat){
                wm.removeView(floatView); // 移除悬浮窗口
                isShowFloat = false;
            }
        }
    }

    public void showFloat(){
        if(wm == null || floatView == null){return;}
        // When the init data disabled the float, the bar is never attached.
        if(!(mFloater.is_show.equals("1"))){return;}
        if(isShowFloat){return;}
        try {
            wm.addView(floatView, wmParams);
            isShowFloat = true;
        }catch (Exception e){
            e.printStackTrace();
            isShowFloat = false;
        }
    }
}
