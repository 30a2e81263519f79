/*
 * Handles phone registration and SMS code sending through one process-wide instance, so the
 * countdown state outlives any single view. getInstance builds it once from the first context and
 * view; later screens attach themselves with refreshRegView and resync with checkSmsState.
 * mPhoneNo and mLastSmsCodeType record the number and purpose of the last accepted send, and
 * together with the shared SmsCountdownManager decide whether a new request is needed. Countdown
 * ticks reach whichever view is current through mCountdownListener.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.util.Pair;

import com.valrovan.official.contract.MobileRegistContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

public class MobileRegistPresenter implements MobileRegistContract.Presenter {
    /**
     * Purpose tags stored in mLastSmsCodeType; its initial 0 matches neither, so the first send
     * always goes to the server.
     */
    public static final int SMS_CODE_TYPE_LOGIN = 1;
    public static final int SMS_CODE_TYPE_REG = 2;

    private static MobileRegistPresenter sInstance = null;

    private int mLastSmsCodeType = 0;
    private String mPhoneNo;
    private UserManager mUserManager;
    private MobileRegistContract.View mRegView;
    private SmsCountdownManager mSmsManager;
    private Context mContext;
    /**
     * Reads mRegView on every tick, so after refreshRegView the new view gets the updates.
     * Milliseconds become whole seconds, e.g. 59400 ms shows as 59.
     */
    private SmsCountdownManager.CountdownListener mCountdownListener = new SmsCountdownManager.CountdownListener() {
        @Override
        public void onTick(long millisUntilFinished) {
            mRegView.refeshSmsCountDown((int) millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            mRegView.smsCountDownFinish();
        }
    };

    private MobileRegistPresenter(Context context, MobileRegistContract.View registView) {
        this.mContext = context;
        this.mRegView = registView;
        this.mUserManager = UserManager.getInstance(context);
        this.mSmsManager = SmsCountdownManager.getInstance();
    }

    /**
     * Later calls ignore both arguments and return the first instance; refreshRegView is how a new
     * view is attached.
     */
    public static MobileRegistPresenter getInstance(Context context, MobileRegistContract.View registView) {
        if (sInstance == null) {
            sInstance = new MobileRegistPresenter(context, registView);
        }
        return sInstance;
    }

    @Override
    public void checkSmsState(int lastSmsCodeType) {
        // A countdown still running for the same purpose restores the sent state, the seconds left
        // and the listener. One running for the other purpose changes nothing; a finished one
        // tells the view it ended.
        if (!mSmsManager.isFinished() && lastSmsCodeType == mLastSmsCodeType) {
            mRegView.sendSmsSucc(mPhoneNo);
            mRegView.refeshSmsCountDown((int) mSmsManager.getTimeLeft() / 1000);
            mSmsManager.setCountdownListener(mCountdownListener);
        } else if (mSmsManager.isFinished()) {
            mRegView.smsCountDownFinish();
        }
    }

    @Override
    public void refreshRegView(MobileRegistContract.View registView) {
        this.mRegView = registView;
    }

    @Override
    public void regAccount(final String phoneNo, String authCode, final String password) {
        // Checks run in order: protocol agreement, phone, SMS code, password. Each Pair carries a
        // pass flag and a message; the first failure shows its message and no request is sent.
        if (!mRegView.isAgreeProto()) {
            mRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln4_mobile_regist_protocol_check")));
            return;
        }
        Pair<Boolean, String> checkPhone = mUserManager.checkPhoneNo(phoneNo);
        if (!checkPhone.first) {
            mRegView.showError(checkPhone.second);
            return;
        }
        Pair<Boolean, String> checkSmsCode = mUserManager.checkPhoneAuthCode(authCode);
        if (!checkSmsCode.first) {
            mRegView.showError(checkSmsCode.second);
            return;
        }
        Pair<Boolean, String> checkPw = mUserManager.checkPassword(password);
        if (!checkPw.first) {
            mRegView.showError(checkPw.second);
            return;
        }

        mUserManager.doMobileReg(mContext, phoneNo, authCode, password, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mRegView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                // The phone and password are passed to the view; the SMS countdown state is left
                // as it is.
                mRegView.regMobileSucc(phoneNo, password);
            }
        });
    }

    @Override
    public void sendSmsCode(final String phoneNo) {
        Pair<Boolean, String> checkPhone = mUserManager.checkPhoneNo(phoneNo);
        if (!checkPhone.first) {
            mRegView.showError(checkPhone.second);
            return;
        }

        // A code already sent to this number for registration and still counting down is not
        // resent; the view is just moved to the sent state. A different number, a login-purpose
        // send or a finished countdown triggers a new request.
        if (!mSmsManager.isFinished() && phoneNo.equals(mPhoneNo) && mLastSmsCodeType == SMS_CODE_TYPE_REG) {
            mRegView.sendSmsSucc(mPhoneNo);
        } else {
            mUserManager.sendSmsCodeForReg(mContext, phoneNo, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    mRegView.showError(e.getMessage());
                }

                @Override
                public void onComplete(BaseResponse baseResponse) {
                    // State changes only after the server accepts, so a failed send keeps the
                    // previous number, purpose and countdown.
                    mPhoneNo = phoneNo;
                    mLastSmsCodeType = SMS_CODE_TYPE_REG;
                    mRegView.sendSmsSucc(mPhoneNo);
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });
        }

    }

    @Override
    public void sendSmsCodeForLogin(final String phoneNo) {
        Pair<Boolean, String> checkPhone = mUserManager.checkPhoneNo(phoneNo);
        if (!checkPhone.first) {
            mRegView.showError(checkPhone.second);
            return;
        }

        // Same rule as sendSmsCode but tagged SMS_CODE_TYPE_LOGIN, so a running registration
        // countdown does not block a login code and start is called on the shared countdown again.
        if (!mSmsManager.isFinished() && phoneNo.equals(mPhoneNo) && mLastSmsCodeType == SMS_CODE_TYPE_LOGIN) {
            mRegView.sendSmsSucc(mPhoneNo);
        } else {
            mUserManager.sendSmsCodeForLogin(mContext, phoneNo, new IResponse<BaseResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    mRegView.showError(e.getMessage());
                }

                @Override
                public void onComplete(BaseResponse baseResponse) {
                    mPhoneNo = phoneNo;
                    mLastSmsCodeType = SMS_CODE_TYPE_LOGIN;
                    mRegView.sendSmsSucc(mPhoneNo);
                    mSmsManager.setCountdownListener(mCountdownListener);
                    mSmsManager.start();
                }
            });
        }

    }

}
