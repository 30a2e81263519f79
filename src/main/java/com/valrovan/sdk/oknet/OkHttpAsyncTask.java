package com.valrovan.sdk.oknet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.HttpAccessException;
import com.valrovan.sdk.exception.ParseJsonException;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 融合SDK的异步请求: onStart() on the calling thread, the POST of the signed body
 * ("mode=0&data=<json>", form content type) to FusionSdkContext.host + apiUrl on a worker thread,
 * then onComplete(T) or onError(e) on the main thread.
 * <p>
 * Errors: no answer from the network -> HttpAccessException(-103); an answer that is not the
 * envelope or not T -> ParseJsonException(-301); code != 0 -> ValroVanFusionException(code, msg).
 * A cancelable task (the default) drops its result when cancel() was called or its activity is
 * finishing; setCancelAble(false) guarantees one of onComplete/onError.
 */
public class OkHttpAsyncTask<T extends BaseResponse> {
    private static final String TAG = "OkHttpAsyncTask";
    public static final int CODE_HTTP_ACCESS = -103;
    public static final int CODE_PARSE_JSON = -301;
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();
    private static OkHttpClient sClient;

    private final IResponse<T> mListener;
    private final Class<T> mClass;
    private final Context mContext;
    private final boolean mShowLoading;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelAble = true;
    private volatile boolean mCancelled = false;
    private volatile Call mCall;
    private ProgressDialog mLoading;

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> clazz, Context context) {
        this(listener, clazz, context, false);
    }

    /**
     * @param showLoading true: a loading dialog shows while the request runs (when context is an
     *                    activity and execute is called on the main thread)
     */
    public OkHttpAsyncTask(IResponse<T> listener, Class<T> clazz, Context context, boolean showLoading) {
        mListener = listener;
        mClass = clazz;
        mContext = context;
        mShowLoading = showLoading;
    }

    static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
        if (mLoading != null) {
            mLoading.setCancelable(cancelAble);
        }
    }

    /**
     * Stops a cancelable task: the request is cut and no callback follows. A task made not
     * cancelable ignores it.
     */
    public void cancel() {
        if (!mCancelAble) {
            return;
        }
        mCancelled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
        dismissLoading();
    }

    /** Sends a signed request. */
    public void execute(BaseRequest request) {
        start();
        String body;
        try {
            body = request.getHttpPostContent();
        } catch (HttpAccessException e) {
            deliverError(e);
            return;
        }
        send(url(request.getApiUrl()), body);
    }

    /** Sends a request NetMsgHandler wrote as text ("<apiUrl>?<body>", see NetMsgHandler). */
    public void execute(String protocol) {
        start();
        if (protocol == null) {
            deliverError(new HttpAccessException(-302, com.valrovan.sdk.common.Constant.Message.HTTP_ERROR));
            return;
        }
        int at = protocol.indexOf('?');
        String path = at < 0 ? protocol : protocol.substring(0, at);
        String body = at < 0 ? "" : protocol.substring(at + 1);
        send(url(path), body);
    }

    private static String url(String apiUrl) {
        if (apiUrl == null) {
            apiUrl = "";
        }
        if (apiUrl.startsWith("http://") || apiUrl.startsWith("https://")) {
            return apiUrl;
        }
        String host = FusionSdkContext.host == null ? "" : FusionSdkContext.host.trim();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host + (apiUrl.startsWith("/") ? apiUrl : "/" + apiUrl);
    }

    private void start() {
        if (mListener != null) {
            mListener.onStart();
        }
        showLoading();
    }

    private void send(final String url, final String body) {
        LogUtil.Network.i(TAG, "POST " + url);
        LogUtil.Data.i(TAG, body);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    T result = request(url, body);
                    deliverComplete(result);
                } catch (ValroVanFusionException e) {
                    deliverError(e);
                } catch (RuntimeException e) {
                    deliverError(new ParseJsonException(CODE_PARSE_JSON, "bad answer: " + e, url, e));
                }
            }
        });
    }

    private T request(String url, String body) throws ValroVanFusionException {
        Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(FORM, body))
                    .build();
        } catch (IllegalArgumentException e) {
            throw new HttpAccessException(CODE_HTTP_ACCESS, "bad url: " + url, url, e);
        }
        String text;
        Response response = null;
        try {
            Call call = client().newCall(request);
            mCall = call;
            response = call.execute();
            ResponseBody responseBody = response.body();
            text = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
        } catch (IOException e) {
            throw new HttpAccessException(CODE_HTTP_ACCESS, "network error: " + e.getMessage(), url, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        LogUtil.Network.i(TAG, "answer of " + url);
        LogUtil.Data.i(TAG, text);

        JsonObject root;
        try {
            JsonElement element = JsonParser.parseString(text);
            root = element.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ParseJsonException(CODE_PARSE_JSON, "answer is not JSON: " + e.getMessage(), url, e);
        }
        if (!root.has("code") || !root.get("code").isJsonPrimitive()) {
            throw new ParseJsonException(CODE_PARSE_JSON, "answer has no code", url,
                    new IllegalStateException(text));
        }
        int code;
        try {
            code = root.get("code").getAsInt();
        } catch (RuntimeException e) {
            throw new ParseJsonException(CODE_PARSE_JSON, "bad code in answer", url, e);
        }
        if (code != 0) {
            String msg = root.has("msg") && !root.get("msg").isJsonNull() ? root.get("msg").getAsString() : "error " + code;
            throw new ValroVanFusionException(code, msg);
        }
        try {
            return GSON.fromJson(root, mClass);
        } catch (RuntimeException e) {
            throw new ParseJsonException(CODE_PARSE_JSON, "answer does not fit " + mClass.getSimpleName()
                    + ": " + e.getMessage(), url, e);
        }
    }

    private boolean dropped() {
        if (!mCancelAble) {
            return false;
        }
        if (mCancelled) {
            return true;
        }
        return mContext instanceof Activity && ((Activity) mContext).isFinishing();
    }

    private void deliverComplete(final T result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (dropped()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onComplete(result);
                }
            }
        });
    }

    private void deliverError(final ValroVanFusionException e) {
        LogUtil.Info.i(TAG, "request failed: " + e.getErrorCode() + " " + e.getMessage());
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                if (dropped()) {
                    return;
                }
                if (mListener != null) {
                    mListener.onError(e);
                }
            }
        });
    }

    private void showLoading() {
        if (!mShowLoading || !(mContext instanceof Activity) || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            return;
        }
        try {
            mLoading = new ProgressDialog(activity);
            mLoading.setCancelable(mCancelAble);
            mLoading.setCanceledOnTouchOutside(false);
            mLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel();
                }
            });
            mLoading.show();
        } catch (RuntimeException e) {
            LogUtil.Info.e(TAG, "loading dialog: " + e);
            mLoading = null;
        }
    }

    private void dismissLoading() {
        final ProgressDialog loading = mLoading;
        mLoading = null;
        if (loading == null) {
            return;
        }
        try {
            if (loading.isShowing()) {
                loading.dismiss();
            }
        } catch (RuntimeException ignored) {
        }
    }
}
