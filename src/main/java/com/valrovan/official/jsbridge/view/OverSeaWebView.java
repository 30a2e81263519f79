/*
 * Hosts bridge pages in a WebView. The constructor enables JavaScript, exposes a
 * WebViewJavaScriptFunctionImpl to the page as valrovanJS, keeps same-host http links inside the
 * view while handing other hosts to an external viewer, and swallows long presses. In the other
 * direction, post wraps a function name, status and params in a CallJsRequest and makes the page
 * run CallJsRequest.CALLBACK_NAME with it as a JSON argument.
 */
package com.valrovan.official.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.valrovan.official.jsbridge.dto.CallJsRequest;
import com.valrovan.official.jsbridge.reactive.WebViewJavaScriptFunctionImpl;

public class OverSeaWebView extends WebView {

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.d("onJsConfirm","arg1:" + url + "arg2:" + message);
            return super.onJsConfirm(view, url, message, result);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public OverSeaWebView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setWebViewClient(new WebViewClient(){

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d("shouldInterceptRequest", "url:" + request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d("shouldOverrideUrlLoading", "url:" + url);
                // The prefix http also covers https. Other schemes return false, so the WebView
                // handles them itself.
                if((url.startsWith("https")||url.startsWith("http"))){
                    // another site opens in the browser, away from the valrovanJS bridge
                    if (!String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                        // NEW_TASK is required because getContext need not be an Activity.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return true;
                    }
                    // Same-host links are loaded explicitly, and returning true stops the WebView
                    // from loading them a second time.
                    webView.loadUrl(url);
                    return true ;
                }
                return false ;
            }
        });
        setWebChromeClient(chromeClient);
        initWebViewSettings();
        addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
    }

    private void initWebViewSettings() {
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Pages are always fetched from the network instead of the HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    public void post(String funcName, int status, String... params){
        CallJsRequest callJsRequest = new CallJsRequest();
        callJsRequest.setStatus(status);
        callJsRequest.setFuncName(funcName);
        callJsRequest.setParams(params);
        post(callJsRequest);
    }

    public void post(CallJsRequest callJsRequest){
        Gson gson = new Gson();
        // Gson output is a JSON object literal, so the loaded URL has the form
        // javascript:NAME({...}); and the page receives a parsed object as its argument.
        this.loadUrl(String.format("javascript:%s(%s);", CallJsRequest.CALLBACK_NAME, gson.toJson(callJsRequest)));
    }
}
