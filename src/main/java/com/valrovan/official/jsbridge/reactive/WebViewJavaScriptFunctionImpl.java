package com.valrovan.official.jsbridge.reactive;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valrovan.official.jsbridge.dto.CallNativeRequest;

/**
 * The object a page sees as "valrovanJS". The page calls
 * valrovanJS.callNative('{"funcName":"shareFacebook","params":["https://..."],"callbackFunc":"onShared"}');
 * the request is handed to RxUtil on the main thread, which runs the adapter method of that name.
 * Results come back through CallJsHandler as javascript:shareCallBack({...}).
 */
public class WebViewJavaScriptFunctionImpl {
    private static final String TAG = "valrovanJS";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public WebViewJavaScriptFunctionImpl() {
    }

    /**
     * @param json {funcName, params[], callbackFunc}
     * @return true when the request was understood and passed on
     */
    @JavascriptInterface
    public boolean callNative(String json) {
        // Parsing runs on the bridge thread, so a bad request gets false back at once and never
        // reaches RxUtil.
        final CallNativeRequest request = parse(json);
        if (request == null) {
            Log.e(TAG, "bad request from page: " + json);
            return false;
        }
        // JavascriptInterface methods run on the WebView's own thread; SDK calls belong on the
        // main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // request was checked and made final before posting, so this runs the same
                // validated object.
                RxUtil.get().post(request);
            }
        });
        // true only means the request was queued; the adapter method runs later on the main
        // thread.
        return true;
    }

    static CallNativeRequest parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            CallNativeRequest request = new Gson().fromJson(json, CallNativeRequest.class);
            if (request == null || request.getFuncName() == null || request.getFuncName().trim().isEmpty()) {
                return null;
            }
            // A missing params array becomes an empty one, so later code always gets a non-null
            // array.
            if (request.getParams() == null) {
                request.setParams(new String[0]);
            }
            return request;
        } catch (RuntimeException e) {
            // Gson reports malformed input with runtime exceptions such as JsonSyntaxException.
            // Catching them turns a bad page message into null instead of a crash in the bridge
            // thread.
            Log.e(TAG, "parse failed: " + e);
            return null;
        }
    }
}
