/*
 * Pairs the password reset screen with its presenter for both routes, doReset with a phone and SMS
 * code and doEmailReset with an email code. Both end in resetSuccess with the account and new
 * password.
 */
package com.valrovan.official.contract;

/**
 * 找回密码（手机短信或邮箱验证码）：页面与presenter
 */
public interface ForgetPasswordContract {

    interface View extends IBaseView {
        void refeshSmsCountDown(int seconds);

        void resetSuccess(String account, String newPwd);

        void smsCountDownFinish();

        /**
         * @param isNewSend true 新发送了邮件；false 倒计时中，之前的验证码仍有效
         */
        void sendEmailSucc(boolean isNewSend);

        void sendSmsSucc();
    }

    interface Presenter extends IBasePresenter {
        void checkSmsState();

        void doEmailReset(String email, String code, String newPwd);

        void doReset(String phone, String code, String newPwd);

        void refreshCode();

        void sendEmailCode(String email, String codeType);

        void sendSmsCode(String phone);
    }
}
