/*
 * Keeps one channel platform object, made by reflection from the config's "platform" class name,
 * and routes the game's calls to it. Config comes from an asset read once and merged with runtime
 * overrides on each read. Init runs in order: check the app info, store ids, host and language,
 * ensure a platform, post the fusion init request, parse and store its answer, then init the
 * platform; only the platform's success sets mPlatformInited. Login, binding, role report and
 * charge wait for that, while lifecycle calls need only a platform.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.valrovan.activity.BaseWebViewActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dao.IUuidDao;
import com.valrovan.sdk.dao.UuidDaoDbImpl;
import com.valrovan.sdk.dao.UuidDaoPrefImpl;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.CollectRoleRequest;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.dto.OrderRequest;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 融合SDK的实现 behind ValroVanSdk: loads the channel config (assets/channel.properties), runs the
 * fusion init (/sdk/app/initialize), then the channel platform the config names, and hands every
 * other call to that platform.
 */
public class SdkAgent {
    private static final String TAG = "SdkAgent";
    /**
     * The asset name loadConfig opens; a missing or unreadable asset is logged and leaves an empty
     * config.
     */
    public static final String CONFIG_FILE = "channel.properties";
    /** Intent extra of BaseWebViewActivity that holds the page to open. */
    public static final String EXTRA_URL = "url";

    /**
     * Codes this class passes to onFailure itself; request errors pass on the code carried by the
     * exception instead.
     */
    public static final int CODE_BAD_APP_INFO = -101;
    public static final int CODE_NOT_INIT = -104;
    public static final int CODE_NOT_LOGIN = -108;
    public static final int CODE_NO_PLATFORM = -109;
    public static final int CODE_PARSE_JSON = -301;

    /**
     * The file's values, stored once and kept even when the read failed, so a missing asset is not
     * read again.
     */
    private static Properties sConfig;
    /** Values set by setConfig, laid over the file's. */
    private static final Map<String, String> sOverrides = new HashMap<>();

    /**
     * Null when the config names no class or the class cannot be made; each pass-through checks
     * for null, and valroVanInit tries to create it again.
     */
    private ThridPartyPlatform mPlatform;
    /** True once the platform's init succeeded (the whole init chain). */
    private volatile boolean mPlatformInited = false;
    /** The last role the game reported, for the order's roleid. */
    private GameRoleBean mLastRole;
    /** The rebate float shown (one at a time) and the activity it is on. */
    private View mRebateView;
    /**
     * Kept because the float must be removed through the window manager of the activity it was
     * added to.
     */
    private Activity mRebateActivity;

    /**
     * The context is set before the config is read, so getConfig inside createPlatform reads the
     * asset through it.
     */
    public SdkAgent(Activity context) {
        FusionSdkContext.initContext = context;
        loadConfig(context);
        // Made now, so the game's onCreate (which comes before init ends) reaches it.
        mPlatform = createPlatform();
    }

    /**
     * Returns a fresh merged copy each call, so a caller's changes do not touch the cache.
     * Example: the file has host=a and platform=P, and setConfig("host", "b") was called; the
     * result has host=b and platform=P. With a null context before the first load the file is not
     * read yet and only the overrides are returned; a later call with a context loads it.
     */
    private static synchronized Properties loadConfig(Context context) {
        if (sConfig == null && context != null) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(CONFIG_FILE);
                properties.load(in);
            } catch (IOException e) {
                LogUtil.Info.e(TAG, "cannot read assets/" + CONFIG_FILE + ": " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Stored even after a failed read, which is what stops later calls from retrying.
            sConfig = properties;
        }
        Properties merged = new Properties();
        if (sConfig != null) {
            merged.putAll(sConfig);
        }
        // Overrides are put in last so they win over the file's value for the same key.
        merged.putAll(sOverrides);
        return merged;
    }

    /** A channel config value, trimmed; "" when it is not set. */
    public static String getConfig(String key) {
        // If initContext is still null and the file has not been read, only the overrides are
        // seen.
        String value = loadConfig(FusionSdkContext.initContext).getProperty(key);
        return value == null ? "" : value.trim();
    }

    /**
     * Sets a channel config value over the file's (null removes the override), e.g. the platform
     * class or the repackage flag; read by the next SdkAgent and init.
     */
    public static synchronized void setConfig(String key, String value) {
        // An override only affects later reads: a platform that already exists is not re-created.
        if (value == null) {
            sOverrides.remove(key);
        } else {
            sOverrides.put(key, value);
        }
    }

    /** Config repackage=true: the channel login is followed by the fusion login. */
    public static boolean isRepackage() {
        // Only "true" in any letter case counts; "1", "yes" or an unset key give false.
        return "true".equalsIgnoreCase(getConfig("repackage"));
    }

    /**
     * The named class needs a public no-argument constructor; a missing class, a failing
     * constructor or a class that is not a ThridPartyPlatform all end here, logged, with null.
     */
    private ThridPartyPlatform createPlatform() {
        String className = getConfig("platform");
        if (className.length() == 0) {
            LogUtil.Info.e(TAG, "channel config names no platform");
            return null;
        }
        try {
            // Class.forName uses this class's loader, so the platform class must be packed into
            // the app.
            return (ThridPartyPlatform) Class.forName(className).newInstance();
        } catch (Exception | LinkageError e) {
            LogUtil.Info.e(TAG, "cannot make platform " + className + ": " + e);
            return null;
        }
    }

    /**
     * Both must hold: this agent's platform init succeeded, and the fusion context reports its
     * init as succeeded.
     */
    private boolean isInited() {
        return mPlatformInited && FusionSdkContext.isInitSucc();
    }

    /**
     * Every failure goes through fail to the listener; the listener's success comes only from the
     * platform init, never from this method directly.
     */
    public void valroVanInit(final Activity activity, AppInfo appInfo, final CallbackHandler.OnInitListener listener) {
        // A context already set by the constructor is kept; this only fills it when none was set.
        if (FusionSdkContext.initContext == null) {
            FusionSdkContext.initContext = activity;
        }
        // This merged snapshot is what the platform later receives, so a setConfig after this
        // point does not reach this init.
        final Properties config = loadConfig(activity);
        // Checked before anything is stored, so a rejected call leaves the fusion ids from any
        // earlier init in place.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppId())) {
            fail(listener, CODE_BAD_APP_INFO, "AppInfo has no app id");
            return;
        }
        FusionSdkContext.fusionAppId = appInfo.getAppId();
        FusionSdkContext.fusionAppKey = appInfo.getAppSeceret();
        // Host and language come from the channel config, not from appInfo.
        FusionSdkContext.host = getConfig("host");
        FusionSdkContext.language = getConfig("language");
        // The activity and the configured language are handed to ResourcesUtil before the platform
        // is created or initialized.
        ResourcesUtil.init(activity, FusionSdkContext.language);
        // Tried again because the constructor's attempt may have run before an override set the
        // platform class.
        if (mPlatform == null) {
            mPlatform = createPlatform();
            if (mPlatform == null) {
                fail(listener, CODE_NO_PLATFORM, "no channel platform: " + getConfig("platform"));
                return;
            }
        }

        OkHttpAsyncTask<InitResponse> task = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {
            @Override
            public void onStart() {
                LogUtil.Info.i(TAG, "fusion init, app " + FusionSdkContext.fusionAppId + " at " + FusionSdkContext.host);
            }

            @Override
            public void onComplete(InitResponse response) {
                InitResult result;
                // A malformed answer that makes parse throw becomes CODE_PARSE_JSON, and the
                // platform is not initialized.
                try {
                    result = InitResult.parse(response);
                } catch (RuntimeException e) {
                    LogUtil.Info.e(TAG, "init answer: " + e);
                    fail(listener, CODE_PARSE_JSON, "bad init answer: " + e.getMessage());
                    return;
                }
                // Stored before the platform init, so by the time mPlatformInited is true
                // initResult is set.
                FusionSdkContext.initResult = result;
                // The server can switch data logging on; nothing here switches it off again.
                if (result.isLog()) {
                    LogUtil.Data.DEBUG = true;
                }
                initPlatform(activity, config, listener);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                fail(listener, e.getErrorCode(), e.getMessage());
            }
        }, InitResponse.class, activity);
        // The init request is made non-cancelable, so the init chain can finish.
        task.setCancelAble(false);
        task.execute(buildInitRequest(activity));
    }

    private void initPlatform(final Activity activity, Properties config, final CallbackHandler.OnInitListener listener) {
        mPlatform.init(activity, config, new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                // Set before the game's callback, so a login started inside onSuccess already
                // passes isInited.
                mPlatformInited = true;
                LogUtil.Info.i(TAG, "init done");
                if (listener != null) {
                    listener.onSuccess();
                }
                // The update check runs after the game's callback, only when the init answer asks
                // for it.
                if (FusionSdkContext.initResult != null && FusionSdkContext.initResult.isUpdate()) {
                    AppCompatUpdateManager.getInstance().checkUpdate(activity);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                fail(listener, code, error);
            }
        });
    }

    /**
     * Static so the callbacks can use it; with a null listener the failure is only logged.
     */
    private static void fail(CallbackHandler.OnInitListener listener, int code, String msg) {
        LogUtil.Info.i(TAG, "init failed: " + code + " " + msg);
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }

    private InitRequest buildInitRequest(Activity activity) {
        // The uuids are resolved first, which may write new values to both stores.
        String[] uuids = deviceUuids(activity);
        InitRequest request = new InitRequest();
        request.setApiUrl(NetMsgHandler.URL_INIT);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAppid(FusionSdkContext.fusionAppId);
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        request.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        request.setSdkver(getConfig("ln_fusion_ver"));
        request.setChannel_version(AndroidUtil.getVersionName(activity));
        request.setVer(String.valueOf(AndroidUtil.getVersionCode(activity)));
        request.setDevice("0");
        // udid and unique_device carry the same value.
        request.setUdid(AndroidUtil.getUniqueID(activity));
        request.setUnique_device(AndroidUtil.getUniqueID(activity));
        request.setUuid(uuids[0]);
        request.setForeign_uuid(uuids[1]);
        request.setIs_emulator(AndroidUtil.isEmulator() ? "1" : "0");
        request.setVersion(AndroidUtil.getSystemVersion());
        request.setSysname("android");
        request.setNetwork(AndroidUtil.getNetWorkType(activity));
        request.setScreen(AndroidUtil.getScreenSize(activity));
        request.setModel(AndroidUtil.getDeviceProduct(activity));
        request.setSysteminfo(AndroidUtil.getDeviceInfo());
        request.setPackage_name(activity.getPackageName());
        return request;
    }

    /**
     * The device's two uuids {preferences one, database one}. When neither is saved a new one is made
     * and saved in both; when one is missing it is copied from the other, so every start sends the
     * same ones.
     */
    private static String[] deviceUuids(Context context) {
        // Two stores keep the same uuid. Example: preferences hold "abc" and the database is
        // empty, so "abc" is copied into the database and both sent; when both are empty one
        // random uuid goes into both.
        IUuidDao prefDao = UuidDaoPrefImpl.getInstance(context);
        IUuidDao dbDao = UuidDaoDbImpl.getInstance(context);
        String prefUuid = "";
        String dbUuid = "";
        try {
            // A store that throws on read counts as empty, so it then receives the other store's
            // value or a new one.
            prefUuid = nonNull(prefDao.getUuid());
        } catch (RuntimeException e) {
            LogUtil.Info.e(TAG, "uuid from preferences: " + e);
        }
        try {
            dbUuid = nonNull(dbDao.getUuid());
        } catch (RuntimeException e) {
            LogUtil.Info.e(TAG, "uuid from database: " + e);
        }
        // When both are present but differ, each is sent as it is and nothing is rewritten.
        if (prefUuid.length() == 0 && dbUuid.length() == 0) {
            prefUuid = UUID.randomUUID().toString();
            dbUuid = prefUuid;
            saveUuid(prefDao, prefUuid);
            saveUuid(dbDao, dbUuid);
        } else if (prefUuid.length() == 0) {
            prefUuid = dbUuid;
            saveUuid(prefDao, prefUuid);
        } else if (dbUuid.length() == 0) {
            dbUuid = prefUuid;
            saveUuid(dbDao, dbUuid);
        }
        return new String[]{prefUuid, dbUuid};
    }

    /**
     * A failing save is only logged; the uuid is still sent for this start.
     */
    private static void saveUuid(IUuidDao dao, String uuid) {
        try {
            dao.saveOrUpdateUUid(uuid);
        } catch (RuntimeException e) {
            LogUtil.Info.e(TAG, "save uuid: " + e);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Empty before the init answer is stored or when it has no H5 url.
     */
    public String getH5Url() {
        return FusionSdkContext.initResult == null ? "" : nonNull(FusionSdkContext.initResult.getH5Url());
    }

    public String getVerifyKey() {
        return FusionSdkContext.initResult == null ? "" : nonNull(FusionSdkContext.initResult.getVertifyKey());
    }

    public boolean isVerify() {
        return FusionSdkContext.initResult != null && FusionSdkContext.initResult.isVertify();
    }

    /**
     * Reads channel_label from the config, "" when it is not set.
     */
    public String getChannelLabel(Activity activity) {
        return getConfig("channel_label");
    }

    /**
     * Failures go to the global CallbackHandler, since this call has no listener parameter.
     */
    public void valroVanLogin(Activity activity) {
        if (!isInited()) {
            CallbackHandler.onLoginFailure(CODE_NOT_INIT, "The SDK is not initialized.");
            return;
        }
        // 强制更新未完成时重新提示更新，不进入登录
        if (!AppCompatUpdateManager.getInstance().checkState(activity)) {
            LogUtil.Info.i(TAG, "login held back by a forced update");
            return;
        }
        mPlatform.login(activity);
    }

    public void valroVanLogout(Activity activity) {
        // The rebate float is removed first so it does not stay over the game after logout; the
        // platform logout needs no finished init, only a platform.
        removeRebate();
        if (mPlatform != null) {
            mPlatform.logout(activity);
        }
    }

    public void valroVanExit(Activity activity, CallbackHandler.OnExitListener listener) {
        if (mPlatform != null) {
            // Without a platform the game is told to exit at once through onGameExit.
            mPlatform.exit(activity, listener);
        } else if (listener != null) {
            listener.onGameExit();
        }
    }

    /** 绑定账号: the channel's binding page (the platforms' gotoBindEmail). */
    public void valroVanBindPhone(Activity activity) {
        if (!isInited()) {
            LogUtil.Info.i(TAG, "valroVanBindPhone before init");
            return;
        }
        // The action gets an empty JSON object and its result is ignored.
        mPlatform.invokeMethod(activity, "gotoBindEmail", "{}");
    }

    /**
     * 手机验证: asks the server whether the user logged in passed the check; without the server's
     * is_vertify flag there is nothing to check and the answer is success.
     */
    public void valroVanVerifiMobile(Context context, final CallbackHandler.OnVerifiMobileListener listener) {
        // With a null listener nothing is checked or sent.
        if (listener == null) {
            return;
        }
        if (!isInited()) {
            listener.onFailure(CODE_NOT_INIT, "The SDK is not initialized.");
            return;
        }
        // initResult is set by now, since isInited passed.
        if (!FusionSdkContext.initResult.isVertify()) {
            listener.onSuccess();
            return;
        }
        if (TextUtils.isEmpty(FusionSdkContext.curUserId)) {
            listener.onFailure(CODE_NOT_LOGIN, "Please log in first.");
            return;
        }
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                // Any answer that reaches onComplete counts as passed; its content is not read.
                listener.onSuccess();
            }

            @Override
            public void onError(ValroVanFusionException e) {
                listener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }, BaseResponse.class, context);
        task.setCancelAble(false);
        task.execute(new NetMsgHandler.MapRequest(NetMsgHandler.URL_VERIFY_MOBILE)
                .put("user_id", FusionSdkContext.curUserId)
                .put("vertify_key", FusionSdkContext.initResult.getVertifyKey()));
    }

    /**
     * Returns the platform's result, or null when no platform exists, so callers cannot tell "no
     * platform" from a null result.
     */
    public Object valroVanInvokeMethod(Activity activity, String action, String pInfo) {
        if (mPlatform == null) {
            LogUtil.Info.i(TAG, "invokeMethod " + action + ": no platform");
            return null;
        }
        return mPlatform.invokeMethod(activity, action, pInfo);
    }

    /**
     * 扫码: the platform's "scan" action; when the channel has none, the compat callback reports it
     * (status "0") with the game's callback name.
     */
    public void scan(Activity activity, String callback) {
        // A null result, whether from no platform or from the platform, counts as not supported;
        // any non-null result means the platform handled the scan.
        Object result = mPlatform == null ? null : mPlatform.invokeMethod(activity, "scan", callback);
        if (result != null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("callback", callback == null ? "" : callback);
            data.put("status", "0");
            data.put("msg", "scan is not supported on this channel");
        } catch (Exception ignored) {
        }
        CallbackHandler.compatCallback("valrovan", "Scan", "scan", data);
    }

    /** Opens url in the fusion web page (BaseWebViewActivity). */
    public void valrovanOpenWeb(Activity activity, String url) {
        // An empty or null url opens nothing.
        if (TextUtils.isEmpty(url)) {
            LogUtil.Info.i(TAG, "valrovanOpenWeb: no url");
            return;
        }
        Intent intent = new Intent(activity, BaseWebViewActivity.class);
        // BaseWebViewActivity reads the page from this extra.
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    /**
     * The fusion role report (CollectRoleRequest to /sdk/role/report), then the channel's.
     */
    public void setRoleData(Context context, GameRoleBean role) {
        // A null role is ignored and does not replace the last role.
        if (role == null) {
            return;
        }
        // Remembered before the init check, so a charge after init still sends this role's id.
        mLastRole = role;
        if (!isInited()) {
            LogUtil.Info.i(TAG, "setRoleData before init: not sent");
            return;
        }
        CollectRoleRequest request = new CollectRoleRequest();
        request.setApiUrl(NetMsgHandler.URL_ROLE_REPORT);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        // Seconds since the epoch, as in the init request.
        request.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        request.setChannel(role.getChannel());
        request.setType(role.getType());
        request.setRoleid(role.getRoleid());
        request.setRolename(role.getRolename());
        request.setLevel(role.getLevel());
        request.setSex(role.getSex());
        request.setServer_id(role.getServer_id());
        request.setBalance(role.getBalance());
        request.setPartyname(role.getPartyname());
        request.setSword(role.getSword());
        request.setMount(role.getMount());
        request.setVip(role.getVip());
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                LogUtil.Info.i(TAG, "role reported");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.Info.i(TAG, "role report failed: " + e.getErrorCode() + " " + e.getMessage());
            }
        }, BaseResponse.class, context);
        task.setCancelAble(false);
        // The report is not awaited: its answer is only logged, and the steps below run at once.
        task.execute(request);

        // The channel's report goes out right after the fusion one is sent, not after its answer.
        mPlatform.setRoleData(context, role);
        // Only type "3" asks for the rebate activity; a context that is not an activity falls back
        // to the context stored at init.
        if ("3".equals(role.getType())) {
            showRebate(context instanceof Activity ? (Activity) context : FusionSdkContext.initContext, role);
        }
    }

    /**
     * 返利活动 (/sdk/rebate/act), asked when a role enters the game. With open "1" the rebate float is
     * shown: the official one (claimed with this role) when is_cp_rebate is "1", else the fusion one;
     * is_red "1" opens its claim dialog at once.
     */
    private void showRebate(final Activity activity, final GameRoleBean role) {
        OkHttpAsyncTask<RebateActResponse> task = new OkHttpAsyncTask<RebateActResponse>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(RebateActResponse response) {
                RebateActResponse.Data act = response.data;
                // A missing data block or any open value other than "1" shows nothing and leaves
                // an existing float in place.
                if (act == null || !"1".equals(act.getOpen())) {
                    return;
                }
                // An application window that takes no focus and is not touch-modal, so touches
                // outside the float reach the game; it sits on the left edge, vertically centered.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.RGBA_8888;
                // Any earlier float is removed first, so at most one is shown even when another
                // role enters the game.
                removeRebate();
                String isRed = nonNull(act.getIs_red());
                // is_cp_rebate "1" picks the official float, which also gets the access token and
                // this role's id, name, server and level; any other value picks the fusion float.
                mRebateView = "1".equals(act.getIs_cp_rebate())
                        ? new com.valrovan.official.view.RebateFloatView(activity, FusionSdkContext.initResult.getAccessToken(),
                        params, act.getUrl(), act.getReg_content(), isRed, role.getRoleid(), role.getRolename(),
                        role.getServer_name(), role.getServer_id(), role.getLevel(), act.getTk())
                        : new RebateFloatView(activity, params, act.getUrl(), act.getReg_content(), isRed, act.getTk(), act.getIs_cp_rebate());
                // Stored before addView so removeRebate uses the same activity's window manager.
                mRebateActivity = activity;
                activity.getWindowManager().addView(mRebateView, params);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.Info.i(TAG, "rebate activity: " + e.getErrorCode() + " " + e.getMessage());
            }
        }, RebateActResponse.class, activity);
        task.setCancelAble(false);
        // The request names the user and this role's id and server.
        task.execute(new NetMsgHandler.MapRequest(NetMsgHandler.URL_REBATE_ACT)
                .put("user_id", FusionSdkContext.curUserId)
                .put("roleid", role.getRoleid())
                .put("server_id", role.getServer_id()));
    }

    /**
     * An IllegalArgumentException from removeView is logged and the reference is cleared anyway,
     * so the next float starts clean.
     */
    private void removeRebate() {
        if (mRebateView != null) {
            try {
                mRebateActivity.getWindowManager().removeView(mRebateView);
            } catch (IllegalArgumentException e) {
                LogUtil.Info.i(TAG, "rebate float already gone");
            }
            mRebateView = null;
        }
    }

    /** The fusion order's answer: its data is handed to the platform as it is. */
    static class OrderResponse extends BaseResponse {
        /**
         * Kept as a Gson JsonObject so every field of the answer reaches the platform unchanged.
         */
        JsonObject data;
    }

    /**
     * 支付: the fusion order (OrderRequest to /sdk/pay/request); its answer (order_id, ext, gold,
     * config.sku) with the game's cp_goodName, cp_serverNo, cp_roleName, cp_rolelevel and cp_isFixed
     * goes to the platform's parseOrderAndPay.
     */
    public void valroVanCharge(final Context context, String orderNo, final String goodName, long amount,
                               final String serverName, final String roleName, final String roleLevel,
                               final boolean isAmount, String goodsId, String isSDKOrder, String notifyUrl,
                               final CallbackHandler.OnChargeListener listener) {
        // Without a finished init no order is sent; a null listener then gets nothing.
        if (!isInited()) {
            if (listener != null) {
                listener.onFailure(CODE_NOT_INIT, "The SDK is not initialized.");
            }
            return;
        }
        OrderRequest request = new OrderRequest();
        request.setApiUrl(NetMsgHandler.URL_PAY_REQUEST);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        request.setOrder_id(orderNo);
        request.setOrder_name(goodName);
        // amount and total_fee carry the same value, in whatever unit the caller passed.
        request.setAmount(String.valueOf(amount));
        request.setTotal_fee(String.valueOf(amount));
        request.setServer(serverName);
        request.setRole(roleName);
        request.setLevel(roleLevel);
        // The id of the role from the last setRoleData, "" if none was reported.
        request.setRoleid(mLastRole == null ? "" : mLastRole.getRoleid());
        // isAmount true sends flag "1", false sends "0".
        request.setFlag(isAmount ? "1" : "0");
        request.setExt(goodsId);
        request.setIs_lnpay(isSDKOrder);
        request.setPay_callback(notifyUrl);
        request.setVer(AndroidUtil.getVersionName(context));

        OkHttpAsyncTask<OrderResponse> task = new OkHttpAsyncTask<OrderResponse>(new IResponse<OrderResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(OrderResponse response) {
                // Missing data is routed to this callback's onError with CODE_PARSE_JSON, so the
                // listener gets one failure.
                if (response.data == null) {
                    onError(new ValroVanFusionException(CODE_PARSE_JSON, "order answer has no data"));
                    return;
                }
                // A deep copy, so the cp_ keys added below do not change the response object.
                JsonObject chargeParams = response.data.deepCopy();
                chargeParams.addProperty("cp_goodName", goodName);
                chargeParams.addProperty("cp_serverNo", serverName);
                chargeParams.addProperty("cp_roleName", roleName);
                chargeParams.addProperty("cp_rolelevel", roleLevel);
                chargeParams.addProperty("cp_isFixed", isAmount);
                LogUtil.Data.i(TAG, "charge " + chargeParams);
                // The platform pays with the order answer plus the game's fields and reports to
                // the same listener.
                mPlatform.parseOrderAndPay(context, chargeParams, listener);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (listener != null) {
                    listener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }
        }, OrderResponse.class, context);
        task.setCancelAble(false);
        task.execute(request);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPlatform != null) {
            mPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Applies the SDK language again (a configuration change resets the resources' locale). */
    public void onConfigurationChanged(Configuration newConfig) {
        // Any RuntimeException from setting the locale is logged, so a configuration change never
        // throws out of here.
        try {
            ResourcesUtil.get().setupLocale();
        } catch (RuntimeException e) {
            LogUtil.Info.i(TAG, "onConfigurationChanged: " + e);
        }
    }

    /**
     * Like the other lifecycle pass-throughs, this needs only a platform, not a finished init;
     * with none it does nothing.
     */
    public void onCreate(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onCreate(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onDestroy(activity);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mPlatform != null) {
            mPlatform.onNewIntent(intent);
        }
    }

    public void onPause(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onPause(activity);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPlatform != null) {
            mPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onRestart(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onResume(activity);
        }
    }

    /** The platforms keep no state across a re-creation, so nothing is saved. */
    public void onSaveInstanceState(Bundle outState) {
        // Only logs; the bundle is left untouched.
        LogUtil.Info.d(TAG, "onSaveInstanceState");
    }

    public void onStart(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (mPlatform != null) {
            mPlatform.onStop(activity);
        }
    }
}
