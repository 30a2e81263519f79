/*
 * Runs the automatic login for a stored user and decides where the result goes. doAutoLogin reads
 * the auto-login user from UserManager and passes it to UserManager.doAutoLogin, with report
 * entries logged around the attempt. On success it may open the email-binding screen or the guest
 * save-account notice instead of telling the view. tryGetAutoLoginUser only hands the stored user
 * to the view once SDK init has succeeded and auto login is enabled.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

public class AutoLoginPresenter implements AutoLoginContract.Presenter {

    private Context mContext;
    private AutoLoginContract.View mAutoLoginView;
    private UserManager mUserManager;

    public AutoLoginPresenter(Context context, AutoLoginContract.View autoLoginView){
        mContext = context;
        mAutoLoginView = autoLoginView;
        mUserManager = UserManager.getInstance(context);
    }

    @Override
    public void doAutoLogin() {

        ReportGameLogManager.getInstance().report(2, ReportGameLogManager.ReportLog.AUTO_LOGIN);
        UserBean autoUser = mUserManager.getAutoLoginUser(mContext);
        // When no auto-login user is stored, nothing is sent and the view gets no callback at all,
        // not even an error.
        if(mUserManager.getAutoLoginUser(mContext) != null){
            mUserManager.doAutoLogin(mContext, autoUser, new IResponse<UserBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    ReportGameLogManager.getInstance().report(20, ReportGameLogManager.ReportLog.AUTO_LOGIN_FAILED + ", msg:"+e.getMessage());
                    // The failure message from the exception is shown as-is through the view's
                    // showError.
                    mAutoLoginView.showError(e.getMessage());
                }


                @Override
                public void onComplete(UserBean userBean) {

                    ReportGameLogManager.getInstance().report(21, ReportGameLogManager.ReportLog.AUTO_LOGIN_SUCCESS);

                    // The redirects below need an Activity to launch from. With any other Context,
                    // every successful login goes straight to onLoginSuccess.
                    if(mContext instanceof Activity){
                        // When the init result requires email binding, a user with no bound email
                        // goes to EmailBindActivity, and onLoginSuccess is not called here. If
                        // starting that screen throws, the error is only logged and the method
                        // still returns.
                        if(ValroVanContext.initResultBean.isEmail == true){
                            if(!userBean.isBindEmail()){
                                try{
                                    EmailBindActivity.startBind((Activity)mContext, userBean, true);
                                    Log.e("lnsdk","跳转绑定邮箱没发现异常");
                                }catch(Exception e){
                                    Log.e("lnsdk","跳转绑定邮箱发现异常-"+e.toString());
                                    e.printStackTrace();
                                }

                                return;
                            }
                        }else if(userBean.isGuest()){
                            OverSeaSaveNoticeActivity.showSaveAccountNotice((Activity)mContext,userBean.getAccount(),
                                    userBean.getPassword(),userBean.getUnion_uid(),userBean.getLogin_token(), true);
                            return;
                        }

                        mAutoLoginView.onLoginSuccess(userBean);
                    }else{
                        mAutoLoginView.onLoginSuccess(userBean);
                    }
                }
            });
        }

    }

    @Override
    public void tryGetAutoLoginUser() {
        // Both conditions must hold, or the view is not called.
        if(ValroVanContext.isInitSucc() && mUserManager.isAutoLogin(mContext)){
            mAutoLoginView.onGetAutoLoginUser(mUserManager.getAutoLoginUser(mContext));
        }
    }
}
