/*
 * Pairs the account registration screen with its presenter; the presenter asks the view about the
 * agreement box and hands back the account and password on success.
 */
package com.valrovan.official.contract;

/**
 * 帐号注册：页面与presenter
 */
public interface AccountRegContract {

    interface View extends IBaseView {
        /**
         * 是否已勾选用户协议
         */
        boolean isAgreeProto();

        /**
         * 注册成功，页面随后用同一账号密码登录
         */
        void regAccountSucc(String account, String psw);
    }

    interface Presenter extends IBasePresenter {
        void regAccount(String account, String psw);
    }
}
