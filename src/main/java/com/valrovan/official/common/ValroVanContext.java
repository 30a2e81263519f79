package com.valrovan.official.common;

import android.content.Context;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.official.vo.UserBean;

/**
 * 官方 SDK 全局状态（静态字段）。
 */
public class ValroVanContext {
    /** initStatus: init not asked for yet */
    public static final int INIT_NONE = 0;
    /** initStatus: the init request is on its way */
    public static final int INIT_RUNNING = 1;
    /** initStatus: init succeeded (PayManager checks for 2) */
    public static final int INIT_SUCCESS = 2;
    /** initStatus: the last init failed; a later valroVanInit tries again */
    public static final int INIT_FAILED = 3;

    /** The game's activity that started the SDK (cast to Activity by the login screens). */
    public static Context context;
    /** What the game passed to valroVanInit (id, secret, host, language). */
    public static AppInfo appInfo;
    /** The official init answer; non-null once init succeeded. */
    public static InitialResult initResultBean;
    /** Token the init answer gave; every later request carries it. */
    public static String accessToken;
    /**
     * Goes from NONE to RUNNING, then to SUCCESS or FAILED.
     */
    public static int initStatus = INIT_NONE;

    /**
     * currentUser and isLogin are kept separately; nothing here keeps them in step.
     */
    public static UserBean currentUser;
    public static boolean isLogin;

    /** "1": the login screen shows the email login tab */
    public static String is_mail = "0";
    /** "1" once the current user bound an email */
    public static String is_bind_email = "0";
    /** Overseas float web page; empty: no float */
    public static String floatUrl = "";

    public static boolean isInitSucc() {
        // Both checks are needed: a status of 2 without a parsed answer still counts as not
        // initialized.
        return initStatus == INIT_SUCCESS && initResultBean != null;
    }

    /** The backend host (AppInfo.host), without a trailing slash. */
    public static String getHost() {
        // Null app info or a null host gives an empty string, so URLs become bare paths.
        String host = appInfo == null ? null : appInfo.getHost();
        if (host == null) {
            return "";
        }
        // Strips every trailing slash, e.g. "h//" becomes "h".
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }
}
