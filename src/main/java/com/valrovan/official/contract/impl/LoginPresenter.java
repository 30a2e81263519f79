/*
 * Drives the login screen: each login method hands credentials to the shared UserManager, and the
 * IResponse callback it supplies reports an outcome code to ReportGameLogManager and then updates
 * the LoginContract.View. Four flows (third-party token, Google, guest and account login) check
 * ValroVanContext.initResultBean.isEmail on success: if it is set and the returned user has no
 * bound email, EmailBindActivity is started and onLoginSuccess is not called. Guest login also
 * fires a one-time register callback guarded by a preferences flag, and may open a save-account
 * notice instead. The record methods at the end read or delete stored users straight through
 * UserManager.
 */
package com.valrovan.official.contract.impl;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.valrovan.official.activity.EmailBindActivity;
import com.valrovan.official.activity.OverSeaSaveNoticeActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {
    /**
     * Set once in the constructor and never replaced; it receives every error and success from the
     * callbacks below.
     */
    private LoginContract.View mLoginView;
    private UserManager mUserManager;
    /**
     * Passed to every UserManager call; the email-bind branches cast it to Activity, while the
     * guest flow checks instanceof Activity first.
     */
    private Context mContext;

    public LoginPresenter(Context context, LoginContract.View loginView) {
        this.mContext = context;
        this.mLoginView = loginView;
        this.mUserManager = UserManager.getInstance(context);
    }


    @Override
    public void doEmailCodeLogin(String email, String code) {
        // The view is only updated from the callbacks; onStart is empty in every flow here.
        mUserManager.doEmailCodeLogin(mContext, email, code, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                // The report text is the log constant followed by the exception message, so the
                // log carries the same text the user sees.
                ReportGameLogManager.getInstance().report(30, ReportGameLogManager.ReportLog.EMAIL_LOGIN_FAILED + ",msg:" + e.getMessage());
                mLoginView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean userBean) {
                // Unlike the other flows, this calls onEmailLoginSuccess rather than
                // onLoginSuccess and does no email-bind check.
                ReportGameLogManager.getInstance().report(31, ReportGameLogManager.ReportLog.EMAIL_LOGIN_SUCCESS);
                mLoginView.onEmailLoginSuccess(userBean);
            }

        });
    }

    @Override
    public void doFaceBookLogin(final Activity activity, String token) {
        // The attempt is reported before the request is made, so this entry is logged even when
        // the request later fails.
        ReportGameLogManager.getInstance().report(15, ReportGameLogManager.ReportLog.FACEBOOK_LOGIN_VALROVAN);
        mUserManager.doFaceBookLogin(activity, token, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(150, ReportGameLogManager.ReportLog.FACEBOOK_LOGIN_VALROVAN_FAILED + ", msg:" + e.getMessage());
                mLoginView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean userBean) {
                ReportGameLogManager.getInstance().report(151, ReportGameLogManager.ReportLog.FACEBOOK_LOGIN_VALROVAN_SUCCESS);
                // A user without a bound email goes to EmailBindActivity when the init result asks
                // for email; only otherwise does the view get onLoginSuccess.
                if (ValroVanContext.initResultBean.isEmail && !userBean.isBindEmail()) {
                    EmailBindActivity.startBind((Activity) mContext, userBean, false);
                } else {
                    mLoginView.onLoginSuccess(userBean);
                }
            }
        });
    }

    @Override
    public void doGoogleLogin(final Activity activity) {
        // Two stages: GoogleLoginManager runs the device sign-in, and only on loginSuccess are the
        // account id and ID token sent to UserManager.
        GoogleLoginManager.getInstance().login(activity, new GoogleLoginManager.GoogleLoginCallback() {
            @Override
            public void loginSuccess(GoogleSignInAccount account) {
                mUserManager.doGoogleLogin(mContext, account.getId(), account.getIdToken(), new IResponse<UserBean>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ValroVanException e) {
                        // A null view skips only the message; the failure report below still runs.
                        if (mLoginView != null) {
                            mLoginView.showError(e.getMessage());
                        }
                        ReportGameLogManager.getInstance().report(40, ReportGameLogManager.ReportLog.GOOGLE_LOGIN_FAILED + ", msg:" + e.getMessage());
                    }

                    @Override
                    public void onComplete(UserBean userBean) {
                        // Unlike onError, the success report sits inside the null check, so it is
                        // skipped when there is no view.
                        if (mLoginView != null) {
                            ReportGameLogManager.getInstance().report(41, ReportGameLogManager.ReportLog.GOOGLE_LOGIN_SUCCESS);
                            if (ValroVanContext.initResultBean.isEmail && !userBean.isBindEmail()) {
                                EmailBindActivity.startBind((Activity) mContext, userBean, false);
                            } else {
                                userBean.setAccount(userBean.getAccount());
                                mLoginView.onLoginSuccess(userBean);
                            }
                        }
                    }
                });
            }

            @Override
            public void loginFailure(ApiException e) {
                if (mLoginView != null) {
                    mLoginView.showError(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(40, ReportGameLogManager.ReportLog.GOOGLE_LOGIN_FAILED + ", msg:" + e.getMessage());
            }
        });
    }


    @Override
    public void doGuestLogin() {
        mUserManager.doGuestLogin(mContext, new IResponse<UserBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                if (mLoginView != null) {
                    mLoginView.showError(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(10, ReportGameLogManager.ReportLog.GUEST_LOGIN_FAILED + ", msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean userBean) {
                if (mLoginView != null) {
                    ReportGameLogManager.getInstance().report(11, ReportGameLogManager.ReportLog.GUEST_LOGIN_SUCCESS);
                    // The "guest" key in the "other_data" preferences works as a once-only flag:
                    // an absent key returns the "" default, so the block runs, and afterwards a
                    // non-empty value is stored so later guest logins skip it.
                    PreferencesHelper preferencesHelper = new PreferencesHelper(mContext, "other_data");
                    if ("".equals(preferencesHelper.getString("guest", ""))) {
                        //游客初始化
                        JSONObject info = new JSONObject();
                        // A JSONException is only printed; the register callback still fires with
                        // whatever fields were put.
                        try {
                            //参数列表
                            info.put("type", "guest");//类型
                            info.put("is_update", "true");//游客是否升级
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        // The register callback runs before any bind screen or onLoginSuccess
                        // below.
                        CallbackHelper.onRegisterSuccess(userBean.getAccount(), info);
                        preferencesHelper.setString("guest", "not guest");
                    }

                    // The bind and save-notice screens need an Activity; with a plain Context both
                    // checks are skipped and the flow falls through to onLoginSuccess.
                    if (mContext instanceof Activity) {
                        // When isEmail is set, an unbound user goes to EmailBindActivity; when it
                        // is not, a guest user goes to OverSeaSaveNoticeActivity with account,
                        // password, union uid and login token. Both branches return early.
                        if (ValroVanContext.initResultBean.isEmail) {
                            if (!userBean.isBindEmail()) {
                                EmailBindActivity.startBind((Activity) mContext, userBean, false);
                                return;
                            }
                        } else {
                            if (userBean.isGuest()) {
                                OverSeaSaveNoticeActivity.showSaveAccountNotice((Activity) mContext, userBean.getAccount(),
                                        userBean.getPassword(), userBean.getUnion_uid(), userBean.getLogin_token(), false);
                                return;
                            }
                        }
                    }

                    // Reached when no screen was started, e.g. isEmail set and email already
                    // bound, or isEmail unset and the user is not a guest.
                    mLoginView.onLoginSuccess(userBean);
                }
            }
        });

    }

    @Override
    public void doLogin(final UserBean user) {
        mUserManager.doLogin(mContext, user, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                if (mLoginView != null) {
                    // Error code 71009 additionally triggers onLoginFailure before the message is
                    // shown; every other code only shows the message.
                    if (e.getErrorCode() == 71009) {
                        mLoginView.onLoginFailure();
                    }
                    mLoginView.showError(e.getMessage());
                }
                ReportGameLogManager.getInstance().report(60, ReportGameLogManager.ReportLog.ACCOUNT_LOGIN_FAILED + ", msg:" + e.getMessage());
            }

            @Override
            public void onComplete(UserBean userBean) {
                if (mLoginView != null) {
                    ReportGameLogManager.getInstance().report(61, ReportGameLogManager.ReportLog.ACCOUNT_LOGIN_SUCCESS);
                    if (ValroVanContext.initResultBean.isEmail && !userBean.isBindEmail()) {
                        EmailBindActivity.startBind((Activity) mContext, userBean, false);
                    } else {
                        // The account from the user passed in replaces the one in the response
                        // before the view gets it.
                        userBean.setAccount(user.getAccount());
                        mLoginView.onLoginSuccess(userBean);
                    }
                }
            }
        });
    }

    @Override
    public void doSmsLogin(UserBean user) {
        // No reporting and no email-bind step in this flow; both outcomes go straight to the view.
        mUserManager.doSmsLogin(mContext, user, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                mLoginView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean userBean) {
                mLoginView.onLoginSuccess(userBean);
            }
        });
    }

    @Override
    public void doTokenLogin(final UserBean user) {
        // Token login uses UserManager.doAutoLogin with the stored user, the same call
        // QuickLoginPresenter makes.
        mUserManager.doAutoLogin(mContext, user, new IResponse<UserBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(ValroVanException e) {
                ReportGameLogManager.getInstance().report(70, ReportGameLogManager.ReportLog.TOKEN_LOGIN_FAILED + ", msg:" + e.getMessage());
                mLoginView.showError(e.getMessage());
            }

            @Override
            public void onComplete(UserBean bean) {
                ReportGameLogManager.getInstance().report(71, ReportGameLogManager.ReportLog.TOKEN_LOGIN_SUCCESS);
                mLoginView.onLoginSuccess(bean);
            }
        });
    }

    @Override
    public UserBean getLastUser() {
        return mUserManager.getLastLoginUser(mContext);
    }

    @Override
    public List<UserBean> getLoginRecord() {
        return mUserManager.findAllUser();
    }

    /**
     * Deletes by account string; the quick-login dropdown removes users the same way.
     */
    @Override
    public void removeLoginRecord(String account) {
        mUserManager.delUser(account);
    }
}
