package com.valrovan.push;

import android.app.Activity;

import com.valrovan.sdk.firebase.MyFirebaseMessagingService;

/**
 * 推送: the push id of this install (the push token).
 */
public class ValroVanPush {

    public static String getPushId(Activity activity) {
        // A null activity gives "" without asking for the token.
        if (activity == null) {
            return "";
        }
        return MyFirebaseMessagingService.getToken();
    }
}
