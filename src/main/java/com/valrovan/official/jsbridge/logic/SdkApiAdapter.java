package com.valrovan.official.jsbridge.logic;

import android.app.Activity;

/**
 * Base of the native APIs a web page may call through the "valrovanJS" bridge. A subclass declares
 * its own @ValroVanJavascriptInterface methods (and @ValroVanJavascriptCallback nested handlers);
 * RxUtil looks them up on the subclass itself, so nothing callable is declared here.
 */
public class SdkApiAdapter {

    // 页面所在的Activity，子类用它调起SDK功能
    protected Activity mActivity;

    /**
     * Each adapter is tied to the Activity given here for its whole lifetime, and subclasses open
     * SDK screens through mActivity.
     */
    public SdkApiAdapter(Activity activity) {
        this.mActivity = activity;
    }
}
