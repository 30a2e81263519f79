/*
 * Drives password reset by phone or by email. A successful code send starts the
 * SmsCountdownManager countdown with this presenter's listener, which passes seconds left and the
 * finish event to the view. checkSmsState reattaches to a countdown that is still running. doReset
 * checks phone and code locally before calling doForgotPassword, while doEmailReset sends its
 * arguments without local checks. Both hand the identifier and new password back to the view on
 * success.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;

public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter{

    private Context mContext;
    private ForgetPasswordContract.View mForgotView;
    private UserManager mUserManager;
    private SmsCountdownManager mSmsManager;

    public ForgetPasswordPresenter(Context context, ForgetPasswordContract.View forgotView){
        this.mContext = context;
        this.mForgotView = forgotView;
        this.mUserManager = UserManager.getInstance(context);
        mSmsManager = SmsCountdownManager.getInstance();
    }

    @Override
    public void checkSmsState() {
        // A finished countdown leaves the view untouched.
        if(mSmsManager.isFinished()){
            return;
        }else{
            // Milliseconds left are shown as whole seconds, and the listener is reattached so
            // ticks keep reaching this view.
            mForgotView.refeshSmsCountDown((int) mSmsManager.getTimeLeft()/1000);
            mSmsManager.setCountdownListener(mCountdownListener);
        }
    }

    @Override
    public void doEmailReset(final String email, String code, final String upass) {
        // No local validation happens here, so any input problem surfaces only as the request's
        // error message.
        mUserManager.doEmailFindPsw(mContext, email, code, upass, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mForgotView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                mForgotView.resetSuccess(email, upass);
            }
        });
    }

    @Override
    public void doReset(final String phoneNo, String code, final String newPwd) {
        // The phone number is checked before the code, and only the message of the first failing
        // check is shown.
        Pair<Boolean,String> phoneCheck = mUserManager.checkPhoneNo(phoneNo);
        if(!phoneCheck.first){
            mForgotView.showError(phoneCheck.second);
            return;
        }

        Pair<Boolean,String> codeCheck = mUserManager.checkPhoneAuthCode(code);
        if(!codeCheck.first){
            mForgotView.showError(codeCheck.second);
            return;
        }

        mUserManager.doForgotPassword(mContext, phoneNo, code, newPwd, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mForgotView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                // The phone number and new password are passed back to the view, not the server
                // response.
                mForgotView.resetSuccess(phoneNo, newPwd);
            }


        });
    }

    @Override
    public void refreshCode() {
        // Once the countdown has ended, the view is only told so. While it is running, the
        // countdown is reset instead of a code being sent.
        if(mSmsManager.isFinished()){
            mForgotView.smsCountDownFinish();
        }else{
            mSmsManager.reset();
        }
    }

    @Override
    public void sendEmailCode(final String email, String codeType) {
        // While the countdown runs, no email is sent and the view gets sendEmailSucc(false), since
        // isFinished is false in this branch. Unlike registration, the address is not compared, so
        // a different email also waits.
        if(!mSmsManager.isFinished()){
            mForgotView.sendEmailSucc(mSmsManager.isFinished());
        }else{
            mUserManager.sendEmailCode(mContext, email, codeType, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    mForgotView.showError(e.getMessage());
                }

                @Override
                public void onComplete(BaseResponse baseResponse) {
                    // Passing true marks a fresh send, which the cooldown branch above never does.
                    mForgotView.sendEmailSucc(true);
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });
        }
    }

    @Override
    public void sendSmsCode(String phoneNo) {
        // Only the phone number is checked before the request. A failing check shows its message
        // and stops.
        Pair<Boolean,String> phoneCheck = mUserManager.checkPhoneNo(phoneNo);
        if(!phoneCheck.first){
            mForgotView.showError(phoneCheck.second);
            return;
        }

        mUserManager.sendForgotSmsCode(mContext, phoneNo, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mForgotView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                mForgotView.sendSmsSucc();
                // The listener is set before start, so the first tick already reaches this view.
                mSmsManager.setCountdownListener(mCountdownListener);
                mSmsManager.start();
            }
        });
    }


    /**
     * This listener turns each tick into whole seconds, truncated, and passes the end of the
     * countdown to smsCountDownFinish.
     */
    private SmsCountdownManager.CountdownListener mCountdownListener = new SmsCountdownManager.CountdownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            mForgotView.refeshSmsCountDown((int)millisUntilFinished/1000);
        }

        @Override
        public void onFinish() {
            mForgotView.smsCountDownFinish();
        }
    };

}
