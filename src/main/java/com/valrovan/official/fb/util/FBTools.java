/*
 * Facebook helper for game friend invites, opening a page, and link sharing, reached through a
 * lazily created singleton. One CallbackManager, created when first needed, is shared by the
 * login, friend-finder and share dialogs. The host Activity must pass its activity results to
 * onActivityResult so the callbacks registered on that manager fire. Each outcome goes to an
 * optional listener that may be null.
 */
package com.valrovan.official.fb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valrovan.official.fb.open.FbCallbackHandler;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class FBTools {
    private static String TAG = "lnsdk-FBTools";
    private Context mContext;
    private CallbackManager callbackManager;

    private static FBTools fbTools;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static FBTools getInstance() {
        if (fbTools == null) {
            fbTools = new FBTools();
        }
        return fbTools;
    }

    /**
     * Relies on callbackManager already being set, which openInvitableFriends ensures on every
     * path that reaches here. Each dialog result is forwarded to the matching listener method.
     */
    private void showInvita(Activity activity, FbCallbackHandler.invitableListener listener) {
        FriendFinderDialog friendFinderDialog = new FriendFinderDialog(activity);

        friendFinderDialog.registerCallback(callbackManager, new FacebookCallback<FriendFinderDialog.Result>() {

            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCannel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        friendFinderDialog.show();
    }

    /**
     * Creates the manager if it is absent, so a result that arrives before any dialog was opened
     * goes to an empty manager instead of failing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void openInvitableFriends(final Activity activity, String inviteMessage, FbCallbackHandler.invitableListener listener) {
        mContext = activity;
        // A null inviteMessage throws here instead of reaching onUrlNull, and the message is not used
        // after this check.
        if (inviteMessage.isEmpty()) {
            Log.e(TAG, "邀请内容为空");
            if (listener != null) {
                listener.onUrlNull("邀请内容为空");
            }
            return;
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Taken when there is no current token or when its graph domain is anything other than
        // "gaming"; both cases go through a fresh login first.
        if (accessToken == null || !accessToken.getGraphDomain().equals("gaming")) {
            Log.e(TAG, "facebook token type gameing为空，需登录facebook-sdk");

            // This login callback is registered on the shared manager on each such call, and only
            // a successful login goes on to showInvita.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    showInvita(activity, listener);
                    Log.e(TAG, "fb-login-success");

                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCannel();
                    }
                    Log.e(TAG, "fb-login-cancel");
                }

                @Override
                public void onError(FacebookException exception) {
                    if (listener != null) {
                        listener.onError(exception);
                    }
                    Log.e(TAG, "fb-login-error" + exception.toString());
                }
            });
            // Starts login with the public_profile and gaming_profile read permissions; the result
            // comes back through onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "gaming_profile"));
        } else {
            Log.e(TAG, "facebook token type gameing不为空");

            showInvita(activity, listener);
        }

    }

    public void openLink(Activity activity, String pageId, FbCallbackHandler.likeListener listener) {
        // A null pageId throws here rather than reaching onUrlNull.
        if (pageId.isEmpty()) {
            Log.e(TAG, "点赞id为空");
            if (listener != null) {
                listener.onUrlNull("点赞主页id为空");
            }
            return;
        }
        // Try the Facebook app first, fall back to the web page
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // startActivity throws when no app handles the fb page URI, typically with
        // ActivityNotFoundException. The catch then reuses the same Intent with the web page URI,
        // and if that start also throws, the exception leaves this method. onSuccess only means
        // that an activity was started.
        try {
            intent.setData(Uri.parse("fb://page/" + pageId));
            activity.startActivity(intent);
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            intent.setData(Uri.parse("https://www.facebook.com/" + pageId + "/?ref=pages_you_manage"));
            activity.startActivity(intent);
            if (listener != null) {
                listener.onSuccess();
            }
        }

    }

    public void shareContent(Activity activity, String url, FbCallbackHandler.shareListener listener) {
        this.mContext = activity;
        // A null url throws here; an empty one is reported through onUrlNull and no dialog is
        // created.
        if (url.isEmpty()) {
            Log.e(TAG, "分享url为空");
            if (listener != null) {
                listener.onUrlNull("分享url为空");
            }
            return;
        }
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        // Registered before show so that the share result, delivered through onActivityResult,
        // reaches this callback.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(@NotNull FacebookException error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }

        });
        // The share carries only the URL, parsed as given without any validation.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog.show(shareLinkContent);
    }


}
