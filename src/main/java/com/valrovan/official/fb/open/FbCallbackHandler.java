/*
 * Holds the callback interfaces that the share, friend-invite and page-like actions report to. The
 * share and invite listeners pass on Facebook's own cancel, error and success results and add
 * onUrlNull. likeListener reports only success or onUrlNull.
 */
package com.valrovan.official.fb.open;

import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;

/**
 * Listeners for the Facebook tools (FBTools): share, friend invitation and page like.
 */
public class FbCallbackHandler {

    /**
     * 分享链接
     */
    public interface shareListener {
        void onCancel();

        void onError(FacebookException error);

        void onSuccess(Sharer.Result result);

        /**
         * 分享url为空，未打开分享
         */
        void onUrlNull(String msg);
    }

    /**
     * 邀请好友
     */
    public interface invitableListener {
        void onCannel();

        void onError(FacebookException error);

        void onSuccess(FriendFinderDialog.Result result);

        /**
         * 邀请内容为空，未打开邀请
         */
        void onUrlNull(String msg);
    }

    /**
     * 打开主页点赞
     */
    public interface likeListener {
        void onUrlNull(String msg);

        void onSuccess();
    }
}
