/*
 * Reads the install's push token from Firebase Messaging and posts it to the fusion backend.
 * reportToken asks Firebase for the token asynchronously and, once that task succeeds, report
 * builds a FireBaseReportRequest from the shared FusionSdkContext state and sends it through
 * OkHttpAsyncTask. Both the token and the backend answer are only logged; nothing is returned to
 * the caller.
 */
package com.valrovan.sdk.firebase;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.FireBaseReportRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.LogUtil;

/**
 * 推送 token: the push token that Firebase Messaging holds for this install, reported to the fusion
 * backend (FireBaseReportRequest to /sdk/push/token).
 */
public class MyFirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessaging";

    /** The token of this install, or "" while Firebase Messaging has none. */
    public static String getToken() {
        // getToken() hands back a Task at once, and the check below reads it without waiting, so a
        // token comes back only if that task has already succeeded; otherwise the result is "".
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        return task.isSuccessful() ? task.getResult() : "";
    }

    /** Gets the token and reports it to the backend (needs the fusion init's access token). */
    public static void reportToken(final Context context) {
        // The listener runs when Firebase finishes; a failed fetch is logged and nothing is sent.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    report(context, task.getResult());
                } else {
                    LogUtil.Info.i(TAG, "push token fetch failed");
                }
            }
        });
    }

    private static void report(Context context, String token) {
        LogUtil.Info.i(TAG, "push token " + token);
        // Without an init result there is no access token to send, so the token is logged but not
        // reported.
        if (FusionSdkContext.initResult == null) {
            return;
        }
        FireBaseReportRequest request = new FireBaseReportRequest();
        request.setApiUrl(NetMsgHandler.URL_PUSH_TOKEN);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setToken(token);
        // The answer only feeds the log: success and each error code are written out, and nothing
        // else reacts.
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
