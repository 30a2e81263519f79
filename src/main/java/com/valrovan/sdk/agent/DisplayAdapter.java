/*
 * Reports whether the device screen has a notch by asking four vendor-specific sources in turn.
 * hasNotch returns true as soon as one of them says yes. Each probe uses reflection or a system
 * feature name to reach a vendor or hidden platform API, and it reads false when that API is
 * absent.
 */
package com.valrovan.sdk.agent;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayAdapter {

    public static boolean hasNotch(Context context) {
        return hasNotchInHuawei(context)
                || hasNotchInVivo(context)
                || hasNotchInOppo(context)
                || hasNotchInXiaoMi();
    }

    private static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        // Any failure is swallowed and reported as no notch, including the class not existing on
        // other vendors' devices.
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is static, so the class object passed as the receiver is ignored.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport",int.class);
            // 0x20 为 vivo 的刘海屏特性标识
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
        }
        return ret;
    }

    private static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchInXiaoMi(){
        boolean ret = false;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // Passes a null receiver because getInt is static. The property defaults to 0 when
            // unset, and only the value 1 counts as a notch.
            int hasNotch = (int) getInt.invoke(null, "ro.miui.notch", 0);
            ret = (hasNotch == 1);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
