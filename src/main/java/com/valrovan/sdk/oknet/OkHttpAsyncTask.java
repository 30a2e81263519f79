/*
 * Sends one fusion backend request per call and turns the answer into a response object. Both
 * execute methods call onStart, work out a full URL and body, and hand them to send, which runs
 * request on the shared thread pool; request posts with the shared OkHttpClient, checks the JSON
 * envelope and maps it with Gson, and the outcome goes back through the main-thread Handler. The
 * client is also used by OkHttpDownloader.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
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
 * Once started, a task always ends in one of onComplete/onError.
 */
public class OkHttpAsyncTask<T extends BaseResponse> {
    private static final String TAG = "OkHttpAsyncTask";
    public static final int CODE_HTTP_ACCESS = -103;
    public static final int CODE_PARSE_JSON = -301;
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * A cached pool starts a new thread whenever none is idle and reuses idle ones, so requests
     * never queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();
    private static OkHttpClient sClient;

    private final IResponse<T> mListener;
    private final Class<T> mClass;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public OkHttpAsyncTask(IResponse<T> listener, Class<T> clazz, Context context) {
        this(listener, clazz, context, false);
    }

    /** showLoading: every fusion caller passes false (no loading dialog). */
    public OkHttpAsyncTask(IResponse<T> listener, Class<T> clazz, Context context, boolean showLoading) {
        // The context and showLoading are not kept; only the listener and the response class are
        // used.
        mListener = listener;
        mClass = clazz;
    }

    /**
     * Built once on first use under the class lock and shared by every task and by
     * OkHttpDownloader; timeouts are 10 s to connect and 20 s to read or write.
     */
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

    /** Every fusion caller makes its task not cancelable, and nothing cancels one. */
    public void setCancelAble(boolean cancelAble) {
    }

    /** Sends a signed request. */
    public void execute(BaseRequest request) {
        // onStart comes before the body is built, so even a request that cannot be encoded is
        // answered with onError.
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
            // A null text is what toProtocol returns when the body could not be built; it is
            // answered as error -302.
            deliverError(new HttpAccessException(-302, com.valrovan.sdk.common.Constant.Message.HTTP_ERROR));
            return;
        }
        // Only the first '?' splits, so a body holding '?' stays whole; "/sdk/report/bug?mode=0"
        // gives the path "/sdk/report/bug" and the body "mode=0", and text with no '?' is sent
        // with an empty body.
        int at = protocol.indexOf('?');
        String path = at < 0 ? protocol : protocol.substring(0, at);
        String body = at < 0 ? "" : protocol.substring(at + 1);
        send(url(path), body);
    }

    private static String url(String apiUrl) {
        if (apiUrl == null) {
            apiUrl = "";
        }
        // Absolute URLs are used as given; otherwise trailing slashes of the host are cut and one
        // slash joins it to the path, so host "H/" with "sdk/x" or "/sdk/x" both give "H/sdk/x".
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
            // OkHttp rejects a malformed URL while building the request; that counts as an access
            // error rather than escaping the worker.
            throw new HttpAccessException(CODE_HTTP_ACCESS, "bad url: " + url, url, e);
        }
        String text;
        Response response = null;
        try {
            response = client().newCall(request).execute();
            ResponseBody responseBody = response.body();
            // The body is read before the status check, and the finally block closes the response
            // on every path, including the thrown non-2xx case.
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
        // The envelope needs a primitive code; JsonPrimitive.getAsInt also parses a numeric
        // string, so "0" counts as success, while text that is not a number becomes a parse error.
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
            // A non-zero code becomes the error itself, with msg when present and "error <code>"
            // otherwise, e.g. code 40 without msg gives "error 40".
            String msg = root.has("msg") && !root.get("msg").isJsonNull() ? root.get("msg").getAsString() : "error " + code;
            throw new ValroVanFusionException(code, msg);
        }
        try {
            // Gson maps the whole envelope, so code and msg are set on the result too, and data
            // fills the subclass's data field.
            return GSON.fromJson(root, mClass);
        } catch (RuntimeException e) {
            throw new ParseJsonException(CODE_PARSE_JSON, "answer does not fit " + mClass.getSimpleName()
                    + ": " + e.getMessage(), url, e);
        }
    }

    private void deliverComplete(final T result) {
        // Both outcomes are posted to the main looper, so listeners run on the UI thread whatever
        // thread called execute; with a null listener the task just sends and drops the result.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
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
                if (mListener != null) {
                    mListener.onError(e);
                }
            }
        });
    }
}
