/*
 * Pairs the phone registration screen with its presenter: SMS codes go out for registration or for
 * login, the countdown ticks through refeshSmsCountDown, and regAccount ends in regMobileSucc.
 */
package com.valrovan.official.contract;

/**
 * 手机注册与短信验证码：页面与presenter
 */
public interface MobileRegistContract {

    interface View extends IBaseView {
        void refeshSmsCountDown(int seconds);

        void smsCountDownFinish();

        void sendSmsSucc(String phone);

        boolean isAgreeProto();

        void regMobileSucc(String phone, String psw);
    }

    interface Presenter extends IBasePresenter {
        /**
         * @param lastSmsCodeType 1 登录验证码，2 注册验证码
         */
        void checkSmsState(int lastSmsCodeType);

        /**
         * Points the presenter at another view, so later callbacks reach that one.
         */
        void refreshRegView(MobileRegistContract.View registView);

        void regAccount(String phone, String authCode, String psw);

        void sendSmsCode(String phone);

        void sendSmsCodeForLogin(String phone);
    }
}
