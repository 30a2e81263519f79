/*
 * Wraps a target JavaScript function name and an OverSeaWebView. It sends status and string params
 * back to the page through the view's post, using the stored name unless a name is passed in.
 */
package com.valrovan.official.jsbridge.logic;

import com.valrovan.official.jsbridge.view.OverSeaWebView;

public class CallJsHandler {

    private OverSeaWebView mWebView;
    private String mCallbackFuncName;

    public void postCallback(int status, String... params){
        mWebView.post(mCallbackFuncName, status, params);
    }

    public void postCallback(String funcName, int status, String... params){
        mWebView.post(funcName, status, params);
    }

    public void setCallbackFuncName(String callbackFuncName){
        mCallbackFuncName = callbackFuncName;
    }

    public void setupWebview(OverSeaWebView overSeaWebView){
        mWebView = overSeaWebView;
    }

}
