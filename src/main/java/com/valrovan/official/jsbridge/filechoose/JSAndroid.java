/*
 * Exposes three methods to page JavaScript: reading and writing one string under the preference
 * key "js" through ConfigManager, and closing the hosting Activity.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JSAndroid {

    private static final String TAG = "JSAndroid";
    private Activity activity;

    public JSAndroid(Activity mActivity) {
        this.activity = mActivity;
    }

    /**
     * Returns the stored value, or an empty string if nothing has been saved yet.
     */
    @JavascriptInterface
    public String giveInformation(String params) {
        String data = ConfigManager.getInstance(activity).getData("js");
        Log.i(TAG, "读取本地visitorId: " + data);

        return data;
    }

    @JavascriptInterface
    public void writeData(String data) {

        Log.i(TAG, "缓存visitorId: " + data);
        boolean saved = ConfigManager.getInstance(activity).saveData("js", data);

        Log.i(TAG, saved ? "缓存数据成功" : "缓存数据失败");
    }

    /**
     * Finishes the Activity passed to the constructor and ends that screen.
     */
    @JavascriptInterface
    public void openAndroid(String params) {
        activity.finish();
    }
}
