/*
 * Declares the listener interfaces a host registers for init, login, logout, payment, exit,
 * protocol and mobile-verification results, plus static entry points that hand results to
 * CallbackAgent. setOnUserListener and setCompatListener wrap the host's listener in an adapter
 * before registering it, so a null listener is tolerated. The adapter in setOnUserListener posts
 * each login event onto the UI thread of FusionSdkContext.initContext. That activity is
 * dereferenced whenever a listener is set and an event fires, so it has to be non-null by then.
 * onLoginFailure can also show a local dialog, controlled by the isShowToast manifest flag, before
 * forwarding the failure.
 */
package com.valrovan.sdk.open;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.agent.CallbackAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * 回调类
 */

public class CallbackHandler {
    /**
     * 对外部注册的支付回调
     */
    public interface OnChargeListener {
        /**
         * ValroVanSdk.valroVanCharge re-posts this to the main thread, so host implementations run
         * on the UI thread.
         */
        void onSuccess(PayResult result);

        void onFailure(int code, String error);
    }

    /**
     * 对外部注册的退出回调
     */
    public interface OnExitListener {
        void onChannelExit();

        void onGameExit();
    }

    /**
     * 初始化结果回调
     */
    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String error);
    }


    /**
     * 对外通信回调
     */
    public interface OnUserListener {
        /**
         * Delivered through the setOnUserListener adapter, which runs it on the UI thread of
         * FusionSdkContext.initContext.
         */
        void onLoginSuccess(String account, String unionUid, String login_token);

        void onLoginFailure(int code, String error);

        void onLogout();
    }

    /**
     * 注册协议获取回调
     */
    public interface OnProtocolListener {
        void onGetSuccess(boolean status, String url);

        void onGetFailure(int code, String error);
    }

    public interface OnVerifiMobileListener {
        void onSuccess();

        void onFailure(int code, String error);
    }

    /**
     * 对外兼容回调
     */
    public interface ValroVanCompatListener {
        /**
         * Whatever this returns is passed back through the adapter installed by setCompatListener,
         * which returns null when no listener was given.
         */
        Object callback(String action);
    }

    /**
     * Forwards all four arguments unchanged and returns CallbackAgent's result as is.
     */
    public static Object compatCallback(String method, String className, String methodName, JSONObject paramers) {
        return CallbackAgent.compatCallback(method, className, methodName, paramers);
    }

    public static void onLoginFailure(final int code, final String error) {
        boolean isShowToast = false;
        try {
            // If the manifest has no meta-data block, ai.metaData is null and getBoolean throws
            // NullPointerException. That exception, like NameNotFoundException, is caught below.
            ApplicationInfo ai = ValroVanContext.context.getPackageManager().getApplicationInfo(ValroVanContext.context.getPackageName(), PackageManager.GET_META_DATA);
            isShowToast = ai.metaData.getBoolean("isShowToast", false);
            Log.e("lnsdk", "存在配置isShowToast: " + isShowToast);
        } catch (Exception e) {
            // Any failure while reading the flag falls back to showing no dialog.
            isShowToast = false;
            Log.e("lnsdk", "isShowToast获取错误: " + isShowToast);
            e.printStackTrace();
        }
        // The dialog is only a local notice. Whether or not it is shown,
        // CallbackAgent.onLoginFailure is still called below.
        if (isShowToast) {
            // The layout and view ids are looked up by name through ResourcesUtil, so these
            // resource names must exist in the host package.
            View root = View.inflate(ValroVanContext.context, ResourcesUtil.get().getLayout("ln_login_failure_layout"), null);
            // Built on ValroVanContext.context, not an Activity. It is not cancelable, so only the
            // close button below removes it.
            final AlertDialog dialog = new AlertDialog.Builder(ValroVanContext.context, ResourcesUtil.get().getStyle("Theme_Transparent")).setView(root).setCancelable(false).create();
            root.findViewById(ResourcesUtil.get().getId("ln_login_failure_close_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tipText = root.findViewById(ResourcesUtil.get().getId("ln_login_failure_text"));
            // Joins message, error and code with dashes, e.g. code 1002 and error "timeout" give
            // "登录失败-timeout-1002". A null error prints as "null".
            tipText.setText("登录失败" + "-" + error + "-" + code);
            dialog.show();
        }
        // Runs on every path, after the optional dialog has been shown.
        CallbackAgent.onLoginFailure(code, error);
    }

    public static void onLoginSuccess(String account, String unionUid, String login_token) {
        CallbackAgent.onLoginSuccess(account, unionUid, login_token);
    }

    public static void onLogoutSuccess() {
        CallbackAgent.onLogoutSuccess();
    }

    /**
     * A non-null adapter is registered even when compatListener is null. In that case every
     * callback returns null instead of throwing.
     */
    public static void setCompatListener(final ValroVanCompatListener compatListener) {
        CallbackAgent.setCompatListener(new ValroVanCompatListener() {
            @Override
            public Object callback(String action) {
                if (compatListener != null) {
                    return compatListener.callback(action);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Each event is dropped when onUserListener is null. Otherwise it is handed to
     * initContext.runOnUiThread, which runs it at once on the UI thread or posts it there from any
     * other thread.
     */
    public static void setOnUserListener(final OnUserListener onUserListener) {
        CallbackAgent.setOnUserListener(new OnUserListener() {
            @Override
            public void onLoginSuccess(final String account, final String unionUid, final String login_token) {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginSuccess(account, unionUid, login_token);
                        }
                    });
                }
            }

            @Override
            public void onLoginFailure(final int code, final String error) {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLoginFailure(code, error);
                        }
                    });
                }
            }

            @Override
            public void onLogout() {
                if (onUserListener != null) {
                    FusionSdkContext.initContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserListener.onLogout();
                        }
                    });
                }
            }
        });
    }
}
