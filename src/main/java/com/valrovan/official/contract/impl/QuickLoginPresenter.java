/*
 * Backs the quick-login screen: it lists stored users in a DropdownAdapter, tracks the chosen one
 * in mCurrentAccount and logs that user in with UserManager.doAutoLogin. getLastAccount both
 * returns and selects the last logged-in user, so the adapter's finish and addAccount callbacks
 * reset the selection to that user. Selecting an entry in the dropdown replaces it.
 */
package com.valrovan.official.contract.impl;

import android.content.Context;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.contract.QuickLoginContract;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.vo.UserBean;

public class QuickLoginPresenter implements QuickLoginContract.Presenter {
    private UserManager mUserManager;
    private Context mContext;
    private QuickLoginContract.View mQuickLoginView;
    /**
     * Null until getLastAccount or a dropdown selection sets it; quickLogin does nothing while it
     * is null.
     */
    private UserBean mCurrentAccount;

    public QuickLoginPresenter(Context context, QuickLoginContract.View quickLoginView) {
        this.mContext = context;
        this.mQuickLoginView = quickLoginView;
        this.mUserManager = UserManager.getInstance(context);
    }

    @Override
    public void getAccountList() {
        mQuickLoginView.showAccountList(new DropdownAdapter(mUserManager.findAllUser(), mContext, new DropdownAdapter.SelectListener() {
            @Override
            public void select(UserBean userBean) {
                mCurrentAccount = userBean;
                mQuickLoginView.showLastAccount(userBean);
            }

            @Override
            public void finish() {
                mQuickLoginView.showLastAccount(getLastAccount());
            }

            @Override
            public void addAccount() {
                // The selection is reset to the last user before the view switches to the other
                // login screen.
                mQuickLoginView.showLastAccount(getLastAccount());
                mQuickLoginView.toOtherLogin();
            }

            @Override
            public void removeAccount(UserBean userBean) {// 移除用户缓存
                // Deletes the stored user by account string, as LoginPresenter.removeLoginRecord
                // does.
                mUserManager.delUser(userBean.getAccount());
            }
        }));
    }

    @Override
    public UserBean getLastAccount() {
        mCurrentAccount = mUserManager.getLastLoginUser(mContext);
        return mCurrentAccount;
    }

    @Override
    public void quickLogin() {
        if (mCurrentAccount != null) {
            // Logs in with the selected stored user; errors and success go straight to the view
            // with no reporting.
            mUserManager.doAutoLogin(mContext, mCurrentAccount, new IResponse<UserBean>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(ValroVanException e) {
                    mQuickLoginView.showError(e.getMessage());
                }

                @Override
                public void onComplete(UserBean userBean) {
                    mQuickLoginView.onLoginSuccess(userBean);
                }
            });
        }
    }
}
