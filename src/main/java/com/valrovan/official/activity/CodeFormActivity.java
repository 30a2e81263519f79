package com.valrovan.official.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.vo.UserBean;

/**
 * 验证码表单页（绑定邮箱、邮箱注册、忘记密码）共用的部分：the code button that follows the shared
 * countdown, toasts, the login with the new account's password (the registering screens declare
 * LoginContract.View; these are its methods), and going on to the game.
 */
abstract class CodeFormActivity extends BaseActivity {

	/**
	 * Each form assigns this in its setupViews; the countdown and code callbacks below use it
	 * without a null check.
	 */
	protected Button mSendCodeBtn;
	/** set by the screens that log in after registering or resetting */
	protected LoginContract.Presenter mLoginPresenter;

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** a code was sent (isNewSend false: the one sent before still counts) */
	protected void codeSent(boolean isNewSend) {
		toast(string(isNewSend ? "ln_ovs_sms_send_success" : "ln_ovs_sms_send_success_already"));
		// Disabled at once so a second tap cannot ask for another code before the first countdown
		// tick arrives; only countdownFinished enables it again.
		mSendCodeBtn.setEnabled(false);
	}

	protected void showCountdown(int seconds) {
		mSendCodeBtn.setEnabled(false);
		mSendCodeBtn.setText(seconds + "s");
	}

	protected void countdownFinished() {
		mSendCodeBtn.setText(string("ln_ovs_email_register_send_code_btn"));
		mSendCodeBtn.setEnabled(true);
	}

	/** 用账号（邮箱或手机号）和密码登录；the result comes to onLoginSuccess */
	protected void loginWith(String account, String psw) {
		UserBean userBean = new UserBean();
		userBean.setAccount(account);
		userBean.setPassword(psw);
		userBean.setType(UserBean.SIMPLE_LOGIN);
		// mLoginPresenter has to be set in the subclass's onCreate first.
		mLoginPresenter.doLogin(userBean);
	}

	public void onLoginSuccess(UserBean user) {
		goOnToGame(this, user, false);
	}

	public void onEmailLoginSuccess(UserBean user) {
		onLoginSuccess(user);
	}

	/**
	 * Nothing happens on failure: the form stays open with its input, so the user can try again.
	 */
	public void onLoginFailure() {
	}

	/**
	 * 进入游戏，与登录成功相同: checkCert when the login screen opened the screen, the login success
	 * view on the game's activity after an auto login (isAuto); then the screen ends.
	 */
	static void goOnToGame(Activity screen, UserBean user, boolean isAuto) {
		if (isAuto) {
			// When the shared context is not an Activity, the screen itself shows the login
			// success.
			Activity gameActivity = ValroVanContext.context instanceof Activity
					? (Activity) ValroVanContext.context : screen;
			loginSuccess(gameActivity, user, true);
		} else {
			checkCert(user);
		}
		// Finished in both branches, so back from the game's flow never returns to this form.
		screen.finish();
	}
}
