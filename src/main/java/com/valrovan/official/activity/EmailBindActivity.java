package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valrovan.official.contract.EmailBindContract;
import com.valrovan.official.contract.impl.EmailBindPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 绑定邮箱：登录成功但初始化要求绑定邮箱（initResultBean.isEmail）而账号未绑定时打开
 * (LoginPresenter with isAuto false, AutoLoginPresenter with true). Once the email is bound the
 * login goes on to the game like the screen that opened it would have done: checkCert for the
 * login screen, the login success view on the game's activity for the auto login.
 * Back leaves the login unfinished: the login screen is below (after an auto login it is opened).
 */
public class EmailBindActivity extends CodeFormActivity implements EmailBindContract.View {

	/**
	 * The user travels field by field in these extras. A UserBean field that the rest of the login
	 * needs must be added both in startBind and in onCreate, or it is lost on this screen.
	 */
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_UNION_UID = "union_uid";
	public static final String EXTRA_LOGIN_TOKEN = "login_token";
	public static final String EXTRA_PASSWORD = "password";
	public static final String EXTRA_ACCOUNT_TYPE = "account_type";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_IS_GUEST = "is_guest";
	public static final String EXTRA_IS_AUTO = "is_auto";

	private RelativeLayout mBackBtn;
	private EditText mEmailEdt;
	private EditText mCodeEdt;
	private Button mSubmitBtn;

	private EmailBindContract.Presenter mPresenter;
	private UserBean mUser;
	private boolean mIsAuto;

	/**
	 * @param isAuto true when the user logged in by the auto login
	 */
	public static void startBind(Activity activity, UserBean user, boolean isAuto) {
		Intent intent = new Intent(activity, EmailBindActivity.class);
		intent.putExtra(EXTRA_ACCOUNT, user.getAccount());
		intent.putExtra(EXTRA_UNION_UID, user.getUnion_uid());
		intent.putExtra(EXTRA_LOGIN_TOKEN, user.getLogin_token());
		intent.putExtra(EXTRA_PASSWORD, user.getPassword());
		intent.putExtra(EXTRA_ACCOUNT_TYPE, user.getAccount_type());
		intent.putExtra(EXTRA_TYPE, user.getType());
		intent.putExtra(EXTRA_IS_GUEST, user.isGuest());
		intent.putExtra(EXTRA_IS_AUTO, isAuto);
		// The calling activity is not finished here.
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUser = new UserBean();
		mUser.setAccount(intent.getStringExtra(EXTRA_ACCOUNT));
		mUser.setUnion_uid(intent.getStringExtra(EXTRA_UNION_UID));
		mUser.setLogin_token(intent.getStringExtra(EXTRA_LOGIN_TOKEN));
		mUser.setPassword(intent.getStringExtra(EXTRA_PASSWORD));
		// A missing type extra becomes UNKNOWN_TYPE rather than 0.
		mUser.setAccount_type(intent.getIntExtra(EXTRA_ACCOUNT_TYPE, UserBean.UNKNOWN_TYPE));
		mUser.setType(intent.getIntExtra(EXTRA_TYPE, UserBean.UNKNOWN_TYPE));
		mUser.setGuest(intent.getBooleanExtra(EXTRA_IS_GUEST, false));
		mIsAuto = intent.getBooleanExtra(EXTRA_IS_AUTO, false);

		mPresenter = new EmailBindPresenter(this, this);
		setContentView(layout("ln_ovs_email_bind"));
		// setupViews must run before checkEmailState: a running countdown is restored through
		// refreshEmailCountDown, which uses mSendCodeBtn.
		setupViews();
		// 倒计时仍在进行时恢复按钮状态
		mPresenter.checkEmailState();
	}

	private void setupViews() {
		mBackBtn = findViewById(id("ln_ovs_email_bind_back_btn"));
		mEmailEdt = findViewById(id("ln_ovs_email_bind_email_edt"));
		mCodeEdt = findViewById(id("ln_ovs_email_bind_code_edt"));
		mSendCodeBtn = findViewById(id("ln_ovs_email_bind_send_code_btn"));
		mSubmitBtn = findViewById(id("ln_ovs_email_bind_submit_btn"));

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mBackBtn) {
					onBackPressed();
				} else if (v == mSendCodeBtn) {
					sendCode();
				} else if (v == mSubmitBtn) {
					submit();
				}
			}
		};
		mBackBtn.setOnClickListener(listener);
		mSendCodeBtn.setOnClickListener(listener);
		mSubmitBtn.setOnClickListener(listener);
	}

	private void sendCode() {
		String email = mEmailEdt.getText().toString().trim();
		// An empty address never reaches the presenter, so no code is requested and no countdown
		// starts.
		if (email.isEmpty()) {
			toast(string("ln_ovs_email_no_empty"));
			return;
		}
		mPresenter.sendEmailCode(email);
	}

	private void submit() {
		String email = mEmailEdt.getText().toString().trim();
		if (email.isEmpty()) {
			toast(string("ln_ovs_email_no_empty"));
			return;
		}
		// the presenter checks the code
		mPresenter.bindEmail(email, mCodeEdt.getText().toString().trim());
	}

	@Override
	public void onBackPressed() {
		// This screen is finished first; only an auto login also opens the login screen, because
		// the login screen is already below otherwise.
		super.onBackPressed();
		if (mIsAuto) {
			// the auto login screen below has nothing left to do: open the login screen
			OverSeaLoginActivity.startOvsLogin(this, false, false);
		}
	}

	@Override
	public void sendEmailCodeSuccess() {
		codeSent(true);
	}

	@Override
	public void refreshEmailCountDown(int seconds) {
		showCountdown(seconds);
	}

	@Override
	public void smsCountDownFinish() {
		countdownFinished();
	}

	@Override
	public void bindSuccess(String email) {
		toast(string("ln_bind_success"));
		// UserManager.bindEmail marked the current user bound
		mUser.setBindEmail(true);
		// The bind flags are set on this local copy because the extras do not carry them.
		mUser.setEmailBind(true);
		// as AutoLoginActivity.onLoginSuccess (isAuto) or OverSeaLoginActivity.onLoginSuccess
		goOnToGame(this, mUser, mIsAuto);
	}
}
