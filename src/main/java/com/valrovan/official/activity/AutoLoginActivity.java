/*
 * Silent login screen with no input fields. On create it asks the presenter for the stored user
 * and then tries the automatic login. On success it hands the current user to the shared
 * login-success flow with the success view shown. On an error or a back press it opens the manual
 * login screen and closes itself.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.AutoLoginContract;
import com.valrovan.official.contract.impl.AutoLoginPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 静默快速登录
 *
 */
public class AutoLoginActivity extends BaseActivity implements AutoLoginContract.View {

	/**
	 * Set in onCreate; every call path uses it after that point.
	 */
	private AutoLoginContract.Presenter mAutoLoginPresenter;

	/**
	 * super.onBackPressed already finishes this screen, and switchAccount then opens the manual
	 * login screen so the user is not left without one.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		switchAccount();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln5_auto_login"));

		mAutoLoginPresenter = new AutoLoginPresenter(this,this);
		// The presenter is created before tryAutoLogin() because doAutoLogin uses it. Without it the
		// call would fail with a NullPointerException.
		mAutoLoginPresenter.tryGetAutoLoginUser();

		tryAutoLogin();

	}

	/**
	 * Any error is toasted first, then the user falls back to manual login.
	 */
	@Override
	public void showError(String error) {
		super.showError(error);
		switchAccount();
	}

	private void tryAutoLogin() {
		// 尝试自动登录
		mAutoLoginPresenter.doAutoLogin();
	}


	/**
	 * Started from another activity; nothing is passed in.
	 */
	public static void startAutoLogin(Activity activity) {
		activity.startActivity(new Intent(activity, AutoLoginActivity.class));
	}


	/**
	 * Opens the overseas login screen and finishes this one, so it does not stay underneath.
	 */
	void switchAccount() {
		OverSeaLoginActivity.startOvsLogin(this, false,false);
		finish();
	}

	/**
	 * Reads the user from ValroVanContext.currentUser, not from the argument, and casts
	 * ValroVanContext.context to an Activity, so that context must be an Activity here. Passing
	 * true shows the login-success view.
	 */
	@Override
	public void onLoginSuccess(UserBean user) {
		loginSuccess((Activity) ValroVanContext.context, ValroVanContext.currentUser, true);
		finish();
	}

	@Override
	public void onGetAutoLoginUser(UserBean autoUser) {

	}
}
