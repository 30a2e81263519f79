/*
 * Stand-in for the Facebook SDK's gaming FriendFinderDialog: show() starts FacebookActivity for result (request code
 * CallbackManagerImpl.REQUEST_CODE_GAMING_FRIEND_FINDER); the answer, forwarded into the CallbackManager, reaches
 * the callback.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

public class FriendFinderDialog {
    private final Activity activity;

    public FriendFinderDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Another kind of CallbackManager fails here with a ClassCastException, while the SDK throws a
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_GAMING_FRIEND_FINDER,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                        } else if (data.getStringExtra(FacebookActivity.RESULT_ERROR) != null) {
                            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.RESULT_ERROR)));
                        } else {
                            callback.onSuccess(new Result());
                        }
                        return true;
                    }
                });
    }

    public void show() {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_FRIEND_FINDER);
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_CODE_GAMING_FRIEND_FINDER);
    }

    public static final class Result {
    }
}
