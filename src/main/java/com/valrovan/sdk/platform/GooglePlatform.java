/*
 * Adapts an overseas Google Play channel to the fusion SDK's third-party platform contract. init
 * connects the Api login layer, the GooglePayManager billing callbacks and three analytics
 * trackers (Firebase, Facebook app events, AppsFlyer). Purchases from billing go to doPayNotify,
 * which posts them to the server. When a post fails, the order is saved in the "google_order"
 * preferences under its order id, and checkOrder replays those entries at the end of init and
 * before each new payment. Lifecycle overrides pass through to Api only after init has set mApi.
 * invokeMethod handles named requests from the game: email binding, device uuid, avatar crop,
 * review prompt and event reporting.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.GooglePlayComsumeRequest;
import com.valrovan.sdk.dto.GooglePlayOrderLogRequest;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;
import com.ln.google.GooglePayManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外渠道
 * 谷歌渠道
 */
public class GooglePlatform extends ThridPartyPlatform {

    private static final String TAG = "GooglePlatform";

    /**
     * Keys of the JSON saved for a pending order. doPayNotify's onError writes them and checkOrder
     * reads them back, so both sides must use the same names.
     */
    private static final String SKU = "sku";
    private static final String PAY_TOKEN = "payToken";
    private static final String EXT = "ext";


    /**
     * Set in init. Used as the context for the HTTP tasks, for GooglePayManager.pay and for the
     * device id in order logs.
     */
    private Activity mActivity;
    private InputStream is;
    /**
     * Filled by setAdjustList and read by getAdjustEventCode; it starts empty.
     */
    private Properties mProperties = new Properties();
    /**
     * Secret part of the MD5 sign that createRequest builds for game log reports.
     */
    private String mLogKey;
    private String mGameId;
    private String mChannelSign;
    /**
     * Created in onCreate and null before that. It is passed to the float web view and receives
     * forwarded permission and activity results.
     */
    private ChooseFileManager mChooseFileManager;
    /**
     * Set by the "sendGameDeviceUuid" method. While it is null or empty, the report callback
     * registered in onCreate sends nothing.
     */
    private String mGameUuid;
    /**
     * Stays null until init runs, and most overrides skip their work while it is null.
     */
    private Api mApi;
    private double amount;
    private JSONArray jsonArray;
    private JSONObject adjust;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger appEventsLogger;
    private JSONObject config;
    private String mAihelpEntryId;
    /**
     * Replaced on every parseOrderAndPay call. Only the latest payer hears results, including
     * results that come from billing callbacks registered once in init.
     */
    private CallbackHandler.OnChargeListener mOnChargeListener;
    /**
     * Preference store named "google_order". Each key is an order id (the billing "ext"), and each
     * value is the JSON of sku, payToken and ext for a notification that has not yet succeeded.
     */
    private PreferencesHelper preferencesHelper;
    /**
     * Created on the first "openGoogleGrade" call and reused on later calls.
     */
    private ReviewManager reviewManager = null;
    private FusionSdkJsApiAdapter mFusionSdkJsApiAdapter;

    /**
     * Expects at least three values in the order account, union_uid, login_token. Fewer values
     * throw ArrayIndexOutOfBoundsException. For example ("a", "u1", "t") gives
     * {"account":"a","union_uid":"u1","login_token":"t"}.
     */
    @Override
    protected JSONObject getLoginParam(String... loginParam) throws JSONException {
        JSONObject map = new JSONObject();
        map.put("account", loginParam[0]);
        map.put("union_uid", loginParam[1]);
        map.put("login_token", loginParam[2]);
        return map;
    }

    @Override
    public void init(final Activity context, Properties properties, final CallbackHandler.OnInitListener onInitListener) {
        // The adapter is fetched first because the float view shown after login and by
        // "gotoBindEmail" is given this instance.
        mFusionSdkJsApiAdapter = FusionSdkJsApiAdapter.getInstance(context);
        // The order store must exist before checkOrder runs at the end of init, and before
        // doPayNotify saves or removes entries.
        preferencesHelper = new PreferencesHelper(context, "google_order");
        // Missing keys fall back to empty strings. An empty game_id makes the onCreate report
        // callback drop every log.
        mLogKey = properties.getProperty("log_key", "");
        mGameId = properties.getProperty("game_id", "");
        mChannelSign = properties.getProperty("channel_sign", "");
        mActivity = context;
        mApi = Api.getInstance();
        // 谷歌埋点
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // fb埋点
        appEventsLogger = AppEventsLogger.newLogger(context);
        // These getProperty calls have no default, so a missing ln_* key leaves null in AppInfo.
        AppInfo info = new AppInfo();
        info.setAppId(properties.getProperty("ln_appid"));
        info.setAppSeceret(properties.getProperty("ln_appkey"));
        info.setAdVer(properties.getProperty("ln_fusion_ver"));
        info.setHost(FusionSdkContext.host);
        info.setLanguage(FusionSdkContext.language);
        String aihelpAppkey = properties.getProperty("aihelp_appkey","");
        String aihelpDomain = properties.getProperty("aihelp_domain", "");
        String aihelpAppId = properties.getProperty("aihelp_appid", "");
        mAihelpEntryId = properties.getProperty("aihelp_entryid", "");

        // Init of the official layer reports back asynchronously. On success it copies init flags,
        // notifies the caller and then requests the Firebase token; on failure it passes code and
        // message through unchanged.
        mApi.valroVanInit(context, info, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                // The anti-addiction flag and the login notice are copied from the fusion init
                // result into ValroVanContext, so the official layer sees the same values.
                ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult.isAntiAddiction();
                ValroVanContext.initResultBean.fusion_login_notice = FusionSdkContext.initResult.getLoginNotice();
                if (null != onInitListener) {
                    onInitListener.onSuccess();
                }

                // The token is requested only after a successful init. A failed init never fetches
                // it.
                FirebaseManager.getInstance().getToken(context);
            }

            @Override
            public void onFailure(int code, String message) {
                if (null != onInitListener) {
                    onInitListener.onFailure(code, message);
                }
            }
        });
        // Registers a single user listener on CallbackHelper, so calling init again replaces it.
        // Login, login failure and logout from the official layer all pass through here.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            @Override
            public void onLoginSuccess(String account, String union_uid, String login_token) {
                // The float view is shown only when the official init produced a non-empty float
                // URL. It is posted through runOnUiThread because it creates views.
                if (null != ValroVanContext.floatUrl && !ValroVanContext.floatUrl.isEmpty()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OverseaFloatManager.getInstance().showOverseaFloatView(context, ValroVanContext.floatUrl, mFusionSdkJsApiAdapter, mChooseFileManager);
                        }
                    });
                }
                Log.e(TAG, "account:" + account + "-unionUid:" + union_uid);
                // In a repackaged build, the three credentials first go through doFusionSdkLogin,
                // and analytics events are sent when it completes. Otherwise they go straight to
                // CallbackHandler.onLoginSuccess and no login analytics are sent from here.
                if (SdkAgent.isRepackage()) {
                    doFusionSdkLogin(context, true, new IResponse<LoginResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(LoginResponse loginResponse) {
                            Bundle bundle = new Bundle();
                            // An is_new_user of 1 sends "registration" to all three trackers
                            // before the "login" events. Any other value sends only "login". Both
                            // Firebase events share the same empty bundle.
                            if(loginResponse.data.getIs_new_user() == 1){
                                Log.e(TAG, "new_user");
                                // 谷歌埋点
                                mFirebaseAnalytics.logEvent("registration", bundle);
                                Log.e(TAG, "firebase-用户注册上报-registration");
                                // fb
                                if(null != appEventsLogger){
                                    appEventsLogger.logEvent("registration");
                                    Log.e(TAG, "fb手动事件-用户注册上报-registration");
                                }
                                // af
                                AppsFlyerLib.getInstance().logEvent(context, "registration",null,null);
                                Log.e(TAG, "appsflyer-用户注册上报-registration");
                            }

                            // 谷歌埋点
                            mFirebaseAnalytics.logEvent("login", bundle);
                            Log.e(TAG, "firebase-登录上报-login");
                            // fb
                            if(null != appEventsLogger){
                                appEventsLogger.logEvent("login");
                                Log.e(TAG, "fb手动事件-登录上报-login");
                            }
                            // af
                            AppsFlyerLib.getInstance().logEvent(context,"login",null,null);
                            Log.e(TAG, "appsflyer-登录上报-login");

                        }

                        // A failed fusion login sends no analytics events from this listener.
                        @Override
                        public void onError(ValroVanFusionException e) {

                        }
                    }, account, union_uid, login_token);

                } else {
                    CallbackHandler.onLoginSuccess(account, union_uid, login_token);

                }
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                CallbackHandler.onLoginFailure(code, msg);
            }

            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }
        });
        // Registered once per init. paySuccess routes every purchase, including supplement ones,
        // through doPayNotify; payFailure goes to whichever listener is current at that moment.
        GooglePayManager.getInstance().init(context, new GooglePayManager.GooglePayCallback() {

            @Override
            public void paySuccess(Purchase purchase, String sku, String payToken, String ext, boolean supplement) {
                doPayNotify(purchase, sku, payToken, ext, supplement);
            }

            @Override
            public void payFailure(int code, String msg) {
                if (null != mOnChargeListener) {
                    // An empty message is replaced by a generated one. For example code 7 with ""
                    // gives "Pay failed :7".
                    mOnChargeListener.onFailure(code, msg.isEmpty() ? "Pay failed :" + code : msg);
                }
            }

            @Override
            public void payStep(String orderId, String type, String msg) {
                try {
                    // Billing step logs are sent only when the init result enables SDK logging.
                    // Any exception is caught so that a logging problem does not interrupt the
                    // billing flow.
                    if (FusionSdkContext.initResult.isSdkLog()) {
                        doOrderLog(orderId, type, msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Replays orders whose notification failed in an earlier session. It relies on
        // preferencesHelper created at the top of init.
        checkOrder();
        // fb事件激活
        Log.e(TAG, "fb手动事件-appevent激活");
        // Turns on Facebook SDK debug mode and app-event logging so that the manual events below
        // show in the log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    /**
     * Replays each saved entry through doPayNotify with no Purchase and the supplement flag set.
     * The whole loop sits inside one try, so an entry that fails to parse stops the replay of the
     * entries after it.
     */
    private void checkOrder() {
        Log.d(TAG, "checkOrder");
        try {
            Map<String, ?> all = preferencesHelper.getAll();
            if (all != null && all.size() > 0) {
                for (String key : all.keySet()) {
                    if (!"".equals(StringUtils.isEmpty(preferencesHelper.getString(key, "")))) {
                        JSONObject jsonObject = new JSONObject(preferencesHelper.getString(key, ""));
                        // With a null purchase no consume call is made, and with supplement true
                        // the charge listener is not told about the outcome.
                        doPayNotify(null, jsonObject.getString(SKU), jsonObject.getString(PAY_TOKEN), jsonObject.getString(EXT), true);
                        LogUtil.i(TAG, jsonObject.toString());
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付通知
     *
     * @see GooglePayManager.GooglePayCallback
     */
    private void doPayNotify(final Purchase purchase, String skuId, String payToken, final String orderId, final boolean isSupplement) {
        Log.d(TAG, "doPayNotify, sku:" + skuId + ",payToken:" + payToken + "orderId:" + orderId);
        OkHttpAsyncTask<BaseResponse> httpAsyncTask = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse rsp) {
                // Any response that reaches onComplete counts as success. The result always
                // carries amount 0 and the identifier "googleplay".
                if (mOnChargeListener != null) {
                    PayResult result = new PayResult();
                    result.setAmount(0L);
                    result.setPayIdentify("googleplay");
                    if (null != mOnChargeListener && !isSupplement)
                        mOnChargeListener.onSuccess(result);
                }

                // The key is removed even when no listener is set, so a notified order is never
                // replayed.
                preferencesHelper.removeKey(orderId);
                // Only a live Purchase from the billing callback can be consumed. Replayed orders
                // from checkOrder pass null and skip this step.
                if (null != purchase) {
                    // 消耗补单
                    GooglePayManager.getInstance().handleConsumePurchase(purchase);
                }

            }

            @Override
            public void onError(ValroVanFusionException exception) {
                // 上报失败，保存订单，下次重新上报
                JSONObject orderBean = new JSONObject();
                try {
                    orderBean.put(SKU, skuId);
                    orderBean.put(PAY_TOKEN, payToken);
                    orderBean.put(EXT, orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                preferencesHelper.setString(orderId, orderBean.toString());
                if (null != mOnChargeListener && !isSupplement) {
                    mOnChargeListener.onFailure(exception.getErrorCode(), exception.getMessage());
                }
            }
        }, BaseResponse.class, mActivity);
        httpAsyncTask.setCancelAble(false);
        // The request is built by getPayNotifyRequest, so each attempt, including a replay,
        // carries a fresh millisecond time.
        httpAsyncTask.execute(getPayNotifyRequest(skuId, payToken, orderId));
    }

    /**
     * The time is in seconds and passed through Integer.parseInt, so it has to fit in an int. The
     * sign is the MD5 of "time=<t>&key=<mLogKey>", which ties each report to the log key from
     * init.
     */
    private ReportGameLogManager.ReportLogRequest createRequest(Activity context, int index, String eventName, String uuid) {
        String time = String.valueOf(Integer.parseInt(System.currentTimeMillis() / 1000 + ""));
        String sign = Md5Util.getMd5("time=" + time + "&key=" + mLogKey);
        ReportGameLogManager.ReportLogRequest request = new ReportGameLogManager.ReportLogRequest();
        request.setChannel_sign(mChannelSign);
        request.setGame_id(mGameId);
        request.setGame_name(AndroidUtil.getApkName(context));
        request.setModel(AndroidUtil.getDeviceProduct(context));
        request.setNet(AndroidUtil.getNetWorkType(context));
        request.setRd_device_id(uuid);
        request.setSign(sign);
        request.setStep_name(eventName);
        // The step index is sent as text. For example index 3 becomes "3".
        request.setStep(index + "");
        request.setTime(time);
        return request;
    }

    /**
     * Each known name is checked with its own if, not else-if. An unknown name does nothing, and
     * the method returns null for every name.
     */
    @Override
    public Object invokeMethod(final Activity context, String name, String params) {
        Log.e(TAG, "methodName-" + name + "-params-" + params);
        if ("gotoBindEmail".equals(name)) {
            // Opens the float URL in a web view on the UI thread. Without a URL it only writes a
            // log line.
            if (null != ValroVanContext.floatUrl && !ValroVanContext.floatUrl.isEmpty()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OverseaFloatView.showWebView(context, ValroVanContext.floatUrl, mFusionSdkJsApiAdapter, mChooseFileManager);

                    }
                });
            } else {
                LogUtil.Info.i(TAG, "gotoBindEmail.floatUrl is null or empty");
            }
        }
        // Expects params like {"uuid":"abc"}, which sets mGameUuid to "abc". Null params, bad JSON
        // or a missing key leave uuid as "", and that empty value still overwrites mGameUuid and
        // stops later log reports.
        if ("sendGameDeviceUuid".equals(name)) {
            JSONObject jsonObject;
            String uuid = "";
            try {
                jsonObject = new JSONObject(params);
                uuid = jsonObject.get("uuid").toString();
                Log.e(TAG, "uuid:" + uuid);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            mGameUuid = uuid;
        }
        // Expects {"cropUriStr":"<uri>"}. A missing or unparsable value leaves the string empty,
        // and the method returns null before any crop starts.
        if ("doCrop".equals(name)) {
            Log.e(TAG, "第三方裁剪库-");
            JSONObject jsonObject;
            String cropUriStr = "";
            try {
                jsonObject = new JSONObject(params);
                cropUriStr = jsonObject.get("cropUriStr").toString();
                Log.e(TAG, "cropUriStr:" + cropUriStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            if (cropUriStr.isEmpty()) {
                return null;
            }

            // The output is always icon.jpg in the app's external files directory, so each crop
            // overwrites the previous one.
            File croppedFile = new File(context.getExternalFilesDir(null), "icon.jpg");
            Uri selectUri = Uri.parse(cropUriStr);
            Uri resultUri = Uri.fromFile(croppedFile);
            Log.e(TAG, "cropUri:" + selectUri);
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);

            // Produces a square crop at most 100 by 100 pixels with the bottom controls hidden,
            // launched from the given activity.
            UCrop.of(selectUri, resultUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(100, 100)
                    .withOptions(options)
                    .start(context);

        }
        // 谷歌评分
        if ("openGoogleGrade".equals(name)) {
            Log.e(TAG, "params-" + params);

            // The manager is created on first use and kept for later review requests.
            if (null == reviewManager) {
                reviewManager = ReviewManagerFactory.create(context);
            }
            // Requesting the review flow is asynchronous. Only a successful request launches the
            // review dialog. Both the success path and the error path send compatCallback with the
            // same identifiers; only the message under the "上报结果：" key differs.
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(context, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // 上报结果
                                Log.e(TAG, "GoogleGrade Complete");
                                JSONObject resultMsg = new JSONObject();
                                try {
                                    resultMsg.put("上报结果：", "openGoogleGrade-onComplete");
                                    CallbackHandler.compatCallback("valrovanOversea", "GooglePlatform", "openGoogleGrade", resultMsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                            }
                        });
                    } else {
                        // There was some problem, log or handle the error code.
                        Log.e(TAG, "GoogleGrade Error-" + task.getException());
                        // 上报结果
                        JSONObject resultMsg = new JSONObject();
                        try {
                            resultMsg.put("上报结果：", "openGoogleGrade-Error-" + task.getException());
                            CallbackHandler.compatCallback("valrovanOversea", "GooglePlatform", "openGoogleGrade", resultMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
        // 事件上报
        if ("reportEvent".equals(name)) {
            // 充值事件（event_name 为 value）按 data 中的 purchaseId 上报，其余按事件名上报

            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(params);
                Log.e(TAG, "params-" + params);
                Log.e(TAG, "get-" + json.getString("event_name"));
                // A missing event_name throws JSONException, which the outer catch swallows, so no
                // tracker receives anything.
                if (json.getString("event_name").equals("value")) {
                    Bundle price = new Bundle();
                    // facebook
                    Bundle fbParams = new Bundle();
                    try {
                        // optString returns the text of "data" whether it is sent as a string or
                        // as a nested object, and the next line parses that text. A missing or
                        // empty data field reports nothing.
                        String dataStr = new JSONObject(params).optString("data", null);
                        if (dataStr != null && !dataStr.isEmpty()) {
                            JSONObject data = new JSONObject(dataStr);

                            /**
                             * data中键名
                             * purchaseId 自定义事件名称
                             * amount 金额
                             * currency Currency
                             * roleId 角色ID
                             * roleName 角色名称
                             * orderId 订单号
                             * goodsName 商品名称
                             * goodsId 商品Id
                             * */
                            String purchaseId = data.get("purchaseId").toString();
                            String amount = data.get("amount").toString();
                            String currency = data.get("currency").toString();
                            String roleId = data.get("roleId").toString();
                            String roleName = data.get("roleName").toString();
                            String orderId = data.get("orderId").toString();
                            String goodsName = data.get("goodsName").toString();
                            String goodsId = data.get("goodsId").toString();
                            Log.e(TAG, "purchaseId-" +
                                    purchaseId +
                                    "amount-" + amount +
                                    "-currency-" + currency +
                                    "-roleId" + roleId +
                                    "-roleName" + roleName +
                                    "-orderId" + orderId +
                                    "-goodsName" + goodsName +
                                    "-goodsId" + goodsId);
                            // The price bundle is still empty here, so purchase_player_number goes
                            // out without parameters on every tracker.
                            mFirebaseAnalytics.logEvent("purchase_player_number", price);
                            Log.e(TAG, "firebase-充值人数上报-purchase_player_number");
                            // fb
                            if(null != appEventsLogger){
                                appEventsLogger.logEvent("purchase_player_number");
                                Log.e(TAG, "fb手动事件-充值人数上报-purchase_player_number");
                            }
                            // af
                            AppsFlyerLib.getInstance().logEvent(context, "purchase_player_number",null,null);
                            Log.e(TAG, "appsflyer-充值人数上报-purchase_player_number");
                            // The amount has to parse as a decimal number. A non-numeric value
                            // throws NumberFormatException, which ends the purchase events here.
                            price.putDouble("value", Double.parseDouble(amount));
                            mFirebaseAnalytics.logEvent("purchase_revenue", price);
                            Log.e(TAG, "firebase-充值金额上报-purchase_revenue");
                            // fb
                            if(null != appEventsLogger){
                                fbParams.putString("revenue",amount );
                                appEventsLogger.logEvent("purchase_revenue",fbParams);
                                Log.e(TAG, "fb手动事件-充值金额上报-purchase_revenue");
                            }
                            // af
                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("af_revenue", amount);
                            AppsFlyerLib.getInstance().logEvent(context, "purchase_revenue",eventValue,null);
                            Log.e(TAG, "appsflyer-充值金额上报-purchase_revenue");




                            // The same price bundle is reused, so the purchaseId event carries
                            // value, currency and orderId. The Facebook bundle likewise still
                            // holds "revenue" next to fb_currency and fb_order_id.
                            price.putString("currency", currency);
                            price.putString("orderId", orderId);
                            mFirebaseAnalytics.logEvent(data.getString("purchaseId"), price);
                            Log.e(TAG, "firebase-充值具体事项上报-"+data.getString("purchaseId"));
                            // fb
                            if(null != appEventsLogger){
                                // facebook
                                fbParams.putString("fb_currency",currency );
                                fbParams.putString("fb_order_id",orderId );
                                appEventsLogger.logEvent(data.getString("purchaseId"),fbParams);
                                Log.e(TAG, "fb手动事件-充值具体事项上报-"+data.getString("purchaseId"));
                            }
                            // appsflyer
                            Map<String, Object> purchaseEventValue = new HashMap<>();
                            purchaseEventValue.put("af_currency", currency);
                            purchaseEventValue.put("af_order_id", orderId);
                            AppsFlyerLib.getInstance().logEvent(context, data.getString("purchaseId"),purchaseEventValue,null);
                            Log.e(TAG, "appsflyer-充值具体事项上报-"+data.getString("purchaseId"));
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Other events go to all three trackers under the same name, with an empty
                    // bundle or null parameters.
                    mFirebaseAnalytics.logEvent(json.getString("event_name"), bundle);
                    Log.e(TAG, "firebase-非充值埋点上报-"+json.getString("event_name"));
                    // fb
                    if(null != appEventsLogger){
                        appEventsLogger.logEvent(json.getString("event_name"));
                        Log.e(TAG, "fb手动事件-非充值埋点上报-"+json.getString("event_name"));
                    }
                    // af
                    AppsFlyerLib.getInstance().logEvent(context, json.getString("event_name"),null,null);
                    Log.e(TAG, "appsflyer-非充值埋点上报-"+json.getString("event_name"));


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }


    @Override
    public void parseOrderAndPay(Context context, JsonObject jsonObject, final CallbackHandler.OnChargeListener onChargeListener) {
        // The listener is stored before the mApi check, so it replaces the previous one even when
        // the method returns early.
        mOnChargeListener = onChargeListener;
        if (mApi == null) {
            return;
        }
        // Pending orders are replayed before the new purchase. Replays are supplements, so they do
        // not call the listener just stored.
        checkOrder();
        try {
            // Expects {"order_id":"...","config":{"sku":"..."}}. A missing field throws, the
            // exception is swallowed, and the listener is never called.
            String sku = jsonObject.get("config").getAsJsonObject()
                    .get("sku").getAsString();
            String orderId = jsonObject.get("order_id").getAsString();

            // The stored activity from init is used rather than context.
            GooglePayManager.getInstance().pay(mActivity, sku, orderId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {


        // Each field is copied one by one into the official layer's own role type, and the copy is
        // sent only after init has set mApi.
        if (mApi != null) {
            com.valrovan.official.vo.GameRoleBean roleBean = new com.valrovan.official.vo.GameRoleBean(); // container for GameRoleBean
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


        // 创角上报
        if (gameRoleBean.getType().equals("1")) {
            Bundle bundle = new Bundle();
            mFirebaseAnalytics.logEvent("creat_role", bundle);
            Log.e(TAG, "firebase-创角上报-creat_role");
            // fb
            if(null != appEventsLogger){
                appEventsLogger.logEvent("creat_role");
                Log.e(TAG, "fb手动事件-创角上报-creat_role");
            }
            // af
            AppsFlyerLib.getInstance().logEvent(mActivity, "creat_role",null,null);
            Log.e(TAG, "appsflyer-创角上报-creat_role");

        }

    }

    @Override
    public void login(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogin(activity);
        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null){
            mApi.valroVanLogout(activity);
        }
    }

    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        // Both exit outcomes from the official layer pass through to the caller's listener.
        if (mApi != null){
            mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
                @Override
                public void onGameExit() {
                    if (null != onExitListener) {
                        onExitListener.onGameExit();
                    }
                }

                @Override
                public void onChannelExit() {
                    if (null != onExitListener) {
                        onExitListener.onChannelExit();
                    }
                }
            });
        }else {
            // Without init the caller is told to exit the game directly.
            if (null != onExitListener) {
                onExitListener.onGameExit();
            }
        }

    }

    @Override
    public void onCreate(Activity activity) {
        if (mApi != null){
            mApi.onCreate(activity);
        }
        // Must run before onRequestPermissionsResult and onActivityResult, which use this manager
        // without a null check.
        mChooseFileManager = new ChooseFileManager(activity);
        ReportGameLogManager.getInstance().init(new ReportGameLogManager.ReportGameLogCallback() {
            @Override
            public void report(int index, String eventName) {

                // Reports arriving before the game sends its uuid, or with an empty game_id, are
                // dropped, not queued.
                if (mGameUuid != null && !"".equals(mGameUuid) && !"".equals(mGameId)) {
                    Log.d(TAG, "index:" + index + ", name:" + eventName);
                    // Each report starts its own thread so the HTTP post to the "log_url" config
                    // stays off the calling thread. All failures are only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ReportGameLogManager.getInstance().reportLog(activity, SdkAgent.getConfig("log_url"), createRequest(activity, index, eventName, mGameUuid));
                            } catch (HttpAccessException e) {
                                e.printStackTrace();
                            } catch (ParseJsonException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null){
            mApi.onRestart(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mApi != null){
            mApi.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (mApi!= null){
            // The billing manager's resume hook is skipped entirely when init has not run.
            GooglePayManager.getInstance().onResume();
            mApi.onResume(activity);
        }

    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null){
            mApi.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mApi != null){
            mApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null){
            mApi.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null){
            mApi.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Relies on onCreate having created mChooseFileManager.
        mChooseFileManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mApi != null){
            mApi.onActivityResult(requestCode, resultCode, data);
        }
        // The Api gets the result first, then the file chooser. The file chooser is called even
        // when mApi is null.
        mChooseFileManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the code stored under label by setAdjustList, or null if none is stored.
     */
    private String getAdjustEventCode(String label) {
        Log.e(TAG, "adjust-" + mProperties.getProperty(label));
        return mProperties.getProperty(label);
    }

    /**
     * 获得支付通知请求对象
     */
    private BaseRequest getPayNotifyRequest(String productId, String payToken, String orderId) {
        // The path is "/sdk/google/notify". The order id travels as ext, and the time is in
        // milliseconds, unlike the seconds used in createRequest.
        GooglePlayComsumeRequest request = new GooglePlayComsumeRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/google/notify");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setPay_token(payToken);
        request.setProduct_id(productId);
        request.setExt(orderId);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    //添加我们的埋点支持
    private void doOrderLog(final String orderId, final String step, final String msg) {
        Log.d(TAG, "doOrderLog, orderId:" + orderId + ",type:" + step + ", msg:" + msg);
        OkHttpAsyncTask<BaseResponse> baseResponseOkHttpAsyncTask = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(BaseResponse baseResponse) {

            }

            @Override
            public void onError(ValroVanFusionException e) {

            }
        }, BaseResponse.class, mActivity);
        baseResponseOkHttpAsyncTask.setCancelAble(false);
        baseResponseOkHttpAsyncTask.execute(getOrderLogRequest(orderId, step, msg));
    }

    private BaseRequest getOrderLogRequest(String orderId, String type, String msg) {
        GooglePlayOrderLogRequest request = new GooglePlayOrderLogRequest();
        // Each log is tagged with the device id from mActivity and the access token from the init
        // result. type carries the billing step name.
        request.setUuid(AndroidUtil.getUniqueID(mActivity));
        request.setApp_id(FusionSdkContext.fusionAppId);
        request.setApiUrl("/sdk/android/sdkLog");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setOrder_id(orderId);
        request.setType(type);
        request.setMsg(msg);
        request.setTime(System.currentTimeMillis() + "");
        return request;
    }

    /**
     * Copies every top-level key into mProperties as text. A nested object is stored as its JSON
     * string, and a repeated key overwrites the earlier value.
     */
    private void setAdjustList(JSONObject jsonObject) {
        //获取jason列表
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                Object value = jsonObject.get(key);
                mProperties.setProperty(key, value.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
