/*
 * Passes WebView chrome events to a WebChromeClientCallBack: alerts are suppressed and forwarded
 * as plain messages, and all file-chooser entry points are funnelled into the callback's two
 * chooser methods. Confirm dialogs and progress changes keep the default behaviour and are only
 * logged.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

public class ReWebChromeClient extends WebChromeClient {

    private final static String TAG = ReWebChromeClient.class.getSimpleName();

    /**
     * Set once in the constructor; every event handler calls it without a null check, so a
     * non-null callback must be supplied.
     */
    private final WebChromeClientCallBack mWebChromeClientCallBack;

    /**
     * Implemented by the object that handles chooser requests; openFileChooserCallBack serves the
     * single-Uri form and openFileChooserCallBackAndroid5 the Uri-array form.
     */
    public interface WebChromeClientCallBack {
        void onJsAlert(String message);

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean openFileChooserCallBackAndroid5(WebView webView,
                                                ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }


    public ReWebChromeClient(WebChromeClientCallBack webChromeClientCallBack) {
        mWebChromeClientCallBack = webChromeClientCallBack;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        Log.i(TAG, "onJsAlert");
        // Cancelling the JsResult and returning true finishes the page's alert() without showing
        // the WebView's own dialog; the message is then handed to the callback.
        result.cancel();
        mWebChromeClientCallBack.onJsAlert(message);
        return true;

    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsConfirm");

        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Log.i(TAG, "newProgress: " + newProgress);

        super.onProgressChanged(view, newProgress);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.i(TAG, "onShowFileChooser");

        // Accept types are only logged here; the choice of chooser is left to the callback, whose
        // return value tells the WebView whether it took ownership of filePathCallback.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Log.i(TAG, "size: " + acceptTypes.length);
        for (String type : acceptTypes) {
            Log.i(TAG, "type: " + type);
        }


        return mWebChromeClientCallBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
    }


    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mWebChromeClientCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mWebChromeClientCallBack.openFileChooserCallBack(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        mWebChromeClientCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }
}
