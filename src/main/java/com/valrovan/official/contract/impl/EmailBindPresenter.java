/*
 * Drives binding an email address to the current account. sendEmailCode asks UserManager to mail a
 * binding code and, on success, starts the SmsCountdownManager countdown with this presenter's
 * listener. checkEmailState reattaches to a countdown that is still running. bindEmail checks the
 * code locally, then submits it, and on success marks the global bind flag. The countdown comes
 * from SmsCountdownManager.getInstance, the same call the other presenters here use.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailBindContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

public class EmailBindPresenter implements EmailBindContract.Presenter{

    private Context mContext;
    private EmailBindContract.View mBindView;
    private UserManager mUserManager;
    private SmsCountdownManager mSmsManager;


    public EmailBindPresenter(Context context, EmailBindContract.View bindView){
        mContext = context;
        mBindView = bindView;
        mUserManager = UserManager.getInstance(context);
        mSmsManager = SmsCountdownManager.getInstance();
    }

    @Override
    public void bindEmail(final String email, String code) {
        // The local format check runs first. If it fails, its message is shown and no request is
        // made.
        Pair<Boolean,String> codeCheck = mUserManager.checkEmailAuthCode(code);
        if(!codeCheck.first){
            mBindView.showError(codeCheck.second);
            return;
        }

        mUserManager.bindEmail(mContext, email, code,new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                mBindView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {

                //绑定状态
                ValroVanContext.is_bind_email="1";
                mBindView.bindSuccess(email);
            }
        });
    }

    @Override
    public void checkEmailState() {
        // If no countdown is running, the view is left in its default state.
        if(mSmsManager.isFinished()){
            return;
        }

        mBindView.sendEmailCodeSuccess();
        // getTimeLeft is in milliseconds and is shown as whole seconds. For example, 45300 becomes
        // 45.
        mBindView.refreshEmailCountDown((int)mSmsManager.getTimeLeft()/1000);

        // Reattaching the listener sends later ticks and the finish event to this view.
        mSmsManager.setCountdownListener(mCountdownListener);


    }

    @Override
    public void sendEmailCode(final String email) {
        mUserManager.sendEmailCodeForBind(mContext, email, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mBindView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                mBindView.sendEmailCodeSuccess();

                // The listener is set before start, so the first tick already reaches this view.
                mSmsManager.setCountdownListener(mCountdownListener);
                mSmsManager.start();
            }
        });

    }

    /**
     * This listener turns each tick into whole seconds, truncated (for example, 59999 ms shows
     * 59), and passes the end of the countdown to smsCountDownFinish.
     */
    private SmsCountdownManager.CountdownListener mCountdownListener = new SmsCountdownManager.CountdownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            mBindView.refreshEmailCountDown((int)millisUntilFinished/1000);
        }

        @Override
        public void onFinish() {
            mBindView.smsCountDownFinish();
        }
    };
}
