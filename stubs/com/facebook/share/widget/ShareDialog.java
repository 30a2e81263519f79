/*
 * Stand-in for the Facebook SDK's ShareDialog: show() starts FacebookActivity for result (request code
 * CallbackManagerImpl.REQUEST_CODE_SHARE); the answer, forwarded into the CallbackManager, reaches the callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Another kind of CallbackManager fails here with a ClassCastException, while the SDK throws a
     * FacebookException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.REQUEST_CODE_SHARE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            callback.onCancel();
                        } else if (data.getStringExtra(FacebookActivity.RESULT_ERROR) != null) {
                            callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.RESULT_ERROR)));
                        } else {
                            // This Result carries no post id, unlike the SDK's Sharer.Result,
                            // which has getPostId.
                            callback.onSuccess(new Sharer.Result());
                        }
                        return true;
                    }
                });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra(FacebookActivity.EXTRA_LINK, content.getContentUrl().toString());
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.REQUEST_CODE_SHARE);
    }
}
