/*
 * Resets a password with a code sent by email or by SMS, then logs in with the new password.
 * mByEmail, set by selectTab, decides the account hint, the input type, the empty-field message,
 * and which presenter call sendCode and submit make. The presenter reports back through the View
 * methods, which drive the shared code button. resetSuccess hands the account and new password to
 * loginWith, whose result arrives through CodeFormActivity's login callbacks.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.ForgetPasswordPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.logic.UserManager;

/**
 * 忘记密码：用邮件验证码或手机短信验证码重设密码，成功后用新密码登录。
 * Two tabs share one form (email or phone, code, new password twice); the code button follows the
 * one shared countdown, so only one code can be waiting at a time.
 */
public class OverSeaForgetPswActivity extends CodeFormActivity implements
		ForgetPasswordContract.View, LoginContract.View {

	private RelativeLayout mBackBtn;
	private Button mEmailTab;
	private Button mPhoneTab;
	private EditText mAccountEdt; // 邮箱或手机号
	private EditText mCodeEdt;
	private EditText mPswEdt;
	private EditText mPswAgainEdt;
	private Button mSubmitBtn;
	/** true: reset by email code, false: by SMS code */
	private boolean mByEmail = true;

	private ForgetPasswordContract.Presenter mPresenter;

	public static void startForgetPsw(Activity context) {
		context.startActivity(new Intent(context, OverSeaForgetPswActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = new ForgetPasswordPresenter(this, this);
		// This must be set before resetSuccess can run, because loginWith uses it.
		mLoginPresenter = new LoginPresenter(this, this);
		setContentView(layout("ln_ovs_forget_psw"));
		setupViews();
		// mByEmail already starts true, so this call clears nothing but still paints the tabs and
		// sets the email hint and input type.
		selectTab(true);
		// 倒计时仍在进行时恢复按钮状态
		mPresenter.checkSmsState();
	}

	private void setupViews() {
		mBackBtn = findViewById(id("ln_ovs_forget_back_btn"));
		mEmailTab = findViewById(id("ln_ovs_forget_email_tab"));
		mPhoneTab = findViewById(id("ln_ovs_forget_phone_tab"));
		mAccountEdt = findViewById(id("ln_ovs_forget_account_edt"));
		mCodeEdt = findViewById(id("ln_ovs_forget_code_edt"));
		mSendCodeBtn = findViewById(id("ln_ovs_forget_send_code_btn"));
		mPswEdt = findViewById(id("ln_ovs_forget_psw_edt"));
		mPswAgainEdt = findViewById(id("ln_ovs_forget_psw_again_edt"));
		mSubmitBtn = findViewById(id("ln_ovs_forget_submit_btn"));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mBackBtn) {
					finish();
				} else if (v == mEmailTab) {
					selectTab(true);
				} else if (v == mPhoneTab) {
					selectTab(false);
				} else if (v == mSendCodeBtn) {
					sendCode();
				} else if (v == mSubmitBtn) {
					submit();
				}
			}
		};
		mBackBtn.setOnClickListener(listener);
		mEmailTab.setOnClickListener(listener);
		mPhoneTab.setOnClickListener(listener);
		mSendCodeBtn.setOnClickListener(listener);
		mSubmitBtn.setOnClickListener(listener);
	}

	/**
	 * 切换邮箱 / 手机找回：the chosen tab is blue, the other grey-blue
	 */
	private void selectTab(boolean byEmail) {
		// The fields clear only on a real switch, so tapping the active tab keeps what was typed.
		// For example, going from email to phone empties the account and code fields but leaves
		// both password fields.
		if (mByEmail != byEmail) {
			mAccountEdt.setText("");
			mCodeEdt.setText("");
		}
		mByEmail = byEmail;
		mEmailTab.setBackgroundResource(drawable(byEmail ? "ln_btn_bg" : "ln_btn_second_bg"));
		mPhoneTab.setBackgroundResource(drawable(byEmail ? "ln_btn_second_bg" : "ln_btn_bg"));
		mAccountEdt.setHint(string(byEmail ? "ln_ovs_email_hint" : "ln_forget_phone_hint"));
		// The email tab gets text input with the email-address variation; the phone tab gets the
		// phone input class.
		mAccountEdt.setInputType(byEmail ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				: InputType.TYPE_CLASS_PHONE);
	}

	private String emptyAccountMsg() {
		return string(mByEmail ? "ln_ovs_email_no_empty" : "ln_forget_phone_empty");
	}

	private void sendCode() {
		String account = mAccountEdt.getText().toString().trim();
		if (account.isEmpty()) {
			toast(emptyAccountMsg());
		} else if (mByEmail) {
			mPresenter.sendEmailCode(account, UserManager.EMAIL_CODE_FORGOT);
		} else {
			mPresenter.sendSmsCode(account);
		}
	}

	private void submit() {
		String account = mAccountEdt.getText().toString().trim();
		String code = mCodeEdt.getText().toString().trim();
		// The new password keeps its spaces, so both password fields must match exactly, spaces
		// included.
		String psw = mPswEdt.getText().toString();
		// Only the first failing check is toasted, in this order: account, code, password, then
		// the repeated password.
		if (account.isEmpty()) {
			toast(emptyAccountMsg());
		} else if (code.isEmpty()) {
			toast(string("ln_ovs_code_no_empty"));
		} else if (psw.isEmpty()) {
			toast(string("ln_ovs_upass_no_empty"));
		} else if (!psw.equals(mPswAgainEdt.getText().toString())) {
			toast(string("ln_regist_password_mismatch"));
		} else if (mByEmail) {
			mPresenter.doEmailReset(account, code, psw);
		} else {
			mPresenter.doReset(account, code, psw);
		}
	}

	@Override
	public void refeshSmsCountDown(int second) {
		showCountdown(second);
	}

	@Override
	public void smsCountDownFinish() {
		countdownFinished();
	}

	@Override
	public void sendEmailSucc(boolean isNewSend) {
		// isNewSend false means the code sent before still counts. Either way the button stays
		// disabled until the countdown finishes.
		codeSent(isNewSend);
	}

	@Override
	public void sendSmsSucc() {
		// An SMS send is always reported as a new send.
		codeSent(true);
	}

	/**
	 * 重设成功后用新密码登录（邮箱或手机号作账号）
	 */
	@Override
	public void resetSuccess(String account, String newPwd) {
		// The toast comes first; the login outcome arrives later through onLoginSuccess or the
		// empty onLoginFailure.
		toast(string("ln_forget_success"));
		loginWith(account, newPwd);
	}
}
