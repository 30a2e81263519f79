/*
 * Pairs the quick login screen with its presenter: getAccountList fills the dropdown,
 * getLastAccount picks one to show, quickLogin ends in onLoginSuccess, and toOtherLogin leaves for
 * another login method.
 */
package com.valrovan.official.contract;

import com.valrovan.official.adapter.DropdownAdapter;
import com.valrovan.official.vo.UserBean;

/**
 * 快速登录（已保存账号下拉列表）：页面与presenter
 */
public interface QuickLoginContract {

    interface View extends IBaseView {
        void showAccountList(DropdownAdapter adapter);

        void showLastAccount(UserBean userBean);

        void toOtherLogin();

        void onLoginSuccess(UserBean userBean);
    }

    interface Presenter extends IBasePresenter {
        void getAccountList();

        UserBean getLastAccount();

        void quickLogin();
    }
}
