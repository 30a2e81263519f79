package com.valrovan.sdk.firebase;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.FireBaseReportRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;

import java.util.UUID;

/**
 * 推送 token: the push token of this install, made once and kept in the preferences "fusion_push",
 * and reported to the fusion backend (FireBaseReportRequest to /sdk/push/token).
 */
public class MyFirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessaging";
    private static final String PREFS = "fusion_push";
    private static final String KEY_TOKEN = "push_token";

    /** The token of this install (made and saved the first time). */
    public static synchronized String getToken(Context context) {
        PreferencesHelper prefs = new PreferencesHelper(context, PREFS);
        String token = prefs.getString(KEY_TOKEN, "");
        if (token == null || token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.setString(KEY_TOKEN, token);
        }
        return token;
    }

    /** Gets the token and reports it to the backend (needs the fusion init's access token). */
    public static void getToken_2(Context context) {
        String token = getToken(context);
        LogUtil.Info.i(TAG, "push token " + token);
        if (FusionSdkContext.initResult == null) {
            return;
        }
        FireBaseReportRequest request = new FireBaseReportRequest();
        request.setApiUrl(NetMsgHandler.URL_PUSH_TOKEN);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setToken(token);
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                LogUtil.Info.i(TAG, "push token reported");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                LogUtil.Info.i(TAG, "push token report failed: " + e.getErrorCode() + " " + e.getMessage());
            }
        }, BaseResponse.class, context);
        task.setCancelAble(false);
        task.execute(request);
    }
}
