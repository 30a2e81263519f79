package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 融合SDK请求工厂. Requests without a DTO class of their own are built as a signed key/value
 * request ({@link MapRequest}); every request carries the init's access_token and is signed with
 * FusionSdkContext.fusionAppKey.
 * <p>
 * A request "as text" (what OkHttpAsyncTask.execute(String) takes) is "<apiUrl>?<body>", the body
 * being exactly BaseRequest.getHttpPostContent().
 */
public class NetMsgHandler {
    private static final String TAG = "NetMsgHandler";

    /** Fusion backend paths. */
    public static final String URL_INIT = "/sdk/app/initialize";
    public static final String URL_LOGIN = "/sdk/user/login";
    public static final String URL_PAY_REQUEST = "/sdk/pay/request";
    public static final String URL_ROLE_REPORT = "/sdk/role/report";
    public static final String URL_PUSH_TOKEN = "/sdk/push/token";
    public static final String URL_VERIFY_MOBILE = "/sdk/user/verifyMobile";
    public static final String URL_CHECK_UPDATE = "/sdk/app/checkUpdate";
    public static final String URL_REBATE_GET = "/sdk/rebate/get";
    public static final String URL_REBATE_ACT = "/sdk/rebate/act";
    public static final String URL_REPORT_BUG = "/sdk/report/bug";

    /**
     * A signed request made from a key/value map (every key is sent; null as "").
     */
    public static class MapRequest extends BaseRequest {
        private final TreeMap<String, String> mParams = new TreeMap<String, String>();

        public MapRequest(String apiUrl) {
            setApiUrl(apiUrl);
            setAppsecret(FusionSdkContext.fusionAppKey);
            // The access token is read when the request is built, so a request made before the
            // init carries "".
            put("access_token", accessToken());
            // The time is in seconds, for example 12345678 ms gives "12345".
            put("time", String.valueOf(System.currentTimeMillis() / 1000));
        }

        public MapRequest put(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        @Override
        public TreeMap<String, String> makeUpKeyValueMap() {
            // This returns a copy, so a put after this call does not change a map already handed
            // out.
            TreeMap<String, String> params = new TreeMap<String, String>();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            return params;
        }
    }

    static String accessToken() {
        // This is "" until the init result is set.
        return FusionSdkContext.initResult == null ? "" : FusionSdkContext.initResult.getAccessToken();
    }

    /** The request as text: "<apiUrl>?<body>"; null when the body cannot be built. */
    public static String toProtocol(BaseRequest request) {
        try {
            return request.getApiUrl() + "?" + request.getHttpPostContent();
        } catch (HttpAccessException e) {
            LogUtil.Info.e(TAG, "cannot build " + request.getApiUrl() + ": " + e.getMessage());
            // execute(String) turns this null into an error with code -302.
            return null;
        }
    }

    /**
     * 更新检查: the installed version and the network type; answered by CheckCompatUpdateResponse.
     */
    public static String createAppCompatUpdateCheckRequest(Context context, String netType) {
        MapRequest request = new MapRequest(URL_CHECK_UPDATE)
                .put("package_name", context.getPackageName())
                .put("version_code", String.valueOf(AndroidUtil.getVersionCode(context)))
                .put("version_name", AndroidUtil.getVersionName(context))
                .put("network", netType)
                .put("device", "0");
        return toProtocol(request);
    }

    /**
     * 领取返利: the rebate's tk and type for the user logged in; answered by RedBateGetResponse.
     */
    public static BaseRequest createRedBateGetRequest(String tk, String type) {
        return new MapRequest(URL_REBATE_GET)
                .put("tk", tk)
                .put("type", type)
                .put("user_id", FusionSdkContext.curUserId);
    }

    /**
     * 错误上报 (/sdk/report/bug): keys as the official ReportBugRequest.
     */
    public static BaseRequest createReportBugRequest(String content, String accidentTime, String network, String sdkVer) {
        // device is "0", the same as in the update check.
        return new MapRequest(URL_REPORT_BUG)
                .put("content", content)
                .put("accident_time", accidentTime)
                .put("network", network)
                .put("device", "0")
                .put("sdkver", sdkVer);
    }
}
