/*
 * Sends game login and registration steps out in two ways: report hands a code and tag to a
 * callback registered by init, while reportLog posts a signed form to a URL over HTTP. ReportLog
 * supplies the step name strings, and ReportLogRequest holds the ten form fields that reportLog
 * turns into sorted form parameters. The manager is a lazily created singleton, and init must run
 * before report does anything.
 */
package com.valrovan.official.google;

import android.app.Activity;

import com.google.gson.Gson;
import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.LogUtil;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>上报游戏日志</p>
 */
public class ReportGameLogManager {
    private static final String TAG = "ReportGameLogManager";

    /**
     * 单例
     */
    private static ReportGameLogManager sInstance;

    /**
     * 上报日志回调
     */
    private ReportGameLogCallback mCallback;

    private ReportGameLogManager() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized ReportGameLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportGameLogManager();
        }
        return sInstance;
    }


    /**
     * Fixed step-name strings, each one naming a login view, login attempt, or its success or
     * failure result.
     */
    public static final class ReportLog {
        public static final String SHOW_LOGIN_VIEW = "sdk_game login view is showed";
        public static final String GUEST_LOGIN = "sdk_game guest login";
        public static final String EMAIL_LOGIN = "sdk_game email login";
        public static final String EMAIL_REGISTER_SUCCESS = "sdk_game email register success";
        public static final String EMAIL_REGISTER_FAILED = "sdk_game email register failed";
        public static final String AUTO_LOGIN = "sdk_game auto login";
        public static final String FACEBOOK_LOGIN = "sdk_game facebook login";
        public static final String GOOGLE_LOGIN = "sdk_game google login";
        public static final String ACCOUNT_LOGIN = "sdk_game account login";
        public static final String ACCOUNT_REGISTER_SUCCESS = "sdk_game account register success";
        public static final String ACCOUNT_REGISTER_FAILED = "sdk_game account register failed";

        public static final String GUEST_LOGIN_SUCCESS = "sdk_game guest login success";
        public static final String GUEST_LOGIN_FAILED = "sdk_game guest login failed";
        public static final String TOKEN_LOGIN = "sdk_game token login";
        public static final String TOKEN_LOGIN_SUCCESS = "sdk_game token login success";
        public static final String TOKEN_LOGIN_FAILED = "sdk_game token login failed";
        public static final String AUTO_LOGIN_SUCCESS = "sdk_game auto login success";
        public static final String AUTO_LOGIN_FAILED = "sdk_game auto login failed";
        public static final String FACEBOOK_LOGIN_VALROVAN = "sdk_game facebook valrovan login";
        public static final String ACCOUNT_LOGIN_SUCCESS = "sdk_game account login success";
        public static final String ACCOUNT_LOGIN_FAILED = "sdk_game account login failed";
        public static final String EMAIL_LOGIN_SUCCESS = "sdk_game email login success";
        public static final String EMAIL_LOGIN_FAILED = "sdk_game email login failed";
        public static final String FACEBOOK_LOGIN_VALROVAN_SUCCESS = "sdk_game facebook login valrovan success";
        public static final String FACEBOOK_LOGIN_VALROVAN_FAILED = "sdk_game facebook login valrovan failed";
        public static final String FACEBOOK_LOGIN_SUCCESS = "sdk_game facebook login success";
        public static final String FACEBOOK_LOGIN_FAILED = "sdk_game facebook login failed";
        public static final String GOOGLE_LOGIN_SUCCESS = "sdk_game google login success";
        public static final String GOOGLE_LOGIN_FAILED = "sdk_game google login failed";
    }

    /**
     * 初始化
     *
     * @param callback 上报日志回调
     */
    public void init(ReportGameLogCallback callback) {
        // Replaces any callback stored before; passing null turns report into a no-op again.
        mCallback = callback;
    }

    /**
     * 上报日志
     *
     * @param code    上报类型
     * @param tagName 标签
     */
    public void report(int code, String tagName) {
        // Reports are dropped without any error until init has stored a callback.
        if (mCallback != null) {
            mCallback.report(code, tagName);
        }
    }

    /**
     * 上报日志
     *
     * @param activity
     * @param url
     * @param request
     */
    public void reportLog(Activity activity, String url, ReportLogRequest request) throws HttpAccessException, ParseJsonException {
        // A new client is built on every call, so no connection pool is shared between reports.
        OkHttpClient client = new OkHttpClient();

        //构建请求参数
        FormBody.Builder builder = new FormBody.Builder();
        // Because the map is a TreeMap, the form fields go out in key order: channel_sign,
        // game_id, game_name, model, net, rd_device_id, sign, step, step_name, time.
        TreeMap<String, String> map = request.makeUpKeyValueMap();
        for (String key : map.keySet()) {
            builder.add(key, map.get(key));
        }

        //构建请求
        Request httpRequest = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        // The parameters are logged as JSON together with the URL before the request is sent.
        LogUtil.Network.i(TAG + "-post",
                        new Gson().toJson(map) +
                        ", " + url);
        //构建请求
        OkHttpClient httpClient = client.newBuilder().build();
        try {
            // execute blocks until the server answers, so this method has to run off the Android
            // main thread.
            Response response = httpClient.newCall(httpRequest).execute();

            // The body is only logged: an HTTP error status does not throw, and only an
            // IOException reaches the catch below.
            LogUtil.Network.i(TAG, "response:" + response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures are rethrown as HttpAccessException with the connect-error code and
            // message, and the URL is added for context.
            throw new HttpAccessException(Constant.Code.HTTP_CONNECT_ERROR, Constant.Message.HTTP_CONNECT_ERROR, "" + url + ", ", e);
        }
    }

    public interface ReportGameLogCallback {
        void report(int code, String tagName);
    }

    /**
     * 上报所需要使用的字段
     */
    public static class ReportLogRequest {
        /**
         * Field names use snake_case so that they match the form keys written by
         * makeUpKeyValueMap.
         */
        private String game_id;
        private String game_name;
        private String channel_sign;
        private String rd_device_id;
        private String model;
        private String time;
        private String net;
        private String sign;
        private String step;
        private String step_name;


        public String getGame_id() {
            return game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getChannel_sign() {
            return channel_sign;
        }

        public String getRd_device_id() {
            return rd_device_id;
        }

        public String getModel() {
            return model;
        }

        public String getTime() {
            return time;
        }

        public String getNet() {
            return net;
        }

        public String getSign() {
            return sign;
        }

        public String getStep() {
            return step;
        }

        public String getStep_name() {
            return step_name;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public void setChannel_sign(String channel_sign) {
            this.channel_sign = channel_sign;
        }

        public void setRd_device_id(String rd_device_id) {
            this.rd_device_id = rd_device_id;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setNet(String net) {
            this.net = net;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public void setStep_name(String step_name) {
            this.step_name = step_name;
        }

        /**
         * All ten fields are put in, including any that are still null, and sign is sent as just
         * one more form field.
         */
        public TreeMap<String, String> makeUpKeyValueMap() {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("game_id", game_id);
            map.put("game_name", game_name);
            map.put("rd_device_id", rd_device_id);
            map.put("time", time);
            map.put("net", net);
            map.put("channel_sign", channel_sign);
            map.put("model", model);
            map.put("step", step);
            map.put("step_name", step_name);
            map.put("sign", sign);
            return map;
        }
    }
}
