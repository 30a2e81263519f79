/*
 * Pairs the email screen with its presenter for sending login or registration codes and
 * registering by email. A send answers sendCodeSucc, a running countdown ticks through
 * refeshCodeCountDown until codeCountDownFinish, and regEmail ends in regEmailSucc with the email
 * and password.
 */
package com.valrovan.official.contract;

/**
 * 邮箱验证码（登录/注册）与邮箱注册：页面与presenter
 */
public interface EmailRegistContract {

    interface View extends IBaseView {
        /**
         * @param isSendable true 新发送了验证码；false 倒计时中，之前的验证码仍有效
         */
        void sendCodeSucc(String email, boolean isSendable);

        void codeCountDownFinish();

        void refeshCodeCountDown(int seconds);

        boolean isAgreeProto();

        void regEmailSucc(String email, String psw);
    }

    interface Presenter extends IBasePresenter {
        /**
         * @param codeType 验证码类型，见 UserManager.EMAIL_CODE_*
         */
        void sendCodeCode(String email, String codeType);

        /**
         * Takes the code type as an int, while sendCodeCode takes it as a String.
         */
        void checkCodeState(int codeType);

        void refreshCode();

        void refreshRegView(EmailRegistContract.View regView);

        void regEmail(String email, String code, String psw);
    }
}
