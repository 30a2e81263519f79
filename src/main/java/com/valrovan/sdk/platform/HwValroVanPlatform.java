/*
 * Connects the fusion SDK's platform hooks to the ValroVan Api. init() gets the Api singleton and
 * starts its initialisation with settings from the Properties. It also registers a user listener:
 * on login success that listener may show the float view, then either hands the credentials to a
 * fusion login or reports them straight to CallbackHandler. Lifecycle, login, logout, pay and role
 * hooks pass their calls on to the Api. onCreate() builds the ChooseFileManager that the float
 * views, onActivityResult() and onRequestPermissionsResult() share. invokeMethod() dispatches
 * named extra actions: email binding and square image cropping.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the fusion SDK's platform hooks to the ValroVan Api. Every Api call is guarded by mApi !=
 * null, so any hook that runs before init() is a no-op, or in exit() goes straight to the
 * game-exit path.
 */
public class HwValroVanPlatform extends ThridPartyPlatform {
        private static final String TAG = "HwValroVanPlatform";
        /**
         * Assigned only in init(). Every hook that uses it checks it against null first, so those
         * calls are skipped until init() has run.
         */
        private Api mApi;

        /**
         * Created in onCreate() and given to both float views. onActivityResult() and
         * onRequestPermissionsResult() use it without a null check, so they rely on onCreate()
         * having run first.
         */
        private ChooseFileManager mChooseFileManager;
        /**
         * Obtained in init() from the activity and passed to both float views together with the
         * file chooser manager.
         */
        private FusionSdkJsApiAdapter mFusionSdkJsApiAdapter;

        @Override
        public void exit(final Activity activity, final CallbackHandler.OnExitListener onExitListener) {
            if (mApi != null) {
                mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
                    @Override
                    public void onChannelExit() {
                        if (onExitListener != null) {
                            onExitListener.onChannelExit();
                        }

                    }

                    @Override
                    public void onGameExit() {
                        if (onExitListener != null) {
                            onExitListener.onGameExit();
                        }
                    }
                });
            } else {
                if (onExitListener != null) {
                    onExitListener.onGameExit();
                }
            }


        }





        @Override
        protected JSONObject getLoginParam(String... params) throws JSONException {
            JSONObject object = new JSONObject();

            object.put("account", params[0]);
            object.put("union_uid", params[1]);
            object.put("login_token", params[2]);

            return object;
        }

        @Override
        public void init(final Activity activity, Properties properties, final CallbackHandler.OnInitListener initListener) {

            mFusionSdkJsApiAdapter = FusionSdkJsApiAdapter.getInstance(activity);
            mApi = Api.getInstance();

            AppInfo appInfo = new AppInfo();
            // ln_appid, ln_appkey and ln_fusion_ver are read from the Properties. A missing key
            // gives null, which is stored in AppInfo as is.
            appInfo.setAppId(properties.getProperty("ln_appid"));
            appInfo.setAppSeceret(properties.getProperty("ln_appkey"));
            appInfo.setAdVer(properties.getProperty("ln_fusion_ver"));
            // Host and language are taken from the static FusionSdkContext fields as they stand
            // when init() runs.
            appInfo.setHost(FusionSdkContext.host);
            appInfo.setLanguage(FusionSdkContext.language);
            // The success callback copies anti-addiction and login-notice flags from
            // FusionSdkContext.initResult into ValroVanContext. That assumes initResult is already
            // filled before the ValroVan init succeeds.
            mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
                @Override
                public void onFailure(int code, String msg) {
                    if (initListener != null) {
                        initListener.onFailure(code, msg);
                    }
                }

                @Override
                public void onSuccess() {
                    com.valrovan.official.common.ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult.isAntiAddiction();
                    com.valrovan.official.common.ValroVanContext.initResultBean.fusion_login_notice = FusionSdkContext.initResult.getLoginNotice();
                    if (initListener != null) {
                        initListener.onSuccess();
                    }
                }
            });


            // Registers the user listener that receives the outcome of logins started by
            // login(Activity). login(Activity, IResponse) calls the same setter with its own
            // listener.
            CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
                @Override
                public void onLoginFailure(int code, String msg) {
                    CallbackHandler.onLoginFailure(code, msg);
                }

                @Override
                public void onLoginSuccess(final String ln_username, String ln_user_id, final String ln_token) {
                    // The float view is shown only when the ValroVan context holds a non-empty
                    // float URL. The call is posted with runOnUiThread so the view is built on the
                    // main thread, whatever thread delivers the login callback.
                    if (com.valrovan.official.common.ValroVanContext.floatUrl != null && !com.valrovan.official.common.ValroVanContext.floatUrl.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OverseaFloatManager.getInstance().showOverseaFloatView(activity, com.valrovan.official.common.ValroVanContext.floatUrl, mFusionSdkJsApiAdapter, mChooseFileManager);
                            }
                        });

                    }
                    // 登录成功后，集成FusionSdk
                    if (SdkAgent.isRepackage()) {
                        // In repackaged builds the ValroVan credentials are passed on for a fusion
                        // login. Otherwise they go straight to the game callback.
                        doFusionSdkLogin(activity, new String[]{ln_username, ln_user_id, ln_token});
                    } else {
                        CallbackHandler.onLoginSuccess(ln_username, ln_user_id, ln_token);
                    }

                }

                @Override
                public void onLogout() {
                    CallbackHandler.onLogoutSuccess();
                }
            });

        }

        @Override
        public Object invokeMethod(final Activity activity, String methodName, String json) {
            // Both action names are checked one after the other. Every path, known name or not,
            // ends in returning null, so the return value carries nothing for callers.
            if ("gotoBindEmail".equals(methodName)) {
                if (com.valrovan.official.common.ValroVanContext.floatUrl != null && !com.valrovan.official.common.ValroVanContext.floatUrl.isEmpty()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the login path, this opens the web view through the static
                            // OverseaFloatView.showWebView rather than through
                            // OverseaFloatManager.
                            OverseaFloatView.showWebView(activity, com.valrovan.official.common.ValroVanContext.floatUrl, mFusionSdkJsApiAdapter, mChooseFileManager);
                        }
                    });
                }else {
                    LogUtil.Info.i(TAG, "gotoBindEmail.floatUrl is null or empty");
                }

            }

            //--------------------------- 多媒体相关 ---------------------------
            if ("doCrop".equals(methodName)) {
                Log.e(TAG, "第三方裁剪库-");
                // If "cropUriStr" is missing or the JSON is malformed, the exceptions are
                // swallowed and no cropping starts.
                String cropUriStr = "";
                try {
                    JSONObject cropObject = new JSONObject(json);
                    cropUriStr = cropObject.get("cropUriStr").toString();
                    Log.e(TAG, "cropUriStr:" + cropUriStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // An empty string means the key was absent, the JSON was malformed, or the value
                // itself was empty. All three return before any file or crop activity is touched.
                if (cropUriStr.isEmpty()) {
                    return null;
                }
                // 将裁剪的图片保存在应用外部存储目录
                File cropImageFile = new File(activity.getExternalFilesDir(null), "icon.jpg");
                // The source URI is parsed exactly as received. Every crop targets the same
                // icon.jpg path in the app-specific external files directory.
                Uri cropUri = Uri.parse(cropUriStr);
                Uri imageUri = Uri.fromFile(cropImageFile);
                Log.e(TAG, "cropUri:" + cropUri);
                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                // Crops to a 1:1 aspect ratio, capped at 100 by 100 pixels, with the bottom
                // controls hidden. UCrop.start launches the crop activity for a result, which
                // returns through the host activity's onActivityResult.
                UCrop.of(cropUri, imageUri)
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(100, 100)
                        .withOptions(options)
                        .start(activity);
            }
            return null;
        }

        @Override
        public void login(Activity activity) {
            // The login outcome arrives later through whichever user listener was last set, either
            // the one from init() or the one from the overload below.
            if (mApi != null) {
                mApi.valroVanLogin(activity);
            }

        }

        @Override
        public void logout(Activity activity) {
            // The logout outcome comes back through the listener's onLogout, which reports
            // CallbackHandler.onLogoutSuccess.
            if (mApi != null) {
                mApi.valroVanLogout(activity);
            }

        }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both the file chooser manager and the Api. Neither call filters by
        // request code here.
        mChooseFileManager.onActivityResult(requestCode, resultCode, data);
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, data);
        }

    }



        @Override
        public void onCreate(Activity activity) {
            // A new manager bound to this activity replaces any earlier one each time onCreate
            // runs. If init() has not run yet, the Api's onCreate is skipped for this activity.
            mChooseFileManager = new ChooseFileManager(activity);
            if (mApi != null) {
                mApi.onCreate(activity);
            }

        }

        @Override
        public void onDestroy(Activity activity) {
            if (mApi != null) {
                mApi.onDestroy(activity);
            }

        }

        @Override
        public void onNewIntent(Intent intent) {

            if (mApi != null) {
                mApi.onNewIntent(intent);
            }

        }

        @Override
        public void onPause(Activity activity) {
            if (mApi != null) {

                mApi.onPause(activity);
            }

        }

        @Override
        public void onRestart(Activity activity) {
            if (mApi != null) {
                mApi.onRestart(activity);
            }

        }

        @Override
        public void onResume(Activity activity) {
            if (mApi != null) {
                mApi.onResume(activity);
            }

        }

        @Override
        public void onStart(Activity activity) {
            if (mApi != null) {
                mApi.onStart(activity);
            }

        }

        @Override
        public void onStop(Activity activity) {
            if (mApi != null) {
                mApi.onStop(activity);
            }

        }


        @Override
        public void parseOrderAndPay(Context context, JsonObject chargeParamsJson, final CallbackHandler.OnChargeListener onChargeListener) {

            // Without an Api the charge is dropped and the listener is never called.
            if (mApi == null) {
                return;
            }

            String sku = "";
            // sku is optional. A missing config object or sku key is caught and leaves sku as the
            // empty string, which is still passed to the charge.
            try {
                sku = chargeParamsJson.get("config").getAsJsonObject().get("sku").getAsString();
            } catch (Exception e) {
                Log.d("ln4", "sku获取错误");
            }
            Log.d("ln4", "sku:" + sku);
            // The remaining fields are required. For a missing key Gson's get() returns null, and
            // the chained call throws NullPointerException out of this method before any charge
            // starts.
            String blackBox = (chargeParamsJson.get("ext").getAsString());
            long money = chargeParamsJson.get("gold").getAsLong();
            String orderSn = chargeParamsJson.get("order_id").getAsString();
            String coinName = chargeParamsJson.get("cp_goodName").getAsString();
            String serviceId = chargeParamsJson.get("cp_serverNo").getAsString();
            String roleName = chargeParamsJson.get("cp_roleName").getAsString();
            String roleLevel = chargeParamsJson.get("cp_rolelevel").getAsString();
            boolean isFixed = chargeParamsJson.get("cp_isFixed").getAsBoolean();


            // Argument order: order id, goods name, gold amount, server, role name, role level,
            // fixed flag, the ext payload, then the sku.
            mApi.valroVanCharge(context, orderSn, coinName, money, serviceId, roleName, roleLevel, isFixed, blackBox, sku,
                    new CallbackHelper.OnChargeListener() {
                        @Override
                        public void onFailure(int code, String msg) {
                            if (onChargeListener != null) {
                                onChargeListener.onFailure(code, msg);
                            }
                        }

                        @Override
                        public void onSuccess(PayResult payResult) {
                            if (onChargeListener != null) {
                                // Converts to the fusion SDK's PayResult by copying the amount and
                                // the pay identifier. The conversion is skipped entirely when no
                                // listener was given.
                                com.valrovan.sdk.vo.PayResult result = new com.valrovan.sdk.vo.PayResult();
                                result.setAmount(payResult.getAmount());
                                result.setPayIdentify(payResult.getPayIdentify());
                                onChargeListener.onSuccess(result);
                            }
                        }
                    });
        }

        @Override
        public void setRoleData(Context context, GameRoleBean gameRoleBean) {
            // Without an Api the role data is not sent anywhere.
            if (mApi != null) {
                // Copies the fields one by one into the ValroVan role type, since the two
                // GameRoleBean classes are unrelated.
                com.valrovan.official.vo.GameRoleBean roleBean = new com.valrovan.official.vo.GameRoleBean();
                roleBean.setBalance(gameRoleBean.getBalance());
                roleBean.setChannel(gameRoleBean.getChannel());
                roleBean.setLevel(gameRoleBean.getLevel());
                roleBean.setMount(gameRoleBean.getMount());
                roleBean.setPartyname(gameRoleBean.getPartyname());
                roleBean.setRoleid(gameRoleBean.getRoleid());
                roleBean.setRolename(gameRoleBean.getRolename());
                roleBean.setServer_id(gameRoleBean.getServer_id());
                roleBean.setSex(gameRoleBean.getSex());
                roleBean.setSword(gameRoleBean.getSword());
                roleBean.setType(gameRoleBean.getType());
                roleBean.setVip(gameRoleBean.getVip());
                mApi.setRoleData(context, roleBean);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Permission results go only to the file chooser manager. The Api is not told of them
            // here.
            mChooseFileManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        /**
         * Starts the ValroVan login first and only then installs the listener. The login result
         * therefore has to arrive after this method returns. When there is no Api it returns
         * without ever calling the listener.
         */
        public void login(final Activity activity, final IResponse<LoginResponse> listener) {
            if (mApi != null) {
                mApi.valroVanLogin(activity);
            } else {
                return;
            }

            CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
                @Override
                public void onLoginFailure(int code, String msg) {
                    // The global CallbackHandler is notified as well as the caller's listener. The
                    // listener gets the code and message wrapped in a ValroVanFusionException.
                    CallbackHandler.onLoginFailure(code, msg);
                    if (listener != null) {
                        listener.onError(new ValroVanFusionException(code, msg));
                    }
                }

                @Override
                public void onLoginSuccess(String ln_username, String ln_user_id, String ln_token) {

                    // In repackaged builds, a non-null listener selects the overload that reports
                    // back to it. Otherwise the array form is used, as in init(). Unlike the
                    // init() listener, this one never shows the float view.
                    if (SdkAgent.isRepackage()) {
                        if (listener != null) {
                            doFusionSdkLogin(activity, true, listener, ln_username, ln_user_id, ln_token);
                        } else {
                            doFusionSdkLogin(activity, new String[]{ln_username, ln_user_id, ln_token});
                        }


                    } else {
                        CallbackHandler.onLoginSuccess(ln_username, ln_user_id, ln_token);
                    }
                }

                @Override
                public void onLogout() {
                    CallbackHandler.onLogoutSuccess();
                }
            });
        }
}
