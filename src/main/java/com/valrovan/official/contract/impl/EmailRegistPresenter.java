/*
 * Handles email registration: sending a registration code under a resend cooldown, following its
 * countdown, and submitting the account. getInstance keeps one presenter in a static field, so
 * later screens reuse it and call refreshRegView to attach their own view. mEmail and
 * mLastCodeType are static and remember the address and code type of the last successful send.
 * sendCodeCode requests a new code only when the countdown is over or the address has changed.
 * regEmail requires the view's protocol-agreement check before it submits anything.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

public class EmailRegistPresenter implements EmailRegistContract.Presenter {

    //注册邮件验证码类型：4
    public static final int EMAIL_CODE_TYPE_REG = 4;

    private static EmailRegistPresenter sInstance;

    private Context mContext;
    private EmailRegistContract.View mRegView;
    private UserManager mUserManager;
    private SmsCountdownManager mSmsManager;

    //最后一次发送邮件的邮件号码
    private static String mEmail;

    //最后一次发送验证码的类型
    private static int mLastCodeType;

    /**
     * The first caller's context and view are kept, and arguments on later calls are ignored. A
     * new screen must call refreshRegView for callbacks to reach it.
     */
    public static EmailRegistPresenter getInstance(Context context, EmailRegistContract.View regView){
        if(sInstance == null){
            sInstance = new EmailRegistPresenter(context, regView);
        }

        return sInstance;
    }

    public EmailRegistPresenter(Context context, EmailRegistContract.View regView){
        this.mContext = context;
        this.mRegView = regView;
        mUserManager = UserManager.getInstance(context);
        mSmsManager = SmsCountdownManager.getInstance();
    }

    @Override
    public void sendCodeCode(final String email, String codeType) {
        // Take a second tap with the same address while the countdown runs. No request is sent,
        // and the view gets sendCodeSucc(mEmail, false). A different address sends at once, even
        // mid-countdown, and restarts the timer on success.
        if(mSmsManager.isFinished() || !email.equals(mEmail)){
            mUserManager.sendEmailCode(mContext, email, codeType, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {}

                @Override
                public void onError(ValroVanException e) {
                    mRegView.showError(e.getMessage());
                }

                @Override
                public void onComplete(BaseResponse baseResponse) {

                    // These values are stored only after the server accepts the request, so a
                    // failed send leaves the previous address and type in place.
                    mEmail = email;
                    mLastCodeType = EMAIL_CODE_TYPE_REG;

                    mRegView.sendCodeSucc(mEmail,true);

                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });

        }else{
            mRegView.sendCodeSucc(mEmail,mSmsManager.isFinished());
        }
    }

    @Override
    public void checkCodeState(int codeType) {
        // The countdown is resumed only for the code type last sent. For another type, the view
        // hears nothing unless the countdown has already ended.
        if(mSmsManager.isFinished() || codeType != mLastCodeType){
            if(mSmsManager.isFinished()){
                mRegView.codeCountDownFinish();
            }
        }else{
            // The remaining milliseconds are shown as whole seconds, and reattaching the listener
            // keeps updates flowing to the current view.
            mRegView.refeshCodeCountDown((int) mSmsManager.getTimeLeft()/1000);
            mSmsManager.setCountdownListener(mCountdownListener);
        }
    }

    @Override
    public void refreshCode() {
        // Once the countdown has ended, the view is only told it finished. While it is running,
        // the shared countdown is reset instead of a new code being requested.
        if(mSmsManager.isFinished()){
            mRegView.codeCountDownFinish();
        }else{
            mSmsManager.reset();
        }
    }

    /**
     * 更新当前使用的注册视图
     * @param regView
     */
    @Override
    public void refreshRegView(EmailRegistContract.View regView){
        this.mRegView = regView;
    }

    @Override
    public void regEmail(final String email, String code, String upass) {
        // Agreement is checked before any network call. The message comes from a string resource
        // looked up by name.
        if(!mRegView.isAgreeProto()){
            mRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln_ovs_regist_protocol_check")));
            return;
        }

        mUserManager.doEmailRegister(mContext, email, code, upass, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(90, ReportGameLogManager.ReportLog.EMAIL_REGISTER_FAILED + ",msg:"+e.getMessage());
                mRegView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                ReportGameLogManager.getInstance().report(91, ReportGameLogManager.ReportLog.EMAIL_REGISTER_SUCCESS);
                mRegView.regEmailSucc(email,upass);
            }
        });
    }

    /**
     * mRegView is read when each callback fires, so after refreshRegView the ticks go to the new
     * view.
     */
    private SmsCountdownManager.CountdownListener mCountdownListener = new SmsCountdownManager.CountdownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            mRegView.refeshCodeCountDown((int) millisUntilFinished/1000);
        }

        @Override
        public void onFinish() {
            mRegView.codeCountDownFinish();
        }
    };

}
