/*
 * Base class for a channel adapter: subclasses run the channel's own init, login, pay, role
 * reporting and activity lifecycle, then call doFusionSdkLogin with the channel login's account,
 * union_uid and login_token. The fusion login wraps getLoginParam's JSON in a LoginRequest, adds
 * the app key, the fusion init access token, a timestamp, the channel label and device details,
 * and posts it through OkHttpAsyncTask. The request reads FusionSdkContext.fusionAppKey and
 * initResult, so fusion init is expected to have run first. On success the fusion user id goes to
 * FusionSdkContext.curUserId, and the outcome is passed to the game and to an optional listener.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.JsonObject;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.dto.LoginRequest;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道平台: what SdkAgent asks of the channel (init, login, pay, role data, lifecycle), and the fusion
 * login that a repackaged build runs after the channel's own login.
 */
public abstract class ThridPartyPlatform {
    private static final String TAG = "ThridPartyPlatform";

    /** The login info JSON the fusion login sends ({"account","union_uid","login_token"}). */
    protected abstract JSONObject getLoginParam(String... loginParams) throws JSONException;

    /** Channel init with the channel config; ends in initListener.onSuccess or onFailure. */
    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener initListener);

    public abstract Object invokeMethod(Activity activity, String methodName, String params);

    /** Pays the fusion order: order_id, ext, gold, config.sku and the game's cp_* values. */
    public abstract void parseOrderAndPay(Context context, JsonObject chargeParams, CallbackHandler.OnChargeListener listener);

    public abstract void setRoleData(Context context, GameRoleBean gameRoleBean);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    public abstract void onCreate(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 融合登录, the result told to the game (CallbackHandler.onLoginSuccess / onLoginFailure).
     *
     * @param loginParams account, union_uid, login_token of the channel login
     */
    protected void doFusionSdkLogin(Activity activity, String... loginParams) {
        // Passes notifyGame true and no listener, so only the game hears the outcome.
        doFusionSdkLogin(activity, true, null, loginParams);
    }

    /**
     * 融合登录: sends getLoginParam's JSON as LoginRequest.info to /sdk/user/login, keeps the fusion
     * user id in FusionSdkContext.curUserId, and forwards onStart/onComplete/onError to listener.
     *
     * @param notifyGame true: the game is told too (CallbackHandler.onLoginSuccess with the account,
     *                   union_uid and login_token the server answered, or onLoginFailure)
     */
    protected void doFusionSdkLogin(final Activity activity, final boolean notifyGame,
                                    final IResponse<LoginResponse> listener, final String... loginParams) {
        final LoginRequest request = new LoginRequest();
        try {
            // A JSONException or any RuntimeException from the subclass's getLoginParam stops the
            // login before any request is sent. The listener and the game then each get a
            // CODE_PARSE_JSON failure, and curUserId is left unchanged.
            request.setInfo(getLoginParam(loginParams).toString());
        } catch (JSONException | RuntimeException e) {
            LogUtil.Info.e(TAG, "login params: " + e);
            ValroVanFusionException error = new ValroVanFusionException(SdkAgent.CODE_PARSE_JSON, "bad login params");
            if (listener != null) {
                listener.onError(error);
            }
            if (notifyGame) {
                CallbackHandler.onLoginFailure(error.getErrorCode(), error.getMessage());
            }
            return;
        }
        request.setApiUrl(NetMsgHandler.URL_LOGIN);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        // When fusion init has not succeeded, initResult is null, so an empty token is sent rather
        // than dereferencing null.
        request.setAccess_token(FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getAccessToken());
        // Seconds since the epoch. Integer division truncates, so 12345 ms becomes "12".
        request.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        request.setLogin_channel(SdkAgent.getConfig("channel_label"));
        request.setVersion(Build.VERSION.RELEASE);
        request.setNetwork(AndroidUtil.getNetWorkType(activity));
        request.setVer(AndroidUtil.getVersionName(activity));

        OkHttpAsyncTask<LoginResponse> task = new OkHttpAsyncTask<LoginResponse>(new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(LoginResponse response) {
                // An answer with no data is sent through this callback's own onError. The game and
                // the listener therefore get the failure path, and curUserId keeps its previous
                // value.
                if (response.data == null) {
                    onError(new ValroVanFusionException(SdkAgent.CODE_PARSE_JSON, "login answer has no data"));
                    return;
                }
                // curUserId is stored before the game's success callback runs, so code in that
                // callback already sees the new user id.
                FusionSdkContext.curUserId = response.data.getUser_id();
                LogUtil.Info.i(TAG, "fusion login ok, user " + FusionSdkContext.curUserId);
                if (notifyGame) {
                    // Non-empty values from the server win. A null or empty field falls back to
                    // the channel login parameter at the same position: 0 is account, 1 is
                    // union_uid and 2 is login_token.
                    CallbackHandler.onLoginSuccess(
                            orElse(response.data.getAccount(), loginParams, 0),
                            orElse(response.data.getUnion_uid(), loginParams, 1),
                            orElse(response.data.getLogin_token(), loginParams, 2));
                }
                // The listener hears success only after the game has been notified.
                if (listener != null) {
                    listener.onComplete(response);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.Info.i(TAG, "fusion login failed: " + e.getErrorCode() + " " + e.getMessage());
                if (notifyGame) {
                    CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
                }
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }, LoginResponse.class, activity);
        task.setCancelAble(false);
        task.execute(request);
    }

    /**
     * Returns value when it is non-empty. Otherwise it returns params[index], or "" when params is
     * null or too short. For example, with value null, params {"acc","uid"} and index 1, it
     * returns "uid". With index 2 it returns "", because a length of 2 is not greater than 2.
     */
    private static String orElse(String value, String[] params, int index) {
        if (value != null && value.length() > 0) {
            return value;
        }
        return params != null && params.length > index ? params[index] : "";
    }
}
