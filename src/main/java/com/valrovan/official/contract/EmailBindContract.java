/*
 * Pairs the bind-email screen with its presenter: sendEmailCode drives a countdown the view shows
 * through refreshEmailCountDown until smsCountDownFinish, and bindEmail ends in bindSuccess.
 */
package com.valrovan.official.contract;

/**
 * 绑定邮箱：页面与presenter
 */
public interface EmailBindContract {

    interface View extends IBaseView {
        void bindSuccess(String email);

        void sendEmailCodeSuccess();

        /**
         * @param seconds 倒计时剩余秒数
         */
        void refreshEmailCountDown(int seconds);

        void smsCountDownFinish();
    }

    interface Presenter extends IBasePresenter {
        void bindEmail(String email, String code);

        /**
         * 页面重建时恢复仍在进行的倒计时
         */
        void checkEmailState();

        void sendEmailCode(String email);
    }
}
