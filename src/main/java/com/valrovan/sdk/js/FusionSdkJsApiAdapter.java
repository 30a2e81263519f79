/*
 * Exposes SDK actions to JavaScript: each method marked @ValroVanJavascriptInterface logs the call
 * and forwards it to ValroVanSdk or FBTools using the stored activity. FaceBookShareListener
 * carries results back to the script. One adapter instance is kept and pointed at the newest
 * activity on each getInstance call. Facebook share and friend-invite outcomes are folded into a
 * two-value callback.
 */
package com.valrovan.sdk.js;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;
import com.valrovan.official.fb.open.FbCallbackHandler;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.jsbridge.logic.CallJsHandler;
import com.valrovan.official.jsbridge.logic.SdkApiAdapter;
import com.valrovan.official.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.official.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.open.ValroVanSdk;

/**
 * 本地API适配器, 以@ValroVanJavascriptInterface标注的方法供js调用
 */
public class FusionSdkJsApiAdapter extends SdkApiAdapter {
    private static final String TAG = "js.method";

    /**
     * Shared across activities; getInstance keeps mActivity current rather than creating a new
     * adapter.
     */
    private static FusionSdkJsApiAdapter sInstance;

    private FusionSdkJsApiAdapter(Activity activity) {
        super(activity);
    }

    public static FusionSdkJsApiAdapter getInstance(Activity activity) {
        if (null == sInstance) {
            sInstance = new FusionSdkJsApiAdapter(activity);
        }
        // js calls go to the latest activity, not to one that may be gone
        sInstance.mActivity = activity;
        return sInstance;
    }

    /**
     * Callback object supplied with a JS call; onFailed posts 0 and onSuccess posts 1 back to the
     * script through postCallback.
     */
    @ValroVanJavascriptCallback
    public static class FaceBookShareListener extends CallJsHandler implements OnFaceBookShareListener {
        @Override
        public void onFailed() {
            postCallback(0);
        }

        @Override
        public void onSuccess() {
            postCallback(1);
        }
    }

    /**
     *绑定邮箱
     */
    @ValroVanJavascriptInterface
    public void bindEmail(String msg) {
        Log.d(TAG, "bindEmail:" + msg);
        // msg is only logged; the SDK method call receives null as its argument.
        ValroVanSdk.getInstance(mActivity).valroVanInvokeMethod(mActivity, "jsBindCallback", null);
    }

    /**
     *AI客服
     */
    @ValroVanJavascriptInterface
    public void openAiHelp() {
        Log.d(TAG, "openAiHelp");
        // Runs the SDK's openAiHelp method against the current activity.
        ValroVanSdk.getInstance(mActivity).valroVanInvokeMethod(mActivity, "openAiHelp", null);
    }

    /**
     *分享Facebook链接
     */
    @ValroVanJavascriptInterface
    public void shareFacebook(String url, final FaceBookShareListener onShareListener) {
        Log.d(TAG, "shareFacebook:" + url);
        // Cancel, error and a missing URL all call onFailed, so the script sees 0 for every
        // outcome except success.
        FBTools.getInstance().shareContent(mActivity, url, new FbCallbackHandler.shareListener() {
            @Override
            public void onCancel() {
                Log.d(TAG, "shareFacebook.onCancel");
                onShareListener.onFailed();
            }
            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "shareFacebook.onError");
                onShareListener.onFailed();
            }
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "shareFacebook.onSuccess");
                onShareListener.onSuccess();
            }
            @Override
            public void onUrlNull(String msg) {
                Log.d(TAG, "shareFacebook.onUrlNull");
                onShareListener.onFailed();
            }
        });
    }

    /**
     * Result contract the Facebook helpers report into; FaceBookShareListener implements it and
     * turns each result into a JS callback value.
     */
    public interface OnFaceBookShareListener {
        void onSuccess();
        void onFailed();
    }

    /**
     * 邀请facebook好友
     */
    @ValroVanJavascriptInterface
    public void shareFacebookFd(String msg, final FaceBookShareListener onShareListener) {
        Log.d(TAG, "shareFacebookFd:" + msg);
        // Same mapping as shareFacebook: only onSuccess reports 1, while cancel, error and a
        // missing URL report 0.
        FBTools.getInstance().openInvitableFriends(mActivity, msg, new FbCallbackHandler.invitableListener() {
            @Override
            public void onCannel() {
                Log.d(TAG, "shareFacebookFd.onCannel");
                onShareListener.onFailed();
            }
            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "shareFacebookFd.onError");
                onShareListener.onFailed();
            }
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                Log.d(TAG, "shareFacebookFd.onSuccess");
                onShareListener.onSuccess();
            }
            @Override
            public void onUrlNull(String msg) {
                Log.d(TAG, "shareFacebookFd.onUrlNull");
                onShareListener.onFailed();
            }
        });
    }
}
