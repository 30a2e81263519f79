package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.util.LogUtil;

/**
 * 辅助SDK管理: told of every login and logout (CallbackAgent); this channel has no auxiliary SDK,
 * so it logs them.
 */
public class AssistSdkManager {
    private static final String TAG = "AssistSdkManager";
    private static AssistSdkManager sInstance;

    private AssistSdkManager() {
    }

    /**
     * activity is not used; there is one instance per process.
     */
    public static synchronized AssistSdkManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new AssistSdkManager();
        }
        return sInstance;
    }

    /**
     * The account is only logged, as it was passed.
     */
    public synchronized void onLogin(Activity activity, String account) {
        LogUtil.Info.i(TAG, "onLogin " + account);
    }

    public synchronized void onLogout(Activity activity, String userId) {
        LogUtil.Info.i(TAG, "onLogout " + userId);
    }
}
