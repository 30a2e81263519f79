/*
 * Static relay from SDK login, logout and compatibility events to the listeners the host
 * registered. The listeners live in static fields set by the two setters. Events that arrive
 * before a setter is called still log but reach no listener. onLoginSuccess and onLogoutSuccess
 * also forward to AssistSdkManager, using the Activity in FusionSdkContext.initContext.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.text.TextUtils;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallbackAgent {

    private final static String TAG = "CallbackHandler";

    /**
     * Shared by all callers. Each setter call replaces the stored listener rather than adding one,
     * so only the last listener registered hears events.
     */
    private static CallbackHandler.OnUserListener onUserListener = null;
    private static CallbackHandler.ValroVanCompatListener compatListener = null;

    /**
     * 兼容回调，将参数打包成 JSON 转发给 compatListener
     */
    public static Object compatCallback(String channel, String interfaceName, String methodName, JSONObject data){
        // Returns whatever the compat listener returns. It returns null when no listener is set or
        // when building or delivering the payload throws.
        Object result = null;
        if(compatListener != null) {
            JSONObject payload = null;
            try {
                payload = new JSONObject();
                payload.put("channel", channel);
                payload.put("interface", interfaceName);
                payload.put("methodName", methodName);
                payload.put("data", data);
                LogUtil.Data.iKeyValue(TAG, "compatCallback", payload.toString());
                result = compatListener.callback(payload.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            LogUtil.Info.i(TAG,"compatCallback, compatListener == null");
        }
        return result;
    }

    /**
     * 登录失败回调
     */
    public static void onLoginFailure(int errorCode,String errorMsg){
        if(onUserListener != null){
            onUserListener.onLoginFailure(errorCode, errorMsg);
        }
        LogUtil.Info.i(TAG,"onLoginFailure");
        LogUtil.Data.i(TAG,"errorCode="+errorCode+", errorMsg="+errorMsg);
    }

    public static void onLoginSuccess(String account, String uuid, String loginToken){
        if(onUserListener != null){
            onUserListener.onLoginSuccess(account,uuid,loginToken);
        }
        // Runs after the host listener, so it is skipped if that listener throws. It relies on
        // FusionSdkContext.initContext having been set during initialization.
        Activity initContext = FusionSdkContext.initContext;
        AssistSdkManager.getInstance(initContext).onLogin(initContext,account);
        LogUtil.Info.i(TAG,"onLoginSuccess");
        if(LogUtil.Data.DEBUG){
            Map<String, String> user = new HashMap<>();
            user.put("account", account);
            user.put("uuid", uuid);
            // A null or empty token is logged as it is, and any other token is replaced by "***".
            user.put("login_token", TextUtils.isEmpty(loginToken) ? loginToken : "***");
            LogUtil.Data.iMap(TAG,"user", user);
        }
    }

    public static void onLogoutSuccess(){
        if(onUserListener != null){
            onUserListener.onLogout();
        }
        // The assist manager is told about a logout only when a current user id is known.
        if(!TextUtils.isEmpty(FusionSdkContext.curUserId)){
            Activity initContext = FusionSdkContext.initContext;
            AssistSdkManager.getInstance(initContext).onLogout(initContext,FusionSdkContext.curUserId);
        }
        LogUtil.Info.i(TAG,"onLogoutSuccess");
    }

    public static void setOnUserListener(CallbackHandler.OnUserListener onUserListener) {
        CallbackAgent.onUserListener = onUserListener;
    }

    public static void setCompatListener(CallbackHandler.ValroVanCompatListener compatListener) {
        CallbackAgent.compatListener = compatListener;
    }

}
