package com.valrovan.sdk.so;

import android.os.Build;

import com.valrovan.sdk.util.plugin.NotProguard;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p>
 * 方法替换工具
 */
@NotProguard
public class FixMapper {
    /**
     * 在指定class的指定字段增加一个Flag
     */
    private static native void setFieldFlag(Field field);

    /**
     * @param vmVersionOk 虚拟机版本是否以"2"开头
     * @param targetVersion 安卓版本（Build.VERSION.SDK_INT）
     * @return true/false 成功/失败
     */
    private static native boolean setup(boolean vmVersionOk, int targetVersion);

    /**
     * 替换方法
     *
     * @param original 原方法
     * @param origin 替换源方法
     */
    private static native void replaceMethod(Method original, Method origin);

    /**
     * 替换方法
     *
     * @param original 原方法
     * @param origin 替换源方法
     */
    public static void addReplaceMethod(Method original, Method origin) {
        replaceMethod(original, origin);
    }

    /**
     * 安装，返回是否成功
     */
    public static boolean setup() {

        // Stays false if the native call throws, an UnsatisfiedLinkError from a failed library
        // load included.
        boolean success = false;
        try {
            boolean vmVersion2 = false;
            String runtimeVersion = System.getProperty("java.vm.version");
            // A null or non-"2" version is reported to native code as false.
            if (runtimeVersion != null && runtimeVersion.startsWith("2")) {
                vmVersion2 = true;
            }
            success = FixMapper.setup(vmVersion2, Build.VERSION.SDK_INT);
        } catch (Exception | UnsatisfiedLinkError ignored) {
        }
        return success;
    }

    static {
        try {
            // Loads when the class is first used. A load failure is only printed, and the native
            // methods then fail when called.
            Runtime.getRuntime().loadLibrary("FixMapper");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
