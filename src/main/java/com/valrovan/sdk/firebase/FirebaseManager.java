/*
 * Checks whether Google Play services are usable on the device and only then asks
 * MyFirebaseMessagingService.reportToken to report the token, through one shared instance.
 */
package com.valrovan.sdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class FirebaseManager {
    private String TAG = "FirebaseManager";
    /**
     * Created eagerly when the class loads, so the null checks in getInstance normally find it
     * already set.
     */
    private static FirebaseManager instance = new FirebaseManager();

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 判断google play服务是否可用
     */
    private boolean isGoolgePlayServiceAvailable(Context context) {
        // Any result other than SUCCESS counts as unavailable, and getToken then does nothing.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.i(TAG, "device is not support google play service");
            return false;
        }
        return true;
    }

    /**
     * Firebase get token
     */
    public void getToken(Context context) {
        if (isGoolgePlayServiceAvailable(context)) {
            MyFirebaseMessagingService.reportToken(context);
        }
    }
}
