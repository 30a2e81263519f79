package com.valrovan.official.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * @apiNote google登录工具类
 */
public class GoogleLoginManager {
    private static final String TAG = "GoogleLoginActivity";
    //创建的GoogleSignInClient及请求的requestCode
    private static GoogleLoginManager sInstance;
    private GoogleSignInClient mGoogleSignInClient;
    private static final int RC_SIGN_IN = 10010;

    private GoogleLoginCallback mGoogleLoginCallback;

    private GoogleLoginManager() {

    }

    public static synchronized GoogleLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleLoginManager();
        }
        return sInstance;
    }

    /**
     * 需要在activity中调用的onActivityResult回调 用于获取google登录信息
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void activityForResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Any requestCode other than RC_SIGN_IN is ignored here and only logged below, so
            // results meant for other screens pass through.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // mGoogleLoginCallback is set only by login, so a sign-in result arriving before
                // login was called on this instance throws NullPointerException here.
                mGoogleLoginCallback.loginSuccess(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                mGoogleLoginCallback.loginFailure(e);
            }
        }
        // Logs every result, matched or not, with the Intent's description.
        Log.d(TAG, "activityForResult.requestCode:" + requestCode + ",resultCode:" + resultCode + ", data:" + data);
    }

    /**
     * 初始化
     */
    public void init(Context context, String googleClientId) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();
        // Must run before login or logout, which both use mGoogleSignInClient and throw
        // NullPointerException if it is still null.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * 直接用该方法启动google登录，成功与失败会触发callback中的方法
     *
     * @param activity
     * @param googleLoginCallback
     */
    public void login(Activity activity, GoogleLoginCallback googleLoginCallback) {
        this.mGoogleLoginCallback = googleLoginCallback;
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // Only a null cached account starts the sign-in screen; its result comes back through
        // activityForResult with RC_SIGN_IN.
        if (account == null) {
            //如果 account等于null则说明当前未进行登录,调用下面方法进行登录
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            //否则直接调用失败方法,通过logout方法退出账号后重新登录
            mGoogleLoginCallback.loginFailure(new ApiException(new Status(0, "存在已登录账号")));
            // signOut completes asynchronously, so the recursive login below may still see the old
            // account and take this branch again, reporting another failure and recursing each
            // time.
            logout(activity);
            login(activity, googleLoginCallback);
        }
    }

    /**
     * 登出
     */
    public void logout(Activity activity) {
        // The empty listener only ties completion to the activity's lifecycle; sign-out success or
        // failure is never reported to the caller.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * loginFailure also fires with status code 0 when an account was already signed in, not only
     * on ApiException from the sign-in result.
     */
    public interface GoogleLoginCallback {
        void loginSuccess(GoogleSignInAccount account);

        void loginFailure(ApiException e);
    }
}
