/*
 * Static relay from the SDK's login flows to the single OnUserListener the game sets, plus the
 * listener interfaces the game implements for init, exit and charge. The listener is held in a
 * static field, so it must be set before login results arrive. A login result with no listener is
 * logged as an error, and a logout with no listener is dropped without a log.
 */
package com.valrovan.official.open;

import com.valrovan.official.util.LogUtil;
import com.valrovan.official.vo.PayResult;

import org.json.JSONObject;

/**
 * 官方 SDK 回调：登录结果交给游戏（平台）设置的唯一 OnUserListener，最后设置的生效。
 */
public class CallbackHelper {
    private static final String TAG = "CallbackHelper";

    private static OnUserListener sUserListener;

    private CallbackHelper() {
    }

    /**
     * Passing null removes the listener.
     */
    public static void setOnUserListener(OnUserListener listener) {
        sUserListener = listener;
    }

    /**
     * Only the account and union uid are logged, never the login token.
     */
    public static void onLoginSuccess(String account, String unionUid, String loginToken) {
        LogUtil.Info.i(TAG, "onLoginSuccess account:" + account + ", union_uid:" + unionUid);
        if (sUserListener != null) {
            sUserListener.onLoginSuccess(account, unionUid, loginToken);
        } else {
            LogUtil.Info.e(TAG, "onLoginSuccess: no user listener");
        }
    }

    public static void onLoginFailure(int code, String msg) {
        LogUtil.Info.i(TAG, "onLoginFailure code:" + code + ", msg:" + msg);
        if (sUserListener != null) {
            sUserListener.onLoginFailure(code, msg);
        } else {
            LogUtil.Info.e(TAG, "onLoginFailure: no user listener");
        }
    }

    /** 登出：the user listener hears onLogout. */
    public static void onLogout() {
        LogUtil.Info.i(TAG, "onLogout");
        // Unlike the login results, a missing listener here leaves no error line.
        if (sUserListener != null) {
            sUserListener.onLogout();
        }
    }

    /**
     * 注册成功（账号注册、首次游客登录）。No listener of the game takes it, so it is logged; the login
     * that follows reaches the game through onLoginSuccess.
     */
    public static void onRegisterSuccess(String account, JSONObject info) {
        LogUtil.Info.i(TAG, "onRegisterSuccess account:" + account + ", info:" + info);
    }

    /**
     * Api answers it on the main thread, except after a finished init, when onSuccess runs at once
     * on the caller's thread.
     */
    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnUserListener {
        void onLoginSuccess(String account, String unionUid, String token);

        void onLoginFailure(int code, String msg);

        void onLogout();
    }

    public interface OnExitListener {
        /** The SDK handled the exit itself. */
        void onChannelExit();

        /** The game must run its own exit. */
        void onGameExit();
    }

    /**
     * PayResult carries the amount the game asked for and the official order id.
     */
    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String msg);
    }
}
