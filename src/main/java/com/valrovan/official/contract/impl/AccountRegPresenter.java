/*
 * Validates an account registration before sending it: the agreement box first, then a non-blank
 * account, then UserManager's password rule, stopping at the first failure with an error on the
 * view. Only then is the trimmed account registered; a failure is logged as step 80 and shown, a
 * success logged as step 81 and passed to the view.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.ResourcesUtil;

/**
 * 帐号注册。The constructor runs from AccountRegistActivity's field initializer, before onCreate,
 * so it only keeps its arguments; the UserManager is fetched when a registration starts.
 */
public class AccountRegPresenter implements AccountRegContract.Presenter {

    // 日志上报步骤：账号注册失败/成功（同邮箱注册的 90/91）
    public static final int REPORT_REGISTER_FAILED = 80;
    public static final int REPORT_REGISTER_SUCCESS = 81;

    private Context mContext;
    private AccountRegContract.View mRegView;

    public AccountRegPresenter(Context context, AccountRegContract.View regView) {
        this.mContext = context;
        this.mRegView = regView;
    }

    @Override
    public void regAccount(final String account, final String psw) {
        if (!mRegView.isAgreeProto()) {
            mRegView.showError(mContext.getString(ResourcesUtil.get().getString("ln_ovs_regist_protocol_check")));
            return;
        }
        // An account like "   " fails here; otherwise its trimmed form is what gets registered and
        // returned.
        if (TextUtils.isEmpty(account) || account.trim().isEmpty()) {
            mRegView.showError("Please enter an account.");
            return;
        }
        UserManager userManager = UserManager.getInstance(mContext);
        // first says whether the password passes; second is the message shown when it does not.
        Pair<Boolean, String> checkPw = userManager.checkPassword(psw);
        if (!checkPw.first) {
            mRegView.showError(checkPw.second);
            return;
        }

        userManager.doAccountRegister(mContext, account.trim(), psw, new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ValroVanException e) {
                // The log line appends ",msg:" and the exception message, so the reason for the
                // failure reaches the report.
                ReportGameLogManager.getInstance().report(REPORT_REGISTER_FAILED,
                        ReportGameLogManager.ReportLog.ACCOUNT_REGISTER_FAILED + ",msg:" + e.getMessage());
                mRegView.showError(e.getMessage());
            }

            @Override
            public void onComplete(BaseResponse baseResponse) {
                ReportGameLogManager.getInstance().report(REPORT_REGISTER_SUCCESS,
                        ReportGameLogManager.ReportLog.ACCOUNT_REGISTER_SUCCESS);
                // The same trimmed account and password go back, so the view logs in with exactly
                // what was registered.
                mRegView.regAccountSucc(account.trim(), psw);
            }
        });
    }
}
