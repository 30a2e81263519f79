/*
 * The game's entry point, kept as one shared instance: it runs the server init, opens the login
 * screens, drives a Google Play charge, reports role data and takes the host activity's lifecycle
 * calls. Most shared state lives in static fields of ValroVanContext and ApiAgent.curActivity, and
 * each entry and lifecycle method refreshes the current activity. Login, charge and role reports
 * need a finished init; before that they fail or drop the call. A charge runs from
 * doWebOrderRequest to GooglePayManager.pay, then the billing callback, reportPurchase,
 * consumption and the charge listener. Only one charge's listener and order id is held at a time.
 */
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.ln.google.GooglePayManager;
import com.valrovan.official.activity.AutoLoginActivity;
import com.valrovan.official.activity.OverSeaLoginActivity;
import com.valrovan.official.agent.ApiAgent;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.InitializeResponse;
import com.valrovan.official.dto.WebOrderResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.logic.CollectInfoManager;
import com.valrovan.official.logic.LoginSuccessViewManger;
import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.official.logic.PayManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.oknet.NetMsgHandler;
import com.valrovan.official.oknet.OkHttpAsyncTask;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.official.vo.PayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 官方 SDK 入口（单例）: init, login, logout, exit, charge, role report and the host activity's
 * lifecycle. Listeners are called on the main thread.
 */
public class Api {
    private static final String TAG = "Api";

    /**
     * Created lazily in getInstance and never replaced afterwards.
     */
    private static Api sInstance;

    /**
     * Bound to the main looper; runOnMain posts callbacks here when they arise on another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Listeners of the init on its way (a second valroVanInit while it runs waits for the same answer). */
    private final List<CallbackHelper.OnInitListener> mInitListeners = new ArrayList<>();

    // 当前充值
    private CallbackHelper.OnChargeListener mChargeListener;
    /**
     * Official order id of the charge whose listener is held; takeChargeListener matches billing
     * results against it.
     */
    private String mChargeOrderId;
    /**
     * Echoed back in PayResult on success; takeChargeListener does not clear it, so the next
     * charge overwrites it.
     */
    private long mChargeAmount;
    /**
     * Set before GooglePayManager.init, so billing is set up at most once per instance; it also
     * gates the onResume forwarding.
     */
    private boolean mBillingReady;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private Api() {
    }

    /**
     * Synchronized on the class, so threads racing on the first call get the same instance.
     */
    public static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * 初始化: sends the official init (appid, signed with the app secret, with the device info) to
     * host + /official/app/init. On the answer initResultBean, the access token, floatUrl and is_mail
     * are set, initStatus becomes 2 and onSuccess is called; otherwise onFailure(code, msg), and a
     * later call tries again. After a success a new call answers at once.
     */
    public void valroVanInit(final Activity activity, AppInfo appInfo, final CallbackHelper.OnInitListener listener) {
        // Stored before the appInfo check, so even an init that fails at once leaves the caller's
        // activity recorded.
        ValroVanContext.context = activity;
        ApiAgent.curActivity = activity;
        // A null appInfo fails at once with NOT_INIT and leaves initStatus untouched, so a later
        // call can still run the init.
        if (appInfo == null) {
            failInit(listener, Constant.Code.NOT_INIT, Constant.Message.NOT_INIT);
            return;
        }
        ResourcesUtil.init(activity, appInfo.getLanguage());

        // After a successful init the listener is answered at once on the caller's thread, and no
        // request is sent.
        if (ValroVanContext.isInitSucc()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // The listener is queued under the lock before the running check. If an init is already
        // running, this call returns and finishInit answers it with the rest. For example, two
        // calls made while one request is running end with both listeners queued and one request
        // sent. Otherwise this call claims the run by setting INIT_RUNNING.
        synchronized (mInitListeners) {
            if (listener != null) {
                mInitListeners.add(listener);
            }
            if (ValroVanContext.initStatus == ValroVanContext.INIT_RUNNING) {
                return;
            }
            ValroVanContext.initStatus = ValroVanContext.INIT_RUNNING;
        }
        // Stored only by the call that claimed the run; the onStart log reads it.
        ValroVanContext.appInfo = appInfo;

        OkHttpAsyncTask<InitializeResponse> task = new OkHttpAsyncTask<>(new IResponse<InitializeResponse>() {
            @Override
            public void onStart() {
                LogUtil.Info.i(TAG, "init start, appid:" + ValroVanContext.appInfo.getAppId());
            }

            @Override
            public void onError(ValroVanException e) {
                // INIT_FAILED is no longer INIT_RUNNING, so the next valroVanInit sends a new
                // request.
                ValroVanContext.initStatus = ValroVanContext.INIT_FAILED;
                LogUtil.Info.i(TAG, "init failed: " + e.getErrorCode() + ", " + e.getMessage());
                finishInit(false, e.getErrorCode(), e.getMessage());
            }

            @Override
            public void onComplete(InitializeResponse response) {
                InitialResult result;
                // A response that cannot be parsed counts as a failed init, reported with
                // PARSE_JSON_ERROR.
                try {
                    result = InitialResult.parse(response);
                } catch (Exception e) {
                    ValroVanContext.initStatus = ValroVanContext.INIT_FAILED;
                    finishInit(false, Constant.Code.PARSE_JSON_ERROR, Constant.Message.PARSE_JSON_ERROR);
                    return;
                }
                ValroVanContext.initResultBean = result;
                ValroVanContext.accessToken = result.access_token;
                // A missing float_url is stored as an empty string, never null.
                ValroVanContext.floatUrl = response.data.float_url == null ? "" : response.data.float_url;
                // Only "1" stays "1"; any other value, null included, becomes "0".
                ValroVanContext.is_mail = "1".equals(response.data.is_mail) ? "1" : "0";
                // The status is set before the listeners run, so a listener that calls login right
                // away finds the init finished.
                ValroVanContext.initStatus = ValroVanContext.INIT_SUCCESS;
                // The server's is_log decides whether LogUtil.Data payload lines are written from
                // now on.
                LogUtil.Data.DEBUG = result.is_log;
                LogUtil.Info.i(TAG, "init success, app:" + result.appName);
                // When is_all_log is set, bug info saved earlier is sent now.
                if (result.is_all_log) {
                    CollectInfoManager.getInstance().sendSavedBugInfo(activity);
                }
                finishInit(true, 0, null);
            }
        }, InitializeResponse.class, activity, false);
        task.execute(NetMsgHandler.createInitRequest(activity, appInfo));
    }

    /**
     * The queue is copied and cleared under the lock, and the copy is called outside it. A
     * listener that calls valroVanInit again then adds to the fresh queue and not to the list
     * being iterated.
     */
    private void finishInit(boolean success, int code, String msg) {
        List<CallbackHelper.OnInitListener> listeners;
        synchronized (mInitListeners) {
            listeners = new ArrayList<>(mInitListeners);
            mInitListeners.clear();
        }
        for (CallbackHelper.OnInitListener listener : listeners) {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFailure(code, msg);
            }
        }
    }

    /**
     * A null listener is ignored; otherwise onFailure runs on the main thread, posted there if
     * needed.
     */
    private void failInit(final CallbackHelper.OnInitListener listener, final int code, final String msg) {
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

    /**
     * 登录: the auto-login screen when a saved user may log in by itself, else the login screen. The
     * result reaches the user listener through CallbackHelper.
     */
    public void valroVanLogin(Activity activity) {
        ApiAgent.curActivity = activity;
        ValroVanContext.context = activity;
        // Before init, the failure goes to the game's user listener; nothing is thrown.
        if (!ValroVanContext.isInitSucc()) {
            CallbackHelper.onLoginFailure(Constant.Code.NOT_INIT, Constant.Message.NOT_INIT);
            return;
        }
        // UserManager decides whether the saved user may log in without the login screen.
        if (UserManager.getInstance(activity).isAutoLogin(activity)) {
            AutoLoginActivity.startAutoLogin(activity);
        } else {
            OverSeaLoginActivity.startOvsLogin(activity, false, false);
        }
    }

    /** 登出: forgets the current user, removes the SDK's float views, then the listener's onLogout. */
    public void valroVanLogout(final Activity activity) {
        // State is cleared before onLogout, so the listener already sees the user logged out.
        ValroVanContext.currentUser = null;
        ValroVanContext.isLogin = false;
        ValroVanContext.is_bind_email = "0";
        // With a null activity the views are left alone, but onLogout still fires.
        if (activity != null) {
            removeFloatViews(activity);
        }
        CallbackHelper.onLogout();
    }

    /**
     * Runs on the main thread because it touches views. Each removal is guarded on its own, so
     * destroy runs on both managers even when no view was shown.
     */
    private void removeFloatViews(final Activity activity) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    OverseaFloatManager.getInstance().removeOverseaFloatView(activity);
                } catch (Exception e) {
                    // no float view was shown
                }
                OverseaFloatManager.getInstance().destroy();
                try {
                    LoginSuccessViewManger.getInstance().removeLoginSuccessView(activity);
                } catch (Exception e) {
                    // no success view was shown
                }
                LoginSuccessViewManger.getInstance().destroy();
            }
        });
    }

    /**
     * 退出: the SDK has no exit dialog of its own, so the game runs its exit (onGameExit).
     */
    public void ValroVanExit(Activity activity, CallbackHelper.OnExitListener listener) {
        // The activity is not used, and onChannelExit is never called from here.
        if (listener != null) {
            listener.onGameExit();
        }
    }

    /**
     * 充值: places the official order (PayManager), buys the sku through Google Play with the order id
     * as the purchase's account identifier, reports the purchase token to the server, consumes the
     * purchase, then onSuccess(PayResult(money, official order id)). Any failure: onFailure(code, msg).
     * A purchase whose report failed stays unconsumed and is reported again when Google Play hands
     * it back (GooglePayManager's supplement), without a second callback.
     */
    public void valroVanCharge(Context context, String orderSn, String coinName, final long money, String serviceId,
                               String roleName, String roleLevel, boolean isFixed, String blackBox, final String sku,
                               final CallbackHelper.OnChargeListener listener) {
        // Falls back to the current activity or the SDK context when the given context is not an
        // activity.
        final Activity activity = activityOf(context);
        if (!ValroVanContext.isInitSucc()) {
            chargeFailed(listener, Constant.Code.NOT_INIT, Constant.Message.NOT_INIT);
            return;
        }
        // Zero or negative amounts fail with PAY_AMOUNT_NEGATIVE before any order is placed.
        if (money <= 0) {
            chargeFailed(listener, Constant.Code.PAY_FAILED, Constant.Message.PAY_AMOUNT_NEGATIVE);
            return;
        }
        // Billing needs an activity and a sku, so a null or empty sku or no activity fails with
        // PAY_FAILED.
        if (sku == null || sku.isEmpty() || activity == null) {
            chargeFailed(listener, Constant.Code.PAY_FAILED, Constant.Message.PAY_FAILED);
            return;
        }
        LogUtil.Info.i(TAG, "charge " + orderSn + ", sku:" + sku + ", money:" + money + ", fixed:" + isFixed);
        // connects to Play while the order is placed, so the purchase finds billing ready
        setupBilling(activity);
        PayManager.getInstance().doWebOrderRequest(activity, orderSn, coinName, money, "", roleName, roleLevel,
                serviceId, "", blackBox, new IResponse<WebOrderResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(ValroVanException e) {
                        chargeFailed(listener, e.getErrorCode(), e.getMessage());
                    }

                    @Override
                    public void onComplete(WebOrderResponse response) {
                        // A response without data or without an order id fails the charge without
                        // starting a purchase.
                        String orderId = response.data == null ? null : response.data.getOrder_id();
                        if (orderId == null || orderId.isEmpty()) {
                            chargeFailed(listener, Constant.Code.PAY_FAILED, Constant.Message.PAY_FAILED);
                            return;
                        }
                        // The listener is held only once the order id is known; earlier failures
                        // went straight to it. A new order replaces the listener and id of any
                        // earlier charge still pending.
                        mChargeListener = listener;
                        mChargeOrderId = orderId;
                        mChargeAmount = money;
                        GooglePayManager.getInstance().pay(activity, sku, orderId);
                    }
                });
    }

    private void setupBilling(Activity activity) {
        if (mBillingReady) {
            return;
        }
        mBillingReady = true;
        // Registered once; every later purchase result arrives through this callback, whichever
        // charge started it.
        GooglePayManager.getInstance().init(activity, new GooglePayManager.GooglePayCallback() {
            @Override
            public void payStep(String orderId, String step, String info) {
                LogUtil.Info.i(TAG, "pay step " + orderId + " " + step + ": " + info);
            }

            @Override
            public void paySuccess(Purchase purchase, String productId, String purchaseToken, String orderId,
                                   boolean isSupplement) {
                // isSupplement marks a purchase Google Play handed back outside the pending
                // charge; reportPurchase then reports it without a callback.
                reportPurchase(purchase, productId, purchaseToken, orderId, isSupplement);
            }

            @Override
            public void payFailure(int errorCode, String result) {
                // payFailure carries no order id, so null takes whichever charge is pending.
                CallbackHelper.OnChargeListener listener = takeChargeListener(null);
                // A null or empty result gives a generic message; for example errorCode 1 gives
                // "Pay failed :1".
                chargeFailed(listener, errorCode,
                        result == null || result.isEmpty() ? "Pay failed :" + errorCode : result);
            }
        });
    }

    /** 支付结果上报: the server checks the order and the token; then the purchase is consumed. */
    private void reportPurchase(final Purchase purchase, String productId, String purchaseToken, final String orderId,
                                final boolean isSupplement) {
        // Uses ApiAgent.curActivity as the task's context, whatever activity started the charge.
        OkHttpAsyncTask<WebOrderResponse> task = new OkHttpAsyncTask<>(new IResponse<WebOrderResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                LogUtil.Info.i(TAG, "purchase report failed " + orderId + ": " + e.getMessage());
                // A failed supplement report is only logged, and its purchase stays unconsumed.
                if (!isSupplement) {
                    chargeFailed(takeChargeListener(orderId), e.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onComplete(WebOrderResponse response) {
                // Consumed only after the server accepted the report, so a purchase whose report
                // failed is never consumed here.
                if (purchase != null) {
                    GooglePayManager.getInstance().handleConsumePurchase(purchase);
                }
                if (isSupplement) {
                    return;
                }
                // Read before the listener is taken, which takes the amount of the charge being
                // answered.
                long amount = mChargeAmount;
                // Matching on orderId means a report for any other order finds no listener and
                // calls back nobody.
                CallbackHelper.OnChargeListener listener = takeChargeListener(orderId);
                if (listener != null) {
                    listener.onSuccess(new PayResult(amount, orderId));
                }
            }
        }, WebOrderResponse.class, ApiAgent.curActivity, false);
        task.execute(NetMsgHandler.createChargeNotifyRequest(orderId, productId, purchaseToken));
    }

    /** The listener of the charge on its way (only if it is for orderId, when one is given); forgets it. */
    private synchronized CallbackHelper.OnChargeListener takeChargeListener(String orderId) {
        // A null orderId matches any pending charge. For example, with "A" pending, a call for "B"
        // returns null and keeps "A" pending. Taking clears the listener and the id, so one
        // charge's listener is handed out at most once.
        if (orderId != null && !orderId.equals(mChargeOrderId)) {
            return null;
        }
        CallbackHelper.OnChargeListener listener = mChargeListener;
        mChargeListener = null;
        mChargeOrderId = null;
        return listener;
    }

    /**
     * A null listener is ignored, so callers can pass takeChargeListener's result straight in.
     */
    private void chargeFailed(final CallbackHelper.OnChargeListener listener, final int code, final String msg) {
        if (listener == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, msg);
            }
        });
    }

    /** 角色上报（type 1 创建, 2 升级, 3 进入游戏） */
    public void setRoleData(Context context, final GameRoleBean gameRoleBean) {
        if (gameRoleBean == null) {
            return;
        }
        // Reports made before init are dropped and not queued for later.
        if (!ValroVanContext.isInitSucc()) {
            LogUtil.Info.i(TAG, "setRoleData before init, not sent");
            return;
        }
        // The result is only logged; the game gets no callback for role reports.
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                LogUtil.Info.i(TAG, "role report failed: " + e.getErrorCode() + ", " + e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse response) {
                LogUtil.Info.i(TAG, "role reported, type:" + gameRoleBean.getType() + ", role:" + gameRoleBean.getRoleid());
            }
        }, BaseResponse.class, context, false);
        task.execute(NetMsgHandler.createRoleRequest(gameRoleBean));
    }

    public void onCreate(Activity activity) {
        ApiAgent.curActivity = activity;
        // An existing context, such as one set by valroVanInit, is kept and not overwritten.
        if (ValroVanContext.context == null) {
            ValroVanContext.context = activity;
        }
    }

    public void onStart(Activity activity) {
        ApiAgent.curActivity = activity;
    }

    public void onRestart(Activity activity) {
        ApiAgent.curActivity = activity;
    }

    public void onResume(Activity activity) {
        ApiAgent.curActivity = activity;
        // Forwarded only once billing has been set up by a charge.
        if (mBillingReady) {
            GooglePayManager.getInstance().onResume();
        }
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // the float views live in this activity's window
        removeFloatViews(activity);
        // Cleared only when it is this activity, so a newer current activity set in the meantime
        // survives.
        if (ApiAgent.curActivity == activity) {
            ApiAgent.curActivity = null;
        }
    }

    public void onNewIntent(Intent intent) {
        LogUtil.Info.i(TAG, "onNewIntent " + intent);
    }

    /** Results of the Facebook dialogs and login go to FBTools' callback manager. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FBTools.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lookup order is the context itself, then the current activity, then the SDK context if it is
     * an activity. A null result makes valroVanCharge fail.
     */
    private static Activity activityOf(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (ApiAgent.curActivity != null) {
            return ApiAgent.curActivity;
        }
        return ValroVanContext.context instanceof Activity ? (Activity) ValroVanContext.context : null;
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the callback runs at once, so it comes before anything queued behind
        // it; on other threads it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
