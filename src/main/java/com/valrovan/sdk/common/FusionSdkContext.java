package com.valrovan.sdk.common;

import android.app.Activity;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

/**
 * 融合SDK全局状态（静态字段）
 */
public class FusionSdkContext {
    /** The game's activity that made the SDK (SdkAgent sets it); UI work is posted to it. */
    public static Activity initContext;
    /** Fusion app id and signing secret, from the AppInfo the game passes to valroVanInit. */
    public static String fusionAppId;
    /**
     * Sent as appsecret in the fusion login request.
     */
    public static String fusionAppKey;
    /** Backend host from the channel config, e.g. http://127.0.0.1:18380 */
    public static String host;
    /** SDK language from the channel config; empty: the device's */
    public static String language;
    /** The fusion init answer; null until the fusion init succeeded. */
    public static InitResult initResult;
    /** Fusion user id of the user logged in (fusion login answer's user_id). */
    public static String curUserId;
    /** The last update-check answer. */
    public static CheckCompatUpdateResponse checkCompatUpdateRsp;

    /**
     * These are plain statics with no locking, and nothing here resets them.
     */
    public static boolean isInitSucc() {
        // Only initResult counts, so a failed or unfinished init reads as false.
        return initResult != null;
    }
}
