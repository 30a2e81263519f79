/*
 * Pairs the silent auto-login screen with its presenter: tryGetAutoLoginUser answers through
 * onGetAutoLoginUser, and doAutoLogin through onLoginSuccess.
 */
package com.valrovan.official.contract;

import com.valrovan.official.vo.UserBean;

/**
 * 静默自动登录：页面与presenter
 */
public interface AutoLoginContract {

    interface View extends IBaseView {
        void onLoginSuccess(UserBean userBean);

        /**
         * 可自动登录的用户（仅在初始化成功且开启自动登录时回调）
         */
        void onGetAutoLoginUser(UserBean autoUser);
    }

    interface Presenter extends IBasePresenter {
        void doAutoLogin();

        void tryGetAutoLoginUser();
    }
}
