/*
 * Sends one request per execute call and hands the outcome back on the main thread. execute marks
 * the task quiet for bug reports, calls onStart, shows a progress dialog, then queues doRequest on
 * a shared thread pool. doRequest builds the URL, POSTs the form body with a shared OkHttpClient,
 * checks the HTTP status and passes the text to parse. Whether the task succeeds or fails, deliver
 * hides the dialog and calls the callback. The client, pool and Gson are static and shared by all
 * tasks, while mQuiet belongs to each task instance.
 */
package com.valrovan.official.oknet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.official.common.Constant;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.IBaseView;
import com.valrovan.official.dto.BaseRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.ReportBugRequest;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步网络请求: POSTs the signed body to host + apiUrl off the main thread and parses the answer
 * into the response class.
 * <p>
 * onStart() runs on the calling thread before the request; onComplete / onError are posted to the
 * main looper. Errors: network failure -> HttpAccessException(-103); an answer that can't be read
 * -> ParseJsonException(-301); code != 0 -> ValroVanException with the server's code and message.
 */
public class OkHttpAsyncTask<T extends BaseResponse> {
    private static final String TAG = "OkHttpAsyncTask";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * One client serves all tasks, so they share its connection pool; connect times out after 15
     * s, read and write after 20 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * A cached pool starts a new thread whenever all threads are busy, so concurrent requests do
     * not wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    private final IResponse<T> mResponse;
    private final Class<T> mClass;
    private final Context mContext;
    // 请求期间是否显示加载框（the context must be an SDK page, i.e. an IBaseView)
    private final boolean mShowProgress;
    /**
     * The handler is bound to the main looper explicitly, so tasks can be created on any thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // a failed bug report is not itself recorded as a bug (that would loop while the server is away)
    private volatile boolean mQuiet;

    public OkHttpAsyncTask(IResponse<T> response, Class<T> tClass, Context context) {
        // Progress is shown by default.
        this(response, tClass, context, true);
    }

    public OkHttpAsyncTask(IResponse<T> response, Class<T> tClass, Context context, boolean showProgress) {
        this.mResponse = response;
        this.mClass = tClass;
        this.mContext = context;
        this.mShowProgress = showProgress;
    }

    /** Nothing cancels an official task: once started it always ends in onComplete or onError. */
    public void setCancelAble(boolean cancelAble) {
    }

    public OkHttpAsyncTask<T> execute(final BaseRequest request) {
        // This is reset on every execute, so reusing a task for a different request type updates
        // the flag; volatile makes the write visible to the pool thread.
        mQuiet = request instanceof ReportBugRequest;
        if (mResponse != null) {
            // onStart runs synchronously on the caller's thread before any work is queued.
            mResponse.onStart();
        }
        showProgress();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both success and failure go through deliver, so callbacks only ever run on
                    // the main thread.
                    deliver(doRequest(request), null);
                } catch (ValroVanException e) {
                    deliver(null, e);
                } catch (RuntimeException e) {
                    // Any other runtime failure, such as a NullPointerException, is reported as a
                    // parse error with the exception's text as content.
                    deliver(null, parseError(String.valueOf(e), e));
                }
            }
        });
        return this;
    }

    private T doRequest(BaseRequest request) throws ValroVanException {
        // A null request fails before any network access.
        if (request == null) {
            throw new HttpAccessException(Constant.Code.HTTP_ERROR, Constant.Message.HTTP_ERROR);
        }
        String url = urlOf(request.getApiUrl());
        String body = request.getHttpPostContent();
        LogUtil.Network.i(TAG, "post " + url + " " + body);
        // The body is sent form-urlencoded, with the device Accept-Language as a header.
        Request httpRequest = new Request.Builder()
                .url(url)
                .header("Accept-Language", AndroidUtil.getHttpAcceptLanguage())
                .post(RequestBody.create(FORM, body))
                .build();
        String text;
        int status;
        try {
            Response httpResponse = CLIENT.newCall(httpRequest).execute();
            try {
                status = httpResponse.code();
                text = httpResponse.body() == null ? "" : httpResponse.body().string();
            } finally {
                // The response is closed in finally, so its connection is released even if reading
                // the body throws.
                httpResponse.close();
            }
        } catch (IOException e) {
            // IOException covers timeouts, unreachable hosts and dropped connections.
            throw connectError(url, e);
        } catch (IllegalArgumentException e) {
            // a host that is not a URL
            throw connectError(url, e);
        }
        LogUtil.Network.i(TAG, "answer " + status + " " + text);
        // A status outside 2xx fails before parsing, e.g. 404 gives a message ending in "(HTTP
        // 404)".
        if (status < 200 || status >= 300) {
            throw new HttpAccessException(Constant.Code.HTTP_CONNECT_ERROR,
                    Constant.Message.HTTP_CONNECT_ERROR + " (HTTP " + status + ")");
        }
        return parse(text);
    }

    private T parse(String text) throws ValroVanException {
        JsonObject envelope;
        try {
            JsonElement element = JsonParser.parseString(text);
            // A bare array or primitive is rejected, so only an object envelope is accepted.
            if (!element.isJsonObject()) {
                throw new IllegalStateException("not a JSON object");
            }
            envelope = element.getAsJsonObject();
        } catch (Exception e) {
            throw parseError(text, e);
        }
        int code;
        String msg;
        try {
            // A missing or non-numeric code throws and becomes a parse error; a missing or
            // JSON-null msg becomes an empty string.
            code = envelope.get("code").getAsInt();
            msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
        } catch (Exception e) {
            throw parseError(text, e);
        }
        // A non-zero code carries the server's code and msg, and the body is not mapped.
        if (code != 0) {
            throw new ValroVanException(code, msg);
        }
        try {
            // Gson maps the whole envelope, including code and msg, onto the response class.
            return GSON.fromJson(envelope, mClass);
        } catch (Exception e) {
            throw parseError(text, e);
        }
    }

    private HttpAccessException connectError(String url, Exception e) {
        // In quiet mode the URL and the cause are left out, so the error carries no further
        // detail.
        if (mQuiet) {
            return new HttpAccessException(Constant.Code.HTTP_CONNECT_ERROR, Constant.Message.HTTP_CONNECT_ERROR);
        }
        return new HttpAccessException(Constant.Code.HTTP_CONNECT_ERROR, Constant.Message.HTTP_CONNECT_ERROR,
                url + ", ", e);
    }

    private ParseJsonException parseError(String text, Exception e) {
        // As in connectError, quiet mode drops the raw text and the cause.
        if (mQuiet) {
            return new ParseJsonException(Constant.Code.PARSE_JSON_ERROR, Constant.Message.PARSE_JSON_ERROR);
        }
        return new ParseJsonException(Constant.Code.PARSE_JSON_ERROR, Constant.Message.PARSE_JSON_ERROR, text, e);
    }

    /** host + path; a path that is already a full URL is kept. */
    public static String urlOf(String apiUrl) {
        // A null path is treated as empty, which yields host + "/".
        if (apiUrl == null) {
            apiUrl = "";
        }
        if (apiUrl.startsWith("http://") || apiUrl.startsWith("https://")) {
            return apiUrl;
        }
        // A slash is added only when missing, so "pay/order" and "/pay/order" both give host +
        // "/pay/order".
        return ValroVanContext.getHost() + (apiUrl.startsWith("/") ? apiUrl : "/" + apiUrl);
    }

    private void deliver(final T result, final ValroVanException error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is hidden before the callback check, so it is dismissed even when
                // there is no callback.
                hideProgress();
                if (mResponse == null) {
                    return;
                }
                if (error != null) {
                    mResponse.onError(error);
                } else {
                    mResponse.onComplete(result);
                }
            }
        });
    }

    private void showProgress() {
        // Progress appears only when enabled and the context is an IBaseView; dialog exceptions
        // are logged rather than passed to the caller.
        if (mShowProgress && mContext instanceof IBaseView) {
            final IBaseView view = (IBaseView) mContext;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.showProgressDialog();
                    } catch (Exception e) {
                        LogUtil.Info.e(TAG, "progress: " + e);
                    }
                }
            });
        }
    }

    private void hideProgress() {
        if (mShowProgress && mContext instanceof IBaseView) {
            final IBaseView view = (IBaseView) mContext;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.hideProgressDialog();
                    } catch (Exception e) {
                        LogUtil.Info.e(TAG, "progress: " + e);
                    }
                }
            });
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the action runs immediately; from any other thread it is posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
