/*
 * Loads the AppsFlyer key from the channel.properties asset when the application starts, then sets
 * up, identifies and starts AppsFlyer tracking for the process.
 */
package com.google;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.jalrazo.BaseApplication;
import com.valrovan.sdk.util.AndroidUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AfApplication extends BaseApplication {
    private static String TAG = "AfApplication";
    private static final String APPSFLYER_TOKEN = "af_appToken";
    /**
     * Holds the keys loaded from channel.properties; it is only read inside onCreate.
     */
    private Properties mProperties = new Properties();
    private InputStream inputStream;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            inputStream = getAssets().open("channel.properties");
            // If the asset cannot be opened or read, the exception is only printed, the Properties
            // stays empty, and getProperty then returns null for the key.
            mProperties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String appId = mProperties.getProperty(APPSFLYER_TOKEN);
        AppsFlyerLib.getInstance().init(appId,null,this);
        // The device-derived customer user id is set before start is called, and this
        // set-then-start order should be kept.
        AppsFlyerLib.getInstance().setCustomerUserId(AndroidUtil.getUniqueID(this));
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
        AppsFlyerLib.getInstance().start(this);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }
}
