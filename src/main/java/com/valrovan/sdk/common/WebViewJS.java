package com.valrovan.sdk.common;

/**
 * 网页 JS 接口 (exposed to pages as "valrovanJS").
 */
public interface WebViewJS {

    /** What a page may ask the web screen to do. */
    interface UI {
        void clearHistory();

        void close();

        void exit();

        void logout();

        void setTitle(String title);

        void showToast(String msg);
    }
}
