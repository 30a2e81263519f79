/*
 * Process-wide singleton facade that delegates every operation to a single SdkAgent. Calls that
 * drive SDK UI (init, login, logout, charge, exit, bind phone, verify mobile, open web, role data)
 * are posted through mMainActivity.runOnUiThread and return before the agent runs. Listener
 * results coming back from the agent are posted again, so host callbacks run on the main thread.
 * Lifecycle hooks, onActivityResult, valroVanInvokeMethod, scan and getChannelLabel instead
 * forward synchronously on the caller's thread. The initing and initSucc flags are shared between
 * valroVanInit and its callbacks and are only touched inside main-thread runnables.
 */
package com.valrovan.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

public class ValroVanSdk {
    /**
     * Created once in the constructor and never replaced, so it stays bound to the Activity passed
     * on the first getInstance call.
     */
    private SdkAgent mAgent;
    /**
     * The activity whose UI thread all posted work goes through. It comes from
     * FusionSdkContext.initContext, not from the getInstance argument, and may be a different
     * Activity.
     */
    private Activity mMainActivity;

    private static ValroVanSdk sInstance;

    /**
     * FusionSdkContext.initContext is read here, so it must already be set before the first
     * getInstance call. Otherwise every later runOnUiThread call fails with a
     * NullPointerException.
     */
    private ValroVanSdk(Activity context) {
        mAgent = new SdkAgent(context);
        mMainActivity = FusionSdkContext.initContext;
    }

    private String getH5Url() {
        return mAgent.getH5Url();
    }

    /**
     * Synchronized so that concurrent first calls create one instance. Later calls ignore their
     * context argument and return the existing instance.
     */
    public static synchronized ValroVanSdk getInstance(Activity context) {
        if (sInstance == null) {
            sInstance = new ValroVanSdk(context);
        }
        return sInstance;
    }

    private String getVerifyKey() {
        return mAgent.getVerifyKey();
    }

    @Deprecated
    private String getVertifyKey() {
        return mAgent.getVerifyKey();
    }

    private boolean isVerify() {
        return mAgent.isVerify();
    }

    @Deprecated
    private boolean isVertify() {
        return mAgent.isVerify();
    }

    /**
     * Upper-case alias that delegates directly to valroVanExit.
     */
    @Deprecated
    public void ValroVanExit(Activity context, CallbackHandler.OnExitListener onExitListener) {
        valroVanExit(context, onExitListener);
    }

    /**
     * initing is true from the start of an agent init until its result runnable runs. initSucc
     * stays true after a success, so later valroVanInit calls report success without initializing
     * again.
     */
    private boolean initing = false;
    private boolean initSucc = false;

    /**
     * Runs synchronously on the caller's thread and returns the agent's label unchanged.
     */
    public String getChannelLabel(Activity activity) {
        return mAgent.getChannelLabel(activity);
    }

    public void valroVanBindPhone(final Activity activity) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanBindPhone(activity);
            }
        });
    }

    /**
     * Maps its arguments onto the twelve-argument overload: serverId becomes serverName, rollvel
     * becomes roleLevel, isFixedValue becomes isAmount and roleId becomes goodsId. isSDKOrder and
     * notifyUrl are passed as empty strings.
     */
    public void valroVanCharge(Context context, String orderId, String goodname, long amount, String serverId,
                            String roleName, String rollvel, boolean isFixedValue, String roleId, CallbackHandler.OnChargeListener chargeListener) {
        valroVanCharge(context, orderId, goodname, amount, serverId, roleName, rollvel, isFixedValue, roleId, "", "", chargeListener);
    }

    /**
     * The agent call is posted to the main thread, and each exit result is posted again. Results
     * are dropped when onExitListener is null.
     */
    public void valroVanExit(final Activity context, final CallbackHandler.OnExitListener onExitListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanExit(context, new CallbackHandler.OnExitListener() {
                    @Override
                    public void onGameExit() {
                        if (onExitListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onExitListener.onGameExit();
                                }
                            });
                        }
                    }

                    @Override
                    public void onChannelExit() {
                        if (onExitListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onExitListener.onChannelExit();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void valroVanInit(final Activity context, final AppInfo appInfo, final CallbackHandler.OnInitListener initListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A call made while an earlier init is still pending is ignored entirely, and its
                // initListener is never notified.
                if (initing == true) {
                    return;
                }

                // After a success, a new caller gets onSuccess immediately, on the main thread,
                // without contacting the agent.
                if (initSucc == true){
                    if (initListener != null){
                        initListener.onSuccess();
                    }
                    return;
                }

                // Set before the agent call, so a re-entrant call made from inside valroVanInit is
                // dropped by the check above.
                initing = true;

                // The agent may report from any thread, so both results are re-posted to
                // mMainActivity before the flags are updated.
                mAgent.valroVanInit(context, appInfo, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (initListener != null) {
                                    initListener.onSuccess();
                                }
                                // The flags are updated only after the host listener returns. A
                                // valroVanInit call made inside onSuccess runs immediately,
                                // because it is already on the UI thread, still sees initing true
                                // and is dropped.
                                initSucc = true;
                                initing = false;
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int code, final String error) {
                        mMainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (initListener != null) {
                                    initListener.onFailure(code, error);
                                }
                                // Clearing initing after a failure allows valroVanInit to be
                                // retried.
                                initSucc = false;
                                initing = false;
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Not posted: it runs on the caller's thread and returns the agent's result directly.
     */
    public Object valroVanInvokeMethod(final Activity context, final String action, final String pInfo) {
        return mAgent.valroVanInvokeMethod(context, action, pInfo);
    }

    /**
     * Returns as soon as the runnable is queued or run. It reports nothing to the caller.
     */
    public void valroVanLogin(final Activity context) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogin(context);
            }
        });
    }

    /**
     * Posted to the main thread like valroVanLogin, and it likewise reports nothing to the caller.
     */
    public void valroVanLogout(final Activity context) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanLogout(context);
            }
        });
    }

    /**
     * Same double posting as valroVanExit: the agent call and each result go through
     * mMainActivity, and results are dropped when the listener is null.
     */
    public void valroVanVerifiMobile(final Context context, final CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valroVanVerifiMobile(context, new CallbackHandler.OnVerifiMobileListener() {
                    @Override
                    public void onSuccess() {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onSuccess();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String error) {
                        if (onVerifiMobileListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onVerifiMobileListener.onFailure(code, error);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Posted to the main thread. The url is passed to the agent unchanged.
     */
    public void valrovanOpenWeb(final Activity context, final String url) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.valrovanOpenWeb(context, url);
            }
        });
    }

    /**
     * Forwarded synchronously, with no thread hop, unlike the UI-facing calls above. The same
     * holds for the lifecycle hooks below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAgent.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mAgent.onConfigurationChanged(newConfig);
    }

    public void onCreate(Activity activity) {
        mAgent.onCreate(activity);
    }

    public void onDestroy(Activity activity) {
        mAgent.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        mAgent.onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        mAgent.onPause(activity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mAgent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart(Activity activity) {
        mAgent.onRestart(activity);
    }

    public void onResume(Activity activity) {
        mAgent.onResume(activity);
    }

    public void onSaveInstanceState(Bundle outState) {
        mAgent.onSaveInstanceState(outState);
    }

    public void onStart(Activity activity) {
        mAgent.onStart(activity);
    }

    public void onStop(Activity activity) {
        mAgent.onStop(activity);
    }

    /**
     * Runs synchronously on the caller's thread.
     */
    public void scan(Activity activity, String callback) {
        mAgent.scan(activity, callback);
    }

    /**
     * Posted to the main thread, so role data reaches the agent after this method returns.
     */
    public void setRoleData(final Context context, final GameRoleBean gameRole) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAgent.setRoleData(context, gameRole);
            }
        });
    }

    /**
     * 支付接口
     *
     * @param context      上下文
     * @param goodName     商品名称
     */
    public void valroVanCharge(Context context, String orderNo, String goodName, long amount,
                            String serverName, String roleName, String roleLevel, boolean isAmount, final String goodsId, final String extensionSys, final CallbackHandler.OnChargeListener chargeListener) {
        // Passes an empty string as isSDKOrder and hands extensionSys to the twelve-argument
        // overload as notifyUrl.
        valroVanCharge(context, orderNo, goodName, amount, serverName, roleName, roleLevel, isAmount, goodsId, "", extensionSys, chargeListener);
    }

    /**
     * 支付接口，结果在主线程回调
     *
     * @param context       上下文
     * @param goodName      商品名称
     */
    public void valroVanCharge(final Context context, final String orderNo, final String goodName, final long amount,
                            final String serverName, final String roleName, final String roleLevel, final boolean isAmount, final String goodsId, final String isSDKOrder, final String notifyUrl, final CallbackHandler.OnChargeListener chargeListener) {
        // The agent call itself is posted to the main thread, so valroVanCharge returns before
        // payment starts. Both results are re-posted to the main thread as well, and are dropped
        // if chargeListener is null.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All twelve arguments reach the agent unchanged. Only the listener is replaced by
                // a wrapper that re-posts results.
                mAgent.valroVanCharge(context, orderNo, goodName, amount, serverName, roleName, roleLevel, isAmount, goodsId, isSDKOrder, notifyUrl, new CallbackHandler.OnChargeListener() {
                    @Override
                    public void onSuccess(final PayResult result) {
                        if (chargeListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chargeListener.onSuccess(result);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int code, final String error) {
                        if (chargeListener != null) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chargeListener.onFailure(code, error);
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
