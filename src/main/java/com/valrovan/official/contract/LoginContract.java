/*
 * Declares the contract between a login screen and its presenter. The presenter offers login by
 * account and password, email code, token, SMS, guest, Google and Facebook, and it also gives
 * access to saved login records and the last user. Results go back through the view's success and
 * failure callbacks.
 */
package com.valrovan.official.contract;

import android.app.Activity;

import com.valrovan.official.vo.UserBean;

import java.util.List;

public interface LoginContract {

    interface View extends IBaseView {
        /**
         * dolist默认账号登录成功，or手机号短信登录成功
         * @param userBean
         */
        void onLoginSuccess(UserBean userBean);
        /**
         * This is a separate success callback for email login, apart from onLoginSuccess, which
         * its own comment ties to default-account and SMS login.
         */
        void onEmailLoginSuccess(UserBean userBean);
        void onLoginFailure();
    }

    interface Presenter extends IBasePresenter {
        /**
         * 登录account、password
         * @param userBean
         */
        void doLogin(UserBean userBean);

        /**
         * 邮箱、验证码登录
         * @param email
         * @param code
         */
        void doEmailCodeLogin(String email,String code);

        /**
         * 通过tokken或者第三方登录
         * @param userBean
         */
        void doTokenLogin(UserBean userBean);
        /***
         * 通过手机短信登录
         */
        void doSmsLogin(UserBean userBean);

        /**
         * 获取登录记录
         * @return
         */
        List<UserBean> getLoginRecord();

        /**
         * 移除登录记录
         * @param account
         */
        void removeLoginRecord(String account);

        /**
         * 游客登录
         */
        void doGuestLogin();

        /**
         * 获取最近一次登录用户
         * @return
         */
        UserBean getLastUser();

        /**
         * Google and Facebook login both need the calling Activity, and the Facebook method also
         * takes an access token that the caller already holds.
         */
        void doGoogleLogin(Activity activity);

        void doFaceBookLogin(Activity activity, String faceBookAccessToken);
    }

}
