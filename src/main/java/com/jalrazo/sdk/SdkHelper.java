/*
 * Gives Lua game code and the host activity static entry points into the ValroVan SDK: setup,
 * login and logout, exit, payment, role reporting, push id, web pages and a generic invoke path.
 * Results return to Lua through ReflectionHelper.callLua under fixed event names such as
 * sdk_login_ok and sdk_logout. The shared state is the static appActivity, which onCreate sets and
 * every SDK call passes along. Login outcomes reach Lua only through the listener that onInitSDK
 * registers, and the lifecycle methods forward the activity's matching callbacks.
 */
package com.jalrazo.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalrazo.ReflectionHelper;
import com.valrovan.push.ValroVanPush;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the Lua side and the ValroVan SDK. Every method uses appActivity, so onCreate
 * must run before any other call or they receive a null activity.
 */
public class SdkHelper {
    /**
     * Each onCreate call overwrites this reference, so a recreated activity replaces the earlier
     * one for all later calls.
     */
    public static AppActivity appActivity;

    public static void onCreate(AppActivity appActivity) {
        SdkHelper.appActivity = appActivity;
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("YOUR_APP_ID");
        appInfo.setAppSeceret("YOUR_APP_SECRET");
        ValroVanSdk.getInstance(SdkHelper.appActivity).valroVanInit(SdkHelper.appActivity, appInfo, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int code, String errMsg) {

            }
        });

        // The SDK's own onCreate is forwarded in the same call, right after setup starts, so it
        // runs before any forwarded onStart or onResume.
        ValroVanSdk.getInstance(SdkHelper.appActivity).onCreate(SdkHelper.appActivity);
    }

    public static void onInitSDK() {
        // On login success, Lua receives the values in the order sessionid, appUid, username, not
        // in the callback's username-first order.
        CallbackHandler.setOnUserListener(new CallbackHandler.OnUserListener() {
            @Override
            public void onLoginSuccess(String username, String sessionid, String appUid) {
                ReflectionHelper.callLua("sdk_login_ok", sessionid, appUid, username);
            }

            @Override
            public void onLoginFailure(int code, String errMsg) {
                ReflectionHelper.callLua("sdk_login_failed");
            }

            @Override
            public void onLogout() {
                ReflectionHelper.callLua("sdk_logout");
            }
        });
    }

    public static void login() {
        // Returns nothing; the login result reaches Lua only through the listener set in
        // onInitSDK.
        ValroVanSdk.getInstance(appActivity).valroVanLogin(appActivity);
    }

    public static void logout() {
        ValroVanSdk.getInstance(appActivity).valroVanLogout(appActivity);
    }

    public static void exit() {
        // There are two outcomes. onGameExit leaves the decision to Lua by sending sdk_exit_sure.
        // onChannelExit ends the process at once with System.exit(0), so no further Lua or
        // lifecycle handling runs.
        ValroVanSdk.getInstance(appActivity).valroVanExit(appActivity, new CallbackHandler.OnExitListener() {
            @Override
            public void onGameExit() {
                ReflectionHelper.callLua("sdk_exit_sure");
            }

            @Override
            public void onChannelExit() {
                System.exit(0);
            }
        });
    }

    /**
     * jsonStr must be a JSON object holding every key read below, with amount an int. A missing or
     * mistyped key throws JSONException, which is only logged, so no charge is started and Lua is
     * not told.
     */
    public static void pay(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // All arguments are evaluated before the call, so any missing key throws before the
            // SDK is reached. They are positional: amount is the only int, and the literal true
            // sits between gameRoleLevelStr and Ext. Keep this order matched to the valroVanCharge
            // signature.
            ValroVanSdk.getInstance(appActivity).valroVanCharge(
                    appActivity,
                    json.getString("cpOrderID"),
                    json.getString("goodsName"),
                    json.getInt("amount"),
                    json.getString("serverIDStr"),
                    json.getString("gameRoleName"),
                    json.getString("gameRoleLevelStr"),
                    true,
                    json.getString("Ext"),
                    json.getString("goodsIDStr"),
                    json.getString("paycburl"),
                    new CallbackHandler.OnChargeListener() {
                        @Override
                        public void onSuccess(PayResult result) {
                        }

                        @Override
                        public void onFailure(int reason, String errMsg) {
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one role event, chosen by the first true flag in the order isCreate, isEntryTown,
     * isLvUp, which map to types 1, 3 and 2. getBoolean throws on a missing flag, but only the
     * flags actually checked must be present. For example,
     * {"isCreate":false,"isEntryTown":true,...} sends type 3 and never reads isLvUp. If every
     * checked flag is false, nothing is sent.
     */
    public static void setGameRoleInfo(String jsonStr, boolean sdktype) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getBoolean("isCreate")) { //创建角色
                GameRoleBean gameRole = new GameRoleBean();

                // Type 1 marks role creation. The three branches fill the same fields and differ
                // only in this type value.
                gameRole.setType("1");
                gameRole.setRoleid(json.getString("gameRoleID"));
                gameRole.setRolename(json.getString("gameRoleName"));
                gameRole.setLevel(json.getString("gameRoleLevelStr"));
                gameRole.setSex(json.getString("gameRoleGender"));
                gameRole.setServer_id(json.getString("serverIDStr"));
                gameRole.setServer_name(json.getString("serverName"));
                gameRole.setBalance(json.getString("gameRoleBalanceStr"));
                gameRole.setPartyname(json.getString("partyName"));
                // Sword and mount are fixed here rather than read from the JSON.
                gameRole.setSword("0");
                gameRole.setMount("");
                gameRole.setVip(json.getString("vipLevelStr"));
                // The channel field is filled from sdkUserId.
                gameRole.setChannel(json.getString("sdkUserId"));
                gameRole.setRoleCreateTime(json.getString("roleCreateTimeStr"));
                gameRole.setExt(json.getString("Ext"));
                ValroVanSdk.getInstance(appActivity).setRoleData(appActivity, gameRole);
            } else if (json.getBoolean("isEntryTown")) { //进入游戏
                GameRoleBean gameRole = new GameRoleBean();

                // Type 3 marks entering the game.
                gameRole.setType("3");
                gameRole.setRoleid(json.getString("gameRoleID"));
                gameRole.setRolename(json.getString("gameRoleName"));
                gameRole.setLevel(json.getString("gameRoleLevelStr"));
                gameRole.setSex(json.getString("gameRoleGender"));
                gameRole.setServer_id(json.getString("serverIDStr"));
                gameRole.setServer_name(json.getString("serverName"));
                gameRole.setBalance(json.getString("gameRoleBalanceStr"));
                gameRole.setPartyname(json.getString("partyName"));
                gameRole.setSword("0");
                gameRole.setMount("");
                gameRole.setVip(json.getString("vipLevelStr"));
                gameRole.setChannel(json.getString("sdkUserId"));
                gameRole.setRoleCreateTime(json.getString("roleCreateTimeStr"));
                gameRole.setExt(json.getString("Ext"));
                ValroVanSdk.getInstance(appActivity).setRoleData(appActivity, gameRole);
            } else if (json.getBoolean("isLvUp")) { //进行等级提升
                GameRoleBean gameRole = new GameRoleBean();

                // Type 2 marks a level increase.
                gameRole.setType("2");
                gameRole.setRoleid(json.getString("gameRoleID"));
                gameRole.setRolename(json.getString("gameRoleName"));
                gameRole.setLevel(json.getString("gameRoleLevelStr"));
                gameRole.setSex(json.getString("gameRoleGender"));
                gameRole.setServer_id(json.getString("serverIDStr"));
                gameRole.setServer_name(json.getString("serverName"));
                gameRole.setBalance(json.getString("gameRoleBalanceStr"));
                gameRole.setPartyname(json.getString("partyName"));
                gameRole.setSword("0");
                gameRole.setMount("");
                gameRole.setVip(json.getString("vipLevelStr"));
                gameRole.setChannel(json.getString("sdkUserId"));
                gameRole.setRoleCreateTime(json.getString("roleCreateTimeStr"));
                gameRole.setExt(json.getString("Ext"));
                ValroVanSdk.getInstance(appActivity).setRoleData(appActivity, gameRole);
            }
        } catch (JSONException e) {
            // A missing or mistyped key throws before setRoleData, even if some setters have
            // already run, so no role data is sent and Lua is not told.
            e.printStackTrace();
        }
    }

    public static String PushId() {
        // The push id is handed to Lua as a return value rather than through callLua.
        return ValroVanPush.getPushId(appActivity);
    }

    /**
     * Replaces the compat listener on each call, so only the most recent registration reports
     * results. action and pInfo are passed to valroVanInvokeMethod unchanged.
     */
    public static void CompatListener(String action, String pInfo) {
        // The listener is installed before the invoke below, so a result produced during
        // valroVanInvokeMethod already finds it.
        CallbackHandler.setCompatListener(new CallbackHandler.ValroVanCompatListener() {

            @Override
            public Object callback(String result) {
                // Each result goes to the Lua function mid.wuqi.i, with the string
                // valrovan_CompatListener as the second argument to identify its source.
                ReflectionHelper.callLua("mid.wuqi.i", result, "valrovan_CompatListener");
                return true;
            }
        });
        ValroVanSdk.getInstance(appActivity).valroVanInvokeMethod(appActivity, action, pInfo);
    }

    public static void Web(String url) {
        // The url is passed to the SDK unchanged.
        ValroVanSdk.getInstance(appActivity).valrovanOpenWeb(appActivity, url);
    }

    public static String Instance() {
        // Returns the SDK's channel label string for the current activity, not an SDK object.
        return ValroVanSdk.getInstance(appActivity).getChannelLabel(appActivity);
    }

    public static void onStart() {
        // Each lifecycle method from here on forwards one activity callback to the SDK singleton
        // and should be called from the matching callback of the host activity.
        ValroVanSdk.getInstance(appActivity).onStart(appActivity);
    }

    public static void onRestart() {
        ValroVanSdk.getInstance(appActivity).onRestart(appActivity);
    }

    public static void onPause() {
        ValroVanSdk.getInstance(appActivity).onPause(appActivity);
    }

    public static void onResume() {
        ValroVanSdk.getInstance(appActivity).onResume(appActivity);
    }

    public static void onStop() {
        ValroVanSdk.getInstance(appActivity).onStop(appActivity);
    }

    public static void onDestroy() {
        ValroVanSdk.getInstance(appActivity).onDestroy(appActivity);
    }

    public static void onNewIntent(Intent intent) {
        // From here on, the forwarders pass only the callback's own arguments and do not pass
        // appActivity, though it is still needed to obtain the singleton.
        ValroVanSdk.getInstance(appActivity).onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ValroVanSdk.getInstance(appActivity).onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission arrays are passed through as received, so results for permissions the SDK
        // requested reach it.
        ValroVanSdk.getInstance(appActivity).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are forwarded so the SDK sees them whenever the host activity
        // receives them.
        ValroVanSdk.getInstance(appActivity).onConfigurationChanged(newConfig);
    }

    public static void onSaveInstanceState(Bundle outState) {
        // Lets the SDK write its own state into the activity's outState bundle before the activity
        // saves it.
        ValroVanSdk.getInstance(appActivity).onSaveInstanceState(outState);
    }
}
