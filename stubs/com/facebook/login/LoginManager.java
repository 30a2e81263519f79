/*
 * Stand-in for the Facebook SDK's LoginManager: starts FacebookActivity for result (request code
 * CallbackManagerImpl.REQUEST_CODE_LOGIN); the answer, forwarded by the host activity's onActivityResult into the
 * CallbackManager, makes the token current and reaches the registered FacebookCallback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Another kind of CallbackManager fails here with a ClassCastException, while the SDK throws a
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_LOGIN,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return deliver(resultCode, data, callback);
                    }
                });
    }

    private static boolean deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return true;
        }
        String error = data.getStringExtra(FacebookActivity.RESULT_ERROR);
        String token = data.getStringExtra(FacebookActivity.RESULT_ACCESS_TOKEN);
        if (error != null || token == null) {
            callback.onError(new FacebookAuthorizationException(error != null ? error : "no access token"));
            return true;
        }
        List<String> permissions = data.getStringArrayListExtra(FacebookActivity.RESULT_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token,
                data.getStringExtra(FacebookActivity.RESULT_USER_ID),
                permissions != null ? permissions : new ArrayList<String>(),
                data.getStringExtra(FacebookActivity.RESULT_GRAPH_DOMAIN));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }

    /**
     * Publish permissions pass here unchecked, while the SDK throws a FacebookException for them
     * in a read login.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_CODE_LOGIN);
    }

    /**
     * This clears only the access token, while the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
