/*
 * Registers an account from an email address, a mailed code and a password typed twice, then logs
 * the new account in. Taps go through one listener to sendCode, readProtocol and submit, which
 * check the fields and pass them to the registration presenter. The presenter answers through the
 * View methods below: code sent, countdown ticks, countdown end, the agreement check and
 * registration success. On success, CallbackHelper.onRegisterSuccess fires before loginWith starts
 * the login, whose result comes back through CodeFormActivity's LoginContract.View methods.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.EmailRegistPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.open.CallbackHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱注册：邮箱 + 邮件验证码 + 密码。After the registration the game gets onRegisterSuccess and the
 * new account logs in with the email and password.
 * EmailRegistPresenter is a singleton that keeps the first view it was given, so this screen
 * hands itself over with refreshRegView; the code countdown is the shared SmsCountdownManager one.
 */
public class OverSeaEmailRegisterActivity extends CodeFormActivity implements
		EmailRegistContract.View, LoginContract.View {

	private RelativeLayout mBackBtn;
	private EditText mEmailEdt;
	private EditText mCodeEdt;
	private EditText mPswEdt;
	private EditText mPswAgainEdt;
	private CheckBox mProtocolChk;
	private TextView mProtocolTxt;
	private Button mSubmitBtn;

	private EmailRegistContract.Presenter mPresenter;

	public static void startEmailRegister(Activity context) {
		context.startActivity(new Intent(context, OverSeaEmailRegisterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPresenter = EmailRegistPresenter.getInstance(this, this);
		mPresenter.refreshRegView(this);
		// mLoginPresenter must be set before regEmailSucc can run, because loginWith calls it
		// without a null check.
		mLoginPresenter = new LoginPresenter(this, this);
		setContentView(layout("ln_ovs_email_register"));
		// setupViews must run before checkCodeState, because restoring the countdown writes to
		// mSendCodeBtn, which setupViews assigns.
		setupViews();
		// 倒计时仍在进行时恢复按钮状态
		mPresenter.checkCodeState(EmailRegistPresenter.EMAIL_CODE_TYPE_REG);
	}

	private void setupViews() {
		mBackBtn = findViewById(id("ln_ovs_email_register_back_btn"));
		mEmailEdt = findViewById(id("ln_ovs_email_register_email_edt"));
		mCodeEdt = findViewById(id("ln_ovs_email_register_code_edt"));
		mSendCodeBtn = findViewById(id("ln_ovs_email_register_send_code_btn"));
		mPswEdt = findViewById(id("ln_ovs_email_register_psw_edt"));
		mPswAgainEdt = findViewById(id("ln_ovs_email_register_psw_again_edt"));
		mProtocolChk = findViewById(id("ln_ovs_email_register_protocol_chk"));
		mProtocolTxt = findViewById(id("ln_ovs_email_register_protocol_txt"));
		mSubmitBtn = findViewById(id("ln_ovs_email_register_submit_btn"));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mBackBtn) {
					// The on-screen back button only finishes this screen. The shared countdown is
					// not stopped here.
					finish();
				} else if (v == mSendCodeBtn) {
					sendCode();
				} else if (v == mProtocolTxt) {
					readProtocol();
				} else if (v == mSubmitBtn) {
					submit();
				}
			}
		};
		mBackBtn.setOnClickListener(listener);
		mSendCodeBtn.setOnClickListener(listener);
		mProtocolTxt.setOnClickListener(listener);
		mSubmitBtn.setOnClickListener(listener);
	}

	private void sendCode() {
		String email = mEmailEdt.getText().toString().trim();
		if (email.isEmpty()) {
			toast(string("ln_ovs_email_no_empty"));
			return;
		}
		// EMAIL_CODE_REG marks the code as one for registration, whereas the password reset screen
		// passes EMAIL_CODE_FORGOT.
		mPresenter.sendCodeCode(email, UserManager.EMAIL_CODE_REG);
	}

	private void readProtocol() {
		// Without a successful init there is no initResultBean.protocalUrl to show, so a toast
		// replaces the dialog. The null listener means nothing is called when that dialog closes.
		if (ValroVanContext.isInitSucc()) {
			NoticeDialogActivity.showWebDialog(this, ValroVanContext.initResultBean.protocalUrl, null);
		} else {
			toast(string("ln4_account_regist_protocol_fail"));
		}
	}

	private void submit() {
		String email = mEmailEdt.getText().toString().trim();
		String code = mCodeEdt.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count and must match in both
		// fields. For example, "abc " and "abc" are a mismatch.
		String psw = mPswEdt.getText().toString();
		// The checks run in order and only the first failure is toasted: email, then code, then
		// password, then the repeated password.
		if (email.isEmpty()) {
			toast(string("ln_ovs_email_no_empty"));
		} else if (code.isEmpty()) {
			toast(string("ln_ovs_code_no_empty"));
		} else if (psw.isEmpty()) {
			toast(string("ln_ovs_upass_no_empty"));
		} else if (!psw.equals(mPswAgainEdt.getText().toString())) {
			toast(string("ln_regist_password_mismatch"));
		} else {
			// the presenter checks the agreement box (isAgreeProto)
			mPresenter.regEmail(email, code, psw);
		}
	}

	@Override
	public void sendCodeSucc(String email, boolean isSendable) {
		// isSendable is used as isNewSend: false toasts that the earlier code still counts, true
		// that a new one was sent. Both disable the button.
		codeSent(isSendable);
	}

	@Override
	public void refeshCodeCountDown(int second) {
		showCountdown(second);
	}

	@Override
	public void codeCountDownFinish() {
		countdownFinished();
	}

	@Override
	public boolean isAgreeProto() {
		return mProtocolChk.isChecked();
	}

	@Override
	public void regEmailSucc(String email, String psw) {
		toast(string("ln_regist_success"));
		// Both values are strings, "email" and "true", not a JSON boolean.
		JSONObject info = new JSONObject();
		try {
			info.put("type", "email");
			info.put("is_update", "true");
		} catch (JSONException e) {
			// JSONObject.put declares JSONException, so it has to be caught even with these fixed
			// keys. If it is thrown, the callback still fires with whatever was put.
			e.printStackTrace();
		}
		// The register callback fires before the login starts, so it is sent even if the login
		// then fails, where onLoginFailure does nothing.
		CallbackHelper.onRegisterSuccess(email, info);
		// 注册成功后用邮箱和密码登录
		loginWith(email, psw);
	}
}
